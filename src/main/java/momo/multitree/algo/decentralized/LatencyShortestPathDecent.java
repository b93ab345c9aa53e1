package momo.multitree.algo.decentralized;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import momo.multitree.algo.ModifiedDijkstra;
import momo.multitree.algo.OptimumTreeCalculation;
import momo.multitree.structure.Edge;
import momo.multitree.structure.Graph;
import momo.multitree.structure.Node;
import momo.multitree.structure.Tree;

/**
 * A variation of the Dijkstra algorithm (ModifiedDijkstra) where the objective
 * cost is the path from the root (modified: for decentralized version)
 * 
 * <p>
 * Steps (n2n)
 * <ul>
 * <li>1. Pick a starting node
 * <li>2. calc latency for that pair
 * <li>3. find its shortest path
 * </ul>
 */
public class LatencyShortestPathDecent extends ModifiedDijkstra implements
		OptimumTreeCalculation {

	/**
	 * Builds a tree rooted at every node and keeps the one with the lowest
	 * decentralized weighted latency.
	 */
	public Tree optimumTree(Graph graph) {
		Node[] nodes = graph.getNodes().toArray(new Node[0]);

		// An empty graph yields null rather than a tree, so callers must check for it.
		if (nodes.length == 0) {
			return null;
		}

		Tree initTree = optimumTree(graph, nodes[0]);

		// The first node's tree is the baseline. The strict comparison keeps the earlier root on
		// ties, so the result follows the node order of getNodes().
		for (int i = 1; i < nodes.length; ++i) {
			Tree nextTree = optimumTree(graph, nodes[i]);

			// compare the weighted latency of these two trees
			if (initTree.compDecentWeightedLatency() > nextTree.compDecentWeightedLatency()) {
				initTree = nextTree;
			}
		}

		return initTree;

	}

	// get the connection of this node and its adjacent node (a form of lat)
	public double calObjCost(LinkedHashSet<Node> S, Node node,
			LinkedHashSet<Edge> Et, Edge edgeToAdd,
			LinkedHashMap<Node, Double> labels) {

		Node inTree = null;

		// 1. retrieve node in tree
		if (edgeToAdd.getHeadNode().equals(node)) {
			inTree = edgeToAdd.getTailNode();
		} else {
			inTree = edgeToAdd.getHeadNode();
		}

		// 2. retrive current latency
		double currLatency = labels.get(inTree);
		// labels must already hold inTree, or unboxing fails. Example: label 5 plus edge latency 3
		// from inTree gives 8.
		double adjLatency = currLatency + edgeToAdd.getLatency(inTree);

		return adjLatency;

	}
}
