/*
 * Loads a five-node graph from a dataset file and computes LatencyDijkstra's
 * lowest-weighted-latency tree over all roots. It prints that tree's weighted latency beside the
 * weighted latency of a hand-built tree rooted at n2. Nothing is asserted, so the test fails only
 * if reading or building throws.
 */
package momo.multitree.algo;

import java.io.FileReader;

import junit.framework.TestCase;

import momo.multitree.structure.Edge;
import momo.multitree.structure.Graph;
import momo.multitree.structure.Node;
import momo.multitree.structure.Tree;

public class LatencyDijkstraTest extends TestCase {
	
	public void testMaliciousGraph() throws Exception {
		// The relative path resolves against the working directory, so the test must run from the
		// project root.
		Graph g = new Graph(new FileReader("src/dataset/5_node_dataset_7.txt"));
		
		LatencyDijkstra app = new LatencyDijkstra();
		Tree optLatTree = app.optimumTree(g);
		
		Node n0 = new Node("0", 0, 0.05675378900801975);
		Node n1 = new Node("1", 0, 0.2114196645342714);
		Node n2 = new Node("2", 0.4, 0.35072583071719254);
		Node n3 = new Node("3", 0.2, 0.456839294904006);
		Node n4 = new Node("4", 0.4, 0.8861642045949081);
		
		Edge e1 = new Edge("1", n2, n4, 0.0, 0.0, 5.0, 9.0);
		Edge e2 = new Edge("0", n2, n3, 0.0, 0.0, 18.0, 8.0);
		Edge e3 = new Edge("4", n0, n2, 290.0, 283.0, 167.0, 223.0);
		Edge e4 = new Edge("7", n1, n2, 224.0, 229.0, 393.0, 213.0);
		
		// All four edges touch n2, forming a star over the five nodes.
		Tree cG = new Tree(n2);
		cG.add(e1);
		cG.add(e2);
		cG.add(e3);
		cG.add(e4);
		
		System.out.println("OptLat: " + optLatTree.compWeightedLatency());
		System.out.println("cG: " + cG.compWeightedLatency());
	}

}
