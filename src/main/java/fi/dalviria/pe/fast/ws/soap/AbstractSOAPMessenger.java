package fi.dalviria.pe.fast.ws.soap;

import fi.dalviria.pe.fast.orchestrationtools.utilities.dom.NamespaceContextImpl;
import fi.dalviria.pe.fast.orchestrationtools.utilities.dom.XMLUtility;
import fi.dalviria.pe.fast.ws.constants.MetadataExchangeWsdlConstants;
import fi.dalviria.pe.fast.ws.constants.WSAddressingRecommendation;
import fi.dalviria.pe.fast.ws.constants.WSAddressingSubmission;
import fi.dalviria.pe.socrades.dpws.wsdltest.ServiceData;
import fi.dalviria.pe.socrades.dpws.wsdltest.metadata.Metadata;
import fi.dalviria.pe.socrades.dpws.wsdltest.metadata.MetadataSection;
import fi.dalviria.pe.socrades.dpws.wsdltest.metadata.reader.MetadataParser;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.BindingOperation;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Message;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Operation;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.OperationType;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Service;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.WSDLData;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.parser.WSDLReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.EventListenerList;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This SOAPMessenger ancestor class provides all basic functionality
 * required by the SOAPMessenger interface.
 *
 */
public abstract class AbstractSOAPMessenger implements SOAPMessenger {

	private static final Logger LOGGER = Logger.getLogger(
                AbstractSOAPMessenger.class.getPackage().getName());
	
        /**
         * Time-out in milliseconds: 15 * 60 * 1000 = 900000, that is 15 minutes.
         */
        public static final int DEFAULT_TIME_OUT = 15 * 60 * 1000; // 15min
        
        private static final String ACTION_PATH_EXPRESSION = "/soap:Envelope/soap:Header/wsa:Action";
        private static final String WSA_PREFIX = "wsa";
        private static final String SOAP_PREFIX = "soap";
	/**
	 * Static, so setting the addressing version on any instance changes the Action name used by
	 * every instance's static getActionPath(Node).
	 */
	private static QName actionElem;
	
	private boolean debugMode = false;
	private long invocationTimeOut = DEFAULT_TIME_OUT;
	private EventListenerList messageListeners = new EventListenerList();
	private XPath xpath;
        private NamespaceContextImpl nsContext;
	private XPathExpression actionExpression;
	private WSAddressingVersion wsAddressingVersion = WSAddressingVersion.WSA_SUBMISSION;
	
	/**
	 * Creates a new AbstractSOAPMessenger with the given WS-Addressing version.
	 * @param wsaVersion WS-Adressing version.
	 */
	public AbstractSOAPMessenger(WSAddressingVersion wsaVersion) {
		// The namespace context is attached before any mapping is added; mappings added later,
		// such as the wsa prefix, are still seen because the same context object is kept.
		XPathFactory xPathFactory = XPathFactory.newInstance();
		xpath = xPathFactory.newXPath();
                nsContext = new NamespaceContextImpl();
		xpath.setNamespaceContext(nsContext);
                // The soap prefix defaults to the SOAP 1.2 envelope namespace;
                // getActionPath(byte[], String) rebinds it per call.
                nsContext.addNamespaceMapping(SOAP_PREFIX, "http://www.w3.org/2003/05/soap-envelope");
                //
                setAddressingVersion(wsaVersion);
		//
		try {
			// Compiled after setAddressingVersion so the wsa prefix is already mapped; a compile
			// failure here means the constant expression itself is broken.
			actionExpression = xpath.compile(ACTION_PATH_EXPRESSION);
		} catch(XPathExpressionException xpee) {
			throw new IllegalStateException(xpee);
		}		
	}
	@Override
	public WSAddressingVersion getAddressingVersion() {
		return this.wsAddressingVersion;
	}
	@Override
	public void setAddressingVersion(WSAddressingVersion addressingVersion) {
		this.wsAddressingVersion = addressingVersion;
                // Any other enum value leaves actionElem and the wsa prefix mapping unchanged.
                switch(this.wsAddressingVersion) {
                    case WSA_SUBMISSION:
                        AbstractSOAPMessenger.actionElem = WSAddressingSubmission.ACTION_ELEM;
                        this.nsContext.addNamespaceMapping(WSA_PREFIX, "http://schemas.xmlsoap.org/ws/2004/08/addressing");
                        break;
                    case WSA_RECOMMENDATION:
                        AbstractSOAPMessenger.actionElem = WSAddressingRecommendation.ACTION_ELEM;
                        this.nsContext.addNamespaceMapping(WSA_PREFIX, "http://www.w3.org/2005/08/addressing");
                        break;
                }
	}

