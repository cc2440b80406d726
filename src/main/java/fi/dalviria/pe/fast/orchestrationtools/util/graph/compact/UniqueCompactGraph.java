/*
 * Deduplicates nodes by their data: addNode looks the data up in a hash map, using equals and
 * hashCode, and returns the stored index for a repeat; otherwise it adds the node and records its
 * index. reset clears the map along with the graph.
 */
package fi.dalviria.pe.fast.orchestrationtools.util.graph.compact;

import java.util.HashMap;
import java.util.Map;

public class UniqueCompactGraph<V, E> extends DefaultCompactGraph<V, E> {

	private Map<V, Integer> nodeIndices = new HashMap<>();

	public UniqueCompactGraph(int nodeCapacity, int edgeCapacity) {
		super(nodeCapacity, edgeCapacity);
	}

	public UniqueCompactGraph(int nodeCapacity) {
		super(nodeCapacity);
	}

	@Override
	public int addNode(V nodeData) {
		Integer oldIndex = nodeIndices.get(nodeData);
		if (oldIndex != null) {
			return oldIndex;
		}
		int index = super.addNode(nodeData);
		Integer nodeIndex = new Integer(index);
		nodeIndices.put(nodeData, nodeIndex);
		return nodeIndex;
	}

	@Override
	public void reset() {
		super.reset();
		nodeIndices.clear();
	}

}
