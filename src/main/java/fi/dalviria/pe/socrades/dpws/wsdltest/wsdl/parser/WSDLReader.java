/*
 * Parses a WSDL 1.1 document from a URL or a stream into a namespace-aware DOM, then walks its
 * root in a fixed order: imports, schemas, messages, port types, partner link types, bindings and
 * services. Each later step looks up, by QName, what earlier steps stored in one shared
 * ReadContext, which imported documents fill too; the visited set lets each location be read only
 * once. A reference that cannot be resolved, or a document that cannot be read, becomes a
 * ParseException, and createWsdlData finally packs the collected maps with the serialized root
 * document.
 */
package fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.parser;

import fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException;
import fi.dalviria.pe.fast.orchestrationtools.utilities.dom.XMLUtility;
import fi.dalviria.pe.fast.orchestrationtools.utilities.string.QNameUtility;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDElement;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDType;
import fi.dalviria.pe.fast.orchestrationtools.xsd.parser.XMLSchema;
import fi.dalviria.pe.fast.orchestrationtools.xsd.parser.XSDKnowledgeBase;
import fi.dalviria.pe.fast.ws.constants.SAWSDLUtilities;
import fi.dalviria.pe.fast.ws.constants.WSEventingRecommendation;
import fi.dalviria.pe.fast.ws.constants.WSEventingSubmission;
import fi.dalviria.pe.socrades.dpws.wsdltest.PartnerLinkType;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Binding;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.BindingOperation;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Message;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.MessagePart;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.MessageType;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Operation;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.OperationType;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.ParameterType;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Port;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.PortType;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Service;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.WSDLData;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.SOAPConstants;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.xml.sax.SAXException;

/**
 * Reads a WSDL 1.1 document into a {@link WSDLData}: the embedded XML schemas (into one
 * {@link XSDKnowledgeBase}), messages, port types, bindings, services and WS-BPEL partner link
 * types, with the SAWSDL annotations. Imported WSDL documents are read into the same WSDLData.
 */
public class WSDLReader {

	private static final Logger LOGGER = Logger.getLogger(WSDLReader.class.getPackage().getName());

	/** The WS-Addressing namespaces whose Action attribute gives the action of a message. */
	private static final Set<String> WSA_ACTION_NAMESPACES = new HashSet<String>(java.util.Arrays.asList(
			"http://schemas.xmlsoap.org/ws/2004/08/addressing",
			"http://www.w3.org/2005/08/addressing",
			"http://www.w3.org/2006/05/addressing/wsdl",
			"http://www.w3.org/2007/05/addressing/metadata"));

	private static final String WSA_ACTION_ATTR = "Action";

	/**
	 * Shared by every read; DocumentBuilderFactory is not guaranteed thread-safe, so parse only
	 * calls newDocumentBuilder under a lock on it, and each parse gets its own builder.
	 */
	private final DocumentBuilderFactory builderFactory;

	public WSDLReader() {
		builderFactory = DocumentBuilderFactory.newInstance();
		// Namespace awareness is needed because every element and attribute check here compares
		// namespace URI and local name, and getLocalName returns null for nodes built by a parser
		// that is not namespace aware.
		builderFactory.setNamespaceAware(true);
		try {
			// External entities and external DTDs are switched off, so parsing never fetches
			// resources named inside the document; if the parser does not recognise one of these
			// features, construction fails with IllegalStateException.
			builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException("Cannot configure the XML parser.", e);
		}
		builderFactory.setXIncludeAware(false);
	}

	/**
	 * Reads the WSDL document at the given URI.
	 * 
	 * @param uri the URI (URL) of the WSDL document
	 * @return the WSDL model
	 * @throws ParseException if the document cannot be read or is not a valid WSDL 1.1 document
	 */
	public WSDLData readWSDLFile(String uri) throws ParseException {
		try {
			// A string without a scheme, such as "service.wsdl", is not a valid URL and ends here
			// as a ParseException.
			return readWSDLFile(new URL(uri));
		} catch (MalformedURLException e) {
			throw new ParseException("Invalid WSDL URL '" + uri + "'.", e);
		}
	}

