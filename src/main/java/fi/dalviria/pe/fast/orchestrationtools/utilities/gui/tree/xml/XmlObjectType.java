package fi.dalviria.pe.fast.orchestrationtools.utilities.gui.tree.xml;

/**
 * Enumeration of different XML object types.
 */
public enum XmlObjectType {
	/**
	 * One constant per node kind, matching the visitor overloads.
	 */
	MESSAGE, MESSAGE_PART, XML_ELEMENT, XML_ATTRIBUTE, XML_LITERAL
}
