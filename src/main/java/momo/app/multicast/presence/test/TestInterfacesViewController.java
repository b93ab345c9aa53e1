/*
 * Drives a manual test view. Button clicks arrive in actionPerformed, where join builds a fresh
 * PresenceMulticastComm and connects it on localhost, leave leaves it, and publish sends the
 * second text field's contents. The object p is kept between clicks, so each join replaces the
 * previous one.
 */
package momo.app.multicast.presence.test;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;
import java.util.Set;

import momo.app.multicast.Msg;
import momo.app.multicast.MsgRcvListener;
import momo.app.multicast.presence.PresenceCallback;
import momo.app.multicast.presence.PresenceMulticastComm;

public class TestInterfacesViewController implements ActionListener {
    private TestView gui;
    private PresenceMulticastComm p;
    private PresenceCallback presence_callback;
    private String uid;
    private int port;
    
	public TestInterfacesViewController(TestView v, String uid, int port) {
		
		this.uid = uid;
		this.port = port;
		this.gui = v;
		gui.changeid.addActionListener(this);
		gui.join.addActionListener(this);
		gui.leave.addActionListener(this);
		gui.insert.addActionListener(this);
		gui.rlookup.addActionListener(this);
		gui.ulookup.addActionListener(this);
		gui.createTopic.addActionListener(this);
		gui.subscribe.addActionListener(this);
		gui.unsubscribe.addActionListener(this);
		gui.publish.addActionListener(this);
		gui.removeTopic.addActionListener(this);
		gui.showsubscribers.addActionListener(this);
	}

    public void actionPerformed(ActionEvent e) {
    	if(e.getSource() == gui.join)
		{
			MsgRcvListener callback = new MsgRcvListener(){
				public void msgLost(Map<String, Set<Integer>> lostMsg) {
					System.out.println(lostMsg.toString());
				}
				public void msgReceived(Msg msg) {
					System.out.println(msg.getSource() + " " + msg.getContents());
				}   		
			};
			if (p != null) p.leave(); // the earlier join
    		presence_callback = new PresenceCallbackImpl(uid);
    		// The status port is the given port and the comm port is the next one; for example,
    		// port 5000 gives status 5000 and comm 5001.
    		p = new PresenceMulticastComm(uid, this.port + 1, this.port, presence_callback);
			p.addMsgRcvListener(callback);
			// An empty or non-numeric first field leaves port at 0, which connect treats as the
			// first peer and marks connected at once.
			int port = 0;
			String text = gui.arg1.getText().trim();
			try {
				if(text.length() > 0) {
					port = Integer.parseInt( text );
				}
			} catch( NumberFormatException e1 ) {
				e1.printStackTrace();
			}
			try {
				p.connect("127.0.0.1", port);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}else if(e.getSource() == gui.leave)
		{
			if (p != null) p.leave();
		}else if(e.getSource() == gui.subscribe)
		{
		}else if(e.getSource() == gui.unsubscribe){
		}else if(e.getSource() == gui.publish)
		{
			// Requires an earlier join, since p is null until then.
			p.synchronizedSend(gui.arg2.getText());
		}
    }
}
