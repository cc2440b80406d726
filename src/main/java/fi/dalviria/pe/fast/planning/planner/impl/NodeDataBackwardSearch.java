/*
 * Node data for a backward search: a set of open goal bits plus a depth. Equality and hash code
 * use only the open goals, so two nodes with the same open goals but different depths compare
 * equal. The open goals must be set before hashing or comparing.
 */
package fi.dalviria.pe.fast.planning.planner.impl;

import java.util.BitSet;

public class NodeDataBackwardSearch implements NodeData {

	private BitSet openGoals;
	private int nodeDepth;
	
	public NodeDataBackwardSearch(int nodeDepth) {
		this.nodeDepth = nodeDepth;
	}
	
	public NodeDataBackwardSearch() {}

	public int getNodeDepth() {
		return nodeDepth;
	}

	public void setNodeDepth(int nodeDepth) {
		this.nodeDepth = nodeDepth;
	}
	
	protected BitSet getOpenGoals() {
		return openGoals;
	}

	protected void setOpenGoals(BitSet openGoals) {
		this.openGoals = openGoals;
	}

	@Override
	public int hashCode() {
		return openGoals.hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof NodeDataBackwardSearch)) {
			return false;
		}
		NodeDataBackwardSearch other = (NodeDataBackwardSearch) obj;
		return getOpenGoals().equals(other.getOpenGoals());
	}
	
}
