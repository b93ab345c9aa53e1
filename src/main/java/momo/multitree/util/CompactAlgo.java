/*
 * Enumerates the spanning trees of a connected graph by edge exchange. A depth-first search builds
 * a first tree and numbers the nodes in discovery order. Each non-tree edge is then filed as a
 * candidate under the tree edges whose tail number it shares. findChildren works through a stack
 * of tree edges: it swaps each one for each of its candidates, records the resulting graph, passes
 * some candidates on to another tree edge, recurses, and restores the candidate lists from a
 * snapshot. The fields hold the state of one run and are cleared at the start of
 * generateAllSpanningGraph, so concurrent runs on one instance would share them.
 */
package momo.multitree.util;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;
import java.util.Vector;

import momo.multitree.structure.Edge;
import momo.multitree.structure.Graph;
import momo.multitree.structure.Node;
import momo.multitree.structure.Tree;

public class CompactAlgo implements SpanTreeGenerator {
    /**
     * Maps each tree edge of the first tree to its candidate non-tree edges, kept in ascending
     * order of head node number.
     */
    private HashMap<Edge, Vector<Edge>> candi;
    /**
     * Stack of tree edges that still have candidates; findChildren pops from the end and pushes
     * the edge back when it is done.
     */
    private Vector<Edge> leave;
    private Vector<Edge> edgesOfInitTree;
    private Vector<Edge> leftEdges;
    /**
     * DFS discovery number of each node, starting at 1; every ordering and match in this class
     * compares these numbers, not the nodes.
     */
    private HashMap<Node, Integer> nodeID;
    private Graph initTree;
    /**
     * Counts the findChildren calls that get past the empty check, only to label debug output; it
     * is never reset.
     */
    private int TEST_COUNTER = 0;
    
    public CompactAlgo() {
        candi = new HashMap<Edge, Vector<Edge>>();
        leave = new Vector<Edge>();
        edgesOfInitTree = new Vector<Edge>();
        leftEdges = new Vector<Edge>();
        nodeID = new HashMap<Node, Integer>();
        initTree = new Graph();
    }
    
    @Override
    public Collection<Tree> enumerateAllSpanningTree(Graph graph) {
        // Each spanning graph gives one Tree per node as root, so n nodes give up to n trees per
        // graph.
        return Collections.unmodifiableCollection(convertAllToTrees(generateAllSpanningGraph(graph)));
    }

    @Override
    public Collection<Graph> generateAllSpanningGraph(Graph graph) {
        // Insertion-ordered: the first tree comes first, then the graphs in the order findChildren
        // finds them; a graph equal by Graph.equals to one already held is not added again.
        Collection<Graph> graphs = new LinkedHashSet<Graph>();
        // A graph that is not connected yields an empty collection.
        if (graph.isConnectedGraph()) {
            // start afresh: nothing of an earlier run stays
            candi.clear();
            leave.clear();
            edgesOfInitTree.clear();
            leftEdges.clear();
            nodeID.clear();
            initTree = new Graph();
            // Order matters: initCandi needs the numbering and edge lists from initDFS, and
            // initLeave needs candi.
            initDFS(graph);
            initCandi();
            initLeave();
            printInitSetting();
            graphs.add(initTree);
            // candi is the working map; findChildren changes it in place and restores its contents
            // before each return.
            findChildren(candi, initTree, graphs);
        }
        System.out.println("Total Tree in CompactAlgo: " + graphs.size());
        return Collections.unmodifiableCollection(graphs);
    }
    
    /**
     * Takes ek, the tree edge on top of leave. For each candidate g, taken from the end, it
     * records the graph with ek replaced by g and recurses with the candidates redistributed. It
     * then recurses once with ek kept. currCandi's contents are restored and ek is pushed back
     * before return, which the caller's loop relies on.
     */
    private void findChildren(HashMap<Edge, Vector<Edge>> currCandi, Graph graph, Collection<Graph> trees) {
        if (leave.isEmpty()) return;
        // for debug: test counter
        final int TMP_COUNTER = ++TEST_COUNTER;
        System.out.println("~~~~~~~~~~~~~~~~~~~ START COUNTER: " + TMP_COUNTER);
        
        HashMap<Edge, Vector<Edge>> tmpCandi = new HashMap<Edge, Vector<Edge>>();
        // Q collects the candidates already tried; each one goes to the front, so Q keeps their
        // original order for putting them back after the loop.
        Vector<Edge> Q = new Vector<Edge>();
        Edge ek = leave.lastElement();
        leave.remove(ek);
        
        // for debug: seq check
        int counter = 0;
        
        // candiOfEk is the very vector held in currCandi, so the snapshot restores below also
        // bring it back, minus the g just removed.
        Vector<Edge> candiOfEk = currCandi.get(ek);
        while (!candiOfEk.isEmpty()) {
            Edge g = candiOfEk.lastElement();
            candiOfEk.remove(g);
            Q.add(0, g);
            
            Graph newGraph = createSpanningGraph(graph, ek, g);
            trees.add(newGraph);
            // The snapshot is taken after g has left ek's list, so restoring it lets the loop go
            // on with the next candidate.
            backup(currCandi, tmpCandi);
            updateDataStructure(currCandi, ek, g);
            
            findChildren(currCandi, newGraph, trees);
            backup(tmpCandi, currCandi);
        }
        candiOfEk.addAll(Q);
        backup(currCandi, tmpCandi);
        // With g equal to ek, ek's candidates whose head number is below ek's own head move to
        // another tree edge. ek is off leave during this recursion, so every tree found there
        // keeps ek.
        updateDataStructure(currCandi, ek, ek);
        findChildren(currCandi, graph, trees);
        backup(tmpCandi, currCandi);
        leave.add(ek);
    }

