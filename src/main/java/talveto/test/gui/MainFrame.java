package talveto.test.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

/**
 * main window of the client: logged in to a server, it opens a chat window
 * with an address, and hands each incoming message to the chat window of
 * its sender
 */
public class MainFrame extends JFrame implements ActionListener, PacketListener {

	private XMPPConnection connection;
	private JTextField addressField;
	private JButton btnChat;
	// the chat windows by the bare address of their contact
	private Map<String, MessageFrame> chats = new HashMap<String, MessageFrame>();

	/**
	 * connect to the server and log in
	 * 
	 * @param host the server's host
	 * @param port the server's client port
	 * @param user the user's address, name@domain
	 * @param password the user's password
	 */
	public MainFrame(String host, int port, String user, String password) throws XMPPException {
		super(user);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		connection = new XMPPConnection(new ConnectionConfiguration(host, port,
				StringUtils.parseServer(user)));
		connection.connect();
		connection.addPacketListener(this, new PacketTypeFilter(Message.class));
		connection.login(StringUtils.parseName(user), password, "talveto");

		// type an address to chat with
		addressField = new JTextField(20);
		btnChat = new JButton("chat");
		btnChat.addActionListener(this);
		getContentPane().add(new JLabel("address:"), BorderLayout.WEST);
		getContentPane().add(addressField, BorderLayout.CENTER);
		getContentPane().add(btnChat, BorderLayout.EAST);
		pack();
		setVisible(true);
	}

	/**
	 * respond to the "chat" button
	 */
	public void actionPerformed(ActionEvent e) {
		String address = addressField.getText().trim();
		if (address.length() > 0)
			openChat(address);
	}

	/**
	 * the open chat window with the address, opened when needed
	 */
	public MessageFrame openChat(String address) {
		String bareAddress = StringUtils.parseBareAddress(address);
		MessageFrame frame = chats.get(bareAddress);
		if (frame == null || !frame.isDisplayable()) {
			frame = new MessageFrame(this, new Contact(address));
			chats.put(bareAddress, frame);
		}
		return frame;
	}

	public void send(Message msg) {
		connection.sendPacket(msg);
	}

	/**
	 * an incoming message: its body goes to the chat window of its sender
	 */
	public void processPacket(Packet packet) {
		final Message msg = (Message) packet;
		if (msg.getBody() != null && msg.getType() != Message.Type.error) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					openChat(msg.getFrom()).update(msg.getBody());
				}
			});
		}
	}

	/**
	 * MainFrame host port name@domain password
	 */
	public static void main(String[] args) throws XMPPException {
		new MainFrame(args[0], Integer.parseInt(args[1]), args[2], args[3]);
	}
}
