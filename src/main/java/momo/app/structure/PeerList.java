/*
 * Keeps a graph of peers and the links between them, looked up by peer id rather than by object.
 * Each add, update or remove first resolves the ids through getPeer or getPeerLink and then hands
 * the stored objects to Graph. Lookups scan a fresh copy of the node set, so each one costs a
 * linear pass. The update methods change the stored Peer or PeerLink in place and return false
 * instead of throwing when an id or link is unknown.
 */
package momo.app.structure;

import java.net.InetAddress;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import momo.multitree.structure.Edge;
import momo.multitree.structure.Graph;
import momo.multitree.structure.Node;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PeerList extends Graph{
	private Log log = LogFactory.getLog("MoMoAppLog");

	public PeerList() {
		super();
	}

	// adding a peer

	public boolean add(Peer peer){
		// Duplicates are judged by id, so a different Peer object with an id already present is
		// rejected and the graph is left unchanged.
		if(!isPeerExist(peer.getId()))
			return super.add(peer);
		else
			return false;
	}


	public boolean add(PeerLink link){
		// getPeerLink returns null both when the pair has no link and when either id is unknown,
		// so only an existing link between two known peers blocks the add.
		if(getPeerLink(link.getSource().getId(),link.getDest().getId())==null)
			return super.add(link);
		else
			return false;
	}

	public boolean addPeerLink(PeerLink link){
		// A new PeerLink is built from the stored peers rather than adding the given object, so
		// only the given link's endpoint ids, cost and latency are used.
		return addPeerLink(link.getSource().getId(),link.getDest().getId(),link.getCost(),link.getLatency());
	}


	// adding a PeerLink : addPeerLink()
	public boolean addPeerLink(String source_id, String dest_id, double cost, double lat){
		log.debug("source_id: "+source_id);
		log.debug("dest_id: "+dest_id);
		// Unlike add(PeerLink), an existing link is not rejected: adding cost 1 and then cost 2
		// for the same pair leaves one link with cost 2 and returns true both times.
		if(getPeerLink(source_id, dest_id)==null){
			Peer source=getPeer(source_id);
			Peer dest=getPeer(dest_id);
			// If either id is unknown, no link is created and false is returned.
			if(source!= null && dest!=null){
				PeerLink link=new PeerLink(source,dest, cost, lat);
				return super.add(link);
			}
			else
				return false;
		}
		else{// if link exists
			// update latency and cost
			return updatePeerLink(source_id, dest_id, cost, lat);
		}
	}

	// updating a peer's workload rate
	public boolean updatePeerWorkloadRate(String id, double workloadRate){
		// getPeer repeats the existence scan, so this lookup makes two linear passes over the
		// peers.
		if(isPeerExist(id)){
			// get peer
			Peer p=getPeer(id);
			p.setWorkloadRate(workloadRate);
			return true;
		}
		else
			return false;
	}

	// incrementing a peer's workload
	public boolean incrementPeerWorkload(String id){
		if(isPeerExist(id)){
			// get peer
			Peer p=getPeer(id);
			p.incrementWorkload();
			return true;
		}
		else
			return false;
	}

	// updating a peer's stability
	public boolean updatePeerStability(String id, double stability){
		if(isPeerExist(id)){
			// get peer
			Peer p=getPeer(id);
			p.setStability(stability);
			return true;
		}
		else
			return false;
	}

	/**
	 * Sets the workload rate, as updatePeerWorkloadRate does, and does not touch the counter that
	 * incrementPeerWorkload raises.
	 */
	public boolean updatePeer(String id, double workload, double stability){
		if(isPeerExist(id)){
			// get peer
			Peer p=getPeer(id);
			p.setWorkloadRate(workload);
			p.setStability(stability);
			return true;
		}
		else
			return false;
	}

	// updating a peer's preferred address
	public boolean updatePeerAddressToUse(String id, InetAddress addressToUse){
		if(isPeerExist(id)){
			// get peer
			Peer p=getPeer(id);
			p.setAddressToUse(addressToUse);
			return true;
		}
		else
			return false;
	}

	// update cost
	public boolean updatePeerLinkCost(String source_id, String dest_id, double cost){
		// A null link here means either no link for this pair or an unknown source or destination
		// id.
		PeerLink link=getPeerLink(source_id, dest_id);
		if(link!=null){
			link.setCost(cost);
			return true;
		}
		else{
			return false;
		}
	}

	// update latency
	public boolean updatePeerLinkLatency(String source_id, String dest_id, double latency){
		PeerLink link=getPeerLink(source_id, dest_id);
		if(link!=null){
			link.setLatency(latency);
			return true;
		}
		else{
			return false;
		}
	}

	// update both
	public boolean updatePeerLink(String source_id, String dest_id, double cost, double latency){
		PeerLink link=getPeerLink(source_id, dest_id);
		if(link!=null){
			link.setCost(cost);
			link.setLatency(latency);
			return true;
		}
		else{
			return false;
		}
	}

	// removing a peer : removePeer()
	public boolean removePeer(String id){
		// What happens to the peer's links on removal is left to Graph.remove.
		Peer peer=getPeer(id);
		if(peer!=null)
			return super.remove(peer);
		else
			return false;
	}

	// removing a PeerLink : removePeerLink()
	public boolean removePeerLink(String source_id, String dest_id){
		PeerLink link=getPeerLink(source_id, dest_id);
		if(link!=null)
			return super.remove(link);
		else
			return false;
	}

	/**
	 * Resolves by id, so a different Peer object with the same id removes the stored one.
	 */
	public boolean remove(Peer peer){
		return removePeer(peer.getId());
	}

	public boolean remove(PeerLink link){
		return removePeerLink(link.getSource().getId(),link.getDest().getId());
	}

	// checking whether the peer exist
	public boolean isPeerExist(String id){
		// Each call iterates a new copy from getPeers, and a null id never matches because equals
		// is called on the stored id.
		Set<Peer> set=getPeers();
		Iterator<Peer> iter=set.iterator();
		while(iter.hasNext()){
			Peer p=iter.next();
			if(p.getId().equals(id))
				return true;
		}
		return false;
	}

	// getting a peer : getPeer()
	public Peer getPeer(String id){
		if(isPeerExist(id)){
			return (Peer) super.getNode(id);
		}
		else{
			return null;
		}
	}


	// getting a PeerLink
	public PeerLink getPeerLink(String source_id, String dest_id){
		Peer p1=getPeer(source_id);
		Peer p2=getPeer(dest_id);
		if(p1 != null && p2 !=null){
			return (PeerLink) super.getEdge(p1, p2);
		}
		else{
			return null;
		}
	}

	// getting peers : getPeers()
	public Set<Peer> getPeers(){
		// Copies the nodes into a LinkedHashSet, keeping Graph's iteration order, and wraps it
		// read-only. Later graph changes are not reflected in the returned set, and every node
		// must be a Peer or the cast throws ClassCastException.
		Set<Peer> set=new LinkedHashSet<Peer>();
		Iterator<Node> iter=super.getNodes().iterator();
		while(iter.hasNext()){
			set.add((Peer)iter.next());
		}
		return Collections.unmodifiableSet(set);
	}

	public Set<PeerLink> getPeerLinks(){
		Set<PeerLink> linkSet=new LinkedHashSet<PeerLink>();
		// Every edge must be a PeerLink, or this cast throws ClassCastException.
		Iterator<Edge> iter=super.getEdges().iterator();
		while(iter.hasNext()){
			linkSet.add((PeerLink)iter.next());
		}
		return Collections.unmodifiableSet(linkSet);
	}

}
