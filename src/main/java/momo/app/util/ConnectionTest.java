package momo.app.util;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Iterator;

import momo.app.structure.Peer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Used to test connection with a node.
 *
 */
public class ConnectionTest {
	private Log log = LogFactory.getLog(ConnectionTest.class);
	//time out time in milliseconds
	private final int timeout = 30000;
	private Peer peerToTest;
		
	public ConnectionTest(Peer peerToTest) {
		this.peerToTest = peerToTest;
	}
	
	/**
	 * Tests connection and returns the InternetAddress chosen. If all
	 * setup connections fails, return null
	 */
	public InetAddress testConnection() {
		// Tries each address in list order and returns the first that accepts a connection on the
		// status port. Each unreachable address can block for up to 30 s. Returns null when the
		// list is empty or every address fails.
		Iterator<InetAddress> iter = peerToTest.getAvailableIP().iterator();
		while (iter.hasNext()) {
			Socket sock = new Socket();
			try {
				InetAddress address = iter.next();
				sock.connect(new InetSocketAddress(address, peerToTest.getStatusPort()), timeout);
				sock.close();
				return address;
			} catch (Exception e) {
				// The socket is closed on failure too. Errors from closing are ignored so that the
				// next address is still tried.
				try {
					sock.close();
				} catch (Exception ce) {
				}
			}
		}
		
		return null;
	}
}
