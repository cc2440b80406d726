/*
 * SAX counterpart of LocalDTDResolver: maps the public xml.xsd system id, then the XML Schema and
 * datatypes DTD public ids, to bundled resources. For anything else it returns null, so the parser
 * opens the system id itself.
 */
package fi.dalviria.pe.fast.orchestrationtools.utilities.dom;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class LocalEntityResolver implements EntityResolver {
	private static EntityResolver		sharedInstance;

	@Override
	public InputSource resolveEntity(String publicId, String systemId)
			throws SAXException, IOException {
		
		InputStream inputStream = null;
		// The system id is checked first, so a request for xml.xsd is served whatever public id it
		// also carries.
		switch (systemId == null ? "" : systemId) {
		case LocalDTDResolver.PUBLIC_XML_SCHEMA_FILE_URL:
			inputStream = getClass().getResourceAsStream(LocalDTDResolver.XML_SCHEMA_LOCATION);
			return new InputSource(inputStream);
		default:
			// Entities declared with only a system id have no public id
			switch (publicId == null ? "" : publicId) {
			case LocalDTDResolver.XML_SCHEMA_DTD_PUBLIC_ID:
				inputStream = getClass().getResourceAsStream(LocalDTDResolver.XML_SCHEMA_DTD_LOCATION);
				return new InputSource(inputStream);
			case LocalDTDResolver.DATATYPES_PUBLIC_ID:
				inputStream = getClass().getResourceAsStream(LocalDTDResolver.DATATYPES_DTD_LOCATION);
				return new InputSource(inputStream);
			default:
				break;
			}
		}
		
		return null;
	}

	public static EntityResolver sharedInstance() {
		// Locks LocalDTDResolver.class, the same monitor LocalDTDResolver.sharedInstance uses, so
		// the two lazy initializations serialize against each other.
		synchronized (LocalDTDResolver.class) {
			if (sharedInstance == null) {
				sharedInstance = new LocalEntityResolver();
			}
			
			return sharedInstance;
		}
	}
}
