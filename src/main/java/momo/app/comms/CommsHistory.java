/*
 * Keeps the bookkeeping that delivers messages between nodes in causal order. It holds a state
 * vector mapping each node id to the highest local sequence number accepted from it, a per-source
 * store of accepted messages, and a per-source buffer of messages that arrived before their
 * predecessors. Outgoing messages are stamped with the next own number and a snapshot of the
 * vector. Incoming ones go through rcvMsg, which accepts, ignores or buffers them and then drains
 * buffered messages that have become deliverable. Gaps trigger MESSAGE_REQUEST messages, sent down
 * when this node is root and up otherwise.
 */
package momo.app.comms;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import momo.app.config.AppConfig;
import momo.app.status.StatusManager;
import momo.app.structure.Message;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CommsHistory {

  private static CommsHistory history;

  private Log log;

  /**
   * Maps node id to the last accepted sequence number; getState reads a missing id as 0, so 0
   * means unknown.
   */
  private Map<String, Integer> stateVector;

  /**
   * Messages are kept as their toString() text per source and sequence number, and rebuilt with
   * Message.createMessage when read.
   */
  private Map<String, Map<Integer, String>> msgAccepted;
  /**
   * Per-source buffer keyed by sequence number; the inner LinkedHashMap keeps arrival order.
   */
  private Map<String, Map<Integer, String>> msgOutOfSeq;

  private String myId;

  private MsgTracker tracker;

  private CommsHistory() {
    log = LogFactory.getLog("MoMoAppLog");

    stateVector = Collections.synchronizedMap(new HashMap<String, Integer>());
    msgAccepted = Collections.synchronizedMap(new HashMap<String, Map<Integer, String>>());
    msgOutOfSeq = Collections.synchronizedMap(new HashMap<String, Map<Integer, String>>());

    myId = AppConfig.getInstance().getMe().getId();

    // Seeding own id at 0 makes the first stampOwnMessage hand out sequence number 1.
    addState(myId, 0);
    tracker = new MsgTracker();
  }

  /**
   * Synchronized on the class so concurrent first calls create only one instance.
   */
  public static synchronized CommsHistory getInstance() {
    if (history == null) {
      history = new CommsHistory();
    }
    return history;
  }

  /**
   * Once removed, the id reads as state 0, so its next message is taken as coming from an unknown
   * source and accepted whatever its number.
   */
  public synchronized boolean removeState(String id) {
    log.debug("removeState of id: " + id);
    return (stateVector.remove(id) != null);
  }

  /**
   * Returns the messages to deliver, in order: the received one first, then any buffered ones it
   * released; the list is empty when the message is ignored or buffered.
   */
  public synchronized List<Message> rcvMsg(Message msg) {

    Vector<Message> toReturn = new Vector<Message>();
    String states = msg.getStates().trim();

    // getStates sends " " for an empty vector, which trims to "" here, so such a message is
    // dropped.
    if (states.equals("")) {
      log.debug("No States found");
      return toReturn;
    }
    String sourceId = msg.getSourceId();

    int msgLocalSeqNo = msg.getLocalSeqNo();

    log.debug("Rcved Message-> From: " + sourceId + ", this msg state: " + msgLocalSeqNo);
    if (sourceId.equals(myId)) {
      log.debug("Own message found");
      return toReturn;
    }

    // The first message from an unknown source sets the baseline without a sync check; if B's
    // first message carries 7, B becomes 7 and B's messages 1 to 6 are never requested.
    if (getState(sourceId) == 0) {
      log.debug("Accepting Msg from unknown source: " + sourceId + ", msgLocalSeqNo: " + msgLocalSeqNo
          + ", getState(sourceId): " + getState(sourceId));

      acceptMsg(msg);
      addState(sourceId, msgLocalSeqNo);
      toReturn.add(msg);
      toReturn.addAll(doUpdate());
      askUnknownStateMsg(sourceId, states);
    } else {

      // With B known at 3: message 3 or lower is ignored, message 4 is accepted if its other
      // entries are in synch, and message 6 is buffered while 4 and 5 are requested.
      int diff = msgLocalSeqNo - getState(sourceId);
      if (diff <= 0) {
        // This message is old, was already accepted
        log.debug("Message ignore");
        return toReturn;
      } else if (diff == 1 && stateInSynch(sourceId, states)) {
        // This is the msg expected to update my state vector
        log.debug("Message in Synch with my state vector. sourceId: " + sourceId + ", msgLocalSeqNo: "
            + msgLocalSeqNo + ", getState(sourceId): " + getState(sourceId));
        log.debug("I m freeing the delay - rcvMsg");
        Delayer.getInstance().freeDelay();

        acceptMsg(msg);
        addState(sourceId, msgLocalSeqNo);
        toReturn.add(msg);
        toReturn.addAll(doUpdate());
        askUnknownStateMsg(sourceId, states);

      } else {
        // Msg lost synch! - Should request the message to sender
        log.debug("Message lost synch with my state vector. sourceId: " + sourceId + ", msgLocalSeqNo: "
            + msgLocalSeqNo + ", getState(sourceId): " + getState(sourceId));

        Delayer.getInstance().delayMsgSent();

        addMsgToOutOfSeq(msg);
        // send msg Request to sender!
        askForMsg(sourceId, states);
        askUnknownStateMsg(sourceId, states);
      }
    }
    return toReturn;

  }

  /**
   * Makes repeated passes over the buffer, because accepting one message can make another
   * deliverable; B5 waits until B4 is accepted. Removals are collected and applied after each
   * pass, since the key sets are being iterated.
   */
  private synchronized List<Message> doUpdate() {

    boolean hasNotLoopAll = true;
    Iterator<String> iterStr;
    Iterator<Integer> iterInt;
    Vector<Message> toRemove = new Vector<Message>();
    Vector<Message> toReturn = new Vector<Message>();

    Message m;
    while (hasNotLoopAll) {
      iterStr = msgOutOfSeq.keySet().iterator();
      while (iterStr.hasNext()) {
        Map<Integer, String> map = msgOutOfSeq.get(iterStr.next());

        iterInt = map.keySet().iterator();
        while (iterInt.hasNext()) {
          Message msg = Message.createMessage(map.get(iterInt.next()));
          String states = msg.getStates().trim();
          String sourceId = msg.getSourceId();
          int msgLocalSeqNo = msg.getLocalSeqNo();

          // getState is updated within the pass, so a message accepted earlier in the same pass
          // already counts here.
          int diff = msgLocalSeqNo - getState(sourceId);
          if (diff <= 0) {
            // This message is old, was already accepted
            toRemove.add(msg);
          } else if (diff == 1 && stateInSynch(sourceId, states)) {
            // This is the msg expected to update my state vector
            log.debug("Found message in outOfSeq to update!! source: " + sourceId + ", msgLocalSeqNo: "
                + msgLocalSeqNo + ", getState(sourceId): " + getState(sourceId));
            acceptMsg(msg);
            addState(sourceId, msgLocalSeqNo);
            askUnknownStateMsg(sourceId, states);
            toRemove.add(msg);
            toReturn.add(msg);
          }
        }
      }
      // Each pass either removes at least one buffered entry or ends the loop, so the buffer
      // shrinks until nothing more can be delivered.
      if (toRemove.size() == 0) {
        hasNotLoopAll = false;
      } else {
        Iterator<Message> iterM = toRemove.iterator();
        while (iterM.hasNext()) {
          m = iterM.next();
          removeMsgFromOutOfSeq(m);
        }
        toRemove.clear();
        System.gc();
      }
    }
    return toReturn;
  }

  /**
   * Fails when the message reports a higher number for some third node than this node has
   * accepted. With A at 3 here and A~5 in a message from B, B has seen A's message 5 first, so the
   * message must wait. The sender's own entry is skipped because the caller already checks it, and
   * unknown nodes (state 0) never block.
   */
  private synchronized boolean stateInSynch(String sourceId, String states) {
    log.debug("Checking other state ofthis  message");

    StringTokenizer statesToken = new StringTokenizer(states, "|");

    while (statesToken.hasMoreTokens()) {
      StringTokenizer tokens = new StringTokenizer(statesToken.nextToken(), "~");
      String nodeId = tokens.nextToken();
      int msgLocalSeqNo = Integer.parseInt(tokens.nextToken());
      if (!nodeId.equals(sourceId)) {
        int stateInSV = getState(nodeId);
        if (stateInSV > 0 && msgLocalSeqNo > stateInSV) {

          log.debug("State failed -> NodeId: " + nodeId + ", current State " + stateInSV + ", state in msg: "
              + msgLocalSeqNo);
          return false;
        }
      }
    }
    return true;
  }

  /**
   * For each known node whose number in the message is ahead of ours, requests the missing numbers
   * in compressed form. With A at 4 here, A~8 in the message and A6 already buffered, it asks for
   * 5, 7 and 8 and sends "A~5,7-8".
   */
  private void askForMsg(String sourceId, String states) {

    StringTokenizer statesToken = new StringTokenizer(states, "|");
    while (statesToken.hasMoreTokens()) {
      StringTokenizer tokens = new StringTokenizer(statesToken.nextToken(), "~");
      String nodeId = tokens.nextToken();
      int msgLocalSeqNo = Integer.parseInt(tokens.nextToken());
      if (!nodeId.equals(myId)) {
        int stateInSV = getState(nodeId);
        if (stateInSV > 0) {
          int diff = msgLocalSeqNo - stateInSV;
          if (diff > 0) {

            log.debug("nodeId: " + nodeId + ", msgLocalSeqNo: " + msgLocalSeqNo + ", getState(nodeId): " + stateInSV);
            StringBuffer buffer = new StringBuffer();
            int msgStateToAsk;
            // Starting at -1 keeps the first number from ever counting as a continuation of a
            // range.
            int prevState = -1;
            // True when nothing is written yet or a "-" is open awaiting its end value
            // (prevState). False right after a plain number was written.
            boolean hasStartLink = true;
            for (int i = 0; i < diff; i++) {
              msgStateToAsk = stateInSV + 1 + i;

              log.debug("nodeId: " + nodeId + ", curStateToAsk: " + msgStateToAsk);

              // Buffered numbers are skipped, which splits ranges. Each number actually asked for
              // is registered with the tracker.
              if (!isMsgInOutOfSeq(nodeId, msgStateToAsk)) {
                tracker.addCheckerOnLostMsg(nodeId, msgStateToAsk);
                if (msgStateToAsk - prevState == 1) {
                  if (!hasStartLink) {
                    hasStartLink = true;
                    buffer.append("-");
                  }

                } else if (!hasStartLink) {
                  buffer.append("," + msgStateToAsk);
                } else {
                  // close the open range before the next one
                  if (prevState > 0) {
                    // Closes an open "-" range before a non-adjacent number. For 5, 6, 8 this
                    // yields "5-6,8".
                    buffer.append(prevState + ",");
                  }
                  hasStartLink = false;
                  buffer.append(msgStateToAsk);
                }

                prevState = msgStateToAsk;
              }
            }
            // Closes a range still open at the end, turning "5-" into "5-8".
            if (hasStartLink && prevState > 0) {
              buffer.append(prevState);
            }
            // send msg Request to sender!
            if (buffer.length() > 0) {
              // Prefixes the node id in the same "id~" form as the state entries.
              buffer.insert(0, nodeId + "~");
              Message msg = new Message("NO_FORWARD", myId, "MESSAGE_REQUEST", buffer.toString());
              log.debug("ask for missing msg: " + buffer.toString());
              if (StatusManager.getInstance().isRoot()) {
                CommsManager.getInstance().forwardDown(msg);
              } else {
                CommsManager.getInstance().forwardUp(msg);
              }
            }

          }
        }
      }
    }
  }

  /**
   * For each third node this node has no state for, requests exactly the number the message lists
   * for it, as "id~seq".
   */
  private void askUnknownStateMsg(String sourceId, String states) {

    StringTokenizer statesToken = new StringTokenizer(states, "|");
    while (statesToken.hasMoreTokens()) {
      StringTokenizer tokens = new StringTokenizer(statesToken.nextToken(), "~");
      String nodeId = tokens.nextToken();
      int msgLocalSeqNo = Integer.parseInt(tokens.nextToken());
      if (!nodeId.equals(sourceId) && !nodeId.equals(myId) && getState(nodeId) == 0) {

        String stateMsgReq = nodeId + "~" + msgLocalSeqNo;

        log.debug("Asking unknown state msg of: " + stateMsgReq);
        Message msg = new Message("NO_FORWARD", myId, "MESSAGE_REQUEST", stateMsgReq);

        if (StatusManager.getInstance().isRoot()) {
          CommsManager.getInstance().forwardDown(msg);
        } else {
          CommsManager.getInstance().forwardUp(msg);
        }
      }
    }
  }

  private void addMsgToOutOfSeq(Message msg) {

    Map<Integer, String> map = msgOutOfSeq.get(msg.getSourceId());
    if (map == null) {

      map = Collections.synchronizedMap(new LinkedHashMap<Integer, String>());
      msgOutOfSeq.put(msg.getSourceId(), map);
    }

    // A second copy with the same sequence number replaces the first.
    map.put(msg.getLocalSeqNo(), msg.toString());
  }

  private void removeMsgFromOutOfSeq(Message msg) {

    Map<Integer, String> map = msgOutOfSeq.get(msg.getSourceId());
    if (map != null) {
      map.remove(msg.getLocalSeqNo());
    }

  }

  private boolean isMsgInOutOfSeq(String nodeId, int msgLocalSeqNo) {
    Map<Integer, String> map = msgOutOfSeq.get(nodeId);
    if (map == null) {
      return false;
    }
    if (map.get(msgLocalSeqNo) == null) {
      return false;
    }
    return true;
  }

  private void acceptMsg(Message msg) {
    Map<Integer, String> map = msgAccepted.get(msg.getSourceId());
    if (map == null) {
      // Accepted messages go into a MsgHistory wrapped in a synchronized map, keyed by sequence
      // number.
      map = Collections.synchronizedMap(new MsgHistory<Integer, String>());
      msgAccepted.put(msg.getSourceId(), map);
    }

    map.put(msg.getLocalSeqNo(), msg.toString());

    log.debug("Message accepted, state: " + msg.getLocalSeqNo());
  }

  /**
   * Not synchronized and relies on the synchronized maps. Returns null when the source or number
   * is not stored.
   */
  public Message getMessage(String nodeId, int msgLocalSeqNo) {
    Map<Integer, String> map = msgAccepted.get(nodeId);
    if (map == null) {
      return null;
    }

    String contents = map.get(msgLocalSeqNo);
    if (contents == null) {
      return null;
    }

    return Message.createMessage(contents);
  }

  /**
   * Clears the vector and both stores and re-reads the own id. The tracker is left as it is.
   */
  public synchronized void reset() {
    stateVector.clear();
    msgAccepted.clear();
    msgOutOfSeq.clear();

    myId = AppConfig.getInstance().getMe().getId();

    addState(myId, 0);
  }

  /**
   * With the own state at 2, the message gets 3 and a states string already containing the own id
   * at 3. It is stored as accepted so getMessage can return it later.
   */
  public synchronized void stampOwnMessage(Message msg) {

    int newState = getState(myId) + 1;
    addState(myId, newState);
    msg.setLocalSeqNo(newState);
    msg.setStates(getStates());

    acceptMsg(msg);
  }

  private synchronized void addState(String nodeId, int msgLocalSeqNo) {
    stateVector.put(nodeId, msgLocalSeqNo);
    log.debug("ID: " + nodeId + ", new state: " + msgLocalSeqNo);
  }

  private int getState(String nodeId) {
    Integer msgLocalSeqNo = stateVector.get(nodeId);
    if (msgLocalSeqNo == null) {
      return 0;
    } else {
      return msgLocalSeqNo.intValue();
    }
  }

  /**
   * Produces "A~3|B~5|". The trailing "|" is harmless because StringTokenizer skips empty tokens.
   */
  private String getStates() {
    if (stateVector.size() == 0) {

      return " ";
    } else {
      String nodeId;
      StringBuffer buffer = new StringBuffer();
      for (Iterator<String> iter = stateVector.keySet().iterator(); iter.hasNext();) {
        nodeId = iter.next();
        int msgLocalSeqNo = stateVector.get(nodeId).intValue();
        buffer.append(nodeId + "~" + msgLocalSeqNo + "|");
      }
      return buffer.toString();
    }
  }
}
