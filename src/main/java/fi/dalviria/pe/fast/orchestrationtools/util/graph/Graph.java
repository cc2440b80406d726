package fi.dalviria.pe.fast.orchestrationtools.util.graph;

import java.util.Iterator;
import java.util.List;

/**
 * Graph class denoting a graph that can be used to visualize inferenced
 * relationships.
 * 
 * 
 * 
 * @param <V>
 *            node object type
 * @param <E>
 *            link object type
 */
public interface Graph<V, E> extends Iterable<Node<V, E>>, GraphElement<V, E> {

	/**
	 * 
	 * @return number of nodes in this graph.
	 */
	int getNodeCount();

	/**
	 * 
	 * @return list of links connecting the nodes in this graph.
	 */
	List<? extends Link<V, E>> getLinks();

	/**
	 * 
	 * @return list of nodes in this graph.
	 */
	List<? extends Node<V, E>> getNodes();

	/**
	 * Adds a node wrapping the given object; duplicate objects are not merged here.
	 */
	Node<V, E> addNode(V nodeObject);

	/**
	 * Creates a link and records it on both end nodes as well as in this graph.
	 */
	Link<V, E> addLink(Node<V, E> source, Node<V, E> destination, E object);

	void clear();

	@Override
	Iterator<Node<V, E>> iterator();

	/**
	 * Removes the node together with every link that enters or leaves it.
	 */
	void deleteNode(Node<V, E> node);

}
