package fi.dalviria.pe.socrades.dpws.wsdltest.bpel.parser;

import fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException;
import fi.dalviria.pe.fast.orchestrationtools.utilities.dom.LocalDTDResolver;
import fi.dalviria.pe.fast.orchestrationtools.utilities.dom.NamespaceContextImpl;
import fi.dalviria.pe.fast.orchestrationtools.utilities.dom.XMLUtility;
import fi.dalviria.pe.fast.orchestrationtools.utilities.string.QNameUtility;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDElement;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDType;
import fi.dalviria.pe.fast.orchestrationtools.xsd.parser.XSDKnowledgeBase;
import fi.dalviria.pe.socrades.dpws.wsdltest.PartnerLinkType;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.WS_BPEL_Constants;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.data.CopyPoint;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.data.ElementVariable;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.data.Literal;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.data.MessageVariable;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.data.PartnerLink;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.data.TypeVariable;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.data.Variable;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.data.VariableCopyPoint;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.Activity;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.Assign;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.BPEL;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.Compensate;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.CompensateScope;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.CompensationHandler;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.Empty;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.Exit;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.FaultHandler;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.Flow;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.ForEach;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.If;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.Invoke;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.Pick;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.Receive;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.RepeatUntil;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.Reply;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.Rethrow;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.Scope;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.Sequence;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.TerminationHandler;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.Throw;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.Wait;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.While;
import fi.dalviria.pe.socrades.dpws.wsdltest.util.EndpointReference;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Message;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.MessagePart;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.MessageType;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Operation;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Port;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.PortType;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Service;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.WSDLData;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.parser.WSDLReader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathException;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * A parser for BPEL files.
 */
public class BPELReader implements BPELConstants {

    /**
     * The logger of the class.
     */
    private static final Logger logger = Logger.getLogger(BPELReader.class.getName());

    /**
     * The location of the BPEL XSD file.
     */
    private static final String BPEL_SCHEMA_LOCATION = "/xsd/ws-bpel_executable.xsd";

    /**
     * The namespace prefix used for WS-Addressing.
     */
    private static final String WSA_NS_PREFIX = "wsa";

    /**
     * The namespace URI of WS-Addressing.
     */
    private static final String WSA_NS_URI = "http://schemas.xmlsoap.org/ws/2004/08/addressing";

    /**
     * The namespace prefix used for service reference extensibility elements.
     */
    private static final String SERVICE_REF_PREFIX = "sref";

    static {
        // Fixes this class's logger at INFO, so the per-link and per-If info messages below are
        // emitted unless a handler filters them.
        logger.setLevel(Level.INFO);
    }
    /**
     * The DOM document builder used for XML parsing.
     */
    private DocumentBuilder docBuilder;

    /**
     * The name of the file being parsed.
     */
    private String bpelFileName;

    /**
     * The absolute URI where the BPEL document came.
     */
    private String bpelURI;

    /**
     * Mapping from part variable parameter names to the corresponding
     * variables.
     */
    private Map<String, Variable> partVariableMapping;

    /**
     * The variables defined within the currently parsed active scope.
     */
    private Map<String, Variable> variables;

    /**
     * The activities that should be executed to initialise the variables
     * defined at the current scope.
     */
    private List<Activity> variableInitialisers;

    /**
     * The partner links defined within the currently parsed scope.
     */
    private Map<String, PartnerLink> partnerLinks;

    /**
     * A reader for WSDL files.
     */
    private WSDLReader wsdlReader;

    /**
     * The schema reader used for fetching schemas imported by the BPEL
     * process.
     */
    private XSDKnowledgeBase schemaReader;

    /**
     * A separate BPEL reader that is used for parsing BPEL processes embedded
     * as the primary source of an assignment operation.
     */
    private BPELReader subBpelReader;

    /**
     * The schema validator which validates the syntactic correctness of the
     * BPEL process.
     */
    private Validator bpelSchemaValidator;

    /**
     * If there is a problem with a schema validator, this is set to
     * <code>false</code> to prevent further unnecessary attempts to use it.
     */
    boolean initializeValidator = true;

    /**
     * A map defining the WSDL definitions used by this BPEL definition
     * according to specific namespace URI.
     */
    private HashMap<String, List<WSDLData>> wsdlImports;

    /**
     * The XPath factory.
     */
    private final XPathFactory xpathFactory;

    /**
     * The XPath evaluator used for parsing.
     */
    private XPath parserXPath;

    /**
     * The custom namespace context used for XPath when parsing the BPEL source
     * document.
     */
    private NodeNSContext namespaceContext;

    /**
     * <code>true</code> if we are currently parsing a fault handler branch.
     */
    private boolean inFaultHandler;

