/*
 * Builds three reference trees for one graph, hands them to three visitors registered on a
 * JackAlgo, and drives JackAlgo's generateSpanningGraph over the graph. The constructor does all
 * the setup. run generates, validates edges on the best tree and returns the two visitors'
 * strings, while runSimulation only generates. getBestTree generates nothing itself; it reads the
 * GlobalOptTree visitor, so its result comes from a prior run or runSimulation.
 */
package momo.multitree.simulation;

import momo.multitree.algo.EdgesMstSptValidator;
import momo.multitree.algo.EdmundAlgo;
import momo.multitree.algo.KrzyAlgo;
import momo.multitree.algo.LatencyShortestPath;
import momo.multitree.structure.Graph;
import momo.multitree.structure.Tree;
import momo.multitree.util.JackAlgo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SimulationWorker {
	
	private Log log = LogFactory.getLog(SimulationWorker.class);
	
	private Graph orgGraph;

	private Tree bestLatTree;
	private Tree bestCostTree;
	private Tree bestStabTree;

	private JackAlgo algo;
	
	private GlobalOptTree globalOptTree;
	private DijkstraValidator validator;
	private EdgesMstSptValidator edgeValidator;
	
	public SimulationWorker(Graph g) {
		this.orgGraph = g;
		
		LatencyShortestPath latTest = new LatencyShortestPath();
		bestLatTree = latTest.optimumTree(orgGraph);
		KrzyAlgo costTest = new KrzyAlgo(orgGraph);
		bestCostTree = costTest.optimumTree();
		EdmundAlgo stabTest = new EdmundAlgo(orgGraph);
		bestStabTree = stabTest.optimumTree();

		algo = new JackAlgo();
		
		globalOptTree = new GlobalOptTree(bestLatTree, bestCostTree, bestStabTree);
		// All three visitors go onto the same JackAlgo, in this order, before any generation
		// starts.
		algo.addVisitor(globalOptTree);
		
		// Besides the three trees, this validator gets the optimizer from the same KrzyAlgo
		// instance that built the cost tree.
		validator = new DijkstraValidator(bestLatTree, bestCostTree, bestStabTree, costTest.getOptimizer());
		algo.addVisitor(validator);
		
		edgeValidator = new EdgesMstSptValidator(orgGraph);
		algo.addVisitor(edgeValidator);
	}
	
	public String run() {
		algo.generateSpanningGraph(orgGraph);
		// logs the best cost trees that use an edge outside the MST and SPT
		edgeValidator.validateOnBestTree();
		
		return globalOptTree.toString() + ", " + validator.toString();
	}
	
	/**
	 * Same generation as run, without the edge validation or the summary string; the result is
	 * then read through getBestTree.
	 */
	public void runSimulation() {
		algo.generateSpanningGraph(orgGraph);
	}
	
	public Tree getBestTree() {
		return globalOptTree.getBestTree();
	}

}
