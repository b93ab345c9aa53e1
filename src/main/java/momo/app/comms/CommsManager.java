package momo.app.comms;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.atomic.AtomicBoolean;

import momo.app.comms.monitor.TaskMonitor;
import momo.app.config.AppConfig;
import momo.app.multicast.Msg;
import momo.app.multicast.MsgRcvListener;
import momo.app.status.ElectionTimeout;
import momo.app.status.RootElection;
import momo.app.status.StatusManager;
import momo.app.structure.Message;
import momo.app.structure.Peer;
import momo.app.structure.PeerLink;
import momo.app.structure.PendingLink;
import momo.app.structure.PendingLinkContainer;
import momo.app.structure.Relationship;
import momo.app.structure.RelationshipContainer;
import momo.app.util.ConnectionTest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class facilitate the structure of the network topology
 * interact with RcvChannel, Send Channel, Pending Link and Relationship Container
 * It also provide interface to manage the sending and receiving of different msg types
 */
public class CommsManager {
	private Log log = LogFactory.getLog("MoMoAppLog");
    private Log logStructure = LogFactory.getLog("MoMoStructureLog");
    private Log logSent = LogFactory.getLog("MoMoMsgSentLog");
    private Log logRcved = LogFactory.getLog("MoMoMsgRcvLog");
	private static CommsManager manager;
	
    private RcvListener listener;
    private RootElection elector;
    private ElectionTimeout electionTimeout;
    private PendingLinkContainer pendContainer;
    private RelationshipContainer rsContainer;
    private MsgRcvListener msgListener;
    private Object msgRcvedLock = new Object(); // guards handing msgs over to the API listener
    private RcvLoopback loopback;
    private AtomicBoolean safeJoin = new AtomicBoolean(false);
    private TaskMonitor taskMonitor;

    private CommsManager() {
        this.pendContainer = new PendingLinkContainer();
        this.rsContainer = new RelationshipContainer();
        this.loopback = new RcvLoopback();
        this.taskMonitor = new TaskMonitor();
    }

    public static synchronized CommsManager getInstance() {
        // Created once on first use; the method lock keeps two threads from creating separate
        // managers.
        if (manager == null) {
            manager = new CommsManager();
        }
        return manager;
    }

    /**
     * establish connection to the given parent peer
     * @param Peer parent
     * @param PeerLink link
     */
    public synchronized void linkup(Peer parent, PeerLink link) throws IOException {
        // The parent is recorded as pending with its channel before LINKUP is sent, so the entry
        // exists by the time a reply can arrive.
        SendChannel parentChannel =
            new SendChannel(parent.getAddressToUse(), parent.getCommPort());
        pendingPeer(parent, link, parentChannel);

        Peer me = AppConfig.getInstance().getMe();
        Message msg = new Message("NO_FORWARD", me.getId(), "LINKUP", me.toString());
        parentChannel.put(msg.toString());
    }

    /**
     * sending an ackLinkup to child peer to confirm joining the child as a new peer
     * @param RcvChannel rcvChannel
     * @param PendingLink pendLink
     */
    public synchronized void ackLinkup(RcvChannel rcvChannel, PendingLink pendLink) throws IOException {
    	Peer child = pendLink.getPeer();
    	PeerLink childLink = pendLink.getPeerLink();
        InetAddress address = child.getAddressToUse();
        // A peer with no known usable address is probed first, and the result is kept on the peer
        // so later channels reuse it.
        if (address == null) {
            // test connectability
            ConnectionTest testConnection = new ConnectionTest(child);
            address = testConnection.testConnection();
            // somehow need to save a record of the address a peer can connect to
            child.setAddressToUse(address);
        }
        // Probing can also come back empty; then nothing is registered and the caller gets an
        // IOException with no message.
        if (child.getAddressToUse() == null) {
            throw new IOException();
        }
        SendChannel childChannel =
            new SendChannel(child.getAddressToUse(), child.getCommPort());
        // The child is registered before LINKUP_ACK is sent, so its channels already exist when
        // the child receives the ack.
        addChild(child, rcvChannel, childChannel);

        StatusManager statusManager = StatusManager.getInstance();
        statusManager.addPeer(child, "ackLinkup");
        statusManager.addPeerLink(childLink);
        Peer me = AppConfig.getInstance().getMe();
        childChannel.put(
            new Message("NO_FORWARD", me.getId(), "LINKUP_ACK", me.toString())
                .toString());
        // Other peers are told of the child and its link only after this peer's own status holds
        // them.
        StatusManager.getInstance().broadcast(
            new Message("BROADCAST", me.getId(), "NEW_PEER_LINKUP", child
                .toString()
                + "|" + childLink.toString()));
        statusManager.calWorkload("ackLinkup");
        statusManager.noteTimeJoined(child.getId());
        statusManager.timeResetExistingPeers();
        statusManager.displayStabMap("ackLinkup");
        statusManager.addLatMeasureThread(child);
    }