    /**
     * Creates a new BPEL reader.
     */
    public BPELReader() {
        // The node is null here and is replaced with the document node at the start of every
        // parse, so one context serves all documents read by this reader.
        namespaceContext = new NodeNSContext(null, false);
        partVariableMapping = new HashMap<>();
        // Create the XML parser.
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is required: every lookup below matches on namespace URI and local
        // name, and without it getLocalName and getNamespaceURI return null.
        builderFactory.setNamespaceAware(true);
        try {
            // Do not resolve external entities or DTDs of the parsed documents.
            builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (ParserConfigurationException pce) {
            // A parser that rejects one of these features still gets a builder; parsing then runs
            // with that parser's defaults for the remaining features.
            logger.warning("Unable to disable external entity resolution.");
        }
        try {
            // If this fails, docBuilder stays null and the failure is only logged.
            docBuilder = builderFactory.newDocumentBuilder();
        } catch (ParserConfigurationException pce) {
            logger.severe("Unable to obtain document builder.");
        }
        wsdlReader = new WSDLReader();
        schemaReader = new XSDKnowledgeBase();

        xpathFactory = XPathFactory.newInstance();
        parserXPath = xpathFactory.newXPath();
        NamespaceContextImpl parserNSContext = new NamespaceContextImpl();
        // These three prefixes are the only ones the parser XPath knows. findChildren derives its
        // query prefix from this context, so a namespace not listed here cannot be used with
        // getChild or getChildrenByName.
        parserNSContext.addNamespaceMapping("bpel", "http://docs.oasis-open.org/wsbpel/2.0/process/executable");
        parserNSContext.addNamespaceMapping("wsa", WSA_NS_URI);
        parserNSContext.addNamespaceMapping("sref", "http://docs.oasis-open.org/wsbpel/2.0/serviceref");
        parserXPath.setNamespaceContext(parserNSContext);

        // These collections are created once and reused; parse clears them, and parseScope and
        // parseFaultHandlers temporarily replace the variables and partnerLinks references while
        // nested constructs are parsed.
        variables = new HashMap<>();
        variableInitialisers = new ArrayList<>();
        partnerLinks = new HashMap<>();
        wsdlImports = new HashMap<>();
    }

    /**
     * Reads the BPEL file defined by the given URI.
     *
     * @param bpelURI the URI of the BPEL definition file
     * @return the parsed BPEL definition or <code>null</code> if the file could
     * not be parsed
     */
    public synchronized BPEL readBPEL(URI bpelURI) {
        Document document = null;
        try {
            // Any I/O, parse or argument failure yields null rather than an exception; schema or
            // semantic errors are reported the same way later by parse.
            document = docBuilder.parse(bpelURI.toURL().openStream());
        } catch (IOException ioe) {
            System.out.println("IO error");
            return null;
        } catch (SAXException se) {
            System.err.println("Parse error");
            return null;
        } catch (IllegalArgumentException iae) {
            System.err.println("File is null");
            return null;
        }
        // The BPEL URI is stored before parsing so that relative import locations and sub-BPEL
        // file names resolve against this document's directory.
        this.bpelURI = bpelURI.toString();
        bpelFileName = null;
        return parse(document);
    }

    /**
     * Reads the BPEL file given as a file object.
     *
     * @param bpelFile the file object defining the BPEL file
     * @return the parsed BPEL process or <code>null</code> if the file could
     * not be parsed
     */
    public synchronized BPEL readBPEL(File bpelFile) {
        Document document = null;
        try {
            document = docBuilder.parse(bpelFile);
        } catch (IOException ioe) {
            System.out.println("IO error");
            return null;
        } catch (SAXException se) {
            System.err.println("Parse error");
            return null;
        } catch (IllegalArgumentException iae) {
            System.err.println("File is null");
            return null;
        }
        // A file is converted to a file URI so that imports are resolved next to it, the same way
        // as in the URI variant.
        this.bpelURI = bpelFile.toURI().toString();
        bpelFileName = bpelFile.getName();
        return parse(document);
    }

    /**
     * Reads the BPEL file from a string argument.
     *
     * @param bpelProcess the BPEL process as string
     * @return the parsed BPEL process or <code>null</code> if the file could
     * not be parsed
     */
    public synchronized BPEL readBPEL(String bpelProcess) {
        if (bpelProcess == null) {
            return null;
        }
        // The string is encoded with the platform default charset before parsing.
        return readBPEL(bpelProcess.getBytes());
    }

    /**
     * Reads the BPEL file from an input byte array.
     *
     * @param bytes the input array
     * @return the parsed BPEL process or <code>null</code> if the file could
     * not be parsed
     */
    public synchronized BPEL readBPEL(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        InputStream inputStream = new ByteArrayInputStream(bytes);
        Document document = null;
        try {
            document = docBuilder.parse(inputStream);
        } catch (IOException ioe) {
            System.out.println("IO error");
            return null;
        } catch (SAXException se) {
            System.err.println("Parse error: " + se);
            return null;
        } catch (IllegalArgumentException iae) {
            System.err.println("Input stream is null");
            return null;
        }
        // No URI is known for in-memory input, so relative import locations are resolved as plain
        // file paths against the working directory (see resolveAuxiliaryFileURI).
        bpelFileName = null;
        bpelURI = null;
        return parse(document);
    }

    /**
     * Resolve the URI of an auxiliary file by assuming that it is located in
     * the same directory as the original BPEL file and referenced using for
     * example a relative path.This only works when the BPEL process has been
     * given as a file or URI.Otherwise the file is assumed to be absolutely
     * located.
     *
     * @param fileName the relative path to a file
     * @return an absolute URI to the file
     */
    private URI resolveAuxiliaryFileURI(String fileName) {
        URI fileURI;
        if (bpelURI != null) {
            // bpelURI is already a String, so toString returns it unchanged.
            String uri = resolveAuxiliaryFileURI(fileName, bpelURI.toString());
            fileURI = URI.create(uri);
        } else {
            // Without a BPEL URI, a relative name resolves against the process working directory.
            File auxiliaryFile = new File(fileName);
            fileURI = auxiliaryFile.toURI();
        }
        return fileURI;
    }

    /**
     * Resolve the absolute URI for an auxiliary file by assuming that it is
     * located in the same directory as the original BPEL file.This only works
     * when actual relatively referenced file is indeed located in the same
     * folder as the BPEL file; otherwise the file is assumed to be located
     * absolutely.
     *
     * @param fileName the name of the file
     * @param bpelUri the absolute URI of the BPEL process
     * @return the absolute URI of the auxiliary file
     */
    public static String resolveAuxiliaryFileURI(String fileName, String bpelUri) {

        // A null base leaves the name exactly as given, so the result may itself still be
        // relative.
        if (bpelUri == null) {
            // The BPEL process has not been defined as absolute URI.
            return fileName;
        }
        try {
            if (new URI(fileName).isAbsolute()) {
                // An absolute location is used as given.
                return fileName;
            }
        } catch (URISyntaxException e) {
            // Not a URI; treated as a relative path below.
        }
        // Locate the last path separator symbol in the BPEL URI.
        int parentEnd = bpelUri.lastIndexOf("/");
        // Keeps everything up to and including the last slash and appends the name. Example:
        // "file:/a/b/p.bpel" with "x.wsdl" gives "file:/a/b/x.wsdl". With no slash, lastIndexOf
        // returns -1, substring(0, 0) is empty, and the result is just the file name.
        bpelUri = bpelUri.substring(0, parentEnd + 1) + fileName;
        return bpelUri;
    }

    /**
     * Parses the given DOM document node and returns the resulting BPEL data
     * structure.
     *
     * @param doc the DOM document
     * @return the BPEL process
     */
    private BPEL parse(Document doc) {
        BPEL result = null;
        // The reader is reused across readBPEL calls, so all per-document state is reset first.
        // The schema knowledge base in schemaReader is not cleared, so schemas read for earlier
        // documents remain visible to later ones.
        partnerLinks.clear();
        variables.clear();
        variableInitialisers.clear();
        wsdlImports.clear();
        inFaultHandler = false;

        try {
            // The validator is built lazily on the first parse and then reused. After a schema
            // parse failure, initializeValidator stays false and no retry happens. If the schema
            // resource is simply missing, the flag stays true and the lookup is repeated on every
            // parse.
            if (bpelSchemaValidator == null && initializeValidator) {
                // Create a schema loader that supports e.g. DTD resolving
                SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);

                // Pass the DTD resolver class for local DTD resolving.
                LocalDTDResolver resourceResolver = new LocalDTDResolver();
                // The resolver lets DTDs referenced by the WS-BPEL schema be resolved locally
                // while the schema is compiled.
                factory.setResourceResolver(resourceResolver);
                URL bpelSchemaURL = getClass().getResource(BPEL_SCHEMA_LOCATION);
                if (bpelSchemaURL == null) {
                    logger.severe("Could not locate the schema file of WS-BPEL 2.0.");
                } else {
                    try {
                        // Read the BPEL schema file.
                        long start = System.currentTimeMillis();
                        Schema bpelSchema = factory.newSchema(bpelSchemaURL);
                        long end = System.currentTimeMillis();
                        logger.info("BPEL schema parsed in " + (end - start) + " milliseconds.");
                        // Create a new schema validator.
                        bpelSchemaValidator = bpelSchema.newValidator();
                    } catch (SAXException e) {
                        e.printStackTrace();
                        // From here on, documents are parsed without schema validation.
                        initializeValidator = false;
                        logger.severe("Could not parse the WS-BPEL 2.0 schema definition. BPEL schema validation is disabled.");
                    }
                }
            }
            if (bpelSchemaValidator != null) {
                // An invalid document throws SAXException, caught below, so readBPEL returns null
                // for it.
                bpelSchemaValidator.validate(new DOMSource(doc));
            }
            
            Element docElement = doc.getDocumentElement();
            // The shared namespace context is pointed at this document before any element is
            // parsed.
            namespaceContext.setNode(doc);

            // Parse the process name
            String processName = docElement.getAttribute("name");
            // Parse the imported namespaces
            parseImportedNamespaces(docElement);
            // Parse partner links
            partnerLinks = parsePartnerLinks(docElement, true);
            /*
             * Parse the global / process-level variables and initialisation
             * activities thereof.
             */
            variables = parseVariables(docElement, variableInitialisers);
            // Parse fault handlers
            List<FaultHandler> faultHandlers = parseFaultHandlers(docElement);

            // Parse the process activity
            Activity activity = null;
            Node activityNode;
            // Find the last non-text child node of the BPEL element
            for (activityNode = docElement.getLastChild();
                    activityNode.getNodeType() != Node.ELEMENT_NODE;
                    activityNode = activityNode.getPreviousSibling()) { }
            activity = parseActivity(activityNode);

            // Only a fully parsed process reaches this line; any ParseException, SAXException or
            // IOException leaves result null.
            result = new BPEL(processName, bpelFileName, bpelURI, activity, partnerLinks, variables, variableInitialisers,
                    faultHandlers);
        } catch (fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Parses the variables defined within the given WS-BPEL element.<br>
     * Note that this function recursively evaluates from elements attached to
     * variable definitions and stores the resulting copy activities in the list
     * <code>initialisers</code>.
     *
     * @param contextElem the context element
     * @param initialisers a list containing all copy activities used for
     * initialising variables
     * @return a mapping from variable names to the corresponding variable
     * objects
     * @throws ParseException if parsing fails
     */
    private Map<String, Variable> parseVariables(Element contextElem, List<Activity> initialisers) throws fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException {
        // A fresh map is returned per call, so each scope gets only its own declarations;
        // parseScope merges them with the outer ones.
        Map<String, Variable> results = new HashMap<>();

        /*
         * Parse the variables defined within the scope defined by the given
         * XML element.
         */
        String query = "bpel:variables/bpel:variable";
        NodeList variableNodes = null;
        try {
            // The relative path matches only direct bpel:variables children of the context
            // element, so variables of nested scopes are not picked up here.
            variableNodes = (NodeList) parserXPath.evaluate(query, contextElem,
                    XPathConstants.NODESET);
        } catch (XPathExpressionException e) {
            throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException(e);
        }

        for (int i = 0; i < variableNodes.getLength(); i++) {
            MessageType messageType = null;
            Element varElement = (Element) variableNodes.item(i);

            String name = varElement.getAttribute("name");
            String messageAttribute = varElement.getAttribute("messageType");
            String typeAttribute = varElement.getAttribute("type");
            String elementAttribute = varElement.getAttribute("element");
            Variable variable = null;
            // Check that exactly one of the attributes is given.
            if (!messageAttribute.isEmpty()
                    && typeAttribute.isEmpty()
                    && elementAttribute.isEmpty()) {
                QName messageTypeName = QNameUtility.parseQName(messageAttribute, varElement);

                // Message types are looked up only in WSDL files imported for the message's own
                // namespace; the first file that defines it wins.
                List<WSDLData> wsdlList = wsdlImports.get(messageTypeName.getNamespaceURI());
                if (wsdlList != null) {
                    // Look for the message definition from the files.
                    for (WSDLData wsdlFile : wsdlList) {
                        messageType = wsdlFile.getMessageType(messageTypeName);
                        if (messageType != null) {
                            break;
                        }
                    }
                }
                if (messageType == null) {
                    throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("Cannot find message " + messageAttribute + "!");
                } else {
                    variable = new MessageVariable(name, messageType);
                }
            } else if (messageAttribute.isEmpty()
                    && !typeAttribute.isEmpty()
                    && elementAttribute.isEmpty()) {
                // The prefix is resolved on the variable element, so prefixes declared on it or
                // any ancestor are honoured.
                String typeName = QNameUtility.getLocalName(typeAttribute);
                String typePrefix = QNameUtility.getPrefix(typeAttribute);
                String typeNS = varElement.lookupNamespaceURI(typePrefix);
                if (typeNS == null) {
                    throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("Type namespace prefix " + typePrefix + " is unbound.");
                }
                // The variable is typed using a simple datatype.
                XSDType type = findType(typeNS, typeName);
                if (type == null) {
                    throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("Schema " + typeNS + " does not contain the type " + typeName + ".");
                } else {
                    variable = new TypeVariable(name, type);
                }
            } else if (messageAttribute.isEmpty()
                    && typeAttribute.isEmpty()
                    && !elementAttribute.isEmpty()) {
                // The variable is of an element type
                String elementName = QNameUtility.getLocalName(elementAttribute);
                String elementPrefix = QNameUtility.getPrefix(elementAttribute);
                String elementNS = varElement.lookupNamespaceURI(elementPrefix);
                // An unbound element prefix yields a null namespace URI here, which is passed on
                // to the lookup rather than rejected.
                XSDElement element = findSchemaElement(elementNS, elementName);
                if (element == null) {
                    throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("Schema " + elementNS + " does not contain the element "
                            + elementName + ".");
                }
                variable = new ElementVariable(name, element);
            } else {
                throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("Exactly one of messageType, type or element "
                        + "attributes must be used to specify a variable.");
            }

            // put returns the replaced entry, so a second declaration with the same name in the
            // same scope is detected here and aborts the parse.
            Variable oldValue = results.put(name, variable);
            if (oldValue != null) {
                throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("Duplicate variable '" + name + "' within the same immediately enclosing scope.");
            }

            Element fromSpec = null;
            try {
                // Only a direct from child of the variable element is considered an inline
                // initialiser.
                fromSpec = (Element) parserXPath.evaluate("bpel:" + WS_BPEL_Constants.FROM_ELEM.getLocalPart(),
                        varElement, XPathConstants.NODE);
            } catch (XPathExpressionException e) {
                throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException(e);
            }
            if (fromSpec != null) {
                CopyPoint from = parseAssignCopyPoint(fromSpec, true);
                // The target is the whole variable: no part, no query and no namespace context.
                CopyPoint to = new VariableCopyPoint(name, null, null, null);
                Assign.Copy copyOperation = new Assign.Copy(from, to);
                // The generated Assign is named after the variable; for a variable "counter" the
                // initialiser is named "counterInitialiser".
                String initialiserName = name + "Initialiser";
                Assign initialiser = new Assign(Arrays.asList(copyOperation), initialiserName);
                initialisers.add(initialiser);
            }
        }
        return results;
    }

    /**
     * Looks for a schema definition from the known WSDL and schema files
     * imported by the BPEL process.
     *
     * @param elementNS the namespace URI of the schema element
     * @param elementName the local name of the schema element
     * @return the parsed schema element or <code>null</code> not found
     */
    private XSDElement findSchemaElement(String elementNS, String elementName) {
        XSDElement element;
        QName qName = new QName(elementNS, elementName);
        // Stand-alone imported schemas are searched first. Schemas embedded in WSDL files of the
        // same namespace are used only if that search fails, and the first WSDL in import order
        // that defines the element wins.
        element = schemaReader.findElement(qName);
        if (element == null) {
            // Look for the element definition from the WSDL files.
            List<WSDLData> wsdlList = wsdlImports.get(elementNS);
            if (wsdlList == null) {
                ;// The BPEL file does not import any WSDLData description resources.
            } else {
                for (WSDLData importedWSDL : wsdlList) {
                    element = importedWSDL.getSchemas().findElement(qName);
                    if (element != null) {
                        break;
                    }
                }
            }
        }
        return element;
    }

    /**
     * Looks for a type from the schemas imported by the BPEL process.
     *
     * @param typeNS the namespace URI of the type
     * @param typeName the local name of the type
     * @return the parsed type or <code>null</code> not found
     */
    private XSDType findType(String typeNS, String typeName) {
        // Unlike findSchemaElement, types are searched only in the schema knowledge base, not in
        // schemas embedded in WSDL files.
        return schemaReader.findType(new QName(typeNS, typeName));
    }

    /**
     * Parses the namespaces imported by the BPEL process.
     *
     * @param docElement the root element of the BPEL file
     * @throws ParseException if an imported file cannot be read or parsed
     */
    private void parseImportedNamespaces(Element docElement) throws fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException {
        // getElementsByTagNameNS searches all descendants in document order, so import elements
        // are collected wherever they appear under the root.
        NodeList importNodes = docElement.getElementsByTagNameNS("http://docs.oasis-open.org/wsbpel/2.0/process/executable", "import");
        for (int i = 0; i < importNodes.getLength(); i++) {
            Element importNode = (Element) importNodes.item(i);
            String importType = importNode.getAttribute("importType");
            String namespace = importNode.getAttribute("namespace");
            String location = importNode.getAttribute("location");
            // Each location is resolved relative to the BPEL file before its import type is
            // checked.
            URI fileURI = resolveAuxiliaryFileURI(location);

            // Only WSDL and XML Schema imports are handled; imports of any other type are skipped
            // without error.
            if ("http://schemas.xmlsoap.org/wsdl/".equals(importType)) {
                WSDLData importedWsdl = null;
                try {
                    // A WSDL import that cannot be read or parsed fails the whole process parse,
                    // with the location in the message.
                    importedWsdl = wsdlReader.readWSDLFile(fileURI.toURL());
                } catch (fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException e) {
                    throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("Cannot parse WSDL definition in file " + location + ".", e);
                } catch (MalformedURLException e) {
                    throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException(e);
                }
                // Several WSDL files may share one namespace; they are kept in import order, and
                // every lookup scans them in that order.
                List<WSDLData> wsdlList = wsdlImports.get(namespace);
                if (wsdlList == null) {
                    wsdlList = new ArrayList<>();
                    wsdlImports.put(namespace, wsdlList);
                }
                wsdlList.add(importedWsdl);
            } else if ("http://www.w3.org/2001/XMLSchema".equals(importType)) {
                try {
                    InputStream inputStream = fileURI.toURL().openStream();
                    // The schema is added to the shared knowledge base, which later findElement
                    // and findType calls search.
                    schemaReader.readSchema(inputStream);
                } catch (IOException ioe) {
                    throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("Cannot read schema file " + location + ".");
                }
            }
        }
    }

    /**
     * Parses the partner links declared within the given WS-BPEL element.
     *
     * @param contextElem the context element
     * @param processLevel <code>true</code> if the parsing context is the
     * process level
     * @return a mapping from partner link names to the corresponding objects
     * @throws ParseException if parsing fails
     */
    private Map<String, PartnerLink> parsePartnerLinks(Element contextElem, boolean processLevel) throws fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException {
        // A fresh map per call holds only this element's own partner links; parseScope merges it
        // with the outer map.
        Map<String, PartnerLink> results = new HashMap<>();

        // Parse partner links
        NodeList nodeList;
        try {
            nodeList = (NodeList) parserXPath.evaluate("bpel:partnerLinks/bpel:partnerLink", contextElem,
                    XPathConstants.NODESET);
        } catch (XPathExpressionException e) {
            throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException(e);
        }
        for (int i = 0; i < nodeList.getLength(); i++) {
            Element linkElement = (Element) nodeList.item(i);
            String linkName = linkElement.getAttribute("name");
            String linkType = linkElement.getAttribute("partnerLinkType");
            String linkTypePrefix = QNameUtility.getPrefix(linkType);
            String linkTypeLocal = QNameUtility.getLocalName(linkType);

            String myRoleName = linkElement.getAttribute("myRole");
            String partnerRoleName = linkElement.getAttribute("partnerRole");
            String initializeOption = linkElement.getAttribute("initializePartnerRole");

            logger.info(String.format("Looking for wrapper for link type %s.", linkTypeLocal));
            // The link type prefix is resolved on the partner link element itself.
            String namespace = linkElement.lookupNamespaceURI(linkTypePrefix);
            if (namespace == null) {
                throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("Could not find namespace for prefix " + linkTypePrefix + ".");
            }
            if (myRoleName == null
                    && partnerRoleName == null) {
                throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("For each partner link, at least one role must be specified.");
            }
            PortType myRole = null;
            PortType partnerRole = null;
            // Roles are resolved only for non-empty attributes, so a link may declare just one of
            // myRole and partnerRole.
            if (!myRoleName.isEmpty()) {
                myRole = parseLinkPortType(myRoleName, linkTypeLocal, namespace);
            }
            if (!partnerRoleName.isEmpty()) {
                partnerRole = parseLinkPortType(partnerRoleName, linkTypeLocal, namespace);
            } else if (!initializeOption.equals("")) {
                throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("Cannot use initializePartnerRole attribute with a partner link that does not specify a partner role.");

            }

            // Only the literal value "yes" counts as true; the last constructor argument records
            // whether the attribute was absent.
            boolean mustInitialize = initializeOption.equals("yes");
            // Partner links declared inside a scope cannot require initialisation; this check
            // depends on the processLevel flag passed by the caller.
            if (mustInitialize && !processLevel) {
                throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("The BPEL engine cannot initialize partner links that are not declared at process level. Remove"
                        + "mustInitialize attribute or set it to 'no'.");
            }

            PartnerLink partnerLink = new PartnerLink(linkName, myRole, partnerRole, mustInitialize,
                    initializeOption.isEmpty());
            partnerLink.setPartnerLinkType(new QName(namespace, linkTypeLocal), myRoleName, partnerRoleName);
            // A second partner link with the same name in the same element aborts the parse.
            PartnerLink oldEntry = results.put(partnerLink.getName(), partnerLink);
            if (oldEntry != null) {
                throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("Duplicate partner link (" + linkName + ").");
            }
        }

        return results;
    }

    /**
     * Parses the port type of a partner link declared within the given WS-BPEL
     * element.
     *
     * @param roleName the role name
     * @param linkTypeName the name of the partner link type
     * @param linkTypeNamespace the namespace URI of the partner link type
     * @return the port type corresponding to the given role
     * @throws ParseException if the partner link type or role is not found
     */
    private PortType parseLinkPortType(String roleName, String linkTypeName, String linkTypeNamespace) throws fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException {
        /*
         * Find the partner link type from the WSDL definitions imported for
         * the namespace of the partner link type.
         */
        PartnerLinkType linkType = null;
        // See if the WSDL definitions import such a linkType

        List<WSDLData> wsdlList = wsdlImports.get(linkTypeNamespace);
        // Partner link types are looked up only in WSDL files imported for the link type's
        // namespace; the first file that defines the name wins.
        if (wsdlList != null) {
            for (WSDLData partnerLinkWSDL : wsdlList) {
                linkType = partnerLinkWSDL.getPartnerLinkType(linkTypeName);
                if (linkType != null) {
                    // The partner link type has been found
                    break;
                }
            }
        }
        if (linkType == null) {
            throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("There is no partner link type named " + linkTypeName
                    + " in namespace " + linkTypeNamespace + ".");
        }

        // Find the port type that corresponds to the given role.
        PortType portType = linkType.getRole(roleName);
        if (portType == null) {
            throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("The partner link type " + linkTypeName + " does not contain a "
                    + "role " + roleName + ".");
        }
        return portType;
    }

    /**
     * Parses the fault handler branches inside a BPEL element.
     *
     * @param contextElem the context element
     * @return a list of the fault handlers
     * @throws ParseException if parsing fails
     */
    private List<FaultHandler> parseFaultHandlers(Element contextElem) throws fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException {
        List<FaultHandler> faultHandlers = new ArrayList<>();

        // First parse the faults handled explicitly
        String query = "bpel:faultHandlers/bpel:catch";
        NodeList catchNodes;
        try {
            // Only direct faultHandlers children of the context element are searched, so handlers
            // of nested scopes are left for parseScope.
            catchNodes = (NodeList) parserXPath.evaluate(query, contextElem,
                    XPathConstants.NODESET);
        } catch (XPathExpressionException e) {
            throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException(e);
        }
        // Set while catch and catchAll activities are parsed, so parseRethrow accepts a rethrow
        // there. The enclosing value is restored at the end of this method.
        boolean outerInFaultHandler = inFaultHandler;
        inFaultHandler = true;
        for (int i = 0; i < catchNodes.getLength(); i++) {
            Element catchElem = (Element) catchNodes.item(i);
            FaultHandler handler = null;
            Variable faultVariable = null;
            MessageType messageType = null;
            XSDElement element = null;
            NodeList childNodes = catchElem.getChildNodes();

            // Parse fault name
            String faultName = catchElem.getAttribute("faultName");
            // Parse fault variable
            String variableName = catchElem.getAttribute("faultVariable");
            // Parse fault message type
            String messageTypeName = catchElem.getAttribute("faultMessageType");
            // Parse fault element
            String elementName = catchElem.getAttribute("faultElement");

            // The fault prefix is resolved on the catch element.
            String faultLocalName = QNameUtility.getLocalName(faultName);
            String faultPrefix = QNameUtility.getPrefix(faultName);
            String faultNamespace = catchElem.lookupNamespaceURI(faultPrefix);

            // Parse activity
            Node activityNode = null;
            // The handler activity is the first element child of the catch element; any further
            // elements are ignored.
            for (int j = 0; j < childNodes.getLength(); j++) {
                Node childNode = childNodes.item(j);
                if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                    activityNode = childNode;
                    break;
                }
            }
            // The current variable map is remembered so the fault variable is visible only inside
            // this catch and is removed again at the end of each iteration.
            Map<String, Variable> outerVariables = variables;
            if (!variableName.isEmpty()) {
                // A variable has been declared for the purpose of accessing fault data
                if (messageTypeName.isEmpty()
                        && elementName.isEmpty()) {
                    throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("Either message type or element must be specified for each fault variable.");
                }
                if (!messageTypeName.isEmpty()
                        && !elementName.isEmpty()) {
                    throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("A fault variable must be specified by a messageType or element"
                            + " but not both.");
                }
                // The fault variable must be typed by exactly one of faultMessageType and
                // faultElement, as the two checks above enforce.
                if (!messageTypeName.isEmpty()) {
                    // Resolve the message type
                    String messageTypePrefix = QNameUtility.getPrefix(messageTypeName);
                    String messageTypeNS = catchElem.lookupNamespaceURI(messageTypePrefix);
                    String messageLocalName = QNameUtility.getLocalName(messageTypeName);
                    List<WSDLData> wsdlList = wsdlImports.get(messageTypeNS);
                    // Find the message type from the imported WSDL definition files
                    if (wsdlList != null) {
                        // Message types are matched by local name only, across all WSDL files
                        // imported for the resolved namespace; the first match in import order
                        // wins.
                        outer:
                        for (WSDLData messageTypeWSDL : wsdlList) {
                            for (MessageType aType : messageTypeWSDL.getMessageTypes()) {
                                if (aType.getName().getLocalPart().equals(messageLocalName)) {
                                    messageType = aType;
                                    break outer;
                                }
                            }
                        }
                    }
                    if (messageType == null) {
                        throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("The namespace '" + messageTypeNS + "' does not contain "
                                + "message type " + messageLocalName + ".");
                    }
                    faultVariable = new MessageVariable(variableName, messageType);
                } else { // elementName is not empty
                    // Resolve the element
                    String elementNamePrefix = QNameUtility.getPrefix(elementName);
                    String elementNS = catchElem.lookupNamespaceURI(elementNamePrefix);
                    String elementLocalName = QNameUtility.getLocalName(elementName);
                    element = findSchemaElement(elementNS, elementLocalName);
                    if (element == null) {
                        throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("Could not find schema element " + elementLocalName + ".");
                    }
                    faultVariable = new ElementVariable(variableName, element);
                }
                // Augment the set of variables in scope with the fault variable.
                variables = new HashMap<>(outerVariables);
                variables.put(variableName, faultVariable);
            } else // The fault variable has not been defined.
            {
                if (!messageTypeName.isEmpty()
                        || !elementName.isEmpty()) {
                    throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("The faultMessageType and faultElement attributes are allowed"
                            + " in a catch construct only when accompanied by a faultVariable attribute.");
                }
            }

            // Checked only after the fault variable is set up, so a catch with invalid attributes
            // is rejected before its activity is considered.
            if (activityNode == null
                    || activityNode.getNodeType() != Node.ELEMENT_NODE) {
                throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("No activity specified for fault handler.");
            }
            Activity activity = parseActivity(activityNode);

            // Create the fault handler
            if (!messageTypeName.isEmpty()) {
                handler = new FaultHandler(faultLocalName, faultNamespace, faultVariable, messageType, activity);
            } else if (!elementName.isEmpty()) {
                handler = new FaultHandler(faultLocalName, faultNamespace, faultVariable, element, activity);
            } else {
                handler = new FaultHandler(faultLocalName, faultNamespace, activity);
            }
            faultHandlers.add(handler);
            // Restores the enclosing variable set. If parsing throws before this line, the whole
            // parse is abandoned anyway.
            variables = outerVariables;
        }

        // Now parse the 'catch all'
        query = "bpel:faultHandlers/bpel:catchAll";
        Element catchAllElem;
        try {
            // At most one catchAll is read; if there are several, XPath NODE returns the first in
            // document order.
            catchAllElem = (Element) parserXPath.evaluate(query, contextElem,
                    XPathConstants.NODE);
        } catch (XPathExpressionException e) {
            throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException(e);
        }
        if (catchAllElem != null) {
            Node activityNode;
            // Whitespace and comments before the activity are skipped, so the first element child
            // becomes the catchAll activity.
            for (activityNode = catchAllElem.getFirstChild();
                    activityNode != null && activityNode.getNodeType() != Node.ELEMENT_NODE;
                    activityNode = activityNode.getNextSibling()) { }
            if (activityNode == null
                    || activityNode.getNodeType() != Node.ELEMENT_NODE) {
                throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("Activity has not been specified for 'catch all' fault handler.");
            }
            Activity activity = parseActivity(activityNode);
            FaultHandler catchAll = new FaultHandler(activity);
            faultHandlers.add(catchAll);
        }
        // Restore the enclosing context, so rethrow stays accepted only inside an outer handler.
        inFaultHandler = outerInFaultHandler;
        return faultHandlers;
    }

    /**
     * Parses the compensation handler inside the given scope element (if any).
     *
     * @param scopeElem the scope element
     * @return the parsed compensation handler or <code>null</code> if no
     * compensation handler is defined
     * @throws ParseException if parsing fails
     */
    private CompensationHandler parseCompensationHandler(Element scopeElem) throws fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException {
        CompensationHandler handler;
        NodeList handlerElements = getChildrenByName("http://docs.oasis-open.org/wsbpel/2.0/process/executable", "compensationHandler",
                scopeElem);
        // item(0) is null when no compensationHandler child exists, which is how an absent handler
        // is detected.
        Element handlerElem = (Element) handlerElements.item(0);
        if (handlerElem == null) {
            return null;
        } else {
            // Locate the root activity of the compensation handler.
            NodeList activityElements = handlerElem.getElementsByTagName("*");
            Activity activity = parseActivity(activityElements.item(0));
            handler = new CompensationHandler(activity);
        }
        return handler;
    }

    /**
     * Parses a BPEL activity definition.
     *
     * @param activityNode the root element of the activity
     * @return the parsed activity
     * @throws ParseException if parsing fails
     */
    private Activity parseActivity(Node activityNode) throws fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException {
        String name = activityNode.getLocalName();
        Activity activity = null;

        // Check that the activity namespace is correct
        if (!"http://docs.oasis-open.org/wsbpel/2.0/process/executable".equals(activityNode.getNamespaceURI())) {
            throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("A BPEL activity element cannot have namespace URI "
                    + activityNode.getNamespaceURI() + ".");
        }

        // Dispatch is by local name, after the namespace check above. Any name not listed,
        // including event handler constructs, is rejected.
        if (name.equals("sequence")) {
            activity = parseSequence(activityNode);
        } else if (name.equals("receive")) {
            activity = parseReceive(activityNode);
        } else if (name.equals("pick")) {
            activity = parsePick(activityNode);
        } else if (name.equals("invoke")) {
            activity = parseInvoke(activityNode);
        } else if (name.equals("wait")) {
            activity = parseWait(activityNode);
        } else if (name.equals("if")) {
            activity = parseIf(activityNode);
        } else if (name.equals("repeatUntil")) {
            activity = parseRepeatUntil(activityNode);
        } else if (name.equals("while")) {
            activity = parseWhile(activityNode);
        } else if (name.equals("assign")) {
            activity = parseAssign(activityNode);
        } else if (name.equals("flow")) {
            activity = parseFlow(activityNode);
        } else if (name.equals("empty")) {
            activity = parseEmpty(activityNode);
        } else if (name.equals("reply")) {
            activity = parseReply(activityNode);
        } else if (name.equals("forEach")) {
            activity = parseForEach(activityNode);
        } else if (name.equals("scope")) {
            activity = parseScope(activityNode);
        } else if (name.equals("throw")) {
            activity = parseThrow(activityNode);
        } else if (name.equals("rethrow")) {
            activity = parseRethrow(activityNode);
        } else if (name.equals("compensate")) {
            activity = parseCompensate(activityNode);
        } else if (name.equals("compensateScope")) {
            activity = parseCompensateScope(activityNode);
        } else if (name.equals("exit")) {
            activity = parseExit(activityNode);
        } else {
            throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("Unrecognized activity tag: " + name + ".");
        }
        return activity;
    }

    /**
     * Parse a CompensateScope BPEL activity.
     *
     * @param activityNode the XML element defining the activity
     * @return the corresponding activity object
     */
    private Activity parseCompensateScope(Node activityNode) {
        Activity activity;
        Element activityElem = (Element) activityNode;
        String name = activityElem.getAttribute("name");
        // The target scope name is stored as given and is not checked against the declared scopes.
        String scopeName = activityElem.getAttribute("target");
        activity = new CompensateScope(name, scopeName);
        return activity;
    }

    /**
     * Parses a Compensate BPEL activity.
     *
     * @param activityNode the XML element defining the activity
     * @return the corresponding activity object
     */
    private Activity parseCompensate(Node activityNode) {
        Compensate activity;
        Element compensateElem = (Element) activityNode;
        String name = compensateElem.getAttribute("name");
        activity = new Compensate(name);
        return activity;
    }

    /**
     * Parses an Exit BPEL activity.
     *
     * @param activityNode the XML element defining the activity
     * @return the corresponding activity object
     */
    private Exit parseExit(Node activityNode) {
        Exit activity;
        Element exitElem = (Element) activityNode;
        String name = exitElem.getAttribute("name");
        activity = new Exit(name);
        return activity;
    }

    /**
     * Parse an Assign BPEL activity.
     *
     * @param activityNode the XML element defining the activity
     * @return the corresponding activity object
     * @throws ParseException if parsing fails
     */
    private Assign parseAssign(Node activityNode) throws fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException {
        Assign activity;
        Element assignElement = (Element) activityNode;
        String name = assignElement.getAttribute("name");
        // getElementsByTagNameNS is recursive, so copy, from and to elements are found at any
        // depth below the assign element.
        NodeList copyNodes = assignElement.getElementsByTagNameNS("http://docs.oasis-open.org/wsbpel/2.0/process/executable", "copy");
        List<Assign.Copy> copyOperations = new ArrayList<>();
        for (int i = 0; i < copyNodes.getLength(); i++) {
            Element copyElement = (Element) copyNodes.item(i);
            NodeList fromList = copyElement.getElementsByTagNameNS("http://docs.oasis-open.org/wsbpel/2.0/process/executable", "from");
            NodeList toList = copyElement.getElementsByTagNameNS("http://docs.oasis-open.org/wsbpel/2.0/process/executable", "to");
            // Each copy must contain exactly one from and one to descendant; a literal holding
            // from or to elements in the BPEL namespace therefore counts toward these totals.
            if (fromList.getLength() != 1) {
                throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("Each copy element must contain exactly one from"
                        + " element.");
            }
            if (toList.getLength() != 1) {
                throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("Each copy element must contain exactly one to"
                        + " element.");
            }
            Element fromElement = (Element) fromList.item(0);
            Element toElement = (Element) toList.item(0);
            // The from part accepts literals, service references and sub-BPEL files; the to part
            // rejects literals.
            CopyPoint fromSpec = parseAssignCopyPoint(fromElement, true);
            CopyPoint toSpec = parseAssignCopyPoint(toElement, false);
            copyOperations.add(new Assign.Copy(fromSpec, toSpec));
        }
        activity = new Assign(copyOperations, name);

        return activity;
    }

    /**
     * Parses a copy operation (from or to part) within an assignment activity.
     *
     * @param specElement the XML element containing the from or to data
     * @param isSource <code>true</code> if the element under evaluation is the
     * `from' part.
     * @return the parsed copy operation
     * @throws ParseException if parsing fails
     */
    private CopyPoint parseAssignCopyPoint(Element specElement, boolean isSource) throws fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException {
        CopyPoint point = null;
        // -- literal
        NodeList literals = specElement.getElementsByTagNameNS("http://docs.oasis-open.org/wsbpel/2.0/process/executable", "literal");
        String partnerLinkName = specElement.getAttribute("partnerLink");
        String variableName, partName, query, expressionLanguage;

        // Queries and expressions are later evaluated with the prefixes in scope at this from or
        // to element, not with the parser's fixed prefixes.
        NamespaceContext enclosingNsContext = new NodeNSContext(specElement, false);
        // Literal detection is recursive, so a literal anywhere below the from or to element makes
        // this a literal copy point.
        if (literals.getLength() > 0) {
            if (isSource) {
                Element literalElement = (Element) literals.item(0);
                // Check for a service reference
                Node eprElement = getChild("http://docs.oasis-open.org/wsbpel/2.0/serviceref", "service-ref", literalElement);
                if (eprElement == null) {
                    List<Element> childElements = XMLUtility.getChildElementsByName(literalElement, "*", "*");
                    Node contentNode = null;
                    // Any child element counts here regardless of namespace, and more than one
                    // makes the literal invalid.
                    if (childElements.size() > 1) {
                        throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("Literal content must be either a single EII or TII");
                    }
                    if (childElements.isEmpty()) {
                        // The content may be a text node
                        NodeList childNodes = literalElement.getChildNodes();
                        // Without child elements, the literal may hold at most a single text or
                        // CDATA node.
                        if (childNodes.getLength() > 1) {
                            throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("Literal content must be either a single EII or TII");
                        }
                        contentNode = literalElement.getFirstChild();
                        if (contentNode == null) {
                            // An empty literal stands for an empty text value.
                            contentNode = literalElement.getOwnerDocument().createTextNode("");
                        }
                        // CDATA content is re-parsed as XML and, if that works, its root element
                        // becomes the literal value. If re-parsing fails, the CDATA node itself is
                        // kept as the literal.
                        if (contentNode.getNodeType() == Node.CDATA_SECTION_NODE) {
                            /*
                             * Try parsing the CDATA content as XML and create
                             * an element node based on the parsing result
                             */
                            String xmlContent = contentNode.getTextContent();
                            Document document;
                            try {
                                // The same builder is reused, so the embedded text gets the same
                                // entity and DTD settings as the outer document.
                                document = docBuilder.parse(new ByteArrayInputStream(xmlContent.getBytes()));
                                contentNode = document.getDocumentElement();
                            } catch (SAXException ex) { // Parsing failed
                            } catch (IOException ioe) { // IO error
                            }
                        }
                    } else {
                        contentNode = childElements.get(0);
                    }
                    point = new Literal(contentNode);
                } else {
                    // The endpoint reference must be a WS-Addressing EndpointReference directly
                    // inside service-ref, with an Address child.
                    Node wsaEPR = getChild(WSA_NS_URI, "EndpointReference", eprElement);
                    if (wsaEPR == null) {
                        throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("Could not find WSA EndpointReference element.");
                    } else {
                        Node addressNode = getChild(WSA_NS_URI, "Address", wsaEPR);
                        if (addressNode == null) {
                            throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("Could not find WSA Address element.");
                        } else {
                            // Whitespace around the address text is removed before it is stored.
                            String serviceAddress = addressNode.getTextContent().trim();
                            // The service name uses the non-standard "ServiceName" element.
                            Node serviceNode = getChild(WSA_NS_URI, "ServiceName", wsaEPR);
                            if (serviceNode == null) {
                                throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("No WSDL service specified for endpoint "
                                        + serviceAddress + ".");
                            } else {
                                // Locate the WSDL service
                                String serviceName = serviceNode.getTextContent().trim();
                                String servicePrefix = QNameUtility.getPrefix(serviceName);
                                // Resolve the namespace of the prefix in the context of the service name
                                String serviceNS = serviceNode.lookupNamespaceURI(servicePrefix);
                                String serviceLocal = QNameUtility.getLocalName(serviceName);
                                if (serviceNS == null) {
                                    throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("The prefix in QName " + serviceName + " is unbound.");
                                }
                                QName serviceQName = new QName(serviceNS, serviceLocal);
                                // The service is looked up only in WSDL files imported for its
                                // namespace; the first file that defines it wins.
                                List<WSDLData> wsdlList = wsdlImports.get(serviceNS);
                                Service wsdlService = null;
                                if (wsdlList != null) {
                                    // Look for the service definition from the files.
                                    for (WSDLData wsdl : wsdlList) {
                                        wsdlService = wsdl.getService(serviceQName);
                                        if (wsdlService != null) {
                                            break;
                                        }
                                    }
                                }
                                if (wsdlService == null) {
                                    throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("Service " + serviceLocal + " not found in " + serviceNS + ".");
                                }
                                // The WSDL service has been resolved => work out the port
                                String portName = ((Element) serviceNode).getAttribute("PortName");
                                Port wsdlPort = wsdlService.getPorts().get(portName);
                                if (wsdlPort == null) {
                                    throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("The Service '" + serviceLocal + "' does not have a port with the name '" + portName + "'.");
                                }
                                EndpointReference reference = new EndpointReference(serviceAddress, wsdlPort);
                                point = new Assign.ServiceReference(reference);
                            }
                        }
                    }
                }
            } else {
                throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("Copy to element cannot be a literal.");
            }
        } else if (!partnerLinkName.isEmpty()) {
            // Partner links are resolved in the current scope view, which includes links inherited
            // from enclosing scopes.
            PartnerLink partnerLink = partnerLinks.get(partnerLinkName);
            if (partnerLink == null) {
                throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("Could not resolve partner link " + partnerLinkName + ".");
            }
            point = new Assign.PartnerLinkCopyPoint(partnerLink);
        } else {
            // -- variable
            variableName = specElement.getAttribute("variable");
            partName = specElement.getAttribute("part");
            query = null;
            if (!variableName.isEmpty()) {
                // The variable must be visible in the current scope view, which includes outer,
                // fault-handler and forEach counter variables.
                Variable variable = variables.get(variableName);
                if (variable == null) {
                    throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException(String.format("Source variable %s not found!", variableName));
                }
                // -- query
                Node queryChild = getChild("http://docs.oasis-open.org/wsbpel/2.0/process/executable", "query", specElement);
                if (queryChild != null) {
                    query = queryChild.getTextContent();
                }

                // The part is checked against the variable itself, so a part that does not exist
                // fails at parse time.
                if (!partName.isEmpty()
                        && variable.getPart(partName) == null) {
                    throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException(String.format("Source variable %s does not have part '%s'!", variable.getName(),
                            partName));
                }
                // An empty part attribute is stored as null, meaning the whole variable.
                point = new VariableCopyPoint(variableName, partName.isEmpty() ? null : partName, query, enclosingNsContext);
            } else {
                expressionLanguage = specElement.getAttribute("expressionLanguage");
                // For this expression language, the element text is a file name resolved relative
                // to the current BPEL file and parsed as a nested process.
                if ("http://www.pe.dalviria.fi/fast/bpel/".equals(expressionLanguage)) {
                    String fileName = specElement.getTextContent();
                    BPEL subBpel = null;
                    URI subBpelURI = resolveAuxiliaryFileURI(fileName);
                    // A separate reader is required: readBPEL on this reader would clear
                    // partnerLinks, variables and imports in the middle of the current parse.
                    subBpel = getSubBPELReader().readBPEL(subBpelURI);
                    if (subBpel == null) {
                        throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("Could not parse BPEL process from " + fileName + ".");
                    }
                    point = new Assign.BPELCopyPoint(subBpel);
                } else {
                    // -- expression
                    query = specElement.getTextContent();
                    point = new Assign.Expression(query, enclosingNsContext);
                }
            }
        }

        return point;
    }

    /**
     * Obtain a BPEL reader used for parsing sub-BPELs.
     *
     * @return the parser for sub-BPELs
     */
    private BPELReader getSubBPELReader() {
        // Created lazily and then reused for every sub-BPEL this reader parses, including those in
        // later documents.
        if (subBpelReader == null) {
            subBpelReader = new BPELReader();
        }
        return subBpelReader;
    }

    /**
     * Parses a Throw BPEL activity.
     *
     * @param activityNode the XML element defining the activity
     * @return the corresponding activity object
     * @throws ParseException if parsing fails
     */
    private Throw parseThrow(Node activityNode) throws fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException {
        Throw activity;
        Element throwElem = (Element) activityNode;
        String name = throwElem.getAttribute("name");
        String variableName = throwElem.getAttribute("faultVariable");
        String faultName = throwElem.getAttribute("faultName");
        String faultLocalName = QNameUtility.getLocalName(faultName);
        String nsPrefix = QNameUtility.getPrefix(faultName);
        // The fault prefix is resolved on the throw element. A name without a prefix is looked up
        // as the default namespace and fails the check below if none is declared.
        String faultNamespace = throwElem.lookupNamespaceURI(nsPrefix);
        Variable faultVariable = null;

        // Check the fault name element.
        if (faultName.isEmpty()) {
            throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("No fault name specified in Throw activity.");
        }
        if (faultNamespace == null) {
            throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("Namespace prefix '" + nsPrefix + "' is not bound.");
        }

        // Check the fault variable.
        if (!variableName.isEmpty()) {
            // The fault variable must be visible in the current scope view.
            faultVariable = variables.get(variableName);
            if (faultVariable == null) {
                throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("Variable " + variableName + " is undefined.");
            }
        }

        activity = new Throw(faultNamespace, faultLocalName, faultVariable, name);
        return activity;
    }

    /**
     * Parses a Rethrow BPEL activity.
     *
     * @param activityNode the XML element defining the activity
     * @return the corresponding activity object
     * @throws ParseException if parsing fails
     */
    private Activity parseRethrow(Node activityNode) throws fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException {
        // Check the context
        if (!inFaultHandler) {
            throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("Rethrow activity is allowed only within a fault handler.");
        }

        Activity activity;
        Element rethrowElem = (Element) activityNode;
        String name = rethrowElem.getAttribute("name");
        activity = new Rethrow(name);
        return activity;
    }

    /**
     * Parses a Flow BPEL activity.
     *
     * @param activityNode the XML element defining the activity
     * @return the corresponding activity object
     * @throws ParseException if parsing fails
     */
    private Flow parseFlow(Node activityNode) throws fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException {
        Flow activity;
        Element flowElem = (Element) activityNode;
        String name = flowElem.getAttribute("name");
        // Every element child becomes a parallel branch; text and comment nodes are skipped.
        NodeList activityNodes = activityNode.getChildNodes();
        ArrayList<Activity> subactivities = new ArrayList<>();
        for (int i = 0; i < activityNodes.getLength(); i++) {
            Node node = activityNodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Activity subactivity = parseActivity(node);
                subactivities.add(subactivity);
            }
        }
        activity = new Flow(subactivities, name);

        return activity;
    }

