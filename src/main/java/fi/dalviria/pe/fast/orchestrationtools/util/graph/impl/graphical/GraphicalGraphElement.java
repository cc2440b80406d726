/*
 * Shared type of the graph, its nodes and links: colorable elements that dispatch themselves to a
 * GraphicalGraphVisitor.
 */
package fi.dalviria.pe.fast.orchestrationtools.util.graph.impl.graphical;

import fi.dalviria.pe.fast.orchestrationtools.util.graph.GraphElement;
import fi.dalviria.pe.fast.orchestrationtools.utilities.graphics.Colorable;

public interface GraphicalGraphElement<V, E> extends GraphElement<V, E>, Colorable<GraphicalGraphElement<V, E>> {

    public void accept(GraphicalGraphVisitor<V, E> visitor);
}
