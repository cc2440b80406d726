package fi.dalviria.pe.fast.orchestrationtools.utilities.gui.tree.xml;

import java.util.List;

import javax.swing.tree.TreeNode;
import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Tree node that knows its XML role, child count limits and how to write itself back into a DOM
 * document.
 */
public interface XMLTreeNode extends TreeNode {

	/**
	 * Returns the minimum amount of children allowed.
	 * @return Minimum amount of child nodes allowed.
	 */
	public int getMinChildCount();

	/**
	 * Returns the maximum amount of children allowed.
	 * @return Maximum amount of child nodes allowed.
	 */
	public int getMaxChildCount();

	/**
	 * Returns the input tree as an XML document.
	 * @param doc XML document instances belong to.
	 * @param elemList List to add elements to.
	 */
	public void getXML(Document doc, List<Element> elemList);

	/**
	 * Returns the input tree as an XML document.
	 * @param doc XML document instances belong to.
	 * @param parentElem The element that this node should be attached to.
	 */
	public void getXML(Document doc, Element parentElem);

	/**
	 * Returns the qualified name this node object belongs to.
	 * @return Qualified name of this node.
	 */
	public QName getQName();

	/**
	 * Returns the XML object type that this node holds.
	 * @return XML object type that this node holds.
	 */
	public XmlObjectType getXmlObjectType();

	/**
	 * Function for getting parent nodes.
	 * @return The parent node of this node.
	 */
	@Override
	public XMLTreeNode getParent();

	/**
	 * Returns the XPath to this input node object.
	 * @param namespaceContext Namespace context that this node should be built upon.
	 * @return XPath expression to this input node.
	 */
	public String getXPath(NamespaceContext namespaceContext);

	/**
	 * Entry point for visitor pattern.
	 * @param visitor The input node visitor class to stimulate request for.
	 */
	public void accept(XMLTreeNodeVisitor visitor);

	/**
	 * Returns the node at the specified index.
	 * @param index Retrieves child at specified index.
	 * @return The child node at specified index.
	 */
	public XMLTreeNode getChildAt(int index);

	/**
	 * Returns all allowed subelements for this element.
	 *
	 * @return List of allowed subelements that this element node is able to contain.
	 */
	public List<QName> getAllowedChildElements();
}
