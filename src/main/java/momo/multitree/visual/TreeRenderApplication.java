/*
 * Draws a tree as labelled circles joined by labelled lines, either in a Swing window or into an
 * SVG file through Batik's SVGGraphics2D, and both outputs share one drawing routine. Drawing
 * starts at the root and is post-order: leaves take successive slots along one axis, each inner
 * node is centred on the mean of its children, and depth sets the other axis. HORIZONTAL_VIEW
 * swaps the two axes. The tree, view and label flags are read at draw time, so set them before
 * calling outputTreeToApp or outputTreeToSVG.
 */
package momo.multitree.visual;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.swing.JFrame;

import momo.multitree.structure.Edge;
import momo.multitree.structure.Node;
import momo.multitree.structure.Tree;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;

/**
 * The frame stays hidden until outputTreeToApp, and paint only draws once that call has set the
 * gate flag.
 */
public class TreeRenderApplication extends JFrame{

    /**
     * setView maps any value other than HORIZONTAL_VIEW to VERTICAL_VIEW, so these two are the
     * only views.
     */
    static final int HORIZONTAL_VIEW = 0;
    static final int VERTICAL_VIEW = 1;
    
    /**
     * Margin added to the first leaf slot and to the root's depth position.
     */
    private final int INIT_X = 50;
    private final int INIT_Y = 50;
    
    /*drawing circle for node*/
    private final int CIRCLE_DIAMETER = 22;
    /**
     * Gap between neighbouring leaf circles, so one leaf slot is 22 + 50 = 72 pixels wide.
     */
    private final int WIDTH_APART = 50;
    /**
     * Distance between depth levels, also used to find where a child's circle starts when drawing
     * an edge.
     */
    private final int HEIGHT_APART = 100;
    /**
     * Offsets that place the id text inside the circle; two-character ids start further left than
     * all other ids.
     */
    private final int SINGLE_DIGIT_X_DISPLACEMENT = 8; 
    private final int DOUBLE_DIGIT_X_DISPLACEMENT = 4; 
    private final int DIGIT_Y_DISPLACEMENT = 15;
    
    /*font size*/
    private final float DEFAULT_FONT_SIZE = 12f;
    /**
     * Labels are drawn at this size, and the font is then reset to DEFAULT_FONT_SIZE.
     */
    private final float LABEL_FONT_SIZE = 8f;
    
    /*keep track of the number of leaves placed so far*/
    private int childCount = 0;

    /**
     * the tree to be outputed
     */
    private Tree tree;
    
    private boolean showCostLabel = true;
    private boolean showLatencyLabel = true;
    private boolean showWorkloadLabel = true;
    private boolean showStabilityLabel = true;
    private int view = VERTICAL_VIEW;
    
    /**
     * Gate read by paint, so nothing is drawn before outputTreeToApp.
     */
    private boolean showTreeToApp = false;
    
    /**
     * The 800x800 frame starts hidden, and closing it exits the JVM.
     */
    public TreeRenderApplication() {

        this.setTitle("RenderTreeApplication");
        this.setDefaultCloseOperation(EXIT_ON_CLOSE);
        this.setSize(800, 800);
        this.setVisible(false);

    }
    
    /**
     * Called by Swing on every repaint; redraws the whole tree each time once the gate is open.
     */
    public void paint (Graphics oldG){
        Graphics2D g = (Graphics2D) oldG;
        if (showTreeToApp){
            renderTree(g);
        }
    }
    
    public void outputTreeToApp(){
        this.setVisible(true);
        showTreeToApp = true;
    }
    
    /**
     * Builds an SVG DOM, draws the tree into it, then streams it as UTF-8 to filename; any failure
     * is rethrown as a RuntimeException naming the file.
     */
    public void outputTreeToSVG(String filename){
        DOMImplementation domImpl =
                GenericDOMImplementation.getDOMImplementation();

        // Create an instance of org.w3c.dom.Document
        String svgNS = "http://www.w3.org/2000/svg";
        // Document whose root element is svg in the SVG namespace; the generator records drawing
        // calls into it.
        Document document = domImpl.createDocument(svgNS, "svg", null);

        // Create an instance of the SVG Generator
        SVGGraphics2D svgGenerator = new SVGGraphics2D(document);

        // Drawing must finish before stream, which serialises only what has been recorded so far.
        renderTree(svgGenerator);
        
        // Finally, stream out SVG to the given file using
        // UTF-8 encoding.
        boolean useCSS = false; // no CSS style attributes
        try {
            Writer out = new OutputStreamWriter(new FileOutputStream(filename), "UTF-8");
            try {
                svgGenerator.stream(out, useCSS);
            } finally {
                // Closed in finally so the file handle is released even when streaming fails.
                out.close();
            }
        } catch (Exception e) {
            throw new RuntimeException("could not write " + filename, e);
        }
    }
    
