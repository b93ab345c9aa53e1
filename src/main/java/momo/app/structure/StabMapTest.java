package momo.app.structure;

import junit.framework.TestCase;

public class StabMapTest extends TestCase {

	/**
	 * The map is written out while another thread notes new peers joining.
	 */
	public void testToStringWhileJoining() throws Exception {
		final StabMap map = new StabMap();
		Thread joining = new Thread() {
			public void run() {
				for (int i = 0; i < 20000; i++) {
					map.noteTimeJoined("peer" + i);
				}
			}
		};
		joining.start();
		// toString runs again and again while entries are being added, so that iteration overlaps
		// the additions.
		while (joining.isAlive()) {
			map.toString();
		}
		// The 20000 peer ids are distinct. split drops trailing empty strings, so a final "|" adds
		// no element.
		assertEquals(20000, map.toString().split("\\|").length);
	}
}
