/*
 * Static helpers for DOM trees: finding child and descendant elements by namespace and local name,
 * where "*" matches any value; building and clearing nodes; copying subtrees between documents;
 * serializing nodes to text or bytes; and running XSLT stylesheets through JAXP. Lookups treat an
 * element's missing namespace as the empty string, so a QName without a namespace matches
 * unqualified elements. copyTree rebuilds elements, text and CDATA inside the target's document,
 * and combineDocuments merges documents through it. The XSLT methods and getXmlAsBytes get their
 * factories from one helper that blocks external DTD and stylesheet access. The only instance
 * method, isValidXml, reuses a parser that the constructor builds with external entities and DTD
 * loading turned off.
 */
package fi.dalviria.pe.fast.orchestrationtools.utilities.dom;

import fi.dalviria.pe.fast.orchestrationtools.utilities.ObjectUtility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

public class XMLUtility {
	
	/**
	 * Wildcard accepted as a namespace or local name by the name-matching lookups below; it
	 * matches any value, including an empty namespace.
	 */
	public static final String MATCH_ALL = "*";
	private static final Logger LOGGER = Logger.getLogger(XMLUtility.class.getPackage().getName());
	/**
	 * Shared by every getNode call whose XPath has no namespace context; it binds only the xsd
	 * prefix.
	 */
	private static final NamespaceContext defaultNsContext;
	protected static boolean debug = false;
	private DocumentBuilder docBuilder;

	static {
		defaultNsContext = new NamespaceContextImpl();
		NamespaceContextImpl contextImpl = (NamespaceContextImpl) defaultNsContext;
		contextImpl.addNamespaceMapping("xsd", "http://www.w3.org/2001/XMLSchema");
	}
	
