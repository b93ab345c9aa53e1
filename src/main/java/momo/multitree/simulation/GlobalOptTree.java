/*
 * Picks, from the trees it visits, the one closest to an ideal point made of the best latency,
 * cost and stability found in three given trees. The constructor stores those three trees, and
 * setup works out a best and a worst value for each metric, where the worst is the larger value of
 * the other two trees. Setup then visits the three trees, so a best tree always exists. Each later
 * visit scores a tree by normalized Euclidean distance and keeps it only if it is strictly closer
 * than every earlier tree.
 */
package momo.multitree.simulation;

import momo.multitree.algo.AllTreeVisitor;
import momo.multitree.structure.Tree;

/**
 * Pick the tree that is closest to real global opt tree (in terms of lat, cost,
 * and stability)
 */
public class GlobalOptTree implements AllTreeVisitor {

	private Tree bestLatTree; // best tree in terms of latency
	private Tree bestCostTree; // best tree in terms of cost
	private Tree bestStabTree; // best treen in terms of stability
									// (max time to disconnection)

	private double bestLat;
	private double bestCost;
	private double bestStab;

	private double worstLat;
	private double worstCost;
	private double worstStab;

	private double minDist = Double.POSITIVE_INFINITY;
	private Tree bestTree;

	/**
	 * Setup runs here, so all three trees must be non-null, and getBestTree and toString work
	 * right after construction.
	 */
	public GlobalOptTree(Tree bestLatTree, Tree bestCostTree, Tree bestStabTree) {

		this.bestLatTree = bestLatTree;
		this.bestCostTree = bestCostTree;
		this.bestStabTree = bestStabTree;

		setup();
	}

	/**
	 * Setup bestVector and normalization domain
	 */
	public void setup() {

		bestLat = bestLatTree.compWeightedLatency();
		worstLat = bestCostTree.compWeightedLatency() > bestStabTree
				.compWeightedLatency() ? bestCostTree.compWeightedLatency()
				: bestStabTree.compWeightedLatency();

		bestCost = bestCostTree.compCost(false);
		worstCost = bestLatTree.compCost(false) > bestStabTree.compCost(false) ? bestLatTree
				.compCost(false)
				: bestStabTree.compCost(false);

		bestStab = bestStabTree.compStability();
		worstStab = bestLatTree.compStability() > bestCostTree.compStability() ? bestLatTree
				.compStability()
				: bestCostTree.compStability();

		// populate
		this.visit(bestLatTree);
		this.visit(bestCostTree);
		this.visit(bestStabTree);
	}

	public double dist(Tree t) {
		double lat = t.compWeightedLatency();
		double cost = t.compCost(false);
		double stab = t.compStability();

		// Maps the metric onto the best-to-worst span. With bestLat 10, worstLat 20 and lat 15,
		// latT is 0.5. Values outside that span give results below 0 or above 1.
		double latT = (lat - bestLat) / (worstLat - bestLat);
		// When worst equals best, the division gives NaN or infinity, so this metric is scored 0
		// and has no effect on the distance.
		if (Double.isNaN(latT) || Double.isInfinite(latT))
			latT = 0;

		double costT = (cost - bestCost) / (worstCost - bestCost);
		if (Double.isNaN(costT) || Double.isInfinite(costT))
			costT = 0;

		double stabT = (stab - bestStab) / (worstStab - bestStab);
		if (Double.isNaN(stabT) || Double.isInfinite(stabT))
			stabT = 0;

		double dist = Math.sqrt(Math.pow(latT, 2) + Math.pow(costT, 2)
				+ Math.pow(stabT, 2));
		return dist;
	}

	public void visit(Tree t) {

		double curTreeDist = dist(t);
		// Because the test is strictly less-than, the first tree seen wins any tie.
		if (curTreeDist < minDist) {
			minDist = curTreeDist;
			bestTree = t;
		}
	}

	public Tree getBestTree() {
		return bestTree;
	}

	public String toString() {
		return bestLatTree.compWeightedLatency() + ", "
				+ bestLatTree.compCost(false) + ", "
				+ bestLatTree.compStability() + ", "
				+ bestCostTree.compWeightedLatency() + ", "
				+ bestCostTree.compCost(false) + ", "
				+ bestCostTree.compStability() + ", "
				+ bestStabTree.compWeightedLatency() + ", "
				+ bestStabTree.compCost(false) + ", "
				+ bestStabTree.compStability() + ", "
				+ this.bestTree.compWeightedLatency() + ", "
				+ this.bestTree.compCost(false) + ", "
				+ this.bestTree.compStability();
	}
}
