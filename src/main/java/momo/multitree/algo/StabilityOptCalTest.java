/*
 * Builds small graphs of nodes and edges and, in two of the four cases, runs
 * StabilityOptCal.optimumTree(Graph) on them. That call takes as root the node with the smallest
 * getStability(). It then grows a tree from the root, each step adding the frontier node whose
 * candidate edge gives the lowest compStability() of a trial tree. Every edge here carries the
 * same four values, 1.0, so different nodes and edges can only be told apart through the nodes'
 * third constructor argument. testCase_1 and testCase_2 end once their graph is built, testCase_3
 * prints the stability of the result, and testIdsThatRunTogether asserts the shape of the tree.
 */
package momo.multitree.algo;

import junit.framework.TestCase;

import momo.multitree.structure.Edge;
import momo.multitree.structure.Graph;
import momo.multitree.structure.Node;
import momo.multitree.structure.Tree;

public class StabilityOptCalTest extends TestCase {
    public void testCase_1() {
        Node node1, node2, node3, node4, node5, node6, node7, node8;
        // All nodes share 1.0 as their second argument, so only the third value tells them apart:
        // node1 has 1.0, node8 has 2.0 and node2 has the largest, 6.0.
        node1 = new Node("1", 1.0, 1.0);
        node2 = new Node("2", 1.0, 6.0);
        node3 = new Node("3", 1.0, 4.0);
        node4 = new Node("4", 1.0, 5.0);
        node5 = new Node("5", 1.0, 4.0);
        node6 = new Node("6", 1.0, 3.0);
        node7 = new Node("7", 1.0, 4.0);
        node8 = new Node("8", 1.0, 2.0);
        // edges
        Edge edge1, edge2, edge3, edge4, edge5, edge6, edge7, edge8, edge9;
        // node1 links to nodes 2, 3 and 4, each of those links to one of 5, 6 and 7, and node8
        // links to all of 5, 6 and 7. This gives three parallel paths between node1 and node8.
        // With 8 nodes and 9 edges, a spanning tree keeps 7 edges and drops 2.
        edge1 = new Edge("1", node1, node2, 1.0, 1.0, 1.0, 1.0);
        edge2 = new Edge("2", node1, node3, 1.0, 1.0, 1.0, 1.0);
        edge3 = new Edge("3", node1, node4, 1.0, 1.0, 1.0, 1.0);
        edge4 = new Edge("4", node2, node5, 1.0, 1.0, 1.0, 1.0);
        edge5 = new Edge("5", node3, node6, 1.0, 1.0, 1.0, 1.0);
        edge6 = new Edge("6", node4, node7, 1.0, 1.0, 1.0, 1.0);
        edge7 = new Edge("7", node8, node5, 1.0, 1.0, 1.0, 1.0);
        edge8 = new Edge("8", node8, node6, 1.0, 1.0, 1.0, 1.0);
        edge9 = new Edge("9", node8, node7, 1.0, 1.0, 1.0, 1.0);

        // The graph gets edges only, never nodes directly. optimumTree(Graph) takes its root
        // candidates from graph.getNodes(), so it sees only the nodes that the edge additions put
        // there.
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
    }

