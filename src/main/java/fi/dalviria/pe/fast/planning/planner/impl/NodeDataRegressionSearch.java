package fi.dalviria.pe.fast.planning.planner.impl;

import fi.dalviria.pe.fast.orchestrationtools.utilities.ObjectUtility;

import java.util.Arrays;
import java.util.BitSet;

/**
 * Regression state holding satisfied goal indices as an int array, compared by content.
 */
public class NodeDataRegressionSearch implements NodeData {

	private int[] satisfiedGoals;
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

	public int[] getSatisfiedGoals() {
		return satisfiedGoals;
	}

	/**
	 * Converts the set into an array at call time, so later changes to the BitSet are not seen.
	 */
	public void setSatisfiedGoals(BitSet satisfiedGoals) {
		this.satisfiedGoals = ObjectUtility.bitSetToIntArray(satisfiedGoals);
	}

	/**
	 * Before setSatisfiedGoals the array is null; Arrays.hashCode and equals then treat two unset
	 * nodes as equal.
	 */
	@Override
	public int hashCode() {
		return Arrays.hashCode(satisfiedGoals);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof NodeDataRegressionSearch)) {
			return false;
		}
		NodeDataRegressionSearch other = (NodeDataRegressionSearch) obj;
		return Arrays.equals(satisfiedGoals, other.satisfiedGoals);
	}

}