    /**
     * Establishes connection with the new parent that was provided to the child
     * @param Peer parent
     * @throws ConnectException, IOException
     */
    public synchronized void joinNewParent(Peer parent) throws IOException {
		// ConnectException rather than plain IOException lets restructure tell an unreachable
		// parent apart from other failures.
		if (parent == null) {
			throw new ConnectException("Parent is null");
		}
        InetAddress address = parent.getAddressToUse();
        if (address == null) {
            // test connectability
            ConnectionTest testConnection = new ConnectionTest(parent);
            address = testConnection.testConnection();
            parent.setAddressToUse(address);
        }
        if (parent.getAddressToUse() == null) {
            throw new ConnectException("Parent is unreachable");
        }
    	Peer me = AppConfig.getInstance().getMe();
        SendChannel parentChannel = 
            new SendChannel(parent.getAddressToUse(), parent.getCommPort());
        log.debug("Adding parent to sendChannel: "+parentChannel.toString());
        // Recorded as pending with no PeerLink, unlike linkup, before NEW_PARENT is sent.
        pendingPeer(parent, null, parentChannel);

        Message msg = new Message("NO_FORWARD", me.getId(), "NEW_PARENT", me.toString());
        parentChannel.put(msg.toString());
    }


    /**
     * Finalizes the linkup of a peer to a new parent
     * @param Peer child
     * @throws IOException
     */
    public synchronized void ackJoinNewParent(RcvChannel rcvChannel, Peer child) throws IOException {
    	Peer me = AppConfig.getInstance().getMe();
        InetAddress address = child.getAddressToUse();
        if (address == null) {
            // test connectability
            ConnectionTest testConnection = new ConnectionTest(child);
            address = testConnection.testConnection();
            // somehow need to save a record of the address a peer can connect to
            child.setAddressToUse(address);
        }
        if (child.getAddressToUse() == null) {
            throw new IOException();
        }
        SendChannel childChannel =
            new SendChannel(child.getAddressToUse(), child.getCommPort());
        // Unlike ackLinkup, the ack goes out before the child is added, and the child is neither
        // added to the status view nor announced here.
        childChannel.put(
            new Message("NO_FORWARD", me.getId(), "NEW_PARENT_ACK", me.toString()).toString()
        );
        log.debug("Adding child to sendChannel: "+childChannel.toString());
        addChild(child, rcvChannel, childChannel);
    }
    
    /**
     * Used to send message to the system - either up/down
     * if root, forwarded down, else forwarded up.
     * @param Message msg
     */
    private void send(Message msg) {

    	
        Random rand = new Random();
        //  randomly enable to simulate network lost
        rand.nextInt();
        // The root sends toward its children and every other peer toward its parent; the forward
        // type is rewritten to match.
        if (StatusManager.getInstance().isRoot()) {
            msg.setForwardType("FORWARD_DOWN");            
            forwardDown(msg);
        } else {
            msg.setForwardType("FORWARD_UP");
            forwardUp(msg);
        }
    }
    
