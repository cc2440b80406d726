/*
 * An element node of the editable XML tree, created in one of two ways. From a schema element
 * declaration, it lets the ExtendableXMLNode base build children from the schema type and optional
 * existing XML content. Bare, from a namespace and local name, it is created by SAXHandler, which
 * then adds attribute, text and child nodes. It serializes recursively by creating a DOM element
 * and asking each child to write itself into it. Its XPath is the parent's path plus a prefixed
 * name and a 1-based position among same-named siblings.
 */
package fi.dalviria.pe.fast.orchestrationtools.utilities.gui.tree.xml;

import fi.dalviria.pe.fast.orchestrationtools.utilities.dom.NamespaceContextImpl;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDElement;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDObject;
import fi.dalviria.pe.fast.orchestrationtools.xsd.parser.XSDKnowledgeBase;

import java.util.List;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.xpath.XPath;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLElementNode extends ExtendableXMLNode {

	private XMLTreeNode parent;

	private XSDElement xmlElement;

	private QName qname;

	public XMLElementNode(XMLTreeNode parent, XSDElement xmlElement, XSDKnowledgeBase xmlSchemaCollection) {
		this(parent, xmlElement, xmlSchemaCollection, null, null, null);
	}

	public XMLElementNode(XMLTreeNode parent, XSDElement xmlElement, XSDKnowledgeBase xmlSchemaCollection,
			String xmlContent, NamespaceContextImpl nsContext, XPath xPath) {
		super(xmlSchemaCollection);
		this.parent = parent;
		this.xmlElement = xmlElement;
		// The name comes from the schema declaration, so xmlElement must be non-null on this path.
		this.qname = xmlElement.getName();
		initializeElementTree(xmlContent, nsContext, xPath);
	}

	/**
	 * Parser path: there is no schema element, so getXmlElement returns null, and parent stays
	 * null until setParent is called.
	 */
	public XMLElementNode(String uri, String localName) {
		super(null);
		this.qname = new QName(uri, localName);
	}

	/**
	 * Uses a pooled StringBuilder and always returns it to the pool in finally, even if a parent's
	 * getXPath throws. Example: parent path "/root[1]" with two earlier "item" siblings gives
	 * "/root[1]/p:item[3]", where p is the prefix nsContext gives for the namespace.
	 */
	@Override
	public synchronized String getXPath(NamespaceContext nsContext) {
		StringBuilder builder = null;
		try {
			builder = getBuilderPool().reserve();
			builder.append(parent.getXPath(nsContext));
			builder.append("/");
			int index = 0;
			for (int i = 0; i < parent.getChildCount(); i++) {
				XMLTreeNode treeNode = parent.getChildAt(i);
				// This counts only the same-named siblings that come before this node.
				if (treeNode == this) {
					break;
				}
				// The type check leaves attribute and text children out of the sibling count.
				if (treeNode.getXmlObjectType() == XmlObjectType.XML_ELEMENT && treeNode.getQName().equals(getQName())
						&& treeNode != this) {
					index++;
				}
			}
			// An element with no namespace is written unprefixed.
			if (!"".equals(qname.getNamespaceURI())) {
				String nsPrefix = nsContext.getPrefix(qname.getNamespaceURI());
				builder.append(nsPrefix);
				builder.append(":");
			}
			builder.append(qname.getLocalPart());
			builder.append("[");
			builder.append(index + 1);
			builder.append("]");
			return builder.toString();
		} finally {
			if (builder != null) {
				getBuilderPool().release(builder);
			}
		}
	}

	public XSDElement getXmlElement() {
		return xmlElement;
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
	public String toString() {
		return getQName().getLocalPart();
	}

	@Override
	public QName getQName() {
		return qname;
	}

	@Override
	public void getXML(Document doc, List<Element> elements) {
		Element element = getXML(doc);
		elements.add(element);
	}

	private Element getXML(Document doc) {
		String qualifiedName = qname.getLocalPart();
		// Every namespaced element is given the fixed prefix "ns" here, whatever nsContext would
		// map. The namespace URI passed to createElementNS identifies the element.
		if (!qname.getNamespaceURI().isEmpty()) {
			qualifiedName = "ns:" + qualifiedName;
		}
		Element element = doc.createElementNS(qname.getNamespaceURI(), qualifiedName);

		// Children are written in order: attributes become attributes of the element, literals
		// become text nodes, and child elements are appended.
		for (int i = 0; i < getChildCount(); i++) {
			XMLTreeNode child = getChildAt(i);
			child.getXML(doc, element);
		}
		return element;
	}

	@Override
	public void getXML(Document doc, Element parent) {
		Element element = getXML(doc);
		parent.appendChild(element);
	}

	@Override
	public XmlObjectType getXmlObjectType() {
		return XmlObjectType.XML_ELEMENT;
	}

	@Override
	protected XSDObject getXSDObject() {
		return xmlElement.getType();
	}

	@Override
	public void accept(XMLTreeNodeVisitor visitor) {
		visitor.visit(this);
	}

	public void setParent(ExtendableXMLNode extendableXMLNode) {
		this.parent = extendableXMLNode;
	}

	/**
	 * Attributes and text share one children list with child elements, so the order of insertion
	 * is the order shown in the tree and counted by getXPath.
	 */
	public void addAttribute(XMLAttributeNode attribute) {
		getChildren().add(attribute);
	}

	public void addChildTextNode(XMLLiteralNode textNode) {
		getChildren().add(textNode);
	}

}
