/*
 * Implements WS-Discovery over UDP multicast for DPWS 2006 and 2009 devices and services. A search
 * builds one Probe for each supported DPWS version and multicasts it. The blocking variants then
 * sleep for a fixed wait and return whatever the superclass's found-device and found-service
 * stores hold at that point. Incoming datagrams reach handleMessage, which drops repeated message
 * IDs and dispatches Hello, Bye and ProbeMatches by action URI on a new thread per message. Hello
 * and ProbeMatch payloads go through extractService before Hello/Bye or search listeners are
 * called. start binds the UDP server and joins the discovery multicast group, and stop and cleanUp
 * shut it down.
 */
package fi.dalviria.pe.fast.ws.discovery.socket;

import fi.dalviria.pe.fast.orchestrationtools.utilities.collections.CircularBuffer;
import fi.dalviria.pe.fast.orchestrationtools.utilities.communication.udp.UDPMessageListener;
import fi.dalviria.pe.fast.orchestrationtools.utilities.communication.udp.UDPServer;
import fi.dalviria.pe.fast.orchestrationtools.utilities.communication.udp.socket.UDPServerSocket;
import fi.dalviria.pe.fast.orchestrationtools.utilities.dom.XMLUtility;
import fi.dalviria.pe.fast.orchestrationtools.utilities.string.QNameUtility;
import fi.dalviria.pe.fast.orchestrationtools.utilities.string.StringUtility;
import fi.dalviria.pe.fast.ws.constants.WSAddressingRecommendation;
import fi.dalviria.pe.fast.ws.constants.WSAddressingSubmission;
import fi.dalviria.pe.fast.ws.constants.WSDiscovery2005;
import fi.dalviria.pe.fast.ws.constants.WSDiscovery2009;
import fi.dalviria.pe.fast.ws.discovery.AbstractServiceDiscoverer;
import fi.dalviria.pe.fast.ws.discovery.HelloByeListener;
import fi.dalviria.pe.fast.ws.discovery.ScanMode;
import fi.dalviria.pe.fast.ws.discovery.SearchListener;
import fi.dalviria.pe.fast.ws.soap.AbstractSOAPMessenger;
import fi.dalviria.pe.fast.ws.soap.SOAPMessageBuilder;
import fi.dalviria.pe.fast.ws.soap.SOAPMessageBuilderDOM;
import fi.dalviria.pe.fast.ws.soap.SOAPMessengerFactory;
import fi.dalviria.pe.fast.ws.soap.WSAddressingVersion;
import fi.dalviria.pe.fast.ws.soap.socket.SOAPMessengerSocketFactory;
import fi.dalviria.pe.socrades.dpws.wsdltest.DeviceData;
import fi.dalviria.pe.socrades.dpws.wsdltest.ServiceData;
import fi.dalviria.pe.socrades.dpws.wsdltest.TargetService;
import fi.dalviria.pe.socrades.dpws.wsdltest.util.DpwsVersion;
import fi.dalviria.pe.socrades.dpws.wsdltest.util.EndpointReference;
import fi.dalviria.pe.socrades.dpws.wsdltest.util.EndpointReferenceParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;

/**
 * Receives every datagram from its UDP server as a parsed SOAPMessage through handleMessage,
 * because the constructor registers it as the server's listener.
 */
public class ServiceDiscovererSocket extends AbstractServiceDiscoverer implements UDPMessageListener<SOAPMessage>
{
        private static final Logger LOGGER = Logger.getLogger(ServiceDiscovererSocket.class.getPackage().getName());
	/**
	 * Order matters here: the first entry sets the SOAP builder's initial WS-Addressing version,
	 * and the whole list goes to the superclass as the versions this discoverer handles.
	 */
	private static final Collection<DpwsVersion> SUPPORTED_DPWS_VERSIONS = Arrays.asList(DpwsVersion.DPWS_2006, DpwsVersion.DPWS_2009);
	/**
	 * Token that ends the console loop in main; it is compared ignoring case.
	 */
	private static final String QUIT_TOKEN = "Q";
	private UDPServer<SOAPMessage> server;
	/**
	 * Message IDs of recently handled datagrams, which handleMessage uses to drop repeats; the
	 * buffer is constructed with a size of 10.
	 */
	private CircularBuffer<String> previousIds = new CircularBuffer<String>(10);
	/**
	 * A single builder is shared by every probe build, so buildProbeMessage resets its
	 * WS-Addressing version before each use.
	 */
	private SOAPMessageBuilder<SOAPMessage> soapBuilder;
	/**
	 * Host passed to the UDP server at start; it is null when the one-argument constructor is
	 * used.
	 */
	private String hostName;

