/*
 * Keeps nodes and links in two array lists and hands out those same lists from getNodes, getLinks
 * and iterator, so the inherited deleteNode removes entries from them directly.
 */
package fi.dalviria.pe.fast.orchestrationtools.util.graph.impl.basic;

import fi.dalviria.pe.fast.orchestrationtools.util.graph.Link;
import fi.dalviria.pe.fast.orchestrationtools.util.graph.Node;
import fi.dalviria.pe.fast.orchestrationtools.util.graph.impl.AbstractGraph;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BasicGraph<V, E> extends AbstractGraph<V, E> {

	private List<Node<V, E>> nodes = new ArrayList<>();

	private List<Link<V, E>> links = new ArrayList<>();

	@Override
	public int getNodeCount() {
		return nodes.size();
	}

	@Override
	public List<Link<V, E>> getLinks() {
		return links;
	}

	@Override
	public BasicNode<V, E> addNode(V nodeObject) {
		BasicNode<V, E> node = new BasicNode<>(nodeObject);
		nodes.add(node);
		return node;
	}

	@Override
	public BasicLink<V, E> addLink(Node<V, E> source, Node<V, E> destination, E object) {
		BasicLink<V, E> link = new BasicLink<>(source, destination, object);
		// The link is registered with both endpoints and in the graph list, and deleteNode later
		// relies on these entries to unhook it from each side.
		source.addOutgoingLink(link);
		destination.addIncomingLink(link);
		links.add(link);
		return link;
	}

	@Override
	public void clear() {
		// TODO this is unsafe!
		// Solution: recursively delete
		nodes.clear();
		// Only the graph's lists are emptied; nodes already handed out keep their incoming and
		// outgoing links.
		links.clear();
	}

	@Override
	public Iterator<Node<V, E>> iterator() {
		return nodes.iterator();
	}

	@Override
	public List<Node<V, E>> getNodes() {
		return nodes;
	}

}
