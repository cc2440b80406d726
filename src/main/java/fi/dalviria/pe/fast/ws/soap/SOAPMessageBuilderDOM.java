package fi.dalviria.pe.fast.ws.soap;

import fi.dalviria.pe.fast.orchestrationtools.utilities.dom.XMLUtility;
import fi.dalviria.pe.fast.orchestrationtools.utilities.dom.soap.SOAPUtility;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDAll;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDAny;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDAttribute;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDChoice;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDComplexContentExtension;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDComplexContentRestriction;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDComplexType;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDElement;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDElementVisitor;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDEnumeration;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDPattern;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDSequence;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDSimpleContentExtension;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDSimpleContentRestriction;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDSimpleType;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDSimpleTypeRestriction;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDType;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.BindingOperation;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Message;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.MessagePart;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Operation;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.OperationType;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Builds SOAP messages with SAAJ and also acts as the schema visitor that fills request bodies;
 * the visitor state lives in instance fields, so building is serialized by the synchronized entry
 * points.
 */
public class SOAPMessageBuilderDOM extends AbstractSOAPMessageBuilder<SOAPMessage> implements XSDElementVisitor {
  private static final String MISSING_CONTENT_ERROR = "Cannot find element %s!";
  // Visitor fields
  // -- element stuff
  private SOAPElement bodyElement;
  // -- index for giving parameter values
  private int valueIndex = 0;
  // Parameter values
  private List<String> parameters;
  // Message
  private SOAPEnvelope envelope;

  /**
   * Set while an attribute is being visited, so the simple type value below it goes to this
   * attribute instead of the element text.
   */
  private QName attributeName;

  /**
   * Nesting depth of element visits below a skipped optional element; zero when no element is
   * being skipped.
   */
  private int skipDepth = 0;

  public SOAPMessageBuilderDOM(WSAddressingVersion wsaVersion) {
    super(wsaVersion);
  }

  private static final Logger LOGGER = Logger.getLogger(SOAPMessageBuilderDOM.class.getPackage().getName());

  private static final String DEFAULT_SOAP_NS_URI = SOAPConstants.URI_NS_SOAP_1_2_ENVELOPE;

  public synchronized SOAPEnvelope createOperationSOAPEnvelope(Operation operation, String endpointURI,
                                                               List<String> parameters) {
    SOAPEnvelope envelope = null;
    try {
      SOAPMessage message = createOperationRequest(operation, DEFAULT_SOAP_NS_URI, endpointURI, parameters);
      if (message != null) {
        envelope = message.getSOAPPart().getEnvelope();
      }
      return envelope;
    } catch (SOAPException se) {
      se.printStackTrace();
      return null;
    }
  }

  public synchronized SOAPMessage createOperationRequest(Operation operation, String bindingProtocol,
                                                         String endpointURI, List<String> parameters) {
    try {
      // An unknown binding protocol throws IllegalArgumentException here, which is not caught by
      // the SOAPException handler.
      SOAPMessage message = SOAPUtility.buildSoapMessage(getSoapProtocol(bindingProtocol));
      buildRequestSOAPHeaders(operation, endpointURI, message);
      getSOAPMessageBody(operation, message, parameters);
      return message;
    } catch (SOAPException e) {
      e.printStackTrace();
      return null;
    }
  }

  @Override
  public synchronized SOAPMessage createOperationSOAPEnvelopeWithContent(Operation operation, String serviceAddress,
                                                                         List<? extends Element> parameters) {
    SOAPMessage message = createOperationSOAPMessageWithContent(operation, DEFAULT_SOAP_NS_URI, serviceAddress,
            parameters);
    return message;
  }

  public synchronized SOAPMessage createOperationSOAPMessageWithContent(BindingOperation bindingOperation,
                                                                        String serviceAddress, List<Element> parameters) {
    String bindingProtocol = bindingOperation.getBinding().getBindingProtocol();
    return createOperationSOAPMessageWithContent(bindingOperation.getOperation(), bindingProtocol, serviceAddress,
            parameters);
  }

  public synchronized SOAPMessage createOperationSOAPMessageWithContent(Operation operation, String bindingProtocol,
                                                                        String serviceAddress,
                                                                        List<? extends Element> parameters) {
    boolean expectReply = operation.getOperationType() == OperationType.REQUEST_RESPONSE;
    return createOperationRequestWithContent(operation.getActionPath(), expectReply, bindingProtocol, serviceAddress,
            parameters);
  }

