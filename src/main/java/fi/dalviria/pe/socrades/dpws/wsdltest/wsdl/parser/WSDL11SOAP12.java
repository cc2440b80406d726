/*
 * Gathers as constants the names needed to recognise SOAP 1.2 binding elements and their
 * attributes; apart from soapActionRequired, the local names match those in WSDL11SOAP11.
 */
package fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.parser;

import javax.xml.namespace.QName;

/**
 * This class defines the SOAP 1.2 extensions of WSDL 1.1
 */
public abstract class WSDL11SOAP12 {
// Constants
    public static final String NS_URI = "http://schemas.xmlsoap.org/wsdl/soap12/";

    /**
     * QName equality compares namespace URI and local part and ignores the prefix, so ADDRESS_ELEM
     * here never equals WSDL11SOAP11.ADDRESS_ELEM although both have the local name address.
     */
    public static final QName ADDRESS_ELEM = new QName(NS_URI, "address");
    public static final QName BINDING_ELEM = new QName(NS_URI, "binding");
    public static final QName BODY_ELEM = new QName(NS_URI, "body");
    public static final QName FAULT_ELEM = new QName(NS_URI, "fault");
    public static final QName HEADER_ELEM = new QName(NS_URI, "header");
    public static final QName HEADERFAULT_ELEM = new QName(NS_URI, "headerfault");
    public static final QName OPERATION_ELEM = new QName(NS_URI, "operation");

    public static final String ENCODING_STYLE_ATTR = "encodingStyle";
    public static final String LOCATION_ATTR = "location";
    public static final String MESSAGE_ATTR = "message";
    public static final String NAME_ATTR = "name";
    public static final String NAMESPACE_ATTR = "namespace";
    public static final String PART_ATTR = "part";
    public static final String PARTS_ATTR = "parts";
    public static final String SOAP_ACTION_ATTR = "soapAction";
    /**
     * Only the SOAP 1.2 set has this attribute; WSDL11SOAP11 has no counterpart.
     */
    public static final String SOAP_ACTION_REQUIRED_ATTR = "soapActionRequired";
    public static final String STYLE_ATTR = "style";
    public static final String TRANSPORT_ATTR = "transport";
    public static final String USE_ATTR = "use";

    /**
     * Values for the style attribute (document, rpc) and the use attribute (literal, encoded),
     * spelled the same as in the SOAP 1.1 set.
     */
    public static final String VALUE_DOCUMENT_STRING = "document";
    public static final String VALUE_ENCODED_STRING = "encoded";
    public static final String VALUE_LITERAL_STRING = "literal";
    public static final String VALUE_RPC_STRING = "rpc";
}
