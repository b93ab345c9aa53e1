package momo.multitree.algo;

import momo.multitree.structure.Graph;
import momo.multitree.structure.Node;
import momo.multitree.structure.Tree;

/**
 * Computes a minimum cost multicast tree by building a tree with each node
 * as the root and keeping the one with the lowest cost.
 *
 */
public class KrzyAlgo {

	private Graph g;
	private CostLastTree bestOptimizer;
	
	
	public KrzyAlgo(Graph g) {
		this.g = g;
	}
	
	/**
	 * Builds a CostLastTree from every node as root and keeps the one with the lowest
	 * compCost(false). The comparison is strict, so among equal costs the earliest root wins.
	 * Returns null for an empty graph, and getOptimizer then returns null.
	 */
	public Tree optimumTree() {
		Node[] nodes = g.getNodes().toArray(new Node[0]);
		if (nodes.length == 0) {
			return null;
		}
		
		CostLastTree optimizer = new CostLastTree(g, nodes[0]);
		Tree initTree = optimizer.makeLast();
		// bestOptimizer must change together with initTree so that getOptimizer matches the
		// returned tree.
		bestOptimizer = optimizer;
		
		for (int i = 1; i < nodes.length; i++) {
			optimizer = new CostLastTree(g, nodes[i]);
			Tree nextTree = optimizer.makeLast();
			if (initTree.compCost(false) > nextTree.compCost(false)) {
				initTree = nextTree;
				bestOptimizer = optimizer;
			}
		}
				
		return initTree;
	}
	
	
	/**
	 * Get the optimizer corresponding to the minimum cost multicast tree.
	 * The optimizer may be useful for subsequent multicast formation, find the 
	 * best path for each destination node for a given source node in the multicast
	 * tree.
	 */
	public CostLastTree getOptimizer() {
		return this.bestOptimizer;
	}
}
