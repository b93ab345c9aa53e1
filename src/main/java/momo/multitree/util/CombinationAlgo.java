/*
 * Finds spanning trees of a connected graph by brute force, turning each chosen set of (node count
 * - 1) edges into a candidate graph and keeping it only if it is connected and acyclic. getMin
 * roots each kept tree at every node and returns the lowest stability value.
 * generateAllSpanningGraph collects the kept graphs, and enumerateAllSpanningTree turns each into
 * one rooted Tree per node. mainCounter is only ever incremented, so its printed total builds up
 * across calls on one instance.
 */
package momo.multitree.util;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import momo.multitree.structure.Edge;
import momo.multitree.structure.Graph;
import momo.multitree.structure.Node;
import momo.multitree.structure.Tree;

public class CombinationAlgo
		implements SpanTreeGenerator {

	private int mainCounter = 0;

	public double getMin(Graph graph) {
		// A disconnected graph skips the search and returns positive infinity.
		double min = Double.POSITIVE_INFINITY;
		if (graph.isConnectedGraph()) {
			Edge[] setOfEdges = graph.getEdges().toArray(new Edge[0]);
			int noOfNodes = graph.getNoOfNodes();
			CombinationGenerator gen = new CombinationGenerator(setOfEdges.length, noOfNodes - 1);
			while (gen.hasMore()) {
				Graph g = new Graph();
				int[] indices = gen.getNext();
				for (int i = 0; i < indices.length; i++) {
					g.add(setOfEdges[indices[i]]);
				}
				// a spanning tree is a connected, acyclic choice of (nodes - 1) edges
				if (g.isConnectedGraph() && !g.hasCycle()) {
					double currMin = minOfTree(g);
					if (currMin < min) {
						min = currMin;
					}
				}
			}
		}
		
		return min;
	}	

	private double minOfTree(Graph g) {
		// A graph with no nodes returns MAX_VALUE, not infinity.
		double min = Double.MAX_VALUE;
		Set<Node> set = g.getNodes();
		for (Iterator<Node> iter = set.iterator(); iter.hasNext();) {
			Node root = iter.next();
			Tree currTree = new Tree(root, g);
			double currMin = currTree.compStability();
			if (currMin < min) {
				min = currMin;
			}
		}
		return min;
	}
	
	/*
	 * @see momo.multitree.util.SpanTreeGenerator#enumerateAllSpanningTree(momo.multitree.structure.Graph)
	 */
	@Override
	public Collection<Tree> enumerateAllSpanningTree(Graph graph) {
		return Collections.unmodifiableCollection(convertAllToTrees(generateAllSpanningGraph(graph)));
	}

	@Override
	public Collection<Graph> generateAllSpanningGraph(Graph graph) {
		// The LinkedHashSet keeps the order in which candidates pass and drops graphs that compare
		// equal.
		Collection<Graph> graphs = new LinkedHashSet<>();
		int counter = 1;
		int treeCounter = 1;
		if (graph.isConnectedGraph()) {
			Edge[] setOfEdges = graph.getEdges().toArray(new Edge[0]);
			int noOfNodes = graph.getNoOfNodes();
			CombinationGenerator gen = new CombinationGenerator(setOfEdges.length, noOfNodes - 1);
			while (gen.hasMore()) {
				Graph g = new Graph();
				int[] indices = gen.getNext();
				for (int i = 0; i < indices.length; i++) {
					g.add(setOfEdges[indices[i]]);
				}
				if (g.isConnectedGraph() && !g.hasCycle()) {
					graphs.add(g);
					mainCounter++;
					System.out.println(g.toString());
				}
			}
		}
		// Prints the running total for this instance, not the count from this call.
		System.out.println(mainCounter);
		return Collections.unmodifiableCollection(graphs);
	}

	/**
	 * A spanning graph with n nodes yields n trees, one rooted at each node.
	 */
	private Collection<Tree> convertAllToTrees(Collection<Graph> graphs) {
		Collection<Tree> trees = new LinkedHashSet<>();
		for (Iterator<Graph> iterGraph = graphs.iterator(); iterGraph.hasNext();) {
			Graph g = iterGraph.next();
			Set<Node> set = g.getNodes();
			for (Iterator<Node> iter = set.iterator(); iter.hasNext();) {
				Node root = iter.next();
				trees.add(new Tree(root, g));
			}
		}
		return Collections.unmodifiableCollection(trees);
	}

}
