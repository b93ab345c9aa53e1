package momo.app.structure;

import momo.app.comms.RcvChannel;
import momo.app.comms.SendChannel;
import momo.app.config.AppConfig;

public class ChannelLink {

	private Link<RcvChannel, SendChannel> link;

	/** Constructor which creates a ChannelLink comprising both
	 * a rcv channel and a send channel
	 * @param rcvChannel The RcvChannel.
	 * @param sendChannel The SendChannel.
	 */
	public ChannelLink(RcvChannel rcvChannel, SendChannel sendChannel) {
		link = new Link<RcvChannel, SendChannel>(rcvChannel, sendChannel);
	}

	/**
	 * @return Returns the RcvChannel.
	 */
	public RcvChannel getRcvChannel() {
		return link.getFirst();
	}

	/**
	 * @return Returns the SendChannel.
	 */
	public SendChannel getSendChannel() {
		return link.getSecond();
	}

	/**
	 * Sends a command to the remote node to close the connection
	 */
	public void initCloseConnection() {
		Message closeMsg = new Message(Message.NO_FORWARD, AppConfig
				.getInstance().getId(), Message.CLOSE_CONNECTION,
				AppConfig.getInstance().getMe().toString());
		getSendChannel().put(closeMsg.toString());
		closeRcvChannel();
	}

	/**
	 * Closes the RcvChannel.
	 */
	public void closeRcvChannel() {
		getRcvChannel().stopRcving();
	}

	/**
	 * Closes the SendChannel.
	 */
	public void closeSendChannel() {
		getSendChannel().stopSending();
	}

	/**
	 * Closes both RcvChannel and SendChannel.
	 */
	public void closeChannels() {
		closeRcvChannel();
		closeSendChannel();
	}
}
