/*
 * Checks how CommsHistory handles user data that arrives out of sequence, with both tests sharing
 * the CommsHistory and CommsManager singletons. The first test leaves a gap open until the
 * listener set on CommsManager is told the missing number is lost. The second test joins a
 * socket-backed child while this peer is root. It then reads the MESSAGE_REQUEST frames sent to
 * that child, to check which sequence numbers are asked for.
 */
package momo.app.comms;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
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
import momo.app.status.StatusManager;
import momo.app.structure.Message;
import momo.app.structure.Peer;

public class CommsHistoryTest extends TestCase {

	@Override
	protected void setUp() throws Exception {
		// Every test runs with this peer registered in AppConfig as "me" on loopback, so the
		// singletons find a local peer.
		AppConfig.getInstance().setMe(new Peer("me", Arrays.asList(InetAddress
				.getByName("127.0.0.1")), 17951, 17950, 1, 1, 0));
	}

	/**
	 * A gap in one source's sequence is asked for and, when it never comes,
	 * reported as lost (the tracker looks after 60 s, every 60 s).
	 */
	public void testGapEndsInMsgLost() throws Exception {
		// The capacity is one, so a second lost report arriving before the first is taken makes
		// add throw.
		final BlockingQueue<Map<String, Set<Integer>>> lost = new ArrayBlockingQueue<Map<String, Set<Integer>>>(1);
		CommsManager.getInstance().setMsgListener(new MsgRcvListener() {
			public void msgReceived(Msg msg) {
			}

			public void msgLost(Map<String, Set<Integer>> lostMsg) {
				lost.add(lostMsg);
			}
		});

		CommsHistory history = CommsHistory.getInstance();
		// Message 1 is in sequence and is handed on at once (one message). Message 3 skips 2, so
		// it is held back and nothing is returned.
		assertEquals(1, history.rcvMsg(userData("source", 1)).size());
		// 2 never arrives
		assertEquals(0, history.rcvMsg(userData("source", 3)).size());

		// poll waits up to 150 s, which covers the tracker's 60 s check more than twice. If
		// nothing is reported it returns null and the equality fails.
		assertEquals(Collections.singletonMap("source", Collections.singleton(2)),
				lost.poll(150, TimeUnit.SECONDS));
	}

	/**
	 * The request for missing msgs, sent down to a child as the root, leaves
	 * out those already held out of sequence.
	 */
	public void testRequestLeavesOutHeldMsgs() throws Exception {
		// Port 0 lets the system pick a free loopback port for the child to listen on.
		ServerSocket child = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		StatusManager.getInstance().setMeAsRoot();
		CommsManager.getInstance().addChild(new Peer("child", Arrays.asList(child.getInetAddress()),
				child.getLocalPort(), 0, 1, 1, 0), new RcvChannel(),
				new SendChannel(child.getInetAddress(), child.getLocalPort()));
		// This blocks until the SendChannel created for the child connects.
		Socket sock = child.accept();
		// With a 10 s read time-out, nextRequest throws instead of hanging when no request comes.
		sock.setSoTimeout(10000);
		DataInputStream in = new DataInputStream(sock.getInputStream());

		CommsHistory history = CommsHistory.getInstance();
		history.rcvMsg(userData("other", 1));
		history.rcvMsg(userData("other", 4));
		// After 1 and 4, numbers 2 to 3 are missing and are asked for as one range.
		assertEquals("other~2-3", nextRequest(in));
		history.rcvMsg(userData("other", 6));
		// After 6, number 5 is also missing. The held 4 and 6 are not asked for.
		assertEquals("other~2-3,5", nextRequest(in));

		// the asked-for msgs come, so none is reported lost
		for (int localSeqNo : new int[] { 2, 3, 5 }) {
			history.rcvMsg(userData("other", localSeqNo));
		}
		sock.close();
		child.close();
	}

	/**
	 * Reads frames as a 4-byte length followed by UTF-8 bytes, skipping any that are not
	 * MESSAGE_REQUEST, and returns the request text.
	 */
	private String nextRequest(DataInputStream in) throws Exception {
		while (true) {
			byte[] data = new byte[in.readInt()];
			in.readFully(data);
			Message msg = Message.createMessage(new String(data, "UTF-8"));
			if (msg.getMsgType().equals("MESSAGE_REQUEST")) {
				return msg.getMsg();
			}
		}
	}

	/**
	 * Builds a FORWARD_DOWN USER_DATA message from the source, with the number as both its id text
	 * and its local sequence number, and its states set to "source~n|".
	 */
	private Message userData(String source, int localSeqNo) {
		Message msg = new Message(0, "FORWARD_DOWN", source, "" + localSeqNo,
				"USER_DATA", localSeqNo, -1, "data " + localSeqNo);
		msg.setStates(source + "~" + localSeqNo + "|");
		return msg;
	}
}
