package talveto.test.gui;

import org.jivesoftware.smack.util.StringUtils;

/**
 * a contact to chat with, known by its XMPP address
 */
public class Contact {

	private String xmppAddress;

	public Contact(String xmppAddress) {
		this.xmppAddress = xmppAddress;
	}

	public String getXmppAddress() {
		return xmppAddress;
	}

	/**
	 * @return the address without its resource
	 */
	public String getBareAddress() {
		// For example, "bob@localhost/test" gives "bob@localhost".
		return StringUtils.parseBareAddress(xmppAddress);
	}

	public String toString() {
		return xmppAddress;
	}
}
