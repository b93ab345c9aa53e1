/*
 * Loads a graph from a dataset text file, builds its latency-optimal tree with LatencyShortestPath
 * and passes it to Tree.outputVisual. The test has no assertions and passes unless an exception is
 * thrown.
 */
package momo.multitree.visual;

import java.io.FileNotFoundException;
import java.io.FileReader;

import junit.framework.TestCase;

import momo.multitree.algo.LatencyShortestPath;
import momo.multitree.structure.Graph;
import momo.multitree.structure.Tree;

/**
 * test case for TreeRenderOutput
 */
public class TreeRenderOutputTest extends TestCase {
    public void testOutput () throws FileNotFoundException, Exception{
        String filename = "10_node_symmetric_dataset_55.txt";
        // The path is relative to the working directory, so the test must run from the folder that
        // contains dataset.
        Graph g = new Graph(new FileReader("dataset/" + filename ));
        LatencyShortestPath latTest = new LatencyShortestPath();
        Tree bestLatTree = latTest .optimumTree(g);
        
        // Strips the four-character ".txt" extension, passing "10_node_symmetric_dataset_55" as
        // the output name.
        bestLatTree.outputVisual(filename.substring(0, filename.length() - 4));
    }
}
