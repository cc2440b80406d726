/*
 * Holds SOAP 1.1 names as constants: the envelope namespace URI, QNames for the Envelope, Header,
 * Body and Fault elements, the fault child elements, and the local names of header-entry
 * attributes.
 */
package fi.dalviria.pe.fast.util.constants.soap;

import javax.xml.namespace.QName;

public interface Soap11 {
    public final String NS_URI = "http://schemas.xmlsoap.org/soap/envelope/";

    /**
     * The fault child elements use an empty namespace URI, so they name unqualified children of
     * Fault, unlike the envelope-qualified QNames below.
     */
    public final QName DETAIL_ELEM = new QName("", "detail");
    public final QName FAULTACTOR_ELEM = new QName("", "faultactor");
    public final QName FAULTCODE_ELEM = new QName("", "faultcode");
    public final QName FAULTSTRING_ELEM = new QName("", "faultstring");

    public final QName BODY_ELEM = new QName(NS_URI, "Body");
    public final QName ENVELOPE_ELEM = new QName(NS_URI, "Envelope");
    public final QName FAULT_ELEM = new QName(NS_URI, "Fault");
    public final QName HEADER_ELEM = new QName(NS_URI, "Header");

    public final String ACTOR_ATTR = "actor";
    public final String ENCODING_STYLE_ATTR = "encodingStyle";
    public final String MUST_UNDERSTAND_ATTR = "mustUnderstand";
}
