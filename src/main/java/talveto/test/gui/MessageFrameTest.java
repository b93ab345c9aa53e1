/*
 * Drives the chat window end to end against a running XMPP server: alice's MainFrame is built on
 * the Swing event thread, while bob and carol log in over their own connections. Bob messages
 * alice, the test waits until a showing chat window for bob displays that text, then clicks and
 * types in it on the event thread and reads what bob and carol receive through message collectors
 * bounded by TIMEOUT. Windows are found by scanning Window.getWindows(), components by a
 * depth-first search in layout order.
 */
package talveto.test.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import junit.framework.TestCase;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;

/**
 * The chat window against the XMPP server of config/prosody.cfg.lua, with the
 * users alice, bob and carol (password: the name), and a display.
 */
public class MessageFrameTest extends TestCase {
	private static final int PORT = 15222;
	private static final long TIMEOUT = 20000;
	private MainFrame main;
	private XMPPConnection bob;
	private XMPPConnection carol;

	@Override
	protected void setUp() throws Exception {
		// MainFrame is a Swing frame, so it is built on the event thread; a failure comes back
		// wrapped by invokeAndWait.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					main = new MainFrame("127.0.0.1", PORT, "alice@localhost", "alice");
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		bob = login("bob");
		carol = login("carol");
	}

	@Override
	protected void tearDown() throws Exception {
		bob.disconnect();
		carol.disconnect();
		// Disposing every window, alice's main frame too, leaves none showing for the next test's
		// window search.
		for (Window window : Window.getWindows()) {
			window.dispose();
		}
	}

	public void testChatAndInvite() throws Exception {
		// Collectors are created before anything is sent, so replies that arrive early are still
		// queued.
		PacketCollector toBob = bob.createPacketCollector(new PacketTypeFilter(Message.class));
		PacketCollector toCarol = carol.createPacketCollector(new PacketTypeFilter(Message.class));

		// bob's message opens a chat window with bob on alice's side
		Message hello = new Message("alice@localhost");
		hello.setBody("hello alice");
		bob.sendPacket(hello);
		final MessageFrame frame = awaitChatWindow("bob@localhost", "hello alice");

		// alice answers from that window
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				find(frame, JTextComponent.class, null, 1).setText("hello bob");
				find(frame, AbstractButton.class, "send", 0).doClick();
			}
		});
		Message answer = (Message) toBob.nextResult(TIMEOUT);
		assertNotNull("bob got no answer", answer);
		assertEquals("hello bob", answer.getBody());
		// Splitting at "/" drops the resource, leaving the bare sender address.
		assertEquals("alice@localhost", answer.getFrom().split("/")[0]);

		// Enter sends too, with the caret anywhere in the text
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				JTextComponent input = find(frame, JTextComponent.class, null, 1);
				input.setText("see you");
				// Caret at 3 sits inside "see you", checking that Enter sends the whole text, not
				// just the part before the caret.
				input.setCaretPosition(3);
				long now = System.currentTimeMillis();
				// Both the press and the typed event are dispatched, as a real keyboard would
				// produce them.
				input.dispatchEvent(new KeyEvent(input, KeyEvent.KEY_PRESSED, now, 0, KeyEvent.VK_ENTER, '\n'));
				input.dispatchEvent(new KeyEvent(input, KeyEvent.KEY_TYPED, now, 0, KeyEvent.VK_UNDEFINED, '\n'));
			}
		});
		answer = (Message) toBob.nextResult(TIMEOUT);
		assertNotNull("bob got no answer sent with Enter", answer);
		assertEquals("see you", answer.getBody());

		// and invites carol to the conversation with bob
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				find(frame, AbstractButton.class, "invite", 0).doClick();
			}
		});
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				for (Window window : Window.getWindows()) {
					if (window instanceof InvitationDialog && window.isShowing()) {
						find((Container) window, JTextComponent.class, null, 0).setText("carol@localhost");
						find((Container) window, AbstractButton.class, "invite", 0).doClick();
					}
				}
			}
		});
		// Carol's invitation must name bob, the contact of the conversation she is invited to.
		Message invitation = (Message) toCarol.nextResult(TIMEOUT);
		assertNotNull("carol got no invitation", invitation);
		assertTrue(invitation.getBody(), invitation.getBody().contains("bob@localhost"));
	}

	private XMPPConnection login(String name) throws Exception {
		XMPPConnection connection = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", PORT, "localhost"));
		connection.connect();
		connection.login(name, name, "test");
		return connection;
	}

	/**
	 * Wait for a chat window with the contact that shows the text.
	 */
	private MessageFrame awaitChatWindow(String contact, String text) throws Exception {
		long end = System.currentTimeMillis() + TIMEOUT;
		// Polls every 200 ms for up to TIMEOUT (20 s), because incoming messages reach the window
		// later via invokeLater.
		while (System.currentTimeMillis() < end) {
			for (Window window : Window.getWindows()) {
				if (window instanceof MessageFrame && window.isShowing()
						&& ((MessageFrame) window).getTitle().startsWith(contact)
						&& find((Container) window, JTextComponent.class, null, 0).getText().contains(text)) {
					return (MessageFrame) window;
				}
			}
			Thread.sleep(200);
		}
		fail("no chat window with " + contact + " shows \"" + text + "\"");
		// Never reached, since fail throws; it only satisfies the compiler.
		return null;
	}

	/**
	 * The index-th component of the type (with the text, if one is given)
	 * inside the container, in the order they were laid out.
	 */
	private <T extends Component> T find(Container container, Class<T> type, String text, int index) {
		// A one-element array lets every recursive call share and count down the same remaining
		// index.
		int[] left = { index };
		return type.cast(find(container, type, text, left));
	}

	private Component find(Container container, Class<?> type, String text, int[] left) {
		for (Component c : container.getComponents()) {
			// Because of short-circuit evaluation, the counter drops only for matching components:
			// with index 1 the first match turns 1 into 0 and is skipped, the second sees 0 and is
			// returned. A non-null text is read as button text, so it must be given only for
			// button types.
			if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText())) && left[0]-- == 0) {
				return c;
			}
			if (c instanceof Container) {
				Component found = find((Container) c, type, text, left);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
