/*
 * Builds a four-node square with one expensive diagonal and runs JackAlgo over it with an
 * EdgesMstSptValidator as visitor. It then checks that the best tree passes validation, and that a
 * hand-made tree using the diagonal does not.
 */
package momo.multitree.algo;

import junit.framework.TestCase;

import momo.multitree.structure.Edge;
import momo.multitree.structure.Graph;
import momo.multitree.structure.Node;
import momo.multitree.structure.Tree;
import momo.multitree.util.JackAlgo;

public class EdgesMstSptValidatorTest extends TestCase {

	/**
	 * square a-b-c-d with the costly diagonal a-c
	 */
	public void testValidateOnBestTree() {
		Node a = new Node("a", 0.25, 1);
		Node b = new Node("b", 0.25, 1);
		Node c = new Node("c", 0.25, 1);
		Node d = new Node("d", 0.25, 1);
		Edge ab = new Edge("ab", a, b, 1, 1, 1, 1);
		Edge bc = new Edge("bc", b, c, 1, 1, 1, 1);
		Edge cd = new Edge("cd", c, d, 1, 1, 1, 1);
		// The side da carries 2 where the other sides carry 1, so the square's edges are not all
		// equal.
		Edge da = new Edge("da", d, a, 2, 2, 1, 1);
		// The diagonal ac carries 9, far more than any side.
		Edge ac = new Edge("ac", a, c, 9, 9, 1, 1);
		Graph g = new Graph();
		g.add(ab);
		g.add(bc);
		g.add(cd);
		g.add(da);
		g.add(ac);

		// The validator is attached as a visitor before generateSpanningGraph, so it sees the
		// trees the algorithm produces.
		EdgesMstSptValidator validator = new EdgesMstSptValidator(g);
		JackAlgo algo = new JackAlgo();
		algo.addVisitor(validator);
		algo.generateSpanningGraph(g);
		assertTrue(validator.validateOnBestTree());

		// the diagonal is neither in the MST nor in the SPT
		Tree withDiagonal = new Tree(a);
		withDiagonal.add(ac);
		withDiagonal.add(ab);
		withDiagonal.add(cd);
		assertFalse(validator.validateOnBestTree(withDiagonal, false));
	}
}
