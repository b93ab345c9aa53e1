package momo.multitree.util;

import java.io.File;
import java.io.FileReader;

import junit.framework.TestCase;

import momo.multitree.structure.Graph;
import momo.multitree.structure.Node;

public class GraphGeneratorTest extends TestCase {

	public void testGeneratedFileReadsBack() throws Exception {
		File file = File.createTempFile("7_node_symmetric_dataset_", ".txt");
		file.deleteOnExit();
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
		assertEquals(1.0, workload, 0.000001);
	}
}