    /**
     * Forwarding done after it has gone through the various checks in module,
     * CommsHistory, Delayer, and in the Case of USER_DATA msg, a loopback is done.
     * @param msg
     * @param boolean toBeStamped
     */
    public void sourceForward(Message msg, boolean toBeStamped) {
        Random rand = new Random();
        //  randomly enable to simulate network lost
        rand.nextInt();
    	log.debug("I wanna send this msg, MsgId: "+msg.getMsgId()+"\nContents: \n"+msg.toString()+"\n");
    	logSent.debug("I wanna send this msg, MsgId: "+msg.getMsgId()+"\nContents: \n"+msg.toString()+"\n");
        
    	// Unstamped messages skip both stamping and the Delayer and go out at once.
    	if (!toBeStamped == true) {
        	log.debug("No stamping required, proceed to send, MsgId: "+msg.getMsgId());
        	logSent.debug("No stamping required, proceed to send, MsgId: "+msg.getMsgId());
    		send(msg);
    	} else {
    		// stamp the message
        	log.debug("Msg Stamping in progress, MsgId: "+msg.getMsgId());
        	logSent.debug("Msg Stamping in progress, MsgId: "+msg.getMsgId());
    		// Stamping happens even when the message is then held, so a delayed message keeps the
    		// stamp it got here.
    		CommsHistory.getInstance().stampOwnMessage(msg);
        	log.debug("Msg Stamped, MsgId: "+msg.getMsgId());
        	logSent.debug("Msg Stamped, MsgId: "+msg.getMsgId());
        	
        	// While delayed, the stamped message is stored and later resent, in order, by
        	// Delayer.freeDelay.
        	if (Delayer.getInstance().isDelayed()) {
        		log.debug("Msg delayed in progress, MsgId: "+msg.getMsgId());	
        		logSent.debug("Msg delayed in progress, MsgId: "+msg.getMsgId());
        		Delayer.getInstance().storeDelayedMsg(msg);
            	log.debug("Msg delayed, MsgId: "+msg.getMsgId());
        		logSent.debug("Msg delayed, MsgId: "+msg.getMsgId());
        	} else {
        		log.debug("System not delayed, proceed to send, MsgId: "+msg.getMsgId());
        		logSent.debug("System not delayed, proceed to send, MsgId: "+msg.getMsgId());
        		send(msg);
        	}
    	}
    	
    	// implement loopback
    	if (msg.getMsgType().equals("USER_DATA")) {
        	log.debug("Msg rcved is USER_DATA, on loopback now, MsgId: "+msg.getMsgId());
        	logSent.debug("Msg rcved is USER_DATA, loopbacking in progress, MsgId: "+msg.getMsgId());
    		loopback.put(msg.toString());
        	log.debug("Msg had loopbacked, MsgId: "+msg.getMsgId());
        	logSent.debug("Msg had loopbacked, MsgId: "+msg.getMsgId());
    	}
    }
    
    /**
     * Pings the parent to test connectivity with it
     */
    public void ping() {
    	Peer me = AppConfig.getInstance().getMe();
    	forwardUp(new Message("FORWARD_UP", me.getId(), "PING", me.toString()));
    	// Cleared after each PING, so setSafeJoin must be called again before getSafeJoin reports
    	// true.
    	safeJoin.set(false);
    }
    
    public void setSafeJoin() {
    	safeJoin.compareAndSet(false, true);
    }
    
    public void resetSafeJoin() {
    	safeJoin.compareAndSet(true, false);
    }
    
    public boolean getSafeJoin() {
    	return safeJoin.get();
    }	    
    
    /**
     * Forwards msg up to the parent
     * @param Message msg
     */
    public void forwardUp(Message msg) {
        SendChannel parentChannel = rsContainer.getParentChannel();
        // With no parent the message is only logged and dropped, not queued.
        if (parentChannel != null) {
            parentChannel.put(msg.toString());
        	log.debug("Forward Msg Up, MsgId: "+msg.getMsgId()+"\n --> "+parentChannel.toString());
        	logSent.debug("Forward Msg Up, MsgId: "+msg.getMsgId()+"\n --> "+parentChannel.toString());
        } else {
            log.debug("No parent to forward up, MsgId: "+msg.getMsgId());
            logSent.debug("No parent to forward up, MsgId: "+msg.getMsgId());
        }
    }

    /**
     * Forwards msg down to all children
     * @param Message msg
     */
    public void forwardDown(Message msg) {
    	
        Collection<SendChannel> set = rsContainer.getChildrenChannel();
        // Each child gets the same serialized text; with no children nothing is sent.
        if (set.size() > 0) {
        	String debugMsg = "Forward Msg Down, MsgId: "+msg.getMsgId();
            StringBuffer buffer = new StringBuffer(debugMsg);
            Iterator<SendChannel> iter = set.iterator();
            while (iter.hasNext()) {
            	SendChannel childChannel = iter.next();
            	childChannel.put(msg.toString());
            	buffer.append("\n --> "+childChannel.toString());
            }
            log.debug(buffer.toString());
            logSent.debug(buffer.toString());
        } else {
            log.debug("No children to forward down, MsgId: "+msg.getMsgId());
            logSent.debug("No children to forward down, MsgId: "+msg.getMsgId());
        }
    }

