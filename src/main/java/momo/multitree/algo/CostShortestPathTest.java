/*
 * JUnit 3 test that builds an eight-node, eleven-edge weighted graph by hand and checks which
 * edges CostShortestPath.optimumTree picks when rooted at node a.
 */
package momo.multitree.algo;

import junit.framework.TestCase;

import momo.multitree.structure.Edge;
import momo.multitree.structure.Graph;
import momo.multitree.structure.Node;
import momo.multitree.structure.Tree;

public class CostShortestPathTest extends TestCase {

	@Override
	protected void setUp() throws Exception {
		super.setUp ();
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown ();
	}

	public void testOptimumTree () {
		Node a = new Node ("0",8.0/64, 1.0);
		Node b = new Node ("1",8.0/64, 1.0);
		Node c = new Node ("2",8.0/64, 1.0);
		Node d = new Node ("3",8.0/64, 1.0);
		Node e = new Node ("4",8.0/64, 1.0);
		Node f = new Node ("5",8.0/64, 1.0);
		Node g = new Node ("6",8.0/64, 1.0);
		Node h = new Node ("7",8.0/64, 1.0);
		
		Edge ab = new Edge ("0", a, b, 4.0, 4.0, 1.0, 1.0);
		Edge bc = new Edge ("1", b, c, 3.0, 3.0, 1.0, 1.0);
		Edge ag = new Edge ("2", a, g, 5.0, 5.0, 1.0, 1.0);
		// Edge b-d weighs 1 here, not 2 as in the CostLastTree distance test, which puts d at 5
		// and both e and f at 6 from a.
		Edge bd = new Edge ("3", b, d, 1.0, 1.0, 1.0, 1.0);
		Edge ch = new Edge ("4", c, h, 4.0, 4.0, 1.0, 1.0);
		Edge de = new Edge ("5", d, e, 1.0, 1.0, 1.0, 1.0);
		Edge df = new Edge ("6", d, f, 1.0, 1.0, 1.0, 1.0);
		Edge ef = new Edge ("7", e, f, 1.0, 1.0, 1.0, 1.0);
		Edge eg = new Edge ("8", e, g, 2.0, 2.0, 1.0, 1.0);
		Edge fh = new Edge ("9", f, h, 2.0, 2.0, 1.0, 1.0);
		Edge gh = new Edge ("10", g, h, 1.0, 1.0, 1.0, 1.0);
		
		Graph gr = new Graph ();
		
		gr.add (a);
		gr.add (b);
		gr.add (c);
		gr.add (d);
		gr.add (e);
		gr.add (f);
		gr.add (g);
		gr.add (h);
		
		gr.add (ab);
		gr.add (bc);
		gr.add (ag);
		gr.add (bd);
		gr.add (ch);
		gr.add (de);
		gr.add (df);
		gr.add (ef);
		gr.add (eg);
		gr.add (fh);
		gr.add (gh);
		
		// The expected edges form the shortest-path tree from a under the first weight pair. Node
		// e is reached by a-b-d-e at 6 rather than a-g-e at 7, and h by a-g-h at 6 rather than
		// through f at 8 or c at 11. Counting hops instead, using the all-1.0 second pair, would
		// favour a-g-e.
		Tree t = new CostShortestPath (). optimumTree (gr, a);
		// Seven edges for eight nodes means the seven containment checks below pin down the edge
		// set exactly.
		assertEquals (7, t. getNoOfEdges ());
		assertEquals (8, t. getNoOfNodes ());
		
		assertTrue (t. getEdges (). contains (ab));
		assertTrue (t. getEdges (). contains (bc));
		assertTrue (t. getEdges (). contains (bd));
		assertTrue (t. getEdges (). contains (de));
		assertTrue (t. getEdges (). contains (df));
		assertTrue (t. getEdges (). contains (ag));
		assertTrue (t. getEdges (). contains (gh));
	}
}
