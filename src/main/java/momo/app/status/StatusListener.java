/*
 * Runs a background thread that binds a server socket on the given port and passes each accepted
 * connection to a new StatusHandler, which serves it on its own thread. Accept waits at most five
 * minutes; a timeout is only logged, and the loop then checks isListening again.
 */
package momo.app.status;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StatusListener extends Thread {
	private Log log =  LogFactory.getLog("MoMoAppLog");
	private final int TIMEOUT = 300000; // 5min
	private boolean isListening;
	private ServerSocket server;
	private int port;

	public StatusListener(int port) {
		this.port = port;
		isListening = true;
		// The thread starts inside the constructor, so creating the object is enough to begin
		// binding and listening.
		start();	
	}// end of StatusListener()
	
	public void run() {
		log.debug("Status Server starts");
		try {
			server = new ServerSocket();
			server.bind(new InetSocketAddress(port));
			server.setSoTimeout(TIMEOUT);
			while(isListening) {
				try {
					Socket sock = null;
					while((sock = server.accept()) != null) {
						try {
							new StatusHandler(sock);
						} catch(Exception e) {
							// only this connection fails
							log.error("Exception", e);
							// Only this connection is dropped when the handler cannot be set up;
							// accepting continues.
							sock.close();
						}
					}	
				} catch(SocketTimeoutException ste) {
					log.debug("SocketTimeoutException", ste);
				} catch(Exception e) {
					log.error("Exception", e);
					// Any other accept failure ends the outer loop by clearing isListening.
					stopListening();
				}
			}				
		} catch (Exception e) {
			log.error("Exception", e);
	    	stopListening();
		}
		log.debug("Status Server ends");
	}// end of run()

	public void stopListening() {
		isListening = false;
		try {
			// Closing the socket also makes a blocked accept in run throw, which ends the loop.
			server.close();
		} catch(Exception e) {
			log.error("Exception", e);
		}
	}// end of stopListening()
} // end of StatusListener
