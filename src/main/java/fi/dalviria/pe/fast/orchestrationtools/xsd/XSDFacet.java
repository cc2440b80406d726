package fi.dalviria.pe.fast.orchestrationtools.xsd;

import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Models XML Schemas Facet.
 * 
 * Following tags are bypassed:
 * _id
 * _fixed
 * _annotation
 * 
 * Note: If "confidentialstate", "criticalstate" and "varyingstate" tags 
 * are present storing them in to the annotation field.
 * 
 * However they are now stored just as simple "tags".
 *
 */

public abstract class XSDFacet extends AbstractXSDObject {

	/**
	 * Creates a facet with an empty external attribute map.
	 */
	public XSDFacet(){
		super();
	}

	public XSDFacet(Map<QName, String> externalAttributes){
		super(externalAttributes);
	}
	
}
