package momo.multitree.simulation;

import momo.multitree.algo.AllTreeVisitor;
import momo.multitree.algo.CostLastTree;
import momo.multitree.structure.Tree;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Validate the trees to see whether they are the max trees (tree whose lat,
 * cost and stab are not below those of the best trees).
 */
public class DijkstraValidator implements AllTreeVisitor {

	private Log log = LogFactory.getLog(DijkstraValidator.class);
	/**
	 * Tolerance for floating-point rounding: a value up to 1e-6 below a bound still counts as not
	 * below it.
	 */
	private static final double ACCURACY = 0.000001;

	private Tree bestLatTree; // best tree in terms of latency
	private Tree bestCostTree; // best tree in terms of cost
	private Tree bestStabTree; // best treen in terms of stability

	private double bestLat;
	private double bestCost;
	private double bestStab;

	private CostLastTree costOptimizer;
	private boolean isOptCost = true;
	/**
	 * Stays at MAX_VALUE until some visited tree's cost falls below bestCost.
	 */
	private double actualBestCost = Double.MAX_VALUE;

	public DijkstraValidator(Tree bestLatTree, Tree bestCostTree,
			Tree bestStabTree, CostLastTree costOptimizer) {

		this.bestLatTree = bestLatTree;
		this.bestCostTree = bestCostTree;
		this.bestStabTree = bestStabTree;

		this.costOptimizer = costOptimizer;

		// Bounds are fixed here. Each must use the same measure as visit(), including
		// compCost(false).
		bestLat = bestLatTree.compWeightedLatency();
		bestCost = bestCostTree.compCost(false);
		bestStab = bestStabTree.compStability();
	}

	public void visit(Tree t) {

		double lat = t.compWeightedLatency();
		double cost = t.compCost(false);
		double stab = t.compStability();

		isMax(lat, cost, stab);

	}

	/**
	 * Maximum only if lat, cost and stab of this tree are not below those of
	 * best trees. Broken latency and stability bounds are logged.
	 */
	public boolean isMax(double lat, double cost, double stab) {

		// assuming all smaller
		boolean latSmaller = lat >= bestLat - ACCURACY;
		boolean costSmaller = cost >= bestCost - ACCURACY;
		boolean stabSmaller = stab >= bestStab - ACCURACY;

		// check (it should be all smaller)
		if (!latSmaller)
			log.error("latency broken! bestlat:, " + bestLat + ", lat: " + lat);
		// A cost breach is not logged. It clears isOptCost and keeps the lowest such cost for
		// toString().
		if (!costSmaller) {
			isOptCost = false;
			actualBestCost = Math.min(actualBestCost, cost);
		}
		if (!stabSmaller)
			log.error("stability broken! bestStab:, " + bestStab
					+ ", stab: " + stab);

		if (latSmaller && stabSmaller && costSmaller) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * One comma-separated row: "0, 0, 0" when no visited tree beat bestCost, otherwise 1, the
	 * lowest cost found, then bestCost.
	 */
	public String toString() {
		if (isOptCost) {
			return "0, 0, 0";
		} else {
			return "1" + ", " + actualBestCost
					+ ", " + bestCost;
		}
	}
}
