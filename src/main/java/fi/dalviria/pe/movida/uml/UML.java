package fi.dalviria.pe.movida.uml;

import java.io.File;
import java.util.Vector;

/**
 * Class describes the UML model. Holds all available Classes, Associations,
 * Events, Stereotypes, ClassDiagrams, Statecharts and CollaborationDiagrams
 */
public class UML {

	private Vector vecClasses;//all classes known for the system
	private Vector vecAssociation;
	private Vector vecEvents;//all the events known for the system

	private Vector vecStereotypes;//all the stereotypes known for the system
	private Vector vecClassDiagrams =new Vector();
	private Vector vecStatecharts =new Vector();
	private Vector vecCollaborationDiagrams =new Vector();
	
	
	public UML () {
		vecClasses = new Vector();
		vecAssociation = new Vector();
		vecStereotypes = new Vector();
		vecEvents = new Vector();
	}

	/**
	 * This constructor creates only the stereotype list and never reads the file, so addClass,
	 * addEvent, addAssociation and their getters throw NullPointerException on an object built
	 * this way.
	 */
	public UML(File xmi) {
		vecStereotypes = new Vector();
	}
	
	public void addClassDiagram(ClassDiagram cd) {
		vecClassDiagrams.addElement(cd);
	}
	
	public void addStatechart(Statechart chart) {
		vecStatecharts.addElement(chart);
	}
	
	public void addCollaborationDiagram(CollaborationDiagram cd) {
		vecCollaborationDiagrams.addElement(cd);
	}
	
	public Vector getCollaborations() {
		return vecCollaborationDiagrams;	
	}
	
	/**
	 * Null classes and null events are skipped, but null associations, stereotypes and diagrams
	 * are stored.
	 */
	public void addClass(Class c) {
		if (c != null) {
			vecClasses.addElement(c);
		}
	}

	public void addAssociation(Association association) {
		vecAssociation.addElement(association);
	}
	
	public Vector getClasses() {
		return vecClasses;
	}		
	
	public void addStereotype(Stereotype stereotype) {
		vecStereotypes.addElement(stereotype);
		return; 
	}

	public Vector getStereotypes() {
		return vecStereotypes;
	}	
	
	public void addEvent(Event event) {
		if (event != null) {
			vecEvents.addElement(event);
		} 
		return;		
	}
	
	public Vector getEvents() {
		return vecEvents;
	}

	/**
	 * returns the stereotype whose XMI id matches the given id
	 */
	public Stereotype getStereotype(String umlExtensionId) {
		Stereotype stereotype;
		int nSize = vecStereotypes.size();
		for (int i = 0; i < nSize; i++) {
			stereotype = (Stereotype)vecStereotypes.elementAt(i);
			if (umlExtensionId.equals(stereotype.getXmiId())) {
				return stereotype;
			}
		}			
		return null; 
	}
	

	
}
