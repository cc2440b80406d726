/*
 * Implements the subscriber side of WS-Eventing. It builds Subscribe, Renew, GetStatus and
 * Unsubscribe SOAP requests, sends them through a SOAPMessenger, and turns the replies into
 * Subscription objects or expiry times. It also dispatches incoming notifications and
 * SubscriptionEnd messages to registered Subscriber objects. setDPWSVersion, first called from the
 * constructor, fills the action URIs and element QNames that the request builders and parsers
 * read, so a version change affects every later message. Each successful subscription gets a
 * numbered sink path and a matching end-to path under getAddress(), and the subscribers map, keyed
 * by the sink path, lets serveRequest route incoming requests back to their Subscriber.
 */
package fi.dalviria.pe.fast.ws.eventing;

import fi.dalviria.pe.fast.orchestrationtools.utilities.ObjectUtility;
import fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException;
import fi.dalviria.pe.fast.orchestrationtools.utilities.dom.XMLUtility;
import fi.dalviria.pe.fast.orchestrationtools.utilities.dom.soap.SOAPUtility;
import fi.dalviria.pe.fast.orchestrationtools.utilities.string.StringUtility;
import fi.dalviria.pe.fast.util.communications.http.HttpConstants;
import fi.dalviria.pe.fast.ws.constants.WSAddressingRecommendation;
import fi.dalviria.pe.fast.ws.constants.WSAddressingSubmission;
import fi.dalviria.pe.fast.ws.constants.WSEventingRecommendation;
import fi.dalviria.pe.fast.ws.constants.WSEventingSubmission;
import fi.dalviria.pe.fast.ws.discovery.AbstractServiceDiscoverer;
import fi.dalviria.pe.fast.ws.soap.InvocationCallback;
import fi.dalviria.pe.fast.ws.soap.InvocationFault;
import fi.dalviria.pe.fast.ws.soap.MessageEvent;
import fi.dalviria.pe.fast.ws.soap.MessageListener;
import fi.dalviria.pe.fast.ws.soap.SOAPMessageBuilder;
import fi.dalviria.pe.fast.ws.soap.SOAPMessageBuilderDOM;
import fi.dalviria.pe.fast.ws.soap.SOAPMessenger;
import fi.dalviria.pe.fast.ws.soap.WSAddressingVersion;
import fi.dalviria.pe.fast.ws.soap.WSEventingVersion;
import fi.dalviria.pe.socrades.dpws.wsdltest.ServiceData;
import fi.dalviria.pe.socrades.dpws.wsdltest.util.DpwsVersion;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Operation;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.EventListenerList;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.Duration;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Simple implementation of WS-Eventing subscriber.
 */
public abstract class AbstractEventingClient implements EventingClient
{
    /**
     * Value for Subscribe messages representing an unlimited subscription
     * duration.
     */
    public static final long UNLIMITED_DURATION = -1;

    /**
     * The prefix of the SubscriptionEnd listener URI for this
     * NotificationUtility.
     */
    protected static final String END_TO_URI_PREFIX = "/subscriptionEndListener";

    /**
     * The prefix of the event sink URI for this NotificationUtility.
     */
    protected static final String EVENT_SINK_URI_PREFIX = "/eventSink";

    /**
     * DatatypeFactory for parsing WS-Eventing timestamps (xsd:dateTime) and
     * durations (xsd:duration).
     */
    private static final DatatypeFactory datatypeFactory;

    /**
     * Runs once for the class. If no DatatypeFactory implementation can be created, class
     * initialization fails with ExceptionInInitializerError, so no instance can exist without a
     * working factory.
     */
    static
    {
        try
        {
            datatypeFactory = DatatypeFactory.newInstance();
        }
        catch (DatatypeConfigurationException dce)
        {
            throw new ExceptionInInitializerError(dce);
        }
    }

    private static final Logger LOGGER = Logger.getLogger(AbstractEventingClient.class.getPackage().getName());

    /**
     * xsd:duration pattern that formatExpiresText fills with days, hours, minutes and seconds;
     * months and years are never used, so long durations show as large day counts.
     */
    private static final String EXPIRES_FORMAT = "P%dDT%dH%dM%dS";

    /**
     * Counter behind the numbered sink and end-to paths. subscribeToActions pre-increments it
     * before each attempt, so the first path is /eventSink1, and a number is not reused even when
     * that attempt fails.
     */
    private int subscriberNumber;

    /**
     * The object that constructs the SOAP messages.
     */
    private SOAPMessageBuilder<SOAPMessage> messageBuilder = new SOAPMessageBuilderDOM(WSAddressingVersion.WSA_SUBMISSION);

    /**
     * The object that sends the SOAP messages.
     */
    private SOAPMessenger messagingUtil;

    /**
     * Listeners added through addMessageListener; fireMessageEvent notifies them after each
     * delivered notification.
     */
    private EventListenerList messageListeners = new EventListenerList();

    /**
     * Maps the sink path relative to getAddress(), such as /eventSink3, to its Subscriber. Entries
     * are added only after a subscribe reply parses, and are removed by discardSubscription.
     */
    private Map<String, Subscriber> subscribers = new HashMap<>();
    /**
     * The action URIs and element QNames from here on are set by setWSEventingVersion and
     * setDPWSVersion. The request builders and response parsers read these fields instead of fixed
     * names.
     */
    private String subscribeAction;
    private String renewAction;
    private String getStatusAction;
    private String unsubscribeAction;
    private QName subscribeElementName;
    private QName endToElementName;
    private DpwsVersion currentDPWSVersion;
    private QName deliveryElementName;
    private QName notifyToElementName;
    private QName expiresElementName;
    private QName filterElementName;
    private String filterAction;
    private QName unsubscribeElementName;
    private QName identifierElementName;
    private QName renewElementName;
    private QName getStatusElementName;
    /**
     * When true, Subscribe requests carry an EndTo address so the event source can send
     * SubscriptionEnd messages to the numbered end-to path.
     */
    private boolean requestEndNotifications;
    private QName endElementName;
    private QName statusElementName;
    private QName reasonElementName;
    private QName getStatusResponseElementName;