    /**
     * Parses an Empty BPEL activity.
     *
     * @param activityNode the XML element defining the activity
     * @return the corresponding activity object
     * @throws ParseException if parsing fails
     */
    private Empty parseEmpty(Node activityNode) throws fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException {
        Empty activity;
        Element emptyElem = (Element) activityNode;
        String name = emptyElem.getAttribute("name");
        activity = new Empty(name);

        return activity;
    }

    /**
     * Parses a Scope BPEL activity.
     *
     * @param activityNode the XML element defining the activity
     * @return the corresponding activity object
     * @throws ParseException if parsing fails
     */
    private Scope parseScope(Node activityNode) throws fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException {
        // The enclosing views are saved so that the maps can be rebuilt for this scope and
        // restored after it.
        Map<String, Variable> outerVariables = variables;
        Map<String, PartnerLink> outerPartnerLinks = partnerLinks;

        Scope result;
        Element scopeElem = (Element) activityNode;
        String name = scopeElem.getAttribute("name");
        // This local list shadows the process-level field, so scope initialisers are attached to
        // the Scope and not to the process.
        List<Activity> variableInitialisers = new ArrayList<>();
        // Parse variables
        Map<String, Variable> localVariables = parseVariables(scopeElem, variableInitialisers);
        Map<String, PartnerLink> localPartnerLinks = parsePartnerLinks(scopeElem, false);

        /*
         * Augment the current variable set by making the scope-local ones
         * available.
         */
        variables = new HashMap<>(outerVariables);
        partnerLinks = new HashMap<>(outerPartnerLinks);

        // Local definitions shadow inherited definitions.
        variables.putAll(localVariables);
        partnerLinks.putAll(localPartnerLinks);

        // Parse fault handlers
        List<FaultHandler> faultHandlers = parseFaultHandlers(scopeElem);

        // Parse compensation handler
        CompensationHandler compensationHandler = parseCompensationHandler(scopeElem);

        // Parse termination handler
        TerminationHandler terminationHandler = parseTerminationHandler(scopeElem);

        // TODO: Parse event handlers

        // Parse the primary activity of the scope
        Node childActivityNode;
        // Find the last non-text child node of the scope element
        for (childActivityNode = scopeElem.getLastChild();
                childActivityNode != null && childActivityNode.getNodeType() != Node.ELEMENT_NODE;
                childActivityNode = childActivityNode.getPreviousSibling()) { }
        Activity primaryActivity = parseActivity(childActivityNode);

        // Only the scope's own declarations are stored in the Scope; inherited ones are not.
        result = new Scope(primaryActivity, localVariables.values(), variableInitialisers, localPartnerLinks.values(),
                faultHandlers, compensationHandler, terminationHandler, name);

        // Restore the variable and partner link sets according to the outer scope.
        variables = outerVariables;
        partnerLinks = outerPartnerLinks;
        return result;
    }

