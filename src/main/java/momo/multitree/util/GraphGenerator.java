/*
 * Builds a random multi-site network and returns or writes it as text. Nodes are spread over 2, 3
 * or 4 sites. In each site, the first few nodes become fully meshed peers and the rest attach as
 * leaves to one peer each. Peers that pass the firewall draw link to peers of every other site, at
 * higher cost and latency. Every random choice comes from the one Random seeded in the
 * constructor, so the same seed and call sequence reproduce the same text, and reordering any draw
 * changes the output for that seed.
 */
package momo.multitree.util;

import java.io.PrintWriter;
import java.util.Random;
import java.util.Vector;

import momo.multitree.structure.Edge;
import momo.multitree.structure.Node;
import momo.pagri.util.ZipfDistribution;
import momo.pagri.util.ZipfDistributionAdapter;

public class GraphGenerator {

	/**
	 * Possible site counts; getNoOfSite picks one entry uniformly.
	 */
	static final int[] SITE = new int[] { 2, 3, 4 };
	static final int MAX_PEER_AND_LEAF = 10;
	static final int MIN_PEER_AND_LEAF = 2;
	static final int MIN_LAT_LOW = 5;
	static final int MAX_LAT_LOW = 20;
	static final int MIN_LAT_HIGH = 100;
	static final int MAX_LAT_HIGH = 500;
	static final int MIN_COST_LOW = 5;
	static final int MAX_COST_LOW = 20;
	static final int MIN_COST_HIGH = 100;
	static final int MAX_COST_HIGH = 500;

	/**
	 * isFireWalled returns false when nextDouble is at most 0.2, so about one peer in five may
	 * open WAN links.
	 */
	private final double NON_FIREWALLED = 0.2;
	private final long RANDOM_SEED = 13421L;
	private Random rand;
	/**
	 * Kept only to be written as the trailing "#Seed No:" line, so a file records the seed that
	 * made it.
	 */
	private long seed;

	public GraphGenerator() {
		seed = RANDOM_SEED;
		rand = new Random(RANDOM_SEED);
	}

	public GraphGenerator(long seed) {
		this.seed = seed;
		rand = new Random(seed);
	}

