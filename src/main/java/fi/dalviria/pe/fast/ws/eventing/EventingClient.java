package fi.dalviria.pe.fast.ws.eventing;

import fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException;
import fi.dalviria.pe.fast.ws.soap.MessageListener;
import fi.dalviria.pe.fast.ws.soap.SOAPMessenger;
import fi.dalviria.pe.socrades.dpws.wsdltest.ServiceData;
import fi.dalviria.pe.socrades.dpws.wsdltest.util.DpwsVersion;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Operation;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPMessage;

/** This interface presents the common features of all clients working in
 * conformance with the WS-Eventing standard. One can use the interface to
 * locate subscriptions with the Subscriber identifier, to get the
 * subscription status from the event source, to issue and cancel
 * subscriptions and to ask whether the WS-Eventing Client is up.
 * Note that the EventingClient does not actually directly listen to any port.
 * The Subscriber must send the notifications to the local port.
 * 
 */
public interface EventingClient {
    /*Methods for a simplified publish/subscribe approach*/
    
    /** Adds a MessageListener which listens to SOAP messages sent by this
     * EventingClient.
     * @param listener The MessageListener to be added.
     */
    void addMessageListener(MessageListener listener);
    
    /** Removes a MessageListener from receiving SOAP messages sent by this
     * EventingClient.
     * @param listener The MessageListener to be removed.
     */
    void removeMessageListener(MessageListener listener);
    
    /** Returns the IP address in use by this EventingClient.
     * @return Unless the EventingClient has not been started, the IP address
     * that this EventingClient uses and the clients will get the requests to
     * this address. If the EventingClient has not been started,
     * an empty String is returned.
     */
    String getAddress();
    
    /** Is this EventingClient active i.e. able to send events to its Subscribers?
     * @return True, if this EventingClient is up and running.
     */
    boolean isActive();
    
    /** Returns the port in use by this EventingClient.
     * @return Unless the EventingClient has not been started, the port that
     * this EventingClient uses and the clients will get the requests to this
     * port. If the EventingClient has not been started, -1 is returned.
     */
    int getPort();
    
    
    /** Starts the EventingClient so that it can be used to create
     * subscriptions to Event Sources and to receive notifications from
     * subscriptions created with it.
     * @return True, if the listening was successfully started.
     */
    boolean start();
    
    /** Starts the EventingClient at the specified IP address so that it can
     * be used to create subscriptions to Event Sources and to receive
     * notifications from subscriptions created with it. Attempts to use
     * the default port.
     * @param address The IP address of the interface to use.
     * @return True, if the listening was successfully started.
     */
    boolean start(String address);
    
    /** Starts the EventingClient at the specified IP address so that it can
     * be used to create subscriptions to Event Sources and to receive
     * notifications from subscriptions created with it. Attempts to use
     * the particular port.
     * @param address The IP address of the interface to use.
     * @param port The port to use.
     * @return True, if the listening was successfully started.
     */
    boolean start(String address, int port);
    
    /** Stops the EventingClient.
     */
    void stop();
    
    
    /** Locates the Subscriber based on its PublicIdentifier.
     * @param publicIdentifier The PublicIdentifier of the Subscriber to be located.
     * @return The Subscriber with the given PublicIdentifier or null,
     * if no such Subscriber exists at this EventingClient.
     */
    Subscriber getSubscriber(String publicIdentifier);
    
    /** Locates the Subscriber based on its EndTo URI.
     * @param endToURI The addressing URI of the desired Subscriber.
     * @return The Subscriber with the given EndTo URI or null, if no such Subscriber exists
     * at this EventingClient.
     */
    Subscriber getSubscriberForEndToURI(String endToURI);
    
    
    /** Tries to renew a subscription.
     * @param sub The Subscription to try to renew.
     * @param applicableMillis The desired life time of the subscription in milliseconds, from the moment this procedure is called.
     * @return True, if the subscription was successfully renewed.
     */
    boolean renewSubscription(Subscription sub, long applicableMillis);
    
    /** Tries to get the status of a Subscription. Note that the expire time of
     * the Subscription will not be modified.
     * @param sub The Subscription of which status to try to get.
     * @return The expire time of the subscription if it was successfully
     * obtained. Otherwise some of the values in SubscribeResponse.codes is
     * returned.
     */
    long getSubscriptionStatus(Subscription sub);
    
    /** Returns the content of a SubscriptionEnd message as defined
     * by WS-Eventing.
     * @param msg The message to parse
     * @param sub The subscription which has ended
     * @return The parsed SubscriptionEnd message
     * @throws ParseException if the message cannot be parsed
     */
    public SubscriptionEnd parseSubscriptionEnd(SOAPMessage msg, Subscription sub) throws ParseException;
    
    /** Tries to cancel a previously issued subscription.
     * End of Subscription notification is <strong>not</strong> sent with this method.
     * @param sub The Subscription to cancel.
     * @return The response message. If this is null, the cancellation did succeed.
     * @see #discardSubscription(Subscription)
     */
    SOAPEnvelope cancelSubscription(Subscription sub);
    
    /** Tries to cancel previously issued subscriptions.
     * Note that if an exception occurs during the cancellation procedure,
     * the subscription may remain in an undetermined state.
     * End of Subscription notification is <strong>not</strong> sent with this method.
     * @param subscriptions The Subscriptions to be cancelled
     * @return A map mapping Subscriptions to messages which are responses to
     * the cancellation requests. If a trial to cancel a message did succeed, it will
     * not be placed in the map. Therefore, an empty map will be returned if everything succeeded.
     * @see #discardSubscription(Subscription)
     */
    Map<Subscription, SOAPEnvelope> cancelSubscriptions(Collection<Subscription> subscriptions);
    
