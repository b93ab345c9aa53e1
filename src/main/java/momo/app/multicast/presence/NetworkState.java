package momo.app.multicast.presence;

public enum NetworkState {
	OUT,				// not in the network
	DELAYED,			// new peer joined, waiting for acknowledge message
	ACKNOWLEDGED,		// acknowledge message received, waiting for RTT timeout
	CONNECTED			// RTT timeout received, in the network
}
