package fi.dalviria.pe.movida.analysis;

import java.io.Serializable;
import java.util.Vector;

/**
 * An incomplete cycle kept for further processing by {@link CycleComputer}: the state numbers of
 * the crosspoints of the partially coded path and the state numbers of the incomplete cycles of
 * its last crosspoint, from which the path is to be continued.
 */
public class SavedCrosspoint implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Both hold Integer state numbers in path order, so the object serializes without the
	 * CrossPoint objects.
	 */
	private Vector partiallyCodedVector = new Vector();
	private Vector incompleteCycles = new Vector();

	/**
	 * @param cycle - The crosspoints of the path
	 */
	public SavedCrosspoint(Vector cycle) {
		for (int i = 0; i < cycle.size(); i++) {
			partiallyCodedVector.add(Integer.valueOf(((CrossPoint) cycle.get(i)).getStartStateNo()));
		}
		// An empty cycle leaves both lists empty; this guard keeps lastElement from throwing on
		// it.
		if (cycle.size() > 0) {
			Vector last = ((CrossPoint) cycle.lastElement()).getIncompleteCycles();
			for (int i = 0; i < last.size(); i++) {
				incompleteCycles.add(Integer.valueOf(((CrossPoint) last.get(i)).getStartStateNo()));
			}
		}
	}

	public Vector getPartiallyCodedVector() {
		return partiallyCodedVector;
	}

	public Vector getIncompleteCycles() {
		return incompleteCycles;
	}
}
