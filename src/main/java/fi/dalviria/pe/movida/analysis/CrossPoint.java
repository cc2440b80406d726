package fi.dalviria.pe.movida.analysis;

import java.util.Vector;

/**
 * A state of the state space with more than one outgoing state, used by {@link CycleComputer}
 * to enumerate cycles. Each outgoing state starts a branch: the chain of states up to the next
 * crosspoint. The crosspoints reached by the branches are the outgoing crosspoints, and this
 * crosspoint is an incoming crosspoint of each of them.
 * <p>
 * While cycles are encoded, the crosspoint counts the successors written after it
 * ({@link #incrementSuccesorNo()}); the final number of successors is -1 until all its children
 * have been walked. The crosspoints at which an already encoded path was met are its incomplete
 * cycles.
 */
public class CrossPoint {

	/** Number of the state of this crosspoint */
	public int startStateNo;
	private CrosspointSpace crosspointSpace;
	private Branch[] branches;
	private Vector incomingCrosspoints = new Vector();
	private Vector outgoingCrosspoints = new Vector();
	private Vector incompleteCycles = new Vector();
	/**
	 * -1 means the crosspoint's children have not all been walked. CycleComputer puts only
	 * crosspoints with -1 on the current path.
	 */
	private int finalNoSuccesors = -1;
	private int noSuccesorsInCodedVector = 0;

	/**
	 * @param stateNo - Number of the state
	 * @param noSuccesors - Number of outgoing states, that is of branches
	 */
	public CrossPoint(int stateNo, int noSuccesors) {
		this.startStateNo = stateNo;
		// Slots stay null until setBranch fills them. A successor whose chain ends in a deadlock
		// or loops without another crosspoint is never set.
		this.branches = new Branch[noSuccesors];
	}

	public int getStartStateNo() {
		return startStateNo;
	}

	public void setCrosspointSpace(CrosspointSpace crosspointSpace) {
		this.crosspointSpace = crosspointSpace;
	}

	/**
	 * Sets a branch of this crosspoint and links this crosspoint and the one ending the branch.
	 * @param index - Index of the branch
	 * @param branch - Numbers of the states of the branch, the end crosspoint's state last
	 * @param end - The crosspoint at which the branch ends
	 */
	public void setBranch(int index, Vector branch, CrossPoint end) {
		// Each link is added at most once, even when several branches end at the same crosspoint.
		// The branch index is chosen by the caller.
		branches[index] = new Branch(branch, end.getStartStateNo());
		if (!outgoingCrosspoints.contains(end)) {
			outgoingCrosspoints.add(end);
		}
		// The other crosspoint's private list is changed directly, which is allowed within the
		// same class.
		if (!end.incomingCrosspoints.contains(this)) {
			end.incomingCrosspoints.add(this);
		}
	}

	/**
	 * @return the branches; a branch that ends in a deadlock is null
	 */
	public Branch[] getBranches() {
		return branches;
	}

	public Vector getIncomingCrosspoints() {
		return incomingCrosspoints;
	}

	public Vector getOutgoingCrosspoints() {
		return outgoingCrosspoints;
	}

	public Vector getIncompleteCycles() {
		return incompleteCycles;
	}

	/**
	 * No duplicate check here; CycleComputer checks before adding.
	 */
	public void addIncompleteCycle(CrossPoint cp) {
		incompleteCycles.add(cp);
	}

	public int getFinalNoSuccesors() {
		return finalNoSuccesors;
	}

	public void setFinalNoSuccesors(int finalNoSuccesors) {
		this.finalNoSuccesors = finalNoSuccesors;
	}

	public void incrementSuccesorNo() {
		noSuccesorsInCodedVector++;
	}

	public int getNoSuccesorsInCodedVector() {
		return noSuccesorsInCodedVector;
	}

	/**
	 * Resets the values set while cycles are encoded, so that the crosspoint can be used in the
	 * next encoding round.
	 */
	public void resetAuxliaryParameters() {
		// Only the encoding values are reset. Branches and incoming and outgoing links stay as
		// they are.
		finalNoSuccesors = -1;
		noSuccesorsInCodedVector = 0;
		incompleteCycles.clear();
	}
}
