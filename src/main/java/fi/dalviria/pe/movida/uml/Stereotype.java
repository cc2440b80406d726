package fi.dalviria.pe.movida.uml;

import java.util.Vector;

/**
 * Names a stereotype and records, in insertion order, the elements it extends, given either as
 * objects or as strings.
 */
public class Stereotype {

	private String name;
	private String xmiID;
	private Vector vecExtendedElements;
	
	public Stereotype(String name){
		this.name = name;
		vecExtendedElements = new Vector();
	}
	
	public String getName(){
		return name;
	}
		
	public void setXmiId(String id){
		xmiID = id;
	}
	
	public String getXmiId() {
		return xmiID;		
	}

	public Vector getExtendedElements(){
		return vecExtendedElements;
	}
			
	public void addExtendedElement(Object o){
		vecExtendedElements.addElement(o);
	}
		
	/**
	 * A String argument selects this overload, but it is stored in the same vector as in the
	 * Object version.
	 */
	public void addExtendedElement(String s){
		vecExtendedElements.addElement(s);
	}
}
