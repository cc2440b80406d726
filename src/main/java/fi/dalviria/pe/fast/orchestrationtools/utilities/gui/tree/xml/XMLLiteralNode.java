/*
 * A leaf node holding a text value; it serves both as an attribute's value and as element text.
 * When given a simple type, it derives a list of allowed values and starts with the first option,
 * or with the empty string when there are none. Options come from the enumeration facets of a
 * restriction, from the base type when the restriction has no facets, or are true and false for
 * the built-in boolean. It serializes as a DOM text node appended to the parent element; the list
 * form writes nothing.
 */
package fi.dalviria.pe.fast.orchestrationtools.utilities.gui.tree.xml;

import fi.dalviria.pe.fast.orchestrationtools.xsd.XSD;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDEnumeration;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDFacet;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDSimpleType;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDSimpleTypeContent;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDSimpleTypeRestriction;

import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.TreeNode;
import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLLiteralNode implements XMLTreeNode {

	private static final String EMPTY_VALUE = "";

	private XMLTreeNode parent;

	private String value;

	private String[] options;

	public XMLLiteralNode(XSDSimpleType simpleType, XMLTreeNode parent) {
		this.parent = parent;

		options = getOptions(simpleType);
		if (options != null && options.length > 0) {
			value = options[0];
		} else {
			value = EMPTY_VALUE;
		}
	}

	/**
	 * Examples: a restriction with enumerations "a" and "b" gives {"a","b"}. A facetless
	 * restriction of boolean recurses and gives {"true","false"}. A restriction with an
	 * enumeration plus a length facet gives null, as does a null type, because content stays null
	 * and null does not equal the boolean type.
	 */
	private static String[] getOptions(XSDSimpleType simpleType) {
		String[] options = null;
		XSDSimpleTypeContent content = null;
		if (simpleType != null) {
			content = simpleType.getContent();
		}
		if (content instanceof XSDSimpleTypeRestriction) {
			XSDSimpleTypeRestriction restriction = (XSDSimpleTypeRestriction) content;
			Collection<XSDFacet> values = restriction.getFacets();
			int numOptions = values.size();
			if (numOptions > 0) {
				// Options exist only when every facet is an enumeration
				options = new String[numOptions];
				int i = 0;
				for (XSDFacet facet : values) {
					if (facet instanceof XSDEnumeration) {
						XSDEnumeration enumeration = (XSDEnumeration) facet;
						options[i++] = enumeration.getValue();
					} else {
						options = null;
						break;
					}
				}
			} else {
				// With no facets the base type decides. A null base ends the recursion with null,
				// as traced above.
				XSDSimpleType baseType = restriction.getBase();
				options = getOptions(baseType);
			}
		} else if (XSD.INSTANCE.getType("boolean").equals(simpleType)) {
			options = new String[] { "true", "false" };
		}
		return options;
	}

	@Override
	public int getMaxChildCount() {
		return 0;
	}

	@Override
	public Enumeration<TreeNode> children() {
		return new Enumeration<TreeNode>() {
			@Override
			public boolean hasMoreElements() {
				return false;
			}

			@Override
			public TreeNode nextElement() {
				return null;
			}
		};
	}

	@Override
	public boolean getAllowsChildren() {
		return false;
	}

	@Override
	public XMLTreeNode getChildAt(int childIndex) {
		return null;
	}

	@Override
	public int getChildCount() {
		return 0;
	}

	@Override
	public int getIndex(TreeNode node) {
		return -1;
	}

	@Override
	public XMLTreeNode getParent() {
		return parent;
	}

	@Override
	public boolean isLeaf() {
		return true;
	}

	public String getValue() {
		return value;
	}

	/**
	 * The value is not checked against options, and the result is always true.
	 */
	public boolean setValue(String value) {
		this.value = value;
		return true;
	}

	@Override
	public String toString() {
		return value;
	}

	public Node getXML(Document doc) {
		return doc.createTextNode(value);
	}

	@Override
	public void getXML(Document doc, Element parent) {
		Node xml = getXML(doc);
		parent.appendChild(xml);
	}

	public String[] getOptions() {
		return options;
	}

	@Override
	public QName getQName() {
		// A literal has no name of its own, so the QName uses the value as its local part.
		return new QName("", value);
	}

	@Override
	public XmlObjectType getXmlObjectType() {
		return XmlObjectType.XML_LITERAL;
	}

	@Override
	public String getXPath(NamespaceContext nsContext) {
		// Example: under element "/a[1]" this gives "/a[1]/text()"; under attribute id it gives
		// "/a[1]/@id/text()".
		return parent.getXPath(nsContext) + "/text()";
	}

	@Override
	public void accept(XMLTreeNodeVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public int getMinChildCount() {
		return 0;
	}

	@Override
	public List<QName> getAllowedChildElements() {
		return Collections.emptyList();
	}

	/**
	 * Text cannot stand as an element in a list, so nothing is added.
	 */
	@Override
	public void getXML(Document doc, List<Element> elements) {
	}

}
