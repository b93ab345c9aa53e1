package momo.multitree.visual;

import java.io.FileReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import junit.framework.TestCase;

import momo.multitree.structure.Graph;

/**
 * test case for PajekGraphOutput, the default visual tool of a graph
 */
public class PajekGraphOutputTest extends TestCase {
    public void testOutputVisual() throws Exception {
        // The path is relative, so the test runs from the project root.
        Graph g = new Graph(new FileReader("dataset/5_node_symmetric_dataset_1.txt"));
        g.outputVisual("pajek_test");

        List<String> lines = Files.readAllLines(Paths.get("visual/Pajek/pajek_test.net"));
        assertEquals("*Vertices 5", lines.get(0));
        // nodes 0, 3, 4, 2, 1 in the order they were read
        assertEquals("1 \"0\"", lines.get(1));
        // Vertices are numbered from 1 in read order, and node "1" was read fifth.
        assertEquals("5 \"1\"", lines.get(5));
        assertEquals("*Edges", lines.get(6));
        // 1 header + 5 vertices + "*Edges" is 7 lines before the edges, then 7 edges, giving 14.
        assertEquals(7 + 7, lines.size());
        // edge 4 joins node 0 and node 1
        assertEquals("1 5", lines.get(7 + 4));
    }
}
