package momo.app.status;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Iterator;
import java.util.StringTokenizer;

import momo.app.comms.CommsManager;
import momo.app.comms.Delayer;
import momo.app.comms.StateResetter;
import momo.app.config.AppConfig;
import momo.app.structure.Message;
import momo.app.structure.Peer;
import momo.app.structure.PeerLink;
import momo.app.structure.SessionController;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Serves one accepted connection on its own thread: reads a single line, handles that message,
 * then closes the socket.
 */
public class StatusHandler extends Thread {
	private final int TIMEOUT = 120000; // ms
	private Log log = LogFactory.getLog("MoMoAppLog"); 
	private Socket sock;
	private InetAddress connecter;
	private BufferedReader in;
	private PrintWriter out;
	private RcvMsgHistory history;
	private StatusManager statusManager;
	private CommsManager commsManager;

	/**
	 * Constructor
	 * @param sock
	 * @throws IOException
	 */
	public StatusHandler(Socket sock) throws IOException {
		this.sock = sock;
		// Set before any read, so a silent peer blocks readLine for at most TIMEOUT (120000 ms = 2
		// min), in run() or during the join latency wait.
		sock.setSoTimeout(TIMEOUT);
		this.connecter = sock.getInetAddress();
		in = new BufferedReader(new InputStreamReader(sock.getInputStream()));
		out = new PrintWriter(sock.getOutputStream(), true);
		history = RcvMsgHistory.getInstance();
		statusManager = StatusManager.getInstance();
		commsManager = CommsManager.getInstance();
		// Starts itself after every field is assigned, so run() sees them all; if any earlier step
		// throws, no thread runs.
		start();
	}// end of StatusHandler()
	
	public void run() {
		log.debug("StatusHandler starts for " + sock.getInetAddress().getHostAddress());
		try {
			// Only the first line is processed; null means the peer closed without sending, and
			// nothing is handled.
			String data = in.readLine();
			if(data != null) {
				Message msg = Message.createMessage(data);
				// An unparseable line becomes an exception so it is logged and the connection
				// still closes.
				if(msg==null)throw new UnsupportedEncodingException();
				handle(msg);
			}
		} catch (IOException ioe) {
			log.error("IOException", ioe);
		} catch (Exception e) {
			log.error("Exception", e);
		}
		// Reached after either catch, so any Exception still ends with the socket closed.
		try {
			in.close();
			out.close();
			sock.close();
		} catch(IOException ioe) {
			log.error("IOException", ioe);
		}
		log.debug("StatusHandler ends for " + sock.getInetAddress().getHostAddress());
	}// end of run()

	/**
	 * Decides if the message has been received before
	 * @param msg
	 * @return
	 */
	private boolean hasRcvedBefore(Message msg) {
		return history.contains(msg);
	}// end of hasRcvedBefore()
	
	/**
	 * Adds message to the history
	 * @param msg
	 */
	private void storeMsg(Message msg) {
		history.store(msg);
	}// end of storeMsg()
	
	/**
	 * Decides which action to take appropriate to broadcast messages
	 * @param msg
	 */
	private void handleBroadcast(Message msg) {
		if(msg.getMsgType().equals("NEW_PEER_LINKUP")) 		replyNewPeerLinkup(msg);
		else if(msg.getMsgType().equals("GENERAL_ELECTION")) 		replyGeneralElection(msg);
		else if(msg.getMsgType().equals("NEW_STRUCTURE")) 		replyNewStructure(msg);
		else if(msg.getMsgType().equals("RESTRUCTURE_REQUIRED")) 		replyRestructureRequired(msg);
		else if(msg.getMsgType().equals("RESET_STATE"))		replyResetState(msg);
	}// end of handleBroadcast()
	