	/**
	 * Returns the 'Action' element value that is a child of the 'Header' element 
         * with the given soapContent byte[] using the given soapEnvelopeNs as a 
         * namespace.
         * 
	 * @param soapContent
	 * @return
	 */
	public String getActionPath(final byte []soapContent, final String soapEnvelopeNs) {
                String action = null;
		final ByteArrayInputStream bais = new ByteArrayInputStream(soapContent);
		final InputSource source = new InputSource(bais);
                // Rebinds the shared soap prefix, so the Action expression compiled below matches the
                // caller's envelope namespace; the binding stays for later calls on this instance.
                this.nsContext.addNamespaceMapping(SOAP_PREFIX, soapEnvelopeNs);

		try {
			// DOCTYPE declarations are rejected to keep external entities out.
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			factory.setExpandEntityReferences(false);
			Document document = factory.newDocumentBuilder().parse(source);
			// Evaluates to an empty string, not null, when no Action element exists.
			actionExpression = xpath.compile(ACTION_PATH_EXPRESSION);
			action = actionExpression.evaluate(document);
		} catch(XPathExpressionException xpee) {
			xpee.printStackTrace();
                        return null;
		} catch(ParserConfigurationException | SAXException | IOException pe) {
			pe.printStackTrace();
                        return null;
		}
                // Surrounding whitespace in the element text is dropped, e.g. " urn:a " becomes
                // "urn:a".
                if(action != null) {
                    action = action.trim();
                }
		return action;
                
	}	
	
	/**
	 * Gives the correct action path for the given {@link BindingOperation}
	 * @param bindingOperation
	 * @return Correct action path
	 */
	public static String getActionPath(final BindingOperation bindingOperation) {
		Operation wsdlOperation = bindingOperation.getOperation();
		String actionPath = wsdlOperation.getActionPath();
		String soapAction = bindingOperation.getSoapActionURI();
		// A SOAP action from the binding takes precedence over the WS-Addressing action of the
		// operation.
		if (soapAction != null) {
			if (!soapAction.equals(actionPath)) {
				LOGGER.info("Action path overwritten by the SOAP action path, as it is different to the WSA action!");
			}
			actionPath = soapAction;
		}
		return actionPath;
	}	
	
	/**
         * Returns the 'Action' element value that is a child of the given 
         * xml envelope element.
         * 
	 * @param envelope
	 * @return
	 */
	public static String getActionPath(final Node envelope) {
		String actionPath = null;
		// Matches a Header child in any namespace, so both SOAP 1.1 and 1.2 envelopes work.
		Element headers = XMLUtility.getChildElementByName(envelope, "*", "Header");
		Element actionElement = XMLUtility.getChildElementByName(headers, actionElem);
		if (actionElement == null) {
			actionElement = XMLUtility.getChildElementByName(headers, actionElem);
		}
		if (actionElement != null) {
			actionPath = actionElement.getTextContent();
		}
		return actionPath;
	}	
	
	/**
	 * Returns null when the operation has no input message.
	 */
	public static String getInputActionPath(final BindingOperation bindingOperation) {
		Message inputMessage = bindingOperation.getOperation().getInputMessage();
		if (inputMessage == null) {
			return null;
		}
		return inputMessage.getAction();
	}
	
	/**
	 * Returns null when the operation has no output message, e.g. a one-way operation.
	 */
	public static String getOutputActionPath(final BindingOperation bindingOperation) {
		Message outputMessage = bindingOperation.getOperation().getOutputMessage();
		if (outputMessage == null) {
			return null;
		}
		return outputMessage.getAction();
	}

