/*
 * Stores a directed multigraph as integer indices. Node and link payloads sit in lists, and link
 * endpoints sit in two int arrays. A square node-by-node matrix holds, for each source and
 * destination pair, an ascending int array of link indices padded with NO_VALUE. addNode doubles
 * the matrix when a new index reaches its size, and addLink appends the payload, inserts the index
 * into the pair's array and records its endpoints. getLinkIndices reads these arrays, and reset
 * empties the graph while keeping the allocated arrays for reuse.
 */
package fi.dalviria.pe.fast.orchestrationtools.util.graph.compact;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;
import java.util.logging.Logger;

public class DefaultCompactGraph<V, E> implements CompactGraph<V, E> {

	private static final Logger LOGGER = Logger.getLogger(DefaultCompactGraph.class.getPackage().getName());

	/**
	 * Initial length of each per-pair link array; it doubles when full, so the fifth link between
	 * the same pair grows it from 4 to 8.
	 */
	private static final int DEFAULT_STATEMENT_COUNT_PER_NODE = 4;

	private static final int DEFAULT_CAPACITY = 1000;

	private int nodeCount;

	private int edgeCount;

	private List<V> nodes;

	private List<E> edges;

	/**
	 * Indexed [source][destination]; an entry stays null until a first link joins that pair, then
	 * holds an ascending array whose NO_VALUE slots sort to the front.
	 */
	private int[][][] outgoingEdges;

	private int[] edgeSources;

	private int[] edgeDestinations;

	public DefaultCompactGraph() {
		this(DEFAULT_CAPACITY);
	}

	public DefaultCompactGraph(int nodeCapacity) {
		this(nodeCapacity, nodeCapacity);
	}

	public DefaultCompactGraph(int nodeCapacity, int edgeCapacity) {
		nodes = new ArrayList<V>(nodeCapacity);
		edges = new ArrayList<E>(edgeCapacity);
		// Only the outer two levels are allocated here, so a new graph of capacity 1000 holds a
		// million null references and no per-pair arrays.
		outgoingEdges = new int[nodeCapacity][nodeCapacity][];
		edgeSources = new int[edgeCapacity];
		edgeDestinations = new int[edgeCapacity];
	}

	@Override
	public int addNode(V nodeData) {
		int nodeIndex = nodeCount++;
		nodes.add(nodeData);
		// Called after the index is taken, so the matrix grows exactly when the index equals its
		// length; one doubling is enough because each call adds a single node.
		ensureCapacity(nodeIndex);
		return nodeIndex;
	}

	private void ensureCapacity(int nodeIndex) {
		if (outgoingEdges.length <= nodeIndex) {
			long start = System.currentTimeMillis();

			int oldCapacity = outgoingEdges.length;
			int newCapacity = 2 * outgoingEdges.length;

			// Expand the backing array of arrays
			outgoingEdges = Arrays.copyOf(outgoingEdges, newCapacity);
			// Add extra columns to existing rows and allocate the new rows
			for (int i = 0; i < newCapacity; i++) {
				// Rows below the old length keep their per-pair arrays and gain null columns up to
				// the new length, e.g. from 1000 to 2000.
				outgoingEdges[i] = i < oldCapacity ? Arrays.copyOf(outgoingEdges[i], newCapacity)
						: new int[newCapacity][];
			}

			long duration = System.currentTimeMillis() - start;
			LOGGER.info("Capacity doubled in " + duration + " milliseconds.");
		}
	}

	@Override
	public V getNode(int nodeIndex) {
		return nodes.get(nodeIndex);
	}

