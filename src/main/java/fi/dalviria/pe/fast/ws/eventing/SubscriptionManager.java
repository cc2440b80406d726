package fi.dalviria.pe.fast.ws.eventing;

import fi.dalviria.pe.fast.util.communications.soap.SOAPResponse;

import java.util.List;

import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;

/** The interface for classes which are able to handle management of
 * {@link Subscription}s received to them.
 * Must also contain Subscriber list in order to store info about them.
 * Use Subscription object to send notification to Subscribers via wanted
 * Eventing client - for example HTTPEventingClient is capable of sending
 * messages with HTTP POST.
 * Too small Subscription expiration times need to be handled carefully
 * to ensure that messages have time to traverse from the Subscription
 * Manager all the way to the Subscriber. For example, if no latency is
 * used by the implementation of the Subscription Manager, the
 * notifications may have a chance not to come through.
 * 
 */
public interface SubscriptionManager {
	
	/** Returns the Subscription data object associated with
	 * the given identifier of the Subscriber.
	 * For this search, the implementing class should maintain a list
	 * matching each Subscriber having subscriptions with its IDs.
	 * @param subscriberIdentifier The identifier for which the Subscription is to
     * be returned.
	 * @return The Subscription associated with this identifier. If
	 * no such Subscriber exists at this SubscriptionManager, null
	 * is returned.
	 */
	Subscription getSubscription(String subscriberIdentifier);
	
	
	/** Terminates all subscriptions made by the Subscriber associated with the
	 * given identifier. The Subscriber is simply reported as deleted, no delivery of
	 * Subscription ended message is made.
	 * @param subscriberIdentifier The identifier of the subscriber of which
	 * Subscriber shall be terminated.
	 * @return The list of Subscriptions removed. Returns an empty list, if no such
	 * Subscriber{@link #getSubscription(String) exists at this SubscriptionManager}.
	 */
	List<Subscription> terminateSubscriptions(String subscriberIdentifier);
	
	/** Terminates a subscription.
	 * @param subscriptionIdentifier The identifier of the Subscription to terminate.
	 * @return The Subscription which was found with  the identifier. If no such
     * Subscription is found, null is returned.
	 */
	Subscription terminateSubscription(String subscriptionIdentifier);
	
	
	/** Sends a message to all Subscribers of the Subscriber pointed at by the given
	 * Subscriber identifier. The message contains the wanted parts in the given Element list.
	 * @param subscriberIdentifier The identifier of the Subscriber which subscribers are to be notified.
	 * @param action The action of the notification message.
	 * @param elements The wanted elements for the notification message.
	 * @see Subscriber#receiveNotification(SOAPMessage)
	 */
	public void notifySubscribers(String subscriberIdentifier, String action, List<? extends Element> elements);
	
    /** Terminates all Subscriptions managed by this SubscriptionManager.
     */
    public void terminateAllSubscriptions();
    
    /** Serves the message at the given sub-path.
     * The given action is used for choosing the right operation.
     * @param requestMsg The request message.
     * @param path The sub-path to the operation which shall serve the message.
     * @param action The action of the desired operation.
     * @return The SOAP response.
     */
    public SOAPResponse serveRequest(SOAPMessage requestMsg, String path, String action);
}