    public void testCase_2() {
        Node node1, node2, node3, node4, node5, node6, node7, node8, node9;
        // node5 has the smallest third value (1.0) and node9 the largest (9.0).
        node1 = new Node("1", 1.0, 7.0);
        node2 = new Node("2", 1.0, 6.0);
        node3 = new Node("3", 1.0, 4.0);
        node4 = new Node("4", 1.0, 5.0);
        node5 = new Node("5", 1.0, 1.0);
        node6 = new Node("6", 1.0, 3.0);
        node7 = new Node("7", 1.0, 4.0);
        node8 = new Node("8", 1.0, 2.0);
        node9 = new Node("9", 1.0, 9.0);
        // edges
        Edge edge1, edge2, edge3, edge4, edge5, edge6, edge7, edge8, edge9;
        Edge edge10, edge11, edge12, edge13, edge14, edge15, edge16, edge17;
        Edge edge18, edge19, edge20;
        // The 20 edges join 9 nodes, so a spanning tree keeps 8 of them. node9 is reached only
        // through edges 15, 18 and 20, from nodes 5, 6 and 8.
        edge1 = new Edge("1", node1, node2, 1.0, 1.0, 1.0, 1.0);
        edge2 = new Edge("2", node1, node3, 1.0, 1.0, 1.0, 1.0);
        edge3 = new Edge("3", node1, node4, 1.0, 1.0, 1.0, 1.0);
        edge4 = new Edge("4", node2, node4, 1.0, 1.0, 1.0, 1.0);
        edge5 = new Edge("5", node2, node5, 1.0, 1.0, 1.0, 1.0);
        edge6 = new Edge("6", node2, node6, 1.0, 1.0, 1.0, 1.0);
        edge7 = new Edge("7", node2, node3, 1.0, 1.0, 1.0, 1.0);
        edge8 = new Edge("8", node3, node5, 1.0, 1.0, 1.0, 1.0);
        edge9 = new Edge("9", node3, node6, 1.0, 1.0, 1.0, 1.0);
        edge10 = new Edge("10", node4, node5, 1.0, 1.0, 1.0, 1.0);
        edge11 = new Edge("11", node4, node8, 1.0, 1.0, 1.0, 1.0);
        edge12 = new Edge("12", node4, node7, 1.0, 1.0, 1.0, 1.0);
        edge13 = new Edge("13", node5, node7, 1.0, 1.0, 1.0, 1.0);
        edge14 = new Edge("14", node5, node8, 1.0, 1.0, 1.0, 1.0);
        edge15 = new Edge("15", node5, node9, 1.0, 1.0, 1.0, 1.0);
        edge16 = new Edge("16", node5, node6, 1.0, 1.0, 1.0, 1.0);
        edge17 = new Edge("17", node6, node8, 1.0, 1.0, 1.0, 1.0);
        edge18 = new Edge("18", node6, node9, 1.0, 1.0, 1.0, 1.0);
        edge19 = new Edge("19", node8, node7, 1.0, 1.0, 1.0, 1.0);
        edge20 = new Edge("20", node8, node9, 1.0, 1.0, 1.0, 1.0);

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
        graph.add(edge10);
        graph.add(edge11);
        graph.add(edge12);
        graph.add(edge13);
        graph.add(edge14);
        graph.add(edge15);
        graph.add(edge16);
        graph.add(edge17);
        graph.add(edge18);
        graph.add(edge19);
        graph.add(edge20);
    }

