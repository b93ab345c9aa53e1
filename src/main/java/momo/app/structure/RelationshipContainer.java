package momo.app.structure;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import momo.app.comms.RcvChannel;
import momo.app.comms.SendChannel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RelationshipContainer {

	private Log log = LogFactory.getLog("MoMoAppLog");
	private Log logStructure = LogFactory.getLog("MoMoStructureLog");

	private Map<String, Relationship> rsMap; // collect the relationship that each peer has (parent / children)
	private boolean hasParent;
	private int noChildren;
	private String parentId;
	private HashSet<String> childrenId;

	public RelationshipContainer(){
		rsMap=Collections.synchronizedMap(new HashMap<String, Relationship>());
		hasParent=false;
		noChildren=0;
		parentId="";
		childrenId=new HashSet<String>();
	}

	public synchronized SendChannel getParentChannel(){
		if(hasParent()){
			Iterator<String> keyIter=rsMap.keySet().iterator();
			while(keyIter.hasNext()){	
				Relationship rs=rsMap.get(keyIter.next());
				if(rs.isParent())
					return rs.getChannels().getSendChannel();
			}
			return null; // no entry representing parent
		}
		else
			return null; // no parent connection
	}

	
	/*
	 * This does not return the parent child but return all children in a set.
	 */
	public synchronized Set<SendChannel> getChildrenChannel(){
		Set<SendChannel> setToRet=new HashSet<SendChannel>();
		if(hasChildren()){
			Iterator<String> keyIter=rsMap.keySet().iterator();
			while(keyIter.hasNext()){	
				Relationship rs=rsMap.get(keyIter.next());
				if(!rs.isParent())
					setToRet.add(rs.getChannels().getSendChannel());
			}
		}
		return Collections.unmodifiableSet(setToRet);
	}

	public synchronized boolean addParent(Peer peer, RcvChannel rC, SendChannel sC){
		if(hasParent){ //has parent already
			log.debug("********************** addParent FAILS ***************************");
			logStructure.debug("********************** addParent FAILS ***************************");
			return false;
		}
		else{
			{
				hasParent=true;
				parentId=peer.getId();
				put(peer, rC, sC, hasParent); // for parent
			}
			log.debug("Parent added ID: "+peer.getId()+", rcv: "+rC.getSenderPort()+", send: "+sC.getMyPort());
			logStructure.debug("Parent added ID: "+peer.getId()+", rcv: "+rC.getSenderPort()+", send: "+sC.getMyPort());
			display();
			return true;
		}
	}

	public synchronized void addChildren(Peer peer, RcvChannel rC, SendChannel sC){
		String peerId=peer.getId();
		Relationship rs=rsMap.get(peerId);
		if(rs==null){ // entry did not exist
			this.noChildren++;
		}
		{
			childrenId.add(peerId);

			put(peer, rC, sC, false); // for child
		}
		log.debug("Child added ID: "+peer.getId()+", rcv: "+rC.getSenderPort()+", send: "+sC.getMyPort());
		logStructure.debug("Child added ID: "+peer.getId()+", rcv: "+rC.getSenderPort()+", send: "+sC.getMyPort());
		display();
	}

	// set parent or children
	private synchronized void put(Peer peer, RcvChannel rC, SendChannel sC, boolean isParent){
		// put peer, rC, and send channel in the relationship object to container
		Relationship rs=new Relationship(peer, rC, sC, isParent);
		rsMap.put(peer.getId(), rs); // put relationship in container
	}

	// set parent or children
	private synchronized void put(Peer peer, ChannelLink channels, boolean isParent){
		// put channels in the relationship object to container
		Relationship rs=new Relationship(peer, channels, isParent);
		rsMap.put(peer.getId(), rs); // put relationship in container
	}

	// add parent or children
	private synchronized boolean add(Peer peer, RcvChannel rcv, SendChannel send, boolean isParent){
		Relationship rs=rsMap.get(peer.getId());
		if(rs==null){
			// put to hash map
			put(peer, rcv, send, isParent);
			return true;
		}
		else
			return false;

	}
	
	// add parent or children
	private synchronized boolean add(Peer peer, ChannelLink channels, boolean isParent){
		Relationship rs=rsMap.get(peer.getId());
		if(rs==null){
			// put to hash map
			put(peer, channels, isParent);
			return true;
		}
		else
			return false;

	}


	public synchronized Relationship removeParent(){
		if(hasParent){
			return remove(parentId);
		}
		else
			return null;
	}


	// remove parent/child
	public synchronized Relationship remove(String id){
		Relationship rs=rsMap.remove(id); // remove relationship from container

		if(rs!=null){ // if the id exist
			// if its a parent one, then the child should be removed from the list (since there can only be one parent)
			if(rs.isParent()){
				hasParent=false;
				parentId="";
				log.debug("Parent: "+id+" is being removed");
				logStructure.debug("Parent: "+id+" is being removed");
			}
			else{
				this.noChildren--;
				childrenId.remove(id);
				log.debug("Child: "+id+" is being removed");
				logStructure.debug("Child: "+id+" is being removed");
			}
		}
		
		return rs; // return relationship, to access the other properties (e.g. channels)
	}
	
	
	// remove parent/child for the case the there is a rcv channel sharing (e.g. when the peer is both a parent and child of the other peer, such as in the case of conference)
	// rC MUST NOT BE NULL
	public synchronized Relationship remove(String id, RcvChannel rC){
		Relationship rs=rsMap.get(id); // get relationship from container
		
		if(rs!=null){ // if the id exist
			
			RcvChannel channel=rs.getChannels().getRcvChannel();
			if(channel==rC){ // if rcv channels are the same

				// if its a parent one, then the child should be removed from the list (since there can only be one parent)
				if(rs.isParent()){
					hasParent=false;
					parentId="";
					log.debug("Parent: "+id+" is being removed");
					logStructure.debug("Parent: "+id+" is being removed");
				}
				else{
					this.noChildren--;
					childrenId.remove(id);
					log.debug("Children: "+id+" is being removed");
					logStructure.debug("Children: "+id+" is being removed");
				}
				return rsMap.remove(id); // remove relationship from container
			}
			else{
				// return empty handed
				return null;
			}
		}
		else{
			return null;
		}
	}

	public synchronized boolean hasParent(){
		return hasParent;
	}

	public synchronized boolean hasChildren(){
		return this.noChildren>0;
	}

	public synchronized boolean isParent(String id){
		if(hasParent)
			return parentId.equals(id);
		else
			return false;
	}

	public synchronized boolean isChild(String id){
		if(hasChildren()){
			return childrenId.contains(id);
		}
		else
			return false;
	}

	public synchronized int getNoChildren(){
		return this.noChildren;
	}

	public synchronized void clear(){
		Iterator<String> keysIter=rsMap.keySet().iterator();
		while(keysIter.hasNext()){
			Relationship rs=rsMap.get(keysIter.next());
			rs.getChannels().getRcvChannel().shutdownNow();
			rs.getChannels().getSendChannel().shutdownNow();
		}
		rsMap.clear();
		hasParent=false;
		parentId="";
		childrenId.clear();
		this.noChildren=0;
	}

	public synchronized void display(){
		StringBuffer buffer=new StringBuffer();
		String id;
		boolean isParent;
		Iterator<String> keyIter=rsMap.keySet().iterator();
		while(keyIter.hasNext()){
			Relationship rs=rsMap.get(keyIter.next());
			id=rs.getPeer().getId();
			isParent=rs.isParent();
			if(isParent){
				// store the parent info at the front
				buffer.insert(0, "\t - Parent: "+id+"\n");
			}
			else{
				buffer.append("\t - Child: "+id+"\n");
			}
		}
		buffer.insert(0,"Display:\n");
		log.debug(buffer.toString());
		logStructure.debug(buffer.toString());
	}







}