  @Override
  public synchronized SOAPMessage createOperationRequestWithContent(String actionPath, boolean expectReply,
                                                                    String bindingProtocol, String serviceAddress,
                                                                    List<? extends Element> parameters) {
    try {
      SOAPMessage message = SOAPUtility.buildSoapMessage(getSoapProtocol(bindingProtocol));
      // WS-Addressing headers are added only for the SOAP 1.2 envelope namespace; a SOAP 1.1
      // binding gets a message without headers.
      if (DEFAULT_SOAP_NS_URI.equals(bindingProtocol)) {
        buildRequestSOAPHeaders(actionPath, expectReply, serviceAddress, message);
      }
      if (parameters != null) {
        getSOAPMessageBody(message, parameters, bindingProtocol);
      }
      return message;
    } catch (SOAPException se) {
      se.printStackTrace();
      return null;
    }
  }

  /**
   * Maps an envelope namespace URI to the SAAJ protocol name; any other value, including null,
   * throws IllegalArgumentException.
   */
  static String getSoapProtocol(String bindingType) {
    String bindingProtocol = null;
    if (SOAPConstants.URI_NS_SOAP_1_1_ENVELOPE.equals(bindingType)) {
      bindingProtocol = SOAPConstants.SOAP_1_1_PROTOCOL;
    } else if (DEFAULT_SOAP_NS_URI.equals(bindingType)) {
      // SOAP ver 1.2
      bindingProtocol = SOAPConstants.SOAP_1_2_PROTOCOL;
    } else {
      throw new IllegalArgumentException("Unrecognized SOAP envelope namespace " + bindingType + "!");
    }
    return bindingProtocol;
  }

  // TODO: cache?
  public static SOAPFactory getSoapFactory(String bindingType) throws SOAPException {
    String bindingProtocol = getSoapProtocol(bindingType);
    return SOAPFactory.newInstance(bindingProtocol);
  }

