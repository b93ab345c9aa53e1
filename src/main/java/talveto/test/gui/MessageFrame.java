package talveto.test.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.jivesoftware.smack.packet.Message;

/**
 * messaging window
 */
public class MessageFrame extends JFrame implements ActionListener {

	private JTextArea inputArea;
	private JTextPane displayPane;
	private JButton btnInvite;
	private JButton btnSend;
	private MainFrame main;
	private Contact contact;

	/**
	 * One window per contact. It is titled with the contact and shown as soon as it is built.
	 */
	public MessageFrame(MainFrame main, Contact contact) {
		super(contact.toString());
		// Closing the chat disposes only this window.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		this.main = main;
		this.contact = contact;
		setupGUI();

		showFrame();
	}

	public void showFrame() {
		// The window opens over the main frame's current position.
		setLocation(main.getX(), main.getY());
		pack();
		setVisible(true);
	}

	private void setupGUI() {
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		// display pane with all the history text
		displayPane = new JTextPane();
		displayPane.setEditable(false);
		Dimension displayDim = new Dimension(300, 200);
		displayPane.setPreferredSize(displayDim);

		// text area to type the message
		inputArea = new JTextArea();
		inputArea.setLineWrap(true);
		inputArea.setWrapStyleWord(true);
		Dimension inputDim = new Dimension(300, 100);
		inputArea.setPreferredSize(inputDim);
		inputArea.addKeyListener(new KeyListener() {

			public void keyPressed(KeyEvent e) {
			}

			public void keyReleased(KeyEvent e) {
			}

			// Shift+Enter appends a newline at the end of the text, not at the caret.
			public void keyTyped(KeyEvent e) {
				// press enter and shift to go to a new line
				if (e.getKeyChar() == KeyEvent.VK_ENTER && e.isShiftDown())
					inputArea.append("\n");

				// press enter only to send a message
				else if (e.getKeyChar() == KeyEvent.VK_ENTER) {
					// get the write text without the new line character typed at the caret
					String text = inputArea.getText();
					int caret = inputArea.getCaretPosition();
					// This assumes the Enter newline is already at caret-1 and cuts it out,
					// keeping the text around it.
					text = text.substring(0, caret - 1) + text.substring(caret);
					// Blank input is not sent from the keyboard.
					if (text.length() > 0)
						appendOwnText(text);
				}
			}

		});

		// invite others to the current conversation
		btnInvite = new JButton("invite");
		btnInvite.addActionListener(this);

		// send the message written in the text area
		btnSend = new JButton("send");
		btnSend.addActionListener(this);

		JScrollPane input = new JScrollPane(inputArea);
		input.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		input.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		JScrollPane display = new JScrollPane(displayPane);
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, display, input);
		contentPane.add(split, BorderLayout.CENTER);

		JPanel southPanel = new JPanel(new GridLayout(1, 2));
		southPanel.add(btnInvite);
		southPanel.add(btnSend);
		contentPane.add(southPanel, BorderLayout.SOUTH);
	}

	/**
	 * respond to the "send" and "invite" buttons
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == btnSend)
			appendOwnText(inputArea.getText());
		else if (e.getSource() == btnInvite) {
			// The invitation uses the contact's bare address.
			new InvitationDialog(main, contact.getBareAddress());
		}
	}

	private void sendMsg(String text) {
		// The message is addressed to the contact's XMPP address.
		Message msg = new Message(contact.getXmppAddress());
		msg.setBody(text);
		main.send(msg);
	}

	public void update(String text) {
		appendOtherText(text);
	}

	private void appendText(String text, Color c) {
		SimpleAttributeSet aset = new SimpleAttributeSet();
		StyleConstants.setForeground(aset, c);

		Document doc = displayPane.getDocument();
		try {
			doc.insertString(doc.getLength(), text + "\n", aset);
			// The caret moves to the end so the pane scrolls to the newest line.
			displayPane.setCaretPosition(doc.getLength());
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * append own text to the display pane in black, clear the input area and
	 * send the text to the contact
	 * 
	 * @param text the input text
	 */
	private void appendOwnText(String text) {
		// The text is shown, the input is cleared, and the text is sent, in that order.
		appendText(text, Color.BLACK);
		inputArea.setText("");
		sendMsg(text);
	}

	private void appendOtherText(String text) {
		// Incoming text is shown in blue, own text in black.
		appendText(text, Color.BLUE);
	}
}
