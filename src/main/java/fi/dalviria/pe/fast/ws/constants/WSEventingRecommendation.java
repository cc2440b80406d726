/*
 * Collects constant names for one eventing namespace. The top level holds port-type QNames and
 * operation names, each with its request and response URI strings. The nested Schema1 holds
 * element QNames, attribute names and status URIs. There are no methods and no mutable state, so
 * there is no call order to keep; the QName objects are built once, when the class is initialised.
 * WSEventingSubmission reuses most of these member names with a different namespace, so the
 * protocol version code uses depends only on which class qualifies the reference.
 */
package fi.dalviria.pe.fast.ws.constants;

import javax.xml.namespace.QName;

/**
 * Declared abstract with only static members, so it is never instantiated directly and serves
 * purely as a holder of constants.
 */
public abstract class WSEventingRecommendation {

  /**
   *
   * Target namespace.
   */
  public static final String TARGET_NAMESPACE =
          "http://www.w3.org/2011/03/ws-evt";

  /**
   *
   * Web Service Ports and Operations
   */
  public static final QName EVENT_SOURCE_PORT_TYPE =
          new QName(TARGET_NAMESPACE, "EventSource");

  /**
   * Operation names are bare local strings, while each one's _IN and _OUT partner is a full URI
   * made of the namespace, the port type name and the message name; for example, SUBSCRIBE_OP_IN
   * is the namespace plus "/EventSource/SubscribeOpRequest".
   */
  public static final String SUBSCRIBE_OP = "SubscribeOp";

  public static final String SUBSCRIBE_OP_IN = "http://www.w3.org/2011/03/ws-evt/EventSource/SubscribeOpRequest";

  /**
   * Response URIs follow the same pattern with a Response suffix, so SUBSCRIBE_OP_OUT differs from
   * SUBSCRIBE_OP_IN only in its last word.
   */
  public static final String SUBSCRIBE_OP_OUT = "http://www.w3.org/2011/03/ws-evt/EventSource/SubscribeOpResponse";

  public static final QName SUBSCRIPTION_END_PORT_TYPE_PORT_TYPE =
          new QName(TARGET_NAMESPACE, "SubscriptionEndPortType");

  public static final String SUBSCRIPTION_END = "SubscriptionEnd";

  /**
   * SubscriptionEnd and NotifyEvent have only an _IN URI and no _OUT one. Their path segment is
   * the port type's local name, suffix included, and the URI ends in the message name itself
   * rather than in a Request suffix.
   */
  public static final String SUBSCRIPTION_END_IN = "http://www.w3.org/2011/03/ws-evt/SubscriptionEndPortType/SubscriptionEnd";

  /**
   * Renew, GetStatus and Unsubscribe below all belong to this port type, so each of their six URIs
   * contains "/SubscriptionManager/".
   */
  public static final QName SUBSCRIPTION_MANAGER_PORT_TYPE =
          new QName(TARGET_NAMESPACE, "SubscriptionManager");

  public static final String RENEW_OP = "RenewOp";

  public static final String RENEW_OP_IN = "http://www.w3.org/2011/03/ws-evt/SubscriptionManager/RenewOpRequest";

  public static final String RENEW_OP_OUT = "http://www.w3.org/2011/03/ws-evt/SubscriptionManager/RenewOpResponse";

  public static final String GET_STATUS_OP = "GetStatusOp";

  public static final String GET_STATUS_OP_IN = "http://www.w3.org/2011/03/ws-evt/SubscriptionManager/GetStatusOpRequest";

  public static final String GET_STATUS_OP_OUT = "http://www.w3.org/2011/03/ws-evt/SubscriptionManager/GetStatusOpResponse";

  public static final String UNSUBSCRIBE_OP = "UnsubscribeOp";

  public static final String UNSUBSCRIBE_OP_IN = "http://www.w3.org/2011/03/ws-evt/SubscriptionManager/UnsubscribeOpRequest";

  public static final String UNSUBSCRIBE_OP_OUT = "http://www.w3.org/2011/03/ws-evt/SubscriptionManager/UnsubscribeOpResponse";

  public static final QName WRAPPED_SINK_PORT_TYPE_PORT_TYPE =
          new QName(TARGET_NAMESPACE, "WrappedSinkPortType");