    /**
     * Pends processing until finalized
     * @param Peer peer
     * @param PeerLink peerLink
     * @param SendChannel sC
     */
    public synchronized void pendingPeer(Peer peer, PeerLink peerLink, SendChannel sC) {
        this.pendContainer.put(peer, peerLink, sC);
    }

    /**
     * Removes the pending peer from the queue after being processed
     *
     * @param String id
     * @return PendingLink
     */
    public synchronized PendingLink removePendingPeer(String id) {
        return this.pendContainer.remove(id);
    }

    /**
     * Adds a new parent to the container after successfully linked as a
     * new parent to the child
     * @param Peer parent
     * @param RcvChannel rC
     * @param SendChannel sC
     * @return boolean
     */
    public synchronized boolean addParent(Peer peer, RcvChannel rC, SendChannel sC) {
        return this.rsContainer.addParent(peer, rC, sC);
    }


    /**
     * Insert children - as many children as possible can link up as a
     * receiving endpoint
     * @param Peer peer
     * @param RcvChannel rC
     * @param SendChannel sC
     */
    public synchronized void addChild(Peer peer, RcvChannel rC, SendChannel sC) {
        this.rsContainer.addChildren(peer, rC, sC);
    }

    /**
     * Remove target peer from communication channel
     * @param String id peer id
     * @param RcvChannel rC
     * @return Relationship
     */
    public synchronized Relationship remove(String id, RcvChannel rC) {
        return this.rsContainer.remove(id, rC);
    }

    /**
     * Listening to new socket connection
     */
    public synchronized void listen() {
        // Calling again while listening keeps the existing listener; stopListening nulls it so a
        // later listen opens a new one.
        if (this.listener == null) {
            this.listener = new RcvListener(AppConfig.getInstance().getCommPort());
        }
    }

    /**
     * Stop socket connection and set Listener to null
     */
    public synchronized void stopListening() {
        if (this.listener != null) {
            this.listener.stopListening();
            this.listener = null;
        }
    }

    /**
     * Stop all socket connection
     */
    public synchronized void stopAllComms() {
        stopListening();
        this.rsContainer.clear();
    }

    /**
     * Starts the election thread
     * @return boolean
     */
    public synchronized boolean startElection(String electionType) {
        // Only one election thread runs at a time; a finished elector is replaced, not restarted,
        // and each new election also starts a timeout if none is running.
        if (this.elector != null && this.elector.isAlive()) {
            return false;
        }
        this.elector = new RootElection();
        this.elector.setElectionType(electionType);
        this.elector.start();
        startElectionTimeout();
        return true;
    }

    /**
     * Starts the Election timeout thread unless one is already running
     * @return boolean
     */
    public synchronized boolean startElectionTimeout() {
        if ((this.electionTimeout != null) && this.electionTimeout.isAlive()) {
            return false;
        }
        this.electionTimeout = new ElectionTimeout();
        this.electionTimeout.start();
        return true;
    }


    /**
     * Stop Election thread
     */
    public synchronized void stopElection() {
        if (this.elector != null) {
            if (this.elector.isAlive()) {
                this.elector.stopEvent();
                log.debug("Stop Election");
            }
        }
    }

    /**
     * Stop Election Timeout thread
     */
    public synchronized void stopElectionTimeout() {
        if (this.electionTimeout != null
                && this.electionTimeout.isAlive()) {
            this.electionTimeout.stopEvent();
            log.debug("Stop Election Timeout");
        }
    }

    /**
     * Store a vote for the given candidate in the current election
     * @param int candidateId
     */
    public synchronized void vote(int candidateId) {
        // Votes that arrive with no elector are discarded.
        if (this.elector != null) {
            this.elector.storeCandidateId(candidateId);
        }
    }

    /**
     * Set listener that receives the messages delivered to the API
     * @param MsgRcvListener msgListener
     */
    public synchronized void setMsgListener(MsgRcvListener msgListener) {
        this.msgListener = msgListener;
    }

