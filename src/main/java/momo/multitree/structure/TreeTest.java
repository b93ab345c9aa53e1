/*
 * Exercises Tree through JUnit 3 tests: each test builds a small tree from Node and Edge objects,
 * rooting it at the node passed to the Tree constructor and growing it with add. The tests then
 * check parent links, four computed metrics, connectivity, re-rooting and rebuilding from a file,
 * or print the tree for a visual check. setUp rebuilds a fresh five-node fixture before every
 * test, so a test that removes or adds edges does not affect the others.
 */
package momo.multitree.structure;

import java.io.FileReader;

import junit.framework.TestCase;

/**
 * Shared fixture rebuilt by setUp: root has children node2 and node3, and node2 has children node4
 * and node5.
 */
public class TreeTest extends TestCase {

	private Tree tree;

	private Node root;

	private Node node2;

	private Node node3;

	private Node node4;

	private Node node5;

	private Edge edge1;

	private Edge edge2;

	private Edge edge3;

	private Edge edge4;

	@Override
	protected void setUp() throws Exception {
		super.setUp();

		// Each id is built by concatenating an int with an empty string, which gives the text "1",
		// "2" and so on.
		root = new Node(1 + "", 0.5, 0.6);
		node2 = new Node(2 + "", 0.1, 0.3);
		node3 = new Node(3 + "", 0.1, 0.8);
		node4 = new Node(4 + "", 0.1, 0.4);
		node5 = new Node(5 + "", 0.2, 0.9);

		edge1 = new Edge(1 + "", root, node2, 5, 2, 6, 6); //edge: root -> node2 
		edge2 = new Edge(2 + "", root, node3, 4, 3, 3, 3);
		edge3 = new Edge(3 + "", node2, node4, 1, 7, 2, 2);
		edge4 = new Edge(4 + "", node2, node5, 10, 0, 1, 1);

		// Edges are added parent-first, so each edge's first node is already in the tree when that
		// edge is added.
		tree = new Tree(root);
		tree.add(edge1);
		tree.add(edge2);
		tree.add(edge3);
		tree.add(edge4);
	}

	protected void tearDown() throws Exception {
		super.tearDown();
		tree = null;
	}

	public void testParentHood() {
		assertEquals(null, tree.getParent(root));
		assertEquals(root, tree.getParent(node2));
		assertEquals(root, tree.getParent(node3));
		assertEquals(node2, tree.getParent(node4));
		assertEquals(node2, tree.getParent(node5));

		// Removing edge1 detaches node2, but node2 still keeps edge3 and edge4, as the later
		// asserts on node4 and node5 show.
		tree.remove(edge1);

		assertEquals(null, tree.getParent(node2));

		Edge edge5 = new Edge(5 + "", node3, node2, 100.0, 100.0, 100.0, 100.0);
		// This uses the two-argument add, naming node3 as the node already in the tree, so node2
		// and its subtree hang under node3.
		tree.add(edge5, node3);

		assertEquals(node3, tree.getParent(node2));
		assertEquals(null, tree.getParent(root));

		assertEquals(root, tree.getParent(node3));
		assertEquals(node2, tree.getParent(node4));
		assertEquals(node2, tree.getParent(node5));

	}

	/**
	 * The four metric tests compare against fixed values for the setUp tree with a tolerance of
	 * 1.0e-13, so almost any change to the formulas or the edge numbers breaks them.
	 */
	public void testCompWeightedLatency() {
		final double expected = 11.1;
		double actual = tree.compWeightedLatency();
		assertEquals(expected, actual, 1.0e-13);
	}

	public void testCompDecentWeightedLatency() {
		final double expected = 9.1;
		double actual = tree.compDecentWeightedLatency();
		assertEquals(expected, actual, 1.0e-13);

	}

	public void testCompStability() {
		final double expected = 1.8;
		double actual = tree.compStability();
		assertEquals(expected, actual, 1.0e-13);

	}

	public void testCompCost() {
		final double expected = 19.3;
		double actual = tree.compCost();
		assertEquals(expected, actual, 1.0e-13);
	}

	public void testIsEdgeConnected() {
		// This local tree has only its root, so a new edge is connected exactly when one of its
		// ends is that root.
		Node root = new Node(1 + "", 1.0, 1.0);
		Node nodeA = new Node(6 + "", 1.0, 1.0);
		Node nodeB = new Node(7 + "", 1.0, 1.0);

		Tree treeA = new Tree(root);
		// The root is the edge's second node here, so this assert shows that either end of an edge
		// can make it connected.
		Edge edge1 = new Edge(1 + "", nodeB, root, 1.0, 1.0, 1.0, 1.0);
		assertTrue(treeA.isEdgeConnected(edge1));

		Edge edge2 = new Edge(2 + "", nodeB, nodeA, 1.0, 1.0, 1.0, 1.0);
		assertTrue(!treeA.isEdgeConnected(edge2));
	}

