/*
 * Delivers one status string to one peer on a throwaway thread that starts itself in the
 * constructor. If no address is cached, it resolves one through ConnectionTest and stores it on
 * the peer. It then connects to the status port with a 30-second connect timeout, writes the line
 * and closes. Failures are only logged with the message and the peer, so the caller gets no result
 * back.
 */
package momo.app.status;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import momo.app.structure.Peer;
import momo.app.util.ConnectionTest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SendStatusMsgThread extends Thread {
	
	private Log log = LogFactory.getLog("MoMoAppLog");
	
	private final int timeout = 30000; // in ms
	private Peer peer;
	private String dataToSend;
	
	public SendStatusMsgThread(Peer peer, String dataToSend) {
		this.peer = peer;
		this.dataToSend = dataToSend;
		start();
	}
	
	public void run() {
		try {
			InetAddress address = peer.getAddressToUse();
			if(address == null) {
				ConnectionTest testConnection = new ConnectionTest(peer);
				// check peer public address
				address = testConnection.testConnection();
				peer.setAddressToUse(address); // change address to private or public IP address 
			}
			if(peer.getAddressToUse() == null) {
				// A missing address is treated as an I/O failure, so it reaches the same logging
				// path.
				throw new IOException();
			}
			Socket sock = new Socket();
			try {
				sock.connect(
						new InetSocketAddress(peer.getAddressToUse(), 
								peer.getStatusPort()), timeout);
				PrintWriter out = new PrintWriter(sock.getOutputStream(), true);
				out.println(dataToSend);
				out.flush();
				out.close();
			} finally {
				// Closing in finally releases the socket even when connect or write throws.
				sock.close();
			}
		}
		catch (IOException ioe) {
			log.error("IOException", ioe);
			log.error("Couldnt send status msg, \"" + dataToSend + "\" to: " 
					+ peer.toString());
		}
		// exception occur or cannot get a connection
		catch (Exception e) {
			log.error("Exception", e);
			log.error("Couldnt send status msg, \"" + dataToSend + "\" to: " 
					+ peer.toString());
		}
	}
}