        /**
         * Delegates with a null host name, which start then passes unchanged to the UDP server.
         */
        public ServiceDiscovererSocket(SOAPMessengerFactory messengerFactory)
        {
                this(null, messengerFactory);
        }


	public ServiceDiscovererSocket(String hostName, SOAPMessengerFactory messengerFactory)
	{
		super(SUPPORTED_DPWS_VERSIONS, messengerFactory);
		// Starts the builder on the WS-Addressing version of the first listed DPWS version; each
		// probe build overrides it for its own version.
		soapBuilder = new SOAPMessageBuilderDOM(SUPPORTED_DPWS_VERSIONS.iterator().next().getWSAVersion());
		this.hostName = hostName;
		this.server = (UDPServer) new UDPServerSocket();
		// Registering here makes handleMessage the entry point for all incoming discovery traffic.
		server.registerListener(this);
		// Hello/Bye processing is on by default; handleHello checks this flag before it notifies
		// listeners.
		setProcessHelloBye(true);
	}

	@Override
	public boolean start()
	{
		super.start();
		server.start(hostName);
		server.joinGroup("239.255.255.250", 3702);
		return true;
	}

	@Override
	public void stop()
	{
		super.stop();
		server.stop();
	}

	@Override
	public boolean canProcessHelloBye()
	{
		return true;
	}

	/**
	 * Does nothing here; each search clears the found devices and services at its start instead.
	 */
	@Override
	public void emptyCache() {}

	@Override
	public List<DeviceData> discover()
	{
		// The flag is not reset afterwards, so it stays on for later searches as well.
		setSkipEmptyDevices(true);
		// Null types and scopes produce a Probe with neither a Types nor a Scopes element.
		return discover(null, null, true);
	}


	@Override
	public List<DeviceData> discover (List<QName> types, List<String> scopes)
	{
		return discover(types, scopes, true);
	}

	/**
	 * Clears earlier results and multicasts a probe. If block is true, it sleeps
	 * DEFAULT_PROBE_MATCH_WAIT and returns a copy of the devices the handler threads collected in
	 * the meantime. Returns null when a probe could not be sent or when block is false; in the
	 * non-blocking case results arrive only through SearchListener callbacks.
	 */
	@Override
	public List<DeviceData> discover (List<QName> types, List<String> scopes, boolean block)
	{
		// The clearing runs under the discoverer's lock, so it does not interleave with other code
		// that synchronises on this object.
		synchronized(this){
			clearFoundDevices();
			clearFoundServices();
		}
		if(!sendProbe(types, scopes)
                        ||  !block){
                        return null;
                }
                List<DeviceData> resultDevices = null;
                try{
                        // The wait is a fixed time, not a count of replies, so devices that answer
                        // after it ends are missing from this call's result.
                        Thread.sleep(DEFAULT_PROBE_MATCH_WAIT);
                }
                catch(InterruptedException ie){
                        // An interrupt only shortens the wait; whatever was collected so far is
                        // still returned.
                        LOGGER.info(ie.toString());
                }

                synchronized(this){
                        // Copied under the lock, so the caller gets a snapshot that later replies
                        // do not change.
                        resultDevices = new ArrayList<>(getFoundDevices());
                }
                return resultDevices;
	}

