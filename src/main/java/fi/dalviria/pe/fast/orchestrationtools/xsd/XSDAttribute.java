package fi.dalviria.pe.fast.orchestrationtools.xsd;

import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Models &lt;attribute&gt; tag.
 * 
 * Note: Global attribute groups are not implemented.
 * 
 */
public class XSDAttribute extends AbstractXSDObject {
	/**
	 * Name of the attribute.
	 */
	private QName name;
	
	/**
	 * Type of the attribute.
	 */
	private XSDSimpleType type;
	
	/*
	 * Following attributes are skipped:
	 * _default
	 * _fixed
	 * _use
	 * _form
	 * _targetNamespace (TODO: note derivation)
	 */
	
	/**
	 * Constructor.
	 */
	public XSDAttribute(Map<QName, String> externalAttributes) {
		super(externalAttributes);
	}
	
	/**
	 * @return name of the attribute
	 */
	public QName getName(){
		return name;
	}
	
	/**
	 * Set name of the attribute.
	 * 
	 * @param name the name to set
	 */
	public void setName(QName name) {
		this.name = name;
	}
	
	/**
	 * Type of the attribute is returned.
	 * 
	 * @return type of the attribute
	 */
	public XSDSimpleType getType(){
		return this.type;
	}
	
	/**
	 * Sets the type of the attribute.
	 * 
	 * @param type of the attribute
	 */
	public void setType(XSDSimpleType type){
		this.type = type;
	}

	/**
	 * @see fi.dalviria.pe.fast.orchestrationtools.xsd.XSDObject#accept(fi.dalviria.pe.fast.orchestrationtools.xsd.XSDElementVisitor)
	 */
	@Override
	public void accept(XSDElementVisitor visitor) {
		// Start and end callbacks bracket the type, which is visited only when set.
		visitor.startVisit(this);
		if(type != null){
			type.accept(visitor);
		}
		visitor.endVisit(this);
		
	}
	
	
}
