package fi.dalviria.pe.fast.orchestrationtools.xsd;

import java.util.HashMap;

import javax.xml.namespace.QName;

/**
 * Models &lt;element&gt; tag.
 * 
 * Following tags are bypassed:
 * _ref - reference to global element
 * _block
 * _final
 * _fixed
 * 
 * Following are not implemented:
 * _substitutionGroup
 * _nillable
 * _abstract
 * 
 */
public class XSDElement extends XSDGroupMember implements  NamedXSDObject {
	/*
	 * Following tags are bypassed:
	 * _minOccurs
	 * _maxOccurs
	 * _default
	 */
	
	/**
	 * Name of the element.
	 * 
	 * Note: could be reference.
	 */
	private QName name;
	
	/**
	 * Type of the element.
	 * 
	 * Note: could be reference.
	 */
	private XSDType type;
	
	/**
	 * Defaults to false until set.
	 */
	private boolean formQualified;
	
	/**
	 * TODO add namespace
	 */
	/*
	 * Following attributes are skipped:
	 * _id
	 * _maxOccurs
	 * _minOccurs
	 */
	
	/**
	 * Constructor.
	 */
	public XSDElement(HashMap<QName, String> externalAttributes) {
		super(externalAttributes);
	}
	
	/**
	 * @return the name
	 */
	@Override
	public QName getName(){
		return name;
	}
	
	/**
	 * @param name the name to set
	 */
	public void setName(QName name) {
		this.name = name;
	}
	
	/**
	 * @return the type
	 */
	public XSDType getType(){
		return this.type;
	}
	
	/**
	 * @param type the type to set
	 */
	public void setType(XSDType type){
		this.type = type;
	}

	/**
	 * @see fi.dalviria.pe.fast.orchestrationtools.xsd.XSDObject#accept(fi.dalviria.pe.fast.orchestrationtools.xsd.XSDElementVisitor)
	 */
	@Override
	public void accept(XSDElementVisitor visitor) {
		// The type must be set before accept, since it is visited without a null check.
		visitor.startVisit(this);
		type.accept(visitor);
		visitor.endVisit(this);
	}
	
	/**
	 * Falls back to the Object form when the element has no name.
	 */
	@Override
	public String toString(){
		if(name != null){
			return name.toString();
		}
		
		return super.toString();
	}

	/**
	 * Copy constructor; copies external attributes, name and type.
	 * 
	 * @param xsdElement element to copy
	 */
	public XSDElement(XSDElement xsdElement) {
		// The external attribute map is copied by the superclass; name and type are shared with
		// the source.
		super(xsdElement.getExternalAttributes());
		this.name = xsdElement.getName();
		this.type = xsdElement.getType();
	}

	public boolean isFormQualified() {
		return formQualified;
	}

	public void setFormQualified(boolean formQualified) {
		this.formQualified = formQualified;
	}
}
