package fi.dalviria.pe.fast.orchestrationtools.xsd;

import java.util.Collection;

/**
 * 
 * Models &lt;complexContent&gt; tag that  contain "extension"- or "restriction"-tag
 *
 * TODO: implement base class
 */

public abstract class XSDContent extends AbstractXSDObject {
	/**
	 * Attributes of the content model.
	 */
	private Collection<XSDAttribute> attributes;
	
	
	
	/*
	 * Can be following elements:
	 * _extension
	 * _restriction
	 * but these can have only this info.
	 */
	
	/**
	 * Initializes the class.
	 * 
	 * @param attributes that this type contains
	 */
	public XSDContent(Collection<XSDAttribute> attributes){
		// Content models get no external attributes, so their map starts empty.
		super();
		setAttributes(attributes);
	}
	

	/**
	 * @return base type of the content model
	 */
	public abstract XSDType getBase();


	/**
	 * @return the attributes
	 */
	public Collection<XSDAttribute> getAttributes() {
		return attributes;
	}


	/**
	 * @param attributes the attributes to set
	 */
	public void setAttributes(Collection<XSDAttribute> attributes) {
		this.attributes = attributes;
	}

}
