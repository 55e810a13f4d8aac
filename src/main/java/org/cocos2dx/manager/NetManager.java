/*
 * Each sendData call starts its own thread, which POSTs the data as UTF-8. The thread queues
 * either the reply or a disconnection in Communicator for later delivery, and the caller gets
 * nothing back.
 */
package org.cocos2dx.manager;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import org.cocos2dx.net.Communicator;

/** POSTs the game's data to its server off the game's thread; the reply goes to Communicator. */
public class NetManager {
	private static final String TAG = "NetManager";
	/**
	 * Applies both to connecting and to each read, so a silent server fails after 15 s with an
	 * IOException that is reported as a disconnection.
	 */
	private static final int TIMEOUT_MS = 15000;
	private static final NetManager instance = new NetManager();

	public static NetManager getInstance() {
		return instance;
	}

	public void sendData(final String url, final String data) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The reply is queued with its url so the game can match it to the request.
					Communicator.getInstance().addInMessage(url, post(url, data));
				} catch (IOException e) {
					Log.w(TAG, "connection lost: " + url, e);
					// Any IOException is reported as a lost connection with no reply body,
					// including an HTTP error status thrown by getInputStream.
					Communicator.getInstance().addDisconnection(url);
				}
			}
		}).start();
	}

	private static String post(String url, String data) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(data.getBytes(Charset.forName("UTF-8")));
			out.close();

			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				reply.write(buf, 0, len);
			}
			in.close();
			return reply.toString("UTF-8");
		} finally {
			// Runs on every path, so the connection is released even when the write or the read
			// fails.
			conn.disconnect();
		}
	}
}
