package fi.dalviria.pe.fast.orchestrationtools.xsd;

import java.util.Collection;

/**
 * 
 * Models &lt;simpleContent&gt; with "extension" child.
 * 
 * Following tags are bypassed:
 * _id
 * 
 *
 */

public class XSDSimpleContentExtension extends XSDSimpleContent {
	public XSDSimpleContentExtension(XSDSimpleType base, Collection<XSDAttribute> attributes ){
		super(base,attributes);
	}
	

	/**
	 * @see fi.dalviria.pe.fast.orchestrationtools.xsd.XSDObject#accept(fi.dalviria.pe.fast.orchestrationtools.xsd.XSDElementVisitor)
	 */
	@Override
	public void accept(XSDElementVisitor visitor) {
		// Only the visitor callback runs; base and attributes are not traversed here.
		visitor.visit(this);
	}

}
