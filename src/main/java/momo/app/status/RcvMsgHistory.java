/*
 * Keeps one lazily created, shared history of the last 1000 received messages in a circular list,
 * so callers can ask whether a message was already seen; store and contains are synchronized on
 * that instance.
 */
package momo.app.status;

import momo.app.structure.Message;
import momo.app.structure.SimpleCircularList;

public class RcvMsgHistory {

	private final int capacity = 1000;  // will overwrite previous messages in history
	private SimpleCircularList<Message> history;
	private static RcvMsgHistory rcvMsgHistory;
	
	private RcvMsgHistory() {
		history = new SimpleCircularList<Message>(capacity);
	}
	public static synchronized RcvMsgHistory getInstance() {
		if(rcvMsgHistory == null) {
			rcvMsgHistory = new RcvMsgHistory();
		}
		return rcvMsgHistory;
	}
	
	synchronized public void store(Message msg) {
		history.add(msg);
	}
	
	synchronized public boolean contains(Message msg) {
		return history.contains(msg);
	}
}
