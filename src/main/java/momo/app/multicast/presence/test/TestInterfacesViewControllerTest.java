package momo.app.multicast.presence.test;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import javax.swing.SwingUtilities;

import momo.app.multicast.LoopbackPeersTestCase;

/**
 * Three P2PPTest windows on loopback, each in its own JVM (see main): needs
 * a display.
 */
public class TestInterfacesViewControllerTest extends LoopbackPeersTestCase {
	private static final long TIMEOUT = 180000;
	/**
	 * Each name in a printed presence result is followed by this splitter, so "a" + SPLITTER
	 * doesn't match a name that merely contains "a".
	 */
	private static final String SPLITTER = "<presenceMessageSplitter>";

	public void testJoinPublishAndPresence() throws Exception {
		String[] names = { "a", "b", "c" };
		String main = TestInterfacesViewControllerTest.class.getName();
		start("a", main, "a", "17960");
		// "join" with no port makes a the first peer. b and c join through a's port 17960.
		tell("a", "join");
		await("a", TIMEOUT, "on connected called");
		start("b", main, "b", "17970");
		tell("b", "join 17960");
		// c starts before b has connected, so the two join at about the same time.
		start("c", main, "c", "17980");
		tell("c", "join 17960");
		await("b", TIMEOUT, "on connected called");
		await("c", TIMEOUT, "on connected called");

		for (String name : names) {
			tell(name, "publish hello-" + name);
		}
		for (String receiver : names) {
			for (String sender : names) {
				await(receiver, TIMEOUT, sender + " hello-" + sender);
			}
		}
		// a presence result that lists every peer
		for (String name : names) {
			// "prensence" is spelled as the view prints it. awaitLine requires all three names in
			// one result.
			awaitLine(name, TIMEOUT, "Receive prensence result: ", "a" + SPLITTER,
					"b" + SPLITTER, "c" + SPLITTER);
		}
	}

	/**
	 * A P2PPTest window: TestInterfacesViewControllerTest uid port; reads
	 * "join [port of the peer to join through]" and "publish text" from
	 * standard input and clicks the window's buttons.
	 */
	public static void main(String[] args) throws Exception {
		final String uid = args[0];
		final int port = Integer.parseInt(args[1]);
		// An array, so the Runnable can set the view. invokeAndWait makes sure it is set before
		// the loop below reads it.
		final TestView[] view = new TestView[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				view[0] = new TestView(uid, port);
				new TestInterfacesViewController(view[0], uid, port);
			}
		});

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			// Limit 2 keeps the spaces inside the published text. A publish line must carry text,
			// since command[1] is read without a length check.
			final String[] command = line.split(" ", 2);
			// Swing components are touched only on the event thread, and the commands run in the
			// order they were read.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if (command[0].equals("join")) {
						// An empty arg1 joins without a peer to join through.
						view[0].arg1.setText(command.length > 1 ? command[1] : "");
						view[0].join.doClick();
					} else if (command[0].equals("publish")) {
						view[0].arg2.setText(command[1]);
						view[0].publish.doClick();
					}
				}
			});
		}
		System.exit(0);
	}
}
