/*
 * Reads a user id and a port from the command line and opens the test view with its controller.
 */
package momo.app.multicast.presence.test;

public class P2PPTest {
	public P2PPTest(String uid, int port){
		new TestInterfacesViewController(new TestView(uid, port), uid, port);
	}
	
	public static void main(String[] args) {
		String uid = args[0];
		int port = Integer.parseInt(args[1]);
		new P2PPTest(uid, port);
	}
}
