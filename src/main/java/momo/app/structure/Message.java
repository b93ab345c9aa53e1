/*
 * Holds one protocol message and converts it to and from a single comma-separated line. The line's
 * fields are, in order: session id, forward type, source id, message id, message type, local and
 * global sequence numbers, the state vector, the routed-recipient list, and the free-text body.
 * toString writes this order and createMessage reads it back, so a change to either must be made
 * to both. The state vector maps node ids to sequence numbers, and the routed list records which
 * nodes a message has already passed through.
 */
package momo.app.structure;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Random;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Message {

	public final static String USER_DATA = "USER_DATA";

	public final static String MISC = "MISC";

	// protocol messages
	public final static String JOIN = "JOIN";

	public final static String JOIN_REPLY = "JOIN_REPLY";

	public final static String GET_PEERS = "GET_PEERS";

	public final static String GET_PEERS_REPLY = "GET_PEERS_REPLY";

	public final static String GENERAL_ELECTION = "GENERAL_ELECTION";

	public final static String NEW_STRUCTURE = "NEW_STRUCTURE";

	public final static String RESTRUCTURE_REQUIRED = "RESTRUCTURE_REQUIRED";

	public final static String LATENCY_MEASURE = "LATENCY_MEASURE";

	public final static String LATENCY_MEASURE_REPLY = "LATENCY_MEASURE_REPLY";

	public final static String CLOSE_CONNECTION = "CLOSE_CONNECTION";

	// forwarding types
	public final static String NO_FORWARD = "NO_FORWARD";

	public final static String FORWARD_UP = "FORWARD_UP";

	public final static String FORWARD_DOWN = "FORWARD_DOWN";

	public final static String BROADCAST = "BROADCAST";

	// status report
	public final static String PING = "PING";

	// types of message related to the channel establishment process
	public final static String LINKUP = "LINKUP";

	public final static String LINKUP_ACK = "LINKUP_ACK";

	public final static String NEW_PEER_LINKUP = "NEW_PEER_LINKUP";

	public final static String UPDATE_PEER_LINK = "UPDATE_PEER_LINK";

	public final static String NEW_PARENT = "NEW_PARENT";

	public final static String NEW_PARENT_ACK = "NEW_PARENT_ACK";

	public final static String MESSAGE_REQUEST = "MESSAGE_REQUEST";

	public final static String MESSAGE_REPLY = "MESSAGE_REPLY";

	public final static String RESET_STATE = "RESET_STATE";

	public final static String STAB_MAP_REQUEST = "STAB_MAP_REQUEST";

	public final static String STAB_MAP_REPLY = "STAB_MAP_REPLY";

	public final static String RESET_STATE_IN_PROGRESS = "RESET_STATE_IN_PROGRESS";

	/**
	 * A per-instance logger on the shared "MoMoAppLog" channel; createMessage is static, so it
	 * fetches its own.
	 */
	private Log log = LogFactory.getLog("MoMoAppLog");

	private int sessionId;

	private String sourceId;

	private String msgId;

	private String msgType;

	private String msg;

	private String forwardType;

	private int localSeqNo;

	private int globalSeqNo;

	/**
	 * Maps a node id to that node's local sequence number, serialized as "nodeId~seq|" pairs.
	 */
	private HashMap<String, Integer> stateVector;

	/**
	 * Insertion-ordered and duplicate-free, so the source id added by the constructor stays first
	 * and re-adding a node has no effect.
	 */
	private LinkedHashSet<String> routedRecipients;

	public Message(int sessionId, String forwardType, String sourceId,
			String msgId, String msgType, int localSeqNo, int globalSeqNo,
			String msg) {
		this.sessionId = sessionId;
		this.forwardType = forwardType;
		this.sourceId = sourceId;
		this.msgId = msgId;
		this.msgType = msgType;
		this.localSeqNo = localSeqNo;
		this.globalSeqNo = globalSeqNo;
		this.msg = msg;

		this.stateVector = new HashMap<String, Integer>();
		this.routedRecipients = new LinkedHashSet<String>();
		// Every message starts with its source in the routed list, so the list is never empty for
		// a non-null source.
		this.addToRoutedList(sourceId);
	}

	public Message(String forwardType, String sourceId, String msgType,
			int localSeqNo, int globalSeqNo, String msg) {
		// Uses the current session from SessionController and a fresh random message id.
		this(SessionController.getInstance().getSessionId(), forwardType,
				sourceId, createMsgId(), msgType, localSeqNo, globalSeqNo, msg);
	}

	public Message(String forwardType, String sourceId, String msgType,
			String msg) {
		// Marks both sequence numbers as -1 for messages that are not sequenced.
		this(SessionController.getInstance().getSessionId(), forwardType,
				sourceId, createMsgId(), msgType, -1, -1, msg);

	}

	/**
	 * Returns the decimal form of a random int, which may be negative; nothing here ensures two
	 * ids differ.
	 */
	public static String createMsgId() {
		Random rand = new Random();
		return "" + rand.nextInt();
	}

	/**
	 * Returns null, after logging the exception and the raw text, when any field is missing or a
	 * number fails to parse, so callers must check for null.
	 */
	public static Message createMessage(String rawData) {
		try {
			StringTokenizer tokens = new StringTokenizer(rawData, ",");

			int sessionId = Integer.parseInt(tokens.nextToken()); // Take
																	// sessionId
																	// as first
																	// token
			String forwardType = tokens.nextToken();
			String sourceId = tokens.nextToken();
			String msgId = tokens.nextToken();
			String msgType = tokens.nextToken();
			int localSeqNo = Integer.parseInt(tokens.nextToken());
			int globalSeqNo = Integer.parseInt(tokens.nextToken());
			String states = tokens.nextToken();
			String routedList = tokens.nextToken();

			// The body may itself contain commas, so it is not tokenized. Instead the nine header
			// fields are rebuilt and their length is skipped. For example,
			// "5,NO_FORWARD,a,9,PING,-1,-1, ,a|,x,y" has the 32-character prefix
			// "5,NO_FORWARD,a,9,PING,-1,-1, ,a|,", which leaves "x,y" as the body.
			String msg = rawData.substring(new StringBuilder().append(
					sessionId).append(",").append(forwardType).append(",")
					.append(sourceId).append(",").append(msgId).append(",")
					.append(msgType).append(",").append(localSeqNo).append(",")
					.append(globalSeqNo).append(",").append(states).append(",")
					.append(routedList).append(",").toString().length());

			Message msgObj = new Message(sessionId, forwardType, sourceId,
					msgId, msgType, localSeqNo, globalSeqNo, msg);

			// Adds the parsed recipients after the constructor has already added sourceId; the set
			// drops the duplicate source.
			StringTokenizer routedTokens = new StringTokenizer(routedList, "|");
			while (routedTokens.hasMoreTokens())
				msgObj.addToRoutedList(routedTokens.nextToken());

			msgObj.setStates(states);

			return msgObj;
		} catch (Exception e) {
			Log log = LogFactory.getLog("MoMoAppLog");
			log.error("Exception", e);
			log.error("rawData: \"" + rawData + "\"");
			return null;
		}
	}

	public int getSessionId() {
		return sessionId;
	}

	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
	}

	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getForwardType() {
		return forwardType;
	}

	public void setForwardType(String forwardType) {
		this.forwardType = forwardType;
	}

	/**
	 * The state field is " " when the vector is empty, and the recipient list always ends in "|".
	 * Both keep their fields non-empty, which StringTokenizer needs because it skips empty tokens
	 * and would shift every later field.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append(sessionId);

		sb.append(",");
		sb.append(forwardType);

		sb.append(",");
		sb.append(sourceId);

		sb.append(",");
		sb.append(msgId);

		sb.append(",");
		sb.append(msgType);

		sb.append(",");
		sb.append(localSeqNo);

		sb.append(",");
		sb.append(globalSeqNo);

		sb.append(",");
		sb.append(getStates());

		sb.append(",");
		sb.append(getRecipients());

		sb.append(",");
		sb.append(msg);

		return sb.toString();
	}

	/**
	 * Covers only body, message id, type, session and source. Copies of one message that differ in
	 * forwarding, sequence numbers, states or route therefore hash and compare equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((msg == null) ? 0 : msg.hashCode());
		result = prime * result + ((msgId == null) ? 0 : msgId.hashCode());
		result = prime * result + ((msgType == null) ? 0 : msgType.hashCode());
		result = prime * result + sessionId;
		result = prime * result
				+ ((sourceId == null) ? 0 : sourceId.hashCode());
		return result;
	}

	/**
	 * Compares the same five fields as hashCode, which keeps the equals/hashCode contract.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Message other = (Message) obj;
		if (msg == null) {
			if (other.msg != null)
				return false;
		} else if (!msg.equals(other.msg))
			return false;
		if (msgId == null) {
			if (other.msgId != null)
				return false;
		} else if (!msgId.equals(other.msgId))
			return false;
		if (msgType == null) {
			if (other.msgType != null)
				return false;
		} else if (!msgType.equals(other.msgType))
			return false;
		if (sessionId != other.sessionId)
			return false;
		if (sourceId == null) {
			if (other.sourceId != null)
				return false;
		} else if (!sourceId.equals(other.sourceId))
			return false;
		return true;
	}

	public int getLocalSeqNo() {
		return localSeqNo;
	}

	public void setLocalSeqNo(int seqNo) {
		localSeqNo = seqNo;
	}

	public int getGlobalSeqNo() {
		return globalSeqNo;
	}

	public void setGlobalSeqNo(int globalSeqNo) {
		this.globalSeqNo = globalSeqNo;
	}

	public void addToRoutedList(String routedRecipient) {
		routedRecipients.add(routedRecipient);
	}

	public boolean containsRoutedRecipient(String routedRecipient) {
		return routedRecipients.contains(routedRecipient);
	}

	/**
	 * Joins the recipients in insertion order, each followed by "|", for example "a|b|".
	 */
	private String getRecipients() {
		StringBuffer buffer = new StringBuffer();

		Iterator<String> iter = routedRecipients.iterator();
		while (iter.hasNext()) {
			buffer.append(new StringBuilder().append(iter.next()).append("|")
					.toString());
		}

		return buffer.toString();

	}

	public void addState(String nodeId, int msgLocalSeqNo) {
		stateVector.put(nodeId, msgLocalSeqNo);
	}

	/**
	 * Returns 0 for a node that has no entry.
	 */
	public int getState(String nodeId) {
		Integer msgLocalSeqNo = stateVector.get(nodeId);
		if (msgLocalSeqNo == null)
			return 0;
		return msgLocalSeqNo.intValue();
	}

	public void setStates(String states) {
		// A blank string, including the " " written by getStates for an empty vector, leaves the
		// current vector untouched rather than clearing it.
		if (states.trim().equals(""))
			return;

		// A non-blank string replaces the whole vector, not merging into it.
		stateVector.clear();
		// Parse the states
		StringTokenizer stateTokens = new StringTokenizer(states, "|");
		while (stateTokens.hasMoreTokens()) {
			// each token is a nodeId~seqNo pair
			StringTokenizer tokens = new StringTokenizer(stateTokens
					.nextToken(), "~");
			String nodeId = tokens.nextToken();
			int msgLocalSeqNo = Integer.parseInt(tokens.nextToken());
			addState(nodeId, msgLocalSeqNo);
		}
	}

	/**
	 * Entries come out in HashMap order, which is unspecified.
	 */
	public String getStates() {
		if (stateVector.size() == 0)
			return " ";

		StringBuffer buffer = new StringBuffer();

		Iterator<String> iter = stateVector.keySet().iterator();
		while (iter.hasNext()) {
			String nodeId = iter.next();
			int msgLocalSeqNo = stateVector.get(nodeId).intValue();
			buffer.append(new StringBuilder().append(nodeId).append("~").append(
					msgLocalSeqNo).append("|").toString());
		}

		return buffer.toString();
	}
}
