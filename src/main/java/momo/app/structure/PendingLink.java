/*
 * Groups a peer, a link to it and a send channel, set once in the constructor and exposed through
 * getters only.
 */
package momo.app.structure;

import momo.app.comms.SendChannel;

public class PendingLink {
	
	private Peer peer;
	private PeerLink link;
	private SendChannel sendChannel;
	
	public PendingLink(Peer peer, PeerLink link, SendChannel sendChannel){
		this.peer=peer;
		this.link=link;
		this.sendChannel=sendChannel;
	}
	
	public Peer getPeer(){
		return this.peer;
	}
	
	public PeerLink getPeerLink(){
		return this.link;
	}
	
	public SendChannel getSendChannel(){
		return this.sendChannel;
	}

}
