package fi.dalviria.pe.fast.orchestrationtools.xsd;

import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Models the &lt;pattern&gt; facet of a simple type restriction.
 */
public class XSDPattern extends XSDFacet {

	private String value;

	/**
	 * @param externalAttributes the attributes of the facet tag; the map is copied
	 * @param value the value attribute of the facet
	 */
	public XSDPattern(Map<QName, String> externalAttributes, String value) {
		super(externalAttributes);
		// Kept as uncompiled text; nothing here checks that it is a valid regular expression.
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/**
	 * @see fi.dalviria.pe.fast.orchestrationtools.xsd.XSDObject#accept(fi.dalviria.pe.fast.orchestrationtools.xsd.XSDElementVisitor)
	 */
	@Override
	public void accept(XSDElementVisitor visitor) {
		visitor.visit(this);
	}

}
