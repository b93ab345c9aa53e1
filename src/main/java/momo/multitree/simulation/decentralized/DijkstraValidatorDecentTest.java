/*
 * Checks DijkstraValidatorDecent in two ways. A whole SimulationDecentWorker run on a generated
 * graph reports nothing. Directly, the validator reports a tree whose decentralized latency beats
 * the tree it was given as best.
 */
package momo.multitree.simulation.decentralized;

import java.io.StringReader;

import junit.framework.TestCase;

import momo.multitree.structure.Edge;
import momo.multitree.structure.Graph;
import momo.multitree.structure.Node;
import momo.multitree.structure.Tree;
import momo.multitree.util.GraphGenerator;

public class DijkstraValidatorDecentTest extends TestCase {

	public void testWorkerFindsNoBetterTree() throws Exception {
		Graph g = new Graph(new StringReader(new GraphGenerator(1).generateGraph(6, true)));
		// An empty result string means no tree was reported.
		assertEquals("", new SimulationDecentWorker(g).run());
	}

	/**
	 * a tree is reported when its decentralized latency beats the best one's
	 */
	public void testVisit() {
		Node a = new Node("a", 1, 1);
		Node b = new Node("b", 1, 1);
		Node c = new Node("c", 1, 1);
		Node d = new Node("d", 1, 1);
		Edge ab = new Edge("ab", a, b, 1, 1, 1, 1);
		Edge bc = new Edge("bc", b, c, 1, 1, 1, 1);
		Edge cd = new Edge("cd", c, d, 1, 1, 1, 1);
		Edge bd = new Edge("bd", b, d, 1, 1, 1, 1);
		// A path a-b-c-d rooted at a: with every edge at 1, d is three hops from the root.
		Tree path = new Tree(a);
		path.add(ab);
		path.add(bc);
		path.add(cd);
		// A star rooted at b reaches a, c and d in one hop each.
		Tree star = new Tree(b);
		star.add(ab);
		star.add(bc);
		star.add(bd);

		// The path is given as the best tree, so it is the baseline that others are compared
		// against.
		DijkstraValidatorDecent validator = new DijkstraValidatorDecent(path);
		validator.visit(path);
		// Visiting the baseline itself adds nothing to the report.
		assertEquals("", validator.toString());
		validator.visit(star);
		// The star does better than the path, so the report begins with "latency broken!".
		assertTrue(validator.toString().startsWith("latency broken!"));
	}
}