	/**
	 * Reads the WSDL document at the given URL. Relative imports are resolved against it, and it
	 * becomes the file URL of the result.
	 */
	public WSDLData readWSDLFile(URL url) throws ParseException {
		ReadContext context = new ReadContext();
		Element definitions = parse(url);
		// The root URL is marked visited before its imports are read, so an import that points
		// back to the root is skipped instead of recursing forever.
		context.visited.add(url.toString());
		readDefinitions(definitions, url.toString(), context);
		return context.createWsdlData(definitions, url.toString());
	}

	/**
	 * Reads a WSDL document from a stream, for example an inline WSDL from a metadata section.
	 * The result has no file URL, and relative imports are resolved against the working
	 * directory.
	 */
	public WSDLData readWSDLFile(InputStream inputStream) throws ParseException {
		ReadContext context = new ReadContext();
		// No system id is passed, so the parser has no base for relative references, and
		// readImport resolves relative locations against the bare "file:" URL.
		Element definitions = parse(inputStream, null);
		readDefinitions(definitions, null, context);
		return context.createWsdlData(definitions, null);
	}

	// PARSING
	// ************************************************************************

	private Element parse(URL url) throws ParseException {
		// try-with-resources closes the stream on success and failure; only an IOException from
		// opening or closing is wrapped here, while a ParseException from the inner parse passes
		// through unchanged.
		try (InputStream inputStream = url.openStream()) {
			return parse(inputStream, url.toString());
		} catch (IOException e) {
			throw new ParseException("Cannot read WSDL document '" + url + "'.", e);
		}
	}

	private Element parse(InputStream inputStream, String systemId) throws ParseException {
		try {
			DocumentBuilder builder;
			synchronized (builderFactory) {
				builder = builderFactory.newDocumentBuilder();
			}
			// Given a system id, the parser can resolve relative references and name the document
			// in its errors.
			Document document = systemId == null ? builder.parse(inputStream) : builder.parse(inputStream, systemId);
			return document.getDocumentElement();
		} catch (ParserConfigurationException | SAXException | IOException e) {
			throw new ParseException("Cannot parse WSDL document" + (systemId == null ? "" : " '" + systemId + "'") + ".", e);
		}
	}

	private void readDefinitions(Element definitions, String baseUrl, ReadContext context) throws ParseException {
		// Checks the root of the main document and of every imported document that is not a
		// schema.
		if (!isElement(definitions, WSDL_1_1_Constants.DEFINITIONS_ELEM)) {
			throw new ParseException("The document is not a WSDL 1.1 document: its root element is "
					+ QNameUtility.createQName(definitions) + ".");
		}
		String targetNamespace = definitions.getAttribute(WSDL_1_1_Constants.TARGET_NAMESPACE_ATTR);
		// The first document read sets the context namespace, and the root sets it before its
		// import loop, so the root's namespace wins; definitions of each document are still named
		// in that document's own namespace.
		if (context.targetNamespace == null) {
			context.targetNamespace = targetNamespace;
		}

		// Imports come first, so messages, port types and bindings of this document can refer to
		// definitions of imported ones; the reverse fails, because an imported document is read
		// before the importer's own definitions exist.
		for (Element importElement : XMLUtility.getChildElementsByName(definitions, WSDL_1_1_Constants.IMPORT_ELEM)) {
			readImport(importElement, baseUrl, context);
		}
		for (Element typesElement : XMLUtility.getChildElementsByName(definitions, WSDL_1_1_Constants.TYPES_ELEM)) {
			// The shared knowledge base's base URI is reset to this document before its schemas
			// are read, since an import read just before may have set it to another document; for
			// a stream root it becomes null.
			context.schemas.setBaseUri(baseUrl);
			for (Element schemaElement : XMLUtility.getChildElementsByName(typesElement, XMLSchema.SCHEMA_ELEM)) {
				context.schemas.readSchema(schemaElement);
			}
		}
		// Messages come after the schemas because readMessage looks up part elements and types in
		// them; port types come after messages, and bindings and services after port types and
		// bindings, for the same reason.
		for (Element messageElement : XMLUtility.getChildElementsByName(definitions, WSDL_1_1_Constants.MESSAGE_ELEM)) {
			MessageType messageType = readMessage(messageElement, targetNamespace, context);
			// Keyed by QName; a later definition with the same name replaces an earlier one, and
			// the same holds for port types, bindings and services.
			context.messageTypes.put(messageType.getName(), messageType);
		}
		for (Element portTypeElement : XMLUtility.getChildElementsByName(definitions, WSDL_1_1_Constants.PORT_TYPE_ELEM)) {
			PortType portType = readPortType(portTypeElement, targetNamespace, context);
			context.portTypes.put(portType.getName(), portType);
		}
		for (Element linkTypeElement : XMLUtility.getChildElementsByName(definitions, BpelPartnerLinkType.PARTNER_LINK_TYPE_ELEM)) {
			readPartnerLinkType(linkTypeElement, context);
		}
		for (Element bindingElement : XMLUtility.getChildElementsByName(definitions, WSDL_1_1_Constants.BINDING_ELEM)) {
			Binding binding = readBinding(bindingElement, targetNamespace, context);
			context.bindings.put(binding.getName(), binding);
		}
		for (Element serviceElement : XMLUtility.getChildElementsByName(definitions, WSDL_1_1_Constants.SERVICE_ELEM)) {
			Service service = readService(serviceElement, targetNamespace, context);
			context.services.put(service.getName(), service);
		}
	}

