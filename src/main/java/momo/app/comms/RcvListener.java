/*
 * Accepts inbound connections on a port in its own thread and starts one receiving channel per
 * socket, keeping them in a synchronized list. The constructor starts the thread, so binding
 * happens after it returns. Accept waits in five-minute slices, and a timeout just loops.
 * stopListening stops every channel, clears the list and closes the server socket, which ends the
 * accept loop. removeChannel prunes channels whose threads have finished.
 */
package momo.app.comms;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Iterator;
import java.util.Vector;

import momo.app.structure.Peer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RcvListener extends Thread {
	private Log		log = LogFactory.getLog("MoMoAppLog");
	
	private ServerSocket	server;
	private int		port;
	private Vector<RcvChannel>	vec;
	/**
	 * Accept timeout in milliseconds; it only bounds each wait, because timeouts are caught and
	 * the loop goes on.
	 */
	private final int		TIMEOUT = 300000;
	private boolean			isListening;
	
	public RcvListener(int port) {
		this.port = port;
		isListening = true;
		vec = new Vector<RcvChannel>();
		start();
	}
	

	public void run() {
		log.debug("Rcv Server starts");
		try {
			server = new ServerSocket();
			server.bind(new InetSocketAddress(port));
			server.setSoTimeout(TIMEOUT);	
			
			while (isListening) {
				try {
					Socket sock = null;
					// ServerSocket.accept blocks until a connection or throws, so this inner loop
					// is left only by an exception.
					while ((sock = server.accept()) != null) {
						try {
							// A failing channel constructor closes only that socket, and accepting
							// goes on.
							vec.add(new RcvChannel(sock));
						}
						catch (Exception e) {
							// only this connection fails
							log.error("Exception", e);
							sock.close();
						}
					}
				}
				catch (SocketTimeoutException ste) {
					log.debug("SocketTimeoutException", ste);
				}
				catch (Exception e) {
					// Any other failure ends listening, including the one the close in
					// stopListening causes.
					log.error("Exception", e);
					stopListening();
				}
			}
		}
		catch (Exception e) {
			log.error("Exception", e);
			stopListening();
		}
		log.debug("Rcv Server ends");
	}

	
	public void stopListening() {
		// The flag is cleared before the close, so the accept failure the close causes ends the
		// outer loop.
		isListening = false;
		removeAllChannels();
		
		try {
			server.close();
		} 
		catch (Exception e) {
			log.error("Exception", e);
		}
	}
	
	public void removeAllChannels() {
		// no channel is added while the channels are walked
		synchronized (vec) {
			Iterator<RcvChannel> iter = vec.iterator();
			while (iter.hasNext()) {
				iter.next().stopRcving();
			}
			vec.clear();
		}
	}

	
	/**
	 * Stops the first channel linked to the peer and prunes dead channels; the stopped one stays
	 * listed while its thread is still alive.
	 */
	public boolean removeChannel(Peer peer) {
		synchronized (vec) {
			Iterator<RcvChannel> iter = vec.iterator();
			while (iter.hasNext()) {
				RcvChannel channel = iter.next();
				if (channel.isSameAssociatedPeer(peer) == true) {
					channel.stopRcving();
					this.removeDeadListener();
					log.debug("Rcv Channel of peer: " + peer.toString() + ", being removed");
					return true;
				}
			}
		}
		
		return false;
	}
	
	public void removeDeadListener() {
		// Dead channels are collected first and removed after the walk, because removing from a
		// Vector while iterating breaks its iterator. The lock is reentrant, so calling this from
		// removeChannel is allowed.
		Vector<RcvChannel> v = new Vector<RcvChannel>();
		synchronized (vec) {
			Iterator<RcvChannel> iter = vec.iterator();
			while (iter.hasNext()) {
				RcvChannel channel = iter.next();
				if (channel.isAlive() == false) {
					v.add(channel);
				}
			}
			vec.removeAll(v);
		}
	}	
}
