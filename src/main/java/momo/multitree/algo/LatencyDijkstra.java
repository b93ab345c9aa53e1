package momo.multitree.algo;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import momo.multitree.structure.Edge;
import momo.multitree.structure.Graph;
import momo.multitree.structure.Node;
import momo.multitree.structure.Tree;

/**
 * Calculate latency optimum tree, the weighted latency of the tree is 
 * minimized. 
 * Start from each node as the root, nodes (S) have been in the tree Tm=(S, Et), Q contains the nodes outside
 * the tree. Add the node with minimum latency compared to the other nodes in Q to the tree, use the
 * latency as the label for the new added node.
 * 
 *
 */
public class LatencyDijkstra extends ModifiedDijkstra implements
	OptimumTreeCalculation {

	@Override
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
			LinkedHashSet<Edge> Et, Edge edgeToAdd, LinkedHashMap<Node, Double> labels) {
		Node[] nodes = S.toArray(new Node[0]);
		// The first element of S is the root, because ModifiedDijkstra puts the root into the
		// insertion-ordered S first.
		Node root = nodes[0];
		
		// The label is the weighted latency of the whole candidate tree, rebuilt for every
		// candidate edge, so it can change as S grows. The labels argument is not used.
		Graph g = new Graph();
		for (Node n : nodes) {
			g.add(n);
		}
		g.add(node);
		for (Edge e : Et) {
			g.add(e);
		}
		g.add(edgeToAdd);
		
		Tree tree = new Tree(root, g);
		return tree.compWeightedLatency();
	}

	
}
