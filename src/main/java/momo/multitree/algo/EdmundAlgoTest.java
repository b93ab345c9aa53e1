/*
 * JUnit 3 tests for EdmundAlgo. Each populated test builds a Graph by adding hand-made edges only,
 * runs optimumTree once and checks the returned Tree. testNoCycle compares the result with an
 * exact hand-built edge set. The other two check a compStability total instead. Every checked
 * result must also be acyclic and connected.
 */
package momo.multitree.algo;

import junit.framework.TestCase;

import momo.multitree.structure.Edge;
import momo.multitree.structure.Graph;
import momo.multitree.structure.Node;
import momo.multitree.structure.Tree;

public class EdmundAlgoTest extends TestCase {

	/**
	 * Each edge names a lower-numbered node first. The expected tree has five edges for six nodes,
	 * and it reaches each node other than n1 through exactly one edge that names it second: n2 by
	 * e1, n3 by e2, n4 by e3, n5 by e5 and n6 by e7.
	 */
	public void testNoCycle() {
		Node n1 = new Node("1", 1.0, 1.0);
		Node n2 = new Node("2", 1.0, 2.0);
		Node n3 = new Node("3", 1.0, 9.0);
		Node n4 = new Node("4", 1.0, 4.0);
		Node n5 = new Node("5", 1.0, 5.0);
		Node n6 = new Node("6", 1.0, 8.0);

		Edge e1 = new Edge("1", n1, n2, 1.0, 1.0, 1.0, 1.0);
		Edge e2 = new Edge("2", n1, n3, 1.0, 1.0, 1.0, 1.0);
		Edge e3 = new Edge("3", n2, n4, 1.0, 1.0, 1.0, 1.0);
		Edge e4 = new Edge("4", n3, n4, 1.0, 1.0, 1.0, 1.0);
		Edge e5 = new Edge("5", n2, n5, 1.0, 1.0, 1.0, 1.0);
		Edge e6 = new Edge("6", n4, n5, 1.0, 1.0, 1.0, 1.0);
		Edge e7 = new Edge("7", n4, n6, 1.0, 1.0, 1.0, 1.0);
		Edge e8 = new Edge("8", n3, n6, 1.0, 1.0, 1.0, 1.0);
		Edge e9 = new Edge("9", n5, n6, 1.0, 1.0, 1.0, 1.0);

		Graph graph = new Graph();
		graph.add(e1);
		graph.add(e2);
		graph.add(e3);
		graph.add(e4);
		graph.add(e5);
		graph.add(e6);
		graph.add(e7);
		graph.add(e8);
		graph.add(e9);
		
		EdmundAlgo test = new EdmundAlgo(graph);
		Tree actual = test.optimumTree();
		
		Tree expected = new Tree(n1);
		expected.add(e1);
		expected.add(e2);
		expected.add(e3);
		expected.add(e5);
		expected.add(e7);
		
		// Acyclicity and connectivity are asserted apart from compare, so the result must also
		// hold as a spanning tree on its own terms.
		assertTrue(actual.compare(expected));
		assertTrue(!actual.hasCycle());
		assertTrue(actual.isConnectedGraph());
	}

