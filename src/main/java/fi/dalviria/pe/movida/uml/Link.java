package fi.dalviria.pe.movida.uml;

import java.util.Vector;

/**
 * Joins two ends of any type and keeps the stimuli added to it in order, plus an optional Action.
 * The ends come from the constructor and can be replaced later.
 */
public class Link {

	private Object end1;
	private Object end2;
	private Vector stimuli = new Vector();
	private Action action;
	
	public Link(Object end1, Object end2) {
		this.end1 = end1;
		this.end2 = end2;
	}
	
	public void setAction(Action action) {
		this.action = action;
	}
	
	public Action getAction() {
		return action;
	}
	
	public void addStimulus(Stimulus stimulus) {
		stimuli.addElement(stimulus);
	}
		
	public Vector getStimuli() {
		return stimuli;
	}
		
	/**
	 * Replacing an end is not checked against the duplicate rule that CollaborationDiagram.addLink
	 * applies.
	 */
	public void setEnd1(Object end1) {
		this.end1 = end1;
	}
	
	public Object getEnd1() {
		return end1;
	}
		
	public void setEnd2(Object end2 ) {
		this.end2 = end2;	
	}
	
	public Object getEnd2() {
		return end2;
	}
}
