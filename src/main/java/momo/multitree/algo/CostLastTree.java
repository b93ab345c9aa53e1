package momo.multitree.algo;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;

import momo.multitree.structure.Edge;
import momo.multitree.structure.Graph;
import momo.multitree.structure.Node;
import momo.multitree.structure.Tree;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Build a routing tree based on a cost model
 *
 */
public class CostLastTree {
	private Log log = LogFactory.getLog(CostLastTree.class);

	private Tree sptTree;
	private Tree mstTree;
	private Graph graph;
	private Node root;
	
	private Tree lastTree;
	private HashMap<Node, Double> lastDistances = new LinkedHashMap<Node, Double>();
	private HashMap<Node, Double> sptDistances = new LinkedHashMap<Node, Double>();

	
	public CostLastTree(Graph graph, Node root) {
		this.graph = graph;
		this.root = root;
		
		//the minimum spanning tree is the starting point of the tree being built
		mstTree = new PrimMinSpanTree().mstCostTree(graph, root);
		// A clone is used so that mstTree stays as built while lastTree is changed.
		lastTree = mstTree.clone();
		log.debug("mst tree:" + lastTree);

		sptTree = new CostShortestPath().optimumTree(graph, root);
		log.debug("spt tree:" + sptTree);

		//create a table of the distances between the nodes in each tree to the root
		sptDistances = computeDistances(sptTree);
		lastDistances = computeDistances(lastTree);
	}
	
	/**
	 * This method returns a map object. This map is a mapping 
	 * between Node and distance to the root.
	 */
	protected HashMap<Node, Double> computeDistances(Tree tree) {
		HashMap<Node, Double> result = new LinkedHashMap<Node, Double>();
		// The root is at distance 0. Each child adds the edge cost seen from its parent's side.
		// With root-a costing 2 and a-b costing 3, a is 2 and b is 5.
		result.put(root, 0.0);
		computeDistances(tree, result, root);
		return result;
	}
	
	/**
	 * Helper method for computeDistances
	 * @param distances
	 * @param parent
	 */
	private void computeDistances(Tree tree,
			HashMap<Node, Double> distances, Node parent) {
		double parentDistance = distances.get(parent).doubleValue();
		for (Edge edge : tree.getEdgesOfNode(parent)) {
			Node otherNode = edge.nextNode(parent);
			// Edges are visited from both ends, so this check stops the walk from going back to
			// the parent. Nodes not reachable from the root get no entry.
			if (!distances.containsKey(otherNode)) {
				distances.put(otherNode, parentDistance + edge.getCost(parent));
				computeDistances(tree, distances, otherNode);
			}
		}
	}

	/**
	 * This method replaces a node's path back to the root with its SPT path
	 * wherever the current distance is longer than the SPT distance.
	 */
	protected void addToSptPath(Tree tree, Node node, HashMap<Node, Double> distances) {
		// These checks only log. A missing entry still causes a NullPointerException on the
		// comparison below.
		if (distances.get(node) == null)
			log.error("distance of node " + node.toString() + " is null");

		if (sptDistances.get(node) == null)
			log.error("sptDist of node " + node.toString() + " is null");

		// The SPT parent is fixed first, so its distance is already the SPT one when this node
		// attaches. The root is 0 in both maps, which ends the recursion.
		if (distances.get(node).doubleValue() > sptDistances.get(node).doubleValue()) {
			Node sptParent = sptTree.getParent(node);
			addToSptPath(tree, sptParent, distances);
			Node currParent = tree.getParent(node);
			log.debug("Replacing parent; child: " + node.getId() + " " + "oldParent: " + currParent.getId() + " " + "sptParent: " + sptParent.getId());

			// The old parent edge goes before the SPT edge is added, so the node keeps a single
			// parent.
			Edge toCurrParent = tree.getEdge(node, currParent);
			tree.remove(toCurrParent);
			Edge toSptParent = graph.getEdge(node, sptParent);
			tree.add(toSptParent, sptParent);

			distances.put(node, (distances.get(sptParent).doubleValue() + toSptParent.getCost(sptParent)));
			// The former parent may now be reached more cheaply through this node.
			switchParent(tree, node, currParent, distances);
		}
	}

