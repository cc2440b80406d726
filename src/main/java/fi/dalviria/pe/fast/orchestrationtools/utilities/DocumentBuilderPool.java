package fi.dalviria.pe.fast.orchestrationtools.utilities;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Utility class for keeping a pool of {@link DocumentBuilder}s available for
 * reuse.
 * 
 *
 */
public class DocumentBuilderPool extends AbstractNoncheckingObjectPool<DocumentBuilder> {

	/**
	 * One shared factory configured once; factory methods are not documented as thread-safe, but
	 * newDocumentBuilder is only called from reserve, which holds the pool lock.
	 */
	private static final DocumentBuilderFactory builderFactory = DocumentBuilderFactory
			.newInstance();
	static {
		builderFactory.setNamespaceAware(true);
		// do not resolve external entities or DTDs
		try {
			builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// A parser lacking one of these features throws at that call, so the features after it
			// are not applied either.
			builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser
		}
	}

	@Override
	protected DocumentBuilder createNewObject() {
		try {
			// A factory configuration failure surfaces as an unchecked exception from reserve.
			return builderFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected void resetObject(DocumentBuilder object) {
		// do nothing
	}
}