    public AbstractEventingClient(SOAPMessenger messagingUtil)
    {
        this.messagingUtil = messagingUtil;
        // Sets a default version so every action and element field is filled before any request is
        // built.
        setDPWSVersion(DpwsVersion.DPWS_2006);
    }

    @Override
    public SOAPMessenger getMessagingUtility()
    {
        return messagingUtil;
    }

    @Override
    public void setMessagingUtility(SOAPMessenger messenger)
    {
        this.messagingUtil = messenger;
    }

    @Override
    public void addMessageListener(MessageListener listener)
    {
        // Listeners added here are stored only in this client's list; they are not registered with
        // the messenger.
        messageListeners.add(MessageListener.class, listener);
    }

    @Override
    public void removeMessageListener(MessageListener listener)
    {
        messageListeners.remove(MessageListener.class, listener);

        /*
         * Also remove the listener from the SOAPMessenger currently used for
         * sending/receiving messages.
         */
        messagingUtil.removeMessageListener(listener);
    }

    @Override
    public Subscriber getSubscriber(String uri)
    {
        // The key is the sink path relative to getAddress(), not the full URI that was sent in
        // NotifyTo.
        return subscribers.get(uri);
    }

    @Override
    public Subscriber getSubscriberForEndToURI(String endToURI)
    {
        Subscriber subscriber = null;
        // The length test rejects the bare prefix, whose empty suffix could not be parsed.
        // Example: /subscriptionEndListener7 gives number 7 and looks up /eventSink7, the sink
        // registered by the same subscribeToActions call.
        if (endToURI != null && endToURI.length() > END_TO_URI_PREFIX.length() && endToURI.startsWith(END_TO_URI_PREFIX))
        {
            try
            {
                int subscriberNumber = Integer.parseInt(endToURI.substring(END_TO_URI_PREFIX.length()));
                String sinkURI = EVENT_SINK_URI_PREFIX + subscriberNumber;
                subscriber = subscribers.get(sinkURI);
            }
            catch (NumberFormatException nfe)
            {
                // A suffix that is not a decimal int, such as /subscriptionEndListenerX, gives
                // null, just as an unknown number does.
                LOGGER.severe("Invalid subscriberNumber: " + nfe);
                return null;
            }
        }
        return subscriber;
    }

    @Override
    public boolean renewSubscription(Subscription subscription, long duration)
    {
        String managerAddress = subscription.getManagerAddress();
        // The duration is passed on unchanged, so formatExpiresText reads it as milliseconds. Zero
        // or a negative value gives null, and the Renew then carries no Expires element.
        String expiresString = formatExpiresText(duration);
        try
        {
            // Stays -1, equal to UNLIMITED_DURATION, when the Expires element is present but
            // empty.
            long expires = -1;

            String bindingType = "http://www.w3.org/2003/05/soap-envelope";
            SOAPMessage request = messageBuilder.createOperationRequestWithContent(renewAction,
                                                                                   true,
                                                                                   bindingType,
                                                                                   managerAddress,
                                                                                   null);

            SOAPEnvelope requestEnvelope = request.getSOAPPart().getEnvelope();
            // Adds the subscription Identifier as a SOAP header when the current version defines
            // one.
            buildRequestHeader(requestEnvelope, subscription);

            SOAPBody body = requestEnvelope.getBody();
            SOAPElement renewElement = body.addChildElement(renewElementName);
            if (expiresString != null)
            {
                SOAPElement expiresElement = renewElement.addChildElement(expiresElementName);
                expiresElement.addTextNode(expiresString);
            }

            // Blocks for the reply. A fault or SOAP error falls through to the catch below, which
            // returns false and leaves the subscription's expire time unchanged.
            SOAPEnvelope response = messagingUtil.sendAndReceiveMessage(managerAddress, renewAction, requestEnvelope);

            body = response.getBody();
            // The reply is looked up by the submission-version RenewResponse and Expires element
            // names.
            Element responseNode = XMLUtility.getChildElementByName(body,
                                                                    WSEventingSubmission.Schema1.RENEW_RESPONSE_ELEM);
            Element expiresElement = XMLUtility.getChildElementByName(responseNode,
                                                                      WSEventingSubmission.Schema1.EXPIRES_ELEM);
            if (expiresElement == null)
            {
                /*
                 * The Expires element is optional, according to the WS-Eventing
                 * schema. If such an element is not found in the subscription
                 * response, the subscription should be assumed to never expire.
                 */
                expires = UNLIMITED_DURATION;
            }
            else
            {
                Node expiresChild = expiresElement.getFirstChild();
                if (expiresChild != null)
                {
                    // Gives an absolute time in epoch milliseconds; text that cannot be parsed
                    // gives -1, which also reads as unlimited.
                    expires = parseExpireString(expiresElement.getFirstChild().getTextContent());
                }
            }
            subscription.setExpireTime(expires);
            return true;
        }
        catch (InvocationFault | SOAPException ife)
        {
            LOGGER.severe("Failed to renew subscription to service at " + subscription.getServiceAddress() + ": " + ife);
            return false;
        }
    }

