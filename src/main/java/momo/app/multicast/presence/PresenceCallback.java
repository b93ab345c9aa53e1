package momo.app.multicast.presence;

import java.util.HashMap;
import java.util.Vector;

public interface PresenceCallback {
	String getUserName();
	int getVersion(); 
	HashMap<String, Integer> getVectorClock();

	/**
	 * Notify that an initiate presence session has triggered (either
	 * initiated from the timer or receive another peer's presence message).
	 */
	public void onInitiatePresence();
	
	/**
	 * The results of a presence session
	 * @param result
	 */
	public void onReceivePresenceResult(Vector<PresenceMessage> result);
	
	/**
	 * Called when the current peer has become connected
	 *
	 */
	public void onConnected();
}
