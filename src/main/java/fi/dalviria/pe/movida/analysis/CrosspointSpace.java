package fi.dalviria.pe.movida.analysis;

import java.util.Vector;

/**
 * The crosspoints of a state space, each stored at the index of its state number minus one;
 * the other slots are null.
 */
public class CrosspointSpace {

	private Vector crosspoints = new Vector();

	public CrosspointSpace() {
	}

	public Vector getCrosspoints() {
		return crosspoints;
	}

	/**
	 * Stores the crosspoint at the index of its state number minus one.
	 */
	public void addCrosspoint(CrossPoint cp) {
		// Grows the vector with null slots as needed: a crosspoint of state 7 in a vector of size
		// 3 grows it to 7 and goes to index 6. A state number of 0 or less throws.
		if (crosspoints.size() < cp.getStartStateNo()) {
			crosspoints.setSize(cp.getStartStateNo());
		}
		crosspoints.setElementAt(cp, cp.getStartStateNo() - 1);
	}
}