    /**
     * Returns the expiry as epoch milliseconds. It returns -1 when the reply has no Expires
     * element or an empty one. It returns -2 when the request fails, when the reply lacks a
     * GetStatusResponse element, or when the Expires text cannot be parsed.
     */
    @Override
    public long getSubscriptionStatus(Subscription subscription)
    {
        try
        {
            String managerAddress = subscription.getManagerAddress();
            SOAPMessage request =
                    messageBuilder.createOperationRequestWithContent(getStatusAction,
                                                                     true,
                                                                     "http://www.w3.org/2003/05/soap-envelope",
                                                                     managerAddress,
                                                                     null);

            SOAPEnvelope envelope = request.getSOAPPart().getEnvelope();
            buildRequestHeader(envelope, subscription);

            SOAPBody body = envelope.getBody();
            body.addChildElement(getStatusElementName);

            SOAPEnvelope response = messagingUtil.sendAndReceiveMessage(managerAddress, getStatusAction, request, null);

            try
            {
                body = response.getBody();
            }
            catch (SOAPException soape)
            {
                LOGGER.log(Level.SEVERE, soape.getMessage(), soape);
                return -2;
            }
            // Looked up with the version-specific element names held in the fields.
            Element responseElement = XMLUtility.getChildElementByName(body, getStatusResponseElementName);

            if (responseElement == null)
            {
                return -2;
            }
            Element expiresElement = XMLUtility.getChildElementByName(responseElement, expiresElementName);
            if (expiresElement == null)
            {
                return -1;
            }
            Node durationNode = expiresElement.getFirstChild();
            if (durationNode == null)
            {
                return -1;
            }
            String expireString = durationNode.getTextContent();
            long expires = parseExpireString(expireString);

            // parseExpireString signals failure with -1, so that value becomes -2 here, which
            // keeps it apart from the no-Expires case.
            if (expires != -1)
            {
                return expires;
            }
            return -2;
        }
        catch (InvocationFault | SOAPException ife)
        {
            LOGGER.severe("Caught " + ife);
            return -2;
        }
    }

    /**
     * Requires exactly one end element in the body and exactly one Status child inside it,
     * otherwise it throws ParseException. Reason is optional; only the first one is read, together
     * with its xml:lang attribute. The recorded time is when this method runs, not a value taken
     * from the message.
     */
    @Override
    public SubscriptionEnd parseSubscriptionEnd(SOAPMessage endMessage, Subscription subscription)
            throws ParseException
    {
        SubscriptionEnd subscriptionEnd = null;

        String status = null;
        String reasonLanguage = null;
        String reason = null;
        Calendar time = Calendar.getInstance();

        // TODO: Should the value of the Identifier element be matched against
        // the subscription at this stage?
        try
        {
            Element body = endMessage.getSOAPBody();

            List<Element> endElements = XMLUtility.getChildElementsByName(body, endElementName);

            if (endElements.size() != 1)
            {
                throw new ParseException("There should be exactly one " + endElementName + " element.");
            }
            Element endElement = endElements.get(0);

            List<Element> statusElements = XMLUtility.getChildElementsByName(endElement, statusElementName);
            if (statusElements.size() != 1)
            {
                throw new ParseException("There should be exactly one Status element.");
            }
            Element statusElement = statusElements.get(0);
            status = statusElement.getTextContent();

            List<Element> reasonElements = XMLUtility.getChildElementsByName(endElement, reasonElementName);
            if (!reasonElements.isEmpty())
            {
                Element reasonElement = reasonElements.get(0);
                // xml:lang is looked up by the fixed XML namespace URI, not by a prefix.
                reasonLanguage = reasonElement.getAttributeNS("http://www.w3.org/XML/1998/namespace", "lang");
                reason = reasonElement.getTextContent();
            }
        }
        catch (SOAPException se)
        {
            // Any SOAP error while reading the body surfaces as ParseException, so callers handle
            // a single exception type.
            throw new ParseException(se);
        }

        subscriptionEnd = new SubscriptionEnd(subscription, time, status, reasonLanguage, reason);

        return subscriptionEnd;
    }

    /**
     * Accepts either a relative xsd:duration or an absolute xsd:dateTime and returns epoch
     * milliseconds, or -1 when neither parses. Example: PT1H gives the current time plus
     * 3,600,000, while a dateTime gives its own instant.
     */
    private static long parseExpireString(String expireString)
    {
        Duration duration = null;

        long expires = -1;
        try
        {
            duration = datatypeFactory.newDuration(expireString);
            // The calendar anchors month and year lengths, so P1M counts the days of the month
            // that starts now.
            long durationInMillis = duration.getTimeInMillis(new GregorianCalendar());
            expires = System.currentTimeMillis() + durationInMillis;
        }
        catch (IllegalArgumentException iae)
        {
            try
            {
                // Reached only when the text is not a duration; if this parse also fails, the
                // trace is printed and -1 is returned.
                XMLGregorianCalendar dateTime = datatypeFactory.newXMLGregorianCalendar(expireString);
                expires = dateTime.toGregorianCalendar().getTimeInMillis();
            }
            catch (IllegalArgumentException iae2)
            {
                iae2.printStackTrace();
            }
        }
        return expires;
    }

