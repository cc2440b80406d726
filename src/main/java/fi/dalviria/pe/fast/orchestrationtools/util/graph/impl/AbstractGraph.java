/*
 * Gives Graph implementations node deletion and visitor traversal built only on getNodes, getLinks
 * and the nodes' link lists; deletion takes effect only if those lists are the live, mutable ones.
 */
package fi.dalviria.pe.fast.orchestrationtools.util.graph.impl;

import fi.dalviria.pe.fast.orchestrationtools.util.graph.Graph;
import fi.dalviria.pe.fast.orchestrationtools.util.graph.GraphVisitor;
import fi.dalviria.pe.fast.orchestrationtools.util.graph.Link;
import fi.dalviria.pe.fast.orchestrationtools.util.graph.Node;

public abstract class AbstractGraph<V, E> implements Graph<V, E> {

	@Override
	public void deleteNode(Node<V, E> node) {
		// Each link is unhooked from its other endpoint and removed from the graph; the deleted
		// node's own link lists are left unchanged.
		for (Link<V, E> link : node.getIncomingLinks()) {
			link.getSource().removeOutgoingLink(link);
			getLinks().remove(link);
		}
		for (Link<V, E> link : node.getOutgoingLinks()) {
			link.getDestination().removeIncomingLink(link);
			getLinks().remove(link);
		}
		getNodes().remove(node);
	}

	@Override
	public void accept(GraphVisitor<V, E> visitor) {
		// Nodes are visited first, then links, and the graph itself last.
		for (Node<V, E> node : getNodes()) {
			node.accept(visitor);
		}
		for (Link<V, E> link : getLinks()) {
			link.accept(visitor);
		}
		visitor.visit(this);
	}

}
