/*
 * Runs one thread per inbound socket that reads length-prefixed frames and turns each into a
 * Message. A frame is a 4-byte big-endian body size followed by a UTF-8 body. Each message is then
 * dispatched by session, forward type and message type. associatedPeer is shared by the handlers:
 * the LINKUP, LINKUP_ACK, NEW_PARENT and NEW_PARENT_ACK replies set it, stopRcving clears it, and
 * handleUnkindLeave and isSameAssociatedPeer read it. The loop runs until the interrupted flag is
 * set, then closes the stream and socket. The constructor starts the thread itself, so callers
 * must not call start.
 */
package momo.app.comms;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.StringTokenizer;

import momo.app.config.AppConfig;
import momo.app.status.StatusManager;
import momo.app.structure.Message;
import momo.app.structure.Peer;
import momo.app.structure.PendingLink;
import momo.app.structure.Relationship;
import momo.app.structure.SessionController;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RcvChannel extends Thread {
	private Log	log = LogFactory.getLog("MoMoAppLog");
	private Log logStructure = LogFactory.getLog("MoMoStructureLog");
	private Log logRcved = LogFactory.getLog("MoMoMsgRcvLog");
	
	/**
	 * Milliseconds a read may block while waiting for the next header; when this passes, the loop
	 * only logs and reads again, so an idle link stays open.
	 */
	private final int	readTimeout = 30000;

	/**
	 * Set by stopRcving from any thread; volatile so the run loop sees it on its next pass, after
	 * the message in hand is handled.
	 */
	private volatile boolean	interrupted = false;
	private Socket				sock;
	private BufferedInputStream	in;

	private CommsManager	commsManager;
	private StatusManager	statusManager;
	
	/**
	 * The peer on the other end, known only once a handshake message names it; it is null before
	 * that and after stopRcving, which makes handleUnkindLeave do nothing.
	 */
	private Peer		associatedPeer;
	private String		hisIP;
	private int			hisPort;

	
	/**
	 * Builds an unconnected instance that starts no thread, so convertIdsToPrintFormat can be
	 * called on its own, as the test does.
	 */
	protected RcvChannel() { }
	
	/**
	 * Sets the timeout and all fields before start() so run sees them; if getting the stream
	 * throws, no thread is started.
	 */
	public RcvChannel(Socket sock) throws IOException {
		this.sock = sock;
		this.sock.setSoTimeout(readTimeout);
		this.in = new BufferedInputStream(sock.getInputStream());
		this.hisIP = sock.getInetAddress().getHostAddress();
		this.hisPort = sock.getPort();
		this.commsManager = CommsManager.getInstance();
		this.statusManager = StatusManager.getInstance();
		start();
	}
	
	
	public void run() {
		log.debug("RcvChannel STARTS for " + hisIP + ":" + hisPort);
		logStructure.debug("RcvChannel STARTS for " + hisIP + ":" + hisPort);
		
		while (!interrupted) {
			try {
				// Caps each body read at the socket's receive buffer size.
				int bufferLimit = this.sock.getReceiveBufferSize();
				// The header is read one byte at a time; EOF before all four bytes arrive goes
				// down the SocketException path, as a peer leaving.
				ByteBuffer byteFileSize  = ByteBuffer.allocate(4);
				for (int bytecount = 0; bytecount < 4; bytecount++) {
					int byteRead = in.read();
					if (byteRead == -1) {
						throw new SocketException("header malformed: EOF while reading first 4 bytes");
					}					
					byteFileSize.put((byte) byteRead);
					// a msg has begun: wait for all of it, not only for the read timeout
					this.sock.setSoTimeout(0);
				}
				
				byteFileSize.rewind();    
				// ByteBuffer reads big-endian by default, so header bytes 00 00 01 2C give a body
				// of 300 bytes.
				int expectedMsgSize =  byteFileSize.getInt();
				ByteBuffer msg = ByteBuffer.allocate(expectedMsgSize);
				
				int remaining = expectedMsgSize;
				// A read may return fewer bytes than asked, so this loops until the body is full.
				// With 300 bytes and a limit of 256, it asks for 256 and then 44, or more rounds
				// if reads come back short.
				while (remaining>0) {
					int chunkSize = remaining > bufferLimit ? bufferLimit : remaining;
					byte[] chunkBuffer = new byte[chunkSize];

					//in.read(bytes) will return the number of bytes actually read
					//which can be any number from 0 up to bytes.length
					int bytesRead = in.read(chunkBuffer); 
					if (bytesRead == -1) {
						throw new SocketException("body malformed: EOF while reading data; expecting " + remaining + " bytes more");
					} 
					// Only the bytes actually read are copied, so msg's position always equals the
					// bytes received so far.
					byte[] trimmedChunk = Arrays.copyOf(chunkBuffer, bytesRead);
					msg.put(trimmedChunk);
					remaining -= bytesRead;
				}
				// The body is complete, so the idle timeout applies again until the next header.
				this.sock.setSoTimeout(readTimeout);
				
				// A zero size gives an empty string, which is handled below as the peer leaving.
				String data = new String(msg.array(), Charset.forName("UTF-8"));
				
				if (data == null || data.equals("")) {
					log.debug(hisIP + ":" + hisPort + ": Data rcved is null");
					logStructure.debug(hisIP + ":" + hisPort + ": Data rcved is null");
					handleUnkindLeave();
					stopRcving();
				}
				else {
					// A body Message cannot parse becomes an IOException, which stops the channel
					// without an unkind leave.
					Message message = Message.createMessage(data);
					if (message != null) {
						log.debug("Message Rcved. Now in Handling process. From " + hisIP + ":" + hisPort + ":\n" + message.toString());
						logRcved.debug("Message Rcved. Now in Handling process. From " + hisIP + ":" + hisPort + ":\n" + message.toString());
						handle(message);
					}
					else
						throw new UnsupportedEncodingException();
				}
			}
			catch (SocketTimeoutException ste) {
				// No message arrived within the timeout; the link is kept and the loop reads
				// again.
				log.debug(hisIP + ":" + hisPort + ": SocketTimeoutException", ste);
			}
			catch(SocketException se) {
				// EOF or a broken socket: the peer's links are dropped before stopRcving, because
				// stopRcving clears associatedPeer.
				log.debug(hisIP + ":" + hisPort + ": SocketException", se);
				handleUnkindLeave();
				stopRcving();
			}
			catch (IOException ioe) {
				// Any other I/O failure, including an unparsable message, stops the channel but
				// leaves the peer's links in place.
				log.error(hisIP + ":" + hisPort + ": IOException", ioe);
				stopRcving();
			}
		}
		
		// Runs once the loop ends, whatever stopped it.
		try {
			this.in.close();
			this.sock.close();
		}
		catch (IOException ioe) {
			log.error(hisIP + ":" + hisPort + ": IOException", ioe);
		}
		log.debug("RcvChannel ENDS for " + hisIP + ":" + hisPort);
		logStructure.debug("RcvChannel ENDS for " + hisIP + ":" + hisPort);
	}

	
	private void handleUnkindLeave() {
		// Acts only if a handshake has named a peer; it is reached on EOF, socket errors and empty
		// bodies.
		if (associatedPeer != null) {
			log.debug("handleUnkindLeave");
			String id = associatedPeer.getId();
			log.debug("Leaver id: " + id);
			logStructure.debug("Leaver id: " + id);
			// remove leaver peer from peerlinks, in that order
			Delayer.getInstance().delayMsgSent();
			statusManager.removeAssociationOnPeer(id);
			this.commsManager.removeAssociationOnPeer(id, this);
		}
	}
	
	/**
	 * Messages from another session are only logged. FORWARD_DOWN is applied here and sent on with
	 * forwardDown. FORWARD_UP at the root is relabelled FORWARD_DOWN, applied and sent down;
	 * elsewhere it is passed on with forwardUp. NO_FORWARD messages are control messages picked by
	 * type, and unknown types are ignored.
	 */
	private void handle(Message msg) throws IOException {
		if (SessionController.getInstance().isSameSession(msg.getSessionId())) {
			if (msg.getForwardType().equals("FORWARD_DOWN")) {
				logRcved.debug("Child Rcved Down MsgId: " + msg.getMsgId() + " --> From: " + hisIP + ":" + hisPort);
				log.debug("Child Rcved Down MsgId: " + msg.getMsgId() + " --> From: " + hisIP + ":" + hisPort);
				rcvRemoteMsg(msg);
				this.commsManager.forwardDown(msg);
			}
			else if (msg.getForwardType().equals("FORWARD_UP")) { // rcv from one of the children
				if (this.statusManager.isRoot()) { // I am the root
					logRcved.debug("Root Rcved Up MsgId: " + msg.getMsgId() + " --> From: " + hisIP + ":" + hisPort);
					log.debug("Root Rcved Up MsgId: " + msg.getMsgId() + " --> From: " + hisIP + ":" + hisPort);
					// The root turns the message around, so it is applied here and then spread
					// downward.
					msg.setForwardType("FORWARD_DOWN");
					rcvRemoteMsg(msg);
					this.commsManager.forwardDown(msg);
				} 
				else {
					log.debug("Parent Rcved Up MsgId: " + msg.getMsgId() + " --> From: " + hisIP + ":" + hisPort);
					logRcved.debug("Parent Rcved Up MsgId: " + msg.getMsgId() + " --> From: " + hisIP + ":" + hisPort);
					this.commsManager.forwardUp(msg);
				}
			}	
			else if (msg.getForwardType().equals("NO_FORWARD")) {
				// linkup
				if (msg.getMsgType().equals("LINKUP") == true) {
					replyLinkup(msg);
				}
				// linkup_ack
				else if (msg.getMsgType().equals("LINKUP_ACK") == true) {
					replyAckLinkup(msg);
				}
				// close_connection
				else if (msg.getMsgType().equals("CLOSE_CONNECTION") == true) 		{
					replyCloseConnection(msg);
				}
				// new_parent
				else if (msg.getMsgType().equals("NEW_PARENT") == true) {
					replyNewParent(msg);
				}
				// new_parent_ack
				else if (msg.getMsgType().equals("NEW_PARENT_ACK") == true) {
					replyAckNewParent(msg);
				}			
				// message request
				else if (msg.getMsgType().equals("MESSAGE_REQUEST") == true) {
					replyMessageReq(msg);
				}
				// message reply
				else if (msg.getMsgType().equals("MESSAGE_REPLY") == true) {
					replyMessageReply(msg);
				}
			}
		}
		else {
			int mySID = SessionController.getInstance().getSessionId();
			int msgSID = msg.getSessionId();
			log.debug(">>>>>>>>>> Diff Session! Mine: " + mySID + ", Msg: " + msgSID + " <<<<<<<<<<<<<<<<");
		}
	}

	
	/**
	 * A non-empty states field sends the message through the history. Otherwise, USER_DATA from
	 * another source is delivered directly, and a PING whose source is this node itself triggers
	 * setSafeJoin.
	 */
	private void rcvRemoteMsg(Message msg) {
		log.debug(hisIP+":"+hisPort+": Apply Remote Operation on MsgId: " + msg.getMsgId());
		if (msg.getStates().trim().equals("") == false) {
			handleRemoteMsg(msg);
		}
		else if (msg.getSourceId().equals(AppConfig.getInstance().getId()) == false) {
			if (msg.getMsgType().equals("USER_DATA") == true) {
				this.commsManager.rcvMsg(msg);
			}
		}
		else if (msg.getMsgType().equals("PING") == true) {
			this.commsManager.setSafeJoin();
		}
	}
	
	private void handleRemoteMsg(Message msg) {
		// Applies, in list order, each message the history returns for this one; only
		// UPDATE_PEER_LINK and USER_DATA are acted on.
		List<Message> listMsg = CommsHistory.getInstance().rcvMsg(msg);
		Iterator<Message> iter = listMsg.iterator();
		while (iter.hasNext()) {
			Message message = iter.next();
			if (message.getMsgType().equals("UPDATE_PEER_LINK") == true) {
				replyUpdatePeerLink(message);
			}
			else if (message.getMsgType().equals("USER_DATA") == true) {
				this.commsManager.rcvMsg(message);
			}
		}
	}
	
	public boolean isSameAssociatedPeer(Peer peer) {
		// Matches by peer id; it is false if either side is null, so an unlinked channel never
		// matches.
		if (associatedPeer == null || peer == null)
			return false;
		
		if (associatedPeer.getId().equals(peer.getId()) == true)
			return true;
		else
			return false;
	}
	
	// fcn linkup
	private void replyLinkup(Message msg) throws IOException {
		log.debug(hisIP+":"+hisPort+": Reply Linkup, MsgId: " + msg.getMsgId());

		// The body describes the joining peer. If no pending link turns up within the retries, the
		// channel stops with no peer set, so no unkind leave runs.
		PendingLink pend = foundPendingLink(msg.getMsg());
		
		if (pend != null) {		
			associatedPeer = pend.getPeer();
			log.debug(hisIP+":"+hisPort+": Founding Pending Child: " + associatedPeer.getId());
			this.commsManager.ackLinkup(this, pend);
		}
		else {
			log.debug(hisIP+":"+hisPort+": Fail to find Pending Child");
			this.stopRcving();
		}
	}
	
	/**
	 * Handles the answer to this node's LINKUP, whose body describes the parent. It takes the
	 * pending link by that id, copies the parent's workload rate onto the stored peer and
	 * registers the parent. Only if that succeeds are status updated and the stab map, peer info
	 * and latency requested from the parent's status port.
	 */
	private void replyAckLinkup(Message msg) throws IOException {
		log.debug(hisIP+":"+hisPort+": Reply AckLinkup, MsgId: " + msg.getMsgId());
		
		Peer parent = Peer.createPeer(msg.getMsg());
		PendingLink pendLink = this.commsManager.removePendingPeer(parent.getId());

		if (pendLink != null) { 
			associatedPeer = pendLink.getPeer();
			associatedPeer.setWorkloadRate(parent.getWorkloadRate());
			boolean success = this.commsManager.addParent(associatedPeer, this, pendLink.getSendChannel());
			if (success) {
				statusManager.addPeer(associatedPeer, "replyAckLinkup");
				statusManager.addPeerLink(pendLink.getPeerLink());
				statusManager.getStabMapInfo(associatedPeer.getAddressToUse(), associatedPeer.getStatusPort());
				statusManager.getPeerInfo(associatedPeer.getAddressToUse(), associatedPeer.getStatusPort());
				statusManager.measureLatency();
			}
			log.debug("Linkup Add Parent: Success?? - " + success);
		}
		else {
			log.debug("Couldnt found pending parent. Stop rcving then");
			this.stopRcving();
		}
	}
	

	/**
	 * Tries removePendingPeer up to 5 times and sleeps 5 s after every miss, so it can block this
	 * receive thread for 25 s. An interrupt during a sleep is logged and still counts as a try.
	 */
	private PendingLink foundPendingLink(String data) {
		Peer p = Peer.createPeer(data);

		int tries = 0;
		while (tries < 5) {
			PendingLink pend = this.commsManager.removePendingPeer(p.getId());
			if (pend != null)
				return pend;
			
			tries++;
			try {
				sleep(5000);
			}
			catch (InterruptedException ie) {
				log.error(hisIP+":"+hisPort + ": InterruptedException", ie);
			}
		}
		
		return null;
	}
	
	/**
	 * The body is source_id,dest_id,cost,lat. A negative latency, as in "a,b,1.0,-1", removes the
	 * link and the latency thread of this channel's peer; otherwise the link is added with its
	 * cost and latency.
	 */
	private void replyUpdatePeerLink(Message msg) {
		log.debug(hisIP+":"+hisPort+": Update Peer Link");
		StringTokenizer tokens = new StringTokenizer(msg.getMsg(), ",");
		String source_id = tokens.nextToken();
		String dest_id = tokens.nextToken();
		
		double cost = Double.parseDouble(tokens.nextToken());
		double lat = Double.parseDouble(tokens.nextToken());
		
		if (lat < 0) {
			this.statusManager.removePeerLink(source_id, dest_id);
			this.statusManager.removeLatMeasureThread(associatedPeer.getId());
		}
		else {
			this.statusManager.addPeerLink(source_id, dest_id, cost, lat);
		}
	}
	
	/**
	 * Stops this channel first, then removes the named peer's relationship for this channel; a
	 * null result is logged as failure.
	 */
	private void replyCloseConnection(Message msg) {
		Peer peerToClose = Peer.createPeer(msg.getMsg());
		log.debug(hisIP+":"+hisPort+": Close Connection: " + peerToClose.getId() + ", MsgId: " + msg.getMsgId());
		this.stopRcving();
		Relationship rs = this.commsManager.remove(peerToClose.getId(), this);
		boolean success = rs != null ? true : false;
		log.debug("replyCloseConnection Closing Peer: " + peerToClose.getId() + " - sucess: " + success);
		logStructure.debug("replyCloseConnection Closing Peer: " + peerToClose.getId() + " - sucess: " + success);
	}
	
	

	/**
	 * Another node takes this one as its new parent: the body names it, it becomes this channel's
	 * peer and commsManager sends the ack.
	 */
	private void replyNewParent(Message msg) throws IOException {
		log.debug(hisIP+":"+hisPort+": Reply New Parent, MsgId: " + msg.getMsgId());
		Peer p = Peer.createPeer(msg.getMsg());
		associatedPeer = p;
		this.commsManager.ackJoinNewParent(this, p);
	}
	
	
	/**
	 * Works like replyAckLinkup but copies no workload rate and makes no status updates.
	 */
	private void replyAckNewParent(Message msg) {
		log.debug(hisIP+":"+hisPort+": Reply AckNewParent, MsgId: " + msg.getMsgId());
		Peer parent = Peer.createPeer(msg.getMsg());
		PendingLink pendLink = this.commsManager.removePendingPeer(parent.getId());
		
		if (pendLink != null) {		
			associatedPeer = pendLink.getPeer();
			boolean success = this.commsManager.addParent(associatedPeer, this, pendLink.getSendChannel());
			log.debug("ackNewParent Add Parent: Success?? - " + success);
		}
		else {
			log.debug("Couldnt found pending parent. Stop rcving then");
			this.stopRcving();
		}
	}
	

	
	
	/**
	 * The body is nodeId~ranges, with ranges like "3,5-7" expanded to 3,5,6,7. Each id found in
	 * the history is answered with a MESSAGE_REPLY for the requester. The request, trimmed to the
	 * ids still missing, is forwarded on. Replies go up when the requester is root and down
	 * otherwise; the leftover request goes the opposite way.
	 */
	private void replyMessageReq(Message msg) {
		log.debug("Rcved: Message_Request, MsgId: " + msg.getMsgId() + " ,Source: " + msg.getSourceId() + ", Contents: " + msg.getMsg());
		StringTokenizer tokens = new StringTokenizer(msg.getMsg(), "~");
		String nodeId = tokens.nextToken();
		String msgReqSeqNos = tokens.nextToken();
		List<Integer> missingIds = new LinkedList<>();
		StringTokenizer commaTokens = new StringTokenizer(msgReqSeqNos,",");
		while (commaTokens.hasMoreTokens()) {
			String data = commaTokens.nextToken();
			int hyphenPos = data.indexOf("-");
			if (hyphenPos < 0) {
				int msgLocalSeqNo = Integer.parseInt(data);
				missingIds.add(msgLocalSeqNo);
			}
			else {
				int start = Integer.parseInt(data.substring(0, hyphenPos));
				int end = Integer.parseInt(data.substring(hyphenPos+1));
				// The range is inclusive, and a start above the end adds nothing.
				for (int i=start;i<=end;i++) missingIds.add(i);
			}
		}
		ListIterator<Integer> idsIter = missingIds.listIterator();
		while (idsIter.hasNext()) {
			int reqId = idsIter.next();
			log.debug("missing message id: " + reqId);
			Message m = CommsHistory.getInstance().getMessage(nodeId, reqId);
			if (m == null)
				log.debug("requested message id: " + reqId + " not in cache");
			else {
				log.debug("requested message id: " + reqId + " found in local cache");
				// Found ids are removed through the iterator so only the still missing ones
				// remain.
				idsIter.remove();
				// The reply body is the requester id, a comma and the full serialized message;
				// replyMessageReply splits it at the first comma.
				String contents = msg.getSourceId() + "," + m.toString();
				Message msgToRet = new Message("NO_FORWARD", AppConfig.getInstance().getId(), "MESSAGE_REPLY", contents);
				if (this.statusManager.isRoot(msg.getSourceId()) == true)
					this.commsManager.forwardUp(msgToRet);
				else
					this.commsManager.forwardDown(msgToRet);
				log.debug("requested message id: " + reqId + " found and forwarded");
			}
		}
		if (missingIds.size() == 0)
			log.debug("all missing ids sent");
		else {
			// The list keeps the request order, so a sorted request compacts back, e.g. 5,6,7 left
			// gives "5-7".
			StringBuffer missingIdsBuf = convertIdsToPrintFormat(missingIds);
			missingIdsBuf.insert(0,nodeId + "~");
			log.debug("still missing ids: " + missingIdsBuf);
			// The same request object is reused with the shorter list, keeping its source.
			msg.setMsg(missingIdsBuf.toString());
			if (this.statusManager.isRoot(msg.getSourceId()) == true)
				this.commsManager.forwardDown(msg);
			else
				this.commsManager.forwardUp(msg);
			log.debug("message with still missing ids forwarded");
		}
	}
	
	/**
	 * Converts a sorted list of ids to a print string.
	 * 
	 * Example 1,2,3,4,8,10,11 is print as 1-4,8,10-11
	 */
	protected StringBuffer convertIdsToPrintFormat(List<Integer> missingIds) {
		StringBuffer missingIdsBuf = new StringBuffer();
		// startSeries is the first id of the current run and lastSeen the id before the current
		// one; -1 means none yet.
		int startSeries = -1;
		int lastSeen = -1;
		for (Integer integer : missingIds) {
			int stillMissing = integer.intValue();
			// A gap of more than one closes the previous run as a single id or start-end and opens
			// a new run. For 1,2,3,4,8, reaching 8 writes "1-4," and starts a run at 8. Duplicates
			// continue a run, so 5,5 gives "5".
			if (stillMissing - lastSeen > 1) {
				if (startSeries != -1) {
					if (lastSeen - startSeries > 0) {
						missingIdsBuf.append(startSeries);
						missingIdsBuf.append("-");
						missingIdsBuf.append(lastSeen);
					}
					else
						missingIdsBuf.append(startSeries);
					missingIdsBuf.append(",");
				}
				startSeries = stillMissing;
			}
			lastSeen = stillMissing;
		}
		// The last run is written after the loop, with no trailing comma.
		if (lastSeen - startSeries > 0) {
			missingIdsBuf.append(startSeries);
			missingIdsBuf.append("-");
			missingIdsBuf.append(lastSeen);
		}
		else
			missingIdsBuf.append(startSeries);
		return missingIdsBuf;
	}
	
	/**
	 * The body is the target id, a comma and a serialized message. If the target is another node,
	 * the reply is forwarded toward it: up when it is root, else down. Either way the carried
	 * message is applied here through the history.
	 */
	private void replyMessageReply(Message msg) {
		String contents = msg.getMsg();
		int index = contents.indexOf(",");
		String sourceId = contents.substring(0,index);
		Message m = Message.createMessage(contents.substring(index+1));
		log.debug("\nRcved Message Reply (MsgId: " + msg.getMsgId() +")from source: " + msg.getSourceId() + "\nTo: " + sourceId + "\nWanted Missing Msg: " + m.getLocalSeqNo());
		if (sourceId.equals(AppConfig.getInstance().getId()) == false) {
			if (this.statusManager.isRoot(sourceId) == true)
				this.commsManager.forwardUp(msg);
			else
				this.commsManager.forwardDown(msg);
		}
		handleRemoteMsg(m);
	}
	
	
	
	
	
	/**
	 * Only flags the loop to end and clears the peer; run closes the socket once its current read
	 * returns, which can take until a timeout.
	 */
	public void stopRcving() {
		this.interrupted = true;
		this.associatedPeer = null;
	}
	
	/**
	 * Closing the socket makes a blocked read fail at once. That failure takes the SocketException
	 * path, where handleUnkindLeave does nothing because the peer is already cleared.
	 */
	public void shutdownNow() {
		this.stopRcving();
		try {
			this.sock.close();
		} catch (IOException ioe) {
			this.log.error("IOException",ioe);
		}
	}
	
	public int getSenderPort() {
		return this.hisPort;
	}
	
	
}