    /**
     * Discards the local subscriber first, so notifications arriving after that point are answered
     * NOT_FOUND, and then sends Unsubscribe synchronously. Returns the reply envelope, or null
     * when sending fails. A subscription whose sink is not under getAddress() raises
     * IllegalArgumentException before anything is sent.
     */
    @Override
    public SOAPEnvelope cancelSubscription(Subscription subscription)
    {
        if (!discardSubscription(subscription))
        {
            throw new IllegalArgumentException("Subscriptions must be cancelled with the same instance"
                                               + " of NotificationUtility with which they were created.");
        }

        SOAPEnvelope response = null;
        try
        {
            SOAPMessage unsubscribeRequest = buildUnsubscribeRequest(subscription);
            // Failures are logged at info level and give a null result; the subscriber has already
            // been discarded by then.
            response = messagingUtil.sendAndReceiveMessage(subscription.getManagerAddress(), unsubscribeAction,
                                                           unsubscribeRequest, null);
        }
        catch (InvocationFault | SOAPException e)
        {
            LOGGER.info("Caught " + e);
        }
        return response;
    }

    /**
     * Builds the Unsubscribe message addressed to the subscription manager, with the Identifier
     * header when the version has one; both cancel methods use it.
     */
    private SOAPMessage buildUnsubscribeRequest(Subscription subscription) throws SOAPException
    {
        String endpointURI = subscription.getManagerAddress();
        String bindingType = "http://www.w3.org/2003/05/soap-envelope";
        SOAPMessage unsubscribeRequest = messageBuilder.createOperationRequestWithContent(unsubscribeAction,
                                                                                          true,
                                                                                          bindingType,
                                                                                          endpointURI,
                                                                                          null);

        SOAPEnvelope envelope = unsubscribeRequest.getSOAPPart().getEnvelope();
        buildRequestHeader(envelope, subscription);

        SOAPBody body = envelope.getBody();
        body.addChildElement(unsubscribeElementName);
        return unsubscribeRequest;
    }

    /**
     * Under the recommendation version identifierElementName is null, so the header is left
     * untouched.
     */
    private void buildRequestHeader(SOAPEnvelope envelope, Subscription subscription) throws SOAPException
    {
        SOAPHeader header = envelope.getHeader();
        String identifier = subscription.getIdentifier();
        if (identifierElementName != null)
        {
            SOAPElement identifierElem = header.addChildElement(identifierElementName);
            identifierElem.addTextNode(identifier);
        }
    }

    /**
     * Returns true for null and for any sink under getAddress(), even when no subscriber remains,
     * and false only when the sink belongs to another address. Example: with getAddress()
     * returning A and a sink of A/eventSink2, the key /eventSink2 is removed.
     */
    @Override
    public synchronized boolean discardSubscription(Subscription subscription)
    {
        if (subscription == null)
        {
            return true;
        }

        String fullSinkURI = subscription.getEventSinkURI();
        boolean thisUtility = fullSinkURI.startsWith(getAddress());
        if (!thisUtility)
        {
            return false;
        }

        String sinkURI = fullSinkURI.substring(getAddress().length());
        if (subscribers.remove(sinkURI) == null)
        {
            LOGGER.info("No subscription callback remains for " + sinkURI);
        }
        return true;
    }

    /**
     * Subscribes to every event of the service without an Expires element, by delegating with no
     * operation filter.
     */
    @Override
    public synchronized Subscription subscribeTo(ServiceData service, Subscriber subscriber)
    {
        return subscribeTo(service, (Operation) null, UNLIMITED_DURATION, subscriber);
    }

    @Override
    public synchronized Subscription subscribeTo(ServiceData service,
                                                 Operation notificationOperation,
                                                 long duration,
                                                 Subscriber subscriber)
    {
        // A null operation becomes an empty list, which later means no Filter element is sent.
        List<Operation> notificationOperations = new ArrayList<>();
        if (notificationOperation != null)
        {
            notificationOperations.add(notificationOperation);
        }
        return subscribeTo(service, notificationOperations, duration, subscriber);
    }

    @Override
    public synchronized Subscription subscribeTo(ServiceData service,
                                                 List<Operation> notificationOperations,
                                                 long duration,
                                                 Subscriber subscriber)
    {
        // Before sending, the messenger is configured for the device's DPWS version, and the
        // builder copies the messenger's WS-Addressing version so requests use the addressing the
        // messenger was set to. The overloads taking a String endpoint skip this step and use the
        // current configuration.
        AbstractServiceDiscoverer.configureMessagingUtility(messagingUtil,
                                                            Arrays.asList(DpwsVersion.values()),
                                                            service.getDeviceData());
        messageBuilder.setWSAddressingVersion(messagingUtil.getAddressingVersion());
        return subscribeTo(service.getServiceAddress(), notificationOperations, duration, subscriber);
    }

    @Override
    public synchronized Subscription subscribeTo(String endpointURI,
                                                 List<Operation> notificationOperations,
                                                 long duration,
                                                 Subscriber subscriber)
    {
        // Each operation contributes the action of its output message, which is the action its
        // notifications carry. A null or empty list leaves actions null, so no Filter is sent.
        List<String> actions = null;
        if (notificationOperations != null && !notificationOperations.isEmpty())
        {
            actions = new ArrayList<>(notificationOperations.size());
            for (Operation operation : notificationOperations)
            {
                actions.add(operation.getOutputMessage().getAction());
            }
        }

        return subscribeToActions(endpointURI, actions, duration, subscriber);
    }

