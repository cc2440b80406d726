/*
 * Value object for a UML class attribute. Name, type, visibility and value come from the
 * constructor, and the XMI id and stereotype are set afterwards.
 */
package fi.dalviria.pe.movida.uml;

public class Attribute{

	private String name;
	private String type;
	private String visibility;
	private String value;
	private String stereotype;
	private String xmiID;
	
	public Attribute(String name, String type, String visibility, String value){
		this.name = name;
		this.type = type;
		this.visibility = visibility;
		this.value = value;
	}
		
	/**
	 * Sets only the name; type, visibility, value, XMI id and stereotype stay null.
	 */
	public Attribute(String name){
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
	
	public String getValue(){
		return value;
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
	public String getStereotype() {
		return stereotype;
	}	
	
}
