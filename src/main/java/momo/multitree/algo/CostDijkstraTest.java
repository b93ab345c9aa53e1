/*
 * Unit tests for CostDijkstra. The first test feeds calObjCost a growing tree one node and edge at
 * a time and checks the cost after each step. The second test builds a six-node, nine-edge graph
 * and checks that optimumTree from node1 matches a hand-built tree.
 */
package momo.multitree.algo;

import java.util.LinkedHashSet;

import junit.framework.TestCase;

import momo.multitree.structure.Edge;
import momo.multitree.structure.Graph;
import momo.multitree.structure.Node;
import momo.multitree.structure.Tree;

/**
 * Tests minimum cost spanning tree.
 *
 */
public class CostDijkstraTest extends TestCase {

	/**
	 * The expected costs rise from 4.7 to 8.6, 10.9 and 19.3 as nodes and edges accumulate, each
	 * within a tolerance of 1e-8.
	 */
	public void testCalObjCost() {
		CostDijkstra app = new CostDijkstra();
		
		Node root = new Node("1", 0.5, 0.6);
		Node node2 = new Node("2", 0.1, 0.3);
		Node node3 = new Node("3", 0.1, 0.8);
		Node node4 = new Node("4", 0.1, 0.4);
		Node node5 = new Node("5", 0.2, 0.9);
		
		Edge edge1 = new Edge("1", root, node2, 5.0, 2.0, 6.0, 6.0);
		Edge edge2 = new Edge("2", root, node3, 4.0, 3.0, 3.0, 3.0);
		Edge edge3 = new Edge("3", node2, node4, 1.0, 7.0, 2.0, 2.0);
		Edge edge4 = new Edge("4", node2, node5, 10.0, 0.0, 1.0, 1.0);
		
		// S holds the nodes already placed and Et the edges already chosen; they must be grown in
		// step with the asserts.
		LinkedHashSet<Node> S = new LinkedHashSet<Node>();
		LinkedHashSet<Edge> Et = new LinkedHashSet<Edge>();
		S.add(root);
		assertEquals(4.7, app.calObjCost(S, node2, Et, edge1, null), 0.00000001);
		S.add(node2);
		
		// The edge just evaluated is committed before the next candidate, so each call sees the
		// previous result.
		Et.add(edge1);
		assertEquals(8.6, app.calObjCost(S, node3, Et, edge2, null), 0.00000001);
		S.add(node3);
		
		Et.add(edge2);
		assertEquals(10.9, app.calObjCost(S, node4, Et, edge3, null), 0.00000001);
		S.add(node4);
		
		Et.add(edge3);
		assertEquals(19.3, app.calObjCost(S, node5, Et, edge4, null), 0.00000001);
	}
	
	/**
	 * Every node shares 1.0 as its second value, so only the first value and the edge weights
	 * differ.
	 */
	public void testOneOptimumTree() {
		Node node1 = new Node("1", 0.3, 1.0);
		Node node2 = new Node("2", 0.2, 1.0);
		Node node3 = new Node("3", 0.1, 1.0);
		Node node4 = new Node("4", 0.1, 1.0);
		Node node5 = new Node("5", 0.2, 1.0);
		Node node6 = new Node("6", 0.1, 1.0);

		Edge edge1 = new Edge("1", node1, node2, 5.0, 2.0, 3.0, 3.0);
		Edge edge2 = new Edge("2", node1, node3, 4.0, 3.0, 2.0, 2.0);
		Edge edge3 = new Edge("3", node2, node3, 5.0, 2.0, 1.0, 1.0);
		Edge edge4 = new Edge("4", node2, node5, 10.0, 0.0, 2.0, 2.0);
		Edge edge5 = new Edge("5", node3, node5, 1.0, 3.0, 4.0, 4.0);
		Edge edge6 = new Edge("6", node3, node6, 4.0, 2.0, 6.0, 6.0);
		Edge edge7 = new Edge("7", node6, node5, 6.0, 5.0, 2.0, 2.0);
		Edge edge8 = new Edge("8", node4, node5, 7.0, 1.0, 1.0, 1.0);
		Edge edge9 = new Edge("9", node2, node4, 1.0, 7.0, 4.0, 4.0);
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
		
		//start unit testing
		CostDijkstra app = new CostDijkstra();
		Tree tree1 = app.optimumTree(graph, node1);
		// Five edges for six nodes, each added edge touching a node already reached from node1.
		Tree tree2 = new Tree(node1);
		tree2.add(edge2);
		tree2.add(edge5);
		tree2.add(edge8);
		tree2.add(edge3);
		tree2.add(edge6);
		// The comparison is called on the expected tree with the computed one as argument.
		assertTrue(tree2.compare(tree1));
	}
	
}
