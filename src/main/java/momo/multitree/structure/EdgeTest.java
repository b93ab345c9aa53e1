/*
 * JUnit 3 tests of Edge. Before each test, setUp builds a fresh edge between two nodes, with a
 * different cost and latency in each direction. The tests then check that the getters pick the
 * value for the direction leaving the node they are given.
 */
package momo.multitree.structure;

import junit.framework.TestCase;

public class EdgeTest extends TestCase {
	private Edge edge;
	private Node node1;
	private Node node2;
	private double cost12;
	private double cost21;
	private double lat12;
	private double lat21;

	/* (non-Javadoc)
	 * @see junit.framework.TestCase#setUp()
	 */
	protected void setUp() throws Exception {
		super.setUp();
		node1 = new Node("1", 1, 1);
		node2 = new Node("2", 1, 1);
		cost12 = 20;
		cost21 = 10;
		lat12 = 15;
		lat21 = 30;
		// Costs come before latencies in the constructor. All four values differ, so any swapped
		// argument fails a test.
		edge = new Edge("1", node1, node2, cost12, cost21, lat12, lat21);
	}

	/* (non-Javadoc)
	 * @see junit.framework.TestCase#tearDown()
	 */
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testNextNode() {
		assertEquals(node2, edge.nextNode(node1));
	}

	public void testGetHeadNode() {
		assertEquals(node1, edge.getHeadNode());
	}

	public void testGetTailNode() {
		assertEquals(node2, edge.getTailNode());
	}
	
	public void testGetCost() {
		// Boxing makes assertEquals compare the doubles exactly, with no delta.
		assertEquals(Double.valueOf(cost12), Double.valueOf(edge.getCost(node1)));
		assertEquals(Double.valueOf(cost21), Double.valueOf(edge.getCost(node2)));
	}

	public void testGetLatency() {
		assertEquals(Double.valueOf(lat12), Double.valueOf(edge.getLatency(node1)));
		assertEquals(Double.valueOf(lat21), Double.valueOf(edge.getLatency(node2)));
	}
}
