package fi.dalviria.pe.fast.orchestrationtools.utilities.string;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Static methods for qualified name manipulation.
 */
public class QNameUtility {

	public static String getPrefix(String qName) {
		String[] strings = qName.split(":");

		// Not added. Use default namespace.
		if (strings.length == 1) {
			// A name without a colon gives the empty prefix, meaning the default namespace.
			return "";
		}

		return strings[0];
	}

	public static String getLocalName(String qName) {
		if (qName == null) {
			return qName;
		}

		String[] parts = qName.split(":");

		return parts[parts.length - 1];
	}

	/**
	 * Parses QName from a string and uses a part to look for the namespace
	 * prefixes.
	 * 
	 * @param qnameString
	 * @param partElement
	 * @return
	 */
	public static QName parseQName(String qnameString, Element partElement) {
		String[] parts = qnameString.split(":");
		String localName = parts[parts.length - 1];
		String prefix = null;

		if (parts.length == 2) {
			prefix = parts[0];
		}

		// A null prefix looks up the default namespace; the result is null if the prefix is not in
		// scope.
		String namespace = partElement.lookupNamespaceURI(prefix);

		return new QName(namespace, localName);
	}

	/**
	 * Forms qualified name from a DOM node.
	 * 
	 * @param node
	 * @return
	 */
	public static QName createQName(Node node) {
		String namespace = node.getNamespaceURI();

		// A node without a namespace gets "", matching QName's convention for no namespace.
		if (namespace == null) {
			namespace = "";
		}

		return new QName(namespace, node.getLocalName());
	}
}
