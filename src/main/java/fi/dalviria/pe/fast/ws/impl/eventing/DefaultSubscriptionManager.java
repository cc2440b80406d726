/*
 * Serves WS-Eventing Subscribe, Unsubscribe, GetStatus and Renew requests, which serveRequest
 * dispatches by their action URI, and pushes event messages to subscribers through
 * notifySubscribers. Subscriptions live in one map keyed by random UUID strings. Every access to
 * that map goes through a synchronized method or through the purge task's lock on the same
 * instance. The constructor picks the action URIs, element QNames and filter dialect for either
 * the submission or the recommendation eventing version. It also starts a daemon timer that drops
 * expired subscriptions once a minute. An expire time of -1 marks a subscription that never
 * expires.
 */
package fi.dalviria.pe.fast.ws.impl.eventing;

import fi.dalviria.pe.fast.orchestrationtools.utilities.collections.NoncheckingArrayListPool;
import fi.dalviria.pe.fast.orchestrationtools.utilities.dom.XMLUtility;
import fi.dalviria.pe.fast.orchestrationtools.utilities.string.StringUtility;
import fi.dalviria.pe.fast.util.communications.soap.SOAPResponse;
import fi.dalviria.pe.fast.ws.constants.WSAddressingRecommendation;
import fi.dalviria.pe.fast.ws.constants.WSAddressingSubmission;
import fi.dalviria.pe.fast.ws.constants.WSEventingRecommendation;
import fi.dalviria.pe.fast.ws.constants.WSEventingSubmission;
import fi.dalviria.pe.fast.ws.eventing.AbstractEventingClient;
import fi.dalviria.pe.fast.ws.eventing.Subscription;
import fi.dalviria.pe.fast.ws.eventing.SubscriptionManager;
import fi.dalviria.pe.fast.ws.soap.DefaultSOAPResponse;
import fi.dalviria.pe.fast.ws.soap.InvocationFault;
import fi.dalviria.pe.fast.ws.soap.SOAPMessageBuilder;
import fi.dalviria.pe.fast.ws.soap.SOAPMessageBuilderDOM;
import fi.dalviria.pe.fast.ws.soap.SOAPMessenger;
import fi.dalviria.pe.fast.ws.soap.WSAddressingVersion;
import fi.dalviria.pe.fast.ws.soap.WSEventingVersion;
import fi.dalviria.pe.fast.ws.soap.socket.SOAPMessengerSocketFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.Duration;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A default implementation of the {@link SubscriptionManager} interface. Handles subscription
 * requests and notifies subscribers by using a {@link SOAPMessenger}.
 * Uniquely identifies subscriptions using UUIDs. Expired subscriptions are removed periodically.
 * <p>
 * If action filters are specified, only matching notifications are sent to the subscriber.
 *
 */
public class DefaultSubscriptionManager implements SubscriptionManager
{
	/**
	 * QName of the subscription identifier reference parameter element used with the
	 * WS-Eventing recommendation.
	 */
	public static final QName WSE_RECOMMENDATION_ID_ELEM = new QName("http://example.com", "SubID", "x");

	/**
	 * One logger is shared by every class of this package, because it is looked up by the package
	 * name rather than the class name.
	 */
	private static final Logger LOGGER = Logger.getLogger(DefaultSubscriptionManager.class.getPackage().getName());

	/**
	 * The smallest nonzero expiration time that can be granted by this subscription manager.
	 */
	private static final long MIN_EXPIRE_TIME = 10000L;

	/**
	 * An XML time duration string which expresses an indefinite (never expiring) subscription.
	 */
	private static final String WSE_REC_INDEFINITE_STRING = "PT0S";

	/** The default interval between expired subscription removals. */
	public static final long DEFAULT_PURGE_INTERVAL = 60 * 1000L;

	private static DatatypeFactory datatypeFactory;

