/*
 * Builds a rooted tree by choosing one incoming edge per node and contracting any cycles those
 * choices form. The least stable node becomes root, every edge gets one weight per endpoint from
 * that endpoint's stability, and each other node picks an incoming edge. While the picks form a
 * cycle, removeCycle swaps one cycle edge for the cheapest adjusted entering edge, collapses the
 * cycle into a new node and replaces g with the contracted graph. inEdges, allEdges, mapEdges and
 * mapWeights are shared across these steps, and mapEdges finally translates chosen edges back to
 * originals for the Tree.
 */
package momo.multitree.algo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import momo.multitree.structure.Edge;
import momo.multitree.structure.Graph;
import momo.multitree.structure.Node;
import momo.multitree.structure.Tree;

/**
 * Constructs the same tree as Edmonds' algorithm
 */
public class EdmundAlgo {

	/**
	 * Node with the lowest stability, set by initRoot; its neighbours take their root edge without
	 * comparison.
	 */
	private Node root;
	/**
	 * Replaced by the contracted graph after each removeCycle, so later passes see contracted
	 * nodes instead of the cycle's members.
	 */
	private Graph g;
	private HashMap<Node, Edge> inEdges; // Set Edge e(v) = (u,v) for each v
											// belongs to V\v0
	private HashMap<Edge, Edge> mapEdges; // Correspondence between contracted
											// edge and original edge in E
	private Vector<Edge> allEdges;
	/**
	 * An edge holds one weight per endpoint, keyed by the node treated as its parent end.
	 */
	HashMap<Edge, HashMap<Node, Double> > mapWeights; // Edge
														// weights per source
														// node, updated for
														// the contracted graph
														
	public EdmundAlgo (Graph g) {

		this.g = g;
		inEdges = new HashMap<> ();
		mapEdges = new HashMap<> ();
		allEdges = new Vector<> ();
		mapWeights = new HashMap<> ();
	}

	/**
	 * Returns null for a disconnected graph; the init calls must run in this order because
	 * initInEdge reads the root and the weights set before it.
	 */
	public Tree optimumTree () {
		if (!g. isConnectedGraph ()) {
			return null;
		}


		initRoot ();// Choose root node
		initMapEdges (); // Initialise mapping of new Edge to original edge
		initWeights (); // Initialise weights
		initInEdge (); // Choose incoming edge for each node V \ root

		Vector<Node> cycleNode;
		// Each pass contracts one cycle; the loop ends when no walk along chosen incoming edges
		// revisits a node.
		while ((cycleNode = detectCycle ()). size () != 0) { // Detect cycle
			// Remove cycle G, create contracted G* with contracted node
			removeCycle (cycleNode); // Choose incoming edge for nodes
		}

		Graph graph = new Graph ();
		// allEdges may hold contracted copies, so each is mapped back to its original edge and the
		// tree is built on the input graph's nodes.
		for (Edge edge : allEdges) {
			graph. add (mapEdges. get (edge));
		}

		Tree tree = new Tree (root, graph);

		return tree;
	}

	/**
	 * Ties keep the first node seen; with no nodes, root stays null.
	 */
	private void initRoot () {
		double min = Double. POSITIVE_INFINITY;
		for (Node node : g. getNodes ()) {
			double stab = node. getStability ();
			if (stab < min) {
				min = stab;
				root = node;
			}
		}
	}

	private void initMapEdges () {
		for (Edge e : g. getEdges ()) {
			mapEdges. put (e, e);
		}
	}

	/**
	 * Each endpoint's weight on an edge equals that endpoint's own stability, so an edge costs
	 * more when its parent end is more stable.
	 */
	private void initWeights () {

		for (Node parent : g. getNodes ()) { // Set edge weights
			for (Edge e : g. getEdgesOfNode (parent)) {
				e. nextNode (parent);
				setWeights (e, parent, parent. getStability ());
			}
		}

	}

