package fi.dalviria.pe.movida.uml;

import java.util.Vector;

/**
 * Groups a diagram's classes and associations in two private vectors.
 */
public class ClassDiagram {
	
	private Vector classes;
	private Vector association;
	
}