	/**
	 * Sends one Probe per supported DPWS version, each in that version's WS-Discovery namespace,
	 * to the multicast group. The first build or send failure returns false at once, so probes for
	 * earlier versions in the list may already have gone out.
	 */
	private boolean sendProbe(Collection<QName> types, Collection<String> scopes)
	{
		SOAPMessage probeMessage = null;
		for( DpwsVersion dpwsVersion : getSupportedDpwsVersions() )
                {
			try{
				probeMessage = buildProbeMessage(types, scopes, dpwsVersion);
				server.send(probeMessage, "239.255.255.250", 3702, true);
			}
			catch(SOAPException | IOException soape)
			{
				soape.printStackTrace();
				return false;
			}
		}
		return true;
	}

        private SOAPMessage buildProbeMessage(Collection<QName> types, Collection<String> scopes, DpwsVersion dpwsVersion)throws SOAPException
        {
                SOAPElement probeElement;
                QName probeElemName, typesElemName, scopesElemName;

                // SOAP 1.2 envelope namespace, used for both DPWS versions.
                String bindingType = "http://www.w3.org/2003/05/soap-envelope";
                String probeOpIn;
                String discoveryUrn;
                // DPWS_2006 maps to the 2005 WS-Discovery names and action; any other version
                // falls through to the 2009 names.
                switch (dpwsVersion)
                {
                case DPWS_2006:
                        probeOpIn = "http://schemas.xmlsoap.org/ws/2005/04/discovery/Probe";
                        probeElemName = WSDiscovery2005.Schema.PROBE_ELEM;
                        typesElemName = WSDiscovery2005.Schema.TYPES_ELEM;
                        discoveryUrn = "urn:schemas-xmlsoap-org:ws:2005:04:discovery";
                        scopesElemName = WSDiscovery2005.Schema.SCOPES_ELEM;
                        break;

                default:
                        probeOpIn = "http://docs.oasis-open.org/ws-dd/ns/discovery/2009/01/Probe";
                        probeElemName = WSDiscovery2009.Schema.PROBE_ELEM;
                        typesElemName = WSDiscovery2009.Schema.TYPES_ELEM;
                        discoveryUrn = "urn:docs-oasis-open-org:ws-dd:ns:discovery:2009:01";
                        scopesElemName = WSDiscovery2009.Schema.SCOPES_ELEM;
                        break;
                }
		// The builder is shared, so its WS-Addressing version is switched to match this DPWS
		// version before the message is created.
		soapBuilder.setWSAddressingVersion(dpwsVersion.getWSAVersion());
                // Creates the request carrying the Probe action; the Probe element itself is added
                // to the body below.
                SOAPMessage message = soapBuilder.createOperationRequestWithContent(probeOpIn, true, bindingType, discoveryUrn, null);
                SOAPBody body = message.getSOAPPart().getEnvelope().getBody();
                probeElement =  body.addChildElement(probeElemName);

                StringBuilder builder = new StringBuilder();
                int index;

                // When types is null or empty, no Types element is written.
                if(types != null && !types.isEmpty())
                {
                        SOAPElement typesElement = probeElement.addChildElement(typesElemName);
                        Iterator<QName> iterator = types.iterator();
			// The index advances together with the iterator so the last entry can be detected and
			// left without a trailing space.
			for( index = 0; index < types.size(); index++ )
                        {
                                QName type = iterator.next();
                                String namespace = type.getNamespaceURI();
                                if(namespace != null){
                                        // Reuses a prefix already in scope for the namespace;
                                        // otherwise it declares typeN from the position. Example:
                                        // {urn:a}X, {urn:a}Y, {urn:b}Z declares type1 for urn:a,
                                        // reuses it for Y, and declares type3 (not type2) for
                                        // urn:b, giving the text "type1:X type1:Y type3:Z".
                                        String prefix = typesElement.lookupPrefix(namespace);
                                        if(prefix == null){
                                                       prefix = "type" + (index + 1);
                                                typesElement.addNamespaceDeclaration(prefix,namespace);
                                        }
                                        builder.append(prefix);
                                        builder.append(":");
                                }
                                builder.append(type.getLocalPart());
                                if(index < types.size() - 1){
                                        builder.append(" ");
                                }
                        }
                        typesElement.setTextContent(builder.toString());
                }

                // Clears the types text so the scopes list does not start with it.
                builder.setLength(0);

                // Scopes are written verbatim as a space-separated list; nothing is written when
                // the list is null or empty.
                if(scopes != null && !scopes.isEmpty())
                {
                        SOAPElement scopesElement = probeElement.addChildElement(scopesElemName);
                        Iterator<String> iterator = scopes.iterator();
                        for (index = 0; index < scopes.size(); index++)
                        {
                                String scope = iterator.next();
                                builder.append(scope);
                                if (index < scopes.size() - 1){
                                        builder.append(" ");
                                }
                        }
                        scopesElement.setTextContent(builder.toString());
                }
                return message;
	}


