/*
 * Holds a link's two endpoints and its payload, which the constructor sets and nothing in the
 * class changes afterwards.
 */
package fi.dalviria.pe.fast.orchestrationtools.util.graph.impl.basic;

import fi.dalviria.pe.fast.orchestrationtools.util.graph.GraphVisitor;
import fi.dalviria.pe.fast.orchestrationtools.util.graph.Link;
import fi.dalviria.pe.fast.orchestrationtools.util.graph.Node;

/**
 * There is no equals override, so list removals in the graph and in nodes match links by identity.
 */
public class BasicLink<V, E> implements Link<V, E> {

	private Node<V, E> source;

	private Node<V, E> destination;

	private E object;

	public BasicLink(Node<V, E> source, Node<V, E> destination, E object) {
		this.source = source;
		this.destination = destination;
		this.object = object;
	}

	@Override
	public Node<V, E> getSource() {
		return source;
	}

	@Override
	public Node<V, E> getDestination() {
		return destination;
	}

	@Override
	public E getObject() {
		return object;
	}

	@Override
	public String toString() {
		// Prints the endpoints through their toString, e.g. <a, b> for nodes whose objects print
		// as a and b.
		return "<" + source + ", " + destination + ">";
	}

	@Override
	public void accept(GraphVisitor<V, E> visitor) {
		visitor.visit(this);
	}

}
