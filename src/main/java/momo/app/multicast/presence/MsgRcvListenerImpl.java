/*
 * Unmarshalls each incoming Msg and dispatches it by message type, gated by the
 * PresenceMulticastComm network state. Presence messages go to the presence handler when
 * ACKNOWLEDGED or CONNECTED. Normal messages and new-peer-join notices are handled only when
 * CONNECTED, and acknowledgements in any state. Normal messages and loss reports go to an optional
 * downstream listener.
 */
package momo.app.multicast.presence;

import java.util.Map;
import java.util.Set;

import momo.app.multicast.Msg;
import momo.app.multicast.MsgRcvListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementation of message receive listener for receiving a message from
 * another peer.
 * 
 */
public class MsgRcvListenerImpl implements MsgRcvListener {
	private Log log = LogFactory.getLog(MsgRcvListener.class);

	/**
	 * Stays null until setMsgRcvListener is called; while null, normal messages and loss reports
	 * are dropped.
	 */
	private MsgRcvListener msg_rcv_listener = null;
	private PresenceMulticastComm presence_multicast_comm;


	public MsgRcvListenerImpl(PresenceMulticastComm presence_multicast_comm){
		
		this.presence_multicast_comm = presence_multicast_comm;
	}

	public void msgLost(Map<String, Set<Integer>> lostMsg) {
		if (msg_rcv_listener != null){
			msg_rcv_listener.msgLost(lostMsg);
		}
	}
	
	public void msgReceived(Msg msg) {
		Message message_copy = Message.unmarshall(msg.getContents());
		
		// Message types not matched by any case are ignored without logging.
		switch (message_copy.getMessageType()){
		case Message.TYPE_PRESENCE:
			if (presence_multicast_comm.getPresence() != null && 
					
					(presence_multicast_comm.getNetworkState().equals(NetworkState.ACKNOWLEDGED) 
						|| presence_multicast_comm.getNetworkState().equals(NetworkState.CONNECTED))){
				presence_multicast_comm.getPresence().onReceivePresenceMessage((PresenceMessage)message_copy.getContent());
			}
			break;
		case Message.TYPE_NORMAL:
			if (presence_multicast_comm.getNetworkState().equals(NetworkState.CONNECTED) && msg_rcv_listener != null){
				// Overwrites the Msg's marshalled contents with the unwrapped payload string and
				// reuses the same Msg object, so the downstream listener sees only the user data.
				msg.setContents((String)message_copy.getContent());
				msg_rcv_listener.msgReceived(msg);
			}
			break;
			
		case Message.TYPE_NEW_PEER_JOIN:
			log.debug("new peer joined");
			if (presence_multicast_comm.getNetworkState().equals(NetworkState.CONNECTED) && presence_multicast_comm.getPresence() != null){
				presence_multicast_comm.getPresence().handleNewPeerJoin();
			}
			break;
		case Message.TYPE_ACKNOWLEDGEMENT:
			presence_multicast_comm.onReceiveAcknowledgement();
			break;
		}
	}
	
	public void setMsgRcvListener(MsgRcvListener msg_rcv_listener) {
		this.msg_rcv_listener = msg_rcv_listener;
	}
}