	/**
	 * Reads an imported WSDL document, or an XML schema imported with wsdl:import, into the
	 * context. Each location is read once.
	 */
	private void readImport(Element importElement, String baseUrl, ReadContext context) throws ParseException {
		String location = importElement.getAttribute(WSDL_1_1_Constants.LOCATION_ATTR);
		if (location.isEmpty()) {
			LOGGER.warning("Ignoring a WSDL import without a location (namespace '"
					+ importElement.getAttribute(WSDL_1_1_Constants.NAMESPACE_ATTR) + "').");
			return;
		}
		URL importUrl;
		try {
			// A location that is already absolute, such as an http URL, ignores the base; a
			// relative one is resolved against the importing document, or against "file:" when
			// that has no URL.
			importUrl = baseUrl == null ? new URL(new URL("file:"), location) : new URL(new URL(baseUrl), location);
		} catch (MalformedURLException e) {
			throw new ParseException("Invalid WSDL import location '" + location + "'.", e);
		}
		// Set.add returns false for a URL string already present, so cyclic imports such as A to B
		// to A, or two documents importing the same C, read each location once.
		if (!context.visited.add(importUrl.toString())) {
			return;
		}
		Element importedRoot = parse(importUrl);
		// An import may name a schema directly; it is read into the shared knowledge base with its
		// own URL as base, and anything else must be a wsdl:definitions root.
		if (isElement(importedRoot, XMLSchema.SCHEMA_ELEM)) {
			context.schemas.setBaseUri(importUrl.toString());
			context.schemas.readSchema(importedRoot);
		} else {
			readDefinitions(importedRoot, importUrl.toString(), context);
		}
	}