    /**
     * Parses the termination handler inside the given scope element (if any).
     *
     * @param scopeElem the scope element
     * @return the parsed termination handler or <code>null</code> if none is
     * defined
     * @throws ParseException if parsing fails
     */
    private TerminationHandler parseTerminationHandler(Element scopeElem) throws fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException {
        TerminationHandler handler;
        NodeList handlerElements = getChildrenByName("http://docs.oasis-open.org/wsbpel/2.0/process/executable", "terminationHandler", scopeElem);
        if (handlerElements.getLength() == 0) {
            // No termination handler is defined.
            return null;
        }
        Element handlerElem = (Element) handlerElements.item(0);
        // The first descendant element in document order, which is the handler's first element
        // child, is its activity.
        NodeList activityElements = handlerElem.getElementsByTagName("*");
        Node activityNode = activityElements.item(0);
        Activity activity = parseActivity(activityNode);
        handler = new TerminationHandler(activity);
        return handler;
    }

    /**
     * Parses a ForEach activity.
     *
     * @param activityNode the element defining the activity
     * @return the corresponding activity
     * @throws ParseException if parsing fails
     */
    private ForEach parseForEach(Node activityNode) throws fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException {
        ForEach activity;
        Element forElement = (Element) activityNode;
        String name = forElement.getAttribute("name");
        String variableName = forElement.getAttribute("counterName");
        // The loop counter is always typed as xs:unsignedInt, taken from the schema knowledge
        // base.
        QName unsignedIntName = new QName("http://www.w3.org/2001/XMLSchema", "unsignedInt");
        XSDType unsignedInt = schemaReader.findType(unsignedIntName);
        TypeVariable counter = new TypeVariable(variableName, unsignedInt);

        Map<String, Variable> outerVariables = variables;
        try {
            // Start and final counter values are stored as raw text, each with the namespace
            // context of its own element.
            Node conditionNode = (Node) parserXPath.evaluate("bpel:startCounterValue", forElement, XPathConstants.NODE);
            NamespaceContext startNsContext = new NodeNSContext(conditionNode, false);
            // text() with the default String return type gives only the first text node's value,
            // as the XPath string conversion of a node-set does.
            String startExpression = parserXPath.evaluate("text()", conditionNode);

            conditionNode = (Node) parserXPath.evaluate("bpel:finalCounterValue", forElement, XPathConstants.NODE);
            NamespaceContext endNsContext = new NodeNSContext(conditionNode, false);
            String endExpression = parserXPath.evaluate("text()", conditionNode);

            Node scopeNode = (Node) parserXPath.evaluate("bpel:scope", forElement, XPathConstants.NODE);
            // The counter is visible only in the loop's scope. A copy is made so that the outer
            // map is not changed.
            variables = new HashMap<>(outerVariables);
            variables.put(counter.getName(), counter);
            // parseScope saves and restores the map containing the counter, so the counter is
            // still in place until the restore below.
            Scope scope = parseScope(scopeNode);
            activity = new ForEach(scope, counter, startExpression, startNsContext, endExpression, endNsContext,
                    name);
        } catch (XPathException xpe) {
            throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("Cannot resolve forEach loop start or end value.", xpe);
        }
        // Restores the outer variables; the counter is no longer visible after the forEach.
        variables = outerVariables;

        return activity;
    }