	/**
	 * Every node other than the root and its neighbours takes the incident edge whose far end has
	 * the lowest weight, e.g. parents weighted 0.4 and 0.2 give the 0.2 edge.
	 */
	private void initInEdge () {
		HashSet<Node> nodeVisited = new HashSet<> ();
		nodeVisited. add (root);
		for (Edge edgeFromRoot : g. getEdgesOfNode (root)) {
			Node node = edgeFromRoot. nextNode (root);
			inEdges. put (node, edgeFromRoot);
			allEdges. add (edgeFromRoot);
			nodeVisited. add (node);
		}

		for (Node child : g. getNodes ()) {
			if (!nodeVisited. contains (child)) {
				nodeVisited. add (child);

				double min = Double. POSITIVE_INFINITY;
				for (Edge edgeFromChildNode : g. getEdgesOfNode (child)) {
					Node parent = edgeFromChildNode. nextNode (child);
					double stability = getWeights (edgeFromChildNode, parent);
					if (stability < min) {
						min = stability;
						inEdges. put (child, edgeFromChildNode);
					}
				}
				allEdges. add (inEdges. get (child));
			}

		}
	}

	/**
	 * Walks up chosen incoming edges from each unvisited node; when a parent is already on the
	 * walk, the prefix before it is dropped, e.g. walk a,b,c,d with d's parent b yields b,c,d. An
	 * empty vector means no cycle.
	 */
	private Vector<Node> detectCycle () {
		Vector<Node> cycle = new Vector<> ();
		HashSet<Node> nodeVisited = new HashSet<> ();
		Vector<Node> toVisit = new Vector<> ();

		for (Node node : g. getNodes ()) {
			boolean hasVisitedContracted = false;

			if (!nodeVisited. contains (node)) {
				toVisit. add (node);
				while (!toVisit. isEmpty ()) {
					Node child = toVisit. remove (0);
					cycle. add (child);
					nodeVisited. add (child);

					Edge incomingEdge = inEdges. get (child);
					if (incomingEdge != null) {
						Node parent = incomingEdge. nextNode (child);
						if (cycle. contains (parent)) {
							int index = cycle. indexOf (parent);
							for (int i = 0; i < index; i++)
								cycle. removeElementAt (0);

							return cycle;
						}
						toVisit. add (parent);
					}
				}
				// Clearing between starts keeps nodes from an earlier acyclic walk from matching
				// parents of a later one.
				cycle. clear ();
			}
		}
		return cycle;
	}