	private MessageType readMessage(Element messageElement, String targetNamespace, ReadContext context) throws ParseException {
		// Named in the namespace of the document being read, which for an imported document can
		// differ from the context namespace.
		QName name = new QName(targetNamespace, messageElement.getAttribute(WSDL_1_1_Constants.NAME_ATTR));
		List<MessagePart> parts = new ArrayList<MessagePart>();
		for (Element partElement : XMLUtility.getChildElementsByName(messageElement, WSDL_1_1_Constants.PART_ELEM)) {
			String partName = partElement.getAttribute(WSDL_1_1_Constants.NAME_ATTR);
			List<URI> modelReferences = getModelReferences(partElement);
			List<String> liftingMappings = getListAttribute(partElement, SAWSDLUtilities.LIFTING_MAPPING_ATTRIBUTE);
			List<String> loweringMappings = getListAttribute(partElement, SAWSDLUtilities.LOWERING_MAPPING_ATTRIBUTE);
			String elementName = partElement.getAttribute(WSDL_1_1_Constants.ELEMENT_ATTR);
			String typeName = partElement.getAttribute(WSDL_1_1_Constants.TYPE_ATTR);
			// When a part has both attributes, element wins and type is ignored.
			if (!elementName.isEmpty()) {
				QName elementQName = QNameUtility.parseQName(elementName, partElement);
				XSDElement element = context.schemas.findElement(elementQName);
				if (element == null) {
					throw new ParseException("Message part '" + partName + "' of message " + name
							+ " refers to an unknown element " + elementQName + ".");
				}
				parts.add(new MessagePart(partName, element, context.schemas, modelReferences, liftingMappings, loweringMappings));
			} else if (!typeName.isEmpty()) {
				QName typeQName = QNameUtility.parseQName(typeName, partElement);
				XSDType type = context.schemas.findType(typeQName);
				if (type == null) {
					throw new ParseException("Message part '" + partName + "' of message " + name
							+ " refers to an unknown type " + typeQName + ".");
				}
				parts.add(new MessagePart(partName, type, context.schemas, modelReferences, liftingMappings, loweringMappings));
			} else {
				throw new ParseException("Message part '" + partName + "' of message " + name
						+ " has neither an element nor a type.");
			}
		}
		return new MessageType(name, parts);
	}

	private PortType readPortType(Element portTypeElement, String targetNamespace, ReadContext context) throws ParseException {
		QName name = new QName(targetNamespace, portTypeElement.getAttribute(WSDL_1_1_Constants.NAME_ATTR));
		List<Operation> operations = new ArrayList<Operation>();
		for (Element operationElement : XMLUtility.getChildElementsByName(portTypeElement, WSDL_1_1_Constants.OPERATION_ELEM)) {
			operations.add(readOperation(operationElement, context));
		}
		PortType portType = new PortType(name, operations, getModelReferences(portTypeElement));
		// The eventSource attribute is accepted in either WS-Eventing namespace; when it is absent
		// getAttribute returns null, and Boolean.parseBoolean(null) gives false, as does any value
		// other than "true" in any letter case.
		String eventSource = getAttribute(portTypeElement, WSEventingSubmission.Schema1.EVENT_SOURCE_ATTR,
				WSEventingSubmission.TARGET_NAMESPACE, WSEventingRecommendation.TARGET_NAMESPACE);
		portType.setEventSource(Boolean.parseBoolean(eventSource));
		return portType;
	}

