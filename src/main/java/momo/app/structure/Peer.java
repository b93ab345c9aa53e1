/*
 * Describes one network peer: its addresses, two ports, cost figures and a live workload counter,
 * built on Node's id, workload rate and stability. toString writes the comma-separated form
 * "id,ip~ip~,commPort,statusPort,workloadRate,stability,cost,~source:cost~", and createPeer parses
 * that same order back. The workload counter and the address to use are not part of that form, so
 * a parsed peer starts with workload 0 and a null address to use. Costs are clamped to zero at
 * each entry point.
 */
package momo.app.structure;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import momo.multitree.structure.Node;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Peer extends Node {

	private Log log = LogFactory.getLog("MoMoAppLog");

	private int commPort;

	private int statusPort;

	/**
	 * Atomic so that concurrent callers can increment it without locking.
	 */
	private AtomicInteger workload;

	private Vector<InetAddress> vecIP;

	private InetAddress addressToUse;

	private double cost;

	/**
	 * Per-source overrides of the general cost; it is synchronized so puts and gets from several
	 * threads do not conflict.
	 */
	private Map<String, Double> userCost;

	public Peer(String id, List<InetAddress> listIPs,
			InetAddress addressToUse, int commPort, int statusPort,
			double workloadRate, double stability, double cost) {
		super(id, workloadRate, stability);
		vecIP = new Vector<InetAddress>();
		this.addressToUse = addressToUse;
		this.commPort = commPort;
		this.statusPort = statusPort;
		// A negative cost becomes 0, so cost is never below zero.
		this.cost = cost < 0 ? 0 : cost; // Make sure cost is non negative
		for (Iterator<InetAddress> iter = listIPs.iterator(); iter.hasNext();) {
			this.vecIP.add(iter.next());
		}
		this.workload = new AtomicInteger(0);
		this.userCost = Collections
				.synchronizedMap(new HashMap<String, Double>());
	}

	public Peer(List<InetAddress> listIPs, int commPort, int statusPort,
			double workloadRate, double stability, double cost) {
		this(listIPs.get(0).getHostAddress() + ":" + statusPort + ":"
				+ new Random().nextInt(), listIPs, null, commPort, statusPort,
				workloadRate, stability, cost);
	}

	public Peer(String id, List<InetAddress> listIPs, int commPort,
			int statusPort, double workloadRate, double stability, double cost) {
		this(id, listIPs, null, commPort, statusPort, workloadRate, stability,
				cost);
	}

	/**
	 * Returns null after logging when a field is missing or a number does not parse.
	 */
	public static Peer createPeer(String data) {
		try {
			StringTokenizer tokens = new StringTokenizer(data, ",");

			String id = tokens.nextToken();
			String ips = tokens.nextToken();
			int commPort = Integer.parseInt(tokens.nextToken());
			int statusPort = Integer.parseInt(tokens.nextToken());
			double workloadRate = Double.parseDouble(tokens.nextToken());
			double stability = Double.parseDouble(tokens.nextToken());
			double cost = Double.parseDouble(tokens.nextToken());
			String strUserCost = tokens.nextToken();

			Vector<InetAddress> vec = new Vector<InetAddress>();
			StringTokenizer ipTokens = new StringTokenizer(ips, "~");
			while (ipTokens.hasMoreTokens()) {
				// A host that cannot be resolved is logged and skipped, so the peer is still built
				// from the remaining addresses.
				try {
					vec.add(InetAddress.getByName(ipTokens.nextToken()));
				} catch (UnknownHostException uhe) {
					Log log = LogFactory.getLog("MoMoAppLog");
					log.error("UnknownHostException", uhe);
				}
			}

			Peer p = new Peer(id, vec, null, commPort,
					statusPort, workloadRate, stability, cost);

			// The cost field always starts with "~", so an empty map is the token "~", which
			// yields no pairs here. Each pair is "source:cost".
			StringTokenizer userCostTokens = new StringTokenizer(strUserCost,
					"~");
			while (userCostTokens.hasMoreTokens()) {
				StringTokenizer innerCostTokens = new StringTokenizer(
						userCostTokens.nextToken(), ":");
				while (innerCostTokens.hasMoreTokens()) {
					String source = innerCostTokens.nextToken();
					double userCost = Double.parseDouble(innerCostTokens
							.nextToken());
					p.setUserCost(source, userCost);
				}
			}

			return p;
		} catch (Exception e) {
			Log log = LogFactory.getLog("MoMoAppLog");
			log.error("Exception", e);
			return null;
		}
	}

	public void incrementWorkload() {
		workload.incrementAndGet();
	}

	public void setWorkload(int workload) {
		this.workload.set(workload);
	}

	public int getWorkload() {
		return this.workload.get();
	}

	public int getCommPort() {
		return this.commPort;
	}

	public void setCommPort(int commPort) {
		this.commPort = commPort;
	}

	public int getStatusPort() {
		return this.statusPort;
	}

	public void setStatusPort(int statusPort) {
		this.statusPort = statusPort;
	}

	public InetAddress getAddressToUse() {
		return this.addressToUse;
	}

	public void setAddressToUse(InetAddress addressToUse) {
		this.addressToUse = addressToUse;
	}

	/**
	 * Resolves the name with InetAddress.getByName and throws if it cannot be resolved.
	 */
	public void setAddressToUse(String addressToUse)
			throws UnknownHostException {
		this.addressToUse = InetAddress.getByName(addressToUse);
	}

	/**
	 * Returns a read-only view, so callers cannot change the address list.
	 */
	public List<InetAddress> getAvailableIP() {
		return Collections.unmodifiableList(vecIP);
	}

	public void setCost(double cost) {
		this.cost = cost < 0 ? 0 : cost;
	}

	public double getCost() {
		return this.cost;
	}

	public void setUserCost(String source, double cost) {
		userCost.put(source, cost < 0 ? 0 : cost);
	}

	/**
	 * Falls back to the general cost when a source has no override, for example 3.0 when only the
	 * general cost of 3.0 is set.
	 */
	public double getUserCost(String source) {
		Double cost = userCost.get(source);
		if (cost == null)
			return this.cost;
		return cost.doubleValue();
	}

	private String getUserCost() {
		// The leading "~" keeps this field non-empty even with no entries, which StringTokenizer
		// needs to keep the fields aligned.
		StringBuffer buffer = new StringBuffer("~");

		// Iterating a Collections.synchronizedMap requires holding the map's own lock, as the
		// library requires.
		synchronized (userCost) {
			Iterator<String> sourceIter = userCost.keySet().iterator();
			while (sourceIter.hasNext()) {
				String source = sourceIter.next();
				double cost = userCost.get(source).doubleValue();
				buffer.append(new StringBuilder().append(source).append(":").append(
						cost).append("~").toString());
			}
		}

		return buffer.toString();
	}

	private String getAddress() {
		StringBuffer buffer = new StringBuffer();

		Iterator<InetAddress> iter = vecIP.iterator();
		while (iter.hasNext()) {
			buffer.append(new StringBuilder().append(
					iter.next().getHostAddress()).append("~").toString());
		}

		return buffer.toString();
	}

	/**
	 * The field order must match createPeer's parsing order.
	 */
	public String toString() {
		return new StringBuilder().append(super.getId()).append(",").append(
				getAddress()).append(",").append(commPort).append(",").append(
				statusPort).append(",").append(super.getWorkloadRate()).append(
				",").append(super.getStability()).append(",").append(cost)
				.append(",").append(getUserCost()).toString();
	}
}