    /**
     * Rceive message and deliver to the associated msg receiver
     * @param Message message
     */
    public void rcvMsg(Message message) {
    	/*
    	 * Writing workload here ensures that only the messages that are to be
    	 * offered to the application has it workload changed.
    	 */
        Random rand = new Random();
        //  randomly enable to simulate network lost
        rand.nextInt();
    	logRcved.debug("Processing Msg to send to API, MsgId: "+message.getMsgId());
    	log.debug("Processing Msg to send to API, MsgId: "+message.getMsgId());
    	
        // Without a listener the message is dropped and the workload is left unchanged.
        if (this.msgListener != null) {
            String msgId = message.getMsgId();
            String source = message.getSourceId();
            String contents = message.getMsg();
        	log.debug("Processing workload, MsgId: "+message.getMsgId());
        	logRcved.debug("Processing workload, MsgId: "+message.getMsgId());
            StatusManager statusManager = StatusManager.getInstance();
	        statusManager.incrementWorkload(source);
        	log.debug("Workload Processed, MsgId: "+message.getMsgId());
        	logRcved.debug("Workload Processed, MsgId: "+message.getMsgId());
	        
	        Msg msg = new Msg(msgId, source, contents);
	        
	        logRcved.debug("Acquiring lock to send to API, MsgId: "+message.getMsgId());
	        log.debug("Acquiring lock to send to API, MsgId: "+message.getMsgId());

	        // A separate lock, not this object's monitor, hands messages to the listener one at a
	        // time without waiting on the synchronized structure methods.
	        synchronized (msgRcvedLock) {
		        logRcved.debug("Lock acquired, MsgId: "+message.getMsgId());
		        log.debug("Lock acquired, MsgId: "+message.getMsgId());	            
	            this.taskMonitor.putTask(this.msgListener, msg);	           
		        logRcved.debug("Msg send to API Listener, MsgId: "+message.getMsgId());
		        log.debug("Msg send to API Listener, MsgId: "+message.getMsgId());	            
	        }
	        
        	log.debug("Msg sent to API, MsgId: "+message.getMsgId());
	        logRcved.debug("Msg sent to API, MsgId: "+message.getMsgId());	        
        }
        
    }

    /**
     * When there is a trigger to inform the API that some msg is lost
     * @param Map<String, Set<Integer>>  lostMsg
     */
    public synchronized void msgLost(Map<String, Set<Integer>> lostMsg) {
        if (this.msgListener != null) {
            this.msgListener.msgLost(lostMsg);
        }
    }

    /**
     * Start Restructure after a trigger has been detected
     * @param Message msg
     */
    public synchronized void restructureRequired(Message msg) {
        if (StatusManager.getInstance().isRoot()) {
            startRestructure();
        } else {
            // elect anyway to prevent keep waiting for
            // broadcasted topology from possibly unreliable root
            log.debug("who started my election timeout?");
            startElectionTimeout();
        }
    }

    /**
     * After detecting triggers it starts the Election Thread
     */
    public synchronized void startRestructure() {
        // An idle elector is reused; while it is still running the call does nothing.
        if (this.elector == null) {
            this.elector = new RootElection();
        }
        if (!this.elector.isAlive()) {
            this.elector.restructure();
        }
    }

