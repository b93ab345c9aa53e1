/*
 * Compares, for each listed dataset graph, the best tree from a SimulationWorker run with the best
 * tree from SimulatedAnnealing, and logs the result. runEdgeDiff logs each tree's root id and
 * sorted edge ids side by side. runDistDiff scores both trees by their distance from the best
 * latency, cost and stability of three reference trees, and logs how far apart those distances
 * are. A failure on one file prints its stack trace and the loop moves on to the next file.
 */
package momo.multitree.simulation;

import java.io.FileReader;

import momo.multitree.algo.EdmundAlgo;
import momo.multitree.algo.KrzyAlgo;
import momo.multitree.algo.LatencyShortestPath;
import momo.multitree.structure.Edge;
import momo.multitree.structure.Graph;
import momo.multitree.structure.Tree;
import momo.multitree.util.EdgeQuickSort;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SimulatedDifference {

	private Log log = LogFactory.getLog(SimulatedDifference.class);
	/**
	 * Dataset names are relative to the dataset directory, and both run methods process each one
	 * independently.
	 */
	private String[] filenames = { "5_node_symmetric_dataset_52.txt" };

	public void runEdgeDiff() {
		for (String filename : filenames) {
			try {
				Graph g = new Graph(new FileReader("dataset/" + filename));

				String prefix = filename.substring(0, filename.length() - 4);
				SimulationWorker worker = new SimulationWorker(g);
				worker.runSimulation();
				Tree bestMCTree = worker.getBestTree();

				int maxIteration = 100;
				int maxTrial = 100;
				double temperature = 1.0;
				double factor = 0.95;
				SimulatedAnnealing sim = new SimulatedAnnealing(g, maxIteration,
						maxTrial, temperature, factor);
				Tree bestSATree = sim.getBestTree();
				
				// Both edge collections are copied to arrays and sorted with EdgeQuickSort, so the
				// two id lists follow the same order whatever order the sets iterate in.
				Edge[] edgesMC = bestMCTree.getEdges().toArray(new Edge[0]);
				Edge[] edgesSA = bestSATree.getEdges().toArray(new Edge[0]);
				
				EdgeQuickSort.quickSort(edgesMC);
				EdgeQuickSort.quickSort(edgesSA);
				
				StringBuffer buffer = new StringBuffer();
				// The line reads "Root: r|e1|e2, Root: r|e3|e4", with the worker tree first and
				// the annealing tree second.
				buffer.append("Root: " + bestMCTree.getRoot().getId());
				for (Edge e: edgesMC) {
					buffer.append("|" + e.getId());
				}
				buffer.append(", ");
				buffer.append("Root: " + bestSATree.getRoot().getId());
				for (Edge e: edgesSA) {
					buffer.append("|" + e.getId());
				}
				
				log.info(filename + ", " + buffer.toString());
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void runDistDiff() {
		log.debug("Start of Dist Diff test");
		for (String filename : filenames) {
			try {
				Graph g = new Graph(new FileReader("dataset/" + filename));

				// calc the bound
				LatencyShortestPath latTest = new LatencyShortestPath();
				Tree bestLatTree = latTest.optimumTree(g);
				KrzyAlgo costTest = new KrzyAlgo(g);
				Tree bestCostTree = costTest.optimumTree();
				EdmundAlgo stabTest = new EdmundAlgo(g);
				Tree bestStabTree = stabTest.optimumTree();
				double bestLat = bestLatTree.compWeightedLatency();
				// Each worst bound is the larger of the other two reference trees' values; for
				// example, worstLat is the higher weighted latency of the KrzyAlgo and EdmundAlgo
				// trees.
				double worstLat = bestCostTree.compWeightedLatency() > bestStabTree
						.compWeightedLatency() ? bestCostTree
						.compWeightedLatency() : bestStabTree
						.compWeightedLatency();
				double bestCost = bestCostTree.compCost(false);
				double worstCost = bestLatTree.compCost(false) > bestStabTree
						.compCost(false) ? bestLatTree.compCost(false)
						: bestStabTree.compCost(false);
				double bestStab = bestStabTree.compStability();
				double worstStab = bestLatTree.compStability() > bestCostTree
						.compStability() ? bestLatTree.compStability()
						: bestCostTree.compStability();

				SimulationWorker worker = new SimulationWorker(g);
				worker.runSimulation();
				
				Tree bestMCTree = worker.getBestTree();

				int maxIteration = 100;
				int maxTrial = 105;
				double temperature = 1.0;
				double factor = 0.95;
				SimulatedAnnealing sim = new SimulatedAnnealing(g, maxIteration,
						maxTrial, temperature, factor);
				Tree bestSATree = sim.getBestTree();

				double distMC = dist(bestMCTree, bestLat, worstLat, bestCost,
						worstCost, bestStab, worstStab);
				double distSA = dist(bestSATree, bestLat, worstLat, bestCost,
						worstCost, bestStab, worstStab);
				
				// A positive diff means the annealing tree lies farther from the best point than
				// the worker tree. errorPercentage is that gap as a fraction of distMC, so a
				// distMC of 0 gives Infinity or NaN from double division.
				double diff = distSA - distMC;
				double errorPercentage = diff / distMC;
				log.debug(filename + ", " + diff + ", " + errorPercentage);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Euclidean distance from the point where every metric equals its best. Each metric is scaled
	 * as (value - best) / (worst - best), so best maps to 0 and worst to 1, and a zero range adds
	 * 0 instead of dividing by zero. Example: lat 12 with bounds 10..20 gives 0.2, cost at its
	 * best gives 0, and stab 30 with bounds 20..30 gives 1, so the distance is sqrt(0.04 + 1) ≈
	 * 1.02.
	 */
	private double dist(Tree t, double bestLat, double worstLat,
			double bestCost, double worstCost, double bestStab, double worstStab) {
		double lat = t.compWeightedLatency();
		double cost = t.compCost(false);
		double stab = t.compStability();
		double latT = worstLat - bestLat == 0 ? 0 : (lat - bestLat)
				/ (worstLat - bestLat);
		double costT = worstCost - bestCost == 0 ? 0 : (cost - bestCost)
				/ (worstCost - bestCost);
		double stabT = worstStab - bestStab == 0 ? 0 : (stab - bestStab)
				/ (worstStab - bestStab);

		double dist = Math.sqrt(Math.pow(latT, 2) + Math.pow(costT, 2)
				+ Math.pow(stabT, 2));

		return dist;
	}

	/**
	 * Runs only the edge comparison; runDistDiff is not reached from here.
	 */
	public static void main(String[] args) {
		SimulatedDifference app = new SimulatedDifference();

		app.runEdgeDiff();
	}

}
