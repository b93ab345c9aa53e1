/*
 * Holds stamped outgoing messages while a delay flag is set, then sends them when the flag clears.
 * CommsManager.sourceForward stores messages here while isDelayed is true, delayMsgSent raises the
 * flag, and freeDelay clears it and flushes the backlog.
 */
package momo.app.comms;

import java.util.ListIterator;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import momo.app.status.StatusManager;
import momo.app.structure.Message;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Delayer {

	private static Delayer delayer;
	private Log log = LogFactory.getLog("MoMoAppLog");	
	
	private Vector<Message> msgStorage;
	private AtomicBoolean delayed;
	
	private Delayer() {
		this.msgStorage = new Vector<Message>();
		this.delayed = new AtomicBoolean(false);
	}
	
	public static synchronized Delayer getInstance() {
		if (delayer == null) {
			delayer = new Delayer();
		}
		return delayer;
	}
	
	public void storeDelayedMsg(Message msg) {
		this.msgStorage.add(msg);
	}
	
	public boolean isDelayed() {
		return delayed.get();
	}
	
	public void delayMsgSent() {
		delayed.compareAndSet(false, true);
	}
	
	public void freeDelay() {
		// Only the caller that actually flips true to false resends, so concurrent freeDelay calls
		// flush the storage once.
		if (delayed.compareAndSet(true, false) == true) {
			resendMsgInStorage();
		}
	}
	
	private void resendMsgInStorage() {
		
		if (msgStorage.size() > 0) {
			log.debug("Trying to resend all delayed msg");
		}
		
		boolean hasMsgSent = false;
		// no msg is stored while the storage is walked
		synchronized (msgStorage) {
			// Vector.add locks the vector itself, so holding its monitor blocks storeDelayedMsg
			// during the walk; a root sends every stored message to all children, any other peer
			// to its parent.
			if (StatusManager.getInstance().isRoot()) {
				ListIterator<Message> msgIter = msgStorage.listIterator();
				while (msgIter.hasNext()) {
					Message msg = msgIter.next();
					msg.setForwardType("FORWARD_DOWN");
			        log.debug("Resending (DOWN) msg:\n\t ~~~~ "+msg.toString());
					CommsManager.getInstance().forwardDown(msg);
					// Removing through the iterator avoids ConcurrentModificationException; a
					// message leaves storage even when forwardUp finds no parent or forwardDown
					// finds no children.
					msgIter.remove();
					hasMsgSent = true;
				}
			} else {
				ListIterator<Message> msgIter = msgStorage.listIterator();
				while (msgIter.hasNext()) {
					Message msg = msgIter.next();
					msg.setForwardType("FORWARD_UP");
			        log.debug("Resending (UP) msg:\n\t ~~~~ "+msg.toString());
					CommsManager.getInstance().forwardUp(msg);
					msgIter.remove();
					hasMsgSent = true;
				}
			}
		}
		
		if (hasMsgSent == true) {
			log.debug("Messages DID resent");
			System.gc();
		}
	}
}
