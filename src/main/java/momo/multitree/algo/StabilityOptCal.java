package momo.multitree.algo;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import momo.multitree.structure.Edge;
import momo.multitree.structure.Graph;
import momo.multitree.structure.Node;
import momo.multitree.structure.Tree;

public class StabilityOptCal implements OptimumTreeCalculation {

    /*
     * (non-Javadoc)
     * 
     * @see momo.multitree.algo.OptimumTreeCalculation#optimumTree(momo.multitree.structure. Graph)
     */
    @Override
    public Tree optimumTree(Graph graph) {
        Node[] nodes = graph.getNodes().toArray(new Node[0]);
        Node root = nodes[0];
        for (int i = 1; i < nodes.length; i++)
            // find node with min stability
            if (nodes[i].getStability() < root.getStability())
                root = nodes[i];
        return optimumTree(graph, root);
    }

    /**
     * Calculate the system stability after adding the candidate edge to the current tree
     * 
     * @param S
     *            the set of nodes already spanned by the tree
     * @param node
     *            the node reached through the candidate edge
     * @param Et
     *            the edges of the current tree
     * @param edgeToAdd
     *            Candidate edge
     * @param g
     *            Graph of all reachable nodes of root node.
     * @return double value of total stability of tree
     */

    public double calObjCost(LinkedHashSet<Node> S, Node node, LinkedHashSet<Edge> Et,
            Edge edgeToAdd, Graph g) {
        Node[] nodes = S.toArray(new Node[0]);
        Node root = nodes[0];

        Graph graph = new Graph();
        for (Node n : nodes)
            graph.add(n);
        graph.add(node);
        for (Edge e : Et)
            graph.add(e);
        graph.add(edgeToAdd);

        Tree tree = new Tree(root, graph);

        Set<Edge> set = g.getEdgesOfNode(node);
        for (Edge e : set)
            if (e != edgeToAdd && !S.contains(e.nextNode(node)))
                tree.add(e);

        return tree.compStability();
    }

    /**
     * <p>
     * Finding optimum tree based on PFA algorithm
     * </p>
     * <p>
     * <b>Input</b>: undirected connected graph G=(V, E) with weight function w on the edges;<br>
     * <b>Output</b>: optimal tree T=(V1, E1)
     * </p>
     * <ul>
     * <li><b>Phrase 1</b>: Initialize<br>
     * <code>Let Q be a set consisting of r; S,<br>
     * Et is empty set; pred:V-->V; L:V-->E</code></li>
     * <li><b>Phrase 2</b>: Main loop<br>
     * <code>
     * While Q in nonempty, do<br>
     * 	v-->Q values minimizing obj(v, u, Tu);<br>
     *  S <-- S+{v};<br>
     *  If pred(v) is not empty <br>
     *  	Et <-- Et+pred(v)v<br>
     *  Remove v from Q<br>
     *  For each w in Adj(v), do <br>
     *  	If w is not in S, then <br>
     *  		Q <-- Q+{w}<br>
     * 
     *  Q1 = Q\V1;<br>
     *  For each u in Q1 <br>
     *  	L(u) <-- INFINITY<br>
     * For each v in V1, do<br>
     *  	For each w in Adj(v), do<br>
     *  		If w is in Q1 AND W(vw) < L(w), then<br>
     *  			pred(w) <-- v<br>
     *  			L(w) <-- W(vw)
     * </code></li>
     * </ul>
     * </p>
     * 
     * @param graph
     * @param root
     * @return Tree
     */

    protected Tree optimumTree(Graph graph, Node root) {
        Tree tree = new Tree(root);

        // Initialize
        LinkedHashMap<String, Edge> edges = new LinkedHashMap<String, Edge>(); // map of edges
        LinkedHashSet<Node> S = new LinkedHashSet<Node>(); // set of Node S of root
        LinkedHashSet<Edge> Et = new LinkedHashSet<Edge>(); // set of Edge Et of root
        LinkedHashMap<Node, Node> pred = new LinkedHashMap<Node, Node>(); // map of predecessors
        LinkedHashSet<Node> Q = new LinkedHashSet<Node>(); // set of nodes to visit
        Q.add(root);
        LinkedHashMap<Node, Double> L = new LinkedHashMap<Node, Double>(); // costs of nodes
        L.put(root, 0.0);

        // Main loop
        Node v;
        while (!Q.isEmpty()) {
            v = min(Q, L);
            S.add(v);
            if (pred.get(v) != null)
                Et.add(edges.get(pred.get(v).getId() + "," + v.getId()));
            Q.remove(v);

            for (Edge e : graph.getEdgesOfNode(v)) { // adjacent of v
                Node adjV = e.nextNode(v);
                if (!S.contains(adjV))
                    Q.add(adjV);
            }

            for (Node u : Q)
                // reset cost of nodes still to visit
                L.remove(u);

            for (Node w : S) {
                for (Edge e : graph.getEdgesOfNode(w)) { // adjacent of w
                    Node u = e.nextNode(w); // adjacent node of w
                    if (!S.contains(u)) {
                        double l = calObjCost(S, u, Et, e, graph);
                        if (L.get(u) == null || l < L.get(u)) {
                            L.put(u, l);
                            pred.put(u, w);
                            edges.put(w.getId() + "," + u.getId(), e);
                        }
                    }
                }
            }
        }

        for (Edge edge : Et)
            tree.add(edge);

        return tree;
    }

    // Select Node with min "L" value from set "Q"
    private Node min(LinkedHashSet<Node> Q, LinkedHashMap<Node, Double> L) {
        Node[] nodes = Q.toArray(new Node[0]);
        if (nodes.length == 1)
            return nodes[0];

        Node retNode = nodes[0];
        for (int i = 1; i < nodes.length; i++)
            if (L.get(nodes[i]) < L.get(retNode))
                retNode = nodes[i];
        return retNode;
    }
}
