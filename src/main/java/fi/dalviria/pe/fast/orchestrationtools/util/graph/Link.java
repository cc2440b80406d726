package fi.dalviria.pe.fast.orchestrationtools.util.graph;

/**
 * 
 * 
 * Represents a connection between two nodes.
 * 
 * @param <V>
 *            node object type
 * @param <E>
 *            link object type
 */
public interface Link<V, E> extends GraphElement<V, E> {

	/**
	 * Node the link starts from.
	 */
	Node<V, E> getSource();

	/**
	 * Node the link points to.
	 */
	Node<V, E> getDestination();

	/**
	 * Payload carried by this link.
	 */
	E getObject();

}