	/**
	 * Runs the same probe-and-wait sequence as discover but returns the collected services instead
	 * of devices. Returns null when sending fails or when block is false.
	 */
	@Override
	public List<ServiceData> discoverServices(Collection<QName> types, Collection<String> scopes, boolean block)
	{
		synchronized(this){
                        clearFoundDevices();
                        clearFoundServices();
                }
                if(!sendProbe(types, scopes)
                        ||  !block){
                        return null;
                }
                try{
                        Thread.sleep(DEFAULT_PROBE_MATCH_WAIT);
                }
                catch(InterruptedException ie){
                        LOGGER.info(ie.toString());
                }
                // Returns a new list built from the values of the superclass's service map.
                return new ArrayList<>(getFoundServices().values());
	}

	/**
	 * Runs the same probe-and-wait sequence as discover and returns devices and services together
	 * in one set, so an object present in both stores appears once according to TargetService
	 * equality.
	 */
	@Override
	public Collection<TargetService> discoverAll(List<QName> types, List<String> scopes, boolean block)
	{
		Set<TargetService> allServices = new HashSet<>();
		synchronized(this){
			clearFoundDevices();
			clearFoundServices();
		}
		if(!sendProbe(types, scopes)
                        ||  !block){
			return null;
		}
		try{
			Thread.sleep(DEFAULT_PROBE_MATCH_WAIT);
		}
		catch(InterruptedException ie){
			// An interrupt cuts the wait short; the partial results are still returned.
			ie.printStackTrace();
		}

		allServices.addAll(getFoundDevices());
		allServices.addAll(getFoundServices().values());

		return allServices;
	}

	@Override
	public Collection<ScanMode> getSupportedScanModes()
	{
		// Every ScanMode value is reported as supported.
		return Arrays.asList(ScanMode.values());
	}

	@Override
	public boolean isSupportsAsynchronousScan()
	{
		// With block false, the search methods return null and results reach SearchListener
		// callbacks from handleProbeMatches.
		return true;
	}

	@Override
	public void cleanUp()
	{
		// Cleaning up only stops the discoverer, which also stops the UDP server.
		stop();
	}

	/**
	 * Console runner. The optional first argument is the host name to bind. After the discoverer
	 * starts, a separate thread reads whitespace-separated tokens from standard input until it
	 * sees Q in either case, then cleans up.
	 */
	public static void main(String[] args)
	{
		String hostName = null;
		if(args.length > 0){
			hostName = args[0];
		}
		final ServiceDiscovererSocket discoverer = new ServiceDiscovererSocket(hostName, SOAPMessengerSocketFactory.getSharedInstance());
		discoverer.start();
		Thread inputThread = new Thread(new Runnable(){
			@Override
			public void run() {
				try(Scanner scanner = new Scanner(System.in))
				{
					// Any token other than the quit token only repeats the hint, which is logged
					// at SEVERE level.
					String token = scanner.next();
					while(!QUIT_TOKEN.equalsIgnoreCase(token))
					{
						LOGGER.severe("Type '" + QUIT_TOKEN + "' to quit!");
						token = scanner.next();
					}
				}
				// Runs after try-with-resources has closed the Scanner, and with it System.in.
				discoverer.cleanUp();
			}
		});

		inputThread.start();
	}