	/**
	 * Any failure, such as a missing parent directory, is printed and swallowed, so the caller
	 * gets no error signal.
	 */
	public void generateGraph(int desireNoOfNode, boolean isSymmetric,
			String filename) {
		try {
			String data = generateGraph(desireNoOfNode, isSymmetric);
			PrintWriter out = new PrintWriter(filename);
			out.println(data);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Output layout is the node count, one line per node, the edge count, one line per edge, then
	 * the seed line; edges go to their own buffer because their count is known only after all are
	 * made.
	 */
	public String generateGraph(int desireNoOfNode, boolean isSymmetric) {
		StringBuffer nodeBuffer = new StringBuffer();
		StringBuffer edgeBuffer = new StringBuffer();
		int noOfNode = desireNoOfNode;
		int noOfEdge = 0;
		int noOfSite = getNoOfSite();
		Vector[] site = new Vector[noOfSite];
		Vector[] peers = new Vector[noOfSite];
		Vector[] nonFWPeers = new Vector[noOfSite];
		boolean hasNonFWPeers = false;

		// Both arrays are drawn before site assignment, and index i of each belongs to node i;
		// workload shares sum to 1.0 across all nodes.
		double[] workload = getWorkload(0.05, desireNoOfNode);
		double[] stability = getStability(desireNoOfNode);

		for (int i = 0; i < noOfSite; i++) {
			site[i] = new Vector();
			peers[i] = new Vector();
			nonFWPeers[i] = new Vector();
		}
		nodeBuffer.append(noOfNode + "\n");

		// Add one node to each site
		for (int i = 0; i < noOfSite; i++) {
			// Giving every site one node first keeps each site non-empty, which the peer draw
			// below needs: getRandNo(1, 0) would call nextInt(0) and throw.
			Node node = new Node(i + "", workload[i], stability[i]);
			site[i].add(node);
			String extraInfo = "Site ID: " + i;
			nodeBuffer.append(toNodeString(node, extraInfo));
		}
		// Adding the other node
		for (int i = noOfSite; i < desireNoOfNode; i++) {
			Node node = new Node(i + "", workload[i], stability[i]);
			int siteNo = getRandNo(0, noOfSite - 1);
			site[siteNo].add(node);
			String extraInfo = "Site ID: " + siteNo;
			nodeBuffer.append(toNodeString(node, extraInfo));
		}

		// Add the peers for each sites and the corresponding edges
		for (int i = 0; i < noOfSite; i++) {
			int noOfPeerAndLeaf = site[i].size();
			// Peers are the first noOfPeer nodes of the site list; a site of 5 nodes with noOfPeer
			// 2 has peers at indices 0 and 1 and leaves at 2, 3 and 4.
			int noOfPeer = getRandNo(1, noOfPeerAndLeaf);
			int noOfLeaf = noOfPeerAndLeaf - noOfPeer;
			// Add edges within the same site
			for (int j = 0; j < noOfPeer; j++) {
				Node node = (Node) site[i].get(j);

				if (!isFireWalled()) {
					nonFWPeers[i].add(node);
					hasNonFWPeers = true;
				}
				peers[i].add(node);
				// Add the edges between the peers
				for (int k = j + 1; k < noOfPeer; k++) {
					Edge edge;
					// k starts after j, so each unordered peer pair gets one edge; the symmetric
					// case reuses one cost and latency draw for both directions, while the
					// asymmetric case draws each direction separately.
					if (isSymmetric) {
						double cost = getCost(true);
						double lat = getLatency(true);
						edge = new Edge(noOfEdge + "", node,
								(Node) site[i].get(k), cost, cost, lat, lat);
					} else {
						edge = new Edge(noOfEdge + "", node,
								(Node) site[i].get(k), getCost(true),
								getCost(true), getLatency(true),
								getLatency(true));
					}
					edgeBuffer
							.append(toEdgeString(edge, "Peer Edges of Site "
									+ i));
					noOfEdge++;
				}
			}

			// Add the edges between the leaf nodes and the peers
			for (int j = noOfPeer; j < noOfPeerAndLeaf; j++) {
				Edge edge;
				if (isSymmetric) {
					double cost = getCost(true);
					double lat = getLatency(true);
					// zipf returns an index in [0, noOfPeer - 1], so each leaf attaches to a peer,
					// never to another leaf.
					edge = new Edge(noOfEdge + "", (Node) site[i].get(j),
							(Node) site[i].get(zipf(0.05, noOfPeer)),
							cost, cost, lat, lat);
				} else {
					edge = new Edge(noOfEdge + "", (Node) site[i].get(j),
							(Node) site[i].get(zipf(0.05, noOfPeer)),
							getCost(true), getCost(true), getLatency(true),
							getLatency(true));
				}
				edgeBuffer.append(toEdgeString(edge, "Leaf Edges of Site " + i));
				noOfEdge++;
			}
		}

		// Add the edges between the sites
		if (!hasNonFWPeers) {
			// If no peer anywhere passed the firewall draw, one random site gets its first 1 to
			// all peers forced open so at least one site reaches the others.
			int siteId = getRandNo(0, noOfSite - 1);
			int noOfNonFWPeer = getRandNo(1, peers[siteId].size());
			for (int i = 0; i < noOfNonFWPeer; i++) {
				nonFWPeers[siteId].add(peers[siteId].get(i));
			}
		}
		// For each ordered pair of different sites, every open peer of site i links to every peer
		// still listed for site j, with WAN cost and latency each in 100 to 500.
		for (int i = 0; i < noOfSite; i++) {
			for (int j = 0; j < noOfSite; j++) {
				if (i == j)
					continue;
				for (int m = 0; m < nonFWPeers[i].size(); m++) {
					for (int n = 0; n < peers[j].size(); n++) {
						Edge edge;
						if (isSymmetric) {
							double cost = getCost(false);
							double lat = getLatency(false);
							edge = new Edge(noOfEdge + "", (Node) nonFWPeers[i]
									.get(m), (Node) peers[j].get(n), cost, cost,
									lat, lat);
						} else {

							edge = new Edge(noOfEdge + "", (Node) nonFWPeers[i]
									.get(m), (Node) peers[j].get(n),
									getCost(false), getCost(false),
									getLatency(false), getLatency(false));
						}
						edgeBuffer.append(toEdgeString(edge,
								"WAN Edges of Site"));
						noOfEdge++;
					}
				}
			}

			// remove the connected peers of site i from its peers
			for (int k = 0; k < nonFWPeers[i].size(); k++) {
				// Dropping site i's open peers from its list after its pass stops later sites from
				// linking back to them, so two open peers in different sites get one edge, made by
				// whichever site comes first.
				peers[i].remove(nonFWPeers[i].get(k));
			}
		}
		return nodeBuffer.toString() + noOfEdge + "\n" + edgeBuffer.toString()
				+ "#Seed No: " + seed;
	}

	/**
	 * Samples zipf n times, counts hits per index and divides by n; for n = 4 with draws 0, 0, 1,
	 * 3 the shares are 0.5, 0.25, 0, 0.25.
	 */
	public double[] getWorkload(double s, int n) {
		double[] workload = new double[n];

		for (int i = 0; i < n; i++) {
			workload[i] = 0.0;
		}

		for (int i = 0; i < n; i++) {
			workload[zipf(s, n)] += 1.0;
		}

		for (int i = 0; i < n; i++) {
			workload[i] = workload[i] / n;
		}

		return workload;

	}

	/**
	 * Maps one uniform draw through the distribution's inverse CDF, floors its absolute value and
	 * clamps it to n - 1, giving an index in [0, n - 1]; on any exception it prints the trace and
	 * returns 0.
	 */
	public int zipf(double s, int n) {
		int orgCount = 0;
		int orgIndex = 0;
		try {
			ZipfDistribution zipf = new ZipfDistribution(s, n);
			ZipfDistributionAdapter orgDistribution = new ZipfDistributionAdapter(
					zipf);
			orgCount = n;
			double orgRand = rand.nextDouble();
			orgIndex = (int) (Math.floor(Math.abs(orgDistribution
					.inverseCumulativeProbability(orgRand))));

			// bounding the value if ever overloaded the range
			if (orgIndex >= orgCount) {
				orgIndex = orgCount - 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return orgIndex;
	}

	public double[] getStability(int length) {
		double[] stability = new double[length];
		for (int i = 0; i < stability.length; i++) {
			stability[i] = rand.nextDouble();
		}
		return stability;
	}

	public double getLatency(boolean isLocal) {
		if (isLocal) {
			return getRandNo(MIN_LAT_LOW, MAX_LAT_LOW);
		} else {
			return getRandNo(MIN_LAT_HIGH, MAX_LAT_HIGH);
		}
	}

	public double getCost(boolean isLocal) {
		if (isLocal) {
			// Edges within a site are always free.
			return 0;
		} else {
			return getRandNo(MIN_COST_HIGH, MAX_COST_HIGH);
		}
	}

	public boolean isFireWalled() {
		double count = rand.nextDouble();
		if (count <= NON_FIREWALLED) {
			return false;
		} else {
			return true;
		}
	}

	public int getNoOfSite() {
		return SITE[getRandNo(0, SITE.length - 1)];
	}

	/**
	 * Inclusive on both ends: getRandNo(5, 20) is nextInt(16) + 5, so 5 to 20; high below low
	 * makes nextInt throw.
	 */
	public int getRandNo(int low, int high) {
		return rand.nextInt((high - low) + 1) + low;
	}

	public String toNodeString(Node node, String extraInfo) {
		return node.getId() + ", " + node.getWorkloadRate() + ", "
				+ node.getStability() + ", " + extraInfo + "\n";
	}

	public String toEdgeString(Edge e, String extraInfo) {
		Node head = e.getHeadNode();
		Node tail = e.getTailNode();
		return e.getId() + ", " + head.getId() + ", " + tail.getId() + ", "
				+ e.getLatency(head) + ", " + e.getLatency(tail) + ", "
				+ e.getCost(head) + ", " + e.getCost(tail) + ", " + extraInfo
				+ "\n";
	}

	/**
	 * Each size has a fixed master seed that yields the seeds of its 100 graphs, so the whole
	 * dataset can be regenerated.
	 */
	public static void main(String[] args) {

		int sizePerRound = 100;
		
		int[] sizes = new int[] {12, 15, 20, 25, 30};
		long[] seeds = new long[] {478965431, 98513745, 15730523, 68745125, 345792154};
		
		for (int i = 0; i < sizes.length; i++) {
			int size = sizes[i];
			long seed = seeds[i];
			
			Random rand = new Random(seed);
			
			for (int j = 0; j < sizePerRound; j++) {
				
				long curSeed = Math.abs(rand.nextLong());
				GraphGenerator app = new GraphGenerator(curSeed);
				app.generateGraph(size, true, "dataset/" + size + "_node_symmetric_dataset_" + (j + 1) + ".txt");
			}
		}
	}
}