	/**
	 * The factory is created once for the class and shared by the subscribe, renew and purge
	 * paths. If it cannot be created, class loading fails with ExceptionInInitializerError, so no
	 * instance ever runs with a null factory.
	 */
	static
	{
		try
		{
			datatypeFactory = DatatypeFactory.newInstance();
		}
		catch (final DatatypeConfigurationException e)
		{
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * The SOAP envelope version used for the Subscribe, Renew and GetStatus responses and for
	 * SubscriptionEnd messages.
	 */
	private String bindingType = SOAPConstants.URI_NS_SOAP_1_2_ENVELOPE;
	/**
	 * Keys are the subscription identifiers handed out in Subscribe responses. Expired entries
	 * stay in the map until PurgeTask removes them.
	 */
	private Map<String, Subscription> subscriptions = new HashMap<String, Subscription>();
	private SOAPMessageBuilder<SOAPMessage> messageBuilder;
	private SOAPMessenger messenger;
	private String subscribeInAction;
	private String subscribeOutAction;
	private String unsubscribeInAction;
	private String getStatusInAction;
	private String renewInAction;
	private String renewOutAction;
	private String unsubscribeOutAction;
	private String subscriptionEndAction;
	private String getStatusOutAction;
	private QName subscribeElemName;
	private QName subscribeResponseElemName;
	private QName deliveryElemName;
	private QName notifyToElemName;
	private QName addressElemName;
	private QName filterElemName;
	private QName managerElemName;
	private QName referenceParamName;
	private QName identifierName;
	private QName subscriptionEndElemName;
	private QName getStatusResponseName;
	private QName expiresElemName;
	private QName grantedExpiresName;
	private QName renewElemName;
	private QName renewResponseElemName;
	private String filterDialect;

	/**
	 * Chooses the version-specific branches in handleSubscribe and handleUnsubscribe, for example
	 * whether a zero Expires means "indefinite".
	 */
	private WSEventingVersion wseVersion;

	/**
	 * Created as a daemon timer, so this purge thread does not keep the JVM alive.
	 */
	private Timer timer;

	private TimerTask purgeTask;

	/**
	 * Supplies reusable scratch lists to PurgeTask, so each purge run does not allocate a new
	 * list.
	 */
	private NoncheckingArrayListPool<Subscription> subscriptionListPool = new NoncheckingArrayListPool<Subscription>();

	/**
	 * Runs on the timer thread and locks the outer instance, which is the same monitor the
	 * synchronized methods use. Expired entries are collected first and removed afterwards,
	 * because removing from the map while iterating values() would throw
	 * ConcurrentModificationException.
	 */
	public class PurgeTask extends TimerTask
	{
		@Override
		public void run()
		{
			synchronized (DefaultSubscriptionManager.this)
			{
				// One timestamp is taken so that every subscription in this pass is judged against
				// the same instant.
				final long now = System.currentTimeMillis();
				final ArrayList<Subscription> expired = subscriptionListPool.reserve();
				try
				{
					for (final Subscription subscription : subscriptions.values())
						if (subscription.isExpired(now))
							expired.add(subscription);
					for (final Subscription subscription : expired)
						subscriptions.remove(subscription.getIdentifier());
				}
				finally
				{
					// The list goes back to the pool even if the scan or a removal throws.
					subscriptionListPool.release(expired);
				}
			}
		}
	}

	/**
	 * Constructs a subscription manager with a given WS-Eventing version.
	 *
	 * @param eventingVersion The specified WS-Eventing version.
	 */
	public DefaultSubscriptionManager(final WSEventingVersion eventingVersion)
	{
		// This is only a starting value. Both known versions overwrite it, and any other version
		// leaves every version-specific field unset.
		WSAddressingVersion addressingVersion = WSAddressingVersion.WSA_SUBMISSION;
		this.wseVersion = eventingVersion;
		switch (eventingVersion)
		{
			case WSE_SUBMISSION:
				addressingVersion = WSAddressingVersion.WSA_SUBMISSION;
				addressElemName = WSAddressingSubmission.ADDRESS_ELEM;
				subscribeInAction = "http://schemas.xmlsoap.org/ws/2004/08/eventing/Subscribe";
				subscribeOutAction = "http://schemas.xmlsoap.org/ws/2004/08/eventing/SubscribeResponse";
				unsubscribeInAction = "http://schemas.xmlsoap.org/ws/2004/08/eventing/Unsubscribe";
				getStatusInAction = "http://schemas.xmlsoap.org/ws/2004/08/eventing/GetStatus";
				getStatusOutAction = "http://schemas.xmlsoap.org/ws/2004/08/eventing/GetStatusResponse";
				renewInAction = "http://schemas.xmlsoap.org/ws/2004/08/eventing/Renew";
				renewOutAction = "http://schemas.xmlsoap.org/ws/2004/08/eventing/RenewResponse";
				unsubscribeOutAction = "http://schemas.xmlsoap.org/ws/2004/08/eventing/UnsubscribeResponse";
				subscriptionEndAction = "http://schemas.xmlsoap.org/ws/2004/08/eventing/SubscriptionEnd";
				subscribeElemName = WSEventingSubmission.Schema1.SUBSCRIBE_ELEM;
				subscribeResponseElemName = WSEventingSubmission.Schema1.SUBSCRIBE_RESPONSE_ELEM;
				deliveryElemName = WSEventingSubmission.Schema1.DELIVERY_ELEM;
				notifyToElemName = WSEventingSubmission.Schema1.NOTIFY_TO_ELEM;
				filterElemName = WSEventingSubmission.Schema1.FILTER_ELEM;
				managerElemName = WSEventingSubmission.Schema1.SUBSCRIPTION_MANAGER_ELEM;
				referenceParamName = WSAddressingSubmission.REFERENCEPARAMETERS_ELEM;
				identifierName = WSEventingSubmission.Schema1.IDENTIFIER_ELEM;
				subscriptionEndElemName = WSEventingSubmission.Schema1.SUBSCRIPTION_END_ELEM;
				getStatusResponseName = WSEventingSubmission.Schema1.GET_STATUS_RESPONSE_ELEM;
				expiresElemName = WSEventingSubmission.Schema1.EXPIRES_ELEM;
				// The submission version reports the granted time in the same Expires element the
				// request used. The recommendation version uses a separate GrantedExpires element.
				grantedExpiresName = expiresElemName;
				renewElemName = WSEventingSubmission.Schema1.RENEW_ELEM;
				renewResponseElemName = WSEventingSubmission.Schema1.RENEW_RESPONSE_ELEM;
				filterDialect = "http://schemas.xmlsoap.org/ws/2006/02/devprof/Action";
				break;
			case WSE_RECOMMENDATION:
				addressingVersion = WSAddressingVersion.WSA_RECOMMENDATION;
				addressElemName = WSAddressingRecommendation.ADDRESS_ELEM;
				subscribeInAction = "http://www.w3.org/2011/03/ws-evt/EventSource/SubscribeOpRequest";
				subscribeOutAction = "http://www.w3.org/2011/03/ws-evt/EventSource/SubscribeOpResponse";
				unsubscribeInAction = "http://www.w3.org/2011/03/ws-evt/SubscriptionManager/UnsubscribeOpRequest";
				getStatusInAction = "http://www.w3.org/2011/03/ws-evt/SubscriptionManager/GetStatusOpRequest";
				getStatusOutAction = "http://www.w3.org/2011/03/ws-evt/SubscriptionManager/GetStatusOpResponse";
				renewInAction = "http://www.w3.org/2011/03/ws-evt/SubscriptionManager/RenewOpRequest";
				renewOutAction = "http://www.w3.org/2011/03/ws-evt/SubscriptionManager/RenewOpResponse";
				unsubscribeOutAction = "http://www.w3.org/2011/03/ws-evt/SubscriptionManager/UnsubscribeOpResponse";
				subscriptionEndAction = "http://www.w3.org/2011/03/ws-evt/SubscriptionEndPortType/SubscriptionEnd";
				subscribeElemName = WSEventingRecommendation.Schema1.SUBSCRIBE_ELEM;
				subscribeResponseElemName = WSEventingRecommendation.Schema1.SUBSCRIBE_RESPONSE_ELEM;
				deliveryElemName = WSEventingRecommendation.Schema1.DELIVERY_ELEM;
				notifyToElemName = WSEventingRecommendation.Schema1.NOTIFY_TO_ELEM;
				filterElemName = WSEventingRecommendation.Schema1.FILTER_ELEM;
				managerElemName = WSEventingRecommendation.Schema1.SUBSCRIPTION_MANAGER_ELEM;
				referenceParamName = WSAddressingRecommendation.REFERENCEPARAMETERS_ELEM;
				// Under the recommendation version, the identifier travels as this class's own
				// SubID reference parameter.
				identifierName = WSE_RECOMMENDATION_ID_ELEM;
				subscriptionEndElemName = WSEventingRecommendation.Schema1.SUBSCRIPTION_END_ELEM;
				getStatusResponseName = WSEventingRecommendation.Schema1.GET_STATUS_RESPONSE_ELEM;
				expiresElemName = WSEventingRecommendation.Schema1.EXPIRES_ELEM;
				grantedExpiresName = WSEventingRecommendation.Schema1.GRANTED_EXPIRES_ELEM;
				renewElemName = WSEventingRecommendation.Schema1.RENEW_ELEM;
				renewResponseElemName = WSEventingRecommendation.Schema1.RENEW_RESPONSE_ELEM;
				filterDialect = "http://docs.oasis-open.org/ws-dd/ns/dpws/2009/01/Action";
				break;
			default:
				break;
		}
		// The builder's addressing version follows the eventing version chosen above.
		messageBuilder = new SOAPMessageBuilderDOM(addressingVersion);
		messenger = SOAPMessengerSocketFactory.getSharedInstance().createMessenger();

		timer = new Timer("SubscriptionPurgeTimerThread", true);
		purgeTask = new PurgeTask();

		// The first purge runs 60000 ms after construction, and later purges follow every 60000
		// ms.
		timer.schedule(purgeTask, DEFAULT_PURGE_INTERVAL, DEFAULT_PURGE_INTERVAL);
	}

	@Override
	public synchronized Subscription getSubscription(final String uuid)
	{
		// An expired entry is reported as absent but is not removed here; PurgeTask removes it
		// later. Because of this, Renew and GetStatus fault on an expired subscription.
		final Subscription subscription = subscriptions.get(uuid);
		if (subscription != null && subscription.hasExpired())
			return null;
		return subscription;
	}

	/**
	 * Works on a copy of the values so the map can be changed inside the loop. Each subscription
	 * whose service address equals eventSourceUri is removed and then handed to
	 * sendSubscriptionEnd.
	 */
	@Override
	public synchronized List<Subscription> terminateSubscriptions(final String eventSourceUri)
	{
		// Iterate over a copy, since matching subscriptions are removed from the map
		for (final Subscription subscription : new ArrayList<Subscription>(subscriptions.values()))
			if (subscription.getServiceAddress().equals(eventSourceUri))
			{
				// This is a nested synchronized call on the same instance, which is allowed
				// because Java monitors are reentrant.
				terminateSubscription(subscription.getIdentifier());
				sendSubscriptionEnd(subscription, null);
			}
		return null;
	}

	@Override
	public synchronized Subscription terminateSubscription(final String uuid)
	{
		return subscriptions.remove(uuid);
	}


	@Override
	public synchronized void notifySubscribers(final String eventSourceUri, final String actionPath, final List< ? extends Element> bodyElements)
	{
		// One message is built before the loop and reused for every matching sink.
		final SOAPMessage message = messageBuilder.createMessage(actionPath, SOAPConstants.URI_NS_SOAP_1_2_ENVELOPE, null,
				bodyElements);
		// Failed subscriptions are collected here and removed after the loop, because removing
		// them while iterating values() would break the iterator.
		final Collection<Subscription> terminated = new ArrayList<Subscription>();
		long now = System.currentTimeMillis();
		for (final Subscription subscription : subscriptions.values())
		{
			if (subscription.includesAction(actionPath) && subscription.getServiceAddress().equals(eventSourceUri))
			{
				// Expired subscriptions are skipped but left in the map; the purge timer removes
				// them.
				if (subscription.isExpired(now))
				{
					LOGGER.info("Ignoring expired subscription " + subscription.getIdentifier() + ".");
					continue;
				}
				final String eventSinkURI = subscription.getEventSinkURI();
				try
				{
					// Each send runs while the instance lock is held, so Subscribe handling,
					// purging and the other synchronized calls wait until this method returns.
					messenger.sendAndReceiveMessage(eventSinkURI, actionPath, message, null);
				}
				catch (final InvocationFault e)
				{
					LOGGER.log(Level.SEVERE, "Failed to notify a subscriber!", e);
					// Only an InvocationFault marks a subscriber for removal. Any other exception
					// leaves this method, and subscriptions already marked stay in the map.
					terminated.add(subscription);
				}
			}
		}
		for (final Subscription subscription : terminated)
			terminateSubscription(subscription.getIdentifier());
		if (terminated.isEmpty() == false)
			LOGGER.info("Dropped " + terminated.size() + " unresponsive subscribers.");
	}

	/**
	 * Reads the Subscribe, Delivery, NotifyTo and Address path from the body, plus the optional
	 * Filter and Expires elements. It records the subscription and then builds the response.
	 * Examples: Expires "PT5S" gives 5000 ms, which is raised to 10000, so the expire time is
	 * now+10000 and a granted duration of 10000 ms is returned. With the recommendation version,
	 * "PT0S" gives 0, which skips the clamp and yields a never-expiring subscription answered with
	 * "PT0S". With the submission version, "PT0S" is clamped to 10000 ms.
	 */
	private SOAPMessage handleSubscribe(final String endpointUri, final SOAPMessage request) throws SOAPException
	{
		SOAPMessage response = null;
		final String identifier = UUID.randomUUID().toString();
		SOAPElement body = request.getSOAPBody();
		final Element subscribe = XMLUtility.getChildElementByName(body, subscribeElemName);
		final Element deliveryElem = XMLUtility.getChildElementByName(subscribe, deliveryElemName);
		final Element notifyToElem = XMLUtility.getChildElementByName(deliveryElem, notifyToElemName);
		final Element addressElem = XMLUtility.getChildElementByName(notifyToElem, addressElemName);
		final Element filterElem = XMLUtility.getChildElementByName(subscribe, filterElemName);
		final Element expiresElem = XMLUtility.getChildElementByName(subscribe, expiresElemName);

		final String managerAddress = endpointUri;
		final String eventSinkURI = addressElem.getTextContent().trim();
		// -1 means "never expires". expireDuration starts at -1 too, so the response code knows
		// that no positive duration was granted.
		long expireTime = -1L;
		long expireDuration = expireTime;
		List<String> actions = null;
		// The filter is used only when its Dialect attribute equals this version's action dialect.
		// Its text is split into action tokens; otherwise actions stays null.
		if (filterElem != null && filterDialect.equals(filterElem.getAttribute("Dialect")))
		{
			final String filterText = filterElem.getTextContent();
			final String[] filterActions = StringUtility.getTokens(filterText);
			actions = Arrays.asList(filterActions);
		}

		if (expiresElem != null)
		{
			final String expiresText = expiresElem.getTextContent().trim();
			if (expiresText.isEmpty() == false)
			{
				final Duration duration = datatypeFactory.newDuration(expiresText);
				// The duration is resolved against the current date, so year and month parts such
				// as "P1M" become the real number of milliseconds from now.
				expireDuration = duration.getTimeInMillis(new Date(System.currentTimeMillis()));
				if (expireDuration != 0L || wseVersion != WSEventingVersion.WSE_RECOMMENDATION)
				{
					// A nonzero request below 10000 ms is raised to 10000 ms; longer requests are
					// kept unchanged.
					expireDuration = Math.max(expireDuration, MIN_EXPIRE_TIME);
					expireTime = System.currentTimeMillis() + expireDuration;
				}
			}
		}

		// The endpoint URI serves as both the manager address and the service address that
		// notifySubscribers and terminateSubscriptions match on.
		final Subscription subscription = new Subscription(identifier, managerAddress, endpointUri, eventSinkURI, actions, expireTime);
		// The subscription is stored before the response is built. If building the response
		// throws, the subscription stays registered while serveRequest returns a fault.
		recordSubscription(subscription);

		response = messageBuilder.createMessage(subscribeOutAction, bindingType, request, null);
		body = response.getSOAPBody();
		final SOAPElement responseElement = body.addChildElement(subscribeResponseElemName);
		final SOAPElement managerElem = responseElement.addChildElement(managerElemName);
		final SOAPElement adElem = managerElem.addChildElement(addressElemName);
		adElem.setTextContent(subscription.getManagerAddress());
		// The identifier is returned as a reference parameter. The Unsubscribe, Renew and
		// GetStatus handlers read it back from the request header under the same QName.
		final SOAPElement paramElem = managerElem.addChildElement(referenceParamName);
		final SOAPElement idElem = paramElem.addChildElement(identifierName);
		idElem.setTextContent(subscription.getIdentifier());

		// Only a positive granted duration is echoed. The -1 "no Expires" case, and the
		// recommendation version's 0 case, fall to the else branch.
		if (expireDuration > 0L)
		{
			final SOAPElement expirationElem = responseElement.addChildElement(grantedExpiresName);
			final Duration duration = datatypeFactory.newDuration(expireDuration);
			final String expiresString = duration.toString();
			expirationElem.setTextContent(expiresString);
		}
		else
		{
			// With no positive duration, the recommendation version states an indefinite grant
			// explicitly, while the submission version omits the element.
			switch (wseVersion)
			{
				case WSE_RECOMMENDATION:
					final SOAPElement expirationElem = responseElement.addChildElement(grantedExpiresName);
					expirationElem.setTextContent(WSE_REC_INDEFINITE_STRING);
					break;
				default:
					break; // submission: never expires by default
			}
		}
		return response;
	}


	/**
	 * Serves both new and renewed subscriptions; put with the same identifier replaces any earlier
	 * entry. The log shows the remaining time, for example an expire time of now+10000 logs about
	 * 10000 ms.
	 */
	private synchronized void recordSubscription(final Subscription subscription)
	{
		subscriptions.put(subscription.getIdentifier(), subscription);
		if (subscription.getExpireTime() < 0L)
			LOGGER.info("Subscription " + subscription.getIdentifier() + " will never expire.");
		else
			LOGGER.info("Subscription " + subscription.getIdentifier() + " will expire in " +
					(subscription.getExpireTime() - System.currentTimeMillis()) + " ms.");
	}


	/**
	 * Takes the identifier from the first matching header element. Both a missing identifier and
	 * an unknown one produce sender faults. Removal does not check expiry, so an expired entry not
	 * yet purged can still be unsubscribed.
	 */
	private SOAPMessage handleUnsubscribe(final SOAPMessage message) throws SOAPException
	{
		final SOAPHeader header = message.getSOAPHeader();
		final Iterator< ? > childElements = header.getChildElements(identifierName);
		if (childElements.hasNext() == false)
			return messageBuilder.createFaultMessage(message, SOAPConstants.SOAP_SENDER_FAULT, "Subscription identifier not specified!");
		final String identifier = ((Node) childElements.next()).getTextContent().trim();
		final Subscription subscription = terminateSubscription(identifier);
		if (subscription == null)
			return messageBuilder.createFaultMessage(message, SOAPConstants.SOAP_SENDER_FAULT, "Subscription '" + identifier
					+ "' does not exist!");
		// Under the recommendation version an empty UnsubscribeResponse element is added to the
		// body; under the submission version the body stays empty.
		final SOAPMessage response = messageBuilder.createMessage(unsubscribeOutAction, SOAPConstants.URI_NS_SOAP_1_2_ENVELOPE, null, null);
		switch (wseVersion)
		{
			case WSE_RECOMMENDATION:
				final SOAPBody body = response.getSOAPBody();
				body.addChildElement(WSEventingRecommendation.Schema1.UNSUBSCRIBE_RESPONSE_ELEM);
				break;
			default:
				break;
		}
		return response;
	}


	/**
	 * Returns null when the action matches none of the four request actions. Sender faults built
	 * by the handlers are returned as normal responses. Any exception thrown by a handler becomes
	 * a receiver fault carrying the exception text.
	 */
	@Override
	public SOAPResponse serveRequest(final SOAPMessage request, final String endpointUri, final String actionPath)
	{
		SOAPMessage responseMessage = null;
		try
		{
			if (subscribeInAction.equals(actionPath))
				responseMessage = handleSubscribe(endpointUri, request);
			else if (unsubscribeInAction.equals(actionPath))
				responseMessage = handleUnsubscribe(request);
			else if (getStatusInAction.equals(actionPath))
				responseMessage = handleGetStatus(request);
			else if (renewInAction.equals(actionPath))
				responseMessage = handleRenew(request);
			else
				return null;
		}
		catch (final Exception e)
		{
			e.printStackTrace();
			responseMessage = messageBuilder.createFaultMessage(request, SOAPConstants.SOAP_RECEIVER_FAULT, e.toString());
		}
		return new DefaultSOAPResponse(responseMessage);
	}


	/**
	 * The response is built before validation and is discarded if a fault is returned. Without an
	 * Expires element, the subscription becomes never-expiring. With one, the expire time becomes
	 * now plus the duration, for example "PT1H" gives now+3600000, and the requested text is
	 * echoed without applying the 10000 ms minimum.
	 */
	private SOAPMessage handleRenew(final SOAPMessage message) throws SOAPException
	{
		final SOAPMessage response = messageBuilder.createMessage(renewOutAction, bindingType, message, null);
		final SOAPHeader header = message.getSOAPHeader();

		Iterator< ? > iterator = header.getChildElements(identifierName);
		if (iterator.hasNext() == false)
			return messageBuilder.createFaultMessage(message, SOAPConstants.SOAP_SENDER_FAULT, "Subscription identifier missing!");
		final String id = ((Node) iterator.next()).getTextContent().trim();
		final Subscription subscription = getSubscription(id);
		if (subscription == null)
			return messageBuilder.createFaultMessage(message, SOAPConstants.SOAP_SENDER_FAULT, "Subscription '" + id + "' does not exist!");
		iterator = message.getSOAPBody().getChildElements(renewElemName);
		if (iterator.hasNext() == false)
			return messageBuilder.createFaultMessage(message, SOAPConstants.SOAP_SENDER_FAULT, "Body element " + renewElemName + " missing!");
		final SOAPElement renewElem = (SOAPElement) iterator.next();
		final SOAPElement responseElement = response.getSOAPBody().addChildElement(renewResponseElemName);
		iterator = renewElem.getChildElements(expiresElemName);
		if (iterator.hasNext() == false)
			subscription.setExpireTime(-1L);
		else
		{
			// Overwrite the old expiration time
			final String expirationText = ((Node) iterator.next()).getTextContent().trim();
			final Duration duration = datatypeFactory.newDuration(expirationText);
			final long timeInMillis = duration.getTimeInMillis(new Date());
			subscription.setExpireTime(System.currentTimeMillis() + timeInMillis);
			final SOAPElement expirationElem = responseElement.addChildElement(expiresElemName);
			expirationElem.setTextContent(expirationText);
		}
		// Re-storing the subscription logs the new expiry and puts it back under the same
		// identifier.
		recordSubscription(subscription);
		return response;
	}


	/**
	 * Expired or unknown identifiers get a sender fault through getSubscription. Expires is
	 * written only for subscriptions with an expire time, formatted from the remaining
	 * milliseconds; for example, an expire time of now+30000 passes 30000. A never-expiring
	 * subscription gets an empty GetStatusResponse.
	 */
	private SOAPMessage handleGetStatus(final SOAPMessage request) throws SOAPException
	{
		final SOAPMessage response = messageBuilder.createMessage(getStatusOutAction, bindingType, request, null);
		final SOAPHeader header = request.getSOAPHeader();
		Iterator< ? > iterator = header.getChildElements(identifierName);
		if (iterator.hasNext() == false)
			return messageBuilder.createFaultMessage(request, SOAPConstants.SOAP_SENDER_FAULT, "Subscription identifier missing!");
		final String id = ((Node) iterator.next()).getTextContent().trim();
		final Subscription subscription = getSubscription(id);
		if (subscription == null)
			return messageBuilder.createFaultMessage(request, SOAPConstants.SOAP_SENDER_FAULT, "Subscription '" + id + "' does not exist!");


		final long expireTime = subscription.getExpireTime();
		final SOAPElement element = response.getSOAPBody().addChildElement(getStatusResponseName);

		if (expireTime >= 0L)
		{
			final long now = System.currentTimeMillis();
			final long duration = expireTime - now;
			final String durationText = AbstractEventingClient.formatExpiresText(duration);
			final SOAPElement expiresElem = element.addChildElement(expiresElemName);
			expiresElem.setTextContent(durationText);
		}
		return response;
	}

	/**
	 * Each subscription is handed to sendSubscriptionEnd before the map is cleared. The loop uses
	 * values() directly because nothing is removed until it finishes.
	 */
	@Override
	public synchronized void terminateAllSubscriptions()
	{
		for (final Subscription subscription : subscriptions.values())
			sendSubscriptionEnd(subscription, null);
		subscriptions.clear();
	}

	/**
	 * Starts a new thread for each call. That thread builds a SubscriptionEnd message holding the
	 * subscription's manager address and identifier, and prints any SOAPException to the error
	 * stream. The reason parameter is not read.
	 */
	private void sendSubscriptionEnd(final Subscription subscription, final String reason)
	{
		final Thread notificationThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				final SOAPMessage message = messageBuilder.createMessage(subscriptionEndAction, bindingType, null, null);
				try
				{
					final SOAPBody body = message.getSOAPBody();
					final SOAPBodyElement endElement = body.addBodyElement(subscriptionEndElemName);
					final SOAPElement managerElem = endElement.addChildElement(managerElemName);
					final SOAPElement addressElem = managerElem.addChildElement(addressElemName);
					addressElem.setTextContent(subscription.getManagerAddress());

					final SOAPElement paramElem = managerElem.addChildElement(referenceParamName);
					final SOAPElement idElem = paramElem.addChildElement(identifierName);
					idElem.setTextContent(subscription.getIdentifier());
				}
				catch (final SOAPException e)
				{
					e.printStackTrace();
				}
			}
		});
		notificationThread.start();
	}
}
