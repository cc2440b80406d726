package fi.dalviria.pe.movida.uml;

import java.util.Vector;

/**
 * Describes a UML operation: name, type, visibility and a vector of attributes, plus an XMI id and
 * a stereotype that are set later.
 */
public class Method{

	private String name;
	private String visibility;
	private String type;
	private Vector attributes;
	private String xmiID;
	private String stereotype;
	
	/**
	 * Stores the given vector itself, so later changes the caller makes to it show here.
	 */
	public Method(String name, String type, String vis, Vector atts){
		this.name = name;
		this.type = type;
		this.visibility = vis;
		this.attributes = atts;
	}
	
	/**
	 * Leaves type, visibility and attributes null.
	 */
	public Method(String name){
		this.name = name;
	}
	
	public String getName(){
		return name;
	}
	
	public String getType(){
		return type;
	}
	
	public String getVisibility(){
		return visibility;
	}
	
	public Vector getAttributes(){
		return attributes;
	}
	
	public void setXmiId(String id) {
		xmiID = id;
	}
	
	public String getXmiId() {
		return xmiID;
		
	}

	public void setStereotype(String type) {
		stereotype = type;
	}
}