    /**
     * Synchronized because paint and SVG output both reset and advance childCount; interleaved
     * calls would misplace leaves. Does nothing while no tree is set.
     */
    private synchronized void renderTree(Graphics2D g){
        if (tree != null){
            childCount = 0;
            renderTree(g, tree, new Vector<Integer>(), 0, new HashSet<Node>(), tree.getRoot());
        }
    }
    
    /**
     * Draws currNode and its subtree, then appends currNode's breadth coordinate to xCor, its
     * parent's list, to pass it back. visited stops the walk from going back into nodes already
     * drawn, such as the parent across the connecting edge.
     */
    private void renderTree(Graphics2D g, Tree tree, Vector<Integer> xCor,
            int level, HashSet<Node> visited, Node currNode){

        // myChildXCor and outEdge are filled in step, so index i of each refers to the same child;
        // the edge loop below relies on this.
        Vector<Integer> myChildXCor = new Vector<Integer>();
        Vector<Edge> outEdge = new Vector<Edge>();
        visited.add(currNode);
        Set<Edge> set = tree.getEdgesOfNode(currNode);

        //first recurse to child
        for (Edge edge: set){
            Node toNode = edge.nextNode(currNode);
            if (! visited.contains(toNode)){
                // Children are drawn first because this node's position depends on theirs.
                renderTree(g, tree, myChildXCor, level+1, visited, toNode);
                outEdge.add(edge);
            }
        }        

        int ovalX = 0;
        if (! myChildXCor.isEmpty()){
            //x is the mean of childrens' x
            int sum = 0;
            int size = myChildXCor.size();
            for (int x: myChildXCor){
                sum += x;
            }
            // Integer mean, truncated: children at 50 and 122 give 86.
            ovalX = sum / size;
        }else {
            //leaf: x is the next free slot after the previous leaf
            ovalX = childCount * (CIRCLE_DIAMETER + WIDTH_APART) + INIT_X;
            childCount ++;
        }
        xCor.add(ovalX); //return x

        //draw currnode
        int ovalY = level * HEIGHT_APART + INIT_Y;
        
        // In horizontal view depth runs along x and leaf slots along y.
        if (view == HORIZONTAL_VIEW){
            int tmpX = ovalX;
            ovalX = ovalY;
            ovalY = tmpX;
        }
        
        // The id text is offset inside the circle.
        int stringX = ovalX + getXForDigit(currNode.getId());
        int stringY = ovalY + DIGIT_Y_DISPLACEMENT;
        
        g.drawOval(ovalX, ovalY, CIRCLE_DIAMETER, CIRCLE_DIAMETER);
        g.drawString(currNode.getId()+"", stringX, stringY);
        
        //node label
        double workload = rdTo(currNode.getWorkloadRate(), 2);
        // Both values are rounded to two decimals so the label text stays short.
        double stability = rdTo(currNode.getStability(), 2);
        // Horizontal labels go above-left of the circle; vertical labels go to its right.
        if (view == HORIZONTAL_VIEW)
            renderNodeLabel(g, workload, stability, ovalX - 5, ovalY - 5);
        else renderNodeLabel(g, workload, stability, ovalX + CIRCLE_DIAMETER + 5, 
                ovalY + CIRCLE_DIAMETER/2 +2);

        //draw edge
        int parentX = 0;
        int parentY = 0;
        int childX = 0;
        int childY = 0;
        // Parent end of each edge: bottom-centre of the circle in vertical view, right-middle in
        // horizontal view.
        parentX = ovalX + (view == HORIZONTAL_VIEW ? CIRCLE_DIAMETER :
            CIRCLE_DIAMETER / 2); // the width
        parentY = ovalY + (view == HORIZONTAL_VIEW ? CIRCLE_DIAMETER / 2 :
            CIRCLE_DIAMETER); // the height

        // Child end on the depth axis: one level further, at the child circle's near edge. The
        // other coordinate is set for each child below.
        childX = view == HORIZONTAL_VIEW ? (ovalX + HEIGHT_APART) : 0;
        childY = view == HORIZONTAL_VIEW ? 0 : (ovalY + HEIGHT_APART);

        for (int i = 0; i < myChildXCor.size(); i++){
            Edge e = outEdge.get(i);
            // Latency and cost are read with currNode as the reference node.
            double latency = rdTo(e.getLatency(currNode), 2);
            double cost = rdTo(e.getCost(currNode), 2);
            if (view == HORIZONTAL_VIEW){ //horizontal
                // myChildXCor holds breadth values from before the swap, so it gives y here and x
                // in vertical view, plus half a diameter to reach the circle's centre.
                childY = myChildXCor.get(i) + CIRCLE_DIAMETER / 2;
            }else{
                childX = myChildXCor.get(i) + CIRCLE_DIAMETER / 2;
            }
            g.drawLine(parentX, parentY, childX, childY);
          //edge label
            if(view == HORIZONTAL_VIEW){
                int x = (parentX + childX) / 2;
                int y = (parentY + childY) / 2;
                // Slope of the edge. parentX - childX is always (ovalX + 22) - (ovalX + 100) =
                // -78, so the divisor is never zero.
                double diff = (double)(parentY - childY) / (parentX - childX);
                double rotAngle = Math.atan(diff);
                // The drawing is rotated about the edge midpoint so the label runs along the line,
                // then rotated back so later drawing is upright.
                g.rotate(rotAngle, x, y);
                renderEdgeLabel(g, latency, cost, x - 2, y - 2);
                g.rotate(- rotAngle, x, y);
            }else{
                // In vertical view the label sits just above the child's circle, level with its
                // left edge.
                renderEdgeLabel(g, latency, cost, myChildXCor.get(i), 
                        childY - 2);
            }
        }

    }
    