	/**
	 * The operation type follows from which of wsdl:input and wsdl:output are present and which
	 * comes first. Messages without a name attribute get the default names of WSDL 1.1
	 * (section 2.4.5).
	 */
	private Operation readOperation(Element operationElement, ReadContext context) throws ParseException {
		String name = operationElement.getAttribute(WSDL_1_1_Constants.NAME_ATTR);
		Element inputElement = XMLUtility.getChildElementByName(operationElement, WSDL_1_1_Constants.INPUT_ELEM);
		Element outputElement = XMLUtility.getChildElementByName(operationElement, WSDL_1_1_Constants.OUTPUT_ELEM);

		OperationType operationType;
		String inputName;
		String outputName;
		if (inputElement != null && outputElement != null) {
			// The DOCUMENT_POSITION_FOLLOWING bit is set when output comes after input; for an
			// operation "Get" with input then output this gives REQUEST_RESPONSE with default
			// names "GetRequest" and "GetResponse", and output then input gives SOLICIT_RESPONSE
			// with input "GetResponse" and output "GetSolicit".
			boolean inputFirst = (inputElement.compareDocumentPosition(outputElement)
					& Element.DOCUMENT_POSITION_FOLLOWING) != 0;
			if (inputFirst) {
				operationType = OperationType.REQUEST_RESPONSE;
				inputName = name + "Request";
				outputName = name + "Response";
			} else {
				operationType = OperationType.SOLICIT_RESPONSE;
				inputName = name + "Response";
				outputName = name + "Solicit";
			}
		} else if (inputElement != null) {
			operationType = OperationType.ONE_WAY;
			// A single-message operation takes the operation name itself as the default message
			// name.
			inputName = name;
			outputName = null;
		} else if (outputElement != null) {
			operationType = OperationType.NOTIFICATION;
			inputName = null;
			outputName = name;
		} else {
			throw new ParseException("Operation '" + name + "' has neither an input nor an output.");
		}

		Message input = inputElement == null ? null : readOperationMessage(inputElement, inputName, ParameterType.INPUT, context);
		Message output = outputElement == null ? null : readOperationMessage(outputElement, outputName, ParameterType.OUTPUT, context);
		// LinkedHashMap keeps the faults in document order; a fault without a name attribute gets
		// a null name, and faults with the same name replace each other.
		Map<String, Message> faults = new LinkedHashMap<String, Message>();
		for (Element faultElement : XMLUtility.getChildElementsByName(operationElement, WSDL_1_1_Constants.FAULT_ELEM)) {
			Message fault = readOperationMessage(faultElement, null, ParameterType.FAULT, context);
			faults.put(fault.getName(), fault);
		}
		return new Operation(name, operationType, input, output, faults, getModelReferences(operationElement));
	}

	private Message readOperationMessage(Element element, String defaultName, ParameterType type, ReadContext context) throws ParseException {
		String name = element.getAttribute(WSDL_1_1_Constants.NAME_ATTR);
		// A default name is used only when the name attribute is missing or empty.
		if (name.isEmpty()) {
			name = defaultName;
		}
		String messageName = element.getAttribute(WSDL_1_1_Constants.MESSAGE_ATTR);
		QName messageQName = QNameUtility.parseQName(messageName, element);
		// The prefix of the message attribute is resolved against this element's in-scope
		// namespaces, and the message must already be in the context, either from this document or
		// from an import read earlier.
		MessageType messageType = context.messageTypes.get(messageQName);
		if (messageType == null) {
			throw new ParseException("The " + type + " '" + name + "' refers to an unknown message " + messageQName + ".");
		}
		// The action may be an Action attribute in any of the listed WS-Addressing namespaces; the
		// first match in attribute order wins, and null means no action was given.
		String action = getAttribute(element, WSA_ACTION_ATTR, WSA_ACTION_NAMESPACES.toArray(new String[0]));
		Message message = new Message(name, messageType, type, action);
		message.setModelReferences(getModelReferences(element));
		return message;
	}

	private void readPartnerLinkType(Element linkTypeElement, ReadContext context) throws ParseException {
		String name = linkTypeElement.getAttribute(BpelPartnerLinkType.NAME_ATTR);
		Map<String, PortType> roles = new HashMap<String, PortType>();
		for (Element roleElement : XMLUtility.getChildElementsByName(linkTypeElement, BpelPartnerLinkType.ROLE_ELEM)) {
			String roleName = roleElement.getAttribute(BpelPartnerLinkType.NAME_ATTR);
			QName portTypeName = QNameUtility.parseQName(roleElement.getAttribute(BpelPartnerLinkType.PORT_TYPE_ATTR), roleElement);
			PortType portType = context.portTypes.get(portTypeName);
			if (portType == null) {
				throw new ParseException("Role '" + roleName + "' of partner link type '" + name
						+ "' refers to an unknown port type " + portTypeName + ".");
			}
			roles.put(roleName, portType);
		}
		// Partner link types are keyed by their plain name, so two with the same local name in
		// different namespaces replace each other; roles are keyed by role name.
		context.partnerLinkTypes.put(name, new PartnerLinkType(roles));
	}

