/*
 * Pairs a root node with a graph; the constructor stores both as given, without checking that the
 * root belongs to that graph.
 */
package fi.dalviria.pe.fast.orchestrationtools.util.graph.impl;

import fi.dalviria.pe.fast.orchestrationtools.util.graph.Graph;
import fi.dalviria.pe.fast.orchestrationtools.util.graph.Node;

public class Tree<V, E> {

	private Node<V, E> root;

	private Graph<V, E> graph;

	public Tree(Node<V, E> root, Graph<V, E> graph) {
		this.root = root;
		this.graph = graph;
	}

	public Node<V, E> getRoot() {
		return root;
	}

	public Graph<V, E> getGraph() {
		return graph;
	}

}
