package momo.app.multicast.presence;

import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Take care of initialization of presence messages.
 * 
 *
 */
public class Presence {
	//the current state of the presence session
	//FREE is the standby state, waiting for the next session
	private enum PresenceState {
		/**
		 * Cycle: FREE, then IN_PRESENCE for 4 x RTT, then DELAY_ACKNOWLEDGEMENT for 2 x RTT, then
		 * FREE again.
		 */
		IN_PRESENCE, DELAY_ACKNOWLEDGEMENT, FREE
	}

	private Log log = LogFactory.getLog(Presence.class);

	/**
	 * Static and shared by every instance. A change affects only timers scheduled after it;
	 * INITIAL_RTT is copied when an instance is constructed.
	 */
	private static long PRESENCE_INTERVAL = 10000;		// delay before the next presence session starts
	private static long INITIAL_RTT = 5000;			// the initial round trip time
	private long round_trip_time;						// round trip time
	
	private PresenceState state;			// the current state code

	private Vector<PresenceMessage> return_value_buffer;
	private boolean wait_for_rtt_timeout;
	/**
	 * True when a join arrived while a session was running; it is handled once the state returns
	 * to FREE.
	 */
	private Boolean acknowledgement_requested;

	private PresenceMulticastComm connection;
	private PresenceCallback callback;

	private ScheduledExecutorService initiate_presence_scheduler;
	private ScheduledFuture<?> taskPresence;

	private ScheduledExecutorService rtt_timeout_scheduler;
	private ScheduledFuture<?> taskRtt;

	private ScheduledExecutorService after_presence_scheduler;
	private ScheduledFuture<?> taskAfterPresence;
	
	
	
	
	public static void setPresenceInterval(long new_interval) {
		Presence.PRESENCE_INTERVAL = new_interval;
	}

	public static void setInitialRTT(long new_initial_rtt) {
		Presence.INITIAL_RTT= new_initial_rtt;
	}
	
	/**
	 * Constructor.
	 * 
	 * @param connection connection the presence is part of
	 * @param callback the callback when certain presence event happens 
	 */
	public Presence(PresenceMulticastComm connection, PresenceCallback callback){
		this.connection = connection;				// establishing the connection
		this.callback = callback;					// set up the callback object
		this.state = PresenceState.FREE;			// Standby state
		this.acknowledgement_requested = false;		//No need for acknowledgement request yet
		
		// Never measured here, only reset. With 5000 ms the RTT timeout is 20000 ms and the
		// acknowledgement phase is 10000 ms.
		this.round_trip_time = Presence.INITIAL_RTT;	// initial round trip time
		this.wait_for_rtt_timeout = false;			//no need for wait for round trip timeout yet
		
		//start up all the scheduler
		this.rtt_timeout_scheduler = Executors.newScheduledThreadPool(1);
		// Each kind of timer has its own thread. Every handler synchronizes on this, so handlers
		// never overlap.
		this.initiate_presence_scheduler = Executors.newScheduledThreadPool(1);
		this.after_presence_scheduler = Executors.newScheduledThreadPool(1);
	}

	/**
	 * Cancels pending timers and stops the threads, but only when the object is collected.
	 */
	@Override
	public void finalize(){
		if (this.taskPresence != null) this.taskPresence.cancel(false);
		if (this.taskRtt != null) this.taskRtt.cancel(false);
		if (this.taskAfterPresence != null) this.taskAfterPresence.cancel(false);
		this.rtt_timeout_scheduler.shutdownNow();
		this.initiate_presence_scheduler.shutdownNow();
		this.after_presence_scheduler.shutdownNow();
	}

	
	private Runnable createInitiatePresenceTask() {
		return new Runnable(){
			public void run() {
				initiatePresence();
			}
		};
	}
	
	private Runnable createRttTimeoutTask() {
		return new Runnable(){
			public void run() {
				onRttTimeout();
			}
		};
	}
		
	private Runnable createAfterPresenceTask(){
		return new Runnable(){
			public void run(){onAfterPresenceTimeout();}
		};
	}
	
	/**
	 * The next session is scheduled before the state returns to FREE. It is stored in
	 * taskAfterPresence, so starting a session early cancels it.
	 */
	private synchronized void onAfterPresenceTimeout(){		
		
		//schedule the next presence session, then reset state and handle a pending acknowledgement request
		this.taskAfterPresence = this.after_presence_scheduler.schedule(createInitiatePresenceTask(), 
				Presence.PRESENCE_INTERVAL, TimeUnit.MILLISECONDS);
		
		this.setState(PresenceState.FREE);
		// A join deferred during the session is handled now. It starts a session at once, which
		// cancels the one scheduled above.
		if (this.acknowledgement_requested) {
			handleNewPeerJoin();
		}
	}
	
	/**
	 * Initiate a round of presence message
	 */
	protected synchronized void initiatePresence(){
		log.warn("initiate presence " + this);
		//first of all, set the state to In_Presence, create the buffer, and set waiting flag true
		this.setState(PresenceState.IN_PRESENCE);
		return_value_buffer = new Vector<PresenceMessage>();
		// Stays true until onRttTimeout fires 4 x round_trip_time later, 20000 ms by default.
		// While it is true, incoming presence messages are buffered.
		wait_for_rtt_timeout = true;
		
		//clear the old schedulers
		if (taskRtt != null) taskRtt.cancel(false);
		if (taskAfterPresence != null) taskAfterPresence.cancel(false);
		if (taskPresence != null) taskPresence.cancel(false);
		
		//set a  scheduling check
		this.taskRtt = this.rtt_timeout_scheduler.schedule(
				this.createRttTimeoutTask(),
				4*this.round_trip_time, TimeUnit.MILLISECONDS);
		
		//initiate Presence session
		this.callback.onInitiatePresence();
		
		//Actually broadcast the Presence Message in progress
		this.sendPresenceMessage();
	}
	
