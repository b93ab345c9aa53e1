package momo.app.multicast.presence;

import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import junit.framework.TestCase;

public class PresenceTest extends TestCase {
	/**
	 * Atomic, because the acknowledgement after a round comes from another thread.
	 */
	private final AtomicInteger acknowledgements = new AtomicInteger();
	private Presence presence;

	@Override
	protected void setUp() throws Exception {
		// a round: 4 x 50 ms to the rtt timeout, 2 x 50 ms to the after-presence timeout
		Presence.setInitialRTT(50);
		// The long presence interval leaves only the rounds the tests start themselves.
		Presence.setPresenceInterval(60000);
		PresenceCallback callback = new PresenceCallback() {
			public String getUserName() {
				return "me";
			}

			public int getVersion() {
				return 0;
			}

			public HashMap<String, Integer> getVectorClock() {
				return new HashMap<String, Integer>();
			}

			public void onInitiatePresence() {
			}

			public void onReceivePresenceResult(Vector<PresenceMessage> result) {
			}

			public void onConnected() {
			}
		};
		// counts the acknowledgements instead of sending them
		PresenceMulticastComm comm = new PresenceMulticastComm("me", 17991, 17990, callback) {
			public void publishAcknowledgement() {
				acknowledgements.incrementAndGet();
			}

			public void publishPresenceMessage(PresenceMessage message_content) {
			}
		};
		presence = new Presence(comm, callback);
	}

	@Override
	protected void tearDown() throws Exception {
		presence.finalize();
	}

	/**
	 * A peer that joins while no round runs is acknowledged at once, and
	 * only once.
	 */
	public void testNewPeerJoinWhenFree() throws Exception {
		presence.handleNewPeerJoin();
		assertEquals(1, acknowledgements.get());
		// 1000 ms is well past one round of 4 × 50 + 2 × 50 = 300 ms, so a second acknowledgement
		// would show here.
		Thread.sleep(1000);
		assertEquals(1, acknowledgements.get());
	}

	/**
	 * A peer that joins during a round is acknowledged when the round is over.
	 */
	public void testNewPeerJoinDuringRound() throws Exception {
		presence.initiatePresence();
		presence.handleNewPeerJoin();
		// The round is still running right after the join, so nothing is acknowledged yet.
		assertEquals(0, acknowledgements.get());
		Thread.sleep(1000);
		assertEquals(1, acknowledgements.get());
	}
}
