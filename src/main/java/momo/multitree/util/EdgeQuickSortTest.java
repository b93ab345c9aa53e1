/*
 * Checks that EdgeQuickSort.quickSort orders an array of edges by id, in place, including a
 * repeated id.
 */
package momo.multitree.util;

import junit.framework.TestCase;

import momo.multitree.structure.Edge;
import momo.multitree.structure.Node;

public class EdgeQuickSortTest extends TestCase {

	public void testSortsById() {
		Node n1 = new Node("1", 1, 1);
		Node n2 = new Node("2", 1, 1);
		// The id "2" appears twice, so both equal keys must be kept.
		String[] ids = { "4", "2", "3", "1", "5", "2" };
		Edge[] edges = new Edge[ids.length];
		for (int i = 0; i < ids.length; i++) {
			edges[i] = new Edge(ids[i], n1, n2, 1, 1, 1, 1);
		}
		EdgeQuickSort.quickSort(edges);
		String sorted = "";
		for (Edge e : edges) {
			sorted += e.getId();
		}
		// Every id is one digit, so concatenating the ids gives the sorted order directly.
		assertEquals("122345", sorted);
	}
}
