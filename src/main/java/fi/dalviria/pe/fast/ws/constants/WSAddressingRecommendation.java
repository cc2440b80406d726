/*
 * Gathers WS-Addressing 1.0 names: the namespace URI and QNames of its header and endpoint
 * reference elements. Each QName is built from NS_URI, for comparing with or creating XML
 * elements.
 */
package fi.dalviria.pe.fast.ws.constants;

import javax.xml.namespace.QName;

/**
 * Constants for the 1.0 recommendation of WS-Addressing.
 */
public abstract class WSAddressingRecommendation {

  /**
   *
   * Target namespace.
   */
  public static final String NS_URI =
          "http://www.w3.org/2005/08/addressing";

  /**
   *
   * Elements.
   */
  public static final QName ACTION_ELEM =
          new QName(NS_URI, "Action");

  public static final QName ADDRESS_ELEM =
          new QName(NS_URI, "Address");

  /**
   * EndpointReference wraps Address and ReferenceParameters, and ReplyTo carries the same content.
   */
  public static final QName ENDPOINTREFERENCE_ELEM =
          new QName(NS_URI, "EndpointReference");

  public static final QName MESSAGEID_ELEM =
          new QName(NS_URI, "MessageID");

  public static final QName REFERENCEPARAMETERS_ELEM =
          new QName(NS_URI, "ReferenceParameters");

  /**
   * RelatesTo holds the MessageID of an earlier message, which links a reply to its request.
   */
  public static final QName RELATESTO_ELEM =
          new QName(NS_URI, "RelatesTo");

  public static final QName REPLYTO_ELEM =
          new QName(NS_URI, "ReplyTo");

  public static final QName TO_ELEM =
          new QName(NS_URI, "To");
}