	/**
	 * This method switches the parent of the formerChild to the formerParent 
	 * and then the old parent of formerParent to the formerParent.  This method
	 * is very similar to addToSptPath
	 */
	protected void switchParent(Tree tree, Node formerChild, Node formerParent, HashMap<Node, Double> distances) {
		Edge edge = graph.getEdge(formerChild, formerParent);
		// The edge is reversed only when the parent is strictly closer through its former child.
		// For example, a child at 3 over an edge of 1 gives 4, which is less than 6, so the edge
		// flips.
		double adjDistance = distances.get(formerChild).doubleValue() + edge.getCost(formerChild);
		if (adjDistance < distances.get(formerParent).doubleValue()) {
			log.debug("switching edge; new edge: " + formerChild.getId() + "<-" + formerParent.getId());
			Node parentParent = tree.getParent(formerParent);
			Edge parentParentEdge = tree.getEdge(formerParent, parentParent);
			// The parent's own parent edge is removed before the reversed edge is added, so
			// formerParent keeps one parent. The recursion then climbs the old chain.
			tree.remove(parentParentEdge);
			tree.add(edge, formerChild);

			distances.put(formerParent, adjDistance);
			switchParent(tree, formerParent, parentParent, distances);
		}
	}

	/**
	 * This method is called to see if a new parent of the new child
	 * is more appropriate in terms of overall tree cost. The child is
	 * removed from its old parent before being attached to the new one.
	 * 
	 * @param newChild
	 * @param newParent
	 */
	protected void checkSwitchParent(Node newChild, Node newParent) {
		log.debug("checkSwitchParent: " + newChild.getId() + "<-?-" + newParent.getId());
		//make a copy of the tree
		Tree tree = lastTree.clone();
		HashMap<Node, Double> treeDistances = new LinkedHashMap<Node, Double>(lastDistances);

		//remove currChild (newChild) from old parent
		Node currParent = tree.getParent(newChild);
		Edge toCurrParent = tree.getEdge(newChild, currParent);
		tree.remove(toCurrParent);

		//retrieve edge for the new connection
		Edge toNewParent = graph.getEdge(newChild, newParent);

		//check if there is a cycle; if there is then reject; else compute cost of new tree
		if (tree.hasCycle(toNewParent))
			log.debug("switchParentCycle: " + newChild.getId() + "<-X-" + newParent.getId());
		else {
			tree.add(toNewParent, newParent);
			//accept the new tree only if its total cost is lower than the old tree's
			double lastCost = lastTree.compCost(false);
			double currCost = tree.compCost(false);
			log.debug("switchPCosts: last: " + lastCost + " curr: " + currCost);
			// The comparison is strict, so on a tie the current tree is kept.
			if (currCost < lastCost) {
				log.debug("switchParentAccepted: " + newChild.getId()+ "<---" + newParent.getId());
				treeDistances.put(newChild, treeDistances.get(newParent).doubleValue() + toNewParent.getCost(newParent));
				lastTree = tree;
				lastDistances = treeDistances;
			} else
				log.debug("switchParentRejected: " + newChild.getId() + "<-X-" + newParent.getId());
		}
	}

	protected void checkSpt(Node node) {
		log.debug("check spt for node: " + node.getId());
		Tree tree = lastTree.clone();
		HashMap<Node, Double> treeDistances = new LinkedHashMap<Node, Double>(lastDistances);

		//check to see if we need to make to more substantial changes using SPT
		//if spt path for this node is more efficient then accept it
		addToSptPath(tree, node, treeDistances);
		double lastCost = lastTree.compCost(false);
		double currCost = tree.compCost(false);
		if (currCost < lastCost) {
			log.debug("spt path accepted");
			lastTree = tree;
			lastDistances = treeDistances;
		} 
		else
			log.debug("spt path rejected");

		// The children are read after any replacement above. Recursive calls may replace lastTree
		// again.
		Collection<Node> currChildren = lastTree.getChildren(node);

		//loops through all children of this node.
		//checks to see if the current child being looked at is more appropriate to
		//be the parent of it's siblings then the parent node.
		for (Node child : currChildren) {
			checkSpt(child);

			//makes sure that this will not get called on the root and makes sure 
			//the child is not a current child of the node being looked at.
			if (node != root && !lastTree.getChildren(node).contains(child))
				checkSwitchParent(node, child);
		}
	}

	/**
	 * Each call continues from the current lastTree, not from the MST.
	 */
	public Tree makeLast() {
		checkSpt(root);
		return lastTree;
	}

	public Tree getSptTree() {
		return sptTree;
	}

	public Tree getMstTree() {
		return mstTree;
	}

	public Tree getLastTree() {
		return lastTree;
	}
}
