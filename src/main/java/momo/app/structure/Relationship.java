/*
 * Pairs a peer with a receive and send channel pair and a direction flag. The constructor and
 * setter that take two channels wrap them in a new ChannelLink, so either form leaves one
 * ChannelLink held.
 */
package momo.app.structure;

import momo.app.comms.RcvChannel;
import momo.app.comms.SendChannel;

public class Relationship {
	
	private Peer peer;
	private ChannelLink channels;
	private boolean isParent; // false means the link is used to send video to child, true means otherwise

	
	public Relationship(Peer peer, ChannelLink channels, boolean isParent){
		this.peer=peer;
		this.channels=channels;
		this.isParent=isParent;
	}
	
	public Relationship(Peer peer, RcvChannel rC, SendChannel sC, boolean isParent){
		this.peer=peer;
		this.channels=new ChannelLink(rC,sC);
		this.isParent=isParent;
	}

	public Peer getPeer() {
		return peer;
	}

	public void setPeer(Peer peer) {
		this.peer = peer;
	}

	public ChannelLink getChannels() {
		return channels;
	}

	public void setChannels(ChannelLink channels) {
		this.channels = channels;
	}
	
	/**
	 * Replaces the held ChannelLink instead of changing it, so code still holding the old
	 * ChannelLink does not see the new channels.
	 */
	public void setChannels(RcvChannel rC, SendChannel sC){
		setChannels(new ChannelLink(rC,sC));
	}

	public boolean isParent() {
		return isParent;
	}

	public void setParent(boolean isParent) {
		this.isParent = isParent;
	}

}
