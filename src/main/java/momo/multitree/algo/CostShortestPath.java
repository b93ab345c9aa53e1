/*
 * Supplies the objective used by the Dijkstra variant it extends: a candidate node's cost is the
 * label of the edge's other endpoint plus the edge's cost as seen from that endpoint.
 */
package momo.multitree.algo;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import momo.multitree.structure.Edge;
import momo.multitree.structure.Node;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CostShortestPath extends ModifiedDijkstra {
	private Log  log = LogFactory.getLog (CostShortestPath.class);
	
	public CostShortestPath () {
		super ();
	}
	@Override
	public double calObjCost (LinkedHashSet<Node> S, Node node,
			LinkedHashSet<Edge> Et, Edge edgeToAdd,
			LinkedHashMap<Node, Double> labels) {

		Node inTree = null;
		
		if (edgeToAdd. getHeadNode (). equals (node))
			inTree = edgeToAdd. getTailNode ();
		else
			inTree = edgeToAdd. getHeadNode ();
		
		// The other endpoint must already have a label, or unboxing the null from get throws a
		// NullPointerException.
		double currCost = labels. get (inTree). doubleValue ();
		double adjCost = currCost + edgeToAdd. getCost (inTree);
		
		return adjCost;
	}


}
