/*
 * Adds a presence protocol on top of the base multicast channel. Each outgoing payload is wrapped
 * in a typed Message and marshalled, and incoming traffic reaches this object through one internal
 * listener registered at construction. connect sets the network state to CONNECTED or DELAYED,
 * builds a fresh Presence, then either announces the peer or starts presence; leave resets the
 * state to OUT and drops the Presence. Separate locks guard the state and the acknowledgement
 * flag.
 */
package momo.app.multicast.presence;

import java.io.IOException;

import momo.app.multicast.MsgRcvListener;
import momo.app.multicast.MulticastComm;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PresenceMulticastComm extends MulticastComm {
	private Log log = LogFactory.getLog(PresenceMulticastComm.class);
	private Presence presence;
	private String user_name;
	private MsgRcvListenerImpl msg_rcv_listener_impl;
	private PresenceCallback presence_callback;
	private NetworkState network_state;
	
	/**
	 * Guarded by ackLock, so the check-and-set in onReceiveAcknowledgement is atomic.
	 */
	private boolean ackReceived;
	private Object ackLock = new Object();
	private Object stateLock = new Object();

	public PresenceMulticastComm(PresenceCallback presence_callback) {
		super();
		network_state = NetworkState.OUT;
		this.presence_callback = presence_callback;
		// The caller's listener is later plugged into this internal listener by addMsgRcvListener.
		msg_rcv_listener_impl = new MsgRcvListenerImpl(this);
		ackReceived = false;
		super.addMsgRcvListener(msg_rcv_listener_impl);
	}

	public PresenceMulticastComm(int commPort, int statusPort,
			PresenceCallback presence_callback) {
		super(commPort, statusPort);
		network_state = NetworkState.OUT;
		this.presence_callback = presence_callback;
		msg_rcv_listener_impl = new MsgRcvListenerImpl(this);
		super.addMsgRcvListener(msg_rcv_listener_impl);
	}

	public PresenceMulticastComm(String id, int commPort, int statusPort,
			PresenceCallback presence_callback) {
		super(id, commPort, statusPort);
		
		network_state = NetworkState.OUT;
		
		user_name = id;
		this.presence_callback = presence_callback;
		msg_rcv_listener_impl = new MsgRcvListenerImpl(this);
		super.addMsgRcvListener(msg_rcv_listener_impl);
	}

	public Presence getPresence() {
		return presence;
	}

	public void setPresence(Presence presence) {
		this.presence = presence;
	}

	public void removePresence() {
		presence.finalize();
		presence = null;
	}

	/*
	 * add source and type
	 */
	public void publishPresenceMessage(PresenceMessage message_content) {
		if(presence == null) return; //presence role not activated yet
		
		Message message = new Message(
				Message.TYPE_PRESENCE, message_content);
		System.out.println("before synchsend");
		// Calls the base send directly, because this class's synchronizedSend would wrap the
		// marshalled text again as a normal message.
		super.synchronizedSend(message.marshall());
		System.out.println("after synchsend");
	}
	
	public void publishAcknowledgement(){
		log.warn("publish acknowledgement 1");
		// Setting the flag before sending means a later acknowledgement received while CONNECTED
		// will not cancel presence.
		setAcknowledgementReceived(true);
		
		Message message = new Message(Message.TYPE_ACKNOWLEDGEMENT, null);
		super.synchronizedSend(message.marshall());
	}

	@Override
	public void send(String message_content) {
		//add source and type
		Message message = new Message(
				Message.TYPE_NORMAL, message_content);
		super.send(message.marshall());
	}
	
	@Override
	public void synchronizedSend(String message_content) {
		//add source and type
		Message message = new Message(
				Message.TYPE_NORMAL, message_content);
		super.synchronizedSend(message.marshall());
	}
	
	@Override
	public void leave() {
		super.leave();
		setNetworkState(NetworkState.OUT);
		if(presence != null) removePresence();
	}

	@Override
	public void connect(String host, int statusPort) throws IOException {
		if (this.presence != null) {
			this.presence.finalize();
		}
		
		System.out.println(statusPort);
		// A status port of 0 means there is no peer to contact, so the node counts as connected at
		// once and onConnected fires here; any other port waits in DELAYED.
		if(statusPort == 0)
			setNetworkState(NetworkState.CONNECTED);
		else
			setNetworkState(NetworkState.DELAYED);
		
		super.connect(host, statusPort);
		Presence presence = new Presence(this, presence_callback);
		setPresence(presence);
		try {
			// Gives peers 1.5 s to acknowledge; if onReceiveAcknowledgement moves the state to
			// ACKNOWLEDGED meanwhile, the else branch starts presence instead of announcing the
			// join.
			Thread.sleep(1500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if(getNetworkState().equals(NetworkState.DELAYED)){
			Message message = new Message(
					Message.TYPE_NEW_PEER_JOIN, user_name);
			System.out.println("send new peer join");
			super.synchronizedSend(message.marshall());
		}else{
			presence.initiatePresence();
		}
	}

	public void addMsgRcvListener(MsgRcvListener newListener) {
		// Sets the target inside the internal listener instead of registering another listener
		// with the base class.
		msg_rcv_listener_impl.setMsgRcvListener(newListener);
	}
	
	public NetworkState getNetworkState(){
		synchronized(stateLock){
			return network_state;
		}
	}
	
	public void setNetworkState(NetworkState network_state){
		synchronized(stateLock){
			NetworkState old_state = this.network_state;
			this.network_state = network_state;
			log.warn("network state: " + this.network_state.toString());
	
			// Fires only on a transition into CONNECTED, so setting CONNECTED twice calls
			// onConnected once.
			if(!old_state.equals(NetworkState.CONNECTED) && this.network_state.equals(NetworkState.CONNECTED))
			{
				System.out.println("on connected called");
				presence_callback.onConnected();
			}
		}
	}
	
	public void onReceiveAcknowledgement() {
		log.warn("receive ack");
		if(getNetworkState().equals(NetworkState.DELAYED))
		{
			setNetworkState(NetworkState.ACKNOWLEDGED);
		}
		else if(getNetworkState().equals(NetworkState.CONNECTED))
		{
			// only the first acknowledgement cancels the running presence
			boolean needCancelPresence = false;
			// Checking and setting under one lock means two acknowledgements arriving together
			// cancel presence once; cancelPresence runs after the lock is released.
			synchronized(ackLock)
			{
				if(!getAcknowledgementReceived())
				{
					setAcknowledgementReceived(true);
					needCancelPresence = true;
				}	 
			}
			
			if(needCancelPresence) 
				presence.cancelPresence();
		}
	}
	
	public void setAcknowledgementReceived(boolean value){
		log.warn("set ack received");
		synchronized(ackLock){
			ackReceived = value;
		}
	}
	
	public boolean getAcknowledgementReceived(){
		synchronized(ackLock){
			return ackReceived;
		}
	}
}
