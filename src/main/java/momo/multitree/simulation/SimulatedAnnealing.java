package momo.multitree.simulation;

import java.util.Random;
import java.util.Set;
import java.util.Vector;

import momo.multitree.algo.EdmundAlgo;
import momo.multitree.algo.KrzyAlgo;
import momo.multitree.algo.LatencyShortestPath;
import momo.multitree.structure.Edge;
import momo.multitree.structure.Graph;
import momo.multitree.structure.Node;
import momo.multitree.structure.Tree;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A naive Simulated Annealing algorithm for optimum tree. 
 */
public class SimulatedAnnealing {

	static final int DEFAULT_MAXITERATION = 100;
	static final int DEFAULT_MAXTRIAL = 100;
	static final double DEFAULT_TEMPERATURE = 100;
	static final double DEFAULT_FACTOR = 0.95;
	private Log log = LogFactory.getLog(SimulatedAnnealing.class);
	private Graph g;

	private Tree bestLatTree; // best tree in terms of latency
	private Tree bestCostTree; // best tree in terms of cost
	private Tree bestStabTree; // best treen in terms of stability
	private Tree initBestTree;
						
	
	private double bestLat;
	private double bestCost;
	private double bestStab;

	private double worstLat;
	private double worstCost;
	private double worstStab;
	private double minDist = Double.POSITIVE_INFINITY;

	private final long RANDOM_SEED = 894563218;

	private Random rand;
	private long seed;

	private int maxIteration;
	private int maxTrial;
	private double temperature;
	private double factor;

	/**
	 * 
	 * @param maxIteration Number of iteration
	 * @param maxTrial  trial times
	 * @param temperature Initial temperature
	 * @param factor alpha in equation temperature = temperature * a..
	 */
	public SimulatedAnnealing(Graph g, int maxIteration, int maxTrial,
			double temperature, double factor) {

		this.g = g;
		this.maxIteration = maxIteration;
		this.maxTrial = maxTrial;
		this.temperature = temperature;
		this.factor = factor;

		setup();
		initBestTree();

		seed = RANDOM_SEED;
		rand = new Random(seed);
	}

	public SimulatedAnnealing(Graph g) {
		this(g, DEFAULT_MAXITERATION, DEFAULT_MAXTRIAL, DEFAULT_TEMPERATURE,
				DEFAULT_FACTOR);
	}

	public Tree getBestTree() {
		return getBestTree(maxIteration, maxTrial, temperature, factor);
	}

	public Tree getBestLatTree() {
		return bestLatTree;
	}

	public Tree getBestCostTree() {
		return bestCostTree;
	}

	public Tree getBestStabTree() {
		return bestStabTree;
	}

	/**
	 * Setup bestVector and normalization domain
	 */
	private void setup() {

		// for latency
		LatencyShortestPath latTest = new LatencyShortestPath();
		this.bestLatTree = latTest.optimumTree(g);

		// for cost
		KrzyAlgo costTest = new KrzyAlgo(g);
		this.bestCostTree = costTest.optimumTree();

		// for stability
		EdmundAlgo stabTest = new EdmundAlgo(g);
		this.bestStabTree = stabTest.optimumTree();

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
	}

	/**
	 * The Simulated Annealing algorithm.
	 */
	private Tree getBestTree(int maxIteration, int maxTrial,
			double temperature, double factor) {

		// initialize a solution S, validity phase and a temperature..
		Tree bestTree = initBestTree;
		double initBestFitness = dist(initBestTree);
		Tree curTree = bestTree;
		double curFitness = initBestFitness;

		for (int iteration = 0; iteration < maxIteration; ++iteration) {
			// reduce temperature
			temperature = factor * temperature;

			for (int trial = 0; trial < maxTrial; ++trial) {
				Tree newTree = swap(curTree);

				double newFitness = dist(newTree);

				// only record this best, this is not applying the SA...
				if (newFitness < initBestFitness) {
					bestTree = newTree;
					initBestFitness = newFitness;
				} else {
					double random = rand.nextDouble();
					double probability = Math.exp((curFitness - newFitness)
							/ temperature);
					if (probability > random) {
						curTree = newTree;
						curFitness = newFitness;
					}
				}
				log.debug(iteration + " " + " "
						+ temperature + " " + trial + " " + curFitness);
			}

		}

		return bestTree;
	}

