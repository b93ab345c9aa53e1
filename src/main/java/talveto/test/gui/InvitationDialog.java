/*
 * shows a small window that takes an address and sends that address a chat message inviting it to
 * the conversation with the given contact, through the main window's connection; the dialog closes
 * once the invitation is handed over.
 */
package talveto.test.gui;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.jivesoftware.smack.packet.Message;

/**
 * asks for the address of whom to invite to the conversation with a contact
 */
public class InvitationDialog extends JDialog implements ActionListener {

	/**
	 * the main window, used to send the invitation and to place the dialog.
	 */
	private MainFrame main;
	/**
	 * the contact named in the invitation's body.
	 */
	private String bareAddress;
	private JTextField addressField;
	private JButton btnInvite;

	public InvitationDialog(MainFrame main, String bareAddress) {
		super(main, "invite to the conversation with " + bareAddress);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		this.main = main;
		this.bareAddress = bareAddress;

		addressField = new JTextField(20);
		btnInvite = new JButton("invite");
		btnInvite.addActionListener(this);
		getContentPane().setLayout(new FlowLayout());
		getContentPane().add(new JLabel("address:"));
		getContentPane().add(addressField);
		getContentPane().add(btnInvite);

		// opens over the main window's top-left corner, sized by pack to its label, field and
		// button.
		setLocation(main.getX(), main.getY());
		pack();
		setVisible(true);
	}

	/**
	 * send the invitation to the address typed in
	 */
	public void actionPerformed(ActionEvent e) {
		String address = addressField.getText().trim();
		// a blank address sends nothing and keeps the dialog open.
		if (address.length() > 0) {
			Message msg = new Message(address);
			msg.setBody("You are invited to the conversation with " + bareAddress);
			main.send(msg);
			dispose();
		}
	}
}
