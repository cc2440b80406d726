package fi.dalviria.pe.fast.orchestrationtools.xsd;

import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Base class for all XSD type classes
 *
 */
public interface XSDObject {
	
	/**
	 * Each implementation decides whether children are visited and in which order relative to its
	 * own callbacks.
	 */
	public void accept(XSDElementVisitor visitor);
	public Map<QName, String> getExternalAttributes();
}
