package momo.multitree.structure;

import java.io.PrintWriter;
import java.io.Reader;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import momo.multitree.visual.GraphVisualOutput;
import momo.multitree.visual.PajekGraphOutput;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * An undirected, labeled graph.
 */
public class Graph implements Cloneable {
	private Log log = LogFactory.getLog(Graph.class);
	private GraphVisualOutput visualTool;

	/**
	 * The set of nodes.
	 */
	private LinkedHashSet<Node> nodes;

	/**
	 * The set of edges.
	 */
	private LinkedHashSet<Edge> edges;

	/** The map to hold edges for corresponding node */
	private LinkedHashMap<Node, LinkedHashSet<Edge>> edgesOfNode;

	/**
	 * Construct an empty <code>Graph</code> object.
	 */
	public Graph() {
		nodes = new LinkedHashSet<Node>();
		edges = new LinkedHashSet<Edge>();
		edgesOfNode = new LinkedHashMap<Node, LinkedHashSet<Edge>>();
		visualTool = new PajekGraphOutput();
	}

	/**
	 * Construct a copy of a <code>Graph</code> object.
	 * 
	 * @param g
	 *            the <code>Graph</code> object to be copied.
	 */
	public Graph(Graph g) {
		// Edges go in first, which also adds their end nodes, so nodes come out in edge order. The
		// second loop only adds nodes without edges. The same Node and Edge objects are shared
		// with g, not duplicated.
		this();
		Set<Edge> setEdge = g.getEdges();
		Iterator<Edge> iterEdge = setEdge.iterator();
		while (iterEdge.hasNext()) {
			this.add(iterEdge.next());
		}
		Set<Node> setNode = g.getNodes();
		Iterator<Node> iterNode = setNode.iterator();
		while (iterNode.hasNext()) {
			this.add(iterNode.next());
		}
	}

	/**
	 * Unlike the copy constructor, nodes are added first, so the node order matches this graph
	 * exactly. Node and Edge objects are shared with the clone.
	 */
	public Graph clone() {
		Graph cloned = new Graph();
		for (Node node : nodes) {
			cloned.add(node);
		}
		for (Edge edge : edges) {
			cloned.add(edge);
		}
		return cloned;
	}

