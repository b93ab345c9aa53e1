package momo.app.multicast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.Set;

/**
 * Three peers on loopback, each in its own JVM (see main).
 */
public class MulticastCommTest extends LoopbackPeersTestCase {
	/**
	 * This is the wait for each await, in ms.
	 */
	private static final long TIMEOUT = 60000;

	/**
	 * a connects as root, b and c through a's status port
	 */
	private void joinThreePeers() throws Exception {
		// Each peer's comm port is its status port + 1 (a: 17920 and 17921), and the status ports
		// are 10 apart, so no two peers share a port. Each peer waits for "connected" before the
		// next one starts.
		start("a", MulticastCommTest.class.getName(), "a", "17920");
		await("a", TIMEOUT, "connected");
		start("b", MulticastCommTest.class.getName(), "b", "17930", "17920");
		await("b", TIMEOUT, "connected");
		start("c", MulticastCommTest.class.getName(), "c", "17940", "17920");
		await("c", TIMEOUT, "connected");
	}

	public void testJoinSendAndReceive() throws Exception {
		String[] names = { "a", "b", "c" };
		joinThreePeers();

		for (String name : names) {
			tell(name, "send plain-" + name);
			tell(name, "sync synchronized-" + name);
		}
		// Every peer must receive both kinds of msg from every sender, itself included.
		for (String receiver : names) {
			for (String sender : names) {
				await(receiver, TIMEOUT, "received " + sender + " plain-" + sender,
						"received " + sender + " synchronized-" + sender);
			}
		}
	}

	/**
	 * When the root leaves, the others elect a new root and go on.
	 */
	public void testRootLeaves() throws Exception {
		joinThreePeers();

		// the election: a 10 s countdown, 10 s of voting, 5 s to restructure
		tell("a", "leave");
		// 30 s is the 10 + 10 + 5 s of the election plus 5 s to spare.
		Thread.sleep(30000);
		tell("b", "sync after-b");
		tell("c", "sync after-c");
		await("c", TIMEOUT, "received b after-b", "received c after-c");
		await("b", TIMEOUT, "received c after-c", "received b after-b");
	}

	/**
	 * A peer: MulticastCommTest uid statusPort [statusPort of the peer to
	 * join through]; the comm port is statusPort + 1. Prints "connected",
	 * then "received source contents" for each message; reads "send text",
	 * "sync text", "reset" and "leave" from standard input.
	 */
	public static void main(String[] args) throws Exception {
		int statusPort = Integer.parseInt(args[1]);
		MulticastComm comm = new MulticastComm(args[0], statusPort + 1, statusPort);
		comm.addMsgRcvListener(new MsgRcvListener() {
			public void msgReceived(Msg msg) {
				System.out.println("received " + msg.getSource() + " " + msg.getContents());
			}

			public void msgLost(Map<String, Set<Integer>> lostMsg) {
				System.out.println("lost " + lostMsg);
			}
		});
		// Without a third argument the port is 0, which is how a joins as root.
		comm.connect("127.0.0.1", args.length > 2 ? Integer.parseInt(args[2]) : 0);
		// This line is what await waits for, and it is printed only after connect returns.
		System.out.println("connected");

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			if (line.startsWith("send ")) {
				// substring(5) drops the five characters of "send " or "sync ".
				comm.send(line.substring(5));
			} else if (line.startsWith("sync ")) {
				comm.synchronizedSend(line.substring(5));
			} else if (line.equals("reset")) {
				comm.reset();
			} else if (line.equals("leave")) {
				comm.leave();
			}
		}
		// At the end of standard input the peer exits, even if the comm threads are still running.
		System.exit(0);
	}
}
