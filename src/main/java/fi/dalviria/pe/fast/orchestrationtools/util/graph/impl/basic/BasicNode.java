/*
 * Holds a node's payload and its incoming and outgoing links in two array lists. The getters
 * return these lists directly, so callers see and can change them. The graph adds and removes
 * entries through the add and remove methods.
 */
package fi.dalviria.pe.fast.orchestrationtools.util.graph.impl.basic;

import fi.dalviria.pe.fast.orchestrationtools.util.graph.GraphVisitor;
import fi.dalviria.pe.fast.orchestrationtools.util.graph.Link;
import fi.dalviria.pe.fast.orchestrationtools.util.graph.Node;

import java.util.ArrayList;
import java.util.List;

public class BasicNode<V, E> implements Node<V, E> {

	private V object;

	private List<Link<V, E>> incomingLinks = new ArrayList<Link<V, E>>();

	private List<Link<V, E>> outgoingLinks = new ArrayList<Link<V, E>>();

	public BasicNode(V object) {
		this.object = object;
	}

	@Override
	public V getObject() {
		return object;
	}

	@Override
	public List<Link<V, E>> getIncomingLinks() {
		return incomingLinks;
	}

	@Override
	public List<Link<V, E>> getOutgoingLinks() {
		return outgoingLinks;
	}

	@Override
	public void addIncomingLink(Link<V, E> link) {
		incomingLinks.add(link);
	}

	@Override
	public void addOutgoingLink(Link<V, E> link) {
		outgoingLinks.add(link);
	}

	@Override
	public String toString() {
		// Falls back to Object's default string when the payload is null.
		if (object != null) {
			return object.toString();
		}
		return super.toString();
	}

	@Override
	public void removeOutgoingLink(Link<V, E> link) {
		// List.remove drops only the first matching entry, so a link added twice is still listed
		// once.
		outgoingLinks.remove(link);
	}

	@Override
	public void removeIncomingLink(Link<V, E> link) {
		incomingLinks.remove(link);
	}

	@Override
	public void accept(GraphVisitor<V, E> visitor) {
		visitor.visit(this);
	}

}
