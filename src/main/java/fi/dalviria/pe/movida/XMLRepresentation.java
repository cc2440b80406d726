package fi.dalviria.pe.movida;

/**
 * Interface for getting XML-representation of objects
 */

public interface XMLRepresentation {
	/**
	 * Returns this object as an XML fragment.
	 */
	public String getXMLRepresentation();
}
