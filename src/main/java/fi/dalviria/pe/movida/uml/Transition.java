/*
 * Holds one statechart transition as a mutable record: event, guard, source and target states, an
 * XMI id, and actions kept in the order added; setters store values unchecked.
 */
package fi.dalviria.pe.movida.uml;

import java.util.Vector;

/**
 * Class for holding a transition in a Statechart.
 */
public class Transition {

	private Event event;
	private Guard guard;
	private Vector vecActions = new Vector();
	private State fromState;
	private State toState;
	private String xmiID;
	
	
	public void addAction(Action a) {
		vecActions.addElement(a);
	}
	
	public void setGuard(Guard g) {
		this.guard = g;
	}
	
	public void setEvent(Event e) {
		this.event = e;
	}
	
	public void setFromState(State s) {
		this.fromState = s;
	}
	
	public void setToState(State s) {
		this.toState = s;
	}
	
	/**
	 * Returns the live action list itself, so a caller's changes alter this transition's actions.
	 */
	public Vector getActions() {
		return vecActions;
	}
	
	public Guard getGuard() {
		return guard;
	}
	
	public Event getEvent() {
		return event;
	}

	public State getFromState() {
		return fromState;
	}
	
	public State getToState() {
		return toState;
	}

	public void setXmiId(String xmiID) {
		this.xmiID = xmiID;
	}
	
	public String getXmiId() {
		return this.xmiID;
	}
	
}
