/*
 * Two lock-free queues separate the network threads from delivery. addInMessage and
 * addDisconnection may be called from any thread, and the two process methods drain the queues,
 * removing each entry once and turning it into a JSON notification.
 */
package org.cocos2dx.net;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.cocos2dx.nativelib.LibFuns;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds what the network threads receive until Invader's pump thread hands it to the game: each
 * reply with the url it answers, and each lost connection once.
 */
public class Communicator {
	public static final String NET_DATA = "NetData";
	public static final String NET_DISCONNECTED = "NetDisconnected";

	private static final Communicator instance = new Communicator();

	/**
	 * Each entry is a pair: the url, then the reply text.
	 */
	private final ConcurrentLinkedQueue<String[]> inMessages = new ConcurrentLinkedQueue<String[]>();
	private final ConcurrentLinkedQueue<String> disconnections = new ConcurrentLinkedQueue<String>();

	public static Communicator getInstance() {
		return instance;
	}

	public void addInMessage(String url, String reply) {
		inMessages.add(new String[] {url, reply});
	}

	public void addDisconnection(String url) {
		disconnections.add(url);
	}

	public void processInMessage() throws JSONException {
		String[] message;
		// poll removes as it reads, so nothing is sent twice, and an entry added while the loop
		// runs may go out in this same pass.
		while ((message = inMessages.poll()) != null) {
			JSONObject json = new JSONObject();
			json.put("url", message[0]);
			json.put("data", message[1]);
			LibFuns.sendNotificationSafe(NET_DATA, json.toString());
		}
	}

	public void processDisconnection() throws JSONException {
		String url;
		while ((url = disconnections.poll()) != null) {
			LibFuns.sendNotificationSafe(NET_DISCONNECTED, new JSONObject().put("url", url).toString());
		}
	}
}
