/*
 * Node data for a forward search: a bit set of changed values plus a depth. Equality and hash code
 * use only the changed values and ignore depth, so nodes that reach the same values at different
 * depths compare equal. changedValues must be set before either method is called.
 */
package fi.dalviria.pe.fast.planning.planner.impl;

import java.util.BitSet;

public class NodeDataForwardSearch implements NodeData {

	private BitSet changedValues;
	
	private int nodeDepth;

	public NodeDataForwardSearch(int nodeDepth) {
		this.nodeDepth = nodeDepth;
	}

	public NodeDataForwardSearch() {
	}

	public BitSet getChangedValues() {
		return changedValues;
	}

	public void setChangedValues(BitSet changedValues) {
		this.changedValues = changedValues;
	}

	@Override
	public int hashCode() {
		return changedValues.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof NodeDataForwardSearch)) {
			return false;
		}
		NodeDataForwardSearch other = (NodeDataForwardSearch) obj;
		return this.changedValues.equals(other.changedValues);
	}

	public int getNodeDepth() {
		return nodeDepth;
	}

	public synchronized void setNodeDepth(int nodeDepth) {
		this.nodeDepth = nodeDepth;
	}

}
