package momo.multitree.structure;

public class LatencyPair extends NodePair{
	/* slot 0: store max latency, slot 1: store second max latency */
	private double[] maxLatency;
	private Node maxNode;	/* node of the route which has max latency */

	/**
	 * Constructor
	 */
	public LatencyPair()
	{
		this.maxLatency = new double[2];
	}
	
	/**
	 * Add a latency, keeping the max and second max latency
	 * 
	 * @param node is the node of the new latency
	 * @param currLat is the new added latency
	 */
	public void setMaxLat(Node node, double currLat)
	{
		double tmpMax = 0;
		
        /* check if add value is greater than the current max */
		if(currLat > maxLatency[0]) {
			tmpMax = maxLatency[0];
			maxLatency[0] = currLat;
			this.maxNode = node; 
		} else {
			tmpMax = currLat;
		}
		
        /* update second max value */
		maxLatency[1] = Math.max(tmpMax, maxLatency[1]);
	}
	
	/**
	 * Return max latency
	 * 
	 * @param node is not used
	 * @return max latency of the current route
	 */
	public double getMaxLat(Node node)
	{
		return this.maxLatency[0];
	}
}