    /**
     * Establish new link structure after a new root has been chosen
     * @param Message msg
     */
    public synchronized void restructure(Message msg) { // called by consumer of broadcasted restructure

        log.debug("Restructure, MsgId: "+msg.getMsgId());
        logStructure.debug("Restructe, MsgId: "+msg.getMsgId());        
        // A restructure message means the topology is decided, so the running election timeout is
        // stopped first.
        stopElectionTimeout();
        
        StatusManager statusManager = StatusManager.getInstance();
        Peer me = AppConfig.getInstance().getMe();
        // The content is the root followed by child and parent pairs, all separated by '|'; only
        // the pair whose child is this peer is acted on, and the loop ends there.
        StringTokenizer tokens = new StringTokenizer(msg.getMsg(), "|");
        Peer root = Peer.createPeer(tokens.nextToken());
        statusManager.setRoot(root);
        while (tokens.hasMoreTokens()) {
            Peer child = Peer.createPeer(tokens.nextToken());
            Peer parent = Peer.createPeer(tokens.nextToken());
            String childId = child.getId();
            String parentId = parent.getId();
            if (me.getId().equals(childId)) {
                if (this.rsContainer.isParent(parentId)) {
                    // same parent as prev structure
                    log.debug("Same parent as prev structure");
                    logStructure.debug("Same parent as prev structure");
                    // Same parent as before: the links stay as they are.
                    break;
                } else {
                    // diff parent as prev structure
                	// try to join new parent
                    log.debug("Diff parent as prev structure. Trying to join new parent");
                    logStructure.debug("Diff parent as prev structure. Trying to join new parent");
                    
                    // That child's link is removed and closed before joining it as parent, so the
                    // two peers are never each other's parent and child at once.
                    if (this.rsContainer.isChild(parentId)) {
                        log.debug("Special case: the new parent is currently my child");
                        // when you move your child up, move your
                        // parent down, and re-home
                        log.debug("Breaking the channel connection between this child");
                        logStructure.debug("Special case: the new parent is currently my child");
                        logStructure.debug("Breaking the channel connection between this child");

                        Relationship rs = this.rsContainer.remove(parentId);
                        rs.getChannels().initCloseConnection();
                    }
                    
                    // The old parent link is closed before the join, so only the new parent
                    // remains once it succeeds.
                    if (this.rsContainer.hasParent()) {
                        log.debug("Breaking the channel connection between my current parent");
                        logStructure.debug("Breaking the channel connection between my current parent");

                        Relationship rs = this.rsContainer.removeParent();
                        rs.getChannels().initCloseConnection();
                    } else {
                        log.debug("Parent not found. Channel was not broken for parent");
                        logStructure.debug("Parent not found. Channel was not broken for parent");

                    }
                    // ConnectException covers a null or unreachable parent; any other IOException
                    // is only logged, which leaves this peer with no parent link.
                    try {
                        joinNewParent(parent);
                    } catch (ConnectException ce) {
                        // report : unable to establish link to the new parent
                        statusManager.removeAssociationOnPeer(parent.getId());                
                        // Only this peer remains in the status view, so it becomes root and has
                        // nobody to elect with.
                        if (statusManager.getPeers().size() == 1) {
                            log.debug("I m the only guy left in the network");
                            logStructure.debug("I m the only guy left in the network");
                            statusManager.setMeAsRoot();    
					        stopElectionTimeout();
                        } else {
                            // a way for bypass this peer
                            // to avoid infinitive loop: join -> restructure -> join ...
                            log.debug("Parent unable to join. Send restructure msg thro status channel");
                            // The message carries the failed parent's id as both source and
                            // content.
                            StatusManager.getInstance().broadcast(
                                new Message("BROADCAST", parent.getId(), "RESTRUCTURE_REQUIRED", parent.getId()));
                            // elect anyway to prevent keep waiting for
                            // broadcasted topology from crashed root
                            log.debug("who started my election timeout?");
                            startElectionTimeout();
                        }
                    } catch (IOException ioe) {
                        log.error("IOException", ioe);
                    }
                }
                break;
            }
        }
        
    	try {
			// wait releases this object's monitor for up to 5000 ms, so the other synchronized
			// methods, including the linkup handlers, can run while the new links form; this runs
			// even when no pair named this peer.
			wait(5*1000); // lets the other calls in meanwhile
			log.debug("I m freeing the delay - Restructure");
			// Held messages are resent only after the wait, so they go out through whatever parent
			// or children the restructure left in place.
			Delayer.getInstance().freeDelay();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
        
    }

    /**
     * Remove partition of broken association with target Peer
     * @param String id peer id
     * @param RcvChannel rC
     */
    public synchronized void removeAssociationOnPeer(String id, RcvChannel rC) {
        log.debug("removeAssociationOnPeer: " + id);
        logStructure.debug("removeAssociationOnPeer: " + id);
        StatusManager statusManager = StatusManager.getInstance();
        this.listener.removeDeadListener();
        this.rsContainer.display();
        Relationship rs = remove(id, rC);
        // An id with no relationship on that channel changes nothing further.
        if (rs != null) {
            rs.getChannels().closeChannels();
            // Last peer left: it becomes root and held messages are released at once, since no
            // restructure will follow.
            if (statusManager.getPeers().size() == 1) {
                log.debug("I m the only guy left in the network");
                logStructure.debug("I m the only guy left in the network");
                statusManager.setMeAsRoot();
				stopElectionTimeout();
		    	Delayer.getInstance().freeDelay();	
            } else {
                log.debug("Send restructure msg thro status channel");
                statusManager.broadcast(
                    new Message("BROADCAST", AppConfig.getInstance().getId(), "RESTRUCTURE_REQUIRED", id));
                // elect anyway to prevent keep waiting for
                // broadcasted topology from crashed root
                log.debug("who started my election timeout?");
                startElectionTimeout();
                // A root that lost a child also starts the restructure itself.
                if ((!rs.isParent()) && (statusManager.isRoot())) {
                    startRestructure();
                }
            }
        }
    }
    
    public synchronized void resetState() {
        StateResetter.getInstance().reset(0, true);
    }
}
