/*
 * Renders a three-node tree with TreeRenderApplication to a temporary SVG file. It checks that the
 * file holds one circle per node and an edge label for each edge.
 */
package momo.multitree.visual;

import java.io.File;
import java.nio.file.Files;

import junit.framework.TestCase;

import momo.multitree.structure.Edge;
import momo.multitree.structure.Node;
import momo.multitree.structure.Tree;

/**
 * test case for TreeRenderApplication (a window: needs a display)
 */
public class TreeRenderApplicationTest extends TestCase {
    public void testOutputTreeToSVG() throws Exception {
        Node n1 = new Node("1", 0.5, 0.2);
        Node n2 = new Node("2", 0.25, 0.4);
        Node n3 = new Node("3", 0.25, 0.3);
        Tree tree = new Tree(n1);
        // Edge 1 is built with 1, 1, 3, 3 and is expected as "(3.0, 1.0)". Edge 2, with 2, 2, 4,
        // 4, is expected as "(4.0, 2.0)".
        tree.add(new Edge("1", n1, n2, 1, 1, 3, 3));
        tree.add(new Edge("2", n1, n3, 2, 2, 4, 4));

        File file = File.createTempFile("tree", ".svg");
        file.deleteOnExit();
        TreeRenderApplication app = new TreeRenderApplication();
        app.setTree(tree);
        app.outputTreeToSVG(file.getPath());
        // dispose closes the window once the SVG is written.
        app.dispose();

        String svg = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        assertTrue(svg.contains("<svg"));
        // the three nodes and the two edges with their (latency, cost)
        assertEquals(3, svg.split("<circle").length - 1);
        assertTrue(svg.contains("(3.0, 1.0)"));
        assertTrue(svg.contains("(4.0, 2.0)"));
    }
}