    private Graph createSpanningGraph(Graph graph, Edge removal, Edge add) {
        // Works on new Graph(graph) rather than on graph itself, which the caller reuses for its
        // other candidates and for the branch that keeps ek.
        Graph g = new Graph(graph);
        g.remove(removal);
        g.add(add);
        return g;
    }
    
    private Collection<Tree> convertAllToTrees(Collection<Graph> graphs) {
        Collection<Tree> trees = new LinkedHashSet<Tree>();
        Iterator<Graph> iterGraph = graphs.iterator();
        while (iterGraph.hasNext()) {
            Graph g = iterGraph.next();
            Set<Node> set = g.getNodes();
            Iterator<Node> iter = set.iterator();
            while (iter.hasNext()) {
                Node root = iter.next();
                trees.add(new Tree(root, g));
            }
        }
        return Collections.unmodifiableCollection(trees);
    }
    
    /**
     * Finds et, the last tree edge in DFS order whose tail number equals g's head number. It moves
     * to et those of ek's candidates whose head number is below g's; if there is no such et,
     * nothing changes.
     */
    private void updateDataStructure(HashMap<Edge, Vector<Edge>> tmpCandi, Edge ek, Edge g) {
        Edge et = null;
        for (Edge edge : edgesOfInitTree) {
            if (Objects.equals(nodeID.get(edge.getTailNode()), nodeID.get(g.getHeadNode()))) {
                et = edge;
            }
        }
        if (et == null) return;
        
        Vector<Edge> candiOfEk = tmpCandi.get(ek);
        Vector<Edge> candiOfEt = tmpCandi.get(et);
        
        boolean wasEmpty = candiOfEt.isEmpty();
        int size = candiOfEk.size();
        int counter = 0;
        // The list is ascending by head number, so the edges that qualify form a prefix. The first
        // element is moved while it qualifies; once it does not, that same element is checked
        // again until counter reaches the starting size. Example: heads [2,3,5] with g's head 4
        // moves 2 and 3, then checks 5 once more, and counter ends the loop at 3.
        while (!candiOfEk.isEmpty() && counter < size) {
            Edge edge = candiOfEk.firstElement();
            ++counter;
            if (nodeID.get(edge.getHeadNode()) < nodeID.get(g.getHeadNode())) {
                insertInOrder(candiOfEt, edge, true);
                candiOfEk.remove(edge);
            }
        }
        // et joins leave only when it has just gained its first candidates, and it is placed by
        // tail number.
        if (wasEmpty && !candiOfEt.isEmpty() && !leave.contains(et)) {
            insertInOrder(leave, et, false);
        }
    }
    
    /**
     * insert the edge into vec, which is kept in ascending order of the
     * numbers of the edges' heads (byHead) or tails
     */
    private void insertInOrder(Vector<Edge> vec, Edge edge, boolean byHead) {
        int number = nodeID.get(byHead ? edge.getHeadNode() : edge.getTailNode());
        // Skips past every entry whose number is at most the new one, so equal numbers keep
        // insertion order: numbers [2,4,7] with a new 4 stop at index 2, giving [2,4,4,7].
        int i = 0;
        while (i < vec.size() && nodeID.get(byHead ? vec.get(i).getHeadNode()
                : vec.get(i).getTailNode()) <= number) {
            i++;
        }
        vec.add(i, edge);
    }

    /**
     * Copies each list of from into the vector that to already holds for that key, reusing that
     * vector object so references taken earlier, such as candiOfEk, see the copy. A missing list
     * on either side counts as empty; keys present only in to are left as they are.
     */
    private void backup(HashMap<Edge, Vector<Edge>> from, HashMap<Edge, Vector<Edge>> to) {
        Set<Edge> keySet = from.keySet();
        Iterator<Edge> iterKey = keySet.iterator();
        while (iterKey.hasNext()) {
            Edge key = iterKey.next();
            Vector<Edge> vecFrom = from.get(key);
            Vector<Edge> vecTo = to.get(key);
            if (vecTo == null) vecTo = new Vector<Edge>();
            if (vecFrom == null) vecFrom = new Vector<Edge>();
            vecTo.removeAllElements();
            vecTo.addAll(vecFrom);
            to.put(key, vecTo);
        }
    }
    