	/**
	 * Read a <code>Graph</code> object from one of the project file formats.
	 * 
	 * @param in
	 *            the reader to use to read the graph object.
	 * @throws Exception
	 *             if anything goes wrong.
	 * 
	 *             File format:
	 * 
	 *             ------------------- SAMPLE Graph Configuration File Starts
	 *             here
	 *             --------------------------------------------------
	 *             <NumberOfNodes>
	 *             <NodeID1>, <NodeLoad1>, <NodeStability1> 
	 *             <NodeID2>, <NodeLoad2>,<NodeStability2>
	 *             ................
	 *             ................ 
	 *             ................ 
	 *             <NodeIDn>,<NodeLoadn>,<NodeStabilityn> 
	 *             <NumberOfEdges>
	 *             <EdgeId1>,<StartNodeID>,<EndNodeID>,<LatencyHT>,<LatencyTH>,<CostHT>,<CostTH>
	 *             <EdgeId2>,<StartNodeID>,<EndNodeID>,<LatencyHT>,<LatencyTH>,<CostHT>,<CostTH>
	 *             ................ 
	 *             ................ 
	 *             <EdgeIDe>,<StartNodeIDe>,<EndNodeIDe>,<LatencyHTe>,<LatencyTHe>,<CostHTe>,<CostTHe>
	 *             
	 *             ------------------ SAMPLE Graph Configuration File Ends
	 *             here --------------------------------------------------
	 */
	public Graph(Reader in) throws Exception {
		this();

		StringBuffer buffer = new StringBuffer();
		int chr;

		// Reads the whole input one character at a time. The reader is closed here, even though
		// the caller supplied it.
		while ((chr = in.read()) > -1) {
			buffer.append((char) chr);
		}
		in.close();

		/* For mapping node Ids */
		HashMap<String, Node> mapNode = new HashMap<String, Node>();

		/* For line break */
		String lineBreak = System.getProperty("line.separator");
		String rawData = buffer.toString();
		// Every character of the platform line separator is a delimiter. On a "\r\n" platform a
		// file written with plain "\n" still splits, and blank lines are skipped.
		StringTokenizer lineTokens = new StringTokenizer(rawData, lineBreak);
		int noOfNodes = Integer.parseInt(lineTokens.nextToken());
		// This local array shadows the nodes field. The graph itself is only filled through
		// this.add.
		Node[] nodes = new Node[noOfNodes];
		for (int i = 0; i < noOfNodes; i++) {
			String lineOfNodeData = lineTokens.nextToken().trim();
			// Comma and space both separate fields, and runs of them count as one, so "a,1,2" and
			// "a, 1, 2" read the same.
			StringTokenizer nodeTokens = new StringTokenizer(lineOfNodeData,
					", ");
			// No check for a missing attribute
			String id = nodeTokens.nextToken().trim();
			double workload = Double.parseDouble(nodeTokens.nextToken().trim());
			// Assume input will have this attr as well
			double stability = Double.parseDouble(nodeTokens.nextToken().trim());
			nodes[i] = new Node(id, workload, stability);

			// A repeated node id replaces the earlier map entry, so later edges attach to the last
			// node read with that id.
			mapNode.put(id, nodes[i]);
		}

		int noOfEdges = Integer.parseInt(lineTokens.nextToken().trim());
		Edge[] edges = new Edge[noOfEdges];
		for (int i = 0; i < noOfEdges; i++) {
			String lineOfEdgeData = lineTokens.nextToken().trim();
			StringTokenizer edgeTokens = new StringTokenizer(lineOfEdgeData,
					", ");
			// No check for a missing attribute
			String edgeId = edgeTokens.nextToken().trim();
			// An id that no node line declared yields null from the map.
			Node headNode = mapNode.get(edgeTokens.nextToken().trim());
			Node tailNode = mapNode.get(edgeTokens.nextToken().trim());
			double latHT = Double.parseDouble(edgeTokens.nextToken().trim());
			double latTH = Double.parseDouble(edgeTokens.nextToken().trim());
			double costHT = Double.parseDouble(edgeTokens.nextToken().trim());
			double costTH = Double.parseDouble(edgeTokens.nextToken().trim());

			// The file lists latencies before costs, but Edge takes the two costs first.
			// outputDatasetFile writes the same file order back.
			edges[i] = new Edge(edgeId, headNode, tailNode, costHT, costTH,
					latHT, latTH);
			// Adding the edge also adds its end nodes, so node order follows the edges. For
			// example, a first edge from B to A puts B before A even if A was listed first.
			this.add(edges[i]);
		}
		// nodes without edges too
		for (Node node : nodes) {
			this.add(node);
		}
	}

	/**
	 * Add an edge to this graph. If the specified edge is already contained in
	 * the graph, the edge will not be re-added.
	 * 
	 * @param edge
	 *            the edge to be added.
	 * @return <code>true</code>, if the edge was added; <code>false</code> if
	 *         it was already contained in this graph.
	 */
	public boolean add(Edge edge) {
		// Membership is decided by the edge set alone, so a duplicate leaves nodes and the
		// per-node sets untouched.
		if (contains(edge)) {
			return false;
		} else {
			edges.add(edge);
			Node headNode = edge.getHeadNode();
			Node tailNode = edge.getTailNode();
			// Both end nodes are always added, so every edge's endpoints are in nodes.
			// remove(Edge) relies on their per-node sets existing.
			add(headNode);
			add(tailNode);
			addEdge(headNode, edge, edgesOfNode);
			addEdge(tailNode, edge, edgesOfNode);
			return true;
		}
	}

