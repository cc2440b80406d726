/*
 * Holds one working state of a model for the analysis: its own marking and clocks, the State it
 * corresponds to, and a delay and an index counter. One constructor builds a StateModel from a
 * Model's marking and clocks, and the other copies an existing StateModel; the copy gets new
 * Marking and Clocks objects, so changing those objects in one StateModel does not change them in
 * the other.
 */
package fi.dalviria.pe.movida.analysis.modelchecking;

import fi.dalviria.pe.movida.analysis.Clocks;
import fi.dalviria.pe.movida.analysis.Marking;
import fi.dalviria.pe.movida.analysis.State;

/**
 * This class is used to store the state of a certain marking.
 */
public class StateModel {
	private Clocks clocks;
	private Marking marking;
	private State currentState;
	private int index;
	private int delay;

	/**
	 * A copy constructor for internal use.
	 * 
	 * @param clone
	 */
	public StateModel(StateModel clone) {
		index = 0;
		delay = 0;
		
		// The State reference is shared with the source rather than copied.
		currentState = clone.currentState;
		index = clone.index;
		delay = clone.delay;
		
		marking = new Marking(clone.marking);
		clocks = new Clocks(clone.clocks);
	}
	
	/**
	 * Class constructor.
	 * 
	 * @param model
	 */
	public StateModel(Model model) {
		int n_clocks;
		int n_cols;
		
		// The current state stays null until setCurrentState is called.
		index = 0;
		delay = 0;
		
		n_clocks = model.getClocks().length;
		n_cols = model.getIncidenceMatrix()[0].length;
		
		clocks = new Clocks(model.getClocks());
		marking = new Marking(model.getMarking());
	}

	public Marking getMarking() {
		return marking;
	}

	public Clocks getClocks() {
		return clocks;
	}

	public State getCurrentState() {
		return currentState;
	}
	
	public void setDelay(int delay) {
		this.delay = delay;
	}

	public int getDelay() {
		return this.delay;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * Returns the value after the change; for example, an index of 0 becomes 1 and 1 is returned.
	 */
	public int incrementIndex() {
		index = index + 1;
		return index;
	}

	public int decrementIndex() {
		index = index - 1;
		return index;
	}

	public void setCurrentState(State currentState) {
		this.currentState = currentState;
	}
}
