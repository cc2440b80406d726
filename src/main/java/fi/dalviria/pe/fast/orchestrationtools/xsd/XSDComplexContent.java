package fi.dalviria.pe.fast.orchestrationtools.xsd;

import java.util.Collection;

/**
 * Models &lt;complexContent&gt; tag and its child tags
 * 
 *
 */
public abstract class XSDComplexContent extends XSDContent {

	/**
	 * The attributes go to XSDContent; the base may be null when no "base" attribute exists.
	 */
	public XSDComplexContent(XSDComplexType base, Collection<XSDAttribute> attributes){
		super(attributes);
		this.base = base;
	}

	/**
	 * Base is present if there is "base" attribute. "base" is needed in order to resolve the
	 * schema type operation e.g derivation and extension.
	 */
	private XSDComplexType base;
	/*
	 * Following attributes and tags are bypassed:
	 * _id 					<id>
	 * _mixed 				<mixed>
	 * _attributeGroup		<attributeGroup>
	 * _anyAttribute		<anyAttribute>	
	 */

	/**
	 * @return base type of the content model
	 */
	@Override
	public XSDComplexType getBase(){
		return base;
	}
	
	/**
	 * @param base the base to set
	 */
	public void setBase(XSDComplexType base) {
		this.base = base;
	}
}
