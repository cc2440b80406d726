package fi.dalviria.pe.fast.ws.eventing;

import javax.xml.soap.SOAPMessage;

/** This interface represents a Subscriber to an event source service. It has a
 * public identifier and additional information kept within a Subscription class.
 * It can be also considered that each Subscriber maps to one notification processor.
 * One must implement this interface in order to get the notifications from an EventSource.
 * 
 * Each instance of the Subscriber class should listen to notifications from only one Subscription.
 * When the SubscriptionManager receives notifications, it will call individual Subscribers so that
 * the Subscriber can adequately process the given notifications.
 * If the Subscriber needs to receive notifications from several EventSources, one must implement
 * several Subscribers so that everyone listens to one Subscription.
 * 
 */
public interface Subscriber {
    /** Sets the Subscription for this Subscriber.
     * @param s The Subscription for this Subscriber.
     */
    void setSubscription(Subscription s);
    /** Returns the Subscription for this Subscriber.
     * @return The Subscription for this Subscriber.
     */
    Subscription getSubscription();
    
    /** Handles the notification received to a Subscriber.
     * Notifications from each Subscription should be received within the notification
     * message to different Subscribers.
     * The method is responsible for parsing the message and reacting to it in any way it wants.
     * The method should look at the <code>wsa:Action</code> of the SOAP message in order to decide
     * how to to parse the body of the message.
     * @param notificationMsg The notification message contents as given in the SOAP Envelope
     */
    void receiveNotification(SOAPMessage notificationMsg);
    
    /** Handles a notification received when a Subscription has ended.
     * Subscriptions from each EventSource should be received within the notification
     * message to different Subscribers.
     * The method is responsible for parsing the message and reacting to it in any way it wants.
     * The method should look at the <code>wsa:Action</code> of the SOAP message in order to decide
     * how to to parse the body of the message.
     * @param endedMsg The notification message contents as given in the SOAP Envelope
     */
    void receiveSubscriptionEnd(SOAPMessage endedMsg);
}
