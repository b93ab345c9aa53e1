package momo.app.status;

import java.net.InetAddress;
import java.util.Arrays;

import junit.framework.TestCase;

import momo.app.config.AppConfig;
import momo.app.structure.Peer;

public class RootElectionTest extends TestCase {

	/**
	 * A peer joins an election when the first vote comes and stores that
	 * vote at once: it counts, or both peers would think they won.
	 */
	public void testVoteAsElectionStarts() throws Exception {
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		AppConfig.getInstance().setMe(new Peer("me", Arrays.asList(loopback), 17961, 17960, 1, 1, 0));
		RootElection elector = new RootElection();
		elector.start();
		// Called straight after start, so the first vote arrives just as the election begins.
		assertTrue(elector.storeCandidateId(Integer.MAX_VALUE));
		elector.stopEvent();
	}
}