	/**
	 * TODO: Move this into a separate utility class as this is not related to xpath expressions
	 * Gives the 'Action' value
	 * - which is a child of 'Header' - with the given message.
	 * @param message
	 * @return
	 */
	public static String getActionPath(final SOAPMessage message) {
		try {
			SOAPHeader header = message.getSOAPPart().getEnvelope().getHeader();
			return getActionPath(header);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Caught exception!", e);
			return null;
		}
	}

	public static String getActionPath(final SOAPEnvelope envelope) {
		try {
			SOAPHeader header = envelope.getHeader();
			return getActionPath(header);
		} catch (SOAPException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Gives the WS-Addressing 'Action' value of the given header, trying the
	 * submission version first and the recommendation version second.
	 * @param header
	 * @return
	 */
	public static String getActionPath(final SOAPHeader header) {
		if (header == null) {
			return null;
		}
		// The submission namespace wins when a header carries both versions.
		String action = getSoapHeaderValue(WSAddressingSubmission.ACTION_ELEM, header);
		if (action == null) {
			action = getSoapHeaderValue(WSAddressingRecommendation.ACTION_ELEM, header);
		}
		return action;
	}	
	
	private static String getSoapHeaderValue(QName actionName, SOAPHeader header) {
		// Searches all descendants of the header, and only the first match is used.
		NodeList actionElements = header.getElementsByTagNameNS(actionName.getNamespaceURI(), actionName.getLocalPart());
		Node actionElement = actionElements.item(0);
		if (actionElement == null) {
			return null;
		}
		Node textNode  = actionElement.getFirstChild();
		// Assumes the first child is a text node holding the value; an empty Action element leaves
		// no child to read.
		if (textNode == null) {
			return "";
		}
		return textNode.getNodeValue().trim();
	}

	public static String getSoapHeaderValue(QName actionName, SOAPMessage message) {
		SOAPHeader header = null;
		try {
			SOAPEnvelope envelope = message.getSOAPPart().getEnvelope();
			header = envelope.getHeader();
			return getSoapHeaderValue(actionName, header);
		} catch (SOAPException se) {
			return null;
		}
	}	
	
	public static String getMessageBodyAsString(final SOAPMessage message) {
		try {
			SOAPBody body = message.getSOAPBody();
			return getMessageBodyAsString(body);
		} catch(SOAPException soape) {
			soape.printStackTrace();
			return null;
		}
	}
	
	public static String getMessageBodyAsString(final SOAPEnvelope envelope) {
		try {
			SOAPBody body = envelope.getBody();
			return getMessageBodyAsString(body);
		} catch(SOAPException soape) {
			soape.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Only element children are concatenated; whitespace text and comments between them are
	 * dropped. An empty body gives an empty string.
	 */
	protected static String getMessageBodyAsString(final SOAPBody body) {
		NodeList childNodes = body.getChildNodes();
		StringBuilder builder = new StringBuilder();
		for(int i=0; i<childNodes.getLength(); i++) {
			Node node = childNodes.item(i);
			if ( node.getNodeType() == Node.ELEMENT_NODE) {
				String nodeAsString = XMLUtility.getNodeAsString(node);
                                builder.append(nodeAsString);
			}
		}
		return builder.toString();
	}
	
	//
	// Event Notification:
	//
	/**
	 * Adds a new {@link MessageListener} to this AbstractSOAPMessenger
	 * @param listener
	 */
	@Override
	public void addMessageListener(final MessageListener listener) {
		messageListeners.add(MessageListener.class, listener);
	}
	
	/**
	 * Removes the given the given {@link MessageListener}
	 * @param listener
	 */
	@Override
	public void removeMessageListener(final MessageListener listener) {
		messageListeners.remove(MessageListener.class, listener);
	}
	
	/**
	 * Fires a {@link MessageEvent}.
	 * @param serviceAddress
	 * @param outEnvelope
	 * @param isIncoming
	 */
	protected void fireMessageEvent(final String serviceAddress, final SOAPEnvelope outEnvelope, final boolean isIncoming) {
		long time = System.currentTimeMillis();
		Object[] listenerList = messageListeners.getListenerList();
		MessageEvent event = null;
		// The listener list stores class and listener in pairs, so the walk steps by two from the
		// end, notifying the most recently added listener first.
		for (int i = listenerList.length-2; i >= 0; i -= 2) {
			Object listenerClass = listenerList[i];
			if (listenerClass == MessageListener.class) {
				MessageListener listener = (MessageListener)listenerList[i+1];
				// One event is created lazily and shared by all listeners, so none is built when
				// nobody listens.
				if (event == null) {
					event = new MessageEvent(time, outEnvelope, isIncoming, serviceAddress);
				}
				try {
					listener.handleMessage(event);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public boolean isDebugMode() {
		return debugMode;
	}
	@Override
	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}
	@Override
	public void setInvocationTimeOut(long invocationTimeOut) {
		this.invocationTimeOut = invocationTimeOut;		
	}
	@Override
	public long getInvocationTimeOut() {
		return this.invocationTimeOut;
	}
	
	/**
	 * Asks for the service metadata via the http://schemas.xmlsoap.org/ws/2004/09/transfer/Get 
	 * message of the given serviceAddress.
	 * @param serviceAddress 
	 * @return SOAPEnvelope if the request is successful, otherwise null.
	 * Also null when a callback is given, as the request is then asynchronous.
	 */
	@Override
	public SOAPEnvelope requestMetadata(final String serviceAddress, InvocationCallback callback) {
		try {
                    return invokeWSDLOperation(
				serviceAddress,
				"http://schemas.xmlsoap.org/ws/2004/09/transfer/Get", 
                                "http://www.w3.org/2003/05/soap-envelope",
				OperationType.REQUEST_RESPONSE,
				null, callback);
		} catch(InvocationFault if1) {
			// If we did not get the metadata request through normal transfer 'Get', try mex 'GetMetadata':
			LOGGER.log(Level.SEVERE, "No Get response from {0}: ''{1}'' -> Trying GetMetadata request instead.", 
				new Object[]{serviceAddress, if1.getMessage()});				
			QName qName = MetadataExchangeWsdlConstants.Schema2.GET_METADATA_ELEM;
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			builderFactory.setNamespaceAware(true);
			builderFactory.setValidating(false);
			try {
				DocumentBuilder documentBuilder = builderFactory.newDocumentBuilder();
				Document document = documentBuilder.newDocument();
				// The GetMetadata request body is an empty element with no children.
				Element bodyElement = document.createElementNS(qName.getNamespaceURI(), qName.getLocalPart());
				List<Element> parameters = Arrays.asList(bodyElement);				
				String actionPath = "http://schemas.xmlsoap.org/ws/2004/09/mex/GetMetadata/Request";
                                String bindingType = "http://www.w3.org/2003/05/soap-envelope";
				OperationType operationType =  OperationType.REQUEST_RESPONSE;
				return invokeWSDLOperation(serviceAddress, actionPath, bindingType, operationType, parameters, callback);
			} catch(ParserConfigurationException | InvocationFault if2) {
				LOGGER.severe("No GetMetadata response from " + serviceAddress + ": " + if2.getMessage());
				return null;
			}
		}
	}	
	
	/**
	 * Creates a new {@link ServiceData} for the given serviceAddress.
	 * Note that this requests the service metadata and parses its
	 * WSDL only if the WSDL is inlined in the metadata.
	 * 
	 * @return new {@link ServiceData} or null if the metadata could not be
	 * obtained or holds no WSDL.
	 */
	@Override
	public ServiceData createServiceData(final String serviceAddress) {
		return createServiceData(serviceAddress, new ArrayList<QName>(), false);
	}	
	/**
	 * Creates a new {@link ServiceData} for the given serviceAddress.
	 * Note that this requests the service metadata and parses an inlined WSDL;
	 * a WSDL given by location is read only if readWSDL is true.
	 * 
	 * @param serviceAddress Service address to connect to.
	 * @param readWSDL Do we read the WSDL from its location.
	 * @return new {@link ServiceData} or null if the metadata could not be
	 * obtained or holds no WSDL.
	 */
	@Override
	public ServiceData createServiceData(final String serviceAddress, boolean readWSDL) {
		return createServiceData(serviceAddress, new ArrayList<QName>(), readWSDL);
	}	
	/**
	 * Creates a new {@link ServiceData} for the given serviceAddress and 
	 * types. Note that this requests the service metadata and parses an
	 * inlined WSDL; a WSDL given by location is read only if readWSDL is true.
	 * 
	 * @return new {@link ServiceData} or null if the metadata could not be
	 * obtained or holds no WSDL.
	 */
	@Override
	public ServiceData createServiceData(final String serviceAddress, 
			final List<QName> types, final boolean readWSDL) {
		Metadata metadata = null;
		// Always synchronous, since no callback is passed.
		SOAPEnvelope wsdlResponse = requestMetadata(serviceAddress, null);
		if (wsdlResponse == null) {
			LOGGER.severe("Failed to retrieve service metadata from endpoint URI '" + serviceAddress + "'!");
			return null;
		}
		metadata = MetadataParser.processMetadataResponse(wsdlResponse);
		if (metadata == null) {
			LOGGER.info("Failed to parse metadata from '" + serviceAddress + "'!");
			return null;
		}
		//
		// Gather the Location and wsdl:inline data from the WSDL section of the Metadata.
		//
		List<MetadataSection> wsdlSections = metadata.getMetadataSections();
		// Only an empty section list stops here; sections of other dialects are filtered below.
		if (wsdlSections.isEmpty()) {
			LOGGER.warning("Ignoring a service without a WSDL definition!");
			return null;
		}
		String wsdlLoc = null;
		byte []inlineWSDL = null;
		String wsdlDialect = "http://schemas.xmlsoap.org/wsdl/";
		for (MetadataSection wsdlSection : wsdlSections) {
			String dialect = wsdlSection.getDialect();
			// The dialect may also be given without the trailing '/'.
			if (wsdlDialect.equals(dialect) ||
				wsdlDialect.substring(0, wsdlDialect.length() - 1).equals(dialect) ) {
				//
				// Found a WSDL section, try to get Location or inline for it:
				//
				wsdlLoc = wsdlSection.getLocation();
				inlineWSDL = wsdlSection.getInlineData();
				// The first WSDL section having a location or inline data wins; later sections are
				// ignored.
				if (wsdlLoc != null || inlineWSDL != null) {
					break;
				}
			}
		}
		//
		// Create a new ServiceData with the obtained Location or set it as the inlineWSDL if supplied.
		//
		ServiceData service = new ServiceData(wsdlLoc, types, serviceAddress);
		if (inlineWSDL == null && wsdlLoc == null) {
			return null;
		}
		// With only a location, the WSDL is fetched only if readWSDL is set, and the service is
		// returned either way.
		if (inlineWSDL == null) {
			if (readWSDL) {
				service.getWsdlFrom(wsdlLoc);
			}
			return service;
		}
		//
		// Got the WSDL from inline data:
		//
		WSDLReader wsdlReader = new WSDLReader();
		WSDLData wsdl = null;
		try {
			wsdl = wsdlReader.readWSDLFile(new ByteArrayInputStream(inlineWSDL));
		} catch (Exception e) {
			e.printStackTrace();
			// An unreadable inline WSDL still yields a ServiceData, just without a Service set.
			return service;
		}
		Collection<Service> wsdlServices = wsdl.getServices().values();
		if (wsdlServices.isEmpty()) {
			return service;
		}
		// Only the first WSDL service is kept when the WSDL defines several.
		Service wsdlService = wsdlServices.iterator().next(); // Use the first one.
		service.setService(wsdlService);
		return service;		
	}	
	
	private SOAPEnvelope invokeWSDLOperation(final String serviceAddress, final String actionPath, 
			final String bindingType, final OperationType operationType, final List<Element> parameters,
			final InvocationCallback callback) throws InvocationFault {
		// With a callback, the call is asynchronous and the result reaches the callback, so null
		// is returned.
		if (callback == null) {
			return invokeWSDLOperation(
					serviceAddress, actionPath, bindingType,
					operationType, parameters);
		} else {
			invokeWSDLOperationAsynchronously(
					serviceAddress, actionPath, bindingType,
					operationType, parameters, callback);
			return null;
		}
	}
}
