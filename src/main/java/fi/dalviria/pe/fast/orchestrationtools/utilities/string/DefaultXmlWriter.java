/*
 * Streams XML straight to an IndentingWriter as calls arrive, keeping only a stack of open element
 * names, a namespace-to-prefix map and mode flags. After openStartTag the start tag stays open, so
 * attributes and namespace declarations can be appended until closeStartTag prints ">"; closeTag
 * pops the stack to print the matching end tag. Each namespace needs an assigned prefix before it
 * is used in a tag, and all mappings known when the root opens are declared on it. One-line mode
 * suppresses newlines and indent changes so an element and its text share one line.
 */
package fi.dalviria.pe.fast.orchestrationtools.utilities.string;

import java.io.OutputStream;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Prints XML elements and indents them and targets human readable style. Prints
 * everything on-the-fly.
 * 
 */
public class DefaultXmlWriter implements XMLWriter {

	private static final String XML_DECLARATION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

	private static final String CDATA_START = "<![CDATA[";
	private static final String CDATA_END = "]]>";

	/**
	 * The innermost open element is at the tail, and the size is the current depth that one-line
	 * mode compares against.
	 */
	private Deque<QName> elementStack = new LinkedList<QName>();

	/**
	 * Maps namespace URI to prefix, with "" meaning the default namespace; insertion order sets
	 * the order of the root's xmlns declarations.
	 */
	private Map<String, String> nsPrefixes = new LinkedHashMap<String, String>();

	private IndentingWriter writer;

	private boolean isInOneLineMode;
	private boolean isStartTagOpen;

	/**
	 * The stack level of the element stack where one line mode must be
	 * disabled.
	 */
	private int oneLineModeLevel;

	/**
	 * Constructor takes the output stream to which the writer writes.
	 * 
	 * @param out
	 */
	public DefaultXmlWriter(OutputStream out) {
		writer = new IndentingWriter(out);
	}

	@Override
	public void writeNamespaceDeclaration(String namespacePrefix, String namespaceUri) {
		// Prints an attribute directly, so a start tag must be open.
		if ("".equals(namespacePrefix)) {
			writer.print(String.format(" xmlns=\"%s\"", namespaceUri));
		} else {
			writer.print(String.format(" xmlns:%s=\"%s\"", namespacePrefix, namespaceUri));
		}

		assignNameSpacePrefix(namespaceUri, namespacePrefix);
	}

	@Override
	public QName closeTag() {
		QName openTag = elementStack.pollLast();

		if (openTag == null) {
			throw new IllegalStateException("No tag remains open!");
		}

		String namespace = openTag.getNamespaceURI();

		String tagName = openTag.getLocalPart();

		// Decrementing before printing matters because indentation is added lazily at the first
		// print on a line, so the end tag lines up with its start tag.
		if (!isInOneLineMode) {
			writer.decrementIndent();
		}

		writer.print("</");

		if (namespace != null) {
			String prefix = nsPrefixes.get(namespace);

			if (!"".equals(prefix)) {
				writer.print(prefix);
				writer.print(":");
			}
		}

		writer.print(tagName);
		writer.print(">");

		// Ends one-line mode once the stack is back at the depth where the mode was switched on.
		if (oneLineModeLevel == elementStack.size()) {
			isInOneLineMode = false;
		}

		if (!isInOneLineMode) {
			writer.newLine();
		}

		return openTag;
	}

	@Override
	public void writeAttribute(String attributeNs, String attributeName,
			String value) {
		writer.print(" ");

		if (attributeNs != null && !attributeNs.isEmpty()) {
			String prefix = nsPrefixes.get(attributeNs);

			writer.print(prefix);
			writer.print(":");
		}

		writer.print(attributeName);
		writer.print("=\"");
		writer.print(escapeAttributeValue(value));
		writer.print("\"");
	}

	@Override
	public void reset() {
		nsPrefixes.clear();
		writer.setIndentLevel(0);

		isInOneLineMode = false;
		elementStack.clear();
		isStartTagOpen = false;
	}

	@Override
	public void openStartTag(String ns, String tagName) {
		String prefix = nsPrefixes.get(ns);

		if (isStartTagOpen) {
			throw new IllegalStateException("The tag "
					+ elementStack.pollLast() + " is already open!");
		}

		// A null prefix means the namespace was never assigned.
		if (prefix == null) {
			throw new IllegalStateException("No prefix assigned to namespace '"
					+ ns + "'!");
		}

		writer.print("<");

		if (!"".equals(prefix)) {
			writer.print(nsPrefixes.get(ns));
			writer.print(":");
		}

		writer.print(tagName);

		// Print the namespace definitions in beginning.
		if (elementStack.isEmpty()) {
			for (Map.Entry<String, String> declaration : nsPrefixes.entrySet()) {
				writeNamespaceDeclaration(declaration.getValue(),
						declaration.getKey());
			}
		}

		elementStack.add(new QName(ns, tagName));

		isStartTagOpen = true;
	}

