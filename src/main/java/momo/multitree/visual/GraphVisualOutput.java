package momo.multitree.visual;

import momo.multitree.structure.Graph;

public interface GraphVisualOutput extends VisualOutput {

    /**
     * @param graph the graph to set
     */
    public void setGraph(Graph graph);
}
