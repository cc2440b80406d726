/*
 * Names the elements and attributes of the WS-BPEL 2.0 partner link type extension; the elements
 * are QNames in that namespace, while the attribute names are plain local names.
 */
package fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.parser;

import javax.xml.namespace.QName;

public abstract class BpelPartnerLinkType {
   public static final String NS_URI = "http://docs.oasis-open.org/wsbpel/2.0/plnktype";
   
   public static final QName DOCUMENTATION_ELEM = new QName(NS_URI, "documentation");
   public static final QName PARTNER_LINK_TYPE_ELEM = new QName(NS_URI, "partnerLinkType");
   public static final QName ROLE_ELEM = new QName(NS_URI, "role");
   
   public static final String NAME_ATTR = "name";
   public static final String PORT_TYPE_ATTR = "portType";
   public static final String SOURCE_ATTR = "source";
}
