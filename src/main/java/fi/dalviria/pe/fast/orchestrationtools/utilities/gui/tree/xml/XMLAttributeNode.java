/*
 * Represents one XML attribute as a tree node with exactly one child, an XMLLiteralNode that holds
 * its value. It is built either from a schema attribute declaration, where name and type come from
 * the schema and the literal draws its options from that type, or from a parsed attribute's
 * namespace, name and value with no schema. It serializes by setting an attribute on the parent
 * DOM element, and its XPath is the parent's path plus "/@name".
 */
package fi.dalviria.pe.fast.orchestrationtools.utilities.gui.tree.xml;

import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDAttribute;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDSimpleType;

import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.TreeNode;
import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLAttributeNode implements XMLTreeNode {

	private XMLTreeNode parent;

	private XSDAttribute attribute;

	private QName qName;

	private XMLLiteralNode literalNode;

	/**
	 * Without a value, the literal keeps its default: the first allowed option, or the empty
	 * string.
	 */
	public XMLAttributeNode(XSDAttribute attribute, XMLTreeNode parent) {
		this(attribute, parent, null);
	}

	public XMLAttributeNode(XSDAttribute attribute, XMLTreeNode parent, String value) {
		this.attribute = attribute;
		this.parent = parent;
		this.qName = attribute.getName();
		XSDSimpleType schemaType = attribute.getType();
		literalNode = new XMLLiteralNode(schemaType, this);
		if (value != null) {
			literalNode.setValue(value);
		}
	}

	/**
	 * Used by SAXHandler; the attribute field stays null here, so getAttribute returns null for
	 * parsed attributes.
	 */
	public XMLAttributeNode(String namespace, String name, String value, XMLElementNode parent) {
		if (namespace == null) {
			namespace = "";
		}
		this.qName = new QName(namespace, name);
		this.parent = parent;
		this.literalNode = new XMLLiteralNode(null, this);
		literalNode.setValue(value);
	}

	@Override
	public Enumeration<TreeNode> children() {
		return new Enumeration<TreeNode>() {

			// Counts the elements handed out, so the enumeration yields the literal exactly once,
			// matching getChildCount.
			private int index = 0;

			@Override
			public boolean hasMoreElements() {
				return index < getChildCount();
			}

			@Override
			public TreeNode nextElement() {
				index++;
				return literalNode;
			}
		};
	}

	@Override
	public boolean getAllowsChildren() {
		return true;
	}

	@Override
	public XMLTreeNode getChildAt(int childIndex) {
		if (childIndex == 0) {
			return literalNode;
		}
		// Only index 0, the value literal, is valid.
		throw new IllegalArgumentException();
	}

	@Override
	public int getChildCount() {
		return 1;
	}

	@Override
	public int getIndex(TreeNode node) {
		if (literalNode.equals(node)) {
			return 0;
		} else {
			return -1;
		}
	}

	@Override
	public XMLTreeNode getParent() {
		return parent;
	}

	@Override
	public boolean isLeaf() {
		return false;
	}

	@Override
	public int getMaxChildCount() {
		return 1;
	}

	public XSDAttribute getAttribute() {
		return attribute;
	}

	@Override
	public void getXML(Document doc, List<Element> elements) {
		// An attribute can only be written onto an element, so the list form is not supported.
		throw new UnsupportedOperationException();
	}

	@Override
	public void getXML(Document doc, Element parent) {
		String namespaceURI = getQName().getNamespaceURI();
		String localName = getQName().getLocalPart();
		// Sets the attribute by local name only; no prefix is attached to it.
		parent.setAttributeNS(namespaceURI, localName, literalNode.getValue());
	}

	@Override
	public String toString() {
		return getQName().getLocalPart();
	}

	@Override
	public QName getQName() {
		return qName;
	}

	@Override
	public XmlObjectType getXmlObjectType() {
		return XmlObjectType.XML_ATTRIBUTE;
	}

	@Override
	public String getXPath(NamespaceContext nsContext) {
		// Example: a parent path "/a[1]" and name id give "/a[1]/@id"; a namespaced name is
		// appended with its prefix from nsContext.
		String namespaceURI = getQName().getNamespaceURI();
		String name = getQName().getLocalPart();
		if (namespaceURI != null && !namespaceURI.isEmpty()) {
			name = nsContext.getPrefix(namespaceURI) + ":" + name;
		}
		return parent.getXPath(nsContext) + "/@" + name;
	}

	@Override
	public void accept(XMLTreeNodeVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public int getMinChildCount() {
		// Minimum and maximum are both 1: the value literal is mandatory.
		return 1;
	}

	@Override
	public List<QName> getAllowedChildElements() {
		return Collections.emptyList();
	}

}
