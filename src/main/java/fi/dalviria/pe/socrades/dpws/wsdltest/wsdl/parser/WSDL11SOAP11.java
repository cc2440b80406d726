/*
 * Holds the element and attribute names of the SOAP 1.1 binding extension to WSDL 1.1, so a WSDL
 * reader can recognise soap:binding, soap:operation, soap:body and similar elements. The class is
 * abstract and has only static constants, serving as a constant holder.
 */
package fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.parser;

import javax.xml.namespace.QName;

public abstract class WSDL11SOAP11 {
// Constants
    public static final String NS_URI = "http://schemas.xmlsoap.org/wsdl/soap/";

    /**
     * Element names are QNames, so an element matches only when both the SOAP 1.1 namespace and
     * the local name agree; the same local names in WSDL11SOAP12 differ only by namespace.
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
    public static final String STYLE_ATTR = "style";
    public static final String TRANSPORT_ATTR = "transport";
    public static final String USE_ATTR = "use";

    /**
     * Values for the style attribute (document, rpc) and the use attribute (literal, encoded).
     */
    public static final String VALUE_DOCUMENT_STRING = "document";
    public static final String VALUE_ENCODED_STRING = "encoded";
    public static final String VALUE_LITERAL_STRING = "literal";
    public static final String VALUE_RPC_STRING = "rpc";
}
