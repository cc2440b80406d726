package fi.dalviria.pe.fast.orchestrationtools.utilities.gui.tree.xml;

import fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * This class parses {@link XMLTreeNode} tree from an XML string.
 *
 */
public class XMLTreeParser {
	/** Handler for parsing SAX events. */
	private SAXHandler handler = new SAXHandler();
	/** The actual reader instance. */
	private XMLReader xmlReader;

	/**
	 * Class constructor.
	 */
	public XMLTreeParser() {
		// Initialize XML reader.
		SAXParserFactory saxFactory = SAXParserFactory.newInstance();
		// Namespace awareness is needed so the handler receives URIs and local names for building
		// qualified names.
		saxFactory.setNamespaceAware(true);
		try {
			// Do not resolve external entities or DTDs.
			saxFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// Any of the features above being unsupported by the parser surfaces as an
			// IllegalStateException from the constructor.
			SAXParser saxParser = saxFactory.newSAXParser();
			this.xmlReader = saxParser.getXMLReader();
			// The single handler is reused for every parse, so its root reflects only the most
			// recent call.
			this.xmlReader.setContentHandler(handler);
		} catch (ParserConfigurationException | SAXException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Parses a tree structure from an XML string.
	 *
	 * @param contents Message body.
	 * @return The root node or null if input was null.
	 * @throws ParseException
	 */
	public synchronized XMLTreeNode parseTree(String contents) throws ParseException {
		// Null input returns null without parsing; an empty string is passed on and fails as a
		// ParseException.
		if (contents == null) return null;
		try {
			StringReader reader = new StringReader(contents);
			InputSource input = new InputSource(reader);
			// synchronized on the method because the reader and handler are shared across calls.
			this.xmlReader.parse(input);
		} catch (IOException | SAXException e) {
			throw new ParseException(e);
		}

		return handler.getRoot();
	}
}
