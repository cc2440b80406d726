/*
 * Collects constant names for the older xmlsoap eventing namespace. The top level holds port-type
 * QNames and operation names with their request and response URIs. The nested Schema1 holds
 * element QNames, attribute names and status URIs. There are no methods or mutable state, and the
 * QNames are built once at class initialisation. Member names largely match
 * WSEventingRecommendation, so the same identifier gives a different namespace and URI depending
 * on which class qualifies it.
 */
package fi.dalviria.pe.fast.ws.constants;

import javax.xml.namespace.QName;

public abstract class WSEventingSubmission {

  /**
   *
   * Target namespace.
   */
  public static final String TARGET_NAMESPACE =
          "http://schemas.xmlsoap.org/ws/2004/08/eventing";

  /**
   *
   * Web Service Ports and Operations
   */
  public static final QName EVENT_SOURCE_PORT_TYPE =
          new QName(TARGET_NAMESPACE, "EventSource");

  public static final String SUBSCRIBE_OP = "SubscribeOp";

  /**
   * Here request and response URIs are the namespace plus "/" plus the message name, with no
   * port-type segment. For example, SUBSCRIBE_OP_IN ends in "/Subscribe" and SUBSCRIBE_OP_OUT in
   * "/SubscribeResponse", unlike the Request-suffixed form in WSEventingRecommendation.
   */
  public static final String SUBSCRIBE_OP_IN = "http://schemas.xmlsoap.org/ws/2004/08/eventing/Subscribe";

  public static final String SUBSCRIBE_OP_OUT = "http://schemas.xmlsoap.org/ws/2004/08/eventing/SubscribeResponse";


  public static final QName SUBSCRIPTION_MANAGER_PORT_TYPE =
          new QName(TARGET_NAMESPACE, "SubscriptionManager");

  public static final String RENEW_OP = "RenewOp";

  public static final String RENEW_OP_IN = "http://schemas.xmlsoap.org/ws/2004/08/eventing/Renew";

  public static final String RENEW_OP_OUT = "http://schemas.xmlsoap.org/ws/2004/08/eventing/RenewResponse";

  public static final String GET_STATUS_OP = "GetStatusOp";

  public static final String GET_STATUS_OP_IN = "http://schemas.xmlsoap.org/ws/2004/08/eventing/GetStatus";

  public static final String GET_STATUS_OP_OUT = "http://schemas.xmlsoap.org/ws/2004/08/eventing/GetStatusResponse";

  public static final String UNSUBSCRIBE_OP = "UnsubscribeOp";

  public static final String UNSUBSCRIBE_OP_IN = "http://schemas.xmlsoap.org/ws/2004/08/eventing/Unsubscribe";

  public static final String UNSUBSCRIBE_OP_OUT = "http://schemas.xmlsoap.org/ws/2004/08/eventing/UnsubscribeResponse";



  /**
   * This class defines only an _OUT constant for SubscriptionEnd, while WSEventingRecommendation
   * defines only SUBSCRIPTION_END_IN. Code that switches between the two classes therefore cannot
   * keep the same identifier for this message.
   */
  public static final String SUBSCRIPTION_END = "SubscriptionEnd";

  public static final String SUBSCRIPTION_END_OUT = "http://schemas.xmlsoap.org/ws/2004/08/eventing/SubscriptionEnd";


  /**
   * NS_URI repeats the outer TARGET_NAMESPACE literal rather than referring to it, so the two must
   * be changed together.
   */
  public abstract static class Schema1 {

    /**
     *
     * Target namespace.
     */
    public static final String NS_URI =
            "http://schemas.xmlsoap.org/ws/2004/08/eventing";

    /**
     *
     * Elements.
     */
    public static final QName DELIVERY_ELEM =
            new QName(NS_URI, "Delivery");

    public static final QName EXPIRES_ELEM =
            new QName(NS_URI, "Expires");

    public static final QName FILTER_ELEM =
            new QName(NS_URI, "Filter");

    /**
     * IDENTIFIER_ELEM and SUPPORTED_DELIVERY_MODE_ELEM have no counterpart in
     * WSEventingRecommendation.Schema1. That class in turn has elements such as Notify and Format
     * that are absent here.
     */
    public static final QName IDENTIFIER_ELEM =
            new QName(NS_URI, "Identifier");

    public static final QName STATUS_ELEM =
            new QName(NS_URI, "Status");

    public static final QName SUBSCRIBE_RESPONSE_ELEM =
            new QName(NS_URI, "SubscribeResponse");

    public static final QName SUBSCRIPTION_END_ELEM =
            new QName(NS_URI, "SubscriptionEnd");

    public static final QName SUBSCRIPTION_MANAGER_ELEM =
            new QName(NS_URI, "SubscriptionManager");

    public static final QName SUPPORTED_DELIVERY_MODE_ELEM =
            new QName(NS_URI, "SupportedDeliveryMode");

    public static final QName SUPPORTED_DIALECT_ELEM =
            new QName(NS_URI, "SupportedDialect");

    public static final QName SUBSCRIBE_ELEM =
            new QName(NS_URI, "Subscribe");


    public static final QName  UNSUBSCRIBE_ELEM =
            new QName(NS_URI, "Unsubscribe");

    public static final QName  REASON_ELEM =
            new QName(NS_URI, "Reason");

    public static final QName GET_STATUS_ELEM =
            new QName(NS_URI, "GetStatus");

    public static final QName  GET_STATUS_RESPONSE_ELEM =
            new QName(NS_URI, "GetStatusResponse");

    public static final QName  RENEW_RESPONSE_ELEM =
            new QName(NS_URI, "RenewResponse");

    public static final QName  RENEW_ELEM =
            new QName(NS_URI, "Renew");

    public static final QName END_TO_ELEM =
            new QName(NS_URI, "EndTo");

    public static final QName NOTIFY_TO_ELEM =
            new QName(NS_URI, "NotifyTo");


    /**
     *
     * Attributes.
     */
    public static final String DIALECT_ATTR = "Dialect";

    /**
     * Mode and EventSource are bare attribute names without a namespace. EventSource is an
     * attribute here, whereas WSEventingRecommendation.Schema1 defines EventSource as an element.
     */
    public static final String MODE_ATTR = "Mode";

    public static final String EVENT_SOURCE_ATTR = "EventSource";

    /**
     * Status
     */

    public static final String
        SOURCE_SHUTTING_DOWN_URI = "http://schemas.xmlsoap.org/ws/2004/08/eventing/SourceShuttingDown";

    public static final String
        SOURCE_CANCELLING_URI = "http://schemas.xmlsoap.org/ws/2004/08/eventing/SourceCancelling";

    public static final String
        DELIVERY_FAILURE_URI = "http://schemas.xmlsoap.org/ws/2004/08/eventing/DeliveryFailure";
  }
}
