package fi.dalviria.pe.fast.orchestrationtools.xsd;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Models &lt;simpleContent&gt; tag and its child tags
 * 
 * NO OTHER TYPES THAN OTHER SIMPLE TYPES AS RESTRICTIONS ARE DETECTED
 * 
 * 
 */
public class XSDSimpleTypeRestriction extends XSDSimpleTypeContent {
	/**
	 * Simple type that is restricted.
	 */
	private XSDSimpleType base;
	
	/**
	 * Facets with which base is restricted.
	 */
	private Collection<XSDFacet> facets;
	
	

	/**
	 * Facets start empty so accept can iterate them; the base stays null until set.
	 */
	public XSDSimpleTypeRestriction(){
		super();
		facets = new ArrayList<XSDFacet>();
	}
	

	/**
	 * @return the base
	 */
	public XSDSimpleType getBase() {
		return base;
	}

	/**
	 * @param base the base to set
	 */
	public void setBase(XSDSimpleType base) {
		this.base = base;
	}

	/**
	 * @return the facets
	 */
	public Collection<XSDFacet> getFacets() {
		return facets;
	}

	/**
	 * @see fi.dalviria.pe.fast.orchestrationtools.xsd.XSDObject#accept(fi.dalviria.pe.fast.orchestrationtools.xsd.XSDElementVisitor)
	 */
	@Override
	public void accept(XSDElementVisitor visitor) {
		visitor.startVisit(this);
		
		// The base type is not visited, only the facets.
		for(XSDFacet xsdFacet : facets){
			xsdFacet.accept(visitor);
		}
		
		visitor.endVisit(this);
	}
}