	/**
	 * The binding protocol is the SOAP envelope namespace of the binding (SOAP 1.1 or 1.2), or
	 * the namespace of the binding extension element for other bindings.
	 */
	private Binding readBinding(Element bindingElement, String targetNamespace, ReadContext context) throws ParseException {
		QName name = new QName(targetNamespace, bindingElement.getAttribute(WSDL_1_1_Constants.NAME_ATTR));
		QName portTypeName = QNameUtility.parseQName(bindingElement.getAttribute(WSDL_1_1_Constants.TYPE_ATTR), bindingElement);
		PortType portType = context.portTypes.get(portTypeName);
		if (portType == null) {
			throw new ParseException("Binding " + name + " refers to an unknown port type " + portTypeName + ".");
		}
		String bindingProtocol = null;
		// A SOAP 1.2 binding element is checked before a SOAP 1.1 one, so a binding holding both
		// counts as SOAP 1.2.
		if (XMLUtility.getChildElementByName(bindingElement, WSDL11SOAP12.BINDING_ELEM) != null) {
			bindingProtocol = SOAPConstants.URI_NS_SOAP_1_2_ENVELOPE;
		} else if (XMLUtility.getChildElementByName(bindingElement, WSDL11SOAP11.BINDING_ELEM) != null) {
			bindingProtocol = SOAPConstants.URI_NS_SOAP_1_1_ENVELOPE;
		} else {
			// Otherwise the loop keeps the namespace of the last element it returns, and the
			// protocol stays null when there is none.
			for (Element child : XMLUtility.getChildElementsByName(bindingElement, "*", "binding")) {
				bindingProtocol = child.getNamespaceURI();
			}
		}
		Binding binding = new Binding(name, bindingProtocol, portType);
		for (Element operationElement : XMLUtility.getChildElementsByName(bindingElement, WSDL_1_1_Constants.OPERATION_ELEM)) {
			String operationName = operationElement.getAttribute(WSDL_1_1_Constants.NAME_ATTR);
			Operation operation = portType.getOperations().get(operationName);
			if (operation == null) {
				throw new ParseException("Binding " + name + " binds an operation '" + operationName
						+ "' that port type " + portTypeName + " does not have.");
			}
			BindingOperation bindingOperation = new BindingOperation(binding, operation);
			// The SOAP 1.2 operation element is preferred, with the SOAP 1.1 one as fallback;
			// without either, no SOAP action is set.
			Element soapOperation = XMLUtility.getChildElementByName(operationElement, WSDL11SOAP12.OPERATION_ELEM);
			if (soapOperation == null) {
				soapOperation = XMLUtility.getChildElementByName(operationElement, WSDL11SOAP11.OPERATION_ELEM);
			}
			// An empty soapAction means no SOAP action, so that the WS-Addressing action is used.
			if (soapOperation != null && !soapOperation.getAttribute(WSDL11SOAP11.SOAP_ACTION_ATTR).isEmpty()) {
				bindingOperation.setSoapActionURI(soapOperation.getAttribute(WSDL11SOAP11.SOAP_ACTION_ATTR));
			}
			binding.addBindingOperation(bindingOperation);
		}
		return binding;
	}

	private Service readService(Element serviceElement, String targetNamespace, ReadContext context) throws ParseException {
		QName name = new QName(targetNamespace, serviceElement.getAttribute(WSDL_1_1_Constants.NAME_ATTR));
		Map<String, Port> ports = new HashMap<String, Port>();
		for (Element portElement : XMLUtility.getChildElementsByName(serviceElement, WSDL_1_1_Constants.PORT_ELEM)) {
			String portName = portElement.getAttribute(WSDL_1_1_Constants.NAME_ATTR);
			QName bindingName = QNameUtility.parseQName(portElement.getAttribute(WSDL_1_1_Constants.BINDING_ATTR), portElement);
			Binding binding = context.bindings.get(bindingName);
			if (binding == null) {
				throw new ParseException("Port '" + portName + "' of service " + name
						+ " refers to an unknown binding " + bindingName + ".");
			}
			Port port = new Port(binding, portName);
			// As for operations, a SOAP 1.2 address is preferred; a port without either address
			// element keeps whatever address Port has by default.
			Element addressElement = XMLUtility.getChildElementByName(portElement, WSDL11SOAP12.ADDRESS_ELEM);
			if (addressElement == null) {
				addressElement = XMLUtility.getChildElementByName(portElement, WSDL11SOAP11.ADDRESS_ELEM);
			}
			if (addressElement != null) {
				port.setAddress(addressElement.getAttribute(WSDL11SOAP11.LOCATION_ATTR));
			}
			// Ports are keyed by port name, so a repeated name keeps only the last port.
			ports.put(portName, port);
		}
		return new Service(name, ports);
	}