	/**
	 * Builds an 11-node tree rooted at n1 and writes it out under the name "jack"; nothing is
	 * asserted, so this test fails only if an exception is thrown.
	 */
	public void testOutput() throws Exception {

		Node n1 = new Node(1 + "", 0.08, 0.2);
		Node n2 = new Node(2 + "", 0.06, 0.4);
		Node n3 = new Node(3 + "", 0.06, 0.3);
		Node n4 = new Node(4 + "", 0.05, 0.6);
		Node n5 = new Node(5 + "", 0.6, 0.3);
		Node n6 = new Node(6 + "", 0.1, 0.1);
		Node n7 = new Node(7 + "", 0.05, 0.1);
		Node n8 = new Node(8 + "", 0.05, 0.1);
		Node n9 = new Node(9 + "", 0.05, 0.1);
		Node n10 = new Node(10 + "", 0.05, 0.1);
		Node n11 = new Node(11 + "", 0.05, 0.1);
		Edge e1 = new Edge(1 + "", n1, n2, 1.0, 1.0, 1.0, 1.0);
		Edge e2 = new Edge(2 + "", n1, n3, 2.0, 2.0, 2.0, 2.0);
		Edge e3 = new Edge(3 + "", n1, n4, 3.0, 3.0, 3.0, 3.0);
		Edge e4 = new Edge(4 + "", n4, n5, 4.0, 4.0, 4.0, 4.0);
		Edge e5 = new Edge(5 + "", n4, n6, 5.0, 5.0, 5.0, 5.0);
		Edge e6 = new Edge(6 + "", n6, n7, 6.0, 6.0, 6.0, 6.0);
		Edge e7 = new Edge(7 + "", n7, n8, 7.0, 7.0, 7.0, 7.0);
		Edge e8 = new Edge(8 + "", n7, n9, 8.0, 8.0, 8.0, 8.0);
		Edge e9 = new Edge(9 + "", n7, n10, 9.0, 9.0, 9.0, 9.0);
		Edge e10 = new Edge(10 + "", n7, n11, 10.0, 10.0, 10.0, 10.0);

		Tree tree = new Tree(n1); //the root of the tree is n1
		tree.add(e1);
		tree.add(e2);
		tree.add(e3);
		// e5 is added before e4; both hang from n4, which is already in the tree, so the order
		// only changes the order of n4's children.
		tree.add(e5);
		tree.add(e4);
		tree.add(e6);
		tree.add(e7);
		tree.add(e8);
		tree.add(e9);
		tree.add(e10);		

		tree.outputVisual("jack");
	}

	/**
	 * Round-trip test: writes the tree to a dataset file, reads that file back through a
	 * FileReader, and then checks with compare that both trees match.
	 */
	public void testConstructorBasedOnFile() {

		Node n1 = new Node(1 + "", 0.08, 0.2);
		Node n2 = new Node(2 + "", 0.06, 0.4);
		Node n3 = new Node(3 + "", 0.06, 0.3);
		Node n4 = new Node(4 + "", 0.05, 0.6);
		Node n5 = new Node(5 + "", 0.6, 0.3);
		Node n6 = new Node(6 + "", 0.1, 0.1);
		Node n7 = new Node(7 + "", 0.05, 0.1);
		Node n8 = new Node(8 + "", 0.05, 0.1);
		Node n9 = new Node(9 + "", 0.05, 0.1);
		Node n10 = new Node(10 + "", 0.05, 0.1);
		Node n11 = new Node(11 + "", 0.05, 0.1);
		Edge e1 = new Edge(1 + "", n1, n2, 1.0, 1.0, 1.0, 1.0);
		Edge e2 = new Edge(2 + "", n1, n3, 2.0, 2.0, 2.0, 2.0);
		Edge e3 = new Edge(3 + "", n1, n4, 3.0, 3.0, 3.0, 3.0);
		Edge e4 = new Edge(4 + "", n4, n5, 4.0, 4.0, 4.0, 4.0);
		Edge e5 = new Edge(5 + "", n4, n6, 5.0, 5.0, 5.0, 5.0);
		Edge e6 = new Edge(6 + "", n6, n7, 6.0, 6.0, 6.0, 6.0);
		Edge e7 = new Edge(7 + "", n7, n8, 7.0, 7.0, 7.0, 7.0);
		Edge e8 = new Edge(8 + "", n7, n9, 8.0, 8.0, 8.0, 8.0);
		Edge e9 = new Edge(9 + "", n7, n10, 9.0, 9.0, 9.0, 9.0);
		Edge e10 = new Edge(10 + "", n7, n11, 10.0, 10.0, 10.0, 10.0);

		Tree tree1 = new Tree(n1); //the root of the tree is n1
		tree1.add(e1);
		tree1.add(e2);
		tree1.add(e3);
		tree1.add(e5);
		tree1.add(e4);
		tree1.add(e6);
		tree1.add(e7);
		tree1.add(e8);
		tree1.add(e9);
		tree1.add(e10);		

		try {
			// The relative name places the file in the working directory, where the FileReader
			// below reads it back.
			String filename = "5_node_symmetric_dataset_1_TREE.txt";

			tree1.outputDatasetFile(filename);
			tree1.outputVisual("tree1_visual");

			//create a new tree based on the above tree's file
			Tree tree2 = new Tree(new FileReader(filename));
			tree2.outputVisual("tree2_visual");

			assertTrue(tree1.compare(tree2));
		}
		catch (Exception e) {
			e.printStackTrace();
			fail(e.toString());
		}
	}

