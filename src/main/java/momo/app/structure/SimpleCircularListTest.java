/*
 * JUnit 3 tests for SimpleCircularList: setUp fills a capacity-5 list with "0" to "4", so each
 * test starts full, and any further add evicts the oldest element and moves index 0 forward.
 */
package momo.app.structure;

import junit.framework.TestCase;

public class SimpleCircularListTest extends TestCase {
	
	private SimpleCircularList<String> list;
	private int capacity;

	protected void setUp() throws Exception {
		super.setUp();
		
		capacity=5;
		list=new SimpleCircularList<String>(capacity);
		// add initial items
		for(int i=0; i<capacity; i++){
			list.add(""+i);
		}
	}

	public void testAddE() {
		list.add("a");
		list.add("b");
		String actual=list.get(list.size()-1);
		assertEquals("b", actual);
		actual=list.get(list.size()-2);
		assertEquals("a", actual);
	}

	public void testClear() {
		list.clear();
		assertEquals(0, list.size());
	}

	public void testContains() {
		assertTrue(list.contains("0"));
		assertTrue(list.contains("1"));
		assertTrue(list.contains("2"));
		assertTrue(list.contains("3"));
		assertTrue(list.contains("4"));
		assertEquals(false, list.contains("a"));
	}

	public void testGet() {
		// Adding "a" to the full list drops "0", so index 0 reads "1"; adding "b" drops "1", so it
		// reads "2".
		list.add("a");
		String actual=list.get(0);
		assertEquals("1", actual);
		list.add("b");
		actual=list.get(0);
		assertEquals("2", actual);
	}

	public void testIndexOf() {
		list.add("a");
		list.add("b");
		// After two adds the contents are "2","3","4","a","b", so the evicted "0" and "1" give -1
		// and indexes count from the new head.
		assertEquals(-1,list.indexOf("0"));
		assertEquals(-1,list.indexOf("1"));
		assertEquals(0,list.indexOf("2"));
		assertEquals(1,list.indexOf("3"));
		assertEquals(2,list.indexOf("4"));
		assertEquals(3,list.indexOf("a"));
		assertEquals(4,list.indexOf("b"));
	}

	public void testIsEmpty() {
		assertEquals(false,list.isEmpty());
		list.clear();
		assertEquals(true,list.isEmpty());
	}

	public void testRemoveObject() {
		assertTrue(list.remove("0"));
		assertTrue(list.remove("1"));
		assertTrue(list.remove("2"));
		assertTrue(list.remove("3"));
		assertTrue(list.remove("4"));
		assertEquals(true, list.isEmpty());
	}

	public void testRemoveInt() {
		list.add("a");
		list.add("b");
		// From "2","3","4","a","b", removing index 2 leaves "2","3","a","b" and index 1 leaves
		// "2","a","b"; then index 2 takes "b", index 1 takes "a" and index 0 the last "2".
		assertEquals("4", list.remove(2));
		assertEquals(4, list.size());
		assertEquals("3", list.remove(1));
		assertEquals("b", list.remove(2));
		assertEquals("a", list.remove(1));
		assertEquals("2", list.remove(0));
	}

	public void testSet() {
		list.set(0, "a");
		list.set(1, "b");
		list.set(2, "c");
		list.set(3, "d");
		list.set(4, "e");
		assertEquals("a", list.get(0));
		assertEquals("b", list.get(1));
		assertEquals("c", list.get(2));
		assertEquals("d", list.get(3));
		assertEquals("e", list.get(4));
	}

	public void testSize() {
		assertEquals(5, list.size());
		list.remove(2);
		assertEquals(4, list.size());
	}

}