    /**
     * Builds a Subscription from a SubscribeResponse, or logs and returns null when the body, the
     * response element, the manager address or the identifier is missing. The expiry is -1, the
     * same as UNLIMITED_DURATION, when no Expires element is present.
     */
    private Subscription parseSubscription(SOAPEnvelope response,
                                           String serviceAddress,
                                           String sinkURI,
                                           List<String> filterActions)
    {

        String identifier = null;
        long expires = -1;

        // Extract the resource identifier (the GUID).

        SOAPBody body = null;
        try
        {
            body = response.getBody();
        }
        catch (SOAPException e)
        {
            e.printStackTrace();
            return null;
        }
        // Looked up by the submission-version element name.
        Element responseNode = XMLUtility.getChildElementByName(body,
                                                                WSEventingSubmission.Schema1.SUBSCRIBE_RESPONSE_ELEM);
        if (responseNode == null)
        {
            LOGGER.severe("Could not parse subscription response:\n" + XMLUtility.getNodeAsString(response));
            return null;
        }
        Element managerNode = XMLUtility.getChildElementByName(responseNode,
                                                               WSEventingSubmission.Schema1.SUBSCRIPTION_MANAGER_ELEM);
        String managerAddress = extractManagerAddress(managerNode);

        if (managerAddress == null)
        {
            LOGGER.severe("Subscription manager address not found!");
            return null;
        }

        identifier = extractSubscriptionIdentifier(managerNode);
        if (identifier == null)
        {
            LOGGER.severe("Subscription identifier not found!");
            return null;
        }

        Element expireNode = XMLUtility.getChildElementByName(responseNode,
                                                              WSEventingSubmission.Schema1.EXPIRES_ELEM);
        if (expireNode != null)
        {
            // Trimmed before parsing so surrounding whitespace does not reach the duration and
            // dateTime parsers.
            String expireString = expireNode.getTextContent().trim();
            expires = parseExpireString(expireString);
        }

        Subscription subscription = new Subscription(identifier,
                                                     serviceAddress,
                                                     managerAddress,
                                                     sinkURI,
                                                     filterActions,
                                                     expires);
        return subscription;
    }

    /**
     * Returns null when the client is inactive, the send fails, no reply arrives or the reply
     * cannot be parsed. Throws IllegalArgumentException when the same subscriber is already
     * registered. Only after a reply parses is the subscriber stored under its sink path and given
     * the subscription.
     */
    @Override
    public synchronized Subscription subscribeToActions(String endpointURI,
                                                        List<String> filterActions,
                                                        long duration,
                                                        Subscriber subscriber)
    {
        if (!isActive())
        {
            return null;
        }

        // containsValue compares every entry with equals, so one Subscriber can back only one
        // subscription at a time.
        if (subscribers.containsValue(subscriber))
        {
            throw new IllegalArgumentException("Each subscriber can be associated with at most one subscription!");
        }

        SOAPEnvelope response = null;

        // The duration is in seconds, formatExpiresText takes milliseconds. Durations of zero or
        // less, including UNLIMITED_DURATION, give null, so no Expires element is sent.
        String expiresText = formatExpiresText(duration * 1000);

        // The pre-incremented number is shared by the sink path and the end-to path, for example
        // /eventSink4 and /subscriptionEndListener4; getSubscriberForEndToURI relies on this to
        // map one to the other.
        String sinkURI = EVENT_SINK_URI_PREFIX + ++subscriberNumber;
        // The full URIs sent to the event source put getAddress() in front of the relative paths;
        // only the relative sink path is used as the map key.
        String fullSinkURI = getAddress() + sinkURI;
        String fullEndToURI = getAddress() + END_TO_URI_PREFIX + subscriberNumber;

        String bindingType = "http://www.w3.org/2003/05/soap-envelope";

        try
        {
            SOAPMessage request = messageBuilder.createOperationRequestWithContent(subscribeAction,
                                                                                   true,
                                                                                   bindingType,
                                                                                   endpointURI,
                                                                                   null);

            SOAPPart soapPart = request.getSOAPPart();
            SOAPBody body = soapPart.getEnvelope().getBody();

            SOAPBodyElement subscribeElement = body.addBodyElement(subscribeElementName);

            // EndTo is added only when end notifications were requested.
            if (isRequestEndNotifications())
            {
                SOAPElement endToElement = subscribeElement.addChildElement(endToElementName);
                addAddress(fullEndToURI, endToElement);
            }

            SOAPElement deliveryElement = subscribeElement.addChildElement(deliveryElementName);
            SOAPElement notifyToElement = deliveryElement.addChildElement(notifyToElementName);
            addAddress(fullSinkURI, notifyToElement);

            if (expiresText != null)
            {
                SOAPElement expiresElement = subscribeElement.addChildElement(expiresElementName);
                expiresElement.addTextNode(expiresText);
            }

            // Actions are joined with a space after each one, so two actions a and b give "a b ".
            // The Dialect attribute holds the DPWS filter URI chosen in setDPWSVersion.
            if (filterActions != null && !filterActions.isEmpty())
            {
                SOAPElement filterElement = subscribeElement.addChildElement(filterElementName);
                StringBuilder builder = new StringBuilder();
                for (String action : filterActions)
                {
                    builder.append(action);
                    builder.append(" ");
                }
                String filterString = builder.toString();
                filterElement.addAttribute(new QName("Dialect"), filterAction);
                filterElement.addTextNode(filterString);
            }

            // Blocks until the reply arrives; no callback is passed.
            response = messagingUtil.sendAndReceiveMessage(endpointURI, subscribeAction, request, null);

        }
        catch (InvocationFault | SOAPException ife)
        {
            ife.printStackTrace();
            return null;
        }

        // A null reply counts as a failed subscription, and nothing is registered.
        if (response == null)
        {
            return null;
        }

        // Construct and set the subscription upon return.
        Subscription subscription = parseSubscription(response, endpointURI, fullSinkURI, filterActions);

        // An error message was printed in parseSubscription().
        if (subscription == null)
        {
            return subscription;
        }

        // Only add the subscription information after a successful response
        // message has been received.
        subscribers.put(sinkURI, subscriber);
        subscriber.setSubscription(subscription);

        return subscription;
    }

