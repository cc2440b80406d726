package fi.dalviria.pe.movida.simulator;

import java.util.Collection;
import java.util.TreeSet;
import java.util.Vector;

public class Step {

	/** Change(s) happening one <code>Step</code>.
	*/	
	private Vector changes;
	/** Change(s) happening one <code>Step</code>.
	*/	
	public Collection change = new TreeSet();
	
	public ExecScenario execScenario;


	/** Getter method for the changes
	*/
  	public Collection getChanges() {return change;}
 

	/** Getter method for ExecScenario
	*/
  	public ExecScenario getExecScenario(){return execScenario;}
	
	
	/** XML representation of one <code>Step</code>.
	*/
	public String getXMLRepresentation(){
		String XML = new String();
		// Only an empty tag is written, so neither the changes nor the scenario is saved.
		XML = XML.concat("<Step/>\n");
		return XML;
	  }	
}
