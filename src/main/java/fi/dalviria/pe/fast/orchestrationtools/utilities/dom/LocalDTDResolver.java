/*
 * Serves well-known schema and DTD files from bundled classpath resources instead of fetching them
 * over the network during schema loading. resolveResource matches the requested system id against
 * two public schema URLs. For the two DTDs it also checks the base URI, since they are requested
 * by relative names from inside the XML Schema files. Unmatched requests return null, which leaves
 * resolution to the parser. LocalEntityResolver reuses these constants for SAX entity lookups.
 */
package fi.dalviria.pe.fast.orchestrationtools.utilities.dom;

import java.io.InputStream;

import org.w3c.dom.ls.LSInput;
import org.w3c.dom.ls.LSResourceResolver;

public class LocalDTDResolver implements LSResourceResolver {
	public static final String XML_SCHEMA_LOCATION = "/xsd/xml.xsd";
	public static final String PUBLIC_XML_SCHEMA_FILE_URL = "http://www.w3.org/2001/xml.xsd";

	public static final String PARTNER_LINK_TYPE_SCHEMA_LOCATION = "/xsd/ws-bpel_plnktype.xsd";
	public static final String PUBLIC_PARTNER_LINK_TYPE_SCHEMA_FILE_URL = "http://docs.oasis-open.org/wsbpel/2.0/OS/plnktype/ws-bpel_plnktype.xsd";

	public static final String XML_SCHEMA_DTD = "XMLSchema.dtd";
	public static final String XML_SCHEMA_DTD_LOCATION = "/xsd/XMLSchema.dtd";
	public static final String PUBLIC_XML_SCHEMA_DTD_LOCATION = "http://www.w3.org/2001/XMLSchema.dtd";

	public static final String DATATYPES_DTD = "datatypes.dtd";
	public static final String DATATYPES_DTD_LOCATION = "/xsd/datatypes.dtd";
	
	/**
	 * The public ids are not used by this class; LocalEntityResolver matches on them.
	 */
	public static final String XML_SCHEMA_DTD_PUBLIC_ID = "-//W3C//DTD XMLSCHEMA 200102//EN";
	public static final String DATATYPES_PUBLIC_ID = "datatypes";
	
	private static LocalDTDResolver		sharedInstance;

	@Override
	public LSInput resolveResource(String type, String namespaceURI,
			String publicId, String systemId, String baseURI) {
		
		LSInput result = null;
		InputStream inputStream = null;
		
		// The system id may be null, e.g. for imports without a schema location
		switch (systemId == null ? "" : systemId) {
		case PUBLIC_XML_SCHEMA_FILE_URL:
			inputStream = getClass().getResourceAsStream(XML_SCHEMA_LOCATION);
			// The input carries the public systemId and baseURI rather than the resource path, and
			// the default branch below matches the DTD requests by those public base URIs.
			result = new LSInputImpl(null, inputStream, null, systemId, publicId, baseURI, null, false);
			break;
		case PUBLIC_PARTNER_LINK_TYPE_SCHEMA_FILE_URL:
			inputStream = getClass().getResourceAsStream(PARTNER_LINK_TYPE_SCHEMA_LOCATION);
			result = new LSInputImpl(null, inputStream, null, systemId, publicId, baseURI, null, false);
			break;
		default:
			// Each DTD is matched only together with its expected base URI, so the same relative
			// file name requested from another document is not served.
			if (PUBLIC_XML_SCHEMA_FILE_URL.equals(baseURI) && XML_SCHEMA_DTD.equals(systemId)) {
				// XML Schema DTD import
				inputStream = getClass().getResourceAsStream(XML_SCHEMA_DTD_LOCATION);
				result = new LSInputImpl(null, inputStream, null, systemId, publicId, baseURI, null, false);
			} else if (PUBLIC_XML_SCHEMA_DTD_LOCATION.equals(baseURI) && DATATYPES_DTD.equals(systemId)) {
				// Datatypes DTD import
				inputStream = getClass().getResourceAsStream(DATATYPES_DTD_LOCATION);
				result = new LSInputImpl(null, inputStream, null, systemId, publicId, baseURI, null, false);
			}
			break;
		}
		
		return result;
	}
	
	/**
	 * Creates the resolver lazily under the class lock, so concurrent first calls still share a
	 * single instance.
	 */
	public static LocalDTDResolver sharedInstance() {
		synchronized (LocalDTDResolver.class) {
			if (sharedInstance == null) {
				sharedInstance = new LocalDTDResolver();
			}
			
			return sharedInstance;
		}
	}

}
