/*
 * Looks up a message by source and sequence number in the CommsHistory singleton when run as a
 * Callable. It returns "source,seq" if the message is absent and an empty string if present, so
 * callers can collect the missing ones.
 */
package momo.app.comms;

import java.util.concurrent.Callable;

import momo.app.structure.Message;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LostMsgCheckerTask implements Callable<String> {

	private Log log = LogFactory.getLog("MoMoAppLog");
	
	private String sourceId;
	private int localSeqNo;
	private StringBuffer buffer;
	
	public LostMsgCheckerTask(String sourceId, int localSeqNo) {
		this.sourceId = sourceId;
		this.localSeqNo = localSeqNo;
		
		// Built once, so each call on a missing message returns the same text; for example, source
		// A with seq 7 gives "A,7".
		this.buffer = new StringBuffer();
		this.buffer.append(this.sourceId);
		this.buffer.append(",");
		this.buffer.append(this.localSeqNo);
	}
	
	@Override
	public String call() throws Exception {
		
		Message m = CommsHistory.getInstance().getMessage(
			this.sourceId, this.localSeqNo);
		
		if (m == null) { // lost
			log.debug("Msg seq: "+this.localSeqNo+", of source: "+this.sourceId+
				" is NOT available");
			return buffer.toString();
		}
		else { // not lost
			log.debug("Msg seq: "+this.localSeqNo+", of source: "+this.sourceId+
			" IS available");
			return "";
		}
	}

}