    private void addAddress(String addressUri, SOAPElement parentElement) throws SOAPException
    {
        SOAPElement addressElement = null;
        // The Address element follows the WS-Addressing version of the current DPWS version, not
        // the messenger's version.
        switch (getDPWSVersion().getWSAVersion())
        {
            case WSA_RECOMMENDATION:
                addressElement = parentElement.addChildElement(WSAddressingRecommendation.ADDRESS_ELEM);
                break;
            case WSA_SUBMISSION:
                addressElement = parentElement.addChildElement(WSAddressingSubmission.ADDRESS_ELEM);
                break;
            default:
                break;
        }
        addressElement.addTextNode(addressUri);
    }

    /**
     * Turns milliseconds into an xsd:duration, or null for zero or less. Example: 90061000 ms is
     * 90061 seconds, which is 1 day, (90061/3600)%24 = 1 hour, (90061/60)%60 = 1 minute and 1
     * second, giving P1DT1H1M1S. Values below 1000 ms give P0DT0H0M0S.
     */
    public static String formatExpiresText(long duration)
    {
        String expiresText = null;

        if (duration > 0)
        {
            long totalSeconds = duration / 1000;
            expiresText = String.format(EXPIRES_FORMAT,
                                        totalSeconds / 86400,
                                        (totalSeconds / 3600) % 24,
                                        (totalSeconds / 60) % 60,
                                        totalSeconds % 60);
        }
        return expiresText;
    }

    /**
     * Tries the submission ReferenceParameters first, then the recommendation one, and reads the
     * submission Identifier inside it; returns null when either element is absent.
     */
    private static String extractSubscriptionIdentifier(Element managerNode)
    {
        String identifier = null;

        Element parameters = XMLUtility.getChildElementByName(managerNode,
                                                              WSAddressingSubmission.REFERENCEPARAMETERS_ELEM);
        if (parameters == null)
        {
            parameters = XMLUtility.getChildElementByName(managerNode,
                                                          WSAddressingRecommendation.REFERENCEPARAMETERS_ELEM);
        }
        if (parameters == null)
        {
            return null;
        }

        Element identifierNode = XMLUtility.getChildElementByName(parameters,
                                                                  WSEventingSubmission.Schema1.IDENTIFIER_ELEM);
        if (identifierNode != null)
        {
            identifier = identifierNode.getTextContent();
        }
        return identifier;
    }

    /**
     * Tries the submission Address element first and falls back to the recommendation one; returns
     * null if neither exists.
     */
    private static String extractManagerAddress(Element managerNode)
    {
        Element managerAddressNode = XMLUtility.getChildElementByName(managerNode, WSAddressingSubmission.ADDRESS_ELEM);
        if (managerAddressNode == null)
        {
            managerAddressNode = XMLUtility.getChildElementByName(managerNode,
                                                                  WSAddressingRecommendation.ADDRESS_ELEM);
        }
        if (managerAddressNode == null)
        {
            return null;
        }
        return managerAddressNode.getTextContent();
    }

    /**
     * Called from the notification thread in serveRequest. The event is built at most once and
     * shared by all listeners, and none is built when no MessageListener is registered.
     */
    protected void fireMessageEvent(long currentTimeMillis, SOAPEnvelope envelope, String serviceAddress)
    {
        Object listenerClass;

        /*
         * Guaranteed to return a non-null array. Process the listeners last to
         * first, notifying those that are interested in this event.
         */
        Object[] listenerList = messageListeners.getListenerList();

        MessageEvent event = null;
        // The listener array holds class and listener in alternating slots, so stepping by two
        // from the second-last slot visits each class entry, newest first.
        for (int i = listenerList.length - 2; i >= 0; i -= 2)
        {
            listenerClass = listenerList[i];
            if (listenerClass == MessageListener.class)
            {
                MessageListener listener = (MessageListener) listenerList[i + 1];
                if (event == null)
                {
                    event = new MessageEvent(currentTimeMillis, envelope, true, serviceAddress);
                }
                listener.handleMessage(event);
            }
        }
    }

