/*
 * Holds the transitions of one branch and the number of the node it ends at, plus places recorded
 * as affected by it.
 */
package fi.dalviria.pe.movida.analysis;

import fi.dalviria.pe.movida.nces.Place;

import java.util.Vector;

/**
 * Describes a single branch of a Node
 *
 */

public class Branch {

	int startNo;
	int endNo;

	Vector branch;

	Vector affectedVariables;

	/**
	 * Copies the given transitions, so later changes to the argument do not alter this branch;
	 * startNo stays 0.
	 */
	public Branch(Vector transitions, int endNode) {
		branch = new Vector(transitions.size());
		branch.addAll(transitions);
		this.endNo = endNode;
		affectedVariables = new Vector();
	}

	public Vector getBranch() {
		return branch;
	}

	public int getEndNo() {
		return endNo;
	}

	/**
	 * Empties the transitions and zeroes both numbers but keeps the affected places.
	 */
	public void setToDefaultValues() {
		startNo = 0;
		endNo = 0;
		branch.setSize(0);
	}

	public void addAffectedVariable(Place place) {
		affectedVariables.add(place);
	}

	public Vector getAffectedVariables() {
		return affectedVariables;
	}

	public void printAffectedVariables() {
		System.out.println("\n Branch to : " + endNo);
		for (int i = 0; i < affectedVariables.size(); i++) {
			// Elements are the Places added through
			// addAffectedVariable.
			System.out.print(" " + (Place) affectedVariables.get(i));
		}
	}

}
