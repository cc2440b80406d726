/*
 * Records the two UML classes an association runs from and to.
 */
package fi.dalviria.pe.movida.uml;

public class Association {
	
	private Class from;
	private Class to;
	
}