    public void testCase_3() {
        Node node1, node2, node3, node4, node5, node6, node7, node8, node9;
        Node node10, node11, node12, node13, node14, node15, node16;
        // Nodes 1 to 8 repeat the values of testCase_2, and nodes 9 to 16 all share 9.0. Ties on
        // the third value are therefore common among the higher-numbered nodes.
        node1 = new Node("1", 1.0, 7.0);
        node2 = new Node("2", 1.0, 6.0);
        node3 = new Node("3", 1.0, 4.0);
        node4 = new Node("4", 1.0, 5.0);
        node5 = new Node("5", 1.0, 1.0);
        node6 = new Node("6", 1.0, 3.0);
        node7 = new Node("7", 1.0, 4.0);
        node8 = new Node("8", 1.0, 2.0);
        node9 = new Node("9", 1.0, 9.0);
        node10 = new Node("10", 1.0, 9.0);
        node11 = new Node("11", 1.0, 9.0);
        node12 = new Node("12", 1.0, 9.0);
        node13 = new Node("13", 1.0, 9.0);
        node14 = new Node("14", 1.0, 9.0);
        node15 = new Node("15", 1.0, 9.0);
        node16 = new Node("16", 1.0, 9.0);
        // edges
        Edge edge1, edge2, edge3, edge4, edge5, edge6, edge7, edge8, edge9;
        Edge edge10, edge11, edge12, edge13, edge14, edge15, edge16, edge17;
        Edge edge18, edge19, edge20, edge21, edge22, edge23, edge24, edge25;
        Edge edge26, edge27, edge28, edge29, edge30, edge31, edge32, edge33;
        Edge edge34, edge35, edge36, edge37, edge38, edge39, edge40, edge41;
        Edge edge42;
        // The 42 edges join 16 nodes, so the result should have 15 edges. Nodes 9 to 16 connect to
        // the rest only through nodes 5, 6, 7 and 8.
        edge1 = new Edge("1", node1, node2, 1.0, 1.0, 1.0, 1.0);
        edge2 = new Edge("2", node1, node6, 1.0, 1.0, 1.0, 1.0);
        edge3 = new Edge("3", node1, node5, 1.0, 1.0, 1.0, 1.0);
        edge4 = new Edge("4", node2, node7, 1.0, 1.0, 1.0, 1.0);
        edge5 = new Edge("5", node2, node5, 1.0, 1.0, 1.0, 1.0);
        edge6 = new Edge("6", node2, node6, 1.0, 1.0, 1.0, 1.0);
        edge7 = new Edge("7", node2, node3, 1.0, 1.0, 1.0, 1.0);
        edge8 = new Edge("8", node3, node6, 1.0, 1.0, 1.0, 1.0);
        edge9 = new Edge("9", node3, node7, 1.0, 1.0, 1.0, 1.0);
        edge10 = new Edge("10", node3, node8, 1.0, 1.0, 1.0, 1.0);
        edge11 = new Edge("11", node3, node4, 1.0, 1.0, 1.0, 1.0);
        edge12 = new Edge("12", node4, node8, 1.0, 1.0, 1.0, 1.0);
        edge13 = new Edge("13", node4, node7, 1.0, 1.0, 1.0, 1.0);
        edge14 = new Edge("14", node5, node10, 1.0, 1.0, 1.0, 1.0);
        edge15 = new Edge("15", node5, node9, 1.0, 1.0, 1.0, 1.0);
        edge16 = new Edge("16", node5, node6, 1.0, 1.0, 1.0, 1.0);
        edge17 = new Edge("17", node6, node9, 1.0, 1.0, 1.0, 1.0);
        edge18 = new Edge("18", node6, node10, 1.0, 1.0, 1.0, 1.0);
        edge19 = new Edge("19", node6, node11, 1.0, 1.0, 1.0, 1.0);
        edge20 = new Edge("20", node6, node7, 1.0, 1.0, 1.0, 1.0);
        edge21 = new Edge("21", node7, node10, 1.0, 1.0, 1.0, 1.0);
        edge22 = new Edge("22", node7, node11, 1.0, 1.0, 1.0, 1.0);
        edge23 = new Edge("23", node7, node12, 1.0, 1.0, 1.0, 1.0);
        edge24 = new Edge("24", node7, node8, 1.0, 1.0, 1.0, 1.0);
        edge25 = new Edge("25", node8, node12, 1.0, 1.0, 1.0, 1.0);
        edge26 = new Edge("26", node8, node11, 1.0, 1.0, 1.0, 1.0);
        edge27 = new Edge("27", node9, node13, 1.0, 1.0, 1.0, 1.0);
        edge28 = new Edge("28", node9, node14, 1.0, 1.0, 1.0, 1.0);
        edge29 = new Edge("29", node9, node10, 1.0, 1.0, 1.0, 1.0);
        edge30 = new Edge("30", node10, node13, 1.0, 1.0, 1.0, 1.0);
        edge31 = new Edge("31", node10, node14, 1.0, 1.0, 1.0, 1.0);
        edge32 = new Edge("32", node10, node15, 1.0, 1.0, 1.0, 1.0);
        edge33 = new Edge("33", node10, node11, 1.0, 1.0, 1.0, 1.0);
        edge34 = new Edge("34", node11, node14, 1.0, 1.0, 1.0, 1.0);
        edge35 = new Edge("35", node11, node15, 1.0, 1.0, 1.0, 1.0);
        edge36 = new Edge("36", node11, node16, 1.0, 1.0, 1.0, 1.0);
        edge37 = new Edge("37", node11, node12, 1.0, 1.0, 1.0, 1.0);
        edge38 = new Edge("38", node12, node15, 1.0, 1.0, 1.0, 1.0);
        edge39 = new Edge("39", node12, node16, 1.0, 1.0, 1.0, 1.0);
        edge40 = new Edge("40", node13, node14, 1.0, 1.0, 1.0, 1.0);
        edge41 = new Edge("41", node14, node15, 1.0, 1.0, 1.0, 1.0);
        edge42 = new Edge("42", node15, node16, 1.0, 1.0, 1.0, 1.0);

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
        graph.add(edge10);
        graph.add(edge11);
        graph.add(edge12);
        graph.add(edge13);
        graph.add(edge14);
        graph.add(edge15);
        graph.add(edge16);
        graph.add(edge17);
        graph.add(edge18);
        graph.add(edge19);
        graph.add(edge20);
        graph.add(edge21);
        graph.add(edge22);
        graph.add(edge23);
        graph.add(edge24);
        graph.add(edge25);
        graph.add(edge26);
        graph.add(edge27);
        graph.add(edge28);
        graph.add(edge29);
        graph.add(edge30);
        graph.add(edge31);
        graph.add(edge32);
        graph.add(edge33);
        graph.add(edge34);
        graph.add(edge35);
        graph.add(edge36);
        graph.add(edge37);
        graph.add(edge38);
        graph.add(edge39);
        graph.add(edge40);
        graph.add(edge41);
        graph.add(edge42);

        StabilityOptCal app = new StabilityOptCal();
        // At every step, optimumTree calls calObjCost once for each edge from a node already in
        // the tree to one outside it. Each call builds a fresh trial Graph and Tree, so this
        // graph's size drives the run time of the test.
        Tree algoTree = app.optimumTree(graph);
        double algoMin = algoTree.compStability();
        // The value is only printed; with no assertion, the test passes whenever the calculation
        // finishes without throwing.
        System.out.println(algoMin);
    }

