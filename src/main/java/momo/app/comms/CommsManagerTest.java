/*
 * Checks that when a NEW_STRUCTURE names a parent nobody listens for, this peer drops that parent
 * from StatusManager and takes the root role.
 */
package momo.app.comms;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;

import junit.framework.TestCase;

import momo.app.config.AppConfig;
import momo.app.status.StatusManager;
import momo.app.structure.Message;
import momo.app.structure.Peer;

public class CommsManagerTest extends TestCase {

	/**
	 * A new structure names a parent that can't be reached: with no other
	 * peer left, this peer becomes the root.
	 */
	public void testUnreachableNewParent() throws Exception {
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		Peer me = new Peer("me", Arrays.asList(loopback), 17951, 17950, 1, 1, 0);
		AppConfig.getInstance().setMe(me);
		// Opening and then closing a socket leaves a loopback port with no listener, so
		// connections to it are refused.
		ServerSocket closed = new ServerSocket(0, 1, loopback);
		closed.close();
		Peer parent = new Peer("parent", Arrays.asList(loopback), closed.getLocalPort(),
				closed.getLocalPort(), 1, 1, 0);
		StatusManager statusManager = StatusManager.getInstance();
		// The parent is registered and marked as joined, so restructure has a known peer to
		// remove.
		statusManager.addPeer(parent, "test");
		statusManager.noteTimeJoined(parent.getId());

		// The structure text is the peers' string forms joined by "|", naming the parent and this
		// peer.
		CommsManager.getInstance().restructure(new Message("BROADCAST", "parent", "NEW_STRUCTURE",
				parent + "|" + me + "|" + parent));

		assertTrue(statusManager.isRoot());
		assertFalse(statusManager.isPeerExist("parent"));
	}
}