    /**
     * Sends all Unsubscribe requests asynchronously, then polls once a second for up to 60 seconds
     * until every subscription has an entry in the result map. Each value is the reply envelope,
     * or null after a fault, an error, or a done call with no reply.
     */
    @Override
    public Map<Subscription, SOAPEnvelope> cancelSubscriptions(Collection<Subscription> subscriptions)
    {
        final Map<Subscription, SOAPEnvelope> responses = new HashMap<>();
        // Kept so that the callback's done method can interrupt the polling sleep when a
        // subscription finishes without a reply.
        final Thread unsubscribeThread = Thread.currentThread();

        for (final Subscription subscription : subscriptions)
        {
            try
            {
                SOAPMessage unsubscriptionRequestMessage = buildUnsubscribeRequest(subscription);
                InvocationCallback unsubscribeCallback = new InvocationCallback() {

                    @Override
                    public void onMessage(SOAPEnvelope message)
                    {
                        // Synchronized on the client because the callback may run on another
                        // thread while the loop below reads the map size.
                        synchronized (AbstractEventingClient.this)
                        {
                            responses.put(subscription, message);
                        }
                    }

                    @Override
                    public void onFault(InvocationFault fault)
                    {
                        LOGGER.info(String.format("Received a fault message when cancelling subscription %s: %s",
                                                  subscription.getIdentifier(), fault.getMessage()));
                        responses.put(subscription, null);
                    }

                    @Override
                    public void onError(Exception e)
                    {
                        LOGGER.info(String.format("Received an exception when cancelling subscription %s: %s",
                                                  subscription.getIdentifier(), e.getMessage()));
                        responses.put(subscription, null);
                    }

                    @Override
                    public void done()
                    {
                        // The subscriber is removed only when the exchange finishes, whatever its
                        // outcome.
                        discardSubscription(subscription);
                        LOGGER.info(String.format("Cancelled subscription to %s.",
                                                  subscription.getServiceAddress()));
                        if (!responses.containsKey(subscription))
                        {
                            LOGGER.severe("No cancel response received for subscription " + subscription + "!");
                            responses.put(subscription, null);
                            unsubscribeThread.interrupt();
                        }
                    }
                };

                String targetAddress = subscription.getManagerAddress();
                String action = "http://schemas.xmlsoap.org/ws/2004/08/eventing/Unsubscribe";
                getMessagingUtility().sendAndReceiveMessage(targetAddress,
                                                            action,
                                                            unsubscriptionRequestMessage,
                                                            unsubscribeCallback);

            }
            catch (InvocationFault | SOAPException e1)
            {
                // A send failure here ends the loop, so later subscriptions in the collection are
                // not sent an Unsubscribe.
                throw new IllegalStateException("The callback did not receive the fault!", e1);
            }
        }

        // The delay is in seconds.
        int delay = 0;
        // Ends when every subscription has an entry or after 60 passes. An interrupt ends only the
        // current sleep, and that pass still counts.
        while (responses.size() < subscriptions.size() && delay < 60)
        {
            try
            {
                Thread.sleep(1000);
                LOGGER.info("Waiting for " + (subscriptions.size() - responses.size())
                            + " unsubscribe responses...");
            }
            catch (InterruptedException e1)
            {
                LOGGER.info("Wait interrupted.");
            }
            delay++;
        }

        LOGGER.info(String.format("Cancelled %d/%d subscriptions.",
                                  responses.size(),
                                  subscriptions.size()));

        return responses;
    }

    @Override
    public void setDPWSVersion(DpwsVersion version)
    {
        // Sets the WS-Eventing names first; that step throws for an unsupported WS-Eventing
        // version before any field changes. A DPWS version not listed below leaves filterAction as
        // it was, while currentDPWSVersion, which addAddress reads, is still updated.
        setWSEventingVersion(version.getWSEVersion());
        switch (version)
        {
            case DPWS_2006:
                filterAction = "http://schemas.xmlsoap.org/ws/2006/02/devprof/Action";
                break;
            case DPWS_2009:
                filterAction = "http://docs.oasis-open.org/ws-dd/ns/dpws/2009/01/Action";
                break;
            default:
                break;
        }
        currentDPWSVersion = version;
    }

    /**
     * Fills every action URI and element QName from either the submission or the recommendation
     * schema constants; the recommendation set has no Identifier header element.
     */
    private void setWSEventingVersion(WSEventingVersion version)
    {
        switch (version)
        {
            case WSE_SUBMISSION:
                subscribeAction = "http://schemas.xmlsoap.org/ws/2004/08/eventing/Subscribe";
                renewAction = "http://schemas.xmlsoap.org/ws/2004/08/eventing/Renew";
                getStatusAction = "http://schemas.xmlsoap.org/ws/2004/08/eventing/GetStatus";
                unsubscribeAction = "http://schemas.xmlsoap.org/ws/2004/08/eventing/Unsubscribe";
                subscribeElementName = WSEventingSubmission.Schema1.SUBSCRIBE_ELEM;
                unsubscribeElementName = WSEventingSubmission.Schema1.UNSUBSCRIBE_ELEM;
                endToElementName = WSEventingSubmission.Schema1.END_TO_ELEM;
                deliveryElementName = WSEventingSubmission.Schema1.DELIVERY_ELEM;
                notifyToElementName = WSEventingSubmission.Schema1.NOTIFY_TO_ELEM;
                filterElementName = WSEventingSubmission.Schema1.FILTER_ELEM;
                expiresElementName = WSEventingSubmission.Schema1.EXPIRES_ELEM;
                identifierElementName = WSEventingSubmission.Schema1.IDENTIFIER_ELEM;
                renewElementName = WSEventingSubmission.Schema1.RENEW_ELEM;
                getStatusElementName = WSEventingSubmission.Schema1.GET_STATUS_ELEM;
                getStatusResponseElementName = WSEventingSubmission.Schema1.GET_STATUS_RESPONSE_ELEM;
                endElementName = WSEventingSubmission.Schema1.SUBSCRIPTION_END_ELEM;
                statusElementName = WSEventingSubmission.Schema1.STATUS_ELEM;
                reasonElementName = WSEventingSubmission.Schema1.REASON_ELEM;
                break;
            case WSE_RECOMMENDATION:
                subscribeAction = "http://www.w3.org/2011/03/ws-evt/EventSource/SubscribeOpRequest";
                renewAction = "http://www.w3.org/2011/03/ws-evt/SubscriptionManager/RenewOpRequest";
                getStatusAction = "http://www.w3.org/2011/03/ws-evt/SubscriptionManager/GetStatusOpRequest";
                unsubscribeAction = "http://www.w3.org/2011/03/ws-evt/SubscriptionManager/UnsubscribeOpRequest";
                subscribeElementName = WSEventingRecommendation.Schema1.SUBSCRIBE_ELEM;
                unsubscribeElementName = WSEventingRecommendation.Schema1.UNSUBSCRIBE_ELEM;
                endToElementName = WSEventingRecommendation.Schema1.END_TO_ELEM;
                deliveryElementName = WSEventingRecommendation.Schema1.DELIVERY_ELEM;
                notifyToElementName = WSEventingRecommendation.Schema1.NOTIFY_TO_ELEM;
                filterElementName = WSEventingRecommendation.Schema1.FILTER_ELEM;
                expiresElementName = WSEventingRecommendation.Schema1.EXPIRES_ELEM;
                identifierElementName = null;
                renewElementName = WSEventingRecommendation.Schema1.RENEW_ELEM;
                getStatusElementName = WSEventingRecommendation.Schema1.GET_STATUS_ELEM;
                getStatusResponseElementName = WSEventingRecommendation.Schema1.GET_STATUS_RESPONSE_ELEM;
                endElementName = WSEventingRecommendation.Schema1.SUBSCRIPTION_END_ELEM;
                statusElementName = WSEventingRecommendation.Schema1.STATUS_ELEM;
                reasonElementName = WSEventingRecommendation.Schema1.REASON_ELEM;
                break;
            default:
                throw new IllegalArgumentException("WS-Eventing version " + version + " not supported!");
        }
    }