  public static final String NOTIFY_EVENT = "NotifyEvent";

  /**
   * Like SUBSCRIPTION_END_IN, this URI ends in the bare message name, so it cannot be produced by
   * appending Request to the operation constant.
   */
  public static final String NOTIFY_EVENT_IN = "http://www.w3.org/2011/03/ws-evt/WrappedSinkPortType/NotifyEvent";


  /**
   * Repeats the outer namespace literal instead of referring to TARGET_NAMESPACE. A change to
   * either value must be made to both, or the element QNames and the port-type QNames would end up
   * in different namespaces.
   */
  public abstract static class Schema1 {

    /**
     *
     * Target namespace.
     */
    public static final String NS_URI =
            "http://www.w3.org/2011/03/ws-evt";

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

    public static final QName NOTIFY_ELEM =
            new QName(NS_URI, "Notify");

    public static final QName STATUS_ELEM =
            new QName(NS_URI, "Status");

    public static final QName SUBSCRIBE_RESPONSE_ELEM =
            new QName(NS_URI, "SubscribeResponse");

    public static final QName SUBSCRIPTION_END_ELEM =
            new QName(NS_URI, "SubscriptionEnd");

    public static final QName SUBSCRIPTION_MANAGER_ELEM =
            new QName(NS_URI, "SubscriptionManager");

    public static final QName SUPPORTED_DIALECT_ELEM =
            new QName(NS_URI, "SupportedDialect");

    public static final QName SUBSCRIBE_ELEM =
            new QName(NS_URI, "Subscribe");

    public static final QName EVENT_SOURCE_ELEM =
            new QName(NS_URI, "EventSource");

    public static final QName SUPPORTED_DELIVERY_FORMAT_ELEM =
            new QName(NS_URI, "SupportedDeliveryFormat");

    public static final QName END_TO_SUPPORTED_ELEM =
            new QName(NS_URI, "EndToSupported");

    public static final QName DATE_TIME_SUPPORTED_ELEM =
            new QName(NS_URI, "DateTimeSupported");

    public static final QName  UNSUBSCRIBE_ELEM =
            new QName(NS_URI, "Unsubscribe");

    public static final QName  UNSUBSCRIBE_RESPONSE_ELEM =
            new QName(NS_URI, "UnsubscribeResponse");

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

    public static final QName FORMAT_ELEM =
            new QName(NS_URI, "Format");

    public static final QName FORMAT_NAME_ELEM =
            new QName(NS_URI, "FormatName");

    public static final QName RETRY_AFTER_ELEM =
            new QName(NS_URI, "RetryAfter");

    public static final QName GRANTED_EXPIRES_ELEM =
            new QName(NS_URI, "GrantedExpires");

    public static final QName NOTIFY_TO_ELEM =
            new QName(NS_URI, "NotifyTo");

    public static final QName  FILTER_DIALECT_ELEM =
            new QName(NS_URI, "FilterDialect");

    public static final QName NOTIFICATION_POLICY_ELEM =
            new QName(NS_URI, "NotificationPolicy");

    /**
     *
     * Attributes.
     */
    public static final String DIALECT_ATTR = "Dialect";

    /**
     * Attribute names are plain strings with no namespace, unlike the element constants above,
     * which are all QNames under NS_URI.
     */
    public static final String URI_ATTR = "URI";

    public static final String MAX_ATTR = "max";

    public static final String MIN_ATTR = "min";

    public static final String  ACTION_URI_ATTR = "actionURI";

    public static final String  NAME_ATTR = "Name";

    /**
     * Status
     */

    public static final String
        SOURCE_SHUTTING_DOWN_URI = "http://www.w3.org/2011/03/ws-evt/SourceShuttingDown";

    /**
     * Each status value is a full URI made of the namespace plus a reason name, whereas the
     * attribute constants above are bare names.
     */
    public static final String
        SOURCE_CANCELLING_URI = "http://www.w3.org/2011/03/ws-evt/SourceCancelling";

    public static final String
        DELIVERY_FAILURE_URI = "http://www.w3.org/2011/03/ws-evt/DeliveryFailure";
  }
}
