package fi.dalviria.pe.fast.planning.planner.impl.refiner.bfs;

import java.util.BitSet;

/**
 * Describes the state of a single node of the optimized action
 * graph being constructed.
 * 
 * Instances of this class represent states and, to be hashed correctly, 
 * may not be manipulated after storage to a {@link java.util.Set} or a
 * {@link java.util.Map} implementation.
 *
 */
class NodeData {

  private BitSet stepsPending;
	
	private BitSet stepsFinished;
	
	private int depth;
	
	public NodeData(int index, BitSet stepsFinished, BitSet stepsPending) {
		// The constructor parameter named index is stored as the node's depth in the search graph.
		this.depth = index;
		this.stepsFinished = stepsFinished;
		this.stepsPending = stepsPending;
	}

	protected BitSet getStepsFinished() {
		return stepsFinished;
	}

	protected void setStepsFinished(BitSet stepsFinished) {
		this.stepsFinished = stepsFinished;
	}

	@Override
  public int hashCode() {
		// Hash and equality use only the two step sets, so nodes with different depths but equal
		// sets are treated as the same state.
		return stepsPending.hashCode() ^ stepsFinished.hashCode();
  }

	@Override
  public boolean equals(Object obj) {
		if (!(obj instanceof NodeData)) {
			return false;
		}
		
		NodeData other = (NodeData) obj;
		
		return stepsPending.equals(other.stepsPending) && 
		    stepsFinished.equals(other.stepsFinished);
  }

	public BitSet getStepsPending() {
	  return stepsPending;
  }

	public void setStepsPending(BitSet stepsPending) {
	  this.stepsPending = stepsPending;
  }

	public int getDepth() {
	  return depth;
  }

	@Override
	public String toString() {
		return depth + ", " + stepsFinished + ", " + stepsPending;
	}
}
