/*
 * Swing window for manually driving a P2PP test node, showing the user id and port in its title.
 * It builds a fixed-size frame with twelve command buttons in a left column and two argument
 * fields on the right. The buttons and fields are public and no listeners are attached here, so
 * any actions must be wired by code holding the instance. Closing the window exits the JVM.
 */
package momo.app.multicast.presence.test;

import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextField;

public class TestView extends JFrame {
	public JButton join;
	public JButton leave;
	public JButton ulookup;
	public JButton rlookup;
	public JButton insert;
	public JButton changeid;
	public JButton createTopic;
	public JButton removeTopic;
	public JButton subscribe;
	public JButton unsubscribe;
	public JButton publish;
	public JButton showsubscribers;
	
	public JTextField arg1;
	public JTextField arg2;
	
	public TestView(String uid, int port) {

		setTitle("P2PP test - user " + uid + ":" + port);
		setSize(510, 540);
		setResizable(false);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// The minimum size equals the 510x540 set above because setSize has already run.
		setMinimumSize(new Dimension(this.getWidth(), this.getHeight() ));
		Container c = this.getContentPane();

		join = new JButton("join");
		// Buttons step 40 pixels down (y = 10, 50, … 450) with height 30, leaving 10-pixel gaps;
		// the first six are 100 wide, the rest 200.
		join.setBounds(10, 10, 100, 30);
		leave = new JButton("leave");
		leave.setBounds(10, 50, 100, 30);
		ulookup = new JButton("ulookup");
		ulookup.setBounds(10, 90, 100, 30);
		rlookup = new JButton("rlookup");
		rlookup.setBounds(10, 130, 100, 30);
		insert = new JButton("insert");
		insert.setBounds(10, 170, 100, 30);
		changeid = new JButton("changeid");
		changeid.setBounds(10, 210, 100, 30);
		createTopic = new JButton("createtopic");
		createTopic.setBounds(10, 250, 200, 30);
		subscribe = new JButton("subscribe");
		subscribe.setBounds(10, 290, 200, 30);
		unsubscribe = new JButton("unsubscribe");
		unsubscribe.setBounds(10, 330, 200, 30);
		publish = new JButton("publish");
		publish.setBounds(10, 370, 200, 30);
		removeTopic = new JButton("remove topic");
		removeTopic.setBounds(10, 410, 200, 30);
		showsubscribers = new JButton("show subscribers");
		showsubscribers.setBounds(10, 450, 200, 30);
		
		arg1 = new JTextField();
		arg1.setBounds(300, 10, 200, 30);
		arg2 = new JTextField();
		arg2.setBounds(300, 50, 200, 30);
		
		c.add(join);
		c.add(leave);
		c.add(ulookup);
		c.add(rlookup);
		c.add(insert);
		c.add(changeid);
		c.add(createTopic);
		c.add(subscribe);
		c.add(unsubscribe);
		c.add(publish);
		c.add(removeTopic);
		c.add(showsubscribers);
		
		c.add(arg1);
		c.add(arg2);
		// The null layout makes the setBounds positions take effect; under the content pane's
		// default BorderLayout every component would be placed in the centre instead.
		c.setLayout(null);
		// Shown last so the frame appears with all components already added.
		this.setVisible(true);
	}
}