	/**
	 * Add a vertex to this graph. If the specified vertex is already contained
	 * in the graph, the vertex will not be re-added.
	 * 
	 * @param vertex
	 *            the vertex to be added.
	 * @return <code>true</code>, if the vertex was added; <code>false</code> if
	 *         it was already contained in this graph.
	 */
	public boolean add(Node vertex) {
		if (!contains(vertex)) {
			nodes.add(vertex);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Creates the node's edge set on first use. For an edge whose head and tail are the same node,
	 * the second call finds the edge already in the set.
	 */
	private void addEdge(Node node, Edge edge,
			HashMap<Node, LinkedHashSet<Edge>> hashEdges) {
		LinkedHashSet<Edge> curEdges = hashEdges.get(node);
		if (curEdges == null) {
			curEdges = new LinkedHashSet<Edge>();
			hashEdges.put(node, curEdges);
		}
		curEdges.add(edge);
	}

	/**
	 * Remove an edge from this graph.
	 * 
	 * @param edge
	 *            the edge to be removed.
	 * @return <code>true</code>, if the graph contained the specified edge;
	 *         <code>false</code> if there was no such edge.
	 */
	public boolean remove(Edge edge) {
		if (edges.remove(edge)) {
			// set remove from head set
			LinkedHashSet<Edge> edgeSetOfHead = edgesOfNode.get(edge
					.getHeadNode());
			// The set cannot be null here, because add(Edge) registered the edge under both ends.
			// The end nodes themselves stay in the graph.
			edgeSetOfHead.remove(edge);
			// set remove from tail set
			LinkedHashSet<Edge> edgeSetOfTail = edgesOfNode.get(edge
					.getTailNode());
			edgeSetOfTail.remove(edge);

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Remove a vertex (together with all its adjacent edges) from this graph.
	 * 
	 * @param vertex
	 *            the vertex to be removed.
	 * @return <code>true</code>, if the graph contained the specified vertex;
	 *         <code>false</code> if there was no such vertex.
	 */
	public boolean remove(Node vertex) {
		if (nodes.remove(vertex)) {
			// Edges are copied out first because getEdgesOfNode is a live view, and removing
			// through it while iterating would throw ConcurrentModificationException. The node's
			// entry in edgesOfNode remains as an empty set.
			Vector<Edge> delSet = new Vector<Edge>();
			Set<Edge> set = getEdgesOfNode(vertex);
			Iterator<Edge> iter = set.iterator();
			while (iter.hasNext()) {
				delSet.add(iter.next());
			}

			for (Edge e : delSet) {
				this.remove(e);
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Get all edges of this node.
	 * 
	 * @param vertex
	 *            the <code>Vertex</code> object of interest.
	 * @return the <code>Edge</code> objects of this <code>Vertex</code>
	 *         object. If there are no such objects, an empty set is returned.
	 */
	public Set<Edge> getEdgesOfNode(Node vertex) {
		// The returned set is read-only but live: it reflects edges added or removed later.
		LinkedHashSet<Edge> currEdges = edgesOfNode.get(vertex);
		if (currEdges == null) {
			return Collections.unmodifiableSet(new LinkedHashSet<Edge>());
		} else {
			return Collections.unmodifiableSet(currEdges);
		}
	}

	/**
	 * Find a node with the id.
	 * 
	 * @param id
	 *            ID of the node to find.
	 * @return The node object with the given ID.
	 * @throws IllegalArgumentException
	 *             If there is no node object with such ID.
	 */
	public Node getNode(String id) {
		// Linear scan by id. It throws rather than returning null.
		Iterator<Node> i = nodes.iterator();
		while (i.hasNext()) {
			Node n = i.next();
			if (n.getId().equals(id)) {
				return n;
			}
		}
		throw new IllegalArgumentException("Node with id: " + id + " not found");
	}

	/**
	 * Find an edge with the two end points (A --- B or B --- A).
	 * 
	 * @param n1
	 *            End point 1
	 * @param n2
	 *            End point 2
	 * @return The edge object with the end points, or null if no edge is
	 *         found.
	 * @throws IllegalStateException
	 *             If there is more than one edge between the two nodes.
	 */
	public Edge getEdge(Node n1, Node n2) {
		Set<Edge> edges = this.getEdgesOfNode(n1);
		// Initialize to null
		Edge result = null;
		Iterator<Edge> iter = edges.iterator();
		Edge edge;
		while (iter.hasNext()) {
			edge = iter.next();
			// End points are matched by reference, not equals, and only edges of n1 are scanned.
			if ((edge.getHeadNode() == n1 && edge.getTailNode() == n2)
					|| (edge.getHeadNode() == n2 && edge.getTailNode() == n1)) {
				if (result == null) {
					result = edge;
				} else {
					// Parallel edges between the same pair make the lookup ambiguous, so it fails
					// rather than picking one.
					throw new IllegalStateException(
							"More than one edge between nodes: " + n1
									+ " and " + n2);
				}
			}
		}

		return result;
	}

	/**
	 * Get all nodes of this graph.
	 * 
	 * @return the <code>Node</code> objects owned by this graph. If there are
	 *         no such objects, an empty set is returned.
	 */
	public Set<Node> getNodes() {
		return Collections.unmodifiableSet(nodes);
	}

	/**
	 * Get all edges of this graph.
	 * 
	 * @return the <code>Edge</code> objects owned by this graph. If there are
	 *         no such objects, an empty set is returned.
	 */
	public Set<Edge> getEdges() {
		return Collections.unmodifiableSet(edges);
	}

	/**
	 * Check is an edge is contained in this graph. The edge present within the
	 * graph but represented as different object will return false.
	 * 
	 * @param edge
	 *            the edge to be checked.
	 * @return <code>true</code>, if the graph contains the specified edge;
	 *         <code>false</code> otherwise.
	 */
	public boolean contains(Edge edge) {
		return edges.contains(edge);
	}

	/**
	 * Checks is a vertex is contained in this graph. The node present within
	 * the graph but represented as different object will return false.
	 * 
	 * @param vertex
	 *            the vertex to be checked.
	 * @return <code>true</code>, if the graph contains the specified vertex;
	 *         <code>false</code> otherwise.
	 * 
	 */
	public boolean contains(Node vertex) {
		return nodes.contains(vertex);
	}

	/**
	 * Return whether the current graph is connected.
	 * 
	 * @return <code>true</code> if all nodes are connected in the graph;
	 *         <code>false</code> otherwise.
	 */
	public boolean isConnectedGraph() {
		Set<Node> tmpSet = getNodes();

		// An empty graph is an error here, not a connected graph.
		if (tmpSet.isEmpty()) {
			throw new RuntimeException(
					"No nodes available for checking if its a connected graph");
		}

		// Take any node as the start point
		Node nodes[] = tmpSet.toArray(new Node[0]);
		Node root = nodes[0];

		LinkedHashSet<Node> visited = new LinkedHashSet<Node>();
		Vector<Node> toVisit = new Vector<Node>();
		toVisit.add(root);

		while (toVisit.size() > 0) {
			// Breadth-first search from the first inserted node. A node can be queued twice before
			// it is marked visited, and the visited set absorbs that.
			Node currNode = toVisit.remove(0);
			visited.add(currNode);

			Set<Edge> set = getEdgesOfNode(currNode);
			Iterator<Edge> iter = set.iterator();
			while (iter.hasNext()) {
				Edge edge = iter.next();
				Node toNode = edge.nextNode(currNode);
				if (!visited.contains(toNode)) {
					toVisit.add(toNode);
				}
			}
		}

		// The graph is connected only if every node was reached, so the visited count must equal
		// the node count.
		if (tmpSet.size() == visited.size()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Test if the given graph has a cycle. Yes--return true No--return FALSE
	 * 
	 * @return boolean
	 */
	public boolean hasCycle() {
		HashSet<Node> visited = new HashSet<Node>();

		// search from every node not reached yet, one component at a time
		for (Node currNode : this.getNodes()) {
			if (!visited.contains(currNode) && hasCycle(visited, null, currNode)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Test if the graph contains a cycle, by a depth-first search from
	 * currNode that treats reaching an already visited node other than the
	 * parent as a cycle.
	 * 
	 * Visited set will be modified
	 */
	private boolean hasCycle(HashSet<Node> visited, Node parent, Node currNode) {
		visited.add(currNode);

		Set<Edge> set = this.getEdgesOfNode(currNode);
		Iterator<Edge> iter = set.iterator();
		while (iter.hasNext()) {
			Edge edge = iter.next();
			Node toNode = edge.nextNode(currNode);

			if (!visited.contains(toNode)) {
				if (hasCycle(visited, currNode, toNode)) {
					return true;
				}
			} else {
				// Reaching a visited node other than the one just left means a cycle. A self-loop
				// counts, but a second edge back to the parent does not, because it leads to
				// parent. Recursion depth grows with the longest search path.
				if (toNode != parent) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Compare the nodes and edges of current graph with the input graph. Return
	 * TRUE only if all nodes and edges in the current graph can be found in the
	 * input graph (by its attributes). Only checks EXISTENCE of nodes and
	 * edges with same attributes, not whether they are linked like the ones in
	 * the current graph. Same attributes does not mean they are the same node.
	 */
	public boolean compare(Graph graph) {
		// Compare nodes. If node in current graph is found to have corresponding
		// node in input graph, move on to the next node. If not, return false.
		Set<Node> setN1 = this.getNodes();
		// The check is one-directional. Extra nodes or edges in graph are ignored, several items
		// here may match the same one there, and an empty graph compares true.
		Set<Node> setN2 = graph.getNodes();
		Iterator<Node> iterN1 = setN1.iterator();
		while (iterN1.hasNext()) {
			boolean hasSameAttr = false;

			Node node1 = iterN1.next();
			Iterator<Node> iterN2 = setN2.iterator();
			while (iterN2.hasNext()) {
				Node node2 = iterN2.next();

				if (node1.compare(node2)) {
					hasSameAttr = true;
					break;
				}
			}
			if (!hasSameAttr) {
				return false;
			}
		}

		// Compare edges
		Set<Edge> setE1 = this.getEdges();
		Set<Edge> setE2 = graph.getEdges();
		Iterator<Edge> iterE1 = setE1.iterator();
		while (iterE1.hasNext()) {
			boolean hasSameAttr = false;

			Edge edge1 = iterE1.next();

			Iterator<Edge> iterE2 = setE2.iterator();
			while (iterE2.hasNext()) {
				Edge edge2 = iterE2.next();

				if (edge1.compare(edge2)) {
					hasSameAttr = true;
					break;
				}
			}
			if (!hasSameAttr) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Check if for all edges, cost of HT and TH are the same
	 */
	public boolean isSymmetricCost() {
		Iterator<Edge> iterator = edges.iterator();
		Edge edge;
		while (iterator.hasNext()) {
			edge = iterator.next();
			// Costs are compared as exact doubles, so values differing only by rounding count as
			// asymmetric. A graph with no edges is symmetric.
			if (edge.getCost(edge.getHeadNode()) != edge.getCost(edge
					.getTailNode())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return Number of edges in this graph
	 */
	public int getNoOfEdges() {
		return edges.size();
	}

	/**
	 * @return Number of nodes in this graph
	 */
	public int getNoOfNodes() {
		return nodes.size();
	}

	/**
	 * @param visualTool
	 *            the visualTool to set
	 */
	public void setVisualTool(GraphVisualOutput visualTool) {
		this.visualTool = visualTool;
	}

	/**
	 * Write this graph to the given file through the visual tool.
	 */
	public void outputVisual(String filename) throws Exception {
		visualTool.setGraph(this);
		visualTool.output(filename);
	}

	/**
	 * Output the object in the input data set format
	 */
	public void outputDatasetFile(String filename) throws Exception {
		StringBuffer buffer = new StringBuffer();
		
		int sizeOfNode = nodes.size();
		// Lines end with "\n" rather than the platform separator. The reader still splits on it,
		// because it treats each separator character as a delimiter.
		buffer.append(sizeOfNode + "\n");
		for (Node n : nodes) {
			buffer.append(n.getId() + ", " + n.getWorkloadRate() + ", "
					+ n.getStability() + "\n");
		}
		
		int sizeOfEdge = edges.size();
		buffer.append(sizeOfEdge + "\n");
		for (Edge e : edges) {
			Node h = e.getHeadNode();
			Node t = e.getTailNode();
			// Latencies come before costs, matching what the reading constructor expects.
			buffer.append(e.getId() + ", " + h.getId() + ", " + t.getId()
					+ ", " 
					+ e.getLatency(h) + ", " + e.getLatency(t) + ", " 
					+ e.getCost(h) + ", " + e.getCost(t) + "\n");
		}		
		
		// Creates or truncates the file, and println adds one trailing line separator.
		PrintWriter out = new PrintWriter(filename);
		out.println(buffer.toString());
		out.flush();
		out.close();
	}

	/**
	 * Leave only the nodes that can be connected with the given node. The idea
	 * applies to scenario where certain node cannot serve the objects requested
	 * by the root node. Every node in the given tree will be greedily trying to
	 * forward the object but failures occur for those unreachable nodes (those
	 * that cannot be reached). Nodes are removed from the graph regardless of
	 * being removed from their parent node or child node.
	 * 
	 * @param node
	 *            the node to start from
	 * @return <code>true</code> if any node was removed
	 */
	public boolean leftConnectedGraph(Node node) {
		boolean success = false;

		if (!contains(node)) {
			throw new NoSuchElementException("No such node is found");
		}

		// Same breadth-first search as isConnectedGraph, starting from the given node.
		LinkedHashSet<Node> visited = new LinkedHashSet<Node>();
		Vector<Node> toVisit = new Vector<Node>();
		toVisit.add(node);

		while (toVisit.size() > 0) {
			Node currNode = toVisit.remove(0);
			visited.add(currNode);

			Set<Edge> set = getEdgesOfNode(currNode);
			Iterator<Edge> iter = set.iterator();
			while (iter.hasNext()) {
				Edge edge = iter.next();
				Node toNode = edge.nextNode(currNode);
				if (!visited.contains(toNode)) {
					toVisit.add(toNode);
				}
			}
		}

		// visited now contains all the nodes that are reachable from node.

		Vector<Node> toRemove = new Vector<Node>();
		// Nodes to drop are gathered first, since getNodes is a view over the set that
		// remove(Node) changes.
		Iterator<Node> iter = getNodes().iterator();
		while (iter.hasNext()) {
			Node currNode = iter.next();
			if (!visited.contains(currNode)) {
				toRemove.add(currNode);
			}
		}

		for (Node nodeToRemove : toRemove) {
			this.remove(nodeToRemove);
			success = true;
		}

		return success;
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		Set<Node> setNode = getNodes();
		Iterator<Node> iterNode = setNode.iterator();
		while (iterNode.hasNext()) {
			buffer.append(iterNode.next().toString() + "\n");
		}
		Set<Edge> setEdge = getEdges();
		Iterator<Edge> iterEdge = setEdge.iterator();
		while (iterEdge.hasNext()) {
			buffer.append(iterEdge.next().toString() + "\n");
		}
		return buffer.toString();
	}
}
