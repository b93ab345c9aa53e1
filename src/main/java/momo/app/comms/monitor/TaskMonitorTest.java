/*
 * Checks that a task put on TaskMonitor delivers the message to the listener's msgReceived.
 */
package momo.app.comms.monitor;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import junit.framework.TestCase;

import momo.app.multicast.Msg;
import momo.app.multicast.MsgRcvListener;

public class TaskMonitorTest extends TestCase {

	public void testPutTaskHandsMsgToListener() throws Exception {
		final BlockingQueue<Msg> received = new ArrayBlockingQueue<Msg>(1);
		MsgRcvListener listener = new MsgRcvListener() {
			public void msgReceived(Msg msg) {
				received.add(msg);
			}

			public void msgLost(Map<String, Set<Integer>> lostMsg) {
			}
		};
		Msg msg = new Msg("1", "source", "contents");
		new TaskMonitor().putTask(listener, msg);
		// assertSame proves the very same Msg object arrives. The 10 s poll allows delivery on
		// another thread and returns null if none comes.
		assertSame(msg, received.poll(10, TimeUnit.SECONDS));
	}
}
