package momo.app.structure;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import momo.app.comms.SendChannel;

public class PendingLinkContainer {

	private Map<String, PendingLink> map;
	
	public PendingLinkContainer(){
		// map must be thread-safe
		map=Collections.synchronizedMap(new HashMap<String, PendingLink>());
	}
	
	// put pending link
	public void put(Peer peer, PeerLink link, SendChannel channel){
		
		// put to hash map
		map.put(peer.getId(), new PendingLink(peer, link, channel));
	}
	
	// remove pending link
	public PendingLink remove(String id){
		return map.remove(id);
	}
	
}