	/**
	 * callback when a presence message has been received from the connection.
	 * 
	 * @param message_content original contents of the message
	 */
	public synchronized void onReceivePresenceMessage(PresenceMessage message_content) {
		/*
		 * if still working on a Presence session, buffer the message
		 * 
		 * if not, schedule a rtt timeout, start a new Presence session and send own presence message
		 * */
		log.warn("on receive presence message");
		// During our own session replies are collected. Otherwise another peer has started a
		// session, and we join it.
		if (wait_for_rtt_timeout){
			log.warn("still in presence session");

			this.return_value_buffer.add(message_content);
		}
		else {
			log.warn ("other initiate presence");
			
			//Setting the new presence in progress state
			this.setState(PresenceState.IN_PRESENCE);
			
			//stop the old presences
			if (taskPresence != null) taskPresence.cancel(false);
			// The flag is false, so no RTT timeout is pending and taskRtt is simply replaced.
			if (taskAfterPresence != null) taskAfterPresence.cancel(false);
			
			//schedule the rtt timeout
			this.taskRtt = this.rtt_timeout_scheduler.schedule(
					this.createRttTimeoutTask(),
					4*this.round_trip_time,TimeUnit.MILLISECONDS);
			this.wait_for_rtt_timeout = true;
			
			//create a new return value buffer, then add the message to it
			this.return_value_buffer = new Vector<PresenceMessage>();
			// The message that triggered the session is the first entry in the new buffer.
			this.return_value_buffer.add(message_content);
			
			//callback to the on new presence initiate
			this.callback.onInitiatePresence();
			this.sendPresenceMessage();
		}
	}

	/**
	 * scheduled task: wait for round trip time for receiving all presence messages
	 */
	protected synchronized void onRttTimeout() {
		System.out.println("rtt timeout");

		// Ends after 2 x round_trip_time, when onAfterPresenceTimeout sets FREE.
		this.setState(PresenceState.DELAY_ACKNOWLEDGEMENT);	// wait for acknowledgement
		
		this.connection.setAcknowledgementReceived(false);		// no acknowledgement received yet
		this.wait_for_rtt_timeout = false;

		/*clear up new presence initiation timer*/
		if (this.taskPresence != null) this.taskPresence.cancel(false);
		
		/*schedule the after-presence timeout, then hand the buffered results to onReceivePresenceResult*/
		this.taskAfterPresence = this.after_presence_scheduler.schedule(this.createAfterPresenceTask() , 
				2*this.round_trip_time, TimeUnit.MILLISECONDS);
		
		
		// The buffer is handed over and cleared. Any presence message arriving now starts a new
		// session instead of being added.
		Vector<PresenceMessage> return_value = this.return_value_buffer;
		this.return_value_buffer = null;
		this.connection.setNetworkState(NetworkState.CONNECTED);	// change the state in the connection object as well
		
		//pass the collected results to the callback
		this.callback.onReceivePresenceResult(return_value);
	}

	/**
	 * set up a presence message and send it through the connection
	 *
	 */
	private void sendPresenceMessage() {
		// Name, version and clock are read from the callback at send time, not when the session
		// starts.
		PresenceMessage message = new PresenceMessage(
				this.callback.getUserName(), this.callback.getVersion(),
				this.callback.getVectorClock());
		
		this.connection.publishPresenceMessage(message);
	}

	/**
	 * Reset the rtt timeout time to the initial one.
	 *
	 */
	public void resetRTTTimeout() {
		log.warn("reset rtt timeout");
		// Affects only RTT timers scheduled after this call.
		this.round_trip_time = Presence.INITIAL_RTT;
	}

	
	/**
	 * 
	 * Cancel the presence session.
	 *
	 */
	public synchronized void cancelPresence(){
		log.warn("cancel presence");
		setState(PresenceState.FREE);
		
		if (this.taskRtt != null) this.taskRtt.cancel(false);
		this.wait_for_rtt_timeout = false;
		
		if(this.taskPresence != null) this.taskPresence.cancel(false);
		if (this.taskAfterPresence != null) this.taskAfterPresence.cancel(false);
		
		// Leaves an empty buffer rather than null.
		this.return_value_buffer = new Vector<PresenceMessage>();
	}

	/**
	 * Handle when a new peer has joined the network.
	 * 
	 * If no presence session is running, an acknowledgement is published and a
	 * presence session is initiated; otherwise the request is remembered and
	 * handled after the after-presence timeout.
	 */
	public synchronized void handleNewPeerJoin(){
		log.warn("handle new peer join");
		synchronized (acknowledgement_requested) {
			// The request is remembered only while a session is running; in FREE it is served
			// right away below.
			this.acknowledgement_requested = ! getState().equals(PresenceState.FREE);
		}
		// In FREE the acknowledgement goes out first, then a session starts and moves the state to
		// IN_PRESENCE.
		if (getState().equals(PresenceState.FREE)) {
			
			this.connection.publishAcknowledgement();	// publish an acknowledgement message
			this.initiatePresence();						// initiate a presence session 
		}
	}

	/**
	 * Set the state of the presence module.
	 * 
	 * @param state
	 */
	private void setState(PresenceState state) {
		// Callers already hold this lock; the lock is reentrant, so this nests without blocking.
		synchronized (this) {
			log.warn("presence state: " + state.toString());
			this.state = state;
		}
	}

	/**
	 * get the state of the presence module.
	 * 
	 * @return the current state of the presence 
	 */	
	private PresenceState getState() {
		synchronized (this) {
			return this.state;
		}
	}



}