	/**
	 * Looks in the SOAP Header, matched by local name in any namespace, for a MessageID in the
	 * WS-Addressing namespace of each supported DPWS version in turn. When more than one is
	 * present, the one found for the later version wins. Returns null when there is no Header or
	 * no MessageID.
	 */
	private String getMessageId(Element envelope) throws SOAPException
	{
		String messageId = null;
		QName qname = null;
		Element headers;
		for( DpwsVersion version : getSupportedDpwsVersions() )
                {
			WSAddressingVersion wsaVersion = version.getWSAVersion();
			// WSA_SUBMISSION selects the submission MessageID name; any other WS-Addressing
			// version uses the recommendation name.
			switch(wsaVersion){
			case WSA_SUBMISSION:
				qname = WSAddressingSubmission.MESSAGEID_ELEM;
				break;
			default:
				qname = WSAddressingRecommendation.MESSAGEID_ELEM;
				break;
			}

			headers = XMLUtility.getChildElementByName(envelope, "*", "Header");
			if(headers == null){
				return null;
			}

			Element idElement = XMLUtility.getChildElementByName(headers, qname);
			if(idElement != null){
				messageId = idElement.getTextContent();
			}
		}
		return messageId;
	}

	/**
	 * Called by the UDP server for each datagram. Each message is processed on a new thread, so
	 * this call returns at once, and parsing and listener callbacks for different messages can run
	 * concurrently.
	 */
	@Override
	public void handleMessage(SOAPMessage message, int sourcePort, String sourceAddress, int destinationPort,
		String destinationAddress)
	{
		Thread handlerThread = new Thread(new Runnable(){

			@Override
			public void run() {
				try
				{
					SOAPEnvelope envelope = message.getSOAPPart().getEnvelope();
					String messageId = getMessageId(envelope);
					String actionPath = AbstractSOAPMessenger.getActionPath(envelope);
					// A recently seen message ID ends handling, so a repeated copy of the same
					// message is processed once. Messages without an ID are logged but still
					// handled, and they are not recorded.
					if(previousIds.contains(messageId)){
						return;
					}
					else if(messageId == null){
						LOGGER.info("No message ID found for '" + actionPath + "'.");
					}else{
						previousIds.add(messageId);
					}

					// The action URI selects both the message kind and the DPWS version whose
					// element names are used to parse it. Other actions, including incoming Probe
					// requests, which this discoverer does not answer, are only logged.
					switch(actionPath)
					{
					//DPWS 2006 and 2009 Hello, Bye, and Probe matches
					case "http://schemas.xmlsoap.org/ws/2005/04/discovery/Hello":
						handleHello(envelope, DpwsVersion.DPWS_2006);
						break;

					case "http://docs.oasis-open.org/ws-dd/ns/discovery/2009/01/Hello":
						handleHello(envelope, DpwsVersion.DPWS_2009);
						break;

					case "http://schemas.xmlsoap.org/ws/2005/04/discovery/Bye":
						handleBye(envelope, DpwsVersion.DPWS_2006);
						break;

					case "http://docs.oasis-open.org/ws-dd/ns/discovery/2009/01/Bye":
						handleBye(envelope, DpwsVersion.DPWS_2009);
						break;

					case "http://schemas.xmlsoap.org/ws/2005/04/discovery/ProbeMatches":
						handleProbeMatches(envelope, DpwsVersion.DPWS_2006);
						break;

					case "http://docs.oasis-open.org/ws-dd/ns/discovery/2009/01/ProbeMatches":
						handleProbeMatches(envelope, DpwsVersion.DPWS_2009);
						break;

					default:
						LOGGER.info("Ignoring multicast discovery message (" + actionPath + ").");
						break;
					}
				}
				catch(SOAPException soape)
				{
					// A parsing failure is logged and ends handling of this one message only.
					LOGGER.log(Level.SEVERE, "Caught exception!", soape);
				}
			}
		});
		handlerThread.start();
	}

