package momo.multitree.algo;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import momo.multitree.structure.Edge;
import momo.multitree.structure.Graph;
import momo.multitree.structure.Node;
import momo.multitree.structure.Tree;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * It is an improved version of the shortest path tree. This algorithm
 * calculates a latency optimum tree for each node as the source and chooses
 * the best as the final tree.
 * Start from each node as the root, nodes (S) have been in the tree Tm=(S, Et), Q contains the nodes outside
 * the tree. Add the node with minimum latency compared to the other nodes in Q to the tree, use the
 * latency as the label for the new added node.
 * 
 * <p>Find a latency optimum tree for each node as the source and select the
 * tree with the lowest weighted latency as the output.</p>
 *
 */
public class LatencyShortestPath extends ModifiedDijkstra {


	@SuppressWarnings("unused")
	private Log log = LogFactory.getLog(CostShortestPath.class);
	
	public LatencyShortestPath() {
		super();
	}
	
	/**
	 * Same all-roots selection as LatencyDijkstra: lowest weighted latency wins, ties keep the
	 * earlier root, and an empty graph gives null.
	 */
	public Tree optimumTree(Graph graph) {
		Node[] nodes = graph.getNodes().toArray(new Node[0]);
		if (nodes.length== 0) {
			return null;
		}
		
	    Tree initTree = this.optimumTree(graph, nodes[0]);

	    for (int i = 1; i < nodes.length; i++) {
		    Tree nextTree = this.optimumTree(graph, nodes[i]);
		    if ( initTree.compWeightedLatency() > nextTree.compWeightedLatency() ) {
		    	initTree = nextTree;
		    }

	    }
	    
	    return initTree;
	}

	@Override
	public double calObjCost(LinkedHashSet<Node> S, Node node,
			LinkedHashSet<Edge> Et, Edge edgeToAdd, 
			LinkedHashMap<Node, Double> labels) {
		// The end of edgeToAdd that is not node is the one already in the tree.
		Node inTree = null;
		if (edgeToAdd.getHeadNode().equals(node)) {
			inTree = edgeToAdd.getTailNode();
		} else {
			inTree = edgeToAdd.getHeadNode();
		}
		
		// The in-tree node always has a label: the root starts at 0.0, and ModifiedDijkstra clears
		// labels only for nodes in Q. The label is a path sum. For example, an in-tree label of 3
		// and an edge latency of 2 from that side give 5.
		double currLatency = labels.get(inTree).doubleValue();
		double adjLatency = currLatency 
			+ edgeToAdd.getLatency(inTree);
		
		return adjLatency;
	}

}
