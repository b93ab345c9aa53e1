/*
 * Stores one double for each ordered node pair, keyed by the two node ids joined with a comma.
 */
package momo.multitree.structure;

import java.util.HashMap;

public class NodePair {
	/*
	 * hash table 
	 * store data for all node pairs
	 */
	private HashMap<String, Double> pair;
	
	public NodePair() 
	{
		pair = new HashMap<String, Double>();	
	}
	
	public void setPair(Node from, Node to, double value) {
		pair.put(from.getId() + "," + to.getId(), value);
	}
	
	public double getPair(Node from, Node to) {
		String k = from.getId() + "," + to.getId();
		// A pair never set reads as 0, and (a,b) and (b,a) are separate keys.
		if(!pair.containsKey(k)) {
			return 0;
		} else {
			return pair.get(k);
		}
	}
}
