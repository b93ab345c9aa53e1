/*
 * Callback told of each received Msg and of lost-message maps keyed by string.
 */
package momo.app.multicast;

import java.util.Map;
import java.util.Set;

public interface MsgRcvListener {
	void msgReceived(Msg msg);
	
	void msgLost(Map<String,Set<Integer>> lostMsg);
}