	/**
	 * Uses the same edges as testNoCycle, but the second Node values differ (n2 and n3 are both
	 * 9.0). Only the compStability total of 17.0 is pinned, not any particular edge set.
	 */
	public void testOneCycle() {
		Node n1 = new Node("1", 1.0, 1.0);
		Node n2 = new Node("2", 1.0, 9.0);
		Node n3 = new Node("3", 1.0, 9.0);
		Node n4 = new Node("4", 1.0, 5.0);
		Node n5 = new Node("5", 1.0, 4.0);
		Node n6 = new Node("6", 1.0, 3.0);

		Edge e1 = new Edge("1", n1, n2, 1.0, 1.0, 1.0, 1.0);
		Edge e2 = new Edge("2", n1, n3, 1.0, 1.0, 1.0, 1.0);
		Edge e3 = new Edge("3", n2, n4, 1.0, 1.0, 1.0, 1.0);
		Edge e4 = new Edge("4", n3, n4, 1.0, 1.0, 1.0, 1.0);
		Edge e5 = new Edge("5", n2, n5, 1.0, 1.0, 1.0, 1.0);
		Edge e6 = new Edge("6", n4, n5, 1.0, 1.0, 1.0, 1.0);
		Edge e7 = new Edge("7", n4, n6, 1.0, 1.0, 1.0, 1.0);
		Edge e8 = new Edge("8", n3, n6, 1.0, 1.0, 1.0, 1.0);
		Edge e9 = new Edge("9", n5, n6, 1.0, 1.0, 1.0, 1.0);

		Graph graph = new Graph();
		graph.add(e1);
		graph.add(e2);
		graph.add(e3);
		graph.add(e4);
		graph.add(e5);
		graph.add(e6);
		graph.add(e7);
		graph.add(e8);
		graph.add(e9);
		
		EdmundAlgo test = new EdmundAlgo(graph);
		Tree actualTree = test.optimumTree();
		
		double actual = actualTree.compStability();
		double expected = 17.0;
		// The 1e-7 tolerance absorbs floating-point rounding in the summed stability.
		assertEquals(expected, actual, 0.0000001);
		assertTrue(!actualTree.hasCycle());
		assertTrue(actualTree.isConnectedGraph());
	}
	
	
	/**
	 * Eight nodes and eleven edges. n3 is named first in three edges (e4, e7, e8) and n5 in two
	 * (e9, e10), so several routes reach n4, n6 and n8. The result is judged by its compStability
	 * total of 37.0.
	 */
	public void testTwoDiffCycle() {
		Node n1 = new Node("1", 1.0, 1.0);
		Node n2 = new Node("2", 1.0, 6.0);
		Node n3 = new Node("3", 1.0, 10.0);
		Node n4 = new Node("4", 1.0, 7.0);
		Node n5 = new Node("5", 1.0, 8.0);
		Node n6 = new Node("6", 1.0, 5.0);
		Node n7 = new Node("7", 1.0, 7.0);
		Node n8 = new Node("8", 1.0, 6.0);
		
		Edge e1 = new Edge("1", n1, n2, 1.0, 1.0, 1.0, 1.0);
		Edge e2 = new Edge("2", n1, n3, 1.0, 1.0, 1.0, 1.0);
		Edge e3 = new Edge("3", n2, n4, 1.0, 1.0, 1.0, 1.0);
		Edge e4 = new Edge("4", n3, n4, 1.0, 1.0, 1.0, 1.0);
		Edge e5 = new Edge("5", n2, n5, 1.0, 1.0, 1.0, 1.0);
		Edge e6 = new Edge("6", n4, n5, 1.0, 1.0, 1.0, 1.0);
		Edge e7 = new Edge("7", n3, n6, 1.0, 1.0, 1.0, 1.0);
		Edge e8 = new Edge("8", n3, n8, 1.0, 1.0, 1.0, 1.0);
		Edge e9 = new Edge("9", n5, n6, 1.0, 1.0, 1.0, 1.0);
		Edge e10 = new Edge("10", n5, n7, 1.0, 1.0, 1.0, 1.0);
		Edge e11 = new Edge("11", n7, n8, 1.0, 1.0, 1.0, 1.0);
		
		Graph g = new Graph();
		g.add(e1);
		g.add(e2);
		g.add(e3);
		g.add(e4);
		g.add(e5);
		g.add(e6);
		g.add(e7);
		g.add(e8);
		g.add(e9);
		g.add(e10);
		g.add(e11);
		
		EdmundAlgo test = new EdmundAlgo(g);
		Tree actualTree = test.optimumTree();
		double actual = actualTree.compStability();
		
		double expected = 37.0;
		assertEquals(expected, actual, 0.0000001);
		assertTrue(!actualTree.hasCycle());
		assertTrue(actualTree.isConnectedGraph());
		
	}
	
	
	public void testOneSubsequentOneCycle() {

	}
	

	public void testDataSet() throws Exception {

	}

}