	/**
	 * Decides which action to take corresponding to this message, and receiver 
	 * @param msg
	 * @throws IOException
	 */
	private void handle(Message msg) throws IOException {
		// Only messages from our session are handled, except JOIN, which comes from a peer not yet
		// in it.
		if(SessionController.getInstance().isSameSession(msg.getSessionId())) {
			if(msg.getForwardType().equals("BROADCAST")) {
				boolean isNew;
				// Without the lock, two handlers receiving the same broadcast could both find it
				// absent and process and forward it twice.
				synchronized(history) { // checked and stored in one step
					isNew = hasRcvedBefore(msg)==false;
					if(isNew) storeMsg(msg);
				}
				if(isNew) {
					// Runs outside the lock. If a type handler throws, forwarding is skipped, but
					// the message stays stored and will not be handled again.
					handleBroadcast(msg);
					statusManager.broadcast(msg);
				} else {
					log.debug("IGNORED: " + msg.toString());
				}
			} else if(msg.getForwardType().equals("NO_FORWARD")) {
				if(msg.getMsgType().equals("GET_PEERS")) 				replyGetPeers(msg);
				else if(msg.getMsgType().equals("LATENCY_MEASURE")) 		replyLatMeasure(msg);
				else if(msg.getMsgType().equals("STAB_MAP_REQUEST"))		replyStabMapRequest(msg);
			}
		} else {
			if(msg.getMsgType().equals("JOIN"))						replyJoin(msg);
			else {
				SessionController controller = SessionController.getInstance();
				int mySID = controller.getSessionId();
				int msgSID = msg.getSessionId();
				log.debug(">>>>>>>>>> Diff Session! Mine: "+mySID+", Msg: "+msgSID+" <<<<<<<<<<<<<<<<");
			}
		}
	}// end of handle()

	/**
	 * Replies with our peer info in reply to new peer joining request
	 * @param msg
	 * @throws IOException
	 */
	private void replyJoin(Message msg) throws IOException {
		log.debug("Replying Join, MsgId: " + msg.getMsgId());
		Peer me = AppConfig.getInstance().getMe();
		StateResetter stateReset = StateResetter.getInstance();
		// While a reset runs, joiners are refused and nothing is registered for them.
		if(stateReset.hasTask()) {
			Message msgToSend = new Message("NO_FORWARD", me.getId(), "RESET_STATE_IN_PROGRESS", me.toString());
			out.println(msgToSend.toString());
			out.flush();
		} else {
			Peer peer = Peer.createPeer(msg.getMsg());
			
			//calculate measured latency
			long start = System.currentTimeMillis();
			// Body is "me|root|sessionId".
			Message msgToSend = new Message("NO_FORWARD", me.getId(), "JOIN_REPLY", 
					me.toString()+"|"+statusManager.getRoot().toString()+"|"+
					SessionController.getInstance().getSessionId());
			out.println(msgToSend.toString());
			out.flush();
			in.readLine(); // no-use except only for the measured latency
			long end = System.currentTimeMillis();
			
			double lat = LatencyMeasurement.calculateMeasuredLatency(start, end);
			
			double costFromChildToMe = peer.getUserCost(AppConfig.getInstance().getId());
			double costFrmMeToChild = AppConfig.getInstance().getUserCost(peer.getId());
			// Sums both directions, e.g. 3.0 from child plus 2.0 from us gives 5.0.
			double cost = costFromChildToMe + costFrmMeToChild;
			// The link id puts the joiner first, "peerId:myId".
			PeerLink link = new PeerLink(peer.getId()+":"+me.getId(), peer, me, cost, lat);
			CommsManager.getInstance().pendingPeer(peer, link,null);
		}
	}// end of replyJoin()

	/**
	 * Replies with our peer info that are neighbours of us
	 * @param msg
	 */
	private void replyGetPeers(Message msg) throws IOException {
		log.debug("Replying Get Peers Info, MsgId: "+msg.getMsgId());
		// Every peer is followed by "|", and an empty list sends an empty body.
		StringBuffer buffer = new StringBuffer();
		Iterator<Peer> iter = statusManager.getPeers().iterator();
		while(iter.hasNext()) {
			buffer.append(iter.next().toString()+"|");
		}
		out.println(new Message("NO_FORWARD",AppConfig.getInstance().getId(), "GET_PEERS_REPLY", buffer.toString() ).toString());
		out.flush();
	}// end of replyGetPeers()

