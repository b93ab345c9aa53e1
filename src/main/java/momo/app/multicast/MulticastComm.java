package momo.app.multicast;

import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import momo.app.comms.CommsManager;
import momo.app.config.AppConfig;
import momo.app.config.ResourceConfig;
import momo.app.status.StatusManager;
import momo.app.structure.Peer;

/**
 * Holds the local peer's settings until connect builds the profile. All sends run on a single
 * scheduler thread.
 */
public class MulticastComm {
	static final double DEFAULT_COST = 0.0;
	static final String DEFAULT_UID = "";
	
	private MsgRcvListener listener;
	private String id;
	private List<InetAddress> listIP;
	private int commPort;
	private int statusPort;
	private double workloadRate;
	private double stability;
	private double cost;

	private Peer me;
	private HashMap<String,Double> userCost;
	
	private ScheduledExecutorService sendScheduler;


	public MulticastComm(String id, int commPort, int statusPort, double cost){
		this.id = id;
		// The address list is fixed when the object is built and not refreshed on reconnect.
		this.listIP = ResourceConfig.getIPAddress();
		this.commPort = commPort;
		this.statusPort = statusPort;
		// Workload and stability always start at 1.0; nothing in this class changes them.
		this.workloadRate = 1.0;
		this.stability = 1.0;
		this.cost = cost;
		this.userCost = new HashMap<String,Double>();

		// One thread, and every send uses zero delay, so sends run one at a time in submission
		// order.
		this.sendScheduler = Executors.newScheduledThreadPool(1);
	}

	public MulticastComm(String id, int commPort, int statusPort){
		this(id, commPort, statusPort, MulticastComm.DEFAULT_COST);
	}

	/**
	 * An empty id makes createProfile use the Peer constructor that takes no id.
	 */
	public MulticastComm(int commPort, int statusPort){
		this(MulticastComm.DEFAULT_UID, commPort, statusPort, MulticastComm.DEFAULT_COST);
	}

	public MulticastComm(String id){
		this(id, ResourceConfig.getCommPort(),ResourceConfig.getStatusPort(),
				MulticastComm.DEFAULT_COST);
	}

	public MulticastComm() {
		this(MulticastComm.DEFAULT_UID, ResourceConfig.getCommPort(), ResourceConfig.getStatusPort(), MulticastComm.DEFAULT_COST);
	}

	public void setCommPort(int commPort){
		this.commPort = commPort;
	}

	public void setStatusPort(int statusPort){
		this.statusPort = statusPort;
	}

	public void setCost(double cost){
		this.cost = cost;
	}

	/**
	 * Set the cost for the given source, applied to the profile on connect
	 * @param source ID of the source
	 * @param cost cost for this source
	 */
	public void setUserCost(String source, double cost){
			// A second call for the same source overwrites the first. Values reach AppConfig only
			// in the next connect.
			userCost.put(source, cost);
	}

	private void createProfile() {
		// A blank or whitespace-only id picks the id-less Peer constructor. id must not be null.
		if (id.trim().equals("")){
			me = new Peer(listIP, commPort, statusPort, workloadRate, stability, cost);
		}
		else {
			me = new Peer(id, listIP, commPort, statusPort, workloadRate, stability, cost);
		}
		
		System.out.println("Code did run!!");
		if (me == null)
			System.out.println("I m null");
		else
		System.out.println(me.toString());
		// The profile is registered before connect starts the listeners.
		AppConfig.getInstance().setMe(me);
		Iterator<String> sourceIter = null;
		double cost = MulticastComm.DEFAULT_COST;
		String source;
		sourceIter = userCost.keySet().iterator();
		// Copies every stored per-source cost into AppConfig. Entries are never removed from
		// userCost.
		while(sourceIter.hasNext()){
			source = sourceIter.next();
			cost = userCost.get(source).doubleValue();
			AppConfig.getInstance().setUserCost(source, cost);
		}
	}

	private void startListening(){
		StatusManager statusManager = StatusManager.getInstance();
		CommsManager commsManager = CommsManager.getInstance();
		statusManager.listen();
		commsManager.listen();
	}

	/**
	 * Connect to a peer using the bootstrapping node
	 * @param host
	 * @param statusPort
	 * @throws IOException
	 */
	public void connect(String host, int statusPort) throws IOException {

		// Profile first, then listeners, then the join, so the managers are running before the
		// join request goes out.
		createProfile();

		startListening();
		// A shut-down executor rejects new tasks, so after leave a fresh one is needed or send
		// would throw.
		if (sendScheduler.isShutdown()) {
			sendScheduler = Executors.newScheduledThreadPool(1); // again after a leave
		}

		// With no host or a port of zero or less, no join is sent and this node just listens.
		if (host != null && !host.trim().equals("") && statusPort > 0){
			InetAddress ip = InetAddress.getByName(host);

			StatusManager.getInstance().joinRequest(ip, statusPort);
			
			// wait until joining is safe
			while (!CommsManager.getInstance().getSafeJoin()) {
				CommsManager.getInstance().ping();
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}
			}
			// Clears the flag so that a later connect waits for a new safe-join signal.
			CommsManager.getInstance().resetSafeJoin();
		
		}
		return;

	}

	/**
	 * Stop the communication modules and leave the network.
	 * 
	 * This module will NOT take caution of communication in progress.
	 */
	public void leave(){
		StatusManager.getInstance().stopAllComms();
		CommsManager.getInstance().stopAllComms();
		// Sends already queued still run after shutdown. New sends are rejected until connect
		// makes a new scheduler.
		sendScheduler.shutdown();
	}

	/**
	 * Send the contents with synchronized handling required
	 * @param contents
	 */
	public void synchronizedSend(String contents){
		send(contents, true);
	}

	/**
	 * Send the contents without synchronized handling
	 * @param contents
	 */
	public void send(String contents){
		send(contents, false);
	}

	/*
	 * Reset the communication state
	 */
	public void reset(){
		CommsManager.getInstance().resetState();
	}


	/**
	 * Send the contents
	 * @param contents
	 * @param synchronizedRequired true if communication to be handled synchronously
	 */
	private void send(String contents, boolean synchronizedRequired){
		// Returns at once. The caller never sees the outcome or any exception from SendTask.
		sendScheduler.schedule(new SendTask(contents, synchronizedRequired), 0, TimeUnit.MILLISECONDS);
	}
	
	/**
	 * Only one listener per instance; a second registration throws IllegalStateException.
	 */
	public void addMsgRcvListener(MsgRcvListener newListener) {
		if (this.listener == null) {
			this.listener = newListener;
			CommsManager.getInstance().setMsgListener(listener);
		}
		else {
			throw new IllegalStateException("Listener has already been registered");
		}
	}
}
