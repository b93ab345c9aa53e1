/*
 * Runs a SimulationWorker on a generated six-node graph. It checks that the result line reports no
 * cheaper trees and that the best tree found is a spanning tree.
 */
package momo.multitree.simulation;

import java.io.StringReader;

import junit.framework.TestCase;

import momo.multitree.structure.Graph;
import momo.multitree.structure.Tree;
import momo.multitree.util.GraphGenerator;

public class SimulationWorkerTest extends TestCase {

	public void testRun() throws Exception {
		// GraphGenerator is built from 1 here, as a seed is in GraphGeneratorTest.
		Graph g = new Graph(new StringReader(new GraphGenerator(1).generateGraph(6, true)));
		SimulationWorker worker = new SimulationWorker(g);
		String result = worker.run();

		// no tree is cheaper than the best cost tree
		assertTrue(result, result.endsWith(", 0, 0, 0"));
		Tree best = worker.getBestTree();
		// A spanning tree of n nodes has all n nodes, n-1 edges, and is connected.
		assertEquals(g.getNoOfNodes(), best.getNoOfNodes());
		assertEquals(g.getNoOfNodes() - 1, best.getNoOfEdges());
		assertTrue(best.isConnectedGraph());
	}
}
