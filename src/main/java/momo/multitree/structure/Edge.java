/*
 * An edge joining two nodes, with a separate cost and latency for each direction: the HT fields
 * apply when travel starts at the head node, the TH fields when it starts at the tail. The getters
 * and setters pick a direction by the identity of the start node and throw for a node not on the
 * edge. contains with ATTRIBUTE and compare match nodes through Node.compare instead. swap
 * reorients the edge so that each directional value stays with its starting node.
 */
package momo.multitree.structure;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Edge {
	private Log log = LogFactory.getLog(Edge.class);
	/**
	 * These select the matching mode in contains: reference identity or Node.compare.
	 */
	static final int OBJECT = 0;
	static final int ATTRIBUTE = 1;
	private String id;
	private Node headNode;
	private Node tailNode;
	/**
	 * Cost of going from head to tail; costTH is the reverse, and the latency fields follow the
	 * same convention.
	 */
	private double costHT;
	private double costTH;
	private double latHT;
	private double latTH;

	public Edge(String id, Node headNode, Node tailNode, double costHT,
			double costTH, double latHT, double latTH) {
		this.id = id;
		this.headNode = headNode;
		this.tailNode = tailNode;
		this.costHT = costHT;
		this.costTH = costTH;
		this.latHT = latHT;
		this.latTH = latTH;
	}

	/**
	 * Matches by reference identity and returns null for a foreign node; if head and tail are the
	 * same object, the tail is returned.
	 */
	public Node nextNode(Node node) {
		if (node == headNode) {
			return tailNode;
		}
		if (node == tailNode) {
			return headNode;
		}
		// Node has not been found
		return null;
	}

	public Node getHeadNode() {
		return headNode;
	}

	public Node getTailNode() {
		return tailNode;
	}

	public void setCost(Node startNode, double cost) {
		if (startNode == headNode) {
			costHT = cost;
		} else if (startNode == tailNode) {
			costTH = cost;
		} else {
			throw new RuntimeException("No such node");
		}

	}

	/**
	 * The head is tested first, so on an edge whose head and tail are the same object, the HT
	 * value is always used.
	 */
	public double getCost(Node startNode) {
		if (startNode == headNode) {
			return costHT;
		}
		if (startNode == tailNode) {
			return costTH;
		}
		// Node has not been found
		throw new RuntimeException("No such node");
	}

	public void setLatency(Node startNode, double latency) {
		if (startNode == headNode) {
			latHT = latency;
		} else if (startNode == tailNode) {
			latTH = latency;
		} else {
			throw new RuntimeException("No such node");
		}

	}

	public double getLatency(Node startNode) {
		if (startNode == headNode) {
			return latHT;
		}
		if (startNode == tailNode) {
			return latTH;
		}
		// Node has not been found
		throw new RuntimeException("No such node");
	}

	public boolean contains(Node node, int comparison) {
		if (comparison == OBJECT) {
			if (node == headNode || node == tailNode) {
				return true;
			}
		} else if (comparison == ATTRIBUTE) {
			if (headNode.compare(node) || tailNode.compare(node)) {
				return true;
			}
		} else {
			throw new RuntimeException("No such comparison");
		}
		return false;
	}
	
	public boolean compare(Edge edge) {
		Node head = edge.getHeadNode();
		Node tail = edge.getTailNode();
		
		boolean isStraight = (headNode.compare(head)) &&
				tailNode.compare(tail) &&
				(costHT == edge.getCost(head)) &&
				(costTH == edge.getCost(tail)) &&
				(latHT == edge.getLatency(head)) &&
				(latTH == edge.getLatency(tail));
		
		// A reverse match pairs this head with the other edge's tail, so this head-to-tail values
		// must equal the other edge's tail-to-head values.
		boolean isReverse = (headNode.compare(tail)) &&
				(tailNode.compare(head)) &&
				(costHT == edge.getCost(tail)) &&
				(costTH == edge.getCost(head)) &&
				(latHT == edge.getLatency(tail)) &&
				(latTH == edge.getLatency(head));
		
		if (isStraight || isReverse) {
			return true;
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	public Edge clone() {
		// The copy shares the same Node objects, so identity-based lookups keep working on it.
		return new Edge(id, headNode, tailNode, costHT, costTH, latHT, latTH);
	}

	/**
	 * Make the current tail node the head node.
	 */
	public boolean swap() {
		return swap(tailNode);
	}

	/**
	 * Make the given node the head node, swapping the directional costs and
	 * latencies along with it.
	 * 
	 * @return <code>false</code> if the node is not an end point of this edge.
	 */
	public boolean swap(Node node) {
		// Example: an edge from A to B with costHT 2 and costTH 5; after swap(B) the head is B,
		// costHT is 5 and costTH is 2, so getCost(B) still returns 5.
		if (tailNode == node) {
			// swap

			Node tmpNode = headNode;
			headNode = tailNode;
			tailNode = tmpNode;

			double tmpCostHT = costHT;
			costHT = costTH;
			costTH = tmpCostHT;

			double tmpLatHT = latHT;
			latHT = latTH;
			latTH = tmpLatHT;
		} else {
			// The node is already the head, so nothing changes and success is still reported.
			if (headNode == node) {
				return true;
			} else {
				return false;
			}
		}

		return true;
	}

	public String toString() {
		return "Edge: " + " id: " + id + " headNode: " + headNode.getId()
				+ " tailNode: " + tailNode.getId() + " latHT: "
				+ getLatency(headNode) + " latTH: " + getLatency(tailNode)
				+ " costHT: " + getCost(headNode) +	" costTH: "
				+ getCost(tailNode);
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}
}
