/*
 * Runs a background loop, started by its own constructor, that reports this node's link to each
 * measured peer every 30 seconds. For each LatencyMeasurement held by StatusManager, it reads the
 * smoothed latency and adds the user costs in both directions. A non-negative latency adds or
 * updates the link. A negative latency removes the link and schedules the measurement for removal.
 * Either way, the result is sent on as an UPDATE_PEER_LINK message.
 */
package momo.app.status;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import momo.app.comms.CommsManager;
import momo.app.config.AppConfig;
import momo.app.structure.Message;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LatencyPoolThread extends Thread {

	private Log log = LogFactory.getLog("MoMoAppLog");
	private final long UPDATE_INTERVAL = 30000; // in ms
	
	public LatencyPoolThread() {
		start();
	}
	
	/**
	 * Static and synchronized on the class, because RootElection.restructure also calls it, so two
	 * passes never interleave.
	 */
	public static synchronized void updateLatency() {
		Vector<String> toRemove = new Vector<String>();
		String source_id = AppConfig.getInstance().getId();
		Collection<LatencyMeasurement> set = 
				StatusManager.getInstance().getLatMeasureMap();
		Iterator<LatencyMeasurement> iter = set.iterator();
	    while(iter.hasNext()) {
	    	LatencyMeasurement latMeasurement = iter.next();
	    	// Blocks until this measurement has produced its first result, so one slow peer holds
	    	// up the whole pass.
	    	double lat = latMeasurement.getMeasuredLatency();
	    	double costFromChildToMe = 
	    			latMeasurement.getMeasuredPeer().
	    				getUserCost(AppConfig.getInstance().getId());
	    	double costFrmMeToChild = 
	    			AppConfig.getInstance().
	    				getUserCost(latMeasurement.getMeasuredPeer().getId());
	    	double cost = costFromChildToMe + costFrmMeToChild;
	    	String dest_id = latMeasurement.getMeasuredPeer().getId();
	    	// Comma-separated source, destination, cost and latency, for example "a,b,3.0,120.0".
	    	String toSend = source_id + "," + dest_id + "," + cost + "," + lat;
	    	Log log = LogFactory.getLog("MoMoAppLog");
	    	log.debug("add/update link: " + toSend);
    		if(lat < 0) {
    			StatusManager.getInstance().removePeerLink(source_id, dest_id);
    			toRemove.add(latMeasurement.getMeasuredPeer().getId());
    		}
    		else {
    			StatusManager.getInstance().addPeerLink(source_id, dest_id, cost, lat);
    		}
    		StatusManager.getInstance().displayPeerLink();
			CommsManager.getInstance().sourceForward(new Message("NO_FORWARD", source_id,
					                 "UPDATE_PEER_LINK", toSend), true);
	    }
	    // Removals wait until the iteration ends, so the collection from getLatMeasureMap is not
	    // changed while its iterator is still in use.
	    for(String id: toRemove) {
	    	StatusManager.getInstance().removeLatMeasureThread(id);
	    }
	}

	public void run() {
		boolean interrupted = false;
		while(!interrupted) {
			updateLatency();
			try {
				Thread.sleep(UPDATE_INTERVAL);
			}
			catch(InterruptedException ie) {
				interrupted = true;
				log.error("InterruptedException", ie);
			}
		}
	}
}
