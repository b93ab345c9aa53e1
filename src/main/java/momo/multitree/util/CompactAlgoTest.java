/*
 * JUnit tests that check CompactAlgo's trees against known spanning-tree counts and against the
 * trees JackAlgo finds for the same graph. A large complete graph is checked by count only. Trees
 * are compared as sets of edge ids, so edge order does not matter.
 */
package momo.multitree.util;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import junit.framework.TestCase;

import momo.multitree.algo.AllTreeVisitor;
import momo.multitree.structure.Edge;
import momo.multitree.structure.Graph;
import momo.multitree.structure.Node;
import momo.multitree.structure.Tree;

public class CompactAlgoTest extends TestCase {
    
    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * All pairs of four nodes except 3–4. K4 has 16 spanning trees and each edge lies in 16·3/6 =
     * 8 of them, so dropping one edge leaves 8.
     */
    public void testEnumerateAllSpanningTree() {
        Node node1 = new Node("1", 1, 1);
        Node node2 = new Node("2", 1, 1);
        Node node3 = new Node("3", 1, 1);
        Node node4 = new Node("4", 1, 1);
        
        Edge edge1 = new Edge("1", node1, node2, 1, 1, 1, 1);
        Edge edge2 = new Edge("2", node2, node3, 1, 1, 1, 1);
        Edge edge3 = new Edge("3", node2, node4, 1, 1, 1, 1);
        Edge edge4 = new Edge("4", node1, node3, 1, 1, 1, 1);
        Edge edge5 = new Edge("5", node1, node4, 1, 1, 1, 1);
        
        Graph graph = new Graph();
        graph.add(edge1);
        graph.add(edge2);
        graph.add(edge3);
        graph.add(edge4);
        graph.add(edge5);
        assertAllTreesOnce(graph, 8);
        
        // a second run of the same generator starts afresh
        CompactAlgo algo = new CompactAlgo();
        algo.generateAllSpanningGraph(graph);
        // The first result is discarded; the count of the second run on the same instance is what
        // gets checked.
        assertEquals(8, algo.generateAllSpanningGraph(graph).size());
    }
    
    /**
     * Every pair of the four nodes is joined, so this is K4, and Cayley's formula gives 4^2 = 16.
     */
    public void testCase_2() {
        Node node1 = new Node("1", 1, 1);
        Node node2 = new Node("2", 1, 1);
        Node node3 = new Node("3", 1, 1);
        Node node4 = new Node("4", 1, 1);
        
        Edge edge1 = new Edge("1", node1, node2, 1, 1, 1, 1);
        Edge edge2 = new Edge("2", node2, node3, 1, 1, 1, 1);
        Edge edge3 = new Edge("3", node3, node4, 1, 1, 1, 1);
        Edge edge4 = new Edge("4", node4, node1, 1, 1, 1, 1);
        Edge edge5 = new Edge("5", node4, node2, 1, 1, 1, 1);
        Edge edge6 = new Edge("6", node3, node1, 1, 1, 1, 1);
        
        Graph graph = new Graph();
        graph.add(edge1);
        graph.add(edge2);
        graph.add(edge3);
        graph.add(edge4);
        graph.add(edge5);
        graph.add(edge6);
        assertAllTreesOnce(graph, 16);
    }
    
