package momo.multitree.visual;

import java.io.PrintWriter;
import java.util.HashMap;

import momo.multitree.structure.Edge;
import momo.multitree.structure.Graph;
import momo.multitree.structure.Node;

/**
 * PajekGraphOutput writes a graph in Pajek's .net format
 */
public class PajekGraphOutput implements GraphVisualOutput {

    /**
     * the graph to be outputed
     */
    private Graph graph;

    public PajekGraphOutput() {
    }

    /**
     * write the nodes (numbered from 1, labelled by id) and then the edges
     * to visual/Pajek/filename.net
     */
    @Override
    public void output(String filename) throws Exception {
        HashMap<Node, Integer> number = new HashMap<Node, Integer>();
        PrintWriter out = new PrintWriter("visual/Pajek/" + filename + ".net",
                "UTF-8");
        out.println("*Vertices " + graph.getNoOfNodes());
        for (Node node : graph.getNodes()) {
            number.put(node, number.size() + 1);
            out.println(number.get(node) + " \"" + node.getId() + "\"");
        }
        out.println("*Edges");
        for (Edge edge : graph.getEdges()) {
            out.println(number.get(edge.getHeadNode()) + " "
                    + number.get(edge.getTailNode()));
        }
        out.close();
    }

    /**
     * @param g the graph to set
     */
    @Override
    public void setGraph(Graph g) {
        graph = g;
    }
}