	private void removeCycle (Vector<Node> cycleNode) {
		double minWeight = Double. POSITIVE_INFINITY;
		Edge toAdd = null;
		Edge toRemove = null;
		Node affectedCycleNode = null;

		double minInCycle = minCycleWeights (cycleNode);
		for (Node cycNode : cycleNode) { // Compute weights of possible new
											// edges

			for (Edge possibleEdgeToAdd : g. getEdgesOfNode (cycNode)) {
				Node parent = possibleEdgeToAdd. nextNode (cycNode); // Parent
																		// end of
																		// edge
																		// to
																		// add
				if (cycleNode. contains (parent)) // Is parent on cycle
					continue;
				Edge incomingEdgeInCycle = inEdges. get (cycNode);
				Node parentInCycle = incomingEdgeInCycle. nextNode (cycNode);

				double cycleWeight = getWeights (incomingEdgeInCycle,
						parentInCycle);
				// The entering weight drops by how much the displaced cycle edge exceeds the
				// cheapest cycle edge, e.g. 5 - (3 - 1) = 3, and is written back for later
				// contractions.
				double newWeight = getWeights (possibleEdgeToAdd, parent)
						- (cycleWeight - minInCycle);
				setWeights (possibleEdgeToAdd, parent, newWeight);

				if (newWeight < minWeight) {
					minWeight = newWeight;
					toAdd = possibleEdgeToAdd;
					toRemove = incomingEdgeInCycle;
					affectedCycleNode = cycNode;
				}
			}
		}

		// Only the single cheapest entering edge is applied; it replaces its cycle node's incoming
		// edge, breaking the cycle.
		inEdges. put (affectedCycleNode, toAdd);
		allEdges. remove (toRemove);
		allEdges. add (toAdd);

		// The contracted node's id joins the cycle ids with '-', e.g. ids 2 and 5 give 2-5.
		StringBuffer id = new StringBuffer ();
		HashSet<Node> setOfNodesInContractedGraph = new HashSet<> ();
		for (Node cycNode : cycleNode) {
			id. append ("-" + cycNode. getId ());
			setOfNodesInContractedGraph. add (cycNode);
		}
		if (id. capacity () > 1)
			id. deleteCharAt (0);
		Node contractedNode = new Node (id. toString (), 1, 1.0);

		Graph newGraph = new Graph ();
		// Edges inside the cycle are dropped with any choices using them; edges with one end on
		// the cycle are copied with that end replaced by the contracted node, moving mapEdges,
		// inEdges and both weights to the copy; others carry over.
		for (Edge e : g. getEdges ()) { // Build the contracted graph
			Node head = e. getHeadNode ();
			Node tail = e. getTailNode ();

			if (setOfNodesInContractedGraph. contains (head)
					&& setOfNodesInContractedGraph. contains (tail)) {
				if (inEdges. get (head) == e)
					inEdges. remove (head);
				if (inEdges. get (tail) == e)
					inEdges. remove (tail);

				continue;
			}

			if (setOfNodesInContractedGraph. contains (head)) {
				Edge newEdge = new Edge (e.getId (), contractedNode, tail, 1.0, 1.0, 1.0, 1.0);
				mapEdges. put (newEdge, mapEdges. get (e));
				newGraph. add (newEdge);

				if (inEdges. get (head) == e)
					inEdges. put (contractedNode, newEdge);
				if (inEdges. get (tail) == e)
					inEdges. put (tail, newEdge);

				setWeights (newEdge, contractedNode, getWeights (e, head));
				setWeights (newEdge, tail, getWeights (e, tail));
			}

			else if (setOfNodesInContractedGraph. contains (tail)) {
				Edge newEdge = new Edge (e.getId (), head, contractedNode, 1.0, 1.0, 1.0, 1.0);
				mapEdges. put (newEdge, mapEdges. get (e));
				newGraph. add (newEdge);

				if (inEdges. get (head) == e)
					inEdges. put (head, newEdge);
				if (inEdges. get (tail) == e)
					inEdges. put (contractedNode, newEdge);

				setWeights (newEdge, head, getWeights (e, head));
				setWeights (newEdge, contractedNode, getWeights (e, tail));
			}

			else {
				newGraph. add (e);
			}
		}
		g = newGraph;
	}

	/**
	 * Smallest weight among the cycle's chosen incoming edges, each read from its parent end.
	 */
	private double minCycleWeights (Vector<Node> cycleNode) {
		double min = Double. POSITIVE_INFINITY;
		for (Node child : cycleNode) {
			Edge e = inEdges. get (child);
			Node parent = e. nextNode (child);
			double stability = getWeights (e, parent);
			if (stability < min) {
				min = stability;
			}
		}

		return min;
	}

	/**
	 * Throws NullPointerException when the edge or endpoint has no stored weight.
	 */
	private double getWeights (Edge edge, Node from) {
		HashMap<Node, Double> pairsSet = mapWeights. get (edge);
		return pairsSet. get (from). doubleValue ();
	}

	/**
	 * Creates the edge's per-endpoint map on first use and overwrites any earlier weight for that
	 * endpoint.
	 */
	private void setWeights (Edge edge, Node from, double value) {
		HashMap<Node, Double> pairsSet = mapWeights. get (edge);
		if (pairsSet == null) {
			pairsSet = new HashMap<> ();
			mapWeights. put (edge, pairsSet);
		}
		pairsSet.put (from, value);
	}
}
