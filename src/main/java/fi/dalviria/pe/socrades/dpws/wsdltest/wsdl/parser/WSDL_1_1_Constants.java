/*
 * Supplies the qualified names of the core WSDL 1.1 elements, from definitions and types through
 * message, portType, binding and service down to part, and the unqualified attribute names found
 * on them, so parsing code compares against fixed constants. The SOAP binding extension names are
 * kept apart in WSDL11SOAP11 and WSDL11SOAP12, under their own namespaces.
 */
package fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.parser;

import javax.xml.namespace.QName;

/**
 * Constants used in the WSDL 1.1 specification
 */
public abstract class WSDL_1_1_Constants {
 // Constants
    public static final String NS_URI = "http://schemas.xmlsoap.org/wsdl/";

    /**
     * Each element QName uses the core WSDL namespace; an extension element with the same local
     * name, such as a SOAP binding or operation, does not equal these.
     */
    public static final QName BINDING_ELEM = new QName(NS_URI, "binding");
    public static final QName DEFINITIONS_ELEM = new QName(NS_URI, "definitions");
    public static final QName DOCUMENTATION_ELEM = new QName(NS_URI, "documentation");
    public static final QName FAULT_ELEM = new QName(NS_URI, "fault");
    public static final QName IMPORT_ELEM = new QName(NS_URI, "import");
    public static final QName INPUT_ELEM = new QName(NS_URI, "input");
    public static final QName MESSAGE_ELEM = new QName(NS_URI, "message");
    public static final QName OPERATION_ELEM = new QName(NS_URI, "operation");
    public static final QName OUTPUT_ELEM = new QName(NS_URI, "output");
    public static final QName PART_ELEM = new QName(NS_URI, "part");
    public static final QName PORT_ELEM = new QName(NS_URI, "port");
    public static final QName PORT_TYPE_ELEM = new QName(NS_URI, "portType");
    public static final QName SERVICE_ELEM = new QName(NS_URI, "service");
    public static final QName TYPES_ELEM = new QName(NS_URI, "types");

    /**
     * Attribute names are plain strings with no namespace, since unprefixed XML attributes carry
     * no namespace.
     */
    public static final String ARRAY_TYPE_ATTR = "arrayType";
    public static final String BINDING_ATTR = "binding";
    public static final String ELEMENT_ATTR = "element";
    public static final String LOCATION_ATTR = "location";
    public static final String MESSAGE_ATTR = "message";
    public static final String NAME_ATTR = "name";
    public static final String NAMESPACE_ATTR = "namespace";
    public static final String PARAMETER_ORDER_ATTR = "parameterOrder";
    public static final String REQUIRED_ATTR = "required";
    public static final String TARGET_NAMESPACE_ATTR = "targetNamespace";
    public static final String TYPE_ATTR = "type";
}