	@Override
	public boolean closeStartTag() {
		if (!isStartTagOpen) {
			return false;
		}

		writer.print(">");

		isStartTagOpen = false;

		if (!isInOneLineMode) {
			writer.incrementIndent();
			writer.newLine();
		}

		return true;
	}

	@Override
	public void openTag(String ns, String tagName) {
		openStartTag(ns, tagName);
		closeStartTag();
	}

	@Override
	public void writeEmptyTag(String ns, String tagName) {
		String prefix = nsPrefixes.get(ns);

		writer.print("<");

		if (!"".equals(prefix)) {
			writer.print(prefix);
			writer.print(":");
		}

		writer.print(tagName);
		writer.print(" />");
	}

	@Override
	public void writeEmptyTag(String ns, String tagName,
			Map<QName, String> attributes) {
		// Going through openStartTag gives the same prefix check and root declarations; the
		// element is pushed and then removed again, so the stack is unchanged afterwards.
		openStartTag(ns, tagName);

		if (attributes != null) {
			for (Map.Entry<QName, String> entry : attributes.entrySet()) {
				QName attributeName = entry.getKey();
				String value = entry.getValue();

				writeAttribute(attributeName.getNamespaceURI(),
						attributeName.getLocalPart(), value);
			}
		}

		writer.print(" />");

		if (!isInOneLineMode) {
			writer.newLine();
		}

		elementStack.removeLast();
		isStartTagOpen = false;
	}

	@Override
	public void openTag(String ns, String tagName,
			Map<QName, String> attributes) {
		openStartTag(ns, tagName);

		for (Map.Entry<QName, String> entry : attributes.entrySet()) {
			QName attributeName = entry.getKey();
			String value = entry.getValue();

			writeAttribute(attributeName.getNamespaceURI(),
					attributeName.getLocalPart(), value);
		}

		closeStartTag();
	}

	@Override
	public boolean setOneLineMode(boolean active) {
		if (isInOneLineMode == active) {
			return true;
		}

		// Try to deactivate the one line mode.
		// Only the tag that has been set the one line mode can remove it.
		if (isInOneLineMode && oneLineModeLevel < elementStack.size()) {
			return false;
		}

		isInOneLineMode = active;
		oneLineModeLevel = elementStack.size();

		return true;
	}

	@Override
	public void writeXmlHeader() {
		if (!elementStack.isEmpty()) {
			throw new IllegalStateException("Document already opened!");
		}

		writer.printLine(XML_DECLARATION);
	}

	@Override
	public void writeTextNode(String stringValue) {
		// An open start tag must first be ended with closeStartTag, or the text would land inside
		// the tag.
		if (isStartTagOpen) {
			throw new IllegalStateException("A tag is already open!");
		}

		// Text containing angle brackets or "&" is wrapped in CDATA; other text is
		// written as is.
		boolean enclose = stringValue.contains("<") || stringValue.contains(">") || stringValue.contains("&");

		if (enclose) {
			writer.print(CDATA_START);
		}

		// A "]]>" inside the text would end the section early, so it is split: "a]]>b" becomes
		// "a]]]]><![CDATA[>b", ending one section after "]]" and starting a new one before ">".
		writer.print(enclose ? stringValue.replace(CDATA_END, "]]" + CDATA_END + CDATA_START + ">") : stringValue);

		if (enclose) {
			writer.print(CDATA_END);
		}
	}

	@Override
	public void flush() {
		writer.flush();
	}

	@Override
	public void assignNameSpacePrefix(String nsUri, String nsPrefix) {
		nsPrefixes.put(nsUri, nsPrefix);
	}

	@Override
	public void writeTextElement(QName tagName, String textContent) {
		// Worked: at depth 2 with the mode off, the mode turns on at level 2; restoring it at
		// depth 3 is refused, so closeTag ends the mode on popping back to 2 and prints the
		// newline after the end tag.
		boolean originalMode = isInOneLineMode;
		setOneLineMode(true);

		openTag(tagName.getNamespaceURI(), tagName.getLocalPart());
		writeTextNode(textContent);
		setOneLineMode(originalMode);

		closeTag();
	}

	private static String escapeAttributeValue(String value) {
		if (value == null) {
			return value;
		}
		// "&" is replaced first so the ampersands of entities added by the later replacements are
		// not escaped again.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}
}
