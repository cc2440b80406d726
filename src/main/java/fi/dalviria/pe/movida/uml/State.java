package fi.dalviria.pe.movida.uml;

import fi.dalviria.pe.movida.nces.Place;

import java.util.Vector;

/**
 * Represents a statechart state that may be a superstate holding nested State objects, and can
 * link to the NCES Place it maps to. Both constructors create the substate vector, so getSubstates
 * never returns null. The superstate flag can be set directly and is also set to true whenever a
 * substate is added.
 */
public class State{

	private boolean superstate;
	private boolean pseudostate;
	private String name; 
	private Vector substates;
	private String xmiID;
	private Place place;

		
	public State(){
		this.substates = new Vector();
	}
		
	public State(String name){
		this.name = name;
		this.substates = new Vector();
	}

	public void setSuperstate(boolean b){
		this.superstate = b;
	}
	
	public void setName(String n){
		this.name = n;
	}
	
	public boolean isSuperstate(){
		return this.superstate;
	}
		
	public String getName(){
		return this.name;
	}


	public boolean isPseudostate() {
		return pseudostate;
	}

	
	public void setPseudostate(boolean pseudostate) {
		this.pseudostate = pseudostate;
	}

		
	public void setXmiId(String id){
		xmiID = id;
	}
	
	public String getXmiId(){
		return xmiID;
	}
	
	public void setNCESPlace(Place place){
		this.place = place;
	}
	
	public Place getNCESPlace(){
		return this.place;
	}

	public Vector getSubstates(){
		return this.substates;
	}
				
	public void addSubstate(State s){
		this.substates.addElement(s);
		// Adding any substate marks this state as a superstate; a later setSuperstate(false)
		// clears the flag even though substates remain.
		this.superstate = true;
	}
	
	public String toString() {
		String s = "State: \n";
		s+= "\tname: "+name+"\n";
		// Gives only the number of substates, not their names.
		s+= "\tumber of substates: "+substates.size();
		
		return s;
	}
	
}
