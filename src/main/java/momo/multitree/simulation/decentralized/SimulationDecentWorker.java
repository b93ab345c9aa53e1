/*
 * Builds a reference tree with LatencyShortestPathDecent and registers a DijkstraValidatorDecent
 * holding it on a JackAlgo. run then drives generateSpanningGraph over the graph and returns the
 * validator's string.
 */
package momo.multitree.simulation.decentralized;

import momo.multitree.algo.decentralized.LatencyShortestPathDecent;
import momo.multitree.structure.Graph;
import momo.multitree.structure.Tree;
import momo.multitree.util.JackAlgo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SimulationDecentWorker {
	
	private Log log = LogFactory.getLog(getClass());
	
	private Graph orgGraph;

	private Tree bestLatTree;

	private JackAlgo algo;
	
	private DijkstraValidatorDecent validator;
	
	public SimulationDecentWorker(Graph g) {
		this.orgGraph = g;
		
		LatencyShortestPathDecent latTest = new LatencyShortestPathDecent();
		bestLatTree = latTest.optimumTree(orgGraph);

		algo = new JackAlgo();
		// The validator is the only visitor on this JackAlgo, so run's output comes from it alone.
		validator = new DijkstraValidatorDecent(bestLatTree);
		algo.addVisitor(validator);
		
	}
	
	public String run() {
		algo.generateSpanningGraph(orgGraph);
		
		return validator.toString();
	}
	
}
