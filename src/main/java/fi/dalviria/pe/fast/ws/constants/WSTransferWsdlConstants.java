/*
 * Collects constant names for the transfer namespace: two port-type QNames and four operation
 * names with request and response URIs. The nested Schema holds one element QName, fault code
 * names and a reply URI. Only static fields exist, and they are built at class initialisation.
 */
package fi.dalviria.pe.fast.ws.constants;

import javax.xml.namespace.QName;

public abstract class WSTransferWsdlConstants {

  /**
   *
   * Target namespace.
   */
  public static final String TARGET_NAMESPACE =
          "http://schemas.xmlsoap.org/ws/2004/09/transfer";

  /**
   *
   * Web Service Port Types and Operations
   */

  public static final QName RESOURCE_FACTORY_PORT_TYPE =
          new QName(TARGET_NAMESPACE, "ResourceFactory");

  public static final QName RESOURCE_PORT_TYPE =
          new QName(TARGET_NAMESPACE, "Resource");

  /**
   * Each operation's _IN URI is the namespace plus "/" plus the operation name, and _OUT adds
   * Response. For example, CREATE_IN ends in "/Create" and CREATE_OUT in "/CreateResponse".
   */
  public static final String CREATE = "Create";

  public static final String CREATE_IN = "http://schemas.xmlsoap.org/ws/2004/09/transfer/Create";

  public static final String CREATE_OUT = "http://schemas.xmlsoap.org/ws/2004/09/transfer/CreateResponse";

  public static final String DELETE = "Delete";

  public static final String DELETE_IN = "http://schemas.xmlsoap.org/ws/2004/09/transfer/Delete";

  public static final String DELETE_OUT = "http://schemas.xmlsoap.org/ws/2004/09/transfer/DeleteResponse";

  public static final String GET = "Get";

  public static final String GET_IN = "http://schemas.xmlsoap.org/ws/2004/09/transfer/Get";

  public static final String GET_OUT = "http://schemas.xmlsoap.org/ws/2004/09/transfer/GetResponse";

  public static final String PUT = "Put";

  public static final String PUT_IN = "http://schemas.xmlsoap.org/ws/2004/09/transfer/Put";

  public static final String PUT_OUT = "http://schemas.xmlsoap.org/ws/2004/09/transfer/PutResponse";



  /**
   * NS_URI duplicates the outer TARGET_NAMESPACE literal, so the two values must be kept equal by
   * hand.
   */
  public abstract static class Schema {

    /**
     *
     * Target namespace.
     */
    public static final String NS_URI =
            "http://schemas.xmlsoap.org/ws/2004/09/transfer";

    /**
     *
     * Elements.
     */
    public static final QName RESOURCE_CREATED_ELEM =
        new QName(NS_URI, "ResourceCreated");

    /**
     *
     * FaultCodes.
     */

    public static final String INVALID_ADDRESS_ENUM = "InvalidAddress";

    /**
     * Fault codes are bare local names with no namespace attached, so any QName built from them
     * must supply its own namespace.
     */
    public static final String INVALID_EPR_ENUM = "InvalidEPR";

    public static final String INVALID_ADDRESSING_HEADER_ENUM = "InvalidAddressingHeader";

    public static final String INVALID_CARDINALITY_ENUM = "InvalidCardinality";

    public static final String DESTINATION_UNREACHABLE_ENUM = "DestinationUnreachable";

    public static final String ACTION_NOT_SUPPORTED_ENUM = "ActionNotSupported";

    public static final String ACTION_MISMATCH_ENUM = "ActionMismatch";

    public static final String MISSING_ADDRESS_IN_EPR_ENUM = "MissingAddressInEPR";

    public static final String DUPLICATE_MESSAGE_ID_ENUM = "DuplicateMessageID";

    public static final String ENDPOINT_UNAVAILABLE_ENUM = "EndpointUnavailable";

    public static final String MESSAGE_ADDRESSING_HEADER_REQUIRED_ENUM = "MessageAddressingHeaderRequired";

    /**
     * Unlike the other URIs in this class, this one lies outside NS_URI's namespace and cannot be
     * derived from it.
     */
    public static final String REPLY_URI =
    "http://www.w3.org/2005/08/addressing/reply";
  }
}