	private double dist(Tree t) {
		double lat = t.compWeightedLatency();
		double cost = t.compCost(false);
		double stab = t.compStability();

		double latT = (lat - bestLat) / (worstLat - bestLat);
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

	private void initBestTree() {

		double e1 = dist(bestLatTree);
		double e2 = dist(bestCostTree);
		double e3 = dist(bestStabTree);

		if (e1 < e2) {
			if (e1 < e3)
				initBestTree = bestLatTree;
			else
				initBestTree = bestStabTree;
		} else {
			if (e2 < e3)
				initBestTree = bestCostTree;
			else
				initBestTree = bestStabTree;
		}

	}

	/**
	 * Swap a branch (edge) or swap a root (node)?
	 */
	private Tree swap(Tree tree) {

		// first
		// decide to swap branch or root. Depends on the # of edges and nodes
		int noOfNodes = tree.getNoOfNodes();
		int noOfEdges = tree.getNoOfEdges();

		double probOfEdge = ((double) noOfEdges) / (noOfEdges + noOfNodes);
		double prob = rand.nextDouble();

		Tree newTree;
		if (prob <= probOfEdge) {
			// swap an edge
			newTree = swapBranch(tree);
		} else {
			// swap a root
			newTree = swapRoot(tree);
		}

		return newTree;
	}

	private Tree swapRoot(Tree tree) {

		// clone (to create the neighbour)
		Tree newTree = tree.clone();

		// change a root
		Node[] nodes = newTree.getNodes().toArray(new Node[0]);
		int pos = getRandNo(0, nodes.length - 1);

		newTree.changeRoot(nodes[pos]);
		return newTree;
	}

	/**
	 * Swap a branch: replace a random tree edge with a random graph edge that
	 * does not form a cycle.
	 */
	private Tree swapBranch(Tree tree) {
		Tree newTree = tree.clone();
		boolean swap = false;

		// select an edge from the tree to be removed
		Vector<Edge> toRemove = getTreeEdges(newTree);
		int posToRemove = getRandNo(0, toRemove.size() - 1);
		Edge removalEdge = toRemove.remove(posToRemove);

		// select an edge from the graph to be swapped
		Vector<Edge> toSwap = getRemainingEdges(newTree);

		// remove from tree
		newTree.remove(removalEdge);

		// do a while loop until to check validity
		while (!swap && toSwap.size() > 0) {
			int posToSwap = getRandNo(0, toSwap.size() - 1);
			Edge swapEdge = toSwap.remove(posToSwap);
			if (!newTree.hasCycle(swapEdge)) {
				newTree.add(swapEdge);
				swap = true;
			}
		}

		if (!swap) {
			newTree.add(removalEdge);
		}

		return newTree;
	}

	private Vector<Edge> getRemainingEdges(Tree tree) {
		Vector<Edge> vec = new Vector<Edge>();

		Set<Edge> graphSet = g.getEdges();
		for (Edge e : graphSet) {
			if (!tree.contains(e)) {
				vec.add(e);
			}
		}

		return vec;
	}

	private Vector<Edge> getTreeEdges(Tree tree) {
		Vector<Edge> vec = new Vector<Edge>();
		Set<Edge> treeSet = tree.getEdges();

		vec.addAll(treeSet);
		return vec;
	}

	/**
	 * Get a random number in the range of lower bound and upper bound,
	 * inclusive.
	 * 
	 * @param low lower bound
	 * @param high upper bound
	 * @return a random number between low and high
	 */
	public int getRandNo(int low, int high) {
		return rand.nextInt(high - low + 1) + low;
	}
}