    @Override
    public DpwsVersion getDPWSVersion()
    {
        return currentDPWSVersion;
    }

    @Override
    public Collection<DpwsVersion> getSupportedDPWSVersions()
    {
        // Returns every DpwsVersion constant as a fixed-size list.
        return Arrays.asList(DpwsVersion.values());
    }

    /**
     * Reads the whole stream into memory so the content can be logged and then parsed from a fresh
     * stream over the same bytes. The message is always built as SOAP 1.2, and the status returned
     * by the dispatch below is discarded.
     */
    protected void serveRequest(String requestURI, String contentType, InputStream inStream) throws SOAPException,
                                                                                            IOException
    {
        String protocol = "SOAP 1.2 Protocol";
        MimeHeaders mimeHeaders = new MimeHeaders();
        mimeHeaders.addHeader("Content-Type", contentType);
        byte[] bytes = ObjectUtility.readBytes(inStream);
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        String messageContent = StringUtility.readString(bais);
        LOGGER.info("Received request:\n" + messageContent);
        inStream = new ByteArrayInputStream(bytes);
        SOAPMessage message = SOAPUtility.buildSoapMessage(protocol, mimeHeaders, inStream);
        serveRequest(requestURI, message);
    }

    /**
     * Routes by request path: an end-to path goes to its subscriber's receiveSubscriptionEnd,
     * otherwise a sink path goes to receiveNotification, and unknown paths give NOT_FOUND. The
     * path must be relative to getAddress(), because the map keys have no address part.
     */
    protected HttpConstants.HttpStatusCode serveRequest(String requestURI, final SOAPMessage soapMessage)
    {
        final Subscriber endSubscriber = getSubscriberForEndToURI(requestURI);
        final Subscriber subscriber;
        if (endSubscriber == null)
        {
            subscriber = getSubscriber(requestURI);
        }
        else
        {
            subscriber = null;
        }

        if ((endSubscriber == null) && (subscriber == null))
        {
            LOGGER.severe("No subscription callback for URI " + requestURI + " found!");
            return HttpConstants.HttpStatusCode.NOT_FOUND;
        }

        /*
         * Deliver the message on a separate thread and answer the request
         * immediately with ACCEPTED.
         */
        Thread notificationThread = new Thread()
        {
            @Override
            public void run()
            {
                // End messages do not fire a MessageEvent; only notifications do.
                if (endSubscriber != null)
                {
                    LOGGER.info("Received subscription end message.");
                    endSubscriber.receiveSubscriptionEnd(soapMessage);
                }
                else
                {
                    subscriber.receiveNotification(soapMessage);
                    try
                    {
                        // The service address in the event comes from the subscription set by
                        // subscribeToActions.
                        Subscription subscription = subscriber.getSubscription();
                        if (subscription == null)
                        {
                            LOGGER.severe("Subscriber has no subscription!");
                        }
                        else
                        {
                            String serviceAddress = subscription.getServiceAddress();
                            SOAPEnvelope envelope = soapMessage.getSOAPPart().getEnvelope();
                            fireMessageEvent(System.currentTimeMillis(), envelope, serviceAddress);
                        }
                    }
                    catch (SOAPException se)
                    {
                        se.printStackTrace();
                    }
                }
            }
        };
        // ACCEPTED is returned before the subscriber has processed the message, so delivery errors
        // never reach the sender.
        notificationThread.start();
        return HttpConstants.HttpStatusCode.ACCEPTED;
    }

    @Override
    public void setRequestEndNotifications(boolean requestEndNotifications)
    {
        // Read only when a Subscribe request is built, so existing subscriptions keep the EndTo
        // they were created with.
        this.requestEndNotifications = requestEndNotifications;
    }

    @Override
    public boolean isRequestEndNotifications()
    {
        return requestEndNotifications;
    }
}