  @Override
  public synchronized SOAPMessage createMessage(String actionPath, String bindingType, SOAPMessage request,
                                                List<? extends Element> parameters) {
    if (bindingType == null && request == null) {
      throw new IllegalArgumentException();
    }
    // With no binding type, the request's envelope namespace decides it; if that cannot be read,
    // SOAP 1.2 is used.
    if (bindingType == null && request != null) {
      // find request binding type
      try {
        bindingType = request.getSOAPPart().getEnvelope().getNamespaceURI();
      } catch (SOAPException e) {
        e.printStackTrace();
        bindingType = DEFAULT_SOAP_NS_URI;
      }
    }

    try {
      SOAPMessage message = SOAPUtility.buildSoapMessage(getSoapProtocol(bindingType));
      // get envelope
      SOAPEnvelope envelope = message.getSOAPPart().getEnvelope();
      // get header
      SOAPHeader header = envelope.getHeader();
      // get body
      SOAPBody body = envelope.getBody();
      // add addressing namespace
      envelope.addNamespaceDeclaration("wsa", getWsAddressingNs());
      // Defaults to the anonymous address; it is replaced by the request's ReplyTo text when that
      // header exists.
      String toAddress = getAnonymousUri();
      // set action value
      if (actionPath != null) {
        Name headerName = envelope.createName(getWsaAction(), "wsa", getWsAddressingNs());
        SOAPHeaderElement headerElement = header.addHeaderElement(headerName);
        headerElement.addTextNode(actionPath);
      }
      // add response-related headers
      if (request != null) {
        // add MessageID to RelatesTo
        SOAPHeader requestHeader = request.getSOAPHeader();
        // RelatesTo is written only when the request carries a MessageID; otherwise only a warning
        // is logged and the reply has no RelatesTo.
        Element idElement = XMLUtility
                .getChildElementByName(requestHeader, getWsAddressingNs(), getWsaMessageId());
        if (idElement != null) {
          String requestId = idElement.getTextContent().trim();
          SOAPHeaderElement relationElem = header
                  .addHeaderElement(createHeaderName(getRelatesToName(), envelope));
          relationElem.setTextContent(requestId);
        } else {
          LOGGER.warning("Request message ID missing!");
        }

        // add ReplyTo to To
        Iterator<?> iterator = requestHeader.getChildElements(createHeaderName(getReplyToName(), envelope));
        if (!iterator.hasNext()) {
          LOGGER.severe("Header " + getReplyToName() + " not found in the request message!");
        } else {
          toAddress = ((Node) iterator.next()).getTextContent().trim();
        }
        // set address to the To header
        SOAPHeaderElement toElement = header.addHeaderElement(createHeaderName(getToName(), envelope));
        toElement.setTextContent(toAddress);
      }
      // add body content
      if (parameters != null) {
        // Parameters are copied into SAAJ elements from a factory of the same protocol as the
        // message before they are added to the body.
        SOAPFactory soapFactory = getSoapFactory(bindingType);
        for (Element element : parameters) {
          body.addChildElement(soapFactory.createElement(element));
        }
      }
      return message;
    } catch (SOAPException e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Builds a SAAJ name from a QName; without a prefix, the prefix already declared for the
   * namespace on the envelope is used.
   */
  public static Name createHeaderName(QName qname, SOAPEnvelope envelope) throws SOAPException {
    // resolve namespace for the prefix (if none)
    String namespaceURI = qname.getNamespaceURI();
    String prefix = null;
    if (qname.getPrefix().isEmpty()) {
      // This yields null when the namespace is not declared on the envelope.
      prefix = envelope.lookupPrefix(namespaceURI);
    } else {
      prefix = qname.getPrefix();
    }
    return envelope.createName(qname.getLocalPart(), prefix, namespaceURI);
  }

  private void buildRequestSOAPHeaders(Operation operation, String serviceAddress, SOAPMessage message)
          throws SOAPException {
    buildRequestSOAPHeaders(operation.getActionPath(), operation.getOperationType() == OperationType.REQUEST_RESPONSE,
            serviceAddress, message);
  }

  /**
   * Adds To, Action, FaultTo, MessageID and ReplyTo in that order; To and Action are left out when
   * their value is null, and faults and replies go to the anonymous address.
   */
  private void buildRequestSOAPHeaders(String actionPath, boolean expectReply, String serviceAddress,
                                       SOAPMessage message) throws SOAPException {
    // A fresh ID on every call, so each request gets its own MessageID.
    String messageID = createMessageID();

    // get envelope and header
    SOAPPart part = message.getSOAPPart();
    SOAPHeader header = message.getSOAPHeader();
    SOAPEnvelope envelope = part.getEnvelope();

    // add addressing namespace
    envelope.addNamespaceDeclaration("wsa", getWsAddressingNs());
    // Header element variables for reuse
    Name headerName = null;
    SOAPHeaderElement headerElement = null;
    // 1 To header and value
    if (serviceAddress != null) {
      headerName = envelope.createName("To", "wsa", getWsAddressingNs());
      headerElement = header.addHeaderElement(headerName);
      headerElement.addTextNode(serviceAddress);
    }
    // 2 Action header and value
    if (actionPath != null) {
      headerName = envelope.createName(getWsaAction(), "wsa", getWsAddressingNs());
      headerElement = header.addHeaderElement(headerName);
      headerElement.addTextNode(actionPath);
    }
    // Child element variables for reuse
    SOAPElement element = null;
    Name elementName = null;
    // 3 FaultTo header and Address element with value
    headerName = envelope.createName("FaultTo", "wsa", getWsAddressingNs());
    headerElement = header.addHeaderElement(headerName);
    elementName = envelope.createName("Address", "wsa", getWsAddressingNs());
    element = headerElement.addChildElement(elementName);
    element.addTextNode(getAnonymousUri());
    // 4 Message ID header and value
    headerName = envelope.createName("MessageID", "wsa", getWsAddressingNs());
    headerElement = header.addHeaderElement(headerName);
    headerElement.addTextNode(messageID);
    // 5 ReplyTo header and Address element with value
    headerName = envelope.createName("ReplyTo", "wsa", getWsAddressingNs());
    headerElement = header.addHeaderElement(headerName);
    elementName = envelope.createName("Address", "wsa", getWsAddressingNs());
    element = headerElement.addChildElement(elementName);
    element.addTextNode(getAnonymousUri());
  }

  /** Builds the request body from the parts of the operation input message, filling in the given simple parameter
   * values in order. Nothing is added if the operation has no input message.
   *
   * @param operation The operation whose input message is built.
   * @param message The message to which the body content is added.
   * @param parameters The list of parameter values. */
  private void getSOAPMessageBody(Operation operation, SOAPMessage message, List<String> parameters) throws SOAPException {
    Message inputMessage = operation.getInputMessage();
    SOAPBody body = message.getSOAPBody();
    SOAPEnvelope envelope = message.getSOAPPart().getEnvelope();

    // add body part elements
    if (inputMessage == null) {
      return;
    }
    // The parameter index carries on across parts, so values are consumed in document order over
    // all parts; for example two parts with two simple leaves each use indexes 0 and 1, then 2 and
    // 3.
    int valueIndex = 0;
    for (MessagePart part : inputMessage.getMessageType().getParts()) {
      // take the global type declared value from the schema
      XSDElement schemaElement = part.getSchemaElement();
      // create SOAP body element
      Name bodyElementName = envelope.createName(schemaElement.getName().getLocalPart(), "ns1",
              schemaElement.getName().getNamespaceURI());
      SOAPBodyElement bodyElement = body.addBodyElement(bodyElementName);
      valueIndex = createSOAPElementContent(bodyElement, envelope, schemaElement, parameters, valueIndex);
    }
  }

  private static void getSOAPMessageBody(SOAPMessage message, List<? extends Element> parameters,
                                         String bindingProtocol) throws SOAPException {
    SOAPBody body = message.getSOAPBody();

    // create a matching SOAP factory
    SOAPFactory factory = getSoapFactory(bindingProtocol);

    // append the parameters as body child elements
    for (Element child : parameters) {
      SOAPElement soapElement = factory.createElement(child);
      body.addChildElement(soapElement);
    }
  }

  /** Creates the message element content for a given complex type structure. Returns the next index in parameter
   * values.
   *
   * @param bodyElement The message element as the root to which other content is added.
   * @param envelope The message envelope needed for namespaces.
   * @param schemaElement The schema element to create the message element from.
   * @param parameters The parameter values used in the message elements.
   * @param valueIndex The index for the next unused parameter value.
   * @return The index for the next unused parameter value. */
  private int createSOAPElementContent(SOAPElement bodyElement, SOAPEnvelope envelope, XSDElement schemaElement,
                                       List<String> parameters, int valueIndex) throws SOAPException {
    // Loads the visitor fields, runs the traversal, and reads back how far the index moved; the
    // finally block clears the fields even when the traversal throws.
    try {
      XSDType type = schemaElement.getType();
      // initialize visitor variables
      this.envelope = envelope;
      this.valueIndex = valueIndex;
      this.parameters = parameters;
      this.bodyElement = bodyElement;
      // visit type
      type.accept(this);
      return this.valueIndex;
    } finally {
      resetVisitorData();
    }
  }

  private void resetVisitorData() {
    envelope = null;
    valueIndex = 0;
    parameters = null;
    bodyElement = null;
    skipDepth = 0;
  }

  public static void main(String[] args) {
    // test some message ID-s
    String id = SOAPMessageBuilderDOM.createMessageID();
    LOGGER.info("Generated message id '" + id + "'.");
  }

  @Override
  public synchronized SOAPMessage createFaultMessage(SOAPMessage request, QName faultCode, String faultString) {
    String bindingType = DEFAULT_SOAP_NS_URI;
    if (request != null) {
      // get the binding type of the request
      bindingType = request.getSOAPPart().getNamespaceURI();
    }
    // create basic message
    SOAPMessage message = createMessage(null, bindingType, request, null);
    try {
      // get body
      SOAPBody body = message.getSOAPBody();
      // create Fault child element
      SOAPFault fault = body.addFault();
      // set fault code; SOAP 1.2 allows only its own codes there, so another code becomes a
      // subcode of Receiver
      if (SOAPConstants.URI_NS_SOAP_1_2_ENVELOPE.equals(fault.getNamespaceURI())
          && !SOAPConstants.URI_NS_SOAP_1_2_ENVELOPE.equals(faultCode.getNamespaceURI())) {
        fault.setFaultCode(SOAPConstants.SOAP_RECEIVER_FAULT);
        fault.appendFaultSubcode(faultCode);
      } else {
        fault.setFaultCode(faultCode);
      }
      if (faultString != null) {
        fault.setFaultString(faultString);
      }
      return message;
    } catch (SOAPException e) {
      e.printStackTrace();
      return null;
    }
  }

  @Override
  public synchronized SOAPMessage createOperationResponse(Operation operation, String bindingType, SOAPMessage request,
                                                          List<? extends Element> documents) {
    // Throws NullPointerException when the operation has no output message.
    String actionPath = operation.getOutputMessage().getAction();
    return createMessage(actionPath, bindingType, request, documents);
  }

  @Override
  public synchronized SOAPMessage createMissingContentFault(QName elementName, SOAPMessage request) {
    String faultString = String.format(MISSING_CONTENT_ERROR, elementName);
    return createFaultMessage(request, SOAPConstants.SOAP_SENDER_FAULT, faultString);
  }

  @Override
  public void startVisit(XSDAttribute xsdAttribute) {
    attributeName = xsdAttribute.getName();
  }

  @Override
  public void endVisit(XSDAttribute xsdAttribute) {
    attributeName = null;
  }

  @Override
  public void visit(XSDComplexType xsdComplexType) {
    // no-op
  }

  @Override
  public void visit(XSDAny xsdAny) {
    // TODO xsd:any
    LOGGER.warning("Unsupported element structure!");
  }

  @Override
  public void startVisit(XSDElement xsdElement) {
    // An optional element is skipped once all values are used; a required element is still created
    // and will then fail when its simple value is read.
    long minOccurs = xsdElement.getMinOccurs();
    if (skipDepth > 0) {
      skipDepth++;
      return;
    }
    // optional and no parameter left
    if (minOccurs == 0 && valueIndex == parameters.size()) {
      // Here no child is pushed, so the matching endVisit does not move bodyElement either.
      skipDepth = 1;
      return;
    }
    try {
      Name subelementName = envelope.createName(xsdElement.getName().getLocalPart(), "ns1", xsdElement.getName()
              .getNamespaceURI());
      // Descends into the new child, so nested content goes beneath it until the matching
      // endVisit.
      bodyElement = bodyElement.addChildElement(subelementName);
    } catch (SOAPException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void endVisit(XSDElement xsdElement) {
    // Pops back to the parent, pairing with the descent in startVisit.
    if (skipDepth > 0) {
      skipDepth--;
      return;
    }
    bodyElement = bodyElement.getParentElement();
  }

  @Override
  public void visit(XSDAll xsdAll) {
    // no-op
  }

  @Override
  public void startVisit(XSDChoice xsdChoice) {
    // TODO xsd:choice
    LOGGER.warning("Unsupported element structure!");
  }

  @Override
  public void endVisit(XSDChoice xsdChoice) {
    // no-op
  }

  @Override
  public void visit(XSDSequence xsdSequence) {
    // no-op
  }

  @Override
  public void visit(XSDSimpleContentExtension xsdSimpleContentExtension) {
    // no-op
  }

  @Override
  public void visit(XSDSimpleContentRestriction xsdSimpleContentRestriction) {
    // no-op
  }

  @Override
  public void startVisit(XSDSimpleTypeRestriction xsdSimpleTypeRestriction) {
    // no-op
  }

  @Override
  public void endVisit(XSDSimpleTypeRestriction xsdSimpleTypeRestriction) {
    // no-op
  }

  @Override
  public void visit(XSDEnumeration xsdEnumeration) {
    // no-op
  }

  @Override
  public void visit(XSDPattern xsdPattern) {
    // no-op
  }

  @Override
  public void startVisit(XSDSimpleType xsdSimpleType) {
    // Each simple type takes the next value; running out of values throws
    // IndexOutOfBoundsException. Values inside a skipped optional element are not taken.
    if (skipDepth > 0) {
      return;
    }
    String string = parameters.get(valueIndex++);
    try {
      if (attributeName != null) {
        // add attribute with value
        bodyElement.addAttribute(attributeName, string);
      } else {
        // add element text content
        bodyElement.addTextNode(string);
      }
    } catch (SOAPException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void endVisit(XSDSimpleType xsdSimpleType) {
    // no-op
  }

  @Override
  public void visit(XSDComplexContentExtension xsdComplexContent) {
    // no-op
  }

  @Override
  public void visit(XSDComplexContentRestriction xsdComplexContent) {
    // no-op
  }
}