    /** Discards a subscription without cancelling it at the EventSource.
     * If the client tries to receive notification from the EventSource,
     * it simply discards them.
     * Note that by discarding a subscription instead of cancelling it,
     * the subscription may lead its life of its own, if the EventSource
     * still sees it as active.
     * End of Subscription notification is <strong>not</strong> sent with this method.
     * @param subscription The Subscription to discard.
     * @return True, if the subscription was actually discarded from this client.
     * Otherwise false.
     */
    boolean discardSubscription(Subscription subscription);
    
    /** Subscribes to all operations of the ServiceData and registers a Subscriber.
     * @param servData The ServiceData of the Service to subscribe to.
     * @param s The Subscriber of the notifications from the service.
     * @return A Subscription to the service, or null.
     * @see #subscribeTo(ServiceData, List, long, Subscriber)
     */
    public Subscription subscribeTo(ServiceData servData, Subscriber s);
    
    /** Subscribes to a specified operation in a ServiceData and registers a Subscriber.
     * @param servData The ServiceData of the Service to subscribe to.
     * @param op The Operation of the Service.
     * @param secondsUntilExpiration The duration of subscription in seconds. If no expiration
     * should be used, -1 is to be given in this parameter. Use EventSourceClient.NO_EXPIRATION
     * in passing this information to the EventSource.
     * @param s The Subscriber of the notifications from the service.
     * @return A Subscription to the Service, or null.
     * @see #subscribeTo(ServiceData, List, long, Subscriber)
     */
    public Subscription subscribeTo(ServiceData servData, Operation op, long secondsUntilExpiration, Subscriber s);
    
    /** Subscribes to the specified operations in a ServiceData and registers a Subscriber.
     * @param servData The ServiceData of the Service to subscribe to.
     * @param ops The Operations of the Service which notifications shall be received by the Subscriber.
     * @param secondsUntilExpiration The duration of subscription in seconds. If no expiration
     * should be used, -1 is to be given in this parameter. Use EventSourceClient.NO_EXPIRATION
     * in passing this information to the EventSource.
     * @param s The Subscriber of the notifications from the service.
     * @return A Subscription to the Service, or null.
     * @see #subscribeTo(ServiceData, Subscriber)
     */
    public Subscription subscribeTo(ServiceData servData, List<Operation> ops, long secondsUntilExpiration, Subscriber s);
    
    /** Subscribes to the specified operations by giving the actions of the notifications
     * and registers a Subscriber.
     * @param fullAddress The address of the service to subscribe to.
     * @param actions The actions of the notifications which are to be received to the Subscriber.
     * @param secondsUntilExpiration The duration of subscription in seconds. If no expiration
     * should be used, -1 is to be given in this parameter. Use EventSourceClient.NO_EXPIRATION
     * in passing this information to the EventSource.
     * @param s The Subscriber of the notifications from the service.
     * @return A Subscription to the Service, or null.
     */
    public Subscription subscribeTo(String fullAddress, List<Operation> actions, long secondsUntilExpiration, Subscriber s);
    
    /** Subscribes to the specified operations by giving the full addresses of the notifications
     * and registers a Subscriber.
     * @param address The address of the service to subscribe to.
     * @param actions The actions of the notifications which are to be received to the Subscriber.
     * @param secondsUntilExpiration The duration of subscription in seconds. If no expiration
     * should be used, -1 is to be given in this parameter. Use EventSourceClient.NO_EXPIRATION
     * in passing this information to the EventSource.
     * @param s The Subscriber of the notifications from the service.
     * @return A Subscription to the Service, or null.
     */
    public Subscription subscribeToActions(String address, List<String> actions, long secondsUntilExpiration, Subscriber s);
    
    
    /** Returns the DPWS version to use with this EventingClient.
     * @return The DPWS version used.
     */
    fi.dalviria.pe.socrades.dpws.wsdltest.util.DpwsVersion getDPWSVersion();
    
    /** Sets the DPWS version to use with this EventingClient.
     * @param version The version to use (1.0 or 1.1).
     */
    public void setDPWSVersion(fi.dalviria.pe.socrades.dpws.wsdltest.util.DpwsVersion version);
    
    /** Returns the DPWS versions which are supported by this EventingClient.
     * @return The DPWS versions supported by this EventingClient
     */
    Collection<DpwsVersion> getSupportedDPWSVersions();
    
    /** Registers this EventingClient to request for SubscriptionEnd notifications from
     * the EventSources or not.
     * The default value is false.
     * @param request True, if end notifications are to be requested.
     */
    public void setRequestEndNotifications(boolean request);
    
    /** Is this EventingClient set to request for SubscriptionEnd notifications from
     * the EventSources or not?
     * @return True, if requesting end notifications.
     */
    public boolean isRequestEndNotifications();
    
    /** Returns the SOAPMessenger used by this EventingClient.
     * @return The used SOAPMessenger.
     */
    SOAPMessenger getMessagingUtility();
    
    /** Sets the SOAPMessenger used by this EventingClient.
     * @param msg The SOAPMessenger to use.
     */
    public void setMessagingUtility(SOAPMessenger msg);
}
