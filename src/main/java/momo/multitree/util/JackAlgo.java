/*
 * Enumerates spanning trees of a graph by edge exchange and hands each to the registered visitors.
 * setup must run first: a depth-first walk builds an initial tree and collects the non-tree edges,
 * then each tree edge is paired with the non-tree edges that can replace it. generateSpanningGraph
 * visits the initial tree and then recursively swaps edges from the last tree position down,
 * visiting each result that is connected and acyclic.
 */
package momo.multitree.util;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;

import momo.multitree.algo.AllTreeVisitor;
import momo.multitree.structure.Edge;
import momo.multitree.structure.Graph;
import momo.multitree.structure.Node;
import momo.multitree.structure.Tree;

public class JackAlgo {
	/**
	 * Entry i lists the non-tree edges that can replace tree edge i of edgesOfInitTree and still
	 * give a spanning tree.
	 */
	private Vector<Edge>[] swapEdges;
	private Vector<Edge> edgesOfInitTree;
	private Vector<Edge> outEdgesOfInitTree;
	private Graph initTree;
	private LinkedHashSet<AllTreeVisitor> visitors;
	private int mainCounter = 0;

	public JackAlgo() {
		super();
		edgesOfInitTree = new Vector<Edge>();
		outEdgesOfInitTree = new Vector<Edge>();
		initTree = new Graph();
		visitors = new LinkedHashSet<AllTreeVisitor>();
	}
	
	public void addVisitor(AllTreeVisitor visitor) {
		this.visitors.add(visitor);
	}
	
	/**
	 * Each tree is passed to visitors once per node, rooted there; visitors run in registration
	 * order because the set is linked.
	 */
	public void visit(Graph g) {
		for (Node root : g.getNodes()) {
			mainCounter ++;
			Tree t = new Tree(root, g);
			for (AllTreeVisitor visitor : visitors) {
				visitor.visit(t);
			}
		}
		
	}
	

	public void generateSpanningGraph(Graph g) {		
		setup(g);
		visit(initTree);
		findChildren(edgesOfInitTree, edgesOfInitTree.size() - 1);
	}

	/**
	 * For position counter, every listed swap is tried on a copy; valid results are visited and
	 * explored for lower positions, and the last call moves on without any swap at this position.
	 */
	private void findChildren(Vector<Edge> allEdges, int counter) {
		if (counter < 0) {
			return;
		}
		
		for (int i = 0; i < swapEdges[counter].size(); i++) {
			Vector<Edge> curAllEdges = new Vector<Edge>(allEdges);
			// Removal is by position, so the edge dropped is whichever sits at index counter in
			// the current list.
			curAllEdges.remove(counter);
			Edge toAdd = swapEdges[counter].elementAt(i);
			Graph g = isWantedGraph(curAllEdges, toAdd);
			if (g != null) {
				visit(g);
				curAllEdges.add(toAdd);
				findChildren(new Vector<Edge>(g.getEdges()), counter - 1);
			}
		}
		
		Vector<Edge> curAllEdges = new Vector<Edge>(allEdges);
		findChildren(curAllEdges, counter - 1);
		
	}

	public void setup(Graph g) {
		edgesOfInitTree.clear();
		outEdgesOfInitTree.clear();
		initTree = new Graph();
		initDFS(g);
		initSwapEdge(g);
	}

	public Graph isWantedGraph(Vector<Edge> allEdges, Edge toAdd) {

		// An edge already present cannot change the graph, so it is rejected at once.
		if (allEdges.contains(toAdd)) {
			return null;
		}

		Graph g = new Graph();
		for (Edge e : allEdges) {
			g.add(e);
		}
		g.add(toAdd);

		if (isConnectedAndNoCycles(g)) {
			return g;
		} else {
			return null;
		}
	}

