/*
 * Holds a rooted tree on top of the graph it extends, keeping a child-to-parent map next to the
 * graph's nodes and edges and computing latency, cost and stability scores over it. A tree is
 * built from a root alone, from a root plus a graph walked breadth-first, or from a text reader,
 * and edges are added only where one end already has a parent entry. The parent map is the shared
 * state: the add methods, remove and changeRoot all update it, while getParent, getChildren and
 * display read it. The score methods walk outward from the root breadth-first through the graph's
 * edges, and toString runs all three on each call.
 */
package momo.multitree.structure;

import java.io.Reader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import momo.multitree.visual.TreeRenderOutput;
import momo.multitree.visual.TreeVisualOutput;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Tree extends Graph implements Cloneable {
	private Log					log			= LogFactory.getLog( Tree.class );

	/**
	 * Root maps to null; the LinkedHashMap keeps insertion order, which is the order display logs
	 * entries in.
	 */
	private HashMap<Node, Node>	parentMap	= new LinkedHashMap<Node, Node>();		// include a node also includes its edge in the tree
	private Node				root;

	private TreeVisualOutput	visualTool;

	private Tree() {
		// Every constructor must set a root and its parent entry, so construction with no
		// arguments is refused outright.
		throw new IllegalStateException( "tree must have a root" );
	}

	public Tree( Node root ) {
		this.root = root;
		this.parentMap.put( root, null );
		visualTool = new TreeRenderOutput();
	}

	public Tree( Node root, Graph g ) {
		this.root = root;
		this.parentMap.put( root, null );
		visualTool = new TreeRenderOutput();
		// Nodes of g that the search below never reaches are still added as nodes but get no
		// parent entry.
		Node node;
		// add all nodes first
		for ( Iterator<Node> iter = g.getNodes().iterator(); iter.hasNext(); ) {
			node = iter.next();
			add( node );
		}
		// BFS
		LinkedList<Node> toVisit = new LinkedList<Node>();
		toVisit.add( root );
		while ( !toVisit.isEmpty() ) {
			Node visited = toVisit.pop();
			Set<Edge> set = g.getEdgesOfNode( visited );
			for ( Iterator<Edge> iter = set.iterator(); iter.hasNext(); ) {
				Edge edge = iter.next();
				if ( !getEdges().contains( edge ) ) {
					add( edge, visited );
					toVisit.add( edge.nextNode( visited ) );
				}
			}
		}
	}

	public Tree( Reader in ) throws Exception {

		visualTool = new TreeRenderOutput();

		// The whole reader is buffered before parsing; the reader is closed here.
		StringBuffer buffer = new StringBuffer();
		int chr;
		while ( (chr = in.read()) > -1 ) {
			buffer.append( (char) chr );
		}
		in.close();

		HashMap<String, Node> mapNode = new HashMap<String, Node>();
		String lineBreak = System.getProperty( "line.separator" );
		String rawData = buffer.toString();
		// Because StringTokenizer treats each separator character as its own delimiter, blank
		// lines are skipped. The expected layout is a node count, one "id, workload, stability"
		// line per node, an edge count, then one "id, head, tail, latHT, latTH, costHT, costTH"
		// line per edge.
		StringTokenizer lineTokens = new StringTokenizer( rawData, lineBreak );
		int noOfNodes = Integer.parseInt( lineTokens.nextToken() );// number of nodes
		Node nodes[] = new Node[noOfNodes];
		for ( int i = 0; i < noOfNodes; i++ ) {
			String lineOfNodeData = lineTokens.nextToken().trim();
			StringTokenizer nodeTokens = new StringTokenizer( lineOfNodeData, ", " );
			String id = nodeTokens.nextToken().trim();
			double workload = Double.parseDouble( nodeTokens.nextToken().trim() );
			double stability = Double.parseDouble( nodeTokens.nextToken().trim() );
			nodes[i] = new Node( id, workload, stability );
			mapNode.put( id, nodes[i] );
		}
		// The first node listed becomes the root.
		root = nodes[0];
		this.parentMap.put( root, null );
		int noOfEdges = Integer.parseInt( lineTokens.nextToken().trim() );// number of Edges
		Edge edges[] = new Edge[noOfEdges];
		for ( int i = 0; i < noOfEdges; i++ ) {
			String lineOfEdgeData = lineTokens.nextToken().trim();
			StringTokenizer edgeTokens = new StringTokenizer( lineOfEdgeData, ", " );
			String edgeId = edgeTokens.nextToken().trim();
			Node headNode = mapNode.get( edgeTokens.nextToken().trim() );
			Node tailNode = mapNode.get( edgeTokens.nextToken().trim() );
			double latHT = Double.parseDouble( edgeTokens.nextToken().trim() );
			double latTH = Double.parseDouble( edgeTokens.nextToken().trim() );
			double costHT = Double.parseDouble( edgeTokens.nextToken().trim() );
			double costTH = Double.parseDouble( edgeTokens.nextToken().trim() );
			// The file lists latencies before costs, but Edge takes costs first, so the values are
			// reordered here.
			edges[i] = new Edge( edgeId, headNode, tailNode, costHT, costTH, latHT, latTH );
			// add(Edge) needs one end already in the parent map, so each edge line must touch a
			// node already linked to the root by an earlier edge line.
			add( edges[i] );
		}
	}

	public Tree clone() {
		// Rebuilds through the root-plus-graph constructor, so parents are recomputed by
		// breadth-first search from the same root.
		return new Tree( root, this );
	}

	public boolean add( Edge edge ) {
		// This check only runs when assertions are enabled with -ea.
		assert (hasCycle( edge ) == false);
		// The head is the parent if it already has a parent entry, otherwise the tail. For edge
		// (A, B) where only B is in the map, B becomes the parent of A.
		Node parentNode = edge.getHeadNode();
		if ( !parentMap.containsKey( parentNode ) ) {
			parentNode = edge.getTailNode();
		}
		if ( !parentMap.containsKey( parentNode ) ) throw new IllegalStateException( "No parent node for edge: "
																					+ edge );
		boolean success = super.add( edge );
		if ( success ) {
			parentMap.put( edge.nextNode( parentNode ), parentNode );
		}
		return success;
	}

	public Node getParent( Node child ) {
		// Membership is tested against the graph's nodes, not the map; the root and any node
		// lacking a parent entry both give null.
		if ( !getNodes().contains( child ) ) throw new IllegalArgumentException( "Node " + child
																				+ " not found in parentMap" );
		return parentMap.get( child );
	}

	public Set<Node> getChildren( Node parent ) {
		Set<Node> children = new LinkedHashSet<Node>();
		Set<Edge> set = getEdgesOfNode( parent );
		for ( Iterator<Edge> iter = set.iterator(); iter.hasNext(); ) {
			Edge edge = iter.next();
			Node suspectedChild = edge.nextNode( parent );
			// A neighbour counts as a child only if its parent entry is this exact object; the
			// other neighbour is this node's own parent.
			if ( this.getParent( suspectedChild ) == parent ) children.add( suspectedChild );
		}
		return children;
	}

	/**
	 * precondition: parent must already be in the tree
	 */
	public boolean add( Edge edge, Node parent ) {
		if ( !parent.equals( edge.getTailNode() ) && !parent.equals( edge.getHeadNode() ) ) {
			throw new IllegalArgumentException( "Node: " + parent + " is not one of the nodes from the edge: "
												+ edge );
		}
		if ( !parentMap.containsKey( parent ) ) {
			throw new IllegalStateException( "node " + parent + " is not in parent graph" );
		}
		boolean success = super.add( edge );
		if ( success ) {
			parentMap.put( edge.nextNode( parent ), parent );
		}
		return success;
	}

	public boolean remove( Edge edge ) {
		boolean success = super.remove( edge );
		if ( success ) {
			// The child end is found by testing which endpoint has the other as its parent, head
			// first. Only that node's entry is removed; its descendants keep their entries.
			Node suspectedChild = edge.getHeadNode();
			if ( this.parentMap.get( suspectedChild ) != edge.getTailNode() ) {
				suspectedChild = edge.getTailNode();
			}
			// When neither end is the other's parent this throws, and the edge has already been
			// removed from the graph by that point.
			if ( this.parentMap.get( suspectedChild ) != edge.nextNode( suspectedChild ) ) {
				log.error( "suspectedChild: " + suspectedChild.getId() + " parent is: "
							+ this.parentMap.get( suspectedChild ).getId() + " edge is: " + edge );
				throw new IllegalArgumentException( "suspectedChild: " + suspectedChild.getId() + " parent is: "
													+ this.parentMap.get( suspectedChild ).getId() + " edge is: "
													+ edge );
			}
			parentMap.remove( suspectedChild );
			return true;
		}
		return false;
	}

	public boolean isEdgeConnected( Edge edge ) {
		// On an edge-less tree only an edge touching the root counts as connected.
		if ( getNoOfEdges() == 0 ) return (edge.contains( this.root, 0 ));
		if ( this.getNodes().contains( edge.getHeadNode() ) || this.getNodes().contains( edge.getTailNode() ) ) {
			return true;
		}
		else {
			return false;
		}
	}

	public boolean hasCycle( Edge edge ) {
		HashSet<Node> visited = new HashSet<Node>();

		// Marks the head as visited and searches depth-first from the tail. For tree A-B-C and
		// candidate edge (A, C), C reaches B, then B sees A already visited and not its caller, so
		// the result is true.
		Node parent = edge.getHeadNode();
		visited.add( parent );
		return hasCycle( visited, parent, edge.getTailNode() );
	}

	private boolean hasCycle( HashSet<Node> visited, Node parent, Node currNode ) {
		visited.add( currNode );
		Set<Edge> set = getEdgesOfNode( currNode );
		for ( Iterator<Edge> iter = set.iterator(); iter.hasNext(); ) {
			Edge edge = iter.next();
			Node toNode = edge.nextNode( currNode );
			if ( !visited.contains( toNode ) ) {
				if ( hasCycle( visited, currNode, toNode ) ) {
					return true;
				}
			}
			else {	// it is a cycle if the node has been visited but not parent node
				// Reaching a visited node other than the caller means a second path exists.
				if ( toNode != parent ) {
					return true;
				}
			}
		}
		return false;
	}

	public double compDecentWeightedLatency() {
		double decentWeightedLatency = 0.0;

		// Each node in turn is used as the start of a breadth-first walk, and its workload rate is
		// weighted by the value pairs stores for it.
		for ( Node curRoot : getNodes() ) {
			LatencyPair pairs = new LatencyPair();
			HashSet<Node> visited = new HashSet<Node>();
			Vector<Node> toVisit = new Vector<Node>();
			toVisit.add( curRoot );
			while ( toVisit.size() > 0 ) {
				Node currNode = toVisit.remove( 0 );
				visited.add( currNode );
				Set<Edge> set = this.getEdgesOfNode( currNode );
				for ( Iterator<Edge> iter = set.iterator(); iter.hasNext(); ) {
					Edge edge = iter.next();
					Node toNode = edge.nextNode( currNode );
					double currLat = edge.getLatency( currNode );
					if ( !visited.contains( toNode ) ) {
						toVisit.add( toNode );
						// Latency to a newly reached node is the latency already stored for the
						// node it was reached from plus this edge's latency from currNode.
						double prevLat = pairs.getPair( this.root, currNode );
						double lat = prevLat + currLat;
						pairs.setPair( this.root, toNode, lat );
						pairs.setMaxLat( toNode, lat );
					}
				}
			}

			decentWeightedLatency += curRoot.getWorkloadRate() * pairs.getMaxLat( curRoot );
		}

		return decentWeightedLatency;
	}

	public double compWeightedLatency() {
		LatencyPair pairs = new LatencyPair();
		HashSet<Node> visited = new HashSet<Node>();
		Vector<Node> toVisit = new Vector<Node>();
		toVisit.add( this.root );
		while ( toVisit.size() > 0 ) {
			Node currNode = toVisit.remove( 0 );
			visited.add( currNode );
			Set<Edge> set = this.getEdgesOfNode( currNode );
			for ( Iterator<Edge> iter = set.iterator(); iter.hasNext(); ) {
				Edge edge = iter.next();
				Node toNode = edge.nextNode( currNode );
				double currLat = edge.getLatency( currNode );
				if ( !visited.contains( toNode ) ) {
					// Breadth-first order fills parents before children, so the else branch below
					// always finds the parent's value already stored.
					toVisit.add( toNode );
					double prevLat = pairs.getPair( this.root, currNode );
					double lat = prevLat + currLat;
					pairs.setPair( this.root, toNode, lat );
					pairs.setMaxLat( toNode, lat );
				}
				else {
					// In a tree the only visited neighbour is the parent, so this stores latency
					// toward the root as the parent's plus this edge's. Example: A under the root
					// with latency 3, B under A with 2, give 3 and 5; workloads 1 and 2 add 3 + 10
					// = 13.
					double prevLat = pairs.getPair( toNode, this.root );
					pairs.setPair( currNode, this.root, prevLat + currLat );
				}
			}
		}

		double weightedLat = 0.0;
		Set<Node> nodes = this.getNodes();
		for ( Iterator<Node> iter = nodes.iterator(); iter.hasNext(); ) {
			Node currNode = iter.next();
			weightedLat += currNode.getWorkloadRate() * pairs.getPair( currNode, this.root );
		}
		// The stored maximum for the root is added once on top of the workload-weighted sum.
		weightedLat += pairs.getMaxLat( this.root );
		return weightedLat;
	}

	public double compStability() {
		double stability = 0.0;
		HashSet<Node> visited = new HashSet<Node>();
		Vector<Node> toVisit = new Vector<Node>();
		toVisit.add( this.root );
		while ( toVisit.size() > 0 ) {
			Node currNode = toVisit.remove( 0 );
			visited.add( currNode );
			Set<Edge> set = this.getEdgesOfNode( currNode );
			Iterator<Edge> iter = set.iterator();
			int directChildren = 0;
			while ( iter.hasNext() ) {
				Edge edge = iter.next();
				Node toNode = edge.nextNode( currNode );
				// Neighbours not yet visited are children in the walk, so each node adds its
				// stability once per child; a root of stability 0.9 with two children adds 1.8 and
				// leaves add nothing.
				if ( !visited.contains( toNode ) ) {
					toVisit.add( toNode );
					directChildren++;
				}
			}
			stability += (directChildren * currNode.getStability());
		}

		return stability;
	}

	public double compCost() {
		return compCost( true );
	}

	public double compCost( boolean substractLeafs ) {
		NodePair pairs = new NodePair();
		double allCost = 0.0;
		double leafCost = 0.0;
		double toRootCost = 0.0;
		HashSet<Node> visited = new HashSet<Node>();
		Vector<Node> toVisit = new Vector<Node>();
		toVisit.add( this.root );
		while ( toVisit.size() > 0 ) {
			Node currNode = toVisit.remove( 0 );
			visited.add( currNode );
			Set<Edge> set = this.getEdgesOfNode( currNode );
			for ( Iterator<Edge> iter = set.iterator(); iter.hasNext(); ) {
				Edge edge = iter.next();
				Node toNode = edge.nextNode( currNode );
				// Cost is taken in the direction leaving currNode, which is the end nearer the
				// root when toNode is new.
				double currCost = edge.getCost( currNode );
				if ( !visited.contains( toNode ) ) {
					toVisit.add( toNode );
					allCost += currCost;

					// A node with a single edge is a leaf; its edge cost, weighted by its workload
					// rate, is kept apart so it can be subtracted.
					if ( getEdgesOfNode( toNode ).size() == 1 ) {
						leafCost += toNode.getWorkloadRate() * currCost;
					}
				}
				else {
					// Same upward accumulation as in compWeightedLatency, but over costs.
					double prevCost = pairs.getPair( toNode, this.root );
					pairs.setPair( currNode, this.root, prevCost + currCost );
				}
			}
		}
		Set<Node> nodes = this.getNodes();
		for ( Iterator<Node> iter = nodes.iterator(); iter.hasNext(); ) {
			Node currNode = iter.next();
			toRootCost += currNode.getWorkloadRate() * pairs.getPair( currNode, this.root );
		}

		if ( substractLeafs ) {
			return (allCost - leafCost + toRootCost);
		}
		else {
			return (allCost + toRootCost);
		}
	}

	public String toString() {
		// Each call reruns all three score walks.
		return "Root: " + root.toString() + "\n" + super.toString() + "Latency: " + compWeightedLatency()
				+ "\nCost: " + compCost( false ) + "\nStability: " + compStability();
	}

	public Node getRoot() {
		return root;
	}

	public void changeRoot( Node root ) {
		Edge edge;
		Set<Edge> set;
		Node visited;
		Node parentNode;
		Set<Edge> visitedEdge = new LinkedHashSet<Edge>();
		// The graph itself is unchanged; only the parent map and root are rebuilt by breadth-first
		// search from the new root.
		this.parentMap.clear();
		this.root = root;
		this.parentMap.put( root, null );
		LinkedList<Node> toVisit = new LinkedList<Node>();
		toVisit.add( root );
		while ( !toVisit.isEmpty() ) {
			visited = toVisit.pop();
			set = this.getEdgesOfNode( visited );
			for ( Iterator<Edge> iter = set.iterator(); iter.hasNext(); ) {
				edge = iter.next();
				// visitedEdge makes each edge assign a parent once, so the edge back to a node's
				// own parent is skipped when that node is dequeued.
				if ( !visitedEdge.contains( edge ) ) {
					parentNode = edge.getHeadNode();
					if ( !parentMap.containsKey( parentNode ) ) {
						parentNode = edge.getTailNode();
					}
					if ( !parentMap.containsKey( parentNode ) ) throw new IllegalStateException(
																									"No parent node for edge: "
																											+ edge );
					this.parentMap.put( edge.nextNode( parentNode ), parentNode );
					visitedEdge.add( edge );
					toVisit.add( edge.nextNode( visited ) );
				}
			}
		}
	}

	public void display() {
		Set<Node> keys = this.parentMap.keySet();
		for ( Node key : keys ) {
			if ( key == this.root ) {
				log.info( "Root: " + key.getId() );
			}
			else if ( this.parentMap.get( key ) == null ) {
				log.info( "Leaf: " + key.getId() );
			}
			else {
				log.info( "Parent(" + key.getId() + ") = " + this.parentMap.get( key ).getId() );
			}
		}
	}

	public void setVisualTool( TreeVisualOutput visualTool ) {
		this.visualTool = visualTool;
	}

	public void outputVisual( String filename ) throws Exception {
		// The tree must be handed to the tool before output is called.
		this.visualTool.setTree( this );
		this.visualTool.output( filename );
	}

}