	// ATTRIBUTES
	// ************************************************************************

	private static boolean isElement(Element element, QName name) {
		// Null-safe for a missing root; an element without a namespace never matches, because the
		// expected namespace URI is compared with a null.
		return element != null && name.getNamespaceURI().equals(element.getNamespaceURI())
				&& name.getLocalPart().equals(element.getLocalName());
	}

	/**
	 * Returns the value of the attribute with the given local name in one of the given
	 * namespaces, or null.
	 */
	private static String getAttribute(Element element, String localName, String... namespaces) {
		// Every attribute is scanned; an attribute without a namespace has a null namespace URI
		// and so never matches any of the given namespaces.
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Attr attribute = (Attr) attributes.item(i);
			if (localName.equals(attribute.getLocalName())) {
				for (String namespace : namespaces) {
					if (namespace.equals(attribute.getNamespaceURI())) {
						return attribute.getValue();
					}
				}
			}
		}
		return null;
	}

	/** The value of a list-valued attribute, split at white space; empty when absent. */
	private static List<String> getListAttribute(Element element, QName attributeName) {
		String value = XMLUtility.getAttribute(element, attributeName);
		// The value is trimmed before splitting, so " a  b " gives ["a", "b"] and an all-blank
		// value gives the immutable empty list, which callers must not add to.
		if (value.trim().isEmpty()) {
			return Collections.emptyList();
		}
		List<String> values = new ArrayList<String>();
		Collections.addAll(values, value.trim().split("\\s+"));
		return values;
	}

	private static List<URI> getModelReferences(Element element) throws ParseException {
		List<URI> references = new ArrayList<URI>();
		// Each whitespace-separated token must parse as a java.net.URI; a single invalid token
		// fails the whole read.
		for (String value : getListAttribute(element, SAWSDLUtilities.MODEL_REFERENCE_ATTRIBUTE)) {
			try {
				references.add(new URI(value));
			} catch (URISyntaxException e) {
				throw new ParseException("Invalid SAWSDL model reference '" + value + "'.", e);
			}
		}
		return references;
	}

	/**
	 * The definitions read so far, from the document and its imports.
	 */
	private static class ReadContext {
		/**
		 * Set once, from the first document read, and passed to WSDLData as the namespace of the
		 * whole result.
		 */
		private String targetNamespace;
		/**
		 * One knowledge base holds the schemas of the root and of every imported document, so
		 * parts can refer to elements and types from any of them.
		 */
		private final XSDKnowledgeBase schemas = new XSDKnowledgeBase();
		private final Map<QName, MessageType> messageTypes = new HashMap<QName, MessageType>();
		private final Map<QName, PortType> portTypes = new HashMap<QName, PortType>();
		private final Map<QName, Binding> bindings = new HashMap<QName, Binding>();
		private final Map<QName, Service> services = new HashMap<QName, Service>();
		private final Map<String, PartnerLinkType> partnerLinkTypes = new HashMap<String, PartnerLinkType>();
		/**
		 * Holds the URL strings of the documents read, compared as exact strings.
		 */
		private final Set<String> visited = new HashSet<String>();

		private WSDLData createWsdlData(Element definitions, String fileUrl) {
			// Only the root document is serialized; imported documents contribute through the maps
			// alone.
			String xmlString = XMLUtility.getNodeAsString(false, definitions.getOwnerDocument());
			return new WSDLData(targetNamespace, schemas, portTypes, bindings, messageTypes, services,
					partnerLinkTypes, xmlString, fileUrl);
		}
	}
}