    /**
     * Parses a While activity.
     *
     * @param activityNode the element defining the activity
     * @return the corresponding activity
     * @throws ParseException if parsing fails
     */
    private While parseWhile(Node activityNode) throws fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException {
        Element whileElement = (Element) activityNode;
        String name = whileElement.getAttribute("name");
        // The first condition descendant in document order is taken to be the loop condition.
        NodeList nodeList = whileElement.getElementsByTagNameNS("http://docs.oasis-open.org/wsbpel/2.0/process/executable", "condition");
        Node conditionNode = nodeList.item(0);
        NamespaceContext nsContext = new NodeNSContext(conditionNode, false);
        String conditionString = conditionNode.getTextContent();

        // Parse loop activity
        Node subactivityNode;
        // The loop body is the first element sibling after the condition, skipping whitespace and
        // comments.
        for (subactivityNode = conditionNode.getNextSibling();
                subactivityNode != null && subactivityNode.getNodeType() != Node.ELEMENT_NODE;
                subactivityNode = subactivityNode.getNextSibling()) { }
        if (subactivityNode == null) {
            throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("No inner activity found for While activity!");
        }
        Activity activity = parseActivity(subactivityNode);

        return new While(conditionString, nsContext, activity, name);
    }

    /**
     * Parses a RepeatUntil activity.
     *
     * @param activityNode the element defining the activity
     * @return the corresponding repeat-until activity object
     * @throws ParseException if parsing fails
     */
    private RepeatUntil parseRepeatUntil(Node activityNode) throws fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException {
        Element loopElement = (Element) activityNode;
        String name = loopElement.getAttribute("name");
        // Only a direct condition child is accepted for repeatUntil.
        Node conditionNode = getChild("http://docs.oasis-open.org/wsbpel/2.0/process/executable", "condition", loopElement);
        NamespaceContext nsContext = new NodeNSContext(conditionNode, false);
        String conditionString = conditionNode.getTextContent();

        // Parse loop activity
        Node subactivityNode;
        // In repeatUntil, the body comes before the condition, so the nearest preceding element
        // sibling is taken. This loop has no null check, so at least one element must precede the
        // condition.
        for (subactivityNode = conditionNode.getPreviousSibling();
                subactivityNode.getNodeType() != Node.ELEMENT_NODE;
                subactivityNode = subactivityNode.getPreviousSibling()) {
        }
        Activity activity = parseActivity(subactivityNode);

        return new RepeatUntil(conditionString, activity, name, nsContext);
    }

