package fi.dalviria.pe.fast.orchestrationtools.xsd;

import java.util.Collection;

/**
 * Basic container for XSDSimpleContentExtension and Restriction
 * 
 * Skipping tags
 * _id
 * 
 *
 */

public abstract class XSDSimpleContent extends XSDContent {

	private XSDSimpleType base;
	
	/**
	 * The base may be null; it is stored through setBase.
	 */
	public XSDSimpleContent(XSDSimpleType base, Collection<XSDAttribute> attributes ){
		super(attributes);
		setBase(base);
	}
	
	
	/**
	 * @return base type of the content model
	 */
	@Override
	public XSDSimpleType getBase(){
		return base;
	}


	/**
	 * @param base the base to set
	 */
	public void setBase(XSDSimpleType base) {
		this.base = base;
	}
}