	/**
	 * Responds with a reply message to a latency measument request from a peer
	 * @param msg
	 */
	private void replyLatMeasure(Message msg) throws IOException {
		log.debug("Replying Lat Measure, MsgId: "+msg.getMsgId());
		out.println(new Message("NO_FORWARD", AppConfig.getInstance().getId(), "LATENCY_MEASURE_REPLY","").toString());
		out.flush();
	}// end of replyLatMeasure()

	
	/**
	 * Sets up measured latency, link and peer requesting to join our peer list
	 * @param msg
	 */
	private void replyNewPeerLinkup(Message msg) {
		try {
			log.debug("NEW_PEER_LINKUP: "+msg.getMsg());
			// Expects "peer|source,dest,cost,lat". All parsing happens before any state change, so
			// a missing token or bad number only logs and changes nothing.
			StringTokenizer tokens = new StringTokenizer(msg.getMsg(), "|");
			Peer peer = Peer.createPeer(tokens.nextToken());
			StringTokenizer stLink = new StringTokenizer(tokens.nextToken(), ",");
			String source_id = stLink.nextToken();
			String dest_id = stLink.nextToken();
			double cost = Double.parseDouble(stLink.nextToken());
			double lat = Double.parseDouble(stLink.nextToken());
			// Our own linkup coming back is ignored.
			if(!peer.getId().equals(AppConfig.getInstance().getId())) {
				statusManager.addPeer(peer, "replyNewPeerLinkup");
				statusManager.calWorkload("replyNewPeerLinkup");
				statusManager.noteTimeJoined(peer.getId());
				statusManager.timeResetExistingPeers();
				statusManager.displayStabMap("replyNewPeerLinkup");
				statusManager.addLatMeasureThread(peer);
				statusManager.addPeerLink(source_id, dest_id, cost, lat);
			}
		} catch (Exception e) {
			log.error("Exception", e);
		}
	}// end of replyNewPeerLinkup()
	
	/**
	 * Joins a general election started by a peer and votes for its candidate
	 * @param msg
	 */
	private void replyGeneralElection(Message msg) {
		log.debug("replyGeneralElection, MsgId: "+msg.getMsgId());
		// Delay, timeout stop and election start happen before the body is parsed. A malformed
		// body then throws out to run() with no vote cast.
		Delayer.getInstance().delayMsgSent();
		commsManager.stopElectionTimeout();
		commsManager.startElection("GENERAL_ELECTION");
		StringTokenizer tokens = new StringTokenizer(msg.getMsg(), "|");
		Peer.createPeer(tokens.nextToken());
		// Body is "peer|candidateId".
		int candidateId = Integer.parseInt(tokens.nextToken());
		commsManager.vote(candidateId);
	}// end of replyGeneralElection()
	
	/**
	 * Sets up a new structure from a structure recreated
	 * @param msg
	 */
	private void replyNewStructure(Message msg) {
		log.debug("replyNewStructure, MsgId: "+msg.getMsgId());
		commsManager.restructure(msg);
	}// end of replyNewStructure()
	
	/**
	 * Sets up a new structure from a restructure required message flow
	 * @param msg
	 */
	private void replyRestructureRequired(Message msg) {
		String id = msg.getMsg();
		log.debug("replyRestructureRequired, MsgId: "+msg.getMsgId()+", Leaver id: "+id);
		
		// The leave is acted on only if the leaver is still in our peer list.
		if(statusManager.isPeerExist(id)) {
			Delayer.getInstance().delayMsgSent();
			statusManager.removeAssociationOnPeer(id);
			commsManager.restructureRequired(msg);
		} else log.debug("Leaver wasnt in peer list");
	}// end of replyRestructureRequired()
	
	private void replyResetState(Message msg) {
		log.debug("replyResetState, MsgId: "+msg.getMsgId());
		// Body is the new session id; a non-number throws out to run() and is logged.
		int newSID = Integer.parseInt(msg.getMsg());
		StateResetter.getInstance().reset(newSID,false);
	}// end of replyResetState()
	
	private void replyStabMapRequest(Message msg) {
		statusManager.displayStabMap("replyStabMapRequest, MsgId: "+msg.getMsgId());
		out.println(new Message("NO_FORWARD", AppConfig.getInstance().getId(), "STAB_MAP_REPLY", statusManager.getStabMap()).toString());
		out.flush();
	}// end of replyStabMapRequest()
} // end of StatusHandler
