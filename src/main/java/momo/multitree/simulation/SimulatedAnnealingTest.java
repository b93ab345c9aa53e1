/*
 * Runs simulated annealing on a graph read from the dataset folder and scores the returned tree by
 * its Euclidean distance from the ideal point. That distance uses latency, cost and stability,
 * each scaled against fixed bounds. It prints that score beside a fixed Monte Carlo score and
 * their relative error. It then asserts that the tree spans the graph and is no worse than the
 * three starting trees.
 */
package momo.multitree.simulation;

import java.io.FileReader;

import junit.framework.TestCase;

import momo.multitree.structure.Graph;
import momo.multitree.structure.Tree;

public class SimulatedAnnealingTest extends TestCase{

	public void testGetBestTree() {

		try {

			int maxIteration = 100;
			int maxTrial = 100;
			// With a temperature of 1, after the first 0.95 cooling, a neighbour 0.1 worse is
			// still accepted with probability exp(-0.1/0.95), about 0.90.
			double temperature = 1;
			double factor = 0.95;

			String filename = "10_node_symmetric_dataset_55.txt";

			// The path is resolved against the working directory, so a missing file fails the test
			// through the catch below.
			Graph graph = new Graph(new FileReader("dataset/" + filename));
			SimulatedAnnealing app = new SimulatedAnnealing(graph, maxIteration, maxTrial, temperature, factor);
			Tree bestTree = app.getBestTree();

			// [Simulated Annealing]

			// get parameters 
			double lat = bestTree.compWeightedLatency();
			double cost = bestTree.compCost(false);
			double stab = bestTree.compStability();


			// get bounds 
			double bestLat = 167.2;
			double worstLat = 769.7;
			double bestCost = 151.5;
			double worstCost = 863.0;
			double bestStab = 0.923247405;
			double worstStab = 4.780583679;

			// normalize each parameter (lat, cost, stab)
			double latT = (lat - bestLat) / (worstLat - bestLat);
			if (Double.isNaN(latT) || Double.isInfinite(latT)) {
				latT = 0;
			}

			double costT = (cost - bestCost) / (worstCost - bestCost);
			if (Double.isNaN(costT) || Double.isInfinite(costT)) {
				costT = 0;
			}

			double stabT = (stab - bestStab) / (worstStab - bestStab);
			if (Double.isNaN(stabT) || Double.isInfinite(stabT)) {
				stabT = 0;
			}

			// [Monte Carlo]

			double MC_DistFromIdeaPt = 0.215094736;
			double SA_DistFromIdeaPt = Math.sqrt(Math.pow(latT, 2) + Math.pow(costT, 2) + Math.pow(stabT, 2));
			double diff = SA_DistFromIdeaPt - MC_DistFromIdeaPt;
			// For example, an SA distance of 0.258 gives an error of about 0.2.
			double error = diff / MC_DistFromIdeaPt;
			if (Double.isNaN(error) || Double.isInfinite(error)) {
				error = 0;
			}

			// display
			System.out.println("Lat: " + lat);
			System.out.println("Cost: " + cost);
			System.out.println("Stab: " + stab);

			
			System.out.println("SA: " + SA_DistFromIdeaPt);
			System.out.println("MC: " + MC_DistFromIdeaPt);
			System.out.println("diff: " + diff);
			System.out.println("error: " + error);

			// the best tree spans the graph and is no farther from the ideal
			// point than the trees it starts from
			assertEquals(graph.getNoOfNodes() - 1, bestTree.getNoOfEdges());
			assertTrue(bestTree.isConnectedGraph());
			GlobalOptTree opt = new GlobalOptTree(app.getBestLatTree(), app.getBestCostTree(), app.getBestStabTree());
			assertTrue(opt.dist(bestTree) <= opt.dist(app.getBestLatTree()));
			assertTrue(opt.dist(bestTree) <= opt.dist(app.getBestCostTree()));
			assertTrue(opt.dist(bestTree) <= opt.dist(app.getBestStabTree()));


		} catch (Exception e) {
			e.printStackTrace();
			fail(e.toString());
		}
	}
}