    private void initDFS(Graph graph) {
        // perform DFS to build the initial tree and number the nodes
        int counter = 1;
        HashSet<Node> visited = new HashSet<Node>();
        HashSet<Node> processed = new HashSet<Node>();
        Node[] nodes = graph.getNodes().toArray(new Node[0]);
        // The root is the first node the graph's node set yields.
        Node root = nodes[0];
        visited.add(root);
        nodeID.put(root, counter);
        initDFS(graph, visited, null, root, counter);
    }
    
    /**
     * An edge reaching an unvisited node joins the tree, swapped on currNode, the end nearer the
     * root. Any other edge, except one leading back to the parent, is a non-tree edge: it is met
     * from both ends, and the contains check files it once, swapped on the end visited earlier.
     * swap acts on the graph's own edge objects.
     */
    private void initDFS(Graph graph, HashSet<Node> visited, Node parent, Node currNode, int counter) {
            visited.add(currNode);
            Set<Edge> set = graph.getEdgesOfNode(currNode);
            Iterator<Edge> iter = set.iterator();
            while (iter.hasNext()) {
                Edge edge = iter.next();
                Node toNode = edge.nextNode(currNode);
                if (!visited.contains(toNode)) {
                    edge.swap(currNode);
                    edgesOfInitTree.add(edge);
                    initTree.add(edge);
                    // Numbers are consecutive because size counts the nodes already numbered: root
                    // 1, then 2, 3 and so on in visit order.
                    nodeID.put(toNode, nodeID.size() + 1);
                    initDFS(graph, visited, currNode, toNode, counter);
                } else {
                    if (toNode == parent) {
                        continue;
                    } else if (leftEdges.contains(edge)){
                        continue;
                    } else {
                        edge.swap(toNode);
                        leftEdges.add(edge);
                    }
                }
            }
    }
    
    /**
     * A non-tree edge becomes a candidate of a tree edge when they share a tail number and its
     * head number is not above the tree edge's head number; each list is built in ascending head
     * order.
     */
    private void initCandi() {
        for (Edge edgeInTree : edgesOfInitTree) {
            Vector<Edge> initVec = new Vector<Edge>();
            candi.put(edgeInTree, initVec);
            for (Edge edgeNotInTree : leftEdges) {
                if (nodeID.get(edgeNotInTree.getHeadNode()) <= nodeID.get(edgeInTree.getHeadNode())
                        && Objects.equals(nodeID.get(edgeNotInTree.getTailNode()), nodeID.get(edgeInTree.getTailNode()))) {
                    Vector<Edge> vec = candi.get(edgeInTree);
                    insertInOrder(vec, edgeNotInTree, true);
                    candi.put(edgeInTree, vec);
                }
            }
        }
    }
    
    /**
     * leave starts as the tree edges that have candidates, in DFS order, so the last one found is
     * handled first.
     */
    private void initLeave() {
        for (Edge edgeInTree : edgesOfInitTree) {
            Vector<Edge> vec = candi.get(edgeInTree);
            if (vec.size() > 0)
                leave.add(edgeInTree);
        }
    }
    
    /**
     * Prints the first tree, the non-tree edges, the head (+) and tail (-) numbers of each edge,
     * then the candidate lists and leave.
     */
    public void printInitSetting() {
        System.out.println("~~~ Init Tree ~~~");
        for (Edge edge : edgesOfInitTree) {
            System.out.println(" = " + edge.toString());
        }
        System.out.println("\n~~~ Edges Not in Init Tree ~~~");
        for (Edge edge : leftEdges) {
            System.out.println(" = " + edge.toString());
        }
        System.out.println("\n~~~ Node Id ~~~");
        for (Edge edge : edgesOfInitTree) {
            System.out.println("Edge ID: " + edge.getId());
            System.out.println(" + :" + nodeID.get(edge.getHeadNode()));
            System.out.println(" - :" + nodeID.get(edge.getTailNode()));
        }
        for (Edge edge : leftEdges) {
            System.out.println("Edge ID: " + edge.getId());
            System.out.println(" + :" + nodeID.get(edge.getHeadNode()));
            System.out.println(" - :" + nodeID.get(edge.getTailNode()));
        }
        printStats(candi);
    }
    
    /**
     * Prints the ids of each tree edge's candidates, one per line, or a null marker when the map
     * has no list for it; test is always true, so it always prints.
     */
    public void printStats(HashMap<Edge, Vector<Edge>> tmpCandi) {
        boolean test = true;
        if (test) {
            System.out.println("\n~~~ Candi ~~~");
            for (Edge edge : edgesOfInitTree) {
                Vector<Edge> vec = tmpCandi.get(edge);
                System.out.print(edge.getId() + ": ");
                if (vec == null) {
                    System.out.print(" ## (null set)\n");
                    continue;
                }
                else if (vec.isEmpty()) {
                    System.out.print("\n");
                }
                for (Edge e : vec) {
                    System.out.print(" (" + e.getId() + ")\n");
                }
            }
            printLeave();
        } else {
            return;
        }
    }
    
    public void printLeave() {
        System.out.println("\n~~~ Leave ~~~");
        for (Edge edge : leave) {
            System.out.println(" = " + edge.getId());
        }
        System.out.println("");
    }
}
