package fi.dalviria.pe.fast.orchestrationtools.utilities.dom;

import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Iterates direct element children of a node, optionally filtered by namespace and local name.
 * Like the next method, it looks one element ahead.
 */
public class ChildElementIterator implements Iterator<Element> {
	private QName name;
	private Element next;
	private Node parent;
	private Node currentNode;
	
	/**
	 * Construct the iterator for child elements of a node
	 * @param node the parent node
	 * @param name the name of the elements; null means all elements
	 */
	public ChildElementIterator(Node node, QName name) {
		this.name = name;		
		parent = node;
		// Nodes without children give an empty iterator at once.
		currentNode = parent.getFirstChild();
		findNext();
	}

	private void findNext() {
		next = null;
		
		while (next == null && currentNode != null) {
			if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
				String currentName = currentNode.getLocalName();
				// Elements without a namespace report null, QName uses ""
				String currentNamespace = currentNode.getNamespaceURI() == null ? "" : currentNode.getNamespaceURI();
				if (name == null) {
					next = (Element) currentNode;
				} else if (name.getLocalPart().equals(currentName) && currentNamespace.equals(name.getNamespaceURI())) {
					next = (Element) currentNode;
				}
			}
			
			// Advances past the match too, so the next search starts at the following sibling.
			currentNode = currentNode.getNextSibling();
		}
	}
	
	@Override
	public boolean hasNext() {
		return (next != null);
	}

	@Override
	public Element next() {
		Element result = next;
		if (result == null) {
			throw new NoSuchElementException();
		}

		findNext();
		return result;
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException("Remove not supported!");
	}
}
