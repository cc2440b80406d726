package fi.dalviria.pe.movida.uml;

import java.util.Vector;

/**
 * Holds the states and transitions of one state machine, together with its owner, XMI id and name.
 * Both constructors create the two vectors, which keep insertion order, and getStates and
 * getTransitions return those same vectors. toString lists every state name and then the source
 * and target names of each transition.
 */
public class Statechart{
		
	private Vector vecStates;
	private Vector vecTransitions;
	private Object owner;//class or object
	private String xmiID;
	private String name;
	
	public Statechart(){
		vecStates = new Vector();
		vecTransitions = new Vector();
	}
	
	public Statechart(String name) {
		vecStates = new Vector();
		vecTransitions = new Vector();	
		this.name = name;
	}
		
	public void setOwner(Object o){
		this.owner = o;
	}
		
	public void addState(State s){
		vecStates.addElement(s);
	}
	
	public void addTransition(Transition t){
		vecTransitions.addElement(t);
	}
	
	public Object getOwner(){
		return owner;
	}
	
	public Vector getStates(){
		return vecStates;
	}
	
	public Vector getTransitions(){
		return vecTransitions;
	}
		
	public String getName(){
		return name;
	}
	
	public void setXmiId(String xmiid){
		xmiID = xmiid;
	}
	
	public String getXmiId() {
		return xmiID;
	
	}
	
	public String toString() {
		
		// Build textual form of the statechart
		String chart = "Statechart:\n";
		
		// States
		chart += "**States:\n";
		for(int i=0;i<vecStates.size();i++) {
			// Each element must be a State, or the cast throws ClassCastException.
			chart += "\t"+((State)vecStates.elementAt(i)).getName()+"\n";
		}	
		
		// Transitions
		chart += "**Transitions:\n";
		for(int i=0;i<vecTransitions.size();i++) {
			// Each element must be a Transition with both states set, or the cast or getName call
			// fails.
			chart += "\tfrom "+((Transition)vecTransitions.elementAt(i)).getFromState().getName();
			chart += "\tto "+((Transition)vecTransitions.elementAt(i)).getToState().getName()+"\n";
		}	
		return chart;
	}	
}
