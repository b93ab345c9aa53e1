/*
 * Test presence callback that reports a fixed state, a vector clock holding only this user at zero
 * and version 0, and logs each received presence result with a timestamp to standard output and to
 * presence.log; the initiate and connected hooks do nothing.
 */
package momo.app.multicast.presence.test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import momo.app.multicast.presence.PresenceCallback;
import momo.app.multicast.presence.PresenceMessage;
import momo.app.util.FileOutput;

public class PresenceCallbackImpl implements PresenceCallback
{
	private String userName;
	
	public PresenceCallbackImpl(String userName)
	{
		this.userName = userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public String getUserName() {
		return userName;
	}

	/**
	 * A new map is built on every call, so callers cannot change this object through it; its
	 * single key is whatever userName holds at the time.
	 */
	public HashMap<String, Integer> getVectorClock() {
		HashMap<String,Integer> hashmap = new HashMap<String,Integer>();
		hashmap.put(userName, 0);
		return hashmap;
	}

	public int getVersion() {
		return 0;
	}

	@Override
	public void onInitiatePresence() {
	}

	@Override
	public void onReceivePresenceResult(Vector<PresenceMessage> p) {
    	// The formatter is created per call rather than shared, since SimpleDateFormat is not safe
    	// for concurrent use.
    	SimpleDateFormat sdf = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss,SSS]");
		System.out.println(sdf.format(new Date()) + " Receive prensence result: " + p.toString());
		FileOutput.getInstance().logToFile("presence.log", "Receive prensence result: " + p.toString());
	}

	@Override
	public void onConnected() {
	}
}