    /**
     * Parses an If activity.
     *
     * @param activityNode the element defining the activity
     * @return the corresponding activity
     * @throws ParseException if parsing fails
     */
    private If parseIf(Node activityNode) throws fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException {
        ArrayList<String> conditions = new ArrayList<>();
        ArrayList<NamespaceContext> nsContexts = new ArrayList<>();
        ArrayList<Activity> activities = new ArrayList<>();
        Element ifElement = (Element) activityNode;
        String name = ifElement.getAttribute("name");

        // The If's own condition comes first in document order, ahead of any elseif conditions, so
        // item(0) is the main condition.
        NodeList nodeList = ifElement.getElementsByTagNameNS("http://docs.oasis-open.org/wsbpel/2.0/process/executable", "condition");
        Node conditionNode = nodeList.item(0);
        String conditionString = conditionNode.getTextContent();
        conditions.add(conditionString);
        nsContexts.add(new NodeNSContext(conditionNode, false));

        // Parse branch activity
        Node subactivityNode;
        // The main branch activity is the first element after the main condition.
        for (subactivityNode = conditionNode.getNextSibling();
                subactivityNode != null && subactivityNode.getNodeType() != Node.ELEMENT_NODE;
                subactivityNode = subactivityNode.getNextSibling()) { }
        if (subactivityNode == null) {
            throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("No activity specified for main If branch.");
        }

        Activity activity;
        activity = parseActivity(subactivityNode);
        activities.add(activity);

        // Parse elseif branches
        NodeList elseifNodes = getChildrenByName("http://docs.oasis-open.org/wsbpel/2.0/process/executable", "elseif", ifElement);
        for (int i = 0; i < elseifNodes.getLength(); i++) {
            Element elseifElem = (Element) elseifNodes.item(i);
            nodeList = elseifElem.getElementsByTagNameNS("http://docs.oasis-open.org/wsbpel/2.0/process/executable", "condition");
            conditionNode = nodeList.item(0);
            conditionString = conditionNode.getTextContent();

            // conditions and nsContexts grow in step, one entry per branch, while activities may
            // hold one more entry for else.
            conditions.add(conditionString);
            nsContexts.add(new NodeNSContext(conditionNode, false));

            for (activityNode = conditionNode.getNextSibling();
                    activityNode != null && activityNode.getNodeType() != Node.ELEMENT_NODE;
                    activityNode = activityNode.getNextSibling()) { }
            if (activityNode == null) {
                throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("ElseIf branch activity missing!");
            }

            activity = parseActivity(activityNode);
            activities.add(activity);
        }

        // Parse else branch
        NodeList elseNodes = getChildrenByName("http://docs.oasis-open.org/wsbpel/2.0/process/executable", "else", ifElement);
        // There should be 0 or 1 else branches.
        if (elseNodes.getLength() > 1) {
            throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("Only one else branch allowed in an If structure!");
        } else if (elseNodes.getLength() == 1) {
            // The else branch is defined
            Node elseNode = elseNodes.item(0);
            // The else activity is the first element child of else.
            for (activityNode = elseNode.getChildNodes().item(0);
                    activityNode.getNodeType() != Node.ELEMENT_NODE;
                    activityNode = activityNode.getNextSibling()) {
            }
            activity = parseActivity(activityNode);
            activities.add(activity);
        }

        logger.info(String.format("Parsed If with %d conditions and %d activities.", conditions.size(),
                activities.size()));

        return new If(conditions, nsContexts, activities, name);
    }

