/*
 * Builds an XMLElementNode tree from SAX parse events, keeping the open elements on a stack. Each
 * start tag creates a node, which becomes the root or a child of the node on top of the stack; its
 * attributes are copied in as attribute children, and then it is pushed. Each end tag pops the
 * node. Character data is buffered between events and flushed as one trimmed text child whenever a
 * child element starts or an element ends, so mixed text is split around child elements.
 * startDocument clears all state, so each parse starts from an empty tree, and getRoot returns the
 * result.
 */
package fi.dalviria.pe.fast.orchestrationtools.utilities.gui.tree.xml;

import java.util.Deque;
import java.util.LinkedList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SAXHandler extends DefaultHandler {

	private XMLElementNode root;

	/**
	 * Open elements, innermost last; peekLast is the parent of the next element.
	 */
	private Deque<XMLElementNode> elementStack = new LinkedList<XMLElementNode>();

	/**
	 * Collects characters() chunks, since SAX may deliver one text run in several calls.
	 */
	private StringBuilder textContent = new StringBuilder();

	public XMLElementNode getRoot() {
		return root;
	}

	private void reset() {
		elementStack.clear();
		textContent.setLength(0);
		root = null;
	}

	@Override
	public void startDocument() throws SAXException {
		reset();
	}

	@Override
	public void endDocument() throws SAXException {
		elementStack.clear();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		XMLElementNode elementNode = new XMLElementNode(uri, localName);

		if (root == null) {
			root = elementNode;
		} else {
			XMLElementNode parentElement = elementStack.peekLast();
			// Flushing before the child is added keeps preceding text ahead of that child in the
			// parent's children.
			addPotentialTexNode(parentElement);
			parentElement.addChildElement(elementNode);
		}

		for (int i = 0; i < attributes.getLength(); i++) {
			String name = attributes.getLocalName(i);
			String namespace = attributes.getURI(i);
			String value = attributes.getValue(i);

			// Attributes are added before any text or child elements, so they always come first
			// among a node's children.
			XMLAttributeNode attribute = new XMLAttributeNode(namespace, name, value, elementNode);
			elementNode.addAttribute(attribute);
		}

		elementStack.add(elementNode);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		XMLElementNode elementNode = elementStack.removeLast();
		addPotentialTexNode(elementNode);
	}

	private void addPotentialTexNode(XMLElementNode elementNode) {
		// Whitespace-only runs between tags trim to empty and produce no node.
		String text = textContent.toString().trim();
		if (!text.isEmpty()) {
			XMLLiteralNode textNode = new XMLLiteralNode(null, elementNode);
			textNode.setValue(text);
			elementNode.addChildTextNode(textNode);
		}
		textContent.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		textContent.append(ch, start, length);
	}
}
