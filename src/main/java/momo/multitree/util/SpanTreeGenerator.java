/*
 * Interface whose two methods each take one Graph and return a collection, one of Trees, one of
 * Graphs.
 */
package momo.multitree.util;

import java.util.Collection;

import momo.multitree.structure.Graph;
import momo.multitree.structure.Tree;

public interface SpanTreeGenerator {
	public Collection<Tree> enumerateAllSpanningTree(Graph graph);
	public Collection<Graph> generateAllSpanningGraph(Graph graph);
}
