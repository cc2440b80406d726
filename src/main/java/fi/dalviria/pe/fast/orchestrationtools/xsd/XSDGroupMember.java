package fi.dalviria.pe.fast.orchestrationtools.xsd;

import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Base class of the members of a model group: an element, an &lt;any&gt;, or a nested
 * sequence, choice or all. Holds the occurrence bounds, which default to 1; a maximum of -1
 * stands for "unbounded".
 */
public abstract class XSDGroupMember extends AbstractXSDObject {

	/**
	 * Both bounds default to 1, the XML Schema default when minOccurs or maxOccurs is absent.
	 */
	private int minOccurs = 1;

	private int maxOccurs = 1;

	public XSDGroupMember() {
		super();
	}

	public XSDGroupMember(Map<QName, String> externalAttributes) {
		super(externalAttributes);
	}

	public int getMinOccurs() {
		return minOccurs;
	}

	public void setMinOccurs(int minOccurs) {
		this.minOccurs = minOccurs;
	}

	/**
	 * @return the maximum number of occurrences, -1 for unbounded
	 */
	public int getMaxOccurs() {
		return maxOccurs;
	}

	/**
	 * No range check here: -1 means unbounded, and any other negative value is stored as given.
	 */
	public void setMaxOccurs(int maxOccurs) {
		this.maxOccurs = maxOccurs;
	}

}
