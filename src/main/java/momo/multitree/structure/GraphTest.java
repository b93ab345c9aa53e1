/*
 * JUnit 3 tests for Graph. Each test builds its own nodes and edges, adds them to a graph, and
 * asserts on add results, edge lookup, node and edge sets, connectivity, cycle detection, graph
 * comparison, dataset file round trips and pruning to one connected part. setUp creates a fresh
 * empty graph before every test and tearDown drops it, so no test sees another's edges. Some tests
 * build separate Graph instances instead of using the shared field. The two file tests read from a
 * relative "dataset/" directory, so they pass only when run from a working directory that contains
 * it.
 */
package momo.multitree.structure;

import java.io.FileReader;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import junit.framework.TestCase;

public class GraphTest extends TestCase {

	/**
	 * Replaced by a new empty Graph in setUp before each test method.
	 */
	private Graph graph;
	
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		graph = new Graph();
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
		graph = null;
	}
	public void testAdd() {
		Node n1, n2;
		n1 = new Node("1", 1, 1);
		n2 = new Node("2", 1, 1);
		Edge e;
		e = new Edge("1", n1, n2, 1, 1, 1, 1);
		// Adding an edge the graph has not seen yet is expected to return true.
		assertEquals(true, graph.add(e));
	}
	
	public void testGetEdge()
	{
		Node n1, n2, n3, n4;
		n1 = new Node("1", 1, 1);
		n2 = new Node("2", 1, 1);
		n3 = new Node("3", 1, 1);
		n4 = new Node("4", 1, 1);
		Edge e1, e2, e3;
		e1 = new Edge("1", n1, n2, 1, 1, 1, 1);
		e2 = new Edge("2", n1, n3, 1, 1, 1, 1);
		e3 = new Edge("3", n1, n4, 1, 1, 1, 1);
		graph.add(e1);
		graph.add(e2);
		graph.add(e3);
		// Each pair is looked up in both argument orders and must give the same edge, so getEdge
		// is expected to ignore edge direction.
		assertEquals(e1, graph.getEdge(n1, n2));
		assertEquals(e1, graph.getEdge(n2, n1));
		assertEquals(e2, graph.getEdge(n1, n3));
		assertEquals(e2, graph.getEdge(n3, n1));
		assertEquals(e3, graph.getEdge(n1, n4));
		assertEquals(e3, graph.getEdge(n4, n1));
	}
	
	public void testAddDuplicateEdge()
	{
		Node n1, n2;
		n1 = new Node("1", 1, 1);
		n2 = new Node("2", 1, 1);
		Edge e;
		e = new Edge("1", n1, n2, 1, 1, 1, 1);
		graph.add(e);
		// Adding the very same edge object a second time is expected to be refused with false.
		assertEquals(false, graph.add(e));
	}
	
	public void testAddDuplicateNode()
	{
		Node n1, n2, n3;
		n1 = new Node("1", 1, 1);
		n2 = new Node("2", 1, 1);
		n3 = new Node("3", 1, 1);
		Edge e1, e2;
		e1 = new Edge("1", n1, n2, 1, 1, 1, 1);
		e2 = new Edge("2", n1, n3, 1, 1, 1, 1);
		graph.add(e1);
		graph.add(e2);
		Set<Node> set = graph.getNodes();
		// n1 is an endpoint of both edges but must be counted once: 3 distinct nodes, not 4
		// endpoints.
		assertEquals(3, set.size());
	}
	
	public void testGetEdgesOfNode()
	{
		Vector<Edge> vec = new Vector<Edge>();
		Node n1, n2, n3, n4;
		n1 = new Node("1", 1, 1);
		n2 = new Node("2", 1, 1);
		n3 = new Node("3", 1, 1);
		n4 = new Node("4", 1, 1);
		Edge e1, e2, e3;
		e1 = new Edge("1", n1, n2, 1, 1, 1, 1);
		e2 = new Edge("2", n1, n3, 1, 1, 1, 1);
		e3 = new Edge("3", n1, n4, 1, 1, 1, 1);
		vec.add(e1);
		vec.add(e2);
		vec.add(e3);
		graph.add(e1);
		graph.add(e2);
		graph.add(e3);
		// The edges touching n1 must be exactly e1, e2 and e3, with no edge missing and no extra
		// edge.
		Set<Edge> set = graph.getEdgesOfNode(n1);
		Iterator<Edge> iter = set.iterator();
		while (iter.hasNext())
		{
			// assertTrue fails if the graph returns an edge that is not in vec. An empty vec after
			// the loop proves no expected edge was left out. The later tests repeat this check.
			assertTrue(vec.remove(iter.next()));
		}
		assertEquals(0, vec.size());
	}
	
	/**
	 * Both graphs share one tree shape with equal node ids and weights, but use separate Node
	 * objects and different edge ids.
	 */
	public void testCompare() 
	{
		Node root, n2, n3, n4, n5;
		root = new Node("1", 0.5, 0.6);
		n2 = new Node("2", 0.1, 0.3);
		n3 = new Node("3", 0.1, 0.8);
		n4 = new Node("4", 0.1, 0.4);
		n5 = new Node("5", 0.2, 0.9);
		
		Edge e1, e2, e3, e4;
		e1 = new Edge("1", root, n2, 5, 2, 6, 6);
		e2 = new Edge("2", root, n3, 4, 3, 3, 3);
		e3 = new Edge("3", n2, n4, 1, 7, 2, 2);
		e4 = new Edge("4", n2, n5, 10, 0, 1, 1);
		
		Graph graphA = new Graph();
		graphA.add(e1);
		graphA.add(e2);
		graphA.add(e3);
		graphA.add(e4);
		
		Node root11, n21, n31, n41, n51;
		root11 = new Node("1", 0.5, 0.6);
		n21 = new Node("2", 0.1, 0.3);
		n31 = new Node("3", 0.1, 0.8);
		n41 = new Node("4", 0.1, 0.4);
		n51 = new Node("5", 0.2, 0.9);
		
		Edge e11, e21, e31, e41;
		e11 = new Edge("11", root11, n21, 5, 2, 6, 6);
		e21 = new Edge("21", root11, n31, 4, 3, 3, 3);
		e31 = new Edge("31", n21, n41, 1, 7, 2, 2);
		e41 = new Edge("41", n21, n51, 10, 0, 1, 1);
		
		Graph graphB = new Graph();
		graphB.add(e11);
		graphB.add(e21);
		graphB.add(e31);
		graphB.add(e41);
		
		// compare is expected to report these graphs as equal, so the differing edge ids and
		// object identities must not decide the result.
		assertTrue(graphB.compare(graphA));	
	}
	
	public void testIsConnected()
	{
		Node root, n2, n3, n4, n5;
		root = new Node("1", 0.5, 0.6);
		n2 = new Node("2", 0.1, 0.3);
		n3 = new Node("3", 0.1, 0.8);
		n4 = new Node("4", 0.1, 0.4);
		n5 = new Node("5", 0.2, 0.9);
		
		Edge e1, e2, e3, e4;
		e1 = new Edge("1", root, n2, 5, 2, 6, 6);
		e2 = new Edge("2", root, n3, 4, 3, 3, 3);
		e3 = new Edge("3", n2, n4, 1, 7, 2, 2);
		e4 = new Edge("4", n2, n5, 10, 0, 1, 1);
		
		Graph graphA = new Graph();
		graphA.add(e1);
		graphA.add(e2);
		graphA.add(e3);
		graphA.add(e4);
		
		// All five nodes hang off node 1 (1-2, 1-3, 2-4, 2-5), so the graph is one connected
		// piece.
		assertTrue(graphA.isConnectedGraph());
		
		Node n6, n7;
		n6 = new Node("6", 1, 1);
		n7 = new Node("7", 1, 1);
		Edge e5;
		e5 = new Edge("5", n6, n7, 1, 1, 1, 1);
		// e5 joins two new nodes that touch none of the others, which leaves two separate pieces.
		graphA.add(e5);
		assertTrue(!graphA.isConnectedGraph());
	}
	
	public void testRemoveEdge()
	{
		Node n1, n2, n3, n4, n5, n6;
		n1 = new Node("1", 1, 1);
		n2 = new Node("2", 1, 1);
		n3 = new Node("3", 1, 1);
		n4 = new Node("4", 1, 1);
		n5 = new Node("5", 1, 1);
		n6 = new Node("6", 1, 1);
		Edge e1, e2, e3, e4, e5;
		e1 = new Edge("1", n1, n3, 1, 1, 1, 1);
		e2 = new Edge("2", n2, n3, 1, 1, 1, 1);
		e3 = new Edge("3", n3, n4, 1, 1, 1, 1);
		e4 = new Edge("4", n5, n4, 1, 1, 1, 1);
		e5 = new Edge("5", n6, n4, 1, 1, 1, 1);
		new Graph();
		graph.add(e1);
		graph.add(e2);
		graph.add(e3);
		graph.add(e4);
		graph.add(e5);
		
		// Removing e3 (n3-n4) splits the graph into {n1,n2,n3} and {n4,n5,n6}. The checks that
		// follow expect e3 to vanish from the edge set and from the incident edges of every node,
		// so n3 keeps only e1 and e2, and n4 keeps only e4 and e5.
		graph.remove(e3);
		
		Vector<Edge> vec = new Vector<Edge>();
		vec.add(e1);
		vec.add(e2);
		vec.add(e4);
		vec.add(e5);
		Set<Edge> setEdges = graph.getEdges();
		Iterator<Edge> iter = setEdges.iterator();
		while (iter.hasNext())
		{
			assertTrue(vec.remove(iter.next()));
		}
		assertEquals(0, vec.size());
		
		vec.clear();
		vec.add(e1);
		Set<Edge> set1 = graph.getEdgesOfNode(n1);
		iter = set1.iterator();
		while (iter.hasNext())
		{
			assertTrue(vec.remove(iter.next()));
		}
		assertEquals(0, vec.size());
		
		vec.clear();
		vec.add(e2);
		Set<Edge> set2 = graph.getEdgesOfNode(n2);
		iter = set2.iterator();
		while (iter.hasNext())
		{
			assertTrue(vec.remove(iter.next()));
		}
		assertEquals(0, vec.size());
		
		vec.clear();
		vec.add(e1);
		vec.add(e2);
		Set<Edge> set3 = graph.getEdgesOfNode(n3);
		iter = set3.iterator();
		while (iter.hasNext())
		{
			assertTrue(vec.remove(iter.next()));
		}
		assertEquals(0, vec.size());
		
		vec.clear();
		vec.add(e4);
		vec.add(e5);
		Set<Edge> set4 = graph.getEdgesOfNode(n4);
		iter = set4.iterator();
		while (iter.hasNext())
		{
			assertTrue(vec.remove(iter.next()));
		}
		assertEquals(0, vec.size());
		
		vec.clear();
		vec.add(e4);
		Set<Edge> set5 = graph.getEdgesOfNode(n5);
		iter = set5.iterator();
		while (iter.hasNext())
		{
			assertTrue(vec.remove(iter.next()));
		}
		assertEquals(0, vec.size());
		
		vec.clear();
		vec.add(e5);
		Set<Edge> set6 = graph.getEdgesOfNode(n6);
		iter = set6.iterator();
		while (iter.hasNext())
		{
			assertTrue(vec.remove(iter.next()));
		}
		assertEquals(0, vec.size());
	}
	public void testHasCycle()
	{
		Graph graphA = new Graph();
		
		Node root;
		root = new Node("1", 1, 1);
		Node nodeA, nodeB;
		nodeA = new Node("6", 1, 1);
		nodeB = new Node("7", 1, 1);
		Edge edgeA, edgeB, edgeC;
		edgeA = new Edge("1", root, nodeA, 1, 1, 1, 1);
		edgeB = new Edge("2", nodeA, nodeB, 1, 1, 1, 1);
		// edgeC links back to root, closing the loop 1-6-7-1 that hasCycle must find.
		edgeC = new Edge("3", nodeB, root, 1, 1, 1, 1);
		
		graphA.add(edgeA);
		graphA.add(edgeB);
		graphA.add(edgeC);
		
		assertTrue(graphA.hasCycle());
	}
	
	public void testOutputVisual()
	{
		try {
			// Any exception, such as a missing file or a parse error, is printed and turned into a
			// test failure.
			String filename = "5_node_symmetric_dataset_1.txt";
			Graph g = new Graph(new FileReader("dataset/"+filename));
			g.outputVisual("5_node_symmetric_dataset_1");
		} catch (Exception e) {
			e.printStackTrace();
			fail(e.toString());
		}
	}
	
	public void testOutputDatasetFile()
	{
		try
		{
			String filename = "5_node_symmetric_dataset_1.txt";
			String newFilename = "5_node_symmetric_dataset_1_test.txt";
			Graph g1 = new Graph(new FileReader("dataset/"+filename));
			// Round trip: the graph is written to a new file in the dataset directory, read back,
			// and must compare equal to the original.
			g1.outputDatasetFile("dataset/"+newFilename);
			Graph g2 = new Graph(new FileReader("dataset/"+newFilename));
			assertTrue(g1.compare(g2));
		}
		catch (Exception e)
		{
		    e.printStackTrace();
		    fail(e.toString());
		}
	}
	
	/**
	 * The graph built here has three separate pieces: n1 to n4 joined through e1, e2 and e3 (n4
	 * reaches the rest only through n3), n5 to n7 joined through e4 and e5, and n8 added as a lone
	 * node with no edges.
	 */
	public void testLeftConnectedGraph()
	{
		Node n1, n2, n3, n4;
		n1 = new Node("1", 1, 1);
		n2 = new Node("2", 1, 1);
		n3 = new Node("3", 1, 1);
		n4 = new Node("4", 1, 1);
		Edge e1, e2, e3;
		e1 = new Edge("1", n1, n2, 1, 1, 1, 1);
		e2 = new Edge("2", n1, n3, 1, 1, 1, 1);
		e3 = new Edge("3", n4, n3, 1, 1, 1, 1);
		
		Node n5, n6, n7;
		n5 = new Node("5", 1, 1);
		n6 = new Node("6", 1, 1);
		n7 = new Node("7", 1, 1);
		Edge e4, e5;
		e4 = new Edge("4", n5, n6, 1, 1, 1, 1);
		e5 = new Edge("5", n5, n7, 1, 1, 1, 1);
		
		Node n8;
		n8 = new Node("8", 1, 1);
		
		graph.add(e1);
		graph.add(e2);
		graph.add(e3);
		graph.add(e4);
		graph.add(e5);
		graph.add(n8);
		
		Graph g1, g2, g3;
		// Each clone is pruned on its own, so the assertions expect that pruning one clone leaves
		// the other clones unchanged.
		g1 = graph.clone();
		g2 = graph.clone();
		g3 = graph.clone();
		
		// leftConnectedGraph is expected to keep only the piece that contains the given node. For
		// n8 that leaves a single node and no edges.
		g1.leftConnectedGraph(n3);
		g2.leftConnectedGraph(n6);
		g3.leftConnectedGraph(n8);
		
		assertTrue(g1.contains(n1));
		assertTrue(g1.contains(n2));
		assertTrue(g1.contains(n3));
		assertTrue(g1.contains(n4));
		assertTrue(!g1.contains(n5));
		assertTrue(!g1.contains(n6));
		assertTrue(!g1.contains(n7));
		assertTrue(!g1.contains(n8));
		assertTrue(g1.contains(e1));
		assertTrue(g1.contains(e2));
		assertTrue(g1.contains(e3));
		assertTrue(!g1.contains(e4));
		assertTrue(!g1.contains(e5));
		
		assertTrue(!g2.contains(n1));
		assertTrue(!g2.contains(n2));
		assertTrue(!g2.contains(n3));
		assertTrue(!g2.contains(n4));
		assertTrue(g2.contains(n5));
		assertTrue(g2.contains(n6));
		assertTrue(g2.contains(n7));
		assertTrue(!g2.contains(n8));
		assertTrue(!g2.contains(e1));
		assertTrue(!g2.contains(e2));
		assertTrue(!g2.contains(e3));
		assertTrue(g2.contains(e4));
		assertTrue(g2.contains(e5));
		
		assertTrue(!g3.contains(n1));
		assertTrue(!g3.contains(n2));
		assertTrue(!g3.contains(n3));
		assertTrue(!g3.contains(n4));
		assertTrue(!g3.contains(n5));
		assertTrue(!g3.contains(n6));
		assertTrue(!g3.contains(n7));
		assertTrue(g3.contains(n8));
		assertTrue(!g3.contains(e1));
		assertTrue(!g3.contains(e2));
		assertTrue(!g3.contains(e3));
		assertTrue(!g3.contains(e4));
		assertTrue(!g3.contains(e5));
	}
}
