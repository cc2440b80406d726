/*
 * Double-dispatch target with one visit overload per element type; GraphicalGraph.accept reaches
 * all three.
 */
package fi.dalviria.pe.fast.orchestrationtools.util.graph.impl.graphical;

public interface GraphicalGraphVisitor<V, E> {

    public void visit(GraphicalGraph<V, E> graphicalGraph);

    public void visit(GraphicalNode<V, E> graphicalNode);

    public void visit(GraphicalLink<V, E> graphicalLink);
}
