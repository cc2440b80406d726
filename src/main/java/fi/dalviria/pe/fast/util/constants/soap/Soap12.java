package fi.dalviria.pe.fast.util.constants.soap;

import javax.xml.namespace.QName;

/**
 * Constants for SOAP 1.2 envelope names; interface fields are implicitly static, so no instance is
 * needed.
 */
public interface Soap12 {
    public final String NS_URI = "http://www.w3.org/2003/05/soap-envelope";

    /**
     * Unlike SOAP 1.1, the fault child elements are qualified with the envelope namespace.
     */
    public final QName CODE_ELEM = new QName(NS_URI, "Code");
    public final QName REASON_ELEM = new QName(NS_URI, "Reason");
    public final QName TEXT_ELEM = new QName(NS_URI, "Text");

    public final QName FAULT_ELEM = new QName(NS_URI, "Fault");
}
