/*
 * Integer-indexed graph contract: nodes and links are addressed by the ints their add methods
 * return, and NO_VALUE serves DefaultCompactGraph as its empty-slot marker.
 */
package fi.dalviria.pe.fast.orchestrationtools.util.graph.compact;

import java.util.BitSet;

public interface CompactGraph<V, E> {

	public static final int NO_VALUE = -1;

	int addNode(V nodeData);

	V getNode(int index);

	int addLink(int source, int destination, E edgeData);

	E getLink(int index);

	int getLinkSource(int index);

	int getLinkDestination(int index);

	void getLinkIndices(int source, int destination, BitSet resultContainer);

	int getSize();

	void reset();

}
