package fi.dalviria.pe.movida.simulator;

import fi.dalviria.pe.movida.PropEditable;
import fi.dalviria.pe.movida.XMLRepresentation;

/**
	Status
	
	Class which instances describe a status which 
	must be equal to specification task (Move) status
	in order to subscenario to be executed.
	
	A Status is fulfilled when specification task
	status is equal to status' predicate
	
	NOTE only Statuses must be used which describe
	a change in Simulation Component
*/
public class Status implements XMLRepresentation {
	/*
		NOTE usage of '<' and '>' for lower and greater than
		in names of Statuses is strongly discouraged
	*/

	/**	Reference to PropEditable whose property value
		is compared against the predicate */
	private PropEditable object;
	
	/**	Index of PropEditable property, which is compared
		against predicate */
	private int property;
	
	/**	Predicate for property */
	private Object value;
	
	/**	Creates a Status for the given PropEditable, property index and predicate */
	public Status( PropEditable obj, int prop, Object p ) {
		object = obj;
		property = prop;
		value = p;
	}

	/**	Returns an XML representation of class instance */
	public String getXMLRepresentation() {
		String XML = new String();
		// The value is written through its toString without escaping. A Rule is written only as a
		// name reference, while other objects embed their full XML.
		XML = XML.concat("<Status property=\"" + property + "\" value=\"" + value + "\">\n\t" +
			"<Object>\n\t");
		if(object instanceof Rule)
			XML = XML.concat("<Rule name=\"" + Text.escapeXml(String.valueOf(object)) + "\" />\n");
		else
			XML = XML.concat(((XMLRepresentation)object).getXMLRepresentation());
		XML = XML.concat("\t</Object>\n</Status>\n");
		return XML;
	}
	
	/**	Returns reference to PropEditable referred by Status */
	public PropEditable getPropEditable() {
		return object;
	}
	
	/**	Assigns reference of PropEditable referred by Status
		to parameter */
	public void setPropEditable(PropEditable po) {
		object = po;
	}
	
	/**	Returns property index of PropEditable referred by Status */
	public int getPropIndex() {
		return property;
	}
	
	/**	Returns predicate / value which PropEditable property
		is compared against. */
	public Object getValue() {
		return value;
	}
	
	/**	Sets predicate of Status to given parameter */
	public void setValue(Object p) {
		value = p;
	}
	
	/**	Returns true if Status is fullfilled */
	public boolean isValid() {
		// The property's string form is compared with value through equals, so this can be true
		// only when value is a String. Any other type gives false even when the text matches.
		return object.getProperty(property).toString().equals(value);
	}
	
	/**	Assign value to property of PropEditable referred by Status */
	public void assignValue() {
		// No type check is made here, so value is passed unchanged to setProperty.
		object.setProperty(property, value);
	}
	
	/**	Calculate match factor between the PropEditable referred by
		this Status and another PropEditable. Returns 0 if their
		classes differ; otherwise 1 plus the number of properties
		whose values are equal, so the more properties are similiar,
		the higher match factor. */
	protected int getMatchFactor(PropEditable p) {
		// Classes are compared by name. Both objects are assumed to have the same number of
		// properties, since the indices of object are used on p as well. For example, a same-class
		// pair with 3 properties, 2 of them equal, scores 3.
		if(!object.getClass().getName().equals(p.getClass().getName()))
			return 0;
		int f = 1;
		int l = object.getProperties().length;
		for(int i = 0; i < l; i++)
			if(object.getProperty(i).toString().equals(p.getProperty(i).toString()))
				f++;
		return f;
	}
}