	@Override
	public int addLink(int sourceNode, int destinationNode, E edgeData) {
		int edgeIndex = edgeCount++;
		edges.add(edgeData);

		int[] outgoing = outgoingEdges[sourceNode][destinationNode];
		if (outgoing == null) {
			outgoing = new int[DEFAULT_STATEMENT_COUNT_PER_NODE];
			Arrays.fill(outgoing, NO_VALUE);
			outgoingEdges[sourceNode][destinationNode] = outgoing;
		}

		// Find next free index
		int index = Arrays.binarySearch(outgoing, NO_VALUE);
		// Because the array is kept sorted, NO_VALUE (-1) entries lead and the search lands on one
		// of them if any remain; a negative result means every slot already holds a link.
		if (index < 0) {
			// Expand array
			int oldSize = outgoing.length;
			int newSize = 2 * oldSize;
			outgoing = Arrays.copyOf(outgoing, newSize);
			outgoingEdges[sourceNode][destinationNode] = outgoing;
			// Only the new tail is set to NO_VALUE; placing the link at oldSize and then sorting
			// moves the remaining padding to the front.
			Arrays.fill(outgoing, oldSize, newSize, NO_VALUE);
			index = oldSize;
		}

		// Writing into any free slot and then sorting restores ascending order, e.g. [-1,-1,-1,3]
		// with link 7 written at slot 1 becomes [-1,-1,3,7].
		outgoing[index] = edgeIndex;

		// Sort
		Arrays.sort(outgoing);

		// Link source
		if (edgeSources.length <= edgeIndex) {
			// Doubles the source array when the new link index reaches its length; the destination
			// array below grows the same way.
			edgeSources = Arrays.copyOf(edgeSources, 2 * edgeSources.length);
			Arrays.fill(edgeSources, edgeIndex + 1, edgeSources.length, NO_VALUE);
		}

		edgeSources[edgeIndex] = sourceNode;

		// Link destination
		if (edgeDestinations.length <= edgeIndex) {
			edgeDestinations = Arrays.copyOf(edgeDestinations, 2 * edgeDestinations.length);
			Arrays.fill(edgeDestinations, edgeIndex + 1, edgeDestinations.length, NO_VALUE);
		}
		edgeDestinations[edgeIndex] = destinationNode;

		return edgeIndex;
	}

	@Override
	public E getLink(int linkIndex) {
		return edges.get(linkIndex);
	}

	@Override
	public void getLinkIndices(int sourceNode, int destinationNode, BitSet resultContainer) {
		// A negative node acts as a wildcard, and both negative selects every link index from 0 to
		// edgeCount-1; bits are only set, never cleared, so results from several calls accumulate
		// in the caller's BitSet.
		if (sourceNode < 0 && destinationNode < 0) {
			// TODO slow
			resultContainer.set(0, edgeCount);
		} else if (sourceNode < 0) {
			// Any source: repeats the exact-pair lookup with each node as the source.
			for (int i = 0; i < nodeCount; i++) {
				getLinkIndices(i, destinationNode, resultContainer);
			}
		} else if (destinationNode < 0) {
			// TODO slow
			for (int i = 0; i < nodeCount; i++) {
				getLinkIndices(sourceNode, i, resultContainer);
			}
		} else {
			int[] edges = outgoingEdges[sourceNode][destinationNode];
			if (edges != null) {
				// Walks from the largest index down and stops at the first NO_VALUE, since the
				// padding sits at the front.
				for (int i = edges.length - 1; i >= 0; i--) {
					int edgeIndex = edges[i];
					if (edgeIndex < 0) {
						break;
					}
					resultContainer.set(edgeIndex);
				}
			}
		}
	}

	@Override
	public int getSize() {
		return nodeCount;
	}

	@Override
	public void reset() {
		// Per-pair arrays are refilled with NO_VALUE rather than dropped, so later links reuse
		// them; the matrix and the endpoint arrays keep their capacity.
		for (int i = 0; i < nodeCount; i++) {
			for (int j = 0; j < nodeCount; j++) {
				int[] outgoing = outgoingEdges[i][j];
				if (outgoing != null) {
					Arrays.fill(outgoing, NO_VALUE);
				}
			}
		}

		nodes.clear();
		edges.clear();

		nodeCount = 0;
		edgeCount = 0;
	}

	@Override
	public int getLinkSource(int linkIndex) {
		return edgeSources[linkIndex];
	}

	@Override
	public int getLinkDestination(int linkIndex) {
		return edgeDestinations[linkIndex];
	}

}
