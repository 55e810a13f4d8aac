/*
 * Hashes a string's UTF-8 bytes with MD5, turning a missing MD5 algorithm into an unchecked
 * IllegalStateException.
 */
package org.cocos2dx.Utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
	/** The 16-byte MD5 digest of the string's UTF-8 bytes. */
	public byte[] getHash(String text) {
		try {
			return MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
