/*
 * Callback with one visit overload each for graph, node and link.
 */
package fi.dalviria.pe.fast.orchestrationtools.util.graph;

public interface GraphVisitor<T1, T2> {

	void visit(Graph<T1, T2> graph);

	void visit(Node<T1, T2> node);

	void visit(Link<T1, T2> link);

}
