package momo.multitree.algo;

import momo.multitree.structure.Tree;

/**
 * Performs an action based on the tree
 *
 */
public interface AllTreeVisitor {
	
	public void visit(Tree tree);

}
