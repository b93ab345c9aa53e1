/*
 * Represents a link between two peers as an Edge with one cost and one latency for both endpoints,
 * keeping its own copies that the setters update together with the Edge.
 */
package momo.app.structure;

import momo.multitree.structure.Edge;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PeerLink extends Edge {

	private Log log = LogFactory.getLog("MoMoAppLog");

	private Peer source;

	private Peer dest;

	private double cost;

	private double latency;

	public PeerLink(String id, Peer source, Peer dest, double cost,
			double latency) {
		// Cost and latency are each passed twice so both endpoints start equal.
		super(id, source, dest, cost, cost, latency, latency);
		this.source = source;
		this.dest = dest;
		this.cost = cost;
		this.latency = latency;
	}

	public PeerLink(Peer source, Peer dest, double cost, double latency) {
		// Builds the id from the endpoint ids, so peers "a" and "b" give "a-b".
		this(new StringBuilder().append(source.getId()).append("-").append(
				dest.getId()).toString(), source, dest, cost, latency);
	}

	public Peer getSource() {
		return this.source;
	}

	public Peer getDest() {
		return this.dest;
	}

	public void setCost(double cost) {
		this.cost = cost;
		// Updating both endpoints keeps the Edge values equal to what getCost returns.
		super.setCost(source, cost);
		super.setCost(dest, cost);
	}

	public double getCost() {
		return this.cost;
	}

	public void setLatency(double latency) {
		this.latency = latency;
		super.setLatency(source, latency);
		super.setLatency(dest, latency);
	}

	public double getLatency() {
		return this.latency;
	}

	public String toString() {
		// Comma-separated form, e.g. "a,b,2.0,5.0".
		return new StringBuilder().append(source.getId()).append(",").append(
				dest.getId()).append(",").append(cost).append(",").append(
				latency).toString();
	}
}