	/**
	 * Reads the endpoint reference from the Bye body and passes its address, used as the
	 * endpoint's UUID, to processBye. Body and EndpointReference are matched by local name in any
	 * namespace, so only the local part of the WS-Addressing name chosen below matters.
	 */
	private void handleBye(Element envelope, DpwsVersion dpwsVersion)throws SOAPException
	{
		QName byeElemName, endPointElemName;
		String uuid;
		switch(dpwsVersion)
		{
		case DPWS_2006:
			byeElemName = WSDiscovery2005.Schema.BYE_ELEM;
			endPointElemName = WSAddressingSubmission.ENDPOINTREFERENCE_ELEM;
			break;
		default:
			byeElemName = WSDiscovery2009.Schema.BYE_ELEM;
			endPointElemName = WSAddressingRecommendation.ENDPOINTREFERENCE_ELEM;
			break;
		}
		Element body = XMLUtility.getChildElementByName(envelope, "*", "Body");
		Element byeElement = XMLUtility.getChildElementByName(body, byeElemName);
		Element endpointElem = XMLUtility.getChildElementByName(byeElement, "*", endPointElemName.getLocalPart());
		EndpointReference epr = EndpointReferenceParser.parseFromDOM(endpointElem);
		uuid = epr.getAddress();
		processBye(uuid);
	}

	/**
	 * Parses the Hello body through extractService and then notifies Hello/Bye listeners.
	 * Extraction runs before the isProcessHelloBye check, so an unknown endpoint still reaches
	 * processNewService when Hello/Bye processing is off; only the listener calls are skipped.
	 */
	private void handleHello(Element envelope, DpwsVersion dpwsVersion) throws SOAPException
	{
		Element body = XMLUtility.getChildElementByName(envelope, "*", "Body");
		QName helloElementName;
		switch(dpwsVersion)
		{
		case DPWS_2006:
			helloElementName = WSDiscovery2005.Schema.HELLO_ELEM;
			break;
		default:
			helloElementName = WSDiscovery2009.Schema.HELLO_ELEM;
			break;
		}
		Element helloElement = XMLUtility.getChildElementByName(body, helloElementName);
		TargetService service = extractService(helloElement, dpwsVersion);
		if(service == null
			||  !isProcessHelloBye() ){
			return;
		}

		for(HelloByeListener listener : getHelloByeListeners())
		{
			listener.onHelloFrom(service);
		}
	}

