package fi.dalviria.pe.fast.orchestrationtools.xsd;

import javax.xml.namespace.QName;

/**
 * Interface for XSD objects that have a name.
 *
 */
public interface NamedXSDObject extends XSDObject {
	
	/**
	 * 
	 * @return QName of the type
	 */
	public QName getName();
	
}
