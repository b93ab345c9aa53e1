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
 * Modified Dijkstra algorithm to compute the multicast tree for a given set of overlay nodes or
 * called overlay graph G=(V, E). 
 * Multicast models can be defined by implementing calObjCost() method.
 * 
 *
 */
public abstract class ModifiedDijkstra {

	private Log log = LogFactory.getLog(ModifiedDijkstra.class);

	/**
	 * Compute the optimum tree for input graph with the specified root.
	 * @param graph an instance of momo.multitree.structure.Graph.
	 */
	protected Tree optimumTree(Graph graph, Node root){
		Tree tree = new Tree(root);
		
		LinkedHashMap<String,Edge> edges = new LinkedHashMap<String,Edge>();
		LinkedHashSet<Node> S = new LinkedHashSet<Node>();
		LinkedHashSet<Edge> Et = new LinkedHashSet<Edge>();
		LinkedHashMap<Node, Node> pred = new LinkedHashMap<Node, Node>();
		LinkedHashSet<Node> Q = new LinkedHashSet<Node>();
		Q.add(root);
		LinkedHashMap<Node, Double> L = new LinkedHashMap<Node, Double>();
		L.put(root, 0.0);
		
		while (!Q.isEmpty()) {
			Node v = min(Q, L);
			S.add(v);
			// The root has no predecessor, so it adds no edge.
			if (pred.get(v) != null) {
				Et.add(edges.get(pred.get(v).getId()+","+v.getId()));
			}

			/* L needs to be cleared for nodes u in Q because the adjacent
			 * nodes for node v could be the adjacent nodes for node u as
			 * well; labels and predecessors are recomputed below. */
			Q.remove(v);
			for (Edge e : graph.getEdgesOfNode(v)) {
				Node adjV = e.nextNode(v);
				if (!S.contains(adjV)) {
					Q.add(adjV);
				}
			}
			for (Node u : Q) {
				L.remove(u);
			}
			
			for (Node w : S) {
				for (Edge e : graph.getEdgesOfNode(w)) {
					Node u = e.nextNode(w);
					if (!S.contains(u)) {
						// Strict less-than keeps the first edge found among equal costs, following
						// S insertion order and edge order.
						double l = this.calObjCost(S, u, Et, e, L);
						if (L.get(u) == null || l < L.get(u).doubleValue()) {
							L.put(u, l);
							pred.put(u, w);
							edges.put(w.getId()+","+u.getId(), e);
						}

					}
				}
			}
		}
		
		for (Edge edge : Et) {
			tree.add(edge);
		}
		
		return tree;
	}

	/**
	 * Requires a non-empty Q whose nodes all have labels. A missing label would throw when it is
	 * unboxed. Ties return the node added to Q earliest.
	 */
	private Node min(LinkedHashSet<Node> Q, LinkedHashMap<Node, Double> L) {
		Node[] nodes = Q.toArray(new Node[0]);
		if (nodes.length == 1) {
			return nodes[0];
		}
		
		Node retNode = nodes[0];
		for (int i = 1; i < nodes.length; i++) {
			if (L.get(nodes[i]) < L.get(retNode)) {
				retNode = nodes[i];
			}
		}
		return retNode;
	}
	
	/**
	 * Calculate the objective cost used as the label for the node.
	 * @param S set of nodes already added to the tree
	 * @param node the node outside the tree to be reached
	 * @param Et set of edges included in tree constructed with nodes in S. 
	 * @param edgeToAdd edge connecting a node in S with node.
	 * @param labels temporary labels for nodes.
	 */
	public abstract double calObjCost(LinkedHashSet<Node> S, Node node, LinkedHashSet<Edge> Et, 
			Edge edgeToAdd, LinkedHashMap<Node, Double> labels);

}
