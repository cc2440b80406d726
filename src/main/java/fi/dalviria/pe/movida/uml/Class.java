/*
 * Models a UML class: its name and XMI id, Attribute and Method objects kept in vectors, an
 * optional Statechart, and a stereotype string. Both constructors create the attribute vector, and
 * the method vector is created where its field is declared. getAttributes and getMethods return
 * those same vectors, so a caller that changes them changes this class.
 */
package fi.dalviria.pe.movida.uml;

import java.util.Vector;

public class Class{
    
	public Vector vecAttributes;
    public Vector vecMethods =  new Vector();
    private Statechart statechart;
	private String xmiID;
    private String name;
	public String stereotype;
    
	
    public Class(){
	 	vecAttributes = new Vector();
    }
    
    public Class(String name){
	    vecAttributes = new Vector();
       this.name = name;
    }
    
      
    public void addAttribute(Attribute a){
    	vecAttributes.addElement(a);
    }
    
    public void addMethod(Method m){
    	vecMethods.addElement(m);
      }  
    
	public void setXmiId(String xmiid) {
		xmiID = xmiid;
	}
	
	public String getXmiId() {
		return xmiID;		
	}    
    
	public String getName() {
		return name;
	}
	
	public String toString() {
		// Shows only whether a statechart is attached, as true or false, not what it contains.
		return "Class: "+getName()+"\n"+"xmi id: "+getXmiId()+"\n"+"Statemachine: "+((statechart!=null) ? "true" : "false");
	}
	
	public void setStatechart(Statechart statechart) {
		this.statechart = statechart;
	}

	public Statechart getStatechart() {
		return statechart;
	}
      
	
	/**
	 *  
	 * @return vecAttributes
	 */
	public Vector getAttributes(){
		return vecAttributes;
	}
	
	/**
	 * 
	 * @return vecMethods
	 */
	public Vector getMethods(){
		return vecMethods;
	}

}