    private void renderNodeLabel(Graphics2D g, double workload, 
            double stability, int x, int y){
        // The font is derived from the current one, so the trailing reset sets the size to 12
        // rather than restoring the previous font.
        g.setFont(g.getFont().deriveFont(LABEL_FONT_SIZE));
        // When both flags are off, nothing is drawn.
        if (showWorkloadLabel && showStabilityLabel)
            g.drawString("[" + workload + ", " + stability + "]", x, y);
        else if (showWorkloadLabel)
            g.drawString("[" + workload + "]", x, y);
        else if (showStabilityLabel)
            g.drawString("[" + stability + "]", x, y);
        g.setFont(g.getFont().deriveFont(DEFAULT_FONT_SIZE));
        return;
    }
    
    private void renderEdgeLabel(Graphics2D g, double latency,
            double cost, int x, int y){
        g.setFont(g.getFont().deriveFont(LABEL_FONT_SIZE));
        if (showLatencyLabel && showCostLabel)
            g.drawString("(" + latency + ", " + cost + ")", x, y);
        else if (showLatencyLabel)
            g.drawString("(" + latency + ")", x, y);
        else if (showCostLabel)
            g.drawString("(" + cost + ")", x, y);
        g.setFont(g.getFont().deriveFont(DEFAULT_FONT_SIZE));
        return;
    }
    
    private int getXForDigit(String id){
        // Only length exactly 2 gets the smaller shift; ids of length 1 or 3 or more use 8.
        if (id.length() == 2){
            return DOUBLE_DIGIT_X_DISPLACEMENT;
        } else return SINGLE_DIGIT_X_DISPLACEMENT;
    }
    
    /**
     * round a double to decimalPlace decimal places
     *
     * @param value the value to round
     * @param decimalPlace
     * @return
     */
    private double rdTo(double value, int decimalPlace) {
        double newVal;
        // Example with 2 places: 0.256 * 100 = 25.6, rounded to 26, divided by 100 gives 0.26.
        double times = Math.pow(10, decimalPlace);
        newVal = Math.round( value * times) / times;

        return newVal;
    }

