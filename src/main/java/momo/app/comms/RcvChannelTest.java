/*
 * Checks that the range formatter turns 1,2,3,4,8,10,11 into "1-4,8,10-11", using the constructor
 * that starts no thread.
 */
package momo.app.comms;

import java.util.Arrays;
import java.util.List;

import junit.framework.TestCase;

public class RcvChannelTest extends TestCase {
	
	public void testConvertIdsToPrintFormat() {
		List<Integer> missingIds = Arrays.asList(new Integer[] {1,2,3,4,8,10,11} );
		StringBuffer missingIdsBuf = new RcvChannel().convertIdsToPrintFormat(missingIds);
		String pf = missingIdsBuf.toString();
		assertEquals("1-4,8,10-11", pf);
	}

}
