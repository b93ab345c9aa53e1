package momo.multitree.structure;

/**
 * A node of a graph, with its workload rate and its stability.
 * Nodes are told apart by object: two nodes with the same attributes are
 * still different nodes (see {@link #compare(Node)}).
 */
public class Node {
	private String id;
	private double workloadRate;
	private double stability;

	public Node(String id, double workloadRate, double stability) {
		this.id = id;
		this.workloadRate = workloadRate;
		this.stability = stability;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the workload rate
	 */
	public double getWorkloadRate() {
		return workloadRate;
	}

	/**
	 * @param workloadRate the workload rate to set
	 */
	public void setWorkloadRate(double workloadRate) {
		this.workloadRate = workloadRate;
	}

	/**
	 * @return the stability
	 */
	public double getStability() {
		return stability;
	}

	/**
	 * @param stability the stability to set
	 */
	public void setStability(double stability) {
		this.stability = stability;
	}

	/**
	 * Compare the attributes (id, workload rate, stability) of this node with
	 * the given node.
	 * 
	 * @return <code>true</code> if all attributes are the same
	 */
	public boolean compare(Node node) {
		return id.equals(node.getId()) && workloadRate == node.getWorkloadRate()
				&& stability == node.getStability();
	}

	public String toString() {
		return "Node: " + " id: " + id + " workloadRate: " + workloadRate
				+ " stability: " + stability;
	}
}