	public Graph isWantedGraph(Vector<Edge> allEdges,
			Edge toRemove, Edge toAdd) {
		Graph g = new Graph();
		for (int i = 0; i < allEdges.size(); i++) {
			Edge e = allEdges.get(i);
			// Comparison is by reference, so only that exact Edge object is left out.
			if (e != toRemove) {
				g.add(e);
			}
		}
		g.add(toAdd);

		if (isConnectedAndNoCycles(g)) {
			return g;
		}

		return null;
	}

	public boolean isConnectedAndNoCycles(Graph g) {
		LinkedHashSet<Node> visitedNode = new LinkedHashSet<Node>();
		LinkedHashSet<Edge> visitedEdge = new LinkedHashSet<Edge>();

		Set<Node> tmpSet = g.getNodes();
		// A graph with no nodes counts as not connected.
		if(tmpSet.isEmpty()) {
			return false;
		}
		Node[] nodes = tmpSet.toArray(new Node[]{});
		Node root = nodes[0];

		// breadth-first walk; reaching a visited node over an unused edge means a cycle
		Vector<Node> toVisit = new Vector<Node>();
		toVisit.add(root);
		while (toVisit.size() > 0) {
			Node currNode = toVisit.remove(0);
			visitedNode.add(currNode);
			Set<Edge> set = g.getEdgesOfNode(currNode);
			Iterator<Edge> iter = set.iterator();
			while (iter.hasNext()) {
				Edge edge = iter.next();
				Node toNode = edge.nextNode(currNode);
				if (visitedNode.contains(toNode)) {
					if(!visitedEdge.contains(edge)) {
						return false;
					}
				} else {
					visitedNode.add(toNode);
					toVisit.add(toNode);
					visitedEdge.add(edge);
				}
			}
		}
		
		// Connected only if the walk from the first node reached every node of g.
		if(tmpSet.size() == visitedNode.size()) {
			return true;
		} else {
			return false;
		}
	}

	private void initSwapEdge(Graph g) {

		// A spanning tree on n nodes has n - 1 edges, which matches the tree edges found by
		// initDFS when g is connected.
		int noOfEdges = g.getNoOfNodes() - 1;
		swapEdges = new Vector[noOfEdges];
		for (int i = 0; i < swapEdges.length; i++) {
			swapEdges[i] = new Vector<Edge>();
		}

		for (int i = 0; i < edgesOfInitTree.size(); i++) {
			Edge toRemove = edgesOfInitTree.elementAt(i);
			
			for (int j = 0; j < outEdgesOfInitTree.size(); j++) {
				Edge toAdd = outEdgesOfInitTree.elementAt(j);
				Graph graph = isWantedGraph(
						edgesOfInitTree, toRemove, toAdd);
				
				if(graph != null) {
					swapEdges[i].add(toAdd);
				}
			}
		}
	}

	private void initDFS(Graph graph) {
		HashSet<Node> visited = new HashSet<Node>();
		HashSet<Node> visiting = new HashSet<Node>();
		
		Node[] nodes = graph.getNodes().toArray(new Node[] {});
		Node root = nodes[0];
		visited.add(root);
		
		initDFS(graph, visited, null, root);
	}
	
	/**
	 * An edge to a visited node other than the parent is a non-tree edge, kept once although both
	 * ends see it; recursion depth grows with the longest path the walk follows.
	 */
	private void initDFS(Graph graph, HashSet<Node> visited, Node parent, Node currNode) {
		visited.add(currNode);
		Set<Edge> set = graph.getEdgesOfNode(currNode);
		Iterator<Edge> iter = set.iterator();
		while(iter.hasNext()) {
			Edge edge = iter.next();
			Node toNode = edge.nextNode(currNode);
			if(visited.contains(toNode)) {
				if(toNode != parent && !outEdgesOfInitTree.contains(edge)) {
					outEdgesOfInitTree.add(edge);
				}
			} else {
				edgesOfInitTree.add(edge);
				initTree.add(edge);
				initDFS(graph, visited, currNode, toNode);
			}
			
		}
		
	}
}
