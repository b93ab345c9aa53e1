/*
 * Runs a one-shot ten-second countdown on its own thread and then asks CommsManager to start a
 * general election; calling stopEvent during the countdown cancels it.
 */
package momo.app.status;

import momo.app.comms.CommsManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ElectionTimeout extends Thread {
	static final long DEFAULT_COUNTDOWN_TIME = (10*1000);  // in ms
	
	private Log log = LogFactory.getLog("MoMoAppLog");
	private long countdownTime;
	
	public ElectionTimeout() {
		countdownTime = DEFAULT_COUNTDOWN_TIME;
	}
	public void run() {
		log.debug("Event: Countdown event has just started");
		try {
			// An interrupt during this sleep lands in the empty InterruptedException handler, so
			// no election starts and only the end message is logged.
			sleep(countdownTime);
			log.debug("Has reach the time for General Election");
			CommsManager.getInstance().startElection("GENERAL_ELECTION");
		}
		catch(InterruptedException ie) {
		}
		catch (Exception e) {
			log.error("Exception", e);
		}
		log.debug("Event: Countdown event has just end");
	}
	public void stopEvent() {
		if(this.isAlive()) { // check if thread is running first
			this.interrupt();
		}
	}
}
