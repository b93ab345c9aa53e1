/*
 * Tracks one StabRecord per peer id in a map that is synchronized per call and locked as a whole
 * for compound steps. noteTimeJoined creates a record on first sight, and the other per-id calls
 * expect that record to exist already. update rebuilds entries from a pipe-separated string such
 * as one received from a remote peer. toString and testDisplayString walk the map under its lock
 * to render every entry.
 */
package momo.app.structure;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

public class StabMap {
	/**
	 * Keys are peer ids; a record is only created by noteTimeJoined or update.
	 */
	private Map<String, StabRecord> map;
	
	public StabMap() {
		map = Collections.synchronizedMap(new HashMap<String, StabRecord>());
	}
	
	public void noteTimeJoined(String id) {
		StabRecord rc;
		// The get-then-put must run under the map lock so two callers for a new id end up sharing
		// one record.
		synchronized (map) {
			rc = map.get(id);
			if (rc == null) {
				rc = new StabRecord(0.0);
				map.put(id, rc);
			}
		}
		// Called outside the map lock, so only the lookup is serialized, not the record update.
		rc.noteTimeJoined();
	}
	
	public void leave(String id) {
		// Unlike noteTimeJoined, this and the accessors below never create a record and throw for
		// an unknown id.
		StabRecord rc = map.get(id);
		if (rc == null)
			throw new RuntimeException("Should not have null objects leaving");
		rc.leave();
	}
	
	public void resetDurationCal(String id) {
		StabRecord rc = map.get(id);
		if (rc == null)
			throw new RuntimeException("Should not have null objects resetting");
		rc.resetDurationCal();
	}
	
	public void reconstuct(String id) {
		StabRecord rc = map.get(id);
		if (rc == null)
			throw new RuntimeException("Should not have null objects resetting");
		rc.reconstruct();
	}
	
	public double getStability(String id) {
		StabRecord rc = map.get(id);
		if (rc == null)
			throw new RuntimeException("Should not have null objects resetting");
		return rc.getStability();
	}
	
	public double getActiveStability(String id) {
		StabRecord rc = map.get(id);
		if (rc == null)
			throw new RuntimeException("Should not have null objects resetting");
		return rc.getActiveStability();
	}
	
	/**
	 * Updates the records of this stab map according to the string
	 * passed in. This is used to re construct this stab map with
	 * remote ones received.
	 * @param contents Map contents
	 */
	public void update(String contents) {
		// Each pipe-separated entry must read "id,duration,stability,avgSession"; an empty string
		// changes nothing.
		StringTokenizer pipeTokens = new StringTokenizer(contents, "|");
		while (pipeTokens.hasMoreTokens()) {
			String mainContents = pipeTokens.nextToken();
			StringTokenizer mainTokens = new StringTokenizer(mainContents, ",");
			// A short entry throws NoSuchElementException and a non-numeric field throws
			// NumberFormatException, leaving earlier entries already applied.
			String id = mainTokens.nextToken();
			double duration = Double.parseDouble(mainTokens.nextToken());
			double stability = Double.parseDouble(mainTokens.nextToken());
			double avgSession = Double.parseDouble(mainTokens.nextToken());
			StabRecord rc = new StabRecord(duration, stability, avgSession);
			// Each rebuilt record is marked as joined at the time of the update.
			rc.noteTimeJoined();
			// Replaces any existing record for the id rather than merging into it.
			map.put(id, rc);
		}
	}
	
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		synchronized (map) { // the map is locked while it is walked
			Iterator<String> iterKey = map.keySet().iterator();
			while (iterKey.hasNext()) {
				String id = iterKey.next();
				StabRecord rc = map.get(id);
				buffer.append(id);
				buffer.append(",");
				buffer.append(rc.toString());
				buffer.append("|");
			}
		}
		return buffer.toString();
	}
	
	/**
	 * Same walk as toString but one "id: record" line per entry.
	 */
	public String testDisplayString() {
		StringBuffer buffer = new StringBuffer();
		synchronized (map) {
			Iterator<String> iterKey = map.keySet().iterator();
			while (iterKey.hasNext()) {
				String id = iterKey.next();
				StabRecord rc = map.get(id);
				buffer.append(id);
				buffer.append(": ");
				buffer.append(rc.toString());
				buffer.append("\n");
			}
		}
		return buffer.toString();
	}

}
