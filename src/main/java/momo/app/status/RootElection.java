/*
 * Runs one root election on its own thread. It draws a random candidate id, broadcasts it with
 * this node's description, collects ids for ten seconds, and rebuilds the overlay tree only if its
 * own id is the largest seen. The rebuild prunes peers, runs simulated annealing over the peer
 * list, and broadcasts the root and child-parent pairs as NEW_STRUCTURE before passing that
 * message to CommsManager. Ids from other nodes come in through storeCandidateId, which accepts
 * them only while the thread is alive and voting is open. At the end of run, the flags and the
 * candidate set are always cleared.
 */
package momo.app.status;

import java.util.Collections;
import java.util.Iterator;
import java.util.Random;
import java.util.TreeSet;

import momo.app.comms.CommsManager;
import momo.app.config.AppConfig;
import momo.app.structure.Message;
import momo.app.structure.Peer;
import momo.app.structure.PeerLink;
import momo.app.structure.PeerList;
import momo.multitree.simulation.SimulatedAnnealing;
import momo.multitree.structure.Node;
import momo.multitree.structure.Tree;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RootElection extends Thread {
	public static final int VOTING_WAITING_TIME = (10*1000);  // in ms
	
	private Log log = LogFactory.getLog("MoMoAppLog");
	private Log logStructure = LogFactory.getLog("MoMoStructureLog");
	private boolean electionStarts = false;
	/**
	 * Starts true so that storeCandidateId accepts ids from other nodes as soon as the thread is
	 * alive, even before run reaches its broadcast.
	 */
	private boolean votingStarts = true; // votes count from the start of the thread on
	private Random rand = new Random();
	private int myCandidateId;
	/**
	 * Reverse order puts the largest id first, so getSelectedCandidateId yields the highest; equal
	 * ids collapse into one entry.
	 */
	private TreeSet<Integer> candidates = new TreeSet<Integer>(Collections.reverseOrder());
	private int votingWaitingTime = VOTING_WAITING_TIME;
	private String electionType = "GENERAL_ELECTION";
	
	public void run() {
		log.debug("Event: Root Election event has just started");
		logStructure.debug("Event: Root Election event has just started");
		try {
			log.debug("Voting Starts NOW !!!");
			logStructure.debug("Voting Starts NOW !!!");
			votingStarts = true;
			broadcastCandidateId();
			sleep(votingWaitingTime);
			log.debug("Voting has just END !!!");
			logStructure.debug("Voting has just END !!!");
			votingStarts = false;
			electionStarts = true;
			log.debug("Election Now. Who will be the winner?");
			logStructure.debug("Election Now. Who will be the winner?");
			// The set is never empty here, because generateMyCandidateId stored this node's own id
			// while voting was open, so first() cannot throw.
			if(getSelectedCandidateId() == myCandidateId) {
				log.debug("I won!! I will be doing the re-structuring");
				logStructure.debug("I won!! I will be doing the re-structuring");
				restructure();
			}
			else {
				log.debug("I have lost....");
				logStructure.debug("I have lost....");
			}
			electionStarts = false;
			log.debug("Election ends...");
			logStructure.debug("Election ends...");
		}
		catch(InterruptedException ie) {
		}
		catch (Exception e) {
			log.error("Exception", e);
		}
		// Reached after a win, a loss, an interrupt or an error, so the node stops accepting votes
		// and forgets the candidates in every case.
		votingStarts = false;
		electionStarts = false;
		candidates.clear();
		log.debug("Event: Root Election event has just end");
		logStructure.debug("Event: Root Election event has just end");
	}
	
	synchronized private void broadcastCandidateId() {
		generateMyCandidateId();
		log.debug("My candidate id: " + getMyCandidateId());
		StatusManager statusManager = StatusManager.getInstance();
		statusManager.broadcast(
				new Message("BROADCAST", AppConfig.getInstance().getId(), 
						electionType, 
						AppConfig.getInstance().getMe().toString() + "|" + getMyCandidateId()));
	}
	
	synchronized public void restructure() {
		log.debug("Restructuring in progress");
		logStructure.debug("Restructuring in progress");
		StatusManager statusManager = StatusManager.getInstance();
		// check whether is a unconnected graph
		if(!statusManager.getPeerList().isConnectedGraph()) {
			log.debug("Unconnected graph. Trying to update all links to make connected graph");
			logStructure.debug("Unconnected graph. Trying to update all links to make connected graph");
			// Refreshes every link once before the unconnected peers are removed below.
			LatencyPoolThread.updateLatency();
		}
		StringBuffer buffer = new StringBuffer();
		// Fixed search settings handed unchanged to SimulatedAnnealing below.
		int maxIteration = 100;
		int maxTrial = 100;
		double temperature = 1.0;
		double factor = 0.95;
		statusManager.removeUnconnectedPeers();
		// With a single peer left there is no tree to search, so this node takes the root role and
		// the election timeout is stopped.
		if(statusManager.getPeers().size() == 1) {
			log.debug("I m the only guy left in the network");
			logStructure.debug("I m the only guy left in the network");
			statusManager.setMeAsRoot();
			CommsManager.getInstance().stopElectionTimeout(); // next time have to restart timeout again
			return;
		}
		SimulatedAnnealing sim = 
				new SimulatedAnnealing(statusManager.getPeerList(), 
						maxIteration, maxTrial, temperature, factor);
		Tree bestTree = sim.getBestTree();
		Peer root = (Peer)bestTree.getRoot();
		// The message body is the root followed by child|parent pairs, so R with child A and
		// grandchild B gives "R|A|R|B|A|"; the root is skipped in the loop because it has no
		// parent.
		buffer.append(root.toString() + "|");
		Iterator<Node> iter = bestTree.getNodes().iterator();
		while(iter.hasNext()) {
			Peer child = (Peer)iter.next();
			if(!child.getId().equals(root.getId())) {
				Peer parent = (Peer)bestTree.getParent(child);
				buffer.append(child.toString() + "|" + parent.toString() + "|");
			}
		}
		Message newStruct = 
				new Message("BROADCAST", AppConfig.getInstance().getId(), 
						"NEW_STRUCTURE", buffer.toString());
		log.debug(newStruct.getMsg());
		logStructure.debug(newStruct.getMsg());
		statusManager.broadcast(newStruct);
		CommsManager.getInstance().restructure(newStruct);
	}
	
	/**
	 * Builds a chain in peer-list order, linking each peer to the next with fixed weights 1 and 1;
	 * peers [p,q,r] give p-q and q-r rooted at p, and an empty list throws at arrPeer[0].
	 */
	synchronized public Tree getNewTree(PeerList peerList) {
		log.debug("Using linear method to form new tree");
		Peer[] arrPeer = peerList.getPeers().toArray(new Peer[0]);
		Tree t = new Tree(arrPeer[0]);
		for(int i = 0; i < arrPeer.length; i++) {
			if((i+1) < arrPeer.length) // not last node
				t.add(new PeerLink(arrPeer[i], arrPeer[i+1], 1, 1));
		}
		return t;
	}
	
	synchronized public int getMyCandidateId() {
		return myCandidateId;
	}
	synchronized private void generateMyCandidateId() {
		// Draws an id only while the thread is running and voting is open; otherwise myCandidateId
		// keeps its prior value, which is 0 by default.
		if(this.isAlive() && hasVotingStarts()) {
			myCandidateId = rand.nextInt();
			storeCandidateId(myCandidateId);
		}
	}
	/**
	 * Returns false when voting is closed, when the thread is not alive, or when the id is already
	 * present.
	 */
	synchronized public boolean storeCandidateId(int candidateId) {
		if(this.isAlive() && hasVotingStarts())
			return candidates.add(candidateId);
		return false;
	}
	/**
	 * Throws NoSuchElementException on an empty set, for example after run has cleared the
	 * candidates.
	 */
	synchronized public int getSelectedCandidateId() {
		return candidates.first();
	}
	synchronized public String getElectionType() {
		return electionType;
	}
	synchronized public void setElectionType(String electionType) {
		this.electionType = electionType;
	}
	public boolean hasElectionStarts() {
		return electionStarts;
	}
	public boolean hasVotingStarts() {
		return votingStarts;
	}
	/**
	 * An interrupt during the voting sleep skips the tally and goes straight to the cleanup at the
	 * end of run.
	 */
	public void stopEvent() {
		if(this.isAlive()) { // check if thread is running first
			this.interrupt();
		}
	}
}
