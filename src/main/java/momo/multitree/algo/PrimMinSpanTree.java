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
 * Prim algorithm to compute the minimum spanning tree with lowest cost between member nodes in a tree. In this 
 * application, minimum spanning tree means spanning tree with lowest cost among the member nodes.
 * 
 *
 */
public class PrimMinSpanTree {
	
	private Log log = LogFactory.getLog(PrimMinSpanTree.class);

	
	/**
	 * Calculate the minimum spanning tree of all nodes from the root node for the graph.
	 * @param g An undirect graph of member nodes.
	 */
	public Tree mstCostTree(Graph g, Node root) {
		// The assertion only runs when assertions are enabled. Symmetry matters because the edge
		// cost is read from the head side only.
		assert(g.isSymmetricCost());
		
		Tree mst = new Tree(root);
		LinkedHashSet<Node> visited = new LinkedHashSet<Node>();
		visited.add(root);
		// cache expendable edges, which contains at least one node already added to tree and another node not added yet.
		LinkedHashSet<Edge> neigh = new LinkedHashSet<Edge>(); 
		LinkedHashMap<Node, Double> distances = new LinkedHashMap<Node, Double>();
		for (Edge edge: g.getEdgesOfNode(root)) {
			neigh.add(edge);
			distances.put(edge.nextNode(root), edge.getCost(root));
		}
		
		// Every node must be reachable from root; otherwise no candidate edge remains and minEdge
		// stays null.
		while (visited.size()<g.getNoOfNodes()){
			// Chooses the cheapest edge to an outside node, breaking equal costs by the smaller
			// accumulated distance from root.
			double minCost = Double.POSITIVE_INFINITY;
			double minDist = Double.POSITIVE_INFINITY;
			Edge minEdge = null;
			Node outsideNode; // the node not in mst yet
			for (Edge edge: neigh) {
				// neigh keeps edges whose two ends are both visited; those are skipped below, so
				// the set only grows.
				outsideNode = edge.getHeadNode();
				if (visited.contains(outsideNode)) {
					outsideNode = edge.getTailNode();
				}
				if (!visited.contains(outsideNode)) {
					double currCost = edge.getCost(edge.getHeadNode());
					if (currCost < minCost) {
						minCost = currCost;
						minEdge = edge;
						minDist = distances.get(outsideNode).doubleValue();
					} else if (currCost == minCost) {
						double currDist = distances.get(outsideNode).doubleValue();
						if (currDist < minDist) {
							minCost = currCost;
							minEdge = edge;
							minDist = currDist;
						}
					} 

				}					
			}
			log.debug("minEdge: " + minEdge.toString());

			Node headNode = minEdge.getHeadNode();
			Node tailNode = minEdge.getTailNode();		
			Node newNode = null;
			if (visited.contains(headNode)) {
				newNode = tailNode;
			} else {
				newNode = headNode;
			}
			log.debug("new node: " + newNode.toString());

			visited.add(newNode);
			// The node is added before the edge that reaches it.
			mst.add(newNode);
			mst.add(minEdge);
			
			// update neigh and distances with new added node
			for (Edge edge : g.getEdgesOfNode(newNode)) {
				neigh.add(edge);
				Node other = edge.nextNode(newNode);
				if (!visited.contains(other)) {
					if (!distances.containsKey(other)) {
						// newNode always has a distance, because it was reached through an edge
						// whose far end got one when the edge was cached. For example, newNode at
						// 4 plus an edge cost of 3 gives 7.
						distances.put(other, distances.get(newNode) + edge.getCost(newNode));
					} else {
						double prevDist = distances.get(other).doubleValue();
						double currDist = distances.get(newNode) + edge.getCost(newNode);
						// The stored distance drops only when the new path is strictly shorter.
						if (currDist < prevDist) {
							distances.put(other, currDist);
						}
					}
				}
			}
		}
		return mst;
	}
}
