/*
 * Finds the cheapest spanning tree by building a candidate from each graph node with the inherited
 * optimumTree(graph, root), keeping the one with the lowest compCost(false). It also supplies
 * calObjCost, which scores adding one edge by assembling a tree from the current nodes and edges
 * plus that edge.
 */
package momo.multitree.algo;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import momo.multitree.structure.Edge;
import momo.multitree.structure.Graph;
import momo.multitree.structure.Node;
import momo.multitree.structure.Tree;

/**
 * Obtains the minimum cost spanning tree for a given graph.
 *
 */
public class CostDijkstra extends ModifiedDijkstra implements OptimumTreeCalculation {

	public Tree optimumTree(Graph graph) {
		Node[] nodes = graph.getNodes().toArray(new Node[0]);
		
		// An empty graph gives null.
		if (nodes.length == 0)
			return null;
		else {
			Tree initTree = optimumTree(graph, nodes[0]);

			for (int i = 1; i < nodes.length; i++) {
				Tree nextTree = optimumTree(graph, nodes[i]);
				// A strict comparison keeps the earlier tree on a tie.
				if (initTree.compCost(false) > nextTree.compCost(false))
					initTree = nextTree;
			}
			return initTree;
		}
	}
	
	public double calObjCost(
			LinkedHashSet<Node> S, Node node, 
			LinkedHashSet<Edge> Et, Edge edgeToAdd,
			LinkedHashMap<Node, Double> labels) {

		Node[] nodes = S.toArray(new Node[0]);
		// A LinkedHashSet keeps insertion order, so the root is the first node added to S; S must
		// not be empty.
		Node root = nodes[0];
		Graph g = new Graph();
		for (Node n : nodes)
			g.add(n);
		
		g.add(node);
		for (Edge e : Et)
			g.add(e);
		
		g.add(edgeToAdd);
		
		Tree tree = new Tree(root, g);
		
		return tree.compCost();
	}

}
