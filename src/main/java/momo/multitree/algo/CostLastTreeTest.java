/*
 * JUnit 3 tests for CostLastTree on small graphs that are either parsed from text (node count,
 * node lines, edge count, edge lines) or assembled node by node and edge by edge. Each test builds
 * a Graph and constructs CostLastTree with that graph and a root. Some tests call makeLast to get
 * a whole tree. Others drive the steps separately: computeDistances turns an existing Tree into a
 * per-node distance map, and addToSptPath takes that tree, a node and the map and changes the
 * tree's parent links in place. The assertions check parent links, edge counts or the total from
 * compCost.
 */
package momo.multitree.algo;

import java.io.StringReader;
import java.util.HashMap;

import junit.framework.TestCase;

import momo.multitree.structure.Edge;
import momo.multitree.structure.Graph;
import momo.multitree.structure.Node;
import momo.multitree.structure.Tree;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CostLastTreeTest extends TestCase {
	
	/**
	 * Only testMalicious uses this logger, to print the resulting tree at debug level.
	 */
	Log log = LogFactory.getLog (CostLastTreeTest.class);

	@Override
	protected void setUp() throws Exception {
		super.setUp ();
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown ();
	}

	public void testMalicious () throws Exception {
		// Five nodes and seven edges. Node 4 touches only edge 0, to node 3, so rooting at 4
		// forces that edge into any spanning tree. The line starting with # is part of the text
		// handed to the Graph reader.
		String desc =
			"5\n" +
		    "0, 0.0, 0.47547793433606467, Site ID: 0\n" +
		    "1, 0.4, 0.46532902325999803, Site ID: 1\n" +
		    "2, 0.0, 0.40399051600722824, Site ID: 2\n" +
		    "3, 0.6, 0.32057876662143225, Site ID: 3\n" +
		    "4, 0.0, 0.9435513889955225, Site ID: 3\n" +

		    "7\n" +
		    "0, 4, 3, 10.0, 10.0, 0.0, 0.0, Leaf Edges of Site 3\n" +
		    "1, 0, 1, 441.0, 441.0, 14.0, 14.0, WAN Edges of Site\n" +
		    "2, 0, 2, 424.0, 424.0, 19.0, 19.0, WAN Edges of Site\n" +
		    "3, 0, 3, 459.0, 459.0, 16.0, 16.0, WAN Edges of Site\n" +
		    "4, 1, 2, 268.0, 268.0, 15.0, 15.0, WAN Edges of Site\n" +
		    "5, 1, 3, 417.0, 417.0, 18.0, 18.0, WAN Edges of Site\n" +
		    "6, 2, 3, 485.0, 485.0, 20.0, 20.0, WAN Edges of Site\n" +

		    "#Seed No: 7246914281425875970";
		
		Graph g = new Graph (new StringReader (desc));
		CostLastTree clt = new CostLastTree (g,
		    g. getNode ("4"));
		Tree lastTree =clt. makeLast ();
		log.debug ("lastTree: " + lastTree);
		
		// The tolerance absorbs floating-point rounding in the summed cost.
		assertEquals (54.2, lastTree. compCost (), 0.00001);
	}
	
	public void testComputeDistances () {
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
		Edge bd = new Edge ("3", b, d, 2.0, 2.0, 1.0, 1.0);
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
		
		// Distances are measured along this Prim tree, not along shortest graph paths. The
		// asserted values match tree edges a-b, b-c, b-d, d-e, d-f, e-g and g-h; for example, h =
		// 4+2+1+2+1 = 10 via g, although the graph path a-g-h is only 6.
		Tree mst = new PrimMinSpanTree ().mstCostTree (gr, a);
		CostLastTree clt = new CostLastTree (gr, a);
		HashMap<Node, Double> distances = clt. computeDistances (mst);
		
		assertEquals (0.0, distances. get (a). doubleValue (), 0.00000001);
		assertEquals (4.0, distances. get (b). doubleValue (), 0.00000001);
		assertEquals (7.0, distances. get (c). doubleValue (), 0.00000001);
		assertEquals (6.0, distances. get (d). doubleValue (), 0.00000001);
		assertEquals (7.0, distances. get (e). doubleValue (), 0.00000001);
		assertEquals (7.0, distances. get (f). doubleValue (), 0.00000001);
		assertEquals (9.0, distances. get (g). doubleValue (), 0.00000001);
		assertEquals (10.0, distances. get (h). doubleValue (), 0.00000001);
	}
	
	public void testSwitchSptPath () {
		/*
		 * The tree is built without edge 4-0; adding node 6 to its shortest
		 * path must re-attach node 4 (and with it 3, 5 and 6) directly to 0.
		 */
		Node n[] = new Node[7];
		
		for (int i=0; i<n. length; i++)
			n[i] = new Node (""+i, 8.0/64, 1.0);
		
		Edge e[] = new Edge[n. length];
		
		e[0] = new Edge ("0", n[0], n[1], 1.0, 1.0, 1.0, 1.0);
		e[1] = new Edge ("1", n[0], n[2], 1.0, 1.0, 1.0, 1.0);
		// The 10.0 weight on edge 1-3 puts node 4 at 1+10+2 = 13 from node 0 inside the tree,
		// while the held-back edge 6 reaches it directly at 5.
		e[2] = new Edge ("2", n[1], n[3], 10.0, 10.0, 1.0, 1.0);
		e[3] = new Edge ("3", n[3], n[4], 2.0, 2.0, 1.0, 1.0);
		e[4] = new Edge ("4", n[4], n[5], 3.0, 3.0, 1.0, 1.0);
		e[5] = new Edge ("5", n[4], n[6], 3.0, 3.0, 1.0, 1.0);
		e[6] = new Edge ("6", n[4], n[0], 5.0, 5.0, 1.0, 1.0);
		
		Graph g = new Graph ();
		for (Node node : n)
			g.add (node);
		
		for (Edge edge : e) {
			// e[6] is kept out while the Tree is built and added afterwards, so the tree and the
			// graph given to CostLastTree differ by exactly that edge.
			if (edge != e[6])
				g.add (edge);
		}
		
		// Without e[6] the graph has seven nodes and six edges and is itself a tree, which leaves
		// no choice of edges here.
		Tree t = new Tree (n[0], g);
		
		g.add (e[6]);
		CostLastTree clt = new CostLastTree (g, n[0]);
		HashMap<Node, Double> distances = clt. computeDistances (t);

		// The target is node 6, but its parent stays 4; the change shows higher up, where 4 moves
		// from under 3 to under 0 and 3 now hangs below 4 instead of above it.
		clt. addToSptPath (t, n[6], distances);
		
		assertEquals (null, t. getParent (n[0]));
		assertEquals (n[0], t. getParent (n[1]));
		assertEquals (n[0], t. getParent (n[2]));
		assertEquals (n[4], t. getParent (n[3]));
		assertEquals (n[0], t. getParent (n[4]));
		assertEquals (n[4], t. getParent (n[5]));
		assertEquals (n[4], t. getParent (n[6]));
	}
	
	public void testSptPathOfMovedParent () throws Exception {
		/*
		 * Tree 0-1-2-3 without edge 0-3; putting node 2 on its shortest path
		 * first moves 3 under 0, which hangs 2 under 3 and 1 under 2.
		 */
		String desc =
			"4\n" +
			"0, 0.0, 1.0, a\n" + "1, 0.0, 1.0, b\n" + "2, 0.0, 1.0, c\n" + "3, 0.0, 1.0, d\n" +
			"3\n" +
			"0, 0, 1, 1.0, 1.0, 10.0, 10.0, e\n" +
			"1, 1, 2, 1.0, 1.0, 1.0, 1.0, e\n" +
			"2, 2, 3, 1.0, 1.0, 1.0, 1.0, e\n";
		
		// The parsed graph is the path 0-1-2-3; as in the previous test, the tree is built before
		// edge 0-3 joins the graph.
		Graph g = new Graph (new StringReader (desc));
		Tree t = new Tree (g. getNode ("0"), g);
		g. add (new Edge ("3", g. getNode ("0"), g. getNode ("3"), 1.0, 1.0, 1.0, 1.0));
		CostLastTree clt = new CostLastTree (g, g. getNode ("0"));
		// The expected result reverses the path into 0-3-2-1. The edge count stays at three, so
		// edge 0-1 leaves the tree as 0-3 enters it.
		clt. addToSptPath (t, g. getNode ("2"), clt. computeDistances (t));
		
		assertEquals (3, t. getEdges (). size ());
		assertEquals (g. getNode ("2"), t. getParent (g. getNode ("1")));
		assertEquals (g. getNode ("3"), t. getParent (g. getNode ("2")));
		assertEquals (g. getNode ("0"), t. getParent (g. getNode ("3")));
	}
	
	public void testCheckSpt () {
		Node n[] = new Node[7];
		
		for (int i=0; i<n. length-1; i++)
			n[i] = new Node (""+i, 0.0, 1.0);
		
		// Only node 6 differs from the rest, with 1.0 instead of 0.0 as its second value.
		n[n. length-1] = new Node (""+(n. length-1), 1.0, 1.0);
		Edge e[] = new Edge[n. length];
		
		e[0] = new Edge ("0", n[0], n[1], 1.0, 1.0, 1.0, 1.0);
		e[1] = new Edge ("1", n[1], n[2], 1.0, 1.0, 1.0, 1.0);
		e[2] = new Edge ("2", n[2], n[3], 1.0, 1.0, 1.0, 1.0);
		e[3] = new Edge ("3", n[3], n[4], 1.0, 1.0, 1.0, 1.0);
		e[4] = new Edge ("4", n[4], n[5], 1.0, 1.0, 1.0, 1.0);
		e[5] = new Edge ("5", n[5], n[6], 1.0, 1.0, 1.0, 1.0);
		// Edge 6 closes the seven equal-weight edges into a single ring 0-1-2-3-4-5-6-0, so any
		// spanning tree drops exactly one of them.
		e[6] = new Edge ("6", n[0], n[6], 1.0, 1.0, 1.0, 1.0);
		
		Graph g = new Graph ();
		
		for (Node node : n)
			g. add (node);
		
		for (Edge edge : e)
			g. add (edge);
		
		CostLastTree clt = new CostLastTree (g, n[0]);
		Tree lastTree = clt. makeLast ();
		// The expected tree drops edge 3-4: nodes 1, 2 and 3 run down one side of the ring from 0,
		// and 6, 5 and 4 run down the other.
		assertEquals (null, lastTree. getParent (n[0]));
		assertEquals (n[0], lastTree. getParent (n[1]));
		assertEquals (n[1], lastTree. getParent (n[2]));
		assertEquals (n[2], lastTree. getParent (n[3]));
		assertEquals (n[5], lastTree. getParent (n[4]));
		assertEquals (n[6], lastTree. getParent (n[5]));
		assertEquals (n[0], lastTree. getParent (n[6]));
	}
}
