package fi.dalviria.pe.fast.ws.eventing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** This class presents a Subscription to an Event Source. It contains a Subscriber ID associated
 * to the Subscription and Subscription reference information and filtered actions.
 * The Subscriber ID is shared by different Subscriptions of one Subscriber.
 * 
 */
public class Subscription {
    private String managerAddress;
    private String identifier;
    private String serviceAddress;
    private String eventSinkURI;
    private long expireTime;
    private List<String> actions;
    
    /** Constructs a Subscription which listens to all actions given as null.
     * @param identifier The PublicIdentifier of the SubscriptionManager for this Subscription.
     * @param managerAddress The address of the SubscriptionManager for this Subscription.
     * @param serviceAddress The address of the service of which notifications are to be supplied.
     * @param eventSinkURI The address to which the notifications are to be sent.
     * @param actions The actions of the notifications to be sent.
     * @param expireTime When does the Subscription expire? The time is given in milliseconds from 1970.
     */
    public Subscription(String identifier, String managerAddress, String serviceAddress, String eventSinkURI, List<String> actions, long expireTime) {
        // A null identifier becomes "" so that equals and hashCode can call methods on it without
        // a null check.
        this.identifier = identifier;
        if(identifier == null)
            this.identifier = "";
        this.managerAddress = managerAddress;
        this.serviceAddress = serviceAddress;
        this.eventSinkURI = eventSinkURI;
        // A copy is kept, so later changes to the caller's list do not alter the subscribed
        // actions; the null case shares an immutable empty list.
        if(actions == null)
            this.actions = Collections.emptyList();
        else
            this.actions = new ArrayList<String>(actions);
        this.expireTime = expireTime;
    }
    
    
    /** Returns the PublicIdentifier of the Subscriber which use this Subscription.
     * @return The PublicIdentifier
     */
    public String getIdentifier() {
        return identifier;
    }
    
    /** Returns the address of the SubscriptionManager of this Subscription.
     * @return The address of the SubscriptionManager.
     */
    public String getManagerAddress() {
        return this.managerAddress;
    }
    
    /** Returns the URI of the service that supplies the notifications.
     * @return The URI of the EventSource-service.
     */
    public String getServiceAddress() {
        return this.serviceAddress;
    }
    
    /** Returns the address where notifications are supplied.
     * @return The EventSink URI.
     */
    public String getEventSinkURI() {
        return this.eventSinkURI;
    }
    
    /** Returns the actions of the notifications to be sent.
     * If no actions are given, an empty list is returned for this
     * will indicate all actions.
     * @return The actions of the notifications.
     */
    public List<String> getOperations() {
        // Callers get a read-only view, and the internal list cannot be changed through it.
        return Collections.unmodifiableList(this.actions);
    }
    
    /** Returns the expire time of the Subscription.
     * The time is given in milliseconds from 1970.
     * The value of -1 indicates that the Subscription does not expire.
     * @return The expire time in milliseconds.
     */
    public long getExpireTime() {
        return this.expireTime;
    }
    
    /** Sets a new expire time of the Subscription in milliseconds.
     * The EventingManager must be notified of this change so that
     * it changes its records, too.
     * @param millis The new expire time.
     */
    public void setExpireTime(long millis) {
        // Only this object changes; the manager keeping its records must be updated separately.
        this.expireTime = millis;
    }
    
    /** Has this Subscription expired?
     * @return True, if the expire time has come.
     */
    public boolean hasExpired() {
        // Only -1 means "never expires" here; any other negative value counts as already expired,
        // unlike isExpired.
        return this.expireTime != -1 && System.currentTimeMillis() >= this.expireTime;
    }
    
    /** Has this Subscription expired before the given moment of time?
     * @param when The time point to check from, in milliseconds from 1970.
     * @return True, if the expire time has come.
     */
    public boolean isExpired(long when) {
        // Any negative expire time, not only -1, is treated as never expiring; the comparison is
        // strict, so a time equal to when is not yet expired.
        return this.expireTime >= 0 && this.expireTime < when;
    }
    
    
    
    /** Returns true, if <code>obj</code> is an instance of Subscription
     * and its service address equals to the <code>serviceAddress</code>,
     * its identifier equals to the <code>identifier</code> and
     * its list of actions is the same as in this object.
     * Note that the fact that the served addresses are the same does
     * not mean that the Subscriptions are equal, for two subscribers
     * can subscribe to services at the same address.
     * In this case the Subscription object identifiers must differ.
     * @param obj The object to compare with this Subscription.
     * @return True if the given Object is regarded as equal to this
     * Subscription.
     */
    public boolean equals(Object obj) {
        if(!(obj instanceof Subscription))
            return false;
        
        Subscription other = (Subscription)obj;
        
        // Assumes serviceAddress is non-null, as equals throws otherwise; identifier is never null
        // because the constructor maps null to "".
        return this.serviceAddress.equals(other.getServiceAddress()) &&
                this.identifier.equals(other.getIdentifier()) &&
                this.actions.size() == other.actions.size() &&
                this.actions.containsAll(other.actions);
    }
    
    /** Returns the hashCode of this Subscription based on its service address and identifier.
     */
    public int hashCode() {
        // Uses only the fields compared first in equals, so equal objects share a hash whatever
        // their actions; a null serviceAddress throws here too.
        return this.serviceAddress.hashCode() ^ this.identifier.hashCode();
    }
    
    /** Does this Subscription include the desired action?
     * Full paths are used in the check.
     * @param actionPath The full path of the action to check from
     * @return True, if this Subscription includes the given action.
     */
    public boolean includesAction(String actionPath) {
        // An empty list means the subscription covers every action, so a subscription made with
        // null actions matches anything.
        return actions.isEmpty() || actions.contains(actionPath);
    }

}