    /**
     * ids 1,12 and 11,2 run together to the same string: the tree must still
     * take the edges between the right nodes
     */
    public void testIdsThatRunTogether() {
        // node11 has the lowest third value (0.0) and node12 the next lowest (1.0), while node1
        // and node2 tie at 4.0.
        Node node1 = new Node("1", 1.0, 4.0);
        Node node2 = new Node("2", 1.0, 4.0);
        Node node11 = new Node("11", 1.0, 0.0);
        Node node12 = new Node("12", 1.0, 1.0);
        Graph graph = new Graph();
        // The four edges form the single cycle 1-11-2-12-1, so any spanning tree drops exactly one
        // of them. They are added in id order 0, 2, 1, 3 rather than 0, 1, 2, 3.
        graph.add(new Edge("0", node1, node11, 1.0, 1.0, 1.0, 1.0));
        graph.add(new Edge("2", node2, node11, 1.0, 1.0, 1.0, 1.0));
        graph.add(new Edge("1", node1, node12, 1.0, 1.0, 1.0, 1.0));
        graph.add(new Edge("3", node2, node12, 1.0, 1.0, 1.0, 1.0));

        // optimumTree stores each chosen edge under the predecessor id, a comma and the node id.
        // Here that gives keys such as "1,12" and "11,2", and the comma keeps them distinct.
        Tree tree = new StabilityOptCal().optimumTree(graph);
        // Four nodes need three edges.
        assertEquals(3, tree.getNoOfEdges());
        // isConnectedGraph adds the check that the three edges actually join all four nodes,
        // beyond the count being right.
        assertTrue(tree.isConnectedGraph());
    }
}
