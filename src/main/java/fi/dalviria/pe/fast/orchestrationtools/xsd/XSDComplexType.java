package fi.dalviria.pe.fast.orchestrationtools.xsd;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Models &lt;complexType&gt; tag.<br>
 * <br>
 * Anonymous types are supported (well sort of at least).
 * Following tags or attributes are skipped:
 * _block
 * _final
 * _abstract
 * 
 * Attribute groups are not implemented.
 * 
 */
public class XSDComplexType extends XSDType {
	/**
	 * Attributes bound to this complex type.
	 * 
	 * Note: If inheritance is used this should contain value not from base type.
	 */	
	private Collection<XSDAttribute> attributes;
	
	/**
	 * Note: could be reference.
	 * Absent if simple/complex content model is used.
	 */
	private XSDGroup particle;
	
	/**
	 * Simple or complex content model; absent if this is not inheritance case.
	 */
	private XSDContent contentModel;
	
	/**
	 * If "mixed"-attribute is present this is true.
	 */
	private boolean mixed;
	
	/**
	 * Used for the particle form; the content model stays null and the attribute collection is
	 * kept as passed.
	 */
	public XSDComplexType(QName name,
						  Collection<XSDAttribute> attributes,
						  XSDGroup particle,
						  Map<QName, String> externalAttributes){
		
		super(name,externalAttributes);
		this.attributes = attributes;
		this.particle = particle;
	}
	
	/**
	 * Used for the content-model form; particle stays null and attributes start empty so accept
	 * can iterate them.
	 */
	public XSDComplexType(QName name,
							  XSDContent contentModel, Map<QName, String> externalAttributes){
		
		super(name,externalAttributes);
		this.contentModel = contentModel;
		this.attributes = new ArrayList<XSDAttribute>();
		
	}
	
	/**
	 * @return the attributes
	 */
	public Collection<XSDAttribute> getAttributes(){
		return attributes;
	}
	
	/**
	 * @param attributes the attributes to set
	 */
	public void setAttributes(Collection<XSDAttribute> attributes) {
		this.attributes = attributes;
	}
	
	/**
	 * @return the particle
	 */
	public XSDGroup getParticle(){
		return particle;
	}
	
	/**
	 * @param particle the particle to set
	 */
	public void setParticle(XSDGroup particle) {
		this.particle = particle;
	}

	public XSDContent getContentModel() {
		return contentModel;
	}

	public void setContentModel(XSDContent contentModel) {
		this.contentModel = contentModel;
	}
	
	public boolean isMixed() {
		return mixed;
	}
	
	public void setMixed(boolean mixed) {
		this.mixed = mixed;
	}
	
	/**
	 * @see fi.dalviria.pe.fast.orchestrationtools.xsd.XSDObject#accept(fi.dalviria.pe.fast.orchestrationtools.xsd.XSDElementVisitor)
	 */
	@Override
	public void accept(XSDElementVisitor visitor) {
		// Attributes, then the particle, then the content model are visited, and the type itself
		// last.
		for(XSDAttribute attribute: attributes){
			attribute.accept(visitor);
		}
		
		if(particle != null){
			particle.accept(visitor);
		}
		
		if(contentModel != null){
			contentModel.accept(visitor);
		}
		visitor.visit(this);
	}
}