    /**
     * Parses a Receive activity.
     *
     * @param activityNode the element defining the activity
     * @return the corresponding activity
     * @throws ParseException if parsing fails
     */
    private Receive parseReceive(Node activityNode) throws fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException {
        try {
            Receive activity;
            Element receiveElem = (Element) activityNode;
            Operation operation;
            String name = receiveElem.getAttribute("name");
            String variableName = receiveElem.getAttribute("variable");
            String createInstance = receiveElem.getAttribute("createInstance");

            // The operation is resolved before the createInstance check, so a bad partner link or
            // operation is reported first.
            operation = findOperation(receiveElem);

            // Only instance-creating receives are accepted; any value other than "yes", including
            // an absent attribute, is rejected.
            if (!"yes".equals(createInstance)) {
                // We do not support receive activities that do not create a new processRunner instance.
                throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("Receive activities are supported only when "
                        + "they are start activities (the 'createInstance'"
                        + "attribute must be set to yes).");
            }

            // Parse the from parts, if any.
            Element fromPartsElem = XMLUtility.getChildElementByName(receiveElem, WS_BPEL_Constants.FROM_PARTS_ELEM);
            if (fromPartsElem != null) {
                Iterator<Element> iterator = XMLUtility.getChildElements(fromPartsElem, WS_BPEL_Constants.FROM_PART_ELEM);
                while (iterator.hasNext()) {
                    Element fromPartElem = iterator.next();
                    String partName = fromPartElem.getAttribute("part");
                    String toVariableName = fromPartElem.getAttribute("toVariable");
                    Variable variable = variables.get(toVariableName);
                    if (variable == null) {
                        throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("Could not find variable '" + toVariableName + "'.");
                    }
                    // partVariableMapping is a shared field. Entries collected here are read
                    // below, and the finally block empties it on every exit.
                    partVariableMapping.put(partName, variable);
                }
            }

            // TODO: Parse the correlations
            // Parse the 'variable' attribute
            if (operation.getInputMessage().getMessageType().getParts().isEmpty()) {
                // Input Variable is not needed, since no parameters are expected.
                activity = new Receive(name, operation);
            } else {
                if (variableName.isEmpty()
                        && partVariableMapping.isEmpty()) {
                    throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("Input variable or 'fromParts' required for operation " + operation
                            + "'.");
                }
                // When both a variable and fromParts are given, the variable is used.
                if (!variableName.isEmpty()) {
                    Variable variable = variables.get(variableName);
                    if (variable == null) {
                        throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("Could not find variable '" + variableName + "'.");
                    }
                    activity = new Receive(name, operation, variable);
                } else {
                    // The <fromParts> element has been used for defining the input variables.
                    activity = new Receive(name, operation, partVariableMapping);
                }
            }

            return activity;
        } finally {
            // Emptying the shared map here means the next receive or reply starts with no leftover
            // parts, including after an exception.
            partVariableMapping.clear();
        }
    }

    /**
     * Parses a Pick activity.
     *
     * @param activityNode the element defining the activity
     * @return the corresponding activity
     * @throws ParseException if parsing fails
     */
    private Pick parsePick(Node activityNode) throws fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException {
        List<Operation> operations = new ArrayList<>();
        // This local list shadows the variables field; the scope lookup below therefore uses
        // this.variables explicitly.
        List<Variable> variables = new ArrayList<>();
        List<Activity> activities = new ArrayList<>();
        Element pickElement = (Element) activityNode;
        String name = pickElement.getAttribute("name");
        String createInstanceValue = pickElement.getAttribute("createInstance");

        NodeList onMessageNodes = getChildrenByName("http://docs.oasis-open.org/wsbpel/2.0/process/executable", "onMessage",
                pickElement);
        NodeList onAlarmNodes = getChildrenByName("http://docs.oasis-open.org/wsbpel/2.0/process/executable", "onAlarm",
                pickElement);

        // Only the literal "yes" allows the pick; a non-creating pick is rejected before its
        // branches are read.
        boolean createInstance = "yes".equals(createInstanceValue);
        if (!createInstance) {
            throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("Pick activities are supported only when they are start "
                    + "activities.");
        }
        if (onMessageNodes.getLength() == 0) {
            throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("A Pick activity must contain at least one onMessage"
                    + " element.");
        }

        // onAlarm branches are logged and not parsed at all.
        if (createInstance && onAlarmNodes.getLength() != 0) {
            logger.severe("Timer-based alarms inside Pick activities are unsupported and ignored!");
        }

        for (int i = 0; i < onMessageNodes.getLength(); i++) {
            Element onMessageElem = (Element) onMessageNodes.item(i);
            String variableName = onMessageElem.getAttribute("variable");
            Operation operation = null;
            Activity activity = null;
            Variable variable = null;

            // The variable is optional per onMessage; a null entry is kept so the three lists stay
            // index-aligned.
            if (!variableName.isEmpty()) {
                variable = this.variables.get(variableName);
                if (variable == null) {
                    throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("Could not find variable '" + variableName + "'.");
                }
            }
            // Parse port type and operation
            operation = findOperation(onMessageElem);

            // TODO: Parse the correlations
            // Parse activity
            for (int j = 0; j < onMessageElem.getChildNodes().getLength(); j++) {
                Node childNode = onMessageElem.getChildNodes().item(j);
                if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                    activity = parseActivity(childNode);
                    break;
                }
            }
            if (activity == null) {
                throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("Each onMessage"
                        + " must contain exactly one activity.");
            }
            operations.add(operation);
            variables.add(variable);
            activities.add(activity);
        }

