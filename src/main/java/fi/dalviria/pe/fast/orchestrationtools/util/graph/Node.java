package fi.dalviria.pe.fast.orchestrationtools.util.graph;

import java.util.List;

/**
 * 
 * 
 * Basic Graph Node Interface
 *
 * @param <V>
 *            node object type
 * @param <E>
 *            link object type
 */
public interface Node<V, E> extends GraphElement<V, E> {

	V getObject();

	/**
	 * Links ending at this node; kept in step with the source node's outgoing list.
	 */
	List<Link<V, E>> getIncomingLinks();

	/**
	 * Links starting at this node; kept in step with the destination node's incoming list.
	 */
	List<Link<V, E>> getOutgoingLinks();

	void addIncomingLink(Link<V, E> link);

	void addOutgoingLink(Link<V, E> link);

	/**
	 * Only updates this node; the graph's own link list is left untouched.
	 */
	void removeIncomingLink(Link<V, E> link);

	void removeOutgoingLink(Link<V, E> link);

}
