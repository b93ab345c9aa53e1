package momo.multitree.visual;

import momo.multitree.structure.Tree;

public interface TreeVisualOutput extends VisualOutput{

    /**
     * @param tree the tree to set
     */
    public void setTree(Tree tree);
}
