package fi.dalviria.pe.fast.ws.eventing;

import fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException;
import java.util.logging.Logger;
import javax.xml.soap.SOAPMessage;

/** A Subscriber that keeps its Subscription and logs the end of it.
 * Subclasses only handle the notifications.
 */
public abstract class AbstractSubscriber implements Subscriber {

    /**
     * The logger is named after the package, so it shares its level and handlers with the other
     * classes in this package.
     */
    private static final Logger LOGGER = Logger.getLogger(AbstractSubscriber.class.getPackage().getName());

    private final EventingClient eventingClient;
    /**
     * This is null until setSubscription is called, and it can change after construction.
     */
    private Subscription subscription;

    /** Creates a Subscriber for subscriptions made through the given client.
     * @param eventingClient The client that makes the subscription and reads its end message.
     */
    public AbstractSubscriber(EventingClient eventingClient) {
        this.eventingClient = eventingClient;
    }

    @Override
    public void setSubscription(Subscription s) {
        this.subscription = s;
    }

    @Override
    public Subscription getSubscription() {
        return this.subscription;
    }

    /** Logs the status and reason of the ended Subscription.
     * @param endedMsg The SubscriptionEnd message.
     */
    @Override
    public void receiveSubscriptionEnd(SOAPMessage endedMsg) {
        try {
            // This uses the Subscription stored at the time the end message arrives.
            SubscriptionEnd end = eventingClient.parseSubscriptionEnd(endedMsg, subscription);
            LOGGER.info("Subscription " + subscription + " ended: " + end.getStatus()
                    + (end.getReason() == null ? "" : " (" + end.getReason() + ")"));
        } catch (ParseException e) {
            // A parse failure is only logged, so receiving an end message never throws to the
            // caller.
            LOGGER.warning("Subscription " + subscription + " ended; unreadable end message: " + e);
        }
    }
}
