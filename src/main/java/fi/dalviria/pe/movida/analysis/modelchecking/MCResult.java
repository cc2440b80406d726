package fi.dalviria.pe.movida.analysis.modelchecking;

import java.util.Vector;

/**
 * This class is used to store the result of a model checking procedure.
 * The original use if for counter- and example generation of 
 * quantified formulas. Quantified formulas are divided into two groups 
 * depending if they are collection related ie. Exp(f)=Exp()|U|Exp(f) or
 * on the other hand are they trace related ie. ExpU(f)=ExpU()|U|ExpU(f).
 * The related result is than either a vector of nodes denoting one or more
 * traces that point to a certain set of states or a collection of nodes.
 */
public class MCResult {
	/**
	 * Enumerator for checking the type of this result.
	 * Types are TRACE_TYPE and COLLECTION_TYPE.
	 */
	public enum ResultType { TRACE_TYPE, COLLECTION_TYPE };
	
	/**
	 * Order is kept: for a trace the positions are the order of the path.
	 */
	private Vector<Integer> states;
	private ResultType resultType;
	
	/**
	 * Class constructor.
	 */
	public MCResult() {
		states = new Vector<Integer>();		
	}

	/**
	 * Class constructor.
	 */
	public MCResult(ResultType type) {
		states = new Vector<Integer>();
		
		resultType = type;
	}
	
	/**
	 * Returns a fresh array, so changing it does not change this result.
	 */
	public int[] getStates() { 
	    int[] result;
	    
	    result = new int[states.size()];
	    
	    for(int i=0; i<states.size(); i++) {
	        Integer n;
	        n = states.get(i);
	        result[i] = n.intValue();
	    }
	    
		return result;
	}

	/**
	 * Replaces the current states rather than appending to them.
	 */
	public void setStates(int[] states) {
	    this.states.clear();
		for(int i : states) {
		    this.states.add(new Integer(i));
		}
	}

	public void setStates(Vector<Integer> states) {
	    this.states.clear();
	    for(Integer i : states) {
	        this.states.add(i);
	    }
	}
	
	/**
	 * Inserts before the element at pos; pos equal to the size appends, larger values throw.
	 */
	public void addState(int state, int pos) throws IndexOutOfBoundsException {	    
		states.insertElementAt(state, pos);
	}
	
	public void addState(int state) {
	    Integer n;
	    n = new Integer(state);
		states.add(n);
	}
	
	public int getStateAt(int pos) throws IndexOutOfBoundsException {
	    Integer n;
	    n = states.get(pos);
	    return n.intValue();
	}
	
	public boolean hasState(int nodeNo) {
	    Integer n_obj;
	    
	    n_obj = new Integer(nodeNo);
	    return states.contains(n_obj);
	}

	public ResultType getResultType() {
		return resultType;
	}

	/**
	 * Very simplified version without traversal, but works
	 * fine for debugging purposes.
	 */
	public String toString() {
	    String result;
	    int n_states;
	    int state;
	    
	    result = "";
	    
	    n_states = states.size();
	    for(int i=0; i<n_states; i++) {
	        state = states.get(i);
	        result += state;
	        if(i < n_states - 1) {
	            result += ", ";
	        }
	    }
	    
	    return result;
	}
	
	public void setResultType(ResultType type) {
		resultType = type;
	}
}