    /**
     * @param tree the tree to set
     */
    public void setTree(Tree tree) {
        this.tree = tree;
    }

    /**
     * Switches workload and stability labels together.
     */
    public void showNodeLabel(boolean show){
        this.showWorkloadLabel = show;
        this.showStabilityLabel = show;
    }
    
    /**
     * Switches latency and cost labels together.
     */
    public void showEdgeLabel(boolean show){
        this.showCostLabel = show;
        this.showLatencyLabel = show;
    }
    
    public void showCostLabel(boolean show){
        showCostLabel = show;
    }
    
    public void showLatencyLabel(boolean show){
        showLatencyLabel = show;
    }
    
    public void showWorkloadLabel(boolean show){
        this.showWorkloadLabel = show;
    }
    
    public void showStabilityLabel(boolean show){
        this.showStabilityLabel = show;
    }
    
    public void setView(int newView){
        // Any value other than HORIZONTAL_VIEW becomes VERTICAL_VIEW.
        this.view = (newView == HORIZONTAL_VIEW) ? HORIZONTAL_VIEW : VERTICAL_VIEW;
    }
    
    /**
     * @return the showCostLabel
     */
    public boolean isShowCostLabel() {
        return showCostLabel;
    }

    /**
     * @return the showLatencyLabel
     */
    public boolean isShowLatencyLabel() {
        return showLatencyLabel;
    }

    /**
     * @return the showWorkloadLabel
     */
    public boolean isShowWorkloadLabel() {
        return showWorkloadLabel;
    }

    /**
     * @return the showStabilityLabel
     */
    public boolean isShowStabilityLabel() {
        return showStabilityLabel;
    }
    
    /**
     * @return the view
     */
    public int getView() {
        return view;
    }

    /**
     * Demo: builds an 11-node tree rooted at node 1, shows it horizontally in the window and
     * writes test.svg to the working directory.
     */
    public static  void main (String [] args){
        Node n1 = new Node("1", 0.08, 0.2);
        Node n2 = new Node("2", 0.06, 0.4);
        Node n3 = new Node("3", 0.06, 0.3);
        Node n4 = new Node("4", 0.05, 0.6);
        Node n5 = new Node("5", 0.6, 0.3);
        Node n6 = new Node("6", 0.1, 0.1);
        Node n7 = new Node("7", 0.05, 0.1);
        Node n8 = new Node("8", 0.05, 0.1);
        Node n9 = new Node("9", 0.05, 0.1);
        Node n10 = new Node("10", 0.05, 0.1);
        Node n11 = new Node("11", 0.05, 0.1);
        
        Edge e1 = new Edge("1", n1, n2, 1, 1, 1, 1);
        Edge e2 = new Edge("2", n1, n3, 2, 2, 2, 2);
        Edge e3 = new Edge("3", n1, n4, 3, 3, 3, 3);
        Edge e4 = new Edge("4", n4, n5, 4, 4, 4, 4);
        Edge e5 = new Edge("5", n4, n6, 5, 5, 5, 5);
        Edge e6 = new Edge("6", n6, n7, 6, 6, 6, 6);
        Edge e7 = new Edge("7", n7, n8, 7, 7, 7, 7);
        Edge e8 = new Edge("8", n7, n9, 8, 8, 8, 8);
        Edge e9 = new Edge("9", n7, n10, 9, 9, 9, 9);
        Edge e10 = new Edge("10", n7, n11, 10, 10, 10, 10);
        
        // The tree is rooted at n1, so drawing starts there.
        Tree tree = new Tree(n1);
        tree.add(e1);
        tree.add(e2);
        tree.add(e3);
        tree.add(e5);
        tree.add(e4);
        tree.add(e6);
        tree.add(e7);
        tree.add(e8);
        tree.add(e9);
        tree.add(e10);
        
        TreeRenderApplication app = new TreeRenderApplication();
        app.setTree(tree);
        // The view is set before either output, since both read it while drawing.
        app.setView(HORIZONTAL_VIEW);
        app.outputTreeToApp();
        // Runs while the window may be painting; renderTree's lock keeps the two passes apart.
        app.outputTreeToSVG("test.svg");
    }
}