    public void testCase_3() {
        Node node1 = new Node("1", 1, 1);
        Node node2 = new Node("2", 1, 1);
        Node node3 = new Node("3", 1, 1);
        Node node4 = new Node("4", 1, 1);
        Node node5 = new Node("5", 1, 1);
        Node node6 = new Node("6", 1, 1);
        
        Edge edge1 = new Edge("1", node1, node2, 1, 1, 1, 1);
        Edge edge2 = new Edge("2", node2, node3, 1, 1, 1, 1);
        Edge edge3 = new Edge("3", node3, node4, 1, 1, 1, 1);
        Edge edge4 = new Edge("4", node4, node5, 1, 1, 1, 1);
        Edge edge5 = new Edge("5", node5, node6, 1, 1, 1, 1);
        Edge edge6 = new Edge("6", node6, node2, 1, 1, 1, 1);
        Edge edge7 = new Edge("7", node3, node6, 1, 1, 1, 1);
        Edge edge8 = new Edge("8", node5, node3, 1, 1, 1, 1);
        Edge edge9 = new Edge("9", node4, node1, 1, 1, 1, 1);
        Graph graph = new Graph();
        graph.add(edge1);
        graph.add(edge2);
        graph.add(edge3);
        graph.add(edge4);
        graph.add(edge5);
        graph.add(edge6);
        graph.add(edge7);
        graph.add(edge8);
        graph.add(edge9);
        assertAllTreesOnce(graph, 66);
    }
    
    public void testCompleteGraph() {
        // Cayley's formula n^(n-2): 5^3 = 125.
        assertAllTreesOnce(completeGraph(5), 125);
    }

    /**
     * a complete graph well past the small cases: K8 has 8^6 = 262,144
     * spanning trees (K10's 10^8 would not fit in memory once returned)
     */
    public void testStress() {
        // Only the count is checked here; JackAlgo is not run.
        Collection<Graph> trees = new CompactAlgo().generateAllSpanningGraph(completeGraph(8));
        assertEquals(262144, trees.size());
    }

    /**
     * Builds K_N with E = N(N-1)/2 edges, ids 1 to E in order of node pairs (1,2), (1,3), and so
     * on; for N = 5, E = 10. The nested loops fill every slot in one pass, so the while body runs
     * only once.
     */
    private Graph completeGraph(final int N) {
        final int E = N * (N - 1) / 2; 
        Graph graph = new Graph();
        Node[] nodes = new Node[N];
        for (int i = 1; i <= nodes.length; ++i) {
            nodes[i - 1] = new Node(i + "", 1, 1);
        }
        Edge[] edges = new Edge[E];
        int index = 0;
        while (index < edges.length) {
            for (int i = 0; i < nodes.length; ++i) {
                for (int j = i + 1; j < nodes.length; ++j) {
                    edges[index] = new Edge((index + 1) + "", nodes[i], nodes[j], 1, 1, 1, 1);
                    graph.add(edges[index]);
                    index++;
                }
            }
        }
        return graph;
    }

    /**
     * CompactAlgo returns each spanning tree of the graph once: as many as
     * expected, and the same ones as JackAlgo
     */
    private void assertAllTreesOnce(Graph graph, int expected) {
        Set<Set<String>> compact = new HashSet<Set<String>>();
        for (Graph tree : new CompactAlgo().generateAllSpanningGraph(graph)) {
            // A repeated edge-id set from CompactAlgo fails here at once, before the count and the
            // JackAlgo comparison.
            assertTrue("repeated: " + tree, compact.add(edgeIds(tree)));
        }
        final Set<Set<String>> jack = new HashSet<Set<String>>();
        JackAlgo gen = new JackAlgo();
        // JackAlgo hands trees to a visitor rather than returning them, so the visitor gathers
        // their edge-id sets into jack, which is final so the anonymous class can use it.
        gen.addVisitor(new AllTreeVisitor() {
            public void visit(Tree tree) {
                jack.add(edgeIds(tree));
            }
        });
        gen.generateSpanningGraph(graph);
        assertEquals(expected, compact.size());
        // Set equality: both generators found exactly the same trees.
        assertEquals(jack, compact);
    }

    private Set<String> edgeIds(Graph graph) {
        // A TreeSet, so two trees with the same edges give equal sets whatever order getEdges
        // returns them in.
        Set<String> ids = new TreeSet<String>();
        for (Edge edge : graph.getEdges()) {
            ids.add(edge.getId());
        }
        return ids;
    }
}
