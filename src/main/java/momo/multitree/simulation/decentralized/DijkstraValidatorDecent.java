/*
 * Checks, as it visits trees, that none has a lower decentralized weighted latency than the
 * reference tree, logging and recording a message for each tree that does.
 */
package momo.multitree.simulation.decentralized;

import momo.multitree.algo.AllTreeVisitor;
import momo.multitree.structure.Tree;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DijkstraValidatorDecent implements AllTreeVisitor {

	private Log log = LogFactory.getLog(DijkstraValidatorDecent.class);

	private static final double ACCURACY = 0.000001;

	private Tree bestLatTree;
	
	private double bestLat;

	private StringBuffer buffer;
	
	public DijkstraValidatorDecent(Tree bestLatTree) {
		this.buffer = new StringBuffer();
		this.bestLatTree = bestLatTree;
		this.bestLat = bestLatTree.compDecentWeightedLatency();
	}

	@Override
	public void visit(Tree t) {

		double lat = t.compDecentWeightedLatency();
		
		isMax(lat);
	}

	public boolean isMax(double lat) {
		// ACCURACY allows for rounding: with bestLat 5.0, a lat of 4.9999995 still passes, while
		// 4.99 fails.
		boolean latSmaller = (lat >= bestLat - ACCURACY);
		
		if (!latSmaller) {
			log.error("latency broken! bestlat:, " + bestLat + ", lat: " + lat);
			buffer.append("latency broken! bestlat:, " + bestLat + ", lat: " + lat);
		}
		
		return latSmaller;
	}
	
	@Override
	public String toString() {
		// Returns the recorded violation messages, or an empty string if every visited tree
		// passed.
		return buffer.toString();
	}
}