	/**
	 * Makes each of the 11 nodes the root in turn, writing one visual file per root; every call
	 * re-roots the tree left by the previous one, not the original.
	 */
	public void testChangeRoot() {
		Node nodes[] = new Node[11];
		nodes[0] = new Node(0 + "", 0.08, 0.2);
		nodes[1] = new Node(1 + "", 0.06, 0.4);
		nodes[2] = new Node(2 + "", 0.06, 0.3);
		nodes[3] = new Node(3 + "", 0.05, 0.6);
		nodes[4] = new Node(4 + "", 0.6, 0.3);
		nodes[5] = new Node(5 + "", 0.1, 0.1);
		nodes[6] = new Node(6 + "", 0.05, 0.1);
		nodes[7] = new Node(7 + "", 0.05, 0.1);
		nodes[8] = new Node(8 + "", 0.05, 0.1);
		nodes[9] = new Node(9 + "", 0.05, 0.1);
		nodes[10] = new Node(10 + "", 0.05, 0.1);

		Edge e1 = new Edge(1 + "", nodes[0], nodes[1], 1.0, 1.0, 1.0, 1.0);
		Edge e2 = new Edge(2 + "", nodes[0], nodes[2], 2.0, 2.0, 2.0, 2.0);
		Edge e3 = new Edge(3 + "", nodes[0], nodes[3], 3.0, 3.0, 3.0, 3.0);
		Edge e4 = new Edge(4 + "", nodes[3], nodes[4], 4.0, 4.0, 4.0, 4.0);
		Edge e5 = new Edge(5 + "", nodes[3], nodes[5], 5.0, 5.0, 5.0, 5.0);
		Edge e6 = new Edge(6 + "", nodes[5], nodes[6], 6.0, 6.0, 6.0, 6.0);
		Edge e7 = new Edge(7 + "", nodes[6], nodes[7], 7.0, 7.0, 7.0, 7.0);
		Edge e8 = new Edge(8 + "", nodes[6], nodes[8], 8.0, 8.0, 8.0, 8.0);
		Edge e9 = new Edge(9 + "", nodes[6], nodes[9], 9.0, 9.0, 9.0, 9.0);
		Edge e10 = new Edge(10 + "", nodes[6], nodes[10], 10.0, 10.0, 10.0, 10.0);

		Tree t = new Tree(nodes[0]); //the root of the tree is nodes[0]
		t.add(e1);
		t.add(e2);
		t.add(e3);
		t.add(e5);
		t.add(e4);
		t.add(e6);
		t.add(e7);
		t.add(e8);
		t.add(e9);
		t.add(e10);		

		try {
			for (int i = 0; i < nodes.length; i++) {
				t.changeRoot(nodes[i]);
				t.outputVisual("node[" + i + "]_as_root");
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			fail(e.toString());
		}
	}

	/**
	 * Displays the tree before and after removing an edge and after adding it back.
	 */
	public void testRemoveEdge() {
		// Builds a chain in which e2 and e3 name the node already in the tree as their second end,
		// so add must attach from either end.
		Node[] nodes = new Node[4];

		for (int i = 0; i < nodes.length; i++) {
			nodes[i] = new Node(i + "", 1.0, 1.0);
		}

		Edge e1 = new Edge(1 + "", nodes[0], nodes[1], 1.0, 1.0, 1.0, 1.0);
		Edge e2 = new Edge(2 + "", nodes[2], nodes[1], 1.0, 1.0, 1.0, 1.0);
		Edge e3 = new Edge(3 + "", nodes[3], nodes[2], 1.0, 1.0, 1.0, 1.0);

		Tree t = new Tree(nodes[0]);
		t.add(e1);
		t.add(e2);
		t.add(e3);

		System.out.println("\nOrginial");
		t.display();

		// Removes the leaf edge e3 and adds it back; the result is only printed, so this test
		// checks nothing beyond running without an exception.
		t.remove(e3);

		System.out.println("\nAfter removal");
		t.display();

		t.add(e3);

		System.out.println("\nAfter add back");
		t.display();
	}
} // class TreeTest
