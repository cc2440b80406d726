package fi.dalviria.pe.fast.orchestrationtools.utilities.dom;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

/**
 * A namespace context whose prefix mappings are added one by one. Adding a mapping for a prefix
 * that is already bound rebinds it. An unbound prefix maps to the empty namespace URI
 * ({@link XMLConstants#NULL_NS_URI}), and a namespace URI without a prefix gives null.
 */
public class NamespaceContextImpl implements NamespaceContext {

	/** Prefix to namespace URI, in the order the mappings were added. */
	private Map<String, String> namespaces = new LinkedHashMap<String, String>();

	/**
	 * Binds <code>prefix</code> to <code>namespaceURI</code>, replacing an earlier binding of the
	 * prefix.
	 * 
	 * @param prefix the prefix
	 * @param namespaceURI the namespace URI
	 */
	public void addNamespaceMapping(String prefix, String namespaceURI) {
		namespaces.put(prefix, namespaceURI);
	}

	@Override
	public String getNamespaceURI(String prefix) {
		if (prefix == null) {
			throw new IllegalArgumentException("Null prefix");
		}
		// Added mappings are checked first, so a mapping for "xml" or "xmlns" overrides the fixed
		// bindings below.
		String uri = namespaces.get(prefix);
		if (uri != null) {
			return uri;
		}
		if (XMLConstants.XML_NS_PREFIX.equals(prefix)) {
			return XMLConstants.XML_NS_URI;
		}
		if (XMLConstants.XMLNS_ATTRIBUTE.equals(prefix)) {
			return XMLConstants.XMLNS_ATTRIBUTE_NS_URI;
		}
		return XMLConstants.NULL_NS_URI;
	}

	@Override
	public String getPrefix(String namespaceURI) {
		Iterator<String> prefixes = getPrefixes(namespaceURI);
		// With several prefixes bound to one URI, the prefix added earliest is returned. Rebinding
		// a prefix keeps its original place in that order.
		return prefixes.hasNext() ? prefixes.next() : null;
	}

	@Override
	public Iterator<String> getPrefixes(String namespaceURI) {
		if (namespaceURI == null) {
			throw new IllegalArgumentException("Null namespace URI");
		}
		List<String> prefixes = new ArrayList<String>();
		for (Map.Entry<String, String> entry : namespaces.entrySet()) {
			if (namespaceURI.equals(entry.getValue())) {
				prefixes.add(entry.getKey());
			}
		}
		// The fixed xml and xmlns prefixes are offered only when no added mapping binds the URI.
		if (prefixes.isEmpty()) {
			if (XMLConstants.XML_NS_URI.equals(namespaceURI)) {
				prefixes.add(XMLConstants.XML_NS_PREFIX);
			} else if (XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(namespaceURI)) {
				prefixes.add(XMLConstants.XMLNS_ATTRIBUTE);
			}
		}
		// The iterator runs over a new list, so mappings added later do not affect it.
		return prefixes.iterator();
	}

}
