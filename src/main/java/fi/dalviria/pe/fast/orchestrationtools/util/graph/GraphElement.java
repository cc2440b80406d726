/*
 * Lets graphs, nodes and links hand themselves to a GraphVisitor.
 */
package fi.dalviria.pe.fast.orchestrationtools.util.graph;

public interface GraphElement<T1, T2> {

	void accept(GraphVisitor<T1, T2> graphVisitor);

}