        return new Pick(operations, variables, activities, name);
    }

    /**
     * Parses a Reply activity.
     *
     * @param activityNode the element defining the activity
     * @return the corresponding activity
     * @throws ParseException if parsing fails
     */
    private Reply parseReply(Node activityNode) throws fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException {
        Reply activity;
        Element replyElement = (Element) activityNode;
        String name = replyElement.getAttribute("name");
        String variableName = replyElement.getAttribute("variable");
        Operation operation = findOperation(replyElement);

        String faultName = replyElement.getAttribute("faultName");
        QName faultQName = null;

        if (!faultName.isEmpty()) {
            String prefix = QNameUtility.getPrefix(faultName);
            String faultLocalName = QNameUtility.getLocalName(faultName);
            // The fault prefix is resolved on the reply element.
            String faultNamespace = activityNode.lookupNamespaceURI(prefix);

            faultQName = new QName(faultNamespace, faultLocalName);
            // Check that the fault is defined
            QName portTypeName = operation.getPortType().getName();
            // A namespace mismatch is only logged; parsing continues.
            if (!portTypeName.getNamespaceURI().equals(faultNamespace)) {
                // This is of course not an illegal occurrence, but suspicious.
                logger.severe("The fault namespace URI should match the namespace URI of the corresponding port type.");
            }
            // Faults are matched by local name within the operation's declared faults.
            Message faultMessage = operation.getFaultMessages().get(faultLocalName);
            if (faultMessage == null) {
                throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("No fault " + faultName + " defined in " + operation + ".");
            }
        }

        List<MessagePart> parts = operation.getOutputMessage().getMessageType().getParts();
        // A reply carries data only when the output message has parts; otherwise only the optional
        // fault name is attached.
        if (!parts.isEmpty()) {
            // The operation returns data.
            if (!variableName.isEmpty()) {
                Variable variable = variables.get(variableName);
                if (variable == null) {
                    throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("Could not find variable '" + variableName + "'.");
                }
                activity = new Reply(name, operation, variable, faultQName);
            } else {
                // The variable information is defined by toParts.
                try {
                    Element toPartsElem = XMLUtility.getChildElementByName(replyElement, WS_BPEL_Constants.TO_PARTS_ELEM);
                    if (toPartsElem != null) {
                        Iterator<Element> iterator = XMLUtility.getChildElements(toPartsElem, WS_BPEL_Constants.TO_PART_ELEM);
                        while (iterator.hasNext()) {
                            Element toPartElem = iterator.next();
                            String partName = toPartElem.getAttribute("part");
                            String fromVariableName = toPartElem.getAttribute("fromVariable");
                            Variable variable = variables.get(fromVariableName);
                            if (variable == null) {
                                throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("Could not find variable '" + fromVariableName + "'.");
                            }
                            partVariableMapping.put(partName, variable);
                        }
                    }
                    if (!partVariableMapping.isEmpty()) {
                        activity = new Reply(name, operation, partVariableMapping, faultQName);
                    } else {
                        throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("Could not find reply variable information.");
                    }
                } finally {
                    // Clears the shared part map on every exit, for the same reason as in
                    // parseReceive.
                    partVariableMapping.clear();
                }
            }
        } else {
            activity = new Reply(name, operation, faultQName);
        }
        return activity;
    }

    /**
     * Parses the port type and operation information declared using the
     * respective attributes of a BPEL element and returns the corresponding
     * operation.
     *
     * @param element the element that carries the 'partnerLink', portType' and
     * 'operation' attributes
     * @return the corresponding operation
     * @throws ParseException if looking up the operation fails
     */
    private Operation findOperation(Element element) throws fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException {
        Operation operation = null;

        String portTypeName = element.getAttribute("portType");
        PortType portType = null;
        String linkName = element.getAttribute("partnerLink");
        String portTypeLocal = QNameUtility.getLocalName(portTypeName);
        String portTypePrefix = QNameUtility.getPrefix(portTypeName);
        String operationName = element.getAttribute("operation");

        if (linkName.isEmpty()) {
            throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("No partner link specified.");
        }
        PartnerLink partnerLink = partnerLinks.get(linkName);
        if (partnerLink == null) {
            throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("No partner link named '" + linkName + "' " + "found.");
        }
        // Determine namespace for this portType
        String nsURI = element.lookupNamespaceURI(portTypePrefix);
        PortType myPort = partnerLink.getMyRole();
        PortType partnerPort = partnerLink.getPartnerRole();
        // The port type is chosen by namespace only; its local name is not compared. When both
        // roles share the namespace, myRole is preferred.
        if (myPort != null
                && nsURI.equals(myPort.getName().getNamespaceURI())) {
            portType = myPort;
        } else if (partnerPort != null
                && nsURI.equals(partnerPort.getName().getNamespaceURI())) {
            portType = partnerPort;
        }

        if (portType == null) {
            throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("Could not find portType " + portTypeLocal + " in namespace " + nsURI + ".");
        }
        // Operations are looked up by name within the chosen port type.
        operation = portType.getOperations().get(operationName);
        if (operation == null) {
            throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException(String.format("PortType %s does not have operation %s.", portType, operationName));
        }

        return operation;
    }

    /**
     * Locates the children with given name from the given element.
     *
     * @param namespaceURI the namespace URI of the child elements
     * @param localName the local name of the child elements
     * @param parent the parent element
     * @return the parsed list of child element nodes
     * @throws ParseException if parsing fails
     */
    private NodeList getChildrenByName(String namespaceURI, String localName, Node parent) throws fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException {
        return (NodeList) findChildren(namespaceURI, localName, parent, XPathConstants.NODESET);
    }

    /**
     * Locates the child with given name from the given element.
     *
     * @param namespaceURI the namespace URI of the child element
     * @param localName the local name of the child element
     * @param parent the parent element
     * @return the child element node or <code>null</code> if not found
     * @throws ParseException if parsing fails
     */
    private Node getChild(String namespaceURI, String localName, Node parent) throws fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException {
        return (Node) findChildren(namespaceURI, localName, parent, XPathConstants.NODE);
    }

    /**
     * Locates the child(ren) with given name from the given element.
     *
     * @param namespaceURI the namespace URI of the child elements
     * @param localName the local name of the child elements
     * @param parent the parent element
     * @param returnType The type of the return value represented in the form of
     * a <code>javax.xml.namespace.QName</code> (defines whether a node or a
     * node set is returned).
     * @return the query result
     * @throws ParseException if parsing fails
     */
    private Object findChildren(String namespaceURI, String localName, Node parent, QName returnType) throws fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException {
        // The prefix comes from the parser XPath context, so only the bpel, wsa and sref
        // namespaces registered in the constructor can be queried. Any other URI throws
        // IllegalArgumentException.
        String prefix = parserXPath.getNamespaceContext().getPrefix(namespaceURI);
        String query = prefix + ":" + localName;

        // Check that the prefix is not unbound when an explicit namespace
        // URI is given.
        if (prefix == null && namespaceURI != null) {
            throw new IllegalArgumentException("Unbound prefix " + prefix);
        }
        // A null namespace URI selects unqualified children by local name.
        if (namespaceURI == null) {
            query = localName;
        }
        try {
            // The relative path matches direct children only, unlike the getElementsByTagNameNS
            // calls elsewhere.
            return parserXPath.evaluate(query, parent, returnType);
        } catch (XPathExpressionException e) {
            throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException(e);
        }
    }

    /**
     * Parses a Wait-type activity.
     *
     * @param activityNode the element defining the activity
     * @return the corresponding activity
     * @throws ParseException if parsing fails
     */
    private Wait parseWait(Node activityNode) throws fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException {
        Wait activity;
        Element waitElem = (Element) activityNode;
        String name = waitElem.getAttribute("name");
        NodeList forList = waitElem.getElementsByTagNameNS("http://docs.oasis-open.org/wsbpel/2.0/process/executable", "for");
        NodeList untilList = waitElem.getElementsByTagNameNS("http://docs.oasis-open.org/wsbpel/2.0/process/executable", "until");

        // Exactly one for or exactly one until is required, never both. Both lists are recursive,
        // so nested for or until elements also count.
        if (forList.getLength() > 0) {
            if (forList.getLength() != 1) {
                throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException(forList.getLength() + " for elements inside a wait.");
            } else if (untilList.getLength() > 0) {
                throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("Cannot define both for and until conditions for "
                        + "a Wait activity.");
            }
            Element forElement = (Element) forList.item(0);
            String query = "text()";
            String expressionString;
            try {
                expressionString = (String) parserXPath.evaluate(query, forElement,
                        XPathConstants.STRING);
            } catch (XPathExpressionException e) {
                throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException(e);
            }
            NamespaceContext nsContext = new NodeNSContext(forElement, false);
            // The first Wait argument is true for a duration (for) and false for a deadline
            // (until). The expression is kept as text with its element's namespace context.
            activity = new Wait(true, expressionString, nsContext, name);
        } else if (untilList.getLength() > 0) {
            if (untilList.getLength() != 1) {
                throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException(untilList.getLength() + " until elements inside Wait activity '" + name + "'.");
            }
            Element untilElement = (Element) untilList.item(0);
            String query = "text()";
            String expressionString;
            try {
                expressionString = (String) parserXPath.evaluate(query, untilElement, XPathConstants.STRING);
            } catch (XPathExpressionException e) {
                throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException(e);
            }
            NamespaceContext nsContext = new NodeNSContext(untilElement, false);
            activity = new Wait(false, expressionString, nsContext, name);
        } else {
            throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("No for or until condition specified for Wait activity '" + name + "'.");
        }

        return activity;
    }

    /**
     * Parses a Sequence activity.
     *
     * @param activityNode the XML element defining the activity
     * @return the corresponding activity object
     * @throws ParseException if parsing fails
     */
    private Sequence parseSequence(Node activityNode) throws fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException {
        Sequence result = null;
        Element sequenceElem = (Element) activityNode;
        String name = sequenceElem.getAttribute("name");
        ArrayList<Activity> subActivities = new ArrayList<>();
        NodeList childNodes = activityNode.getChildNodes();
        Activity subactivity;
        // Element children are parsed in document order and form the sequence; text and comment
        // nodes are skipped.
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node childNode = childNodes.item(i);
            if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                subactivity = parseActivity(childNode);
                subActivities.add(subactivity);
            }
        }
        result = new Sequence(subActivities, name);
        return result;
    }

    /**
     * Parses an Invoke activity.
     *
     * @param activityNode the XML element defining the activity
     * @return the corresponding activity object
     * @throws ParseException if parsing fails
     */
    private Invoke parseInvoke(Node activityNode) throws fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException {
        Invoke result = null;
        Element activityElement = (Element) activityNode;
        String name = activityElement.getAttribute("name");
        String linkName = activityElement.getAttribute("partnerLink");
        // Only the local part of portType is compared below; its prefix and namespace are not
        // checked.
        String portTypeName = QNameUtility.getLocalName(activityElement.getAttribute("portType"));
        String operationName = activityElement.getAttribute("operation");
        String inputVarName = activityElement.getAttribute("inputVariable");
        String outputVarName = activityElement.getAttribute("outputVariable");

        // Check the attribute values
        PartnerLink link = partnerLinks.get(linkName);
        Operation operation = null;

        if (link == null) {
            throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("Could not find partner link '" + linkName + "'!");
        }
        // An invoke is valid only against the partner role; a link with only myRole fails with the
        // port type error below.
        PortType portType = link.getPartnerRole();
        if (portType != null
                && portTypeName.equals(portType.getName().getLocalPart())) {
            operation = portType.getOperations().get(operationName);
            if (operation == null) {
                throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("Could not find operation '" + operationName + "'!");
            }
            // One-way operations need an input variable; request-response operations need both
            // input and output.
            switch (operation.getOperationType()) {
                case ONE_WAY:
                    if (inputVarName.isEmpty()) {
                        throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("A one-way operation requires an input variable.");
                    }
                    break;
                case REQUEST_RESPONSE:
                    if (inputVarName.isEmpty()
                            || outputVarName.isEmpty()) {
                        throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("A request-response operation requires both an input and an " + "output variable.");
                    }
                    break;
                default:
                    // Other operation types need no variable checks here.
                    break;
            }

            Variable inputVariable = variables.get(inputVarName);
            Variable outputVariable = variables.get(outputVarName);

            if (!inputVarName.isEmpty()
                    && inputVariable == null) {
                throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("Could not find variable " + inputVarName + ".");
            }
            if (!outputVarName.isEmpty()
                    && outputVariable == null) {
                throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("Could not find variable " + outputVarName + ".");
            }

            // Variables that are given must match the operation's message types exactly; absent
            // ones are not checked.
            if (inputVariable != null) {
                MessageType messageType = operation.getInputMessage().getMessageType();
                checkVariableCompatibility(inputVariable, messageType);
            }

            if (outputVariable != null) {
                MessageType messageType = operation.getOutputMessage().getMessageType();
                checkVariableCompatibility(outputVariable, messageType);
            }

            result = new Invoke(operation, link, inputVariable, outputVariable, name);
        } else {
            throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("Could not find port type '" + portTypeName + "'!");
        }
        return result;
    }

    /**
     * Checks that the given variable is compatible with the given message type,
     * thus allowing the use of the variable in conjunction with an
     * communication activity (that converts the variable value (either a simple
     * or complex value) to the corresponding suitably formatted SOAP message).
     *
     * @param variable the variable
     * @param messageType the message type
     * @throws ParseException if input parameters are not compatible
     */
    private void checkVariableCompatibility(Variable variable, MessageType messageType) throws fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException {
        // Rules: a TYPE variable is always rejected; an ELEMENT variable needs a single-part
        // message whose element has the same name; a MESSAGE_TYPE variable must equal the message
        // type.
        Variable.VariableType variableType = variable.getVariableType();
        boolean incompatibleVariable = false;
        switch (variableType) {
            case TYPE:
                incompatibleVariable = true;
                break;
            case ELEMENT:
                // TODO: Implement checking at the level of schema types
                ElementVariable elementVariable = (ElementVariable) variable;
                XSDElement element = elementVariable.getElement();
                if (messageType.getParts().size() != 1) {
                    incompatibleVariable = true;
                } else {
                    XSDElement messageElement = messageType.getParts().get(0).getSchemaElement();
                    // Only element names are compared, not their types.
                    if (!element.getName().equals(messageElement.getName())) {
                        incompatibleVariable = true;
                    }
                }
                break;
            case MESSAGE_TYPE:
                MessageVariable messageVariable = (MessageVariable) variable;
                incompatibleVariable = !messageType.equals(messageVariable.getMessageType());
                break;
            default:
                incompatibleVariable = true;
        }
        if (incompatibleVariable) {
            throw new fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException("The variable " + variable + " is incompatible with message "
                    + "type " + messageType + "!");
        }
    }

    /**
     * This is a namespace context used when parsing the BPEL definition.<br>
     * It defines the context with respect to a specific XML node (for
     * example, when an expression is parsed).
     *
     */
    public static class NodeNSContext implements NamespaceContext {

        /**
         * The XML node in question.
         */
        private Node node;
        /**
         * <code>true</code> if the default namespace is used in the node
         * context.
         */
        private boolean applyDefaultNs = false;

        /**
         * @param node the node in question
         * @param applyDefaultNs <code>true</code> if the default namespace is
         * applied
         */
        public NodeNSContext(Node node, boolean applyDefaultNs) {
            this.applyDefaultNs = applyDefaultNs;
            setNode(node);
        }

        /**
         * Sets the XML node in question.
         *
         * @param node the node in question
         */
        public void setNode(Node node) {
            this.node = node;
        }

        @Override
        public String getNamespaceURI(String prefix) {
            // A null prefix is rejected, as the NamespaceContext contract requires.
            if (prefix == null) {
                throw new IllegalArgumentException("prefix is null");
            }
            // The xml prefix is always bound to the XML namespace, whatever the node declares.
            if (XMLConstants.XML_NS_PREFIX.equals(prefix)) {
                return XMLConstants.XML_NS_URI;
            }

            if ("".equals(prefix)) {
                // When the default namespace is not applied, unprefixed names resolve to no
                // namespace, as XPath expects.
                if (!applyDefaultNs) {
                    return null;
                }
            }

            if (node != null) {
                String nodeResult = node.lookupNamespaceURI(prefix);
                if (nodeResult != null) {
                    return nodeResult;
                }
            }
            // An unbound prefix yields the empty namespace URI rather than null. Resolution
            // therefore continues and matches unqualified names.
            return XMLConstants.NULL_NS_URI;
        }

        @Override
        public String getPrefix(String namespaceURI) {
            if (namespaceURI == null) {
                throw new IllegalArgumentException("null namespace URI");
            }
            if (XMLConstants.XML_NS_URI.equals(namespaceURI)) {
                return XMLConstants.XML_NS_PREFIX;
            }

            if (node != null) {
                String prefix = node.lookupPrefix(namespaceURI);
                // Under the same rule, the default namespace is not reported as a prefix unless
                // applyDefaultNs is set.
                if ("".equals(prefix)) {
                    if (!applyDefaultNs) {
                        return null;
                    }
                }
                return prefix;
            }
            return null;
        }

        @Override
        public Iterator<String> getPrefixes(String namespaceURI) {
            // Reverse lookup of all prefixes is not supported; calling this always throws.
            throw new UnsupportedOperationException("This method is unnecessary for XPath parsing.");
        }
    }
}
