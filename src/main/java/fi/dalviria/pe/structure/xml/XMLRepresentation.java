package fi.dalviria.pe.structure.xml;

/** XMLRepresentation
 * This interface provides a toXML() method, which returns a String representation
 * of the object implementing it in XML.
 *
 */
public interface XMLRepresentation {
    /**
     * Implementations return their own XML form as a string.
     */
    public String toXML();
}