	/**
	 * If builder creation fails, docBuilder stays null and isValidXml then returns false for every
	 * input.
	 */
	public XMLUtility() {
		DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
		builderFactory.setNamespaceAware(true);
		
		// Do not resolve external entities or DTDs of parsed text.
		try {
			builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		builderFactory.setExpandEntityReferences(false);
		
		try {
			docBuilder = builderFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
	}
	
    /**
     * The XPath passed in is changed in place when it has no namespace context, so later uses of
     * the same object keep the xsd binding. An invalid expression is printed and yields null, as
     * does a path that matches nothing.
     */
    public static Element getNode(String elementPath, Element container, XPath xpath) {
    	
    	if (xpath.getNamespaceContext() == null) {
    		xpath.setNamespaceContext(defaultNsContext);
    	}
    	
    	Element element = null;
		try {
			element = (Element) xpath.evaluate(elementPath, container, XPathConstants.NODE);
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
        
        return element;
    }
    
  public static Text addTextElement(Element parentElement, QName childName, Object text) {
	
    Document document = parentElement.getOwnerDocument();
    // The element is created from the QName's namespace and local part only, so it carries no
    // prefix even if the QName has one.
    Element element = document.createElementNS(childName.getNamespaceURI(), childName.getLocalPart());
    Text textNode = document.createTextNode(text.toString());
    parentElement.appendChild(element);
    element.appendChild(textNode);
    // The text node is returned so the caller can change the value later without looking the
    // element up again.
    return textNode;
  }

  /**
   * With a null childName, the text of the first child element of any name is returned; null means
   * no matching child, and surrounding whitespace is trimmed.
   */
  public static String getChildText(Node element, QName childName) {

    Element child = getChildElementByName(element, childName);
    
    if (child == null) {
    	return null;
    }
    
    return child.getTextContent().trim();
  }
  
  /**
   * Appends to the caller's list in document order, depth first. Only nodes of type TEXT_NODE are
   * collected, so CDATA sections, attributes and comments add nothing, and values are kept
   * untrimmed.
   */
  public static void getNodeValues(Node node, List<String> values) {
	  
	  if (node.getNodeType() == Node.TEXT_NODE) {
		  values.add(node.getNodeValue());
	  } else if (node.getNodeType() == Node.ELEMENT_NODE) {
		  
		  NodeList childNodes = node.getChildNodes();
		  
		  for (int i = 0; i < childNodes.getLength(); i++) {
			  getNodeValues(childNodes.item(i), values);
		  }
	  }
  }
  
  /**
   * Elements keep their attributes; only their children go. Node types other than text and element
   * are left unchanged.
   */
  public static void resetNode(Node node) {
	  
	  if (node.getNodeType() == Node.TEXT_NODE) {
		  ((Text) node).setTextContent("");
	  } else if (node.getNodeType() == Node.ELEMENT_NODE) {
		  
		  // Removing the first child each time avoids the index shifting a live NodeList would
		  // cause if it were walked by position.
		  while(node.hasChildNodes()) {
			  node.removeChild(node.getFirstChild());
		  }
	  }
  }
  
  /*****************************************************************
   * @param nodes  The nodes to be converted as text.
   * @return  The textual representation of the nodes.
   *****************************************************************/
  public static String getNodeAsString(Node... nodes) {
	  return getNodeAsString(true, nodes);
  }
  
  /**
   * @param omitXmlDeclaration  Tells whether <?xml version ... ?> is to be
   * excluded or not.
   * @param nodes  The nodes to be converted as text.
   * @return  The textual representation of the nodes.
   *****************************************************************/
  public static String getNodeAsString(boolean omitXmlDeclaration, Node... nodes) {
	  
	  // All nodes are written one after another into the same writer, so the result is their
	  // concatenation; if a transform fails, the text written before the failure is still
	  // returned.
	  Writer writer = new StringWriter();
	  
	  try {
		  Transformer transformer = TransformerFactory.newInstance().newTransformer();

		  transformer.setOutputProperty(OutputKeys.METHOD, "xml");
		  
		  if (omitXmlDeclaration) {
			  transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		  }
		  
		  transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		  transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		  // Indent width in the Apache serializer's own property namespace; a serializer that
		  // ignores it still indents by its default.
		  transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
	 
		  Result result = new StreamResult(writer);
		 
		  for (int i = 0; i < nodes.length; i++) {
			  Node node = nodes[i];
			  Source transformSource = new DOMSource(node);
			  transformer.transform(transformSource, result);	  
		  }
	  } catch (TransformerException te) {
		  te.printStackTrace();
	  } finally {
		  try {
			  writer.close();
		  } catch (IOException e) {
			  e.printStackTrace();
		  }
	  }
	  
	  return writer.toString();
  }

  public static void removeEmptyTextNodes(Node node) {
	  
	  XPathFactory xpathFactory = XPathFactory.newInstance();

	  // XPath to find empty text nodes.
	  String xpathString = "//text()[normalize-space(.) = '']";
	  
	  try {
		NodeList emptyTextNodes = (NodeList) xpathFactory.newXPath().evaluate(xpathString, node, XPathConstants.NODESET);
		
		for (int i = 0; i < emptyTextNodes.getLength(); i++ ) {
			Node textNode = emptyTextNodes.item(i);
			textNode.getParentNode().removeChild(textNode);
		}
	} catch (XPathExpressionException e) {
		e.printStackTrace();
	}
  }

  public static Element getChildElementByName(Node node, QName qname) {
    // A null QName acts as a double wildcard and returns the first child element of any name.
    if (qname == null) return getChildElementByName(node, MATCH_ALL, MATCH_ALL);
    return getChildElementByName(node, qname.getNamespaceURI(), qname.getLocalPart());
  }

  public static Element getChildElementByName(Node node, String namespaceURI, String localPart) {
    NodeList childNodes = node.getChildNodes();
    for (int i = 0; i < childNodes.getLength(); i++) {
      Node childNode = childNodes.item(i);
      if (childNode.getNodeType() != Node.ELEMENT_NODE) continue;
      String myName = childNode.getLocalName();
      String myNamespace = childNode.getNamespaceURI();
      if (myNamespace == null) myNamespace = "";
      // Elements built without namespace support have a null local name, so this comparison
      // expects namespace-aware nodes.
      if (!MATCH_ALL.equals(localPart) && !myName.equals(localPart)) continue;
      if (!MATCH_ALL.equals(namespaceURI) && !ObjectUtility.equal(myNamespace, namespaceURI)) continue;
      return (Element)childNode;
    }
    return null;
  }

  public static Iterator<Element> getChildElements(Node node) {
    return new ChildElementIterator(node, null);
  }

  public static Iterator<Element> getChildElements(Node node, QName name) {
    return new ChildElementIterator(node, name);
  }

  /**
   * Unlike the single-element variant, a null QName is not turned into wildcards here.
   */
  public static List<Element> getChildElementsByName(Node node, QName qname) {
    return getChildElementsByName(node, qname.getNamespaceURI(), qname.getLocalPart());
  }

  public static List<Element> getChildElementsByName(Node node, String namespace, String localName) {
    List<Element> results = new ArrayList<>();
    NodeList childNodes = node.getChildNodes();
    for (int i = 0; i < childNodes.getLength(); i++) {
      Node childNode = childNodes.item(i);
      if (childNode.getNodeType() != Node.ELEMENT_NODE) continue;
      String myName = childNode.getLocalName();
      String myNamespace = childNode.getNamespaceURI();
      if (myNamespace == null) myNamespace = "";
      if (!MATCH_ALL.equals(localName) && !myName.equals(localName)) continue;
      if (!MATCH_ALL.equals(namespace) && !myNamespace.equals(namespace)) continue;
      results.add((Element)childNode);
    }
    return results;
  }

  /**
   * The xpath must already have a namespace context, because each QName's namespace is turned into
   * its prefix there. For example, {urn:x}a and {urn:x}b with urn:x bound to x give the relative
   * path "x:a/x:b", evaluated from root. An unbound namespace raises IllegalArgumentException
   * before any evaluation.
   */
  public static NodeList getElements(XPath xpath, Object root, QName... elementNames) {
    NamespaceContext context = xpath.getNamespaceContext();
    String expression = "";
    for (int i=0; i<elementNames.length; i++) {
      QName name = elementNames[i];
      String namespace = name.getNamespaceURI();
      String prefix = context.getPrefix(namespace);
      if (prefix == null) throw new IllegalArgumentException("The namespace URI '" + namespace + "' is unbound!");
      expression += prefix + ":" + name.getLocalPart();
      if (i < elementNames.length - 1) expression += "/";
    }
    try {
      return (NodeList)xpath.evaluate(expression, root, XPathConstants.NODESET);
    } catch (XPathExpressionException e) {
      throw new IllegalStateException(e);
    }
  }
  
  /**
   * The search is breadth first. A matching element is collected but its children are not queued,
   * so a match nested inside another match is never returned. Non-matching elements have their
   * children queued for later.
   */
  public static List<Element> getDescendantElementsByName(Node node, String namespace, String localName) {
	  
    List<Element> results = new ArrayList<>();
    Deque<Node> unprocessed = new LinkedList<>();
    // The start node is no descendant of itself, so the search begins with its children.
    NodeList startChildren = node.getChildNodes();
    for (int i = 0; i < startChildren.getLength(); i++) unprocessed.add(startChildren.item(i));
    
    while (!unprocessed.isEmpty()) {
      Node nextNode = unprocessed.remove();
      // Text, comment and other non-element nodes are skipped and never expanded.
      if (nextNode.getNodeType() != Node.ELEMENT_NODE) continue;
      
      String myName = nextNode.getLocalName();
      String myNamespace = nextNode.getNamespaceURI();
      if (myNamespace == null) myNamespace = "";
      
      if (!MATCH_ALL.equals(localName) && !myName.equals(localName)) {
        NodeList childNodes = nextNode.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) unprocessed.add(childNodes.item(i));
        continue;
      }
      
      if (!MATCH_ALL.equals(namespace) && !myNamespace.equals(namespace)) {
        NodeList childNodes = nextNode.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) unprocessed.add(childNodes.item(i));
        continue;
      }
      
      results.add((Element) nextNode);
    }
    return results;
  }
  
  public static List<Element> getDescendantElementsByName(Node node, QName name) {
    return getDescendantElementsByName(node, name.getNamespaceURI(), name.getLocalPart());
  }
  
  /*****************************************************************
   * Copy attributes, children and their descendants from one node to another.
   * Old content of the target node is erased.
   ***************************************************************/
  public static void copyTree(Node targetNode, Node sourceNode) {
	  copyTree(targetNode, sourceNode, true);
  }
  
  /******************
   * @param erasePreviousContent  Tells if old content for copy is to be deleted or not.
   */
  public static void copyTree(Node targetNode, Node sourceNode, boolean erasePreviousContent) {
	  // targetNode must belong to a document, since new children are created through its owner
	  // document; a Document node itself has no owner document.
	  NodeList sourceChildren = sourceNode.getChildNodes();
	  
	  if (erasePreviousContent)
		  resetNode(targetNode);
	  
	  // Attributes are copied by qualified name without their namespace. When the old content is
	  // kept, an attribute of the same name on the target is overwritten.
	  if (targetNode.getNodeType() == Node.ELEMENT_NODE) {
		  Element element = (Element) targetNode;
		  NamedNodeMap attributes = sourceNode.getAttributes();
		  
		  for (int i = 0; attributes != null && i < attributes.getLength(); i++) {
			  Node attribute = attributes.item(i);
			  element.setAttribute(attribute.getNodeName(), attribute.getNodeValue());
		  }
	  }
	  
	  for (int i = 0; i < sourceChildren.getLength(); i++) {
		  Node sourceChild = sourceChildren.item(i);
		  Document targetDoc = targetNode.getOwnerDocument();
		  int childType = sourceChild.getNodeType();
		  Node newChild;
		  
		  // Without erasing, new children are appended after the target's existing ones. Comments,
		  // processing instructions and other node types are only logged and dropped.
		  switch (childType) {
		  case Node.CDATA_SECTION_NODE:
			  
			  CDATASection cdata = (CDATASection) sourceChild;
			  newChild = targetDoc.createCDATASection(cdata.getData());
			  targetNode.appendChild(newChild);
			  break;
		  case Node.ELEMENT_NODE:
			  
			  Element childElem = (Element) sourceChild;
			  newChild = targetDoc.createElementNS(childElem.getNamespaceURI(), childElem.getLocalName());
			  targetNode.appendChild(newChild);
			  // The new element is empty, so the erasing overload used here removes nothing.
			  copyTree(newChild, sourceChild); //Recursion.
			  break;
		  case Node.TEXT_NODE:
			  
			  Text sourceText = (Text) sourceChild;
			  newChild = targetDoc.createTextNode(sourceText.getTextContent());
			  targetNode.appendChild(newChild);
			  break;
		  default:
			  
			  LOGGER.warning("Skipping node of type " + childType + ".");
		  }
	  }
	  
	  // When the source itself is a text node, its text replaces the target's whole content.
	  if (sourceNode.getNodeType() == Node.TEXT_NODE) {
		  targetNode.setTextContent(sourceNode.getTextContent());
	  }
  }
  
  /*****************************************************************
   * Apply XSLT transformation on XML document.
   * 
   * @param input The XML document on which transformation is to be applied on.
   * @param xslt The XSLT document.
   * @return Result of the XSLT transformation.
   * @throws TransformerException 
   ******************************************************************/
  public static String applyXslt(String input, String xslt) throws TransformerException {  
	  return applyXslt(input, xslt, null);
  }

 
  /**
   * A parameter with a namespace is passed under the "{namespace}local" name form; for example,
   * QName("urn:p", "limit") becomes "{urn:p}limit", while a QName without a namespace is passed as
   * just "limit". The output is trimmed before it is returned.
   */
  public static String applyXslt(String xmlString, String xslt, Map<QName, ?> parameters) throws TransformerException {

	  TransformerFactory factory = newTransformerFactory();
	  Source xsltSource = new StreamSource(new ByteArrayInputStream(xslt.getBytes()));
	  
	  Transformer transformer = factory.newTransformer(xsltSource);
	  
	  // Construct input for the transformation
	  Source xmlSource = new StreamSource(new ByteArrayInputStream(xmlString.getBytes()));
	  
	  //Direct output of transformation to new output stream.
	  StreamResult outputTarget = new StreamResult();
	  OutputStream baos = new ByteArrayOutputStream();
	  outputTarget.setOutputStream(baos);
	  
	  if (parameters != null) {
		  
		  for (Map.Entry<QName, ?> parameter : parameters.entrySet()) {
			  
			  QName qname = parameter.getKey();
			  String namespace = qname.getNamespaceURI();
			  String parameterName = qname.getLocalPart();
			  
			  if (namespace != null && !namespace.isEmpty())
				  parameterName = String.format("{%s}%s", namespace, parameterName);
			  
			  transformer.setParameter(parameterName, parameter.getValue());
		  }
	  }
	  
	  //Perform transformation. This might throw an exception.
	  transformer.transform(xmlSource, outputTarget);
	  String string = baos.toString();
	  string = string.trim();

	  return string;
  }

  
  /**
   * Returns the root element of the result; if the stylesheet produced no root element,
   * getDocumentElement gives null.
   */
  public static Element applyXslt(byte[] inputBytes, String xslt) throws TransformerException {

	  TransformerFactory factory = newTransformerFactory();
	  Source xsltSource = new StreamSource(new ByteArrayInputStream(xslt.getBytes()));
	  
	  Transformer transformer = factory.newTransformer(xsltSource);
	  
	  // Construct input for the transformation
	  Source xmlSource = new StreamSource(new ByteArrayInputStream(inputBytes));
	  
	  //Direct output of transformation to a DOM result.
	  DOMResult outputTarget = new DOMResult();
	  transformer.transform(xmlSource, outputTarget);
	  Node resultNode = outputTarget.getNode();
	  
	  // DOMResult with no node set produces a Document, whose root element is returned.
	  if (resultNode instanceof Document) {
		  resultNode = ((Document) resultNode).getDocumentElement();
	  }
	  return (Element) resultNode;
  }
  
  /**
   * Synchronized because every call shares one DocumentBuilder, which is not required to be thread
   * safe. The parsed document is discarded: true only means the text parsed without error, and
   * null text gives false.
   */
  public synchronized boolean isValidXml(String text) {

	  if (text != null && docBuilder != null) {
		  
		  InputStream is = new ByteArrayInputStream(text.getBytes());
		  
		  try {
			  docBuilder.parse(is);
			  return true;
		  } catch (SAXException | IOException e) {
			  return false;
		  }
	  }
	  
	  return false;
  }
  
  /**
   * Serializes with the identity transform and default output properties, so an XML declaration is
   * normally included. Returns null on failure.
   */
  public static byte[] getNodeAsBytes(Node node) {
		
		Source source = new DOMSource(node);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		Result result = new StreamResult(baos);
		TransformerFactory factory = TransformerFactory.newInstance();
			
		try {
			Transformer transformer = factory.newTransformer();
			transformer.transform(source, result);
			return baos.toByteArray();
		} catch (TransformerException e) {
			
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Parses the string and writes it back through the identity transform. Returns null when the
	 * text cannot be parsed or written.
	 */
	public static byte[] getXmlAsBytes(String rdfXml) {
		
		Source source = new StreamSource(new ByteArrayInputStream(rdfXml.getBytes()));
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		Result result = new StreamResult(baos);
		TransformerFactory factory = newTransformerFactory();
			
		try {
				Transformer transformer = factory.newTransformer();
				transformer.transform(source, result);
				return baos.toByteArray();
				
		} catch (TransformerException e) {
				e.printStackTrace();
				return null;
		}
	}
	
	/**
	 * Per DOM, a missing attribute gives an empty string rather than null.
	 */
	public static String getAttribute(Element element, QName nameAttr) {
		return element.getAttributeNS(nameAttr.getNamespaceURI(), nameAttr.getLocalPart());
	}
	
	/**
	 * An empty string for these JAXP attributes allows no protocol for external DTD and stylesheet
	 * access. An implementation that rejects an attribute throws IllegalArgumentException; that is
	 * printed, and the factory is returned anyway.
	 */
	private static TransformerFactory newTransformerFactory() {
		TransformerFactory factory = TransformerFactory.newInstance();
		try {
			factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return factory;
	}
	
	/**
	 * The first document is returned and changed in place. Each later document adds its root's
	 * attributes and children to the first root, while the later roots themselves are not copied.
	 * An empty list returns null.
	 */
	public static Document combineDocuments(List<Document> owlDocuments) {
		
		Document resultDoc = null;
		Element resultElement = null;
		
		for (Document doc : owlDocuments) {
			
			Element documentElement = doc.getDocumentElement();
			
			if (resultDoc == null) {
				resultDoc = doc;
				resultElement = doc.getDocumentElement();
			} else {
				// Passing false keeps what earlier documents contributed; erasing would leave only
				// the last document's content.
				copyTree(resultElement, documentElement, false);
			}
		}
		
		return resultDoc;
	}
}
