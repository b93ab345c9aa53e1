/*
 * Checks GraphGenerator in two ways. A graph it writes to a file must read back as connected, with
 * symmetric costs and workload rates summing to 1. Across 50 seeds of 30-node graphs, fewer than
 * half the non-leaf peers may head wide-area edges.
 */
package momo.multitree.util;

import java.io.File;
import java.io.FileReader;
import java.util.HashSet;
import java.util.Set;

import junit.framework.TestCase;

import momo.multitree.structure.Graph;
import momo.multitree.structure.Node;

public class GraphGeneratorTest extends TestCase {

	public void testGeneratedFileReadsBack() throws Exception {
		File file = File.createTempFile("7_node_symmetric_dataset_", ".txt");
		file.deleteOnExit();
		// Writes a seven-node graph from seed 7 to the temporary file, which Graph then reads
		// back.
		new GraphGenerator(7).generateGraph(7, true, file.getPath());

		Graph g = new Graph(new FileReader(file));
		assertEquals(7, g.getNoOfNodes());
		assertTrue(g.isConnectedGraph());
		assertTrue(g.isSymmetricCost());
		// the Zipf workload shares out one whole
		double workload = 0;
		for (Node n : g.getNodes()) {
			workload += n.getWorkloadRate();
		}
		// The sum is compared within 0.000001 to absorb floating-point rounding.
		assertEquals(1.0, workload, 0.000001);
	}

	/**
	 * Only the peers that are not firewalled (about one in five) take the
	 * wide-area edges from the other sites.
	 */
	public void testWideAreaEdgesStartAtOpenPeers() {
		int peers = 0;
		int open = 0;
		// Totalling over 50 seeds evens out the randomness of any one graph.
		for (int seed = 1; seed <= 50; seed++) {
			Set<String> leaves = new HashSet<String>();
			Set<String> heads = new HashSet<String>();
			for (String line : new GraphGenerator(seed).generateGraph(30, true).split("\n")) {
				String[] tokens = line.split(", ");
				// On lines ending "WAN Edges of Site" the second token names the peer the
				// wide-area edges start at. On "Leaf Edges of Site" lines it names a leaf.
				if (line.endsWith("WAN Edges of Site")) {
					heads.add(tokens[1]);
				} else if (line.contains("Leaf Edges of Site")) {
					leaves.add(tokens[1]);
				}
			}
			// Peers that are not leaves are counted, e.g. 6 leaves in a 30-node graph gives 24.
			peers += 30 - leaves.size();
			open += heads.size();
		}
		// Open heads must be under half the non-leaf peers: 1000 such peers would allow at most
		// 499.
		assertTrue(open + " of " + peers + " peers are open", open < peers / 2);
	}
}
