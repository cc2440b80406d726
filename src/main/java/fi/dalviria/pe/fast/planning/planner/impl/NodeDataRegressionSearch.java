package fi.dalviria.pe.fast.planning.planner.impl;

import fi.dalviria.pe.fast.orchestrationtools.utilities.ObjectUtility;

import java.util.Arrays;
import java.util.BitSet;

/**
 * Regression state holding open goal indices as an int array, compared by content.
 */
public class NodeDataRegressionSearch implements NodeData {

	private int[] openGoals;
	private int nodeDepth;
	
	public NodeDataRegressionSearch(int nodeDepth) {
		this.nodeDepth = nodeDepth;
	}
	
	public NodeDataRegressionSearch() {
		
	}

	public int getNodeDepth() {
		return nodeDepth;
	}

	public void setNodeDepth(int nodeDepth) {
		this.nodeDepth = nodeDepth;
	}

	public int[] getOpenGoals() {
		return openGoals;
	}

	/**
	 * Converts the set into an array at call time, so later changes to the BitSet are not seen.
	 */
	public void setOpenGoals(BitSet openGoals) {
		this.openGoals = ObjectUtility.bitSetToIntArray(openGoals);
	}

	/**
	 * Before setOpenGoals the array is null; Arrays.hashCode and equals then treat two unset
	 * nodes as equal.
	 */
	@Override
	public int hashCode() {
		return Arrays.hashCode(openGoals);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof NodeDataRegressionSearch)) {
			return false;
		}
		NodeDataRegressionSearch other = (NodeDataRegressionSearch) obj;
		return Arrays.equals(openGoals, other.openGoals);
	}

}