	/**
	 * Looks up or builds the endpoint described by a Hello or ProbeMatch element, keyed by its
	 * endpoint-reference address (the UUID). A known endpoint is returned as is, without its types
	 * or scopes being read again. An unknown one is parsed and handed to processNewService.
	 * Returns null when XAddrs is missing or a type prefix cannot be resolved.
	 */
	private TargetService extractService(Element serviceElement, DpwsVersion dpwsVersion)
	{
		QName addressElementName, typesName, scopesName;
		switch(dpwsVersion)
		{
		case DPWS_2006:
			addressElementName = WSDiscovery2005.Schema.XADDRS_ELEM;
			typesName = WSDiscovery2005.Schema.TYPES_ELEM;
			scopesName = WSDiscovery2005.Schema.SCOPES_ELEM;
			break;

		default:
			addressElementName = WSDiscovery2009.Schema.XADDRS_ELEM;
			typesName = WSDiscovery2009.Schema.TYPES_ELEM;
			scopesName = WSDiscovery2009.Schema.SCOPES_ELEM;
			break;
		}

		Element addressElem = XMLUtility.getChildElementByName(serviceElement, addressElementName);
		if(addressElem == null){
			LOGGER.severe("Unable to determine hello source address!");
			return null;
		}

		boolean isDevice = false;
		// Only the first whitespace-separated transport address in XAddrs is kept; the rest are
		// ignored.
		String xAddress = addressElem.getTextContent();
		String[] addresses = StringUtility.getTokens(xAddress);
		String serviceAddress = addresses[0];
		String uuid = null;
		List<QName> types = new ArrayList<>();


		List<String> scopes = null;

		// The EndpointReference is found by local name in any namespace, so the recommendation
		// constant serves both DPWS versions.
		Element endpointElem = XMLUtility.getChildElementByName(serviceElement, "*", WSAddressingRecommendation.ENDPOINTREFERENCE_ELEM.getLocalPart());
		EndpointReference epr = EndpointReferenceParser.parseFromDOM(endpointElem);
		uuid = epr.getAddress();
		TargetService service = getFoundEndpointByUUID(uuid);

		if(service != null){

			LOGGER.info("Detected service endpoint '" + uuid + "', but it was already known.");
		}
		else{

			Element typesElement = XMLUtility.getChildElementByName(serviceElement, typesName);
			Element scopesElement = XMLUtility.getChildElementByName(serviceElement, scopesName);

			if(typesElement != null)
			{
				String typesString = typesElement.getTextContent();
				String[] typeStrings = StringUtility.getTokens(typesString);
				// Each prefixed type is resolved against the namespaces in scope at the Types
				// element. Example: "dpws:Device" with xmlns:dpws declared on an ancestor gives
				// QName(that namespace, "Device"). An undeclared prefix aborts the whole
				// extraction with null.
				for(String qname : typeStrings)
				{
					String prefix = QNameUtility.getPrefix(qname);
					String localName = QNameUtility.getLocalName(qname);
					String namespaceURI = typesElement.lookupNamespaceURI(prefix);
					if(namespaceURI == null){
						LOGGER.severe("Unresolved namespace in '" + qname + "'!");
						return null;
					}
					QName typeQName = new QName(namespaceURI, localName);
					types.add(typeQName);
				}
			}
			// Device versus service is decided from the parsed types alone; with no Types element
			// the list is empty.
			isDevice = containsDeviceType(types);
			if(scopesElement != null){
				String scopesString = scopesElement.getTextContent();
				String[] scopeStrings = StringUtility.getTokens(scopesString);
				scopes = Arrays.asList(scopeStrings);
			}else{
				// A missing Scopes element gives an empty list rather than null.
				scopes = Collections.emptyList();
			}
			service = processNewService(isDevice, serviceAddress, uuid, types, scopes);
		}
		return service;
	}

	/**
	 * Extracts every ProbeMatch in the body and notifies each search listener once per endpoint:
	 * as a device when its types contain a device type, and as a service otherwise. Endpoints that
	 * were already known are reported again, because extractService returns them too.
	 */
	private void handleProbeMatches(Element envelope, DpwsVersion dpwsVersion)throws SOAPException
	{
		Element body = XMLUtility.getChildElementByName(envelope, "*", "Body");
		QName matchesElemName, matchElemName;
		switch(dpwsVersion)
		{
		case DPWS_2006:
			matchesElemName = WSDiscovery2005.Schema.PROBE_MATCHES_ELEM;
			matchElemName = WSDiscovery2005.Schema.PROBE_MATCH_ELEM;
			break;
		default:
			matchesElemName = WSDiscovery2009.Schema.PROBE_MATCHES_ELEM;
			matchElemName = WSDiscovery2009.Schema.PROBE_MATCH_ELEM;
			break;

		}

		Element matchesElement = XMLUtility.getChildElementByName(body, matchesElemName);
		List<Element> matchElements = XMLUtility.getChildElementsByName(matchesElement, matchElemName);
		for(Element matchElement : matchElements)
		{
			TargetService service = extractService(matchElement, dpwsVersion);
			if(service != null)
			{
				// The classification is recomputed from the stored types, which for a known
				// endpoint are the ones recorded when it was first seen.
				boolean isDevice = containsDeviceType( service.getTypes() );
				for(SearchListener listener : getSearchListeners())
				{
					if(isDevice){
						listener.onDeviceFound((DeviceData)service);
					}else{
						listener.onServiceFound((ServiceData)service);
					}
				}
			}
		}
	}
}
