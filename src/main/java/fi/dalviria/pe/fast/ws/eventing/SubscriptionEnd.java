package fi.dalviria.pe.fast.ws.eventing;

import java.util.Calendar;

/** This class contains the information sent in the SubscriptionEnd message of
 * the WS-Eventing specification.
 * 
 */
public class SubscriptionEnd {
    /**
     * The Subscription is held by reference, so later changes to its expire time are visible
     * through this object.
     */
    private Subscription subscription;
    /**
     * The Calendar is stored and returned without copying, so a caller that changes it changes
     * this object's time too.
     */
    private Calendar time;
    private String status;
    /**
     * Null when the message had no xml:lang; callers must handle a reason with no known language.
     */
    private String reasonLanguage;
    private String reason;

    /** Creates a SubscriptionEnd object
     * @param subscription The Subscription that ended
     * @param time The time when the Subscription ended
     * @param status The status URI describing the situation explaining the reason to cancel
     * @param reasonLanguage The ISO language of the reason - may be null if the language is not known
     * @param reason The reason to cancel the Subscription in the given language
     */
    public SubscriptionEnd(Subscription subscription, Calendar time, String status, String reasonLanguage, String reason) {
        // Fields are stored as given with no null checks; any of them may be null if the parser
        // passed null.
        this.subscription = subscription;
        this.time = time;
        this.status = status;
        this.reasonLanguage = reasonLanguage;
        this.reason = reason;
    }
    
    /** Returns the Subscription that cancelled
     * @return The Subscription object of the SubscriptionEnd message
     */
    public Subscription getSubscription() {
        return this.subscription;
    }
    
    /** Returns the time of cancellation
     * @return The time of cancellation
     */
    public Calendar getTime() {
        return this.time;
    }
    
    /** Returns the URI describing the status of the ended Subscription.
     * "http://schemas.xmlsoap.org/ws/2004/08/eventing/DeliveryFailure"
     * indicates that the Subscription ended because of failed delivery of a notification.
     * "http://schemas.xmlsoap.org/ws/2004/08/eventing/SourceShuttingDown"
     * indicates that the Source terminated the Subscription due to cancellation
     * of event sources and "http://schemas.xmlsoap.org/ws/2004/08/eventing/SourceCanceling"
     * indicates that the Source have encountered problems leading to an abnormal
     * termination.
     * @return The status URI of the SubscriptionEnd.
     */
    public String getStatus() {
        // Compare the returned value with the full WS-Eventing status URIs; a short name such as
        // "DeliveryFailure" will not match.
        return this.status;
    }
    
    /** The ISO code of the language in which the reason text is given.
     * Returns null if the language is not known (xml:lang not given).
     * @return The ISO code of the language of the reason text.
     */
    public String getReasonLanguage() {
        return this.reasonLanguage;
    }
    
    /** The textual description of the reason to cancel the Subscription in the given language.
     * @return A textual description of the reason to cancel the Subscription.
     */
    public String getReason() {
        return this.reason;
    }
}
