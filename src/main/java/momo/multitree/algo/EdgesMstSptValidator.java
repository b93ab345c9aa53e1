package momo.multitree.algo;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;

import momo.multitree.structure.Edge;
import momo.multitree.structure.Graph;
import momo.multitree.structure.Tree;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Collect best cost trees by implementing the AllTreeVisitor interface; 
 * then check that every edge of a best cost tree is in the MST or the SPT
 *
 */
public class EdgesMstSptValidator implements AllTreeVisitor {
	
	private Log  log = LogFactory.getLog (EdgesMstSptValidator.class);
	
	private Graph graph;
	private Collection<Tree> minCostTrees = new LinkedHashSet<> ();
	private double minCost = Double. POSITIVE_INFINITY;
	
	public EdgesMstSptValidator (Graph graph) {
		this.graph = graph;
	}

	@Override
	public void visit (Tree t) {
		double currCost = t. compCost (false);
		
		if (currCost < minCost) {
			minCost = currCost;
			minCostTrees. clear ();
			minCostTrees. add (t);
		} else if (currCost == minCost) {
			minCostTrees. add (t);
		}
	}
	
	/**
	 * Check if min cost tree uses only MST and SPT edges
	 * For ties, if any validates return true 
	 *   else log the errors of each tree and return false
	 * @return boolean
	 */
	public boolean validateOnBestTree () {
	
		for (Tree minCostTree : minCostTrees) {
			
			if (validateOnBestTree (minCostTree, false))
				return true;
		}

		log. error ("No tree validates; showing errors for each tree");
		for (Tree minCostTree : minCostTrees) {
			validateOnBestTree (minCostTree, true);
		}
		
		return false;
	}
		
	public boolean validateOnBestTree (Tree minCostTree, boolean reportErrors) {
		Tree mstTree = new PrimMinSpanTree (). mstCostTree (graph, minCostTree. getRoot ());
		Tree sptTree = new CostShortestPath (). optimumTree (graph, minCostTree. getRoot ());
		
		for (Edge e : minCostTree. getEdges ()) {
			if (!mstTree. getEdges (). contains (e)
				&& ! sptTree. getEdges (). contains (e)) {
				if (reportErrors) {
					log. error ("edge: " + e + " not in mst and spt");
					log. error ("best tree: " + minCostTree);
					log. error ("mst tree: " + mstTree);
					log. error ("spt tree: " + sptTree);
				}
				
				return false;
			}
		}
		return true;
	}

}
