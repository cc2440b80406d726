package fi.dalviria.pe.fast.orchestrationtools.xsd;

/**
 * Models &lt;simpleType&gt; tag and its child tags.
 * 
 * Ignored tags:
 * 
 * list
 * union
 * 
 * Note: replace existing by providing and enum.
 * 
 */

public abstract class XSDSimpleTypeContent extends AbstractXSDObject {
	
}
