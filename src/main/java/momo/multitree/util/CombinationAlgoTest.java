/*
 * Checks that CombinationAlgo.enumerateAllSpanningTree finds every rooted spanning tree of one
 * fixed six-node, nine-edge Graph, and prints how long the run took. The expected count is 66
 * spanning trees times 6 possible roots.
 */
package momo.multitree.util;

import junit.framework.TestCase;

import momo.multitree.structure.Edge;
import momo.multitree.structure.Graph;
import momo.multitree.structure.Node;

public class CombinationAlgoTest extends TestCase {

	public void testCase_3() {
		Node node1 = new Node("1", 1.0, 1.0);
		Node node2 = new Node("2", 1.0, 1.0);
		Node node3 = new Node("3", 1.0, 1.0);
		Node node4 = new Node("4", 1.0, 1.0);
		Node node5 = new Node("5", 1.0, 1.0);
		Node node6 = new Node("6", 1.0, 1.0);

		Edge edge1 = new Edge("1", node1, node2, 1, 1, 1, 1);
		Edge edge2 = new Edge("2", node2, node3, 1, 1, 1, 1);
		Edge edge3 = new Edge("3", node3, node4, 1, 1, 1, 1);
		Edge edge4 = new Edge("4", node4, node5, 1, 1, 1, 1);
		Edge edge5 = new Edge("5", node5, node6, 1, 1, 1, 1);
		Edge edge6 = new Edge("6", node6, node2, 1, 1, 1, 1);
		Edge edge7 = new Edge("7", node3, node6, 1, 1, 1, 1);
		Edge edge8 = new Edge("8", node5, node3, 1, 1, 1, 1);
		// Together these edges form a cycle 1-2-3-4-5-6-2 with extra links 3-6, 5-3 and 4-1, so
		// the graph has many spanning trees.
		Edge edge9 = new Edge("9", node4, node1, 1, 1, 1, 1);

		Graph graph = new Graph();
		graph.add(edge1);
		graph.add(edge2);
		graph.add(edge3);
		graph.add(edge4);
		graph.add(edge5);
		graph.add(edge6);
		graph.add(edge7);
		graph.add(edge8);
		graph.add(edge9);

		// The timer starts before CombinationAlgo is created, so the printed value also includes
		// building that object, in milliseconds from currentTimeMillis.
		Long timeStart = System.currentTimeMillis();
		CombinationAlgo gen = new CombinationAlgo();
		// 66 spanning graphs, each with its 6 nodes as root
		assertEquals(66 * 6, gen.enumerateAllSpanningTree(graph).size());
		Long timeEnd = System.currentTimeMillis();
		System.out.println("Time(s): " + (timeEnd - timeStart));

	}
}
