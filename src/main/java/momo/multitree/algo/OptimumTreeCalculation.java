/*
 * Contract for algorithms that reduce a Graph to one optimum Tree.
 */
package momo.multitree.algo;

import momo.multitree.structure.Graph;
import momo.multitree.structure.Tree;

public interface OptimumTreeCalculation {
	
	public Tree optimumTree(Graph graph);
}
