package momo.app.comms;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import junit.framework.TestCase;

import momo.app.config.AppConfig;
import momo.app.multicast.Msg;
import momo.app.multicast.MsgRcvListener;
import momo.app.structure.Message;
import momo.app.structure.Peer;

public class CommsHistoryTest extends TestCase {

	/**
	 * A gap in one source's sequence is asked for and, when it never comes,
	 * reported as lost (the tracker looks after 60 s, every 60 s).
	 */
	public void testGapEndsInMsgLost() throws Exception {
		AppConfig.getInstance().setMe(new Peer("me", Arrays.asList(InetAddress
				.getByName("127.0.0.1")), 17951, 17950, 1, 1, 0));
		final BlockingQueue<Map<String, Set<Integer>>> lost = new ArrayBlockingQueue<Map<String, Set<Integer>>>(1);
		CommsManager.getInstance().setMsgListener(new MsgRcvListener() {
			public void msgReceived(Msg msg) {
			}

			public void msgLost(Map<String, Set<Integer>> lostMsg) {
				lost.add(lostMsg);
			}
		});

		CommsHistory history = CommsHistory.getInstance();
		assertEquals(1, history.rcvMsg(userData(1)).size());
		// 2 never arrives
		assertEquals(0, history.rcvMsg(userData(3)).size());

		assertEquals(Collections.singletonMap("source", Collections.singleton(2)),
				lost.poll(150, TimeUnit.SECONDS));
	}

	private Message userData(int localSeqNo) {
		Message msg = new Message(0, "FORWARD_DOWN", "source", "" + localSeqNo,
				"USER_DATA", localSeqNo, -1, "data " + localSeqNo);
		msg.setStates("source~" + localSeqNo + "|");
		return msg;
	}
}
