/*
 * Parses XML Schema documents into XSDSchema object models and keeps every parsed schema in a map
 * keyed by target namespace, so later lookups and later parses can resolve names across
 * namespaces. Each schema element is first validated against a bundled copy of the schema for XML
 * Schema and then registered. Its imports are loaded recursively, and then its top-level simple
 * types, complex types, elements and attributes are converted. A declaration that names another
 * type, element or attribute is resolved from the loaded schemas first; failing that, the named
 * top-level declaration is found in the current schema document by XPath and converted on demand.
 * Helpers pass the XSDSchema being built and its DOM schema element down the recursion, and pooled
 * maps of each declaration's raw attributes are reserved and released around every constructed
 * object.
 */
package fi.dalviria.pe.fast.orchestrationtools.xsd.parser;

import fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException;
import fi.dalviria.pe.fast.orchestrationtools.utilities.collections.HashMapPool;
import fi.dalviria.pe.fast.orchestrationtools.utilities.dom.LocalDTDResolver;
import fi.dalviria.pe.fast.orchestrationtools.utilities.dom.LocalEntityResolver;
import fi.dalviria.pe.fast.orchestrationtools.utilities.dom.NamespaceContextImpl;
import fi.dalviria.pe.fast.orchestrationtools.utilities.dom.XMLUtility;
import fi.dalviria.pe.fast.orchestrationtools.utilities.string.QNameUtility;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSD;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDAll;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDAny;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDAttribute;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDChoice;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDComplexContent;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDComplexContentExtension;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDComplexContentRestriction;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDComplexType;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDElement;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDEnumeration;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDFacet;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDPattern;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDGroup;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDSchema;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDSequence;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDSimpleContent;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDSimpleContentExtension;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDSimpleContentRestriction;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDSimpleType;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDSimpleTypeContent;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDSimpleTypeRestriction;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDType;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * This class represents a multi-namespace XML Schema knowledge base. It provides
 * a way to read any XML Schema document to an XSDSchema representation. Read
 * schemas are kept in the knowledge base for later lookups.
 * 
 */
public class XSDKnowledgeBase {

	private static final Logger LOGGER = Logger.getLogger(XSDKnowledgeBase.class.getPackage().getName());

	/**
	 * Shared by all instances; the static block makes it namespace-aware before any builder is
	 * created, which the parsing code needs because it matches nodes by getNamespaceURI and
	 * getLocalName.
	 */
	private final static DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();

	/**
	 * Classpath resource holding the schema for XML Schema itself, used to validate every schema
	 * element before it is converted.
	 */
	private static final String XML_SCHEMA_PATH = "/xsd/XMLSchema_complete.xsd";
	/**
	 * processSchemaElement stores this maxOccurs value as -1.
	 */
	private final static String UNBOUNDED_STRING = "unbounded";

	/**
	 * Compiled once in the static block; each instance derives its own Validator from it.
	 */
	private final static Schema validationSchema;

	private static final String MISSING_ENTITY_TEMPLATE = "Could not find %s!";
	/**
	 * Bound to the XML Schema namespace in the XPath namespace context; every XPath lookup for a
	 * top-level declaration is built with this prefix.
	 */
	private static final String XML_SCHEMA_NS_PREFIX = "xsd";

	/**
	 * Per-instance builder; it is used only inside the synchronized readSchema(InputStream).
	 */
	private DocumentBuilder docBuilder;

	/**
	 * Per-instance validator; it is used only inside the synchronized readSchema(Element).
	 */
	private Validator validator;

	private XPath parserXPath;

	/**
	 * Parsed schemas keyed by targetNamespace; a schema without that attribute is stored under the
	 * empty string, and reading another schema for the same namespace replaces the earlier entry.
	 */
	private Map<String, XSDSchema> schemas;

	/**
	 * Supplies the maps filled by readExternalAttributes; every method that reserves one releases
	 * it in a finally block.
	 */
	private HashMapPool<QName, String> attributeMapPool = new HashMapPool<QName, String>();
	/**
	 * Base against which import schemaLocation values are resolved; while null, each location must
	 * be an absolute URL.
	 */
	private String baseUri;

	static {
		// Must be set before newDocumentBuilder is called, because a builder takes the factory's
		// settings when it is created.
		builderFactory.setNamespaceAware(true);
		SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
		schemaFactory.setResourceResolver(LocalDTDResolver.sharedInstance());
		
		// A failure here becomes ExceptionInInitializerError, so the class cannot be initialized
		// at all if the bundled schema cannot be compiled.
		try {
			URL schemaUrl = XSDKnowledgeBase.class.getResource(XML_SCHEMA_PATH);
			validationSchema = schemaFactory.newSchema(schemaUrl);
		} catch (SAXException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * Constructs a new XSD knowledge base.
	 */
	public XSDKnowledgeBase() {
		// A builder configuration failure is reported as ExceptionInInitializerError, not as a
		// checked exception.
		try {
			docBuilder = builderFactory.newDocumentBuilder();
			validator = validationSchema.newValidator();
			docBuilder.setEntityResolver(LocalEntityResolver.sharedInstance());
		} catch (ParserConfigurationException e) {
			throw new ExceptionInInitializerError(e);
		}
		// The namespace context binds the xsd prefix so the XPath strings built by the lookup
		// helpers resolve to the XML Schema namespace.
		parserXPath = XPathFactory.newInstance().newXPath();
		NamespaceContextImpl namespaceContext = new NamespaceContextImpl();
		namespaceContext.addNamespaceMapping(XML_SCHEMA_NS_PREFIX, XMLConstants.W3C_XML_SCHEMA_NS_URI);
		parserXPath.setNamespaceContext(namespaceContext);
		schemas = new HashMap<String, XSDSchema>();
	}

	/**
	 * Reads the XML Schema from the given input stream to an XSDSchema
	 * representation.
	 * 
	 * @param inputStream
	 *            The XML Schema input stream
	 * @return An XSDSchema representation of the schema
	 * @throws ParseException
	 *             If reading fails.
	 */
	public synchronized XSDSchema readSchema(InputStream inputStream) throws ParseException {
		// Parses with this instance's namespace-aware builder and entity resolver, then converts
		// the root element; parse and I/O errors are wrapped in ParseException.
		try {
			Document document = docBuilder.parse(inputStream);
			return readSchema(document.getDocumentElement());
		} catch (SAXException | IOException e) {
			throw new ParseException(e);
		}
	}

	/**
	 * Reads the XML Schema from the given Element to an XSDSchema representation.
	 * 
	 * @param schemaElement
	 *            The XML Schema element
	 * @return An XSDSchema representation of the schema
	 * @throws ParseException
	 *             If reading fails.
	 */
	public synchronized XSDSchema readSchema(Element schemaElement) throws ParseException {
		long start = System.currentTimeMillis();

		// Rejects null and any root that is not the XML Schema schema element before validation is
		// attempted.
		if (schemaElement == null
				|| !XMLSchema.SCHEMA_ELEM.getNamespaceURI().equals(schemaElement.getNamespaceURI())
				|| !XMLSchema.SCHEMA_ELEM.getLocalPart().equals(schemaElement.getLocalName())) {
			throw new ParseException("No schema element!");
		}
		Source source = new DOMSource(schemaElement);
		try {
			// Validation runs before any conversion, so the code below only sees documents that
			// passed the schema for XML Schema.
			validator.validate(source);
		} catch (SAXException | IOException e) {
			throw new ParseException(e);
		}

		// getAttribute returns an empty string for a missing attribute, so a no-namespace schema
		// gets the empty target namespace and elementFormDefault defaults to unqualified.
		String targetNamespace = schemaElement.getAttribute("targetNamespace");
		String elementFormValue = schemaElement.getAttribute("elementFormDefault");
		boolean elementFormQualified = "qualified".equals(elementFormValue);

		XSDSchema schema = new XSDSchema(targetNamespace, elementFormQualified);

		// Registered before imports are read, so an imported schema that imports this namespace
		// back finds it in the map and does not start reading it again.
		schemas.put(targetNamespace, schema);

		URL baseUrl = null;
		Map<String, XSDSchema> imports = new HashMap<String, XSDSchema>();
		try {
			if (baseUri != null) {
				baseUrl = new URL(baseUri);
			}
			Iterator<Element> importIterator = XMLUtility.getChildElements(schemaElement, XMLSchema.IMPORT_ELEM);
			while (importIterator.hasNext()) {
				Element importElement = importIterator.next();
				String importNamespace = importElement.getAttribute("namespace");
				// A namespace already in the knowledge base is reused without opening its
				// location.
				XSDSchema loadedSchema = schemas.get(importNamespace);
				if (loadedSchema != null) {
					imports.put(importNamespace, loadedSchema);
					continue;
				}
				String schemaLocation = importElement.getAttribute("schemaLocation");
				// Resolved against baseUrl when one is set; a relative location with no base
				// raises MalformedURLException, which is reported as ParseException. Nested
				// imports also resolve against the same baseUri, not against the location of the
				// importing file.
				URL importURL = new URL(baseUrl, schemaLocation);
				InputStream inputStream = null;
				
				// The XML namespace schema is read from a bundled local copy
				if ("http://www.w3.org/2001/xml.xsd".equals(importURL.toString())) {
					inputStream = getClass().getResourceAsStream("/xsd/xml.xsd");
				} else {
					inputStream = importURL.openStream();
				}
				// Recursive call: the imported schema is validated, registered and converted fully
				// before this schema's own declarations are read.
				XSDSchema importedSchema = readSchema(inputStream);
				imports.put(importNamespace, importedSchema);
			}
		} catch (IOException e) {
			throw new ParseException(e);
		}
		schema.setImportedSchemas(imports);

		// Each converted declaration is stored in the schema's maps under its QName; these maps
		// are what the find methods and the cache checks at the start of the process methods
		// consult.
		Iterator<Element> childElements = XMLUtility.getChildElements(schemaElement);
		while (childElements.hasNext()) {
			Element next = childElements.next();
			String name = next.getLocalName();
			if (!XMLConstants.W3C_XML_SCHEMA_NS_URI.equals(next.getNamespaceURI())) {
				continue;
			}

			if (XMLSchema.SIMPLE_TYPE_ELEM.getLocalPart().equals(name)) {
				XSDSimpleType simpleType = processSimpleType(next, schema, schemaElement);
				schema.getSimpleTypes().put(simpleType.getName(), simpleType);

			} else if (XMLSchema.COMPLEX_TYPE_ELEM.getLocalPart().equals(name)) {
				XSDComplexType complexType = processComplexType(next, schema,
						schemaElement);
				schema.getComplexTypes().put(complexType.getName(), complexType);

			} else if (XMLSchema.ELEMENT_ELEM.getLocalPart().equals(name)) {
				XSDElement xsdElement = processSchemaElement(next, schema, schemaElement);
				schema.getElements().put(xsdElement.getName(), xsdElement);

			} else if (XMLSchema.ATTRIBUTE_GROUP_ELEM.getLocalPart().equals(name)) {
				// Attributes inside a top-level attributeGroup are registered as individual schema
				// attributes; the group name itself is not recorded.
				Iterator<Element> attributeElements = XMLUtility.getChildElements(next, XMLSchema.ATTRIBUTE_ELEM);
				while (attributeElements.hasNext()) {
					Element element = attributeElements.next();
					XSDAttribute attribute = readAttribute(element, schema, schemaElement);
					// readAttribute returns null only for an unresolved ref, which it has already
					// logged.
					if (attribute != null) {
						schema.getAttributes().put(attribute.getName(), attribute);
					}
				}
			} else if (XMLSchema.ATTRIBUTE_ELEM.getLocalPart().equals(name)) {
				XSDAttribute attribute = readAttribute(next, schema, schemaElement);
				if (attribute != null) {
					schema.getAttributes().put(attribute.getName(), attribute);
				}
			}
		}

		long end = System.currentTimeMillis();
		LOGGER.info("Processed schema for namespace '" + schema.getTargetNamespace() + "' in " + (end - start)
				+ " milliseconds.");

		return schema;
	}

	/**
	 * Converts an element declaration, either top-level or inside a model group. A ref is resolved
	 * through findElement across all loaded schemas, then by local name among top-level elements
	 * of this document; a named declaration gets its type from its type attribute or from an
	 * inline child. minOccurs and maxOccurs come last: maxOccurs="unbounded" gives -1, "3" gives
	 * 3, and a value outside int range makes Integer.parseInt throw NumberFormatException.
	 */
	private XSDElement processSchemaElement(Element next, XSDSchema schema,
			Element schemaElement) throws ParseException {
		String reference = next.getAttribute("ref");
		QName elementQName = getName(next, true, schema, schemaElement);
		// A declaration already stored in the schema under this QName is returned as is, without
		// applying this occurrence's minOccurs or maxOccurs.
		XSDElement element = schema.getElements().get(elementQName);
		if (element != null) {
			return element;
		} else if (!reference.isEmpty()) {
			QName refName = QNameUtility.parseQName(reference, next);
			XSDElement xsdElement = findElement(refName);
			if (xsdElement == null) {
				xsdElement = processTopLevelElement(refName, schemaElement, schema);
			}
			
			// A new XSDElement is built from the referenced declaration, and the occurrence bounds
			// below are set on this new object.
			element = new XSDElement(xsdElement);
		} else {
			HashMap<QName, String> externalAttributes = readExternalAttributes(next);
			element = new XSDElement(externalAttributes);
			element.setName(elementQName);
			// An explicit form attribute overrides the schema's elementFormDefault; for example,
			// form="unqualified" in a qualified schema yields false.
			String form = next.getAttribute("form");
			boolean formQualified = schema.isElementFormQualified();
			if (form != null && !form.isEmpty()) {
				formQualified = "qualified".equals(form);
			}
			element.setFormQualified(formQualified);
			String typeName = next.getAttribute("type");
			XSDType type = null;
			// With no type attribute, an inline simpleType is preferred over an inline
			// complexType; if neither exists, the type stays null.
			if (typeName.isEmpty()) {
				Element typeElement = XMLUtility
						.getChildElementByName(next, XMLSchema.SIMPLE_TYPE_ELEM);
				if (typeElement != null) {
					type = processSimpleType(typeElement, schema, schemaElement);
				} else {
					typeElement = XMLUtility
							.getChildElementByName(next, XMLSchema.COMPLEX_TYPE_ELEM);
					if (typeElement != null) {
						type = processComplexType(typeElement, schema, schemaElement);
					}
				}
			} else {
				QName typeQName = QNameUtility.parseQName(typeName, next);
				type = findType(typeQName);
				// Not yet in the knowledge base: a top-level simpleType or complexType of that
				// local name is sought in this document, and ParseException is thrown if none
				// exists.
				if (type == null) {
					type = processTopLevelType(typeQName, schemaElement, schema);
				}
			}

			element.setType(type);
		}

		String minOccursString = next.getAttribute("minOccurs");
		String maxOccursString = next.getAttribute("maxOccurs");
		if (!minOccursString.isEmpty()) {
			element.setMinOccurs(Integer.parseInt(minOccursString));
		}
		if (!maxOccursString.isEmpty()) {
			if (UNBOUNDED_STRING.equals(maxOccursString)) {
				element.setMaxOccurs(-1);
			} else {
				element.setMaxOccurs(Integer.parseInt(maxOccursString));
			}

		}
		return element;
	}

	/**
	 * Searches simple types before complex types and matches by local name only within the current
	 * schema document; the namespace of typeQName appears only in the error message.
	 */
	private XSDType processTopLevelType(QName typeQName, Element schemaElement, XSDSchema schema) throws ParseException {
		String localName = typeQName.getLocalPart();
		XSDType type = findTopLevelSimpleType(localName, schemaElement, schema);
		if (type == null) {
			type = findTopLevelComplexType(localName, schemaElement, schema);
		}
		if (type == null) {
			throwMissingEntityException(typeQName);
		}
		
		return type;
	}

	/**
	 * Finds a top-level element of this local name in the current document and converts it, or
	 * throws ParseException naming the QName when there is none.
	 */
	private XSDElement processTopLevelElement(QName elementQName,
			Element schemaElement, XSDSchema schema) throws ParseException {

		String localName = elementQName.getLocalPart();
		String elementPath = XML_SCHEMA_NS_PREFIX + ":"
				+ XMLSchema.ELEMENT_ELEM.getLocalPart() + "[@name=\""
				+ localName + "\"]";
		Element element = XMLUtility.getNode(elementPath, schemaElement, parserXPath);
		XSDElement xsdElement = null;
		if (element != null) {
			return processSchemaElement(element, schema, schemaElement);
		} else {
			throwMissingEntityException(elementQName);
		}
		return xsdElement;
	}

	/**
	 * Returns the XSDType that has the given name in this knowledge base.
	 * 
	 * @param typeQName
	 *            The name of the type
	 * @return The XSDType that matches the given name
	 */
	public XSDType findType(QName typeQName) {
		// Simple types are tried first, so a built-in XSD type resolves through findSimpleType;
		// complex types are searched only when that yields null.
		XSDType type = findSimpleType(typeQName);
		if (type == null) {
			type = findComplexType(typeQName);
		}
		return type;
	}

	/**
	 * Converts a complexType according to its children: simpleContent, else complexContent, else a
	 * model group with attributes. Within either content kind, a restriction child is used when
	 * present, otherwise extension. A named type already in the schema is returned directly; an
	 * anonymous type gets a null name from getName.
	 */
	private XSDComplexType processComplexType(
			Element complexTypeElement, XSDSchema schema, Element schemaElement) throws ParseException {
		QName qname = getName(complexTypeElement, true, schema, schemaElement);
		XSDComplexType type = null;
		if (qname != null) {
			type = schema.getComplexTypes().get(qname);
			if (type != null) {
				return type;
			}
		}
		HashMap<QName, String> externalAttributes = readExternalAttributes(complexTypeElement);
		try {
			Element simpleContent = XMLUtility.getChildElementByName(complexTypeElement, XMLSchema.SIMPLE_CONTENT_ELEM);
			Element complexContent = XMLUtility.getChildElementByName(complexTypeElement, XMLSchema.COMPLEX_CONTENT_ELEM);
			// Boolean.valueOf yields true only for the text true in any letter case; an absent
			// attribute leaves mixed false.
			String mixedValue = complexTypeElement.getAttribute("mixed");
			boolean isMixed = false;
			if (!mixedValue.isEmpty()) {
				isMixed = Boolean.valueOf(mixedValue);
			}

			if (simpleContent != null) {
				XSDSimpleContent content = null;
				Element element = XMLUtility.getChildElementByName(simpleContent, XMLSchema.RESTRICTION_ELEM);
				boolean extension = false;
				if (element == null) {
					element = XMLUtility.getChildElementByName(simpleContent, XMLSchema.EXTENSION_ELEM);
					extension = true;
				}

				String baseQName = element.getAttribute("base");
				QName qName = QNameUtility.parseQName(baseQName, element);
				// The simpleContent base is looked up only among built-in types and already loaded
				// schemas, so it can be null here.
				XSDSimpleType base = findSimpleType(qName);
				Collection<XSDAttribute> attributes = readAttributes(element,
						schema, schemaElement);

				if (extension) {
					content = new XSDSimpleContentExtension(base, attributes);
				} else {
					content = new XSDSimpleContentRestriction(base, attributes);
				}

				type = new XSDComplexType(qname, content, externalAttributes);
			} else if (complexContent != null) {
				XSDComplexContent content = null;
				Element element = XMLUtility.getChildElementByName(complexContent, XMLSchema.RESTRICTION_ELEM);
				boolean extension = false;
				if (element == null) {
					element = XMLUtility.getChildElementByName(complexContent, XMLSchema.EXTENSION_ELEM);
					extension = true;
				}
				String baseQName = element.getAttribute("base");
				QName qName = QNameUtility.parseQName(baseQName, element);
				// A complexContent base not yet loaded is converted on demand from this document;
				// the cast holds because findTopLevelComplexType returns the result of
				// processComplexType or null.
				XSDComplexType base = findComplexType(qName);
				if (base == null) {
					base = (XSDComplexType) findTopLevelComplexType(qName.getLocalPart(), schemaElement, schema);
				}
				Collection<XSDAttribute> attributes = readAttributes(element,
						schema, schemaElement);

				if (extension) {
					content = new XSDComplexContentExtension(base, attributes);
				} else {
					content = new XSDComplexContentRestriction(base,
							attributes);
				}

				type = new XSDComplexType(qname, content, externalAttributes);
			} else {
				// Only the first sequence, choice or all child becomes the content model; the
				// particle is null when the type has none.
				XSDGroup particle = readParticle(complexTypeElement, schema, schemaElement);
				Element attributeGroup = XMLUtility.getChildElementByName(complexTypeElement,
						XMLSchema.ATTRIBUTE_GROUP_ELEM);
				Collection<XSDAttribute> attributes = readAttributes(complexTypeElement, schema, schemaElement);
				// Only the first attributeGroup child is read. A ref is resolved by local name
				// among top-level attributeGroups of this document, and their attributes are
				// appended to those already collected; if no such group exists, the referencing
				// element's own attribute children are read instead.
				if (attributeGroup != null) {
					String groupRef = attributeGroup.getAttribute("ref");
					if (!groupRef.isEmpty()) {
						QName groupName = QNameUtility.parseQName(groupRef, attributeGroup);
						String groupPath = XML_SCHEMA_NS_PREFIX + ":"
								+ XMLSchema.ATTRIBUTE_GROUP_ELEM.getLocalPart() + "[@name=\""
								+ groupName.getLocalPart() + "\"]";
						Element groupElement = XMLUtility.getNode(groupPath, schemaElement, parserXPath);
						if (groupElement != null) {
							attributeGroup = groupElement;
						}
					}
					readAttributes(attributeGroup, schema, schemaElement, attributes);
				}
				type = new XSDComplexType(qname, attributes, particle, externalAttributes);
			}
			type.setMixed(isMixed);
		} finally {
			// The pooled map is released on every exit, including when conversion throws.
			attributeMapPool.releaseMap(externalAttributes);
		}
		return type;
	}

	/**
	 * Builds the QName for a declaration's name attribute, or returns null when it has none, as
	 * with an anonymous type or a ref. An explicit targetNamespace attribute wins. Otherwise, with
	 * derivation set, the schema's target namespace applies when elementFormDefault is qualified
	 * and form is not unqualified, when form is qualified, or when the element is a direct child
	 * of the schema element. Example: in an unqualified schema for urn:a, a top-level name="x"
	 * gives {urn:a}x and a nested one without form gives {}x.
	 */
	private QName getName(Element element, boolean derivation, XSDSchema schema, Element schemaElement) {
		QName qname = null;
		String name = element.getAttribute("name");
		String namespace = "";
		String targetNamespace = element.getAttribute("targetNamespace");
		if (!targetNamespace.isEmpty()) {
			namespace = targetNamespace;
		} else if (derivation) {
			String form = element.getAttribute("form");
			if (schema.isElementFormQualified() && !"unqualified".equals(form) || "qualified".equals(form)
					|| element.getParentNode() == schemaElement) {
				namespace = schema.getTargetNamespace();
			}
		}
		if (!name.isEmpty()) {
			qname = new QName(namespace, name);
		}
		return qname;
	}

	/**
	 * Collects the attribute children of an element into a new list, skipping unresolved refs.
	 */
	private Collection<XSDAttribute> readAttributes(Element element,
			XSDSchema schema, Element schemaElement) throws ParseException {
		Collection<XSDAttribute> attributes = new ArrayList<XSDAttribute>();
		readAttributes(element, schema, schemaElement, attributes);
		return attributes;
	}

	/**
	 * Appends to the given collection, so an attribute group can extend a list already filled from
	 * the type's own attributes.
	 */
	private void readAttributes(Element element, XSDSchema schema,
			Element schemaElement, Collection<XSDAttribute> attributes)
			throws ParseException {
		Iterator<Element> attributeElements = XMLUtility
				.getChildElements(element, XMLSchema.ATTRIBUTE_ELEM);
		while (attributeElements.hasNext()) {
			XSDAttribute attribute = readAttribute(attributeElements.next(),
					schema, schemaElement);
			if (attribute != null) {
				attributes.add(attribute);
			}
		}
	}

	private XSDGroup readParticle(Element next, XSDSchema schema, Element schemaElement)
			throws ParseException {
		XSDGroup particle;
		Element particleElement = findParticle(next);
		if (particleElement == null) {
			return null;
		}
		particle = processParticle(particleElement, schema, schemaElement);
		return particle;
	}

	/**
	 * Returns the first direct child in the XML Schema namespace that is a sequence, choice or
	 * all, or null if there is none.
	 */
	private Element findParticle(Element next) {
		Iterator<Element> elements = XMLUtility.getChildElements(next);
		while (elements.hasNext()) {
			Element element = elements.next();
			String localName = element.getLocalName();
			if (element.getNamespaceURI().equals(XMLConstants.W3C_XML_SCHEMA_NS_URI)
					&& (XMLSchema.SEQUENCE_ELEM.getLocalPart().equals(localName)
							|| XMLSchema.CHOICE_ELEM.getLocalPart().equals(localName)
							|| XMLSchema.ALL_ELEM.getLocalPart().equals(localName))) {
				return element;
			}
		}
		return null;
	}

	/**
	 * Maps sequence, choice or all to its group object and fills it; any other element is logged
	 * and yields null, which readGroupMembers treats as an error.
	 */
	private XSDGroup processParticle(Element particleElement, XSDSchema schema,
			Element schemaElement) throws ParseException {
		XSDGroup particle = null;
		String namespace = particleElement.getNamespaceURI();
		if (XMLConstants.W3C_XML_SCHEMA_NS_URI.equals(namespace)) {
			String tagName = particleElement.getLocalName();
			if (XMLSchema.ALL_ELEM.getLocalPart().equals(tagName)) {
				particle = new XSDAll();
			} else if (XMLSchema.CHOICE_ELEM.getLocalPart().equals(tagName)) {
				particle = new XSDChoice();
			} else if (XMLSchema.SEQUENCE_ELEM.getLocalPart().equals(tagName)) {
				particle = new XSDSequence();
			}
		}
		if (particle == null) {
			LOGGER.warning("Ignoring element " + particleElement.getNodeName() + "!");
		} else {
			readGroupMembers(particleElement, particle, schema, schemaElement);
		}
		return particle;
	}

	/**
	 * Reads children in document order, so member order matches the schema. Nested elements
	 * recurse through processSchemaElement, any becomes a bare XSDAny, and every other
	 * XSD-namespace child is read as a nested model group; a child that is not sequence, choice or
	 * all, such as group, makes this throw ParseException.
	 */
	private void readGroupMembers(Element particleElement, XSDGroup particle,
			XSDSchema schema, Element schemaElement) throws ParseException {
		Iterator<Element> childElements = XMLUtility
				.getChildElements(particleElement);
		while (childElements.hasNext()) {
			Element element = childElements.next();
			if (!XMLConstants.W3C_XML_SCHEMA_NS_URI.equals(element.getNamespaceURI())) {
				continue;
			}
			String tagName = element.getLocalName();
			if (XMLSchema.ELEMENT_ELEM.getLocalPart().equals(tagName)) {
				XSDElement xsdElement = processSchemaElement(element, schema, schemaElement);
				particle.getMembers().add(xsdElement);
			} else if (XMLSchema.ANY_ELEM.getLocalPart().equals(tagName)) {
				XSDAny xsdAny = new XSDAny();
				particle.getMembers().add(xsdAny);
			} else {
				XSDGroup nestedParticle = processParticle(element, schema, schemaElement);
				if (nestedParticle == null) {
					throw new ParseException("Could not read group member '" + tagName + "'!");
				}
				particle.getMembers().add(nestedParticle);
			}
		}
	}

	/**
	 * Converts an attribute declaration or reference. A ref is looked up in every loaded schema;
	 * when it is missing, the miss is logged and null is returned, which callers skip.
	 */
	private XSDAttribute readAttribute(
			Element attributeElement, XSDSchema schema, Element schemaElement) throws ParseException {
		String name = attributeElement.getAttribute("name");
		String reference = attributeElement.getAttribute("ref");
		if (!reference.isEmpty()) {
			QName referenceName = QNameUtility.parseQName(reference, attributeElement);
			XSDAttribute attribute = findAttribute(referenceName);
			if (attribute == null) {
				LOGGER.severe("Could not find attribute reference '" + reference + "'!");
			}
			return attribute;
		}
		String targetNamespace = attributeElement.getAttribute("targetNamespace");

		String typeName = attributeElement.getAttribute("type");

		HashMap<QName, String> externalAttributes = readExternalAttributes(attributeElement);
		try {
			XSDAttribute attribute = new XSDAttribute(externalAttributes);
			// The name stays in the empty namespace unless the declaration carries its own
			// targetNamespace attribute.
			String namespaceURI = "";
			if (!targetNamespace.isEmpty()) {
				namespaceURI = targetNamespace;
			}
			QName qname = new QName(namespaceURI, name);
			attribute.setName(qname);
			XSDSimpleType type = null;
			// A named type must resolve, or resolveSimpleType throws. Without a type attribute an
			// inline simpleType is used; with neither, the type is null and a warning is logged.
			if (!typeName.isEmpty()) {
				QName qName = QNameUtility.parseQName(typeName, attributeElement);
				type = resolveSimpleType(qName, schema, schemaElement);
			} else {
				Element typeElement = XMLUtility
						.getChildElementByName(attributeElement,
								XMLSchema.SIMPLE_TYPE_ELEM);
				if (typeElement != null) {
					type = processSimpleType(typeElement, schema, schemaElement);
				}
			}
			if (type == null) {
				LOGGER.warning("Could not find XSD type for attribute '" + name + "'!");
			}
			attribute.setType(type);
			return attribute;
		} finally {
			attributeMapPool.releaseMap(externalAttributes);
		}
	}

	/**
	 * Tries built-ins and loaded schemas first, then a top-level simpleType of the same local name
	 * in this document, and throws ParseException when neither exists.
	 */
	private XSDSimpleType resolveSimpleType(QName qName, XSDSchema schema,
			Element schemaElement) throws ParseException {
		XSDSimpleType type = findSimpleType(qName);
		if (type == null) {
			type = findTopLevelSimpleType(qName.getLocalPart(), schemaElement, schema);
		}
		if (type == null) {
			throwMissingEntityException(qName);
		}
		return type;
	}

	/**
	 * Converts a simpleType; only a restriction child is read, so a type defined any other way
	 * gets null content. A named type already stored in the schema is returned directly.
	 */
	private XSDSimpleType processSimpleType(Element typeElement, XSDSchema schema, Element schemaElement)
			throws ParseException {
		QName typeQName = getName(typeElement, true, schema, schemaElement);
		XSDSimpleType type = schema.getSimpleTypes().get(typeQName);
		if (type != null) {
			return type;
		}
		HashMap<QName, String> externalAttributes = readExternalAttributes(typeElement);
		try {
			XSDSimpleTypeContent content = null;
			Element restrictionElement = XMLUtility.getChildElementByName(typeElement, XMLSchema.RESTRICTION_ELEM);
			if (restrictionElement != null) {
				String baseQName = restrictionElement.getAttribute("base");
				XSDSimpleType base = null;
				// With no base attribute, the base is the inline simpleType inside the
				// restriction, converted recursively.
				if (baseQName.isEmpty()) {
					Element typeDefinitionElement = XMLUtility
							.getChildElementByName(restrictionElement,
									XMLSchema.SIMPLE_TYPE_ELEM);
					base = processSimpleType(typeDefinitionElement, schema, schemaElement);
				} else {
					QName qName = QNameUtility.parseQName(baseQName, restrictionElement);
					base = findSimpleType(qName);
					if (base == null) {
						base = findTopLevelSimpleType(qName.getLocalPart(),	schemaElement, schema);
					}
					if (base == null) {
						throwMissingEntityException(qName);
					}
				}
				XSDSimpleTypeRestriction restriction = new XSDSimpleTypeRestriction();
				restriction.setBase(base);
				// Every child of the restriction is offered to processFacet, which keeps only
				// enumeration and pattern facets, in document order.
				Iterator<Element> childElements = XMLUtility.getChildElements(restrictionElement);
				while (childElements.hasNext()) {
					Element facetElement = childElements.next();
					processFacet(facetElement, restriction);
				}
				content = restriction;
			}
			return new XSDSimpleType(typeQName, content, externalAttributes);
		} finally {
			attributeMapPool.releaseMap(externalAttributes);
		}
	}

	private XSDSimpleType findTopLevelSimpleType(String localName,
			Element schemaElement, XSDSchema schema) throws ParseException {
		String elementPath = XML_SCHEMA_NS_PREFIX + ":"
				+ XMLSchema.SIMPLE_TYPE_ELEM.getLocalPart() + "[@name=\""
				+ localName + "\"]";
		Element element = XMLUtility.getNode(elementPath, schemaElement, parserXPath);
		if (element == null) {
			return null;
		}
		return processSimpleType(element, schema, schemaElement);
	}
	
	/**
	 * Same lookup as for simple types, but for xsd:complexType; the result is an XSDComplexType or
	 * null.
	 */
	private XSDType findTopLevelComplexType(String localName,
			Element schemaElement, XSDSchema schema) throws ParseException {
		String elementPath = XML_SCHEMA_NS_PREFIX + ":"
				+ XMLSchema.COMPLEX_TYPE_ELEM.getLocalPart() + "[@name=\""
				+ localName + "\"]";
		Element element = XMLUtility.getNode(elementPath, schemaElement, parserXPath);
		if (element == null) {
			return null;
		}
		return processComplexType(element, schema, schemaElement);
	}

	/**
	 * Non-XSD children are ignored; other XSD facets such as length have their attributes read but
	 * are not added.
	 */
	private void processFacet(Element facetElement, XSDSimpleTypeRestriction restriction) {
		if (!XMLConstants.W3C_XML_SCHEMA_NS_URI.equals(facetElement.getNamespaceURI())) {
			return;
		}
		HashMap<QName, String> externalAttributes = readExternalAttributes(facetElement);
		try {
			String localName = facetElement.getLocalName();
			XSDFacet facet = null;
			if (XMLSchema.ENUMERATION_ELEM.getLocalPart().equals(localName)) {
				String value = facetElement.getAttribute("value");
				facet = new XSDEnumeration(externalAttributes, value);
			} else if (XMLSchema.PATTERN_ELEM.getLocalPart().equals(localName)) {
				facet = new XSDPattern(externalAttributes, facetElement.getAttribute("value"));
			}
			if (facet != null) {
				restriction.getFacets().add(facet);
			}
		} finally {
			attributeMapPool.releaseMap(externalAttributes);
		}
	}

	/**
	 * Copies every attribute node of the element into a map reserved from the pool, keyed by
	 * QNameUtility.createQName; the caller must release the map.
	 */
	private HashMap<QName, String> readExternalAttributes(Element element) {
		NamedNodeMap attributes = element.getAttributes();
		HashMap<QName, String> externalAttributes = attributeMapPool.reserveMap();
		for (int i = 0; i < attributes.getLength(); i++) {
			Node node = attributes.item(i);
			QName qname = QNameUtility.createQName(node);
			externalAttributes.put(qname, node.getNodeValue());
		}
		return externalAttributes;
	}

	/**
	 * Always throws, so a call to it ends the caller's normal path.
	 */
	private void throwMissingEntityException(QName qName) throws ParseException {
		String message = String.format(MISSING_ENTITY_TEMPLATE, qName.toString());
		throw new ParseException(message);
	}

	/**
	 * Returns the XSDSimpleType that has the given name in this knowledge base.
	 * 
	 * @param qName
	 *            The name of the type
	 * @return The XSDSimpleType that matches the given qname
	 */
	public synchronized XSDSimpleType findSimpleType(QName qName) {
		// Names in the XML Schema namespace resolve to built-in types from XSD.INSTANCE; other
		// names are looked up only in the schema registered for their namespace.
		String namespace = qName.getNamespaceURI();
		String typeName = qName.getLocalPart();
		if (XMLConstants.W3C_XML_SCHEMA_NS_URI.equals(namespace)) {
			return XSD.INSTANCE.getType(typeName);
		}
		XSDSchema schema = schemas.get(namespace);
		if (schema == null) {
			return null;
		}
		return schema.getSimpleTypes().get(qName);
	}

	/**
	 * Returns the XSDComplexType that has the given name in this knowledge
	 * base.
	 * 
	 * @param qName
	 *            The name of the type
	 * @return The XSDComplexType that matches the given name
	 */
	public synchronized XSDComplexType findComplexType(QName qName) {
		// Has no built-in lookup; a name whose namespace has no loaded schema gives null.
		String namespace = qName.getNamespaceURI();
		XSDSchema schema = schemas.get(namespace);
		if (schema == null) {
			return null;
		}
		return schema.getComplexTypes().get(qName);
	}

	/**
	 * Returns the attribute with the given qname from the knowledge base.
	 * 
	 * @param qName The name of the attribute
	 * @return The matching attribute or null, if no such attribute could be found.
	 */
	public synchronized XSDAttribute findAttribute(QName qName) {
		// Scans the schemas in the map's unspecified order and returns the first match by full
		// QName.
		XSDAttribute attribute = null;
		for (XSDSchema schema : schemas.values()) {
			attribute = schema.getAttributes().get(qName);
			if (attribute != null) {
				break;
			}
		}
		return attribute;
	}

	/**
	 * Returns the element with the given qname from the knowledge base.
	 * 
	 * @param qName The qname of the element
	 * @return The matching element or null, if no such element could be found.
	 */
	public synchronized XSDElement findElement(QName qName) {
		// Scans the schemas in the map's unspecified order and returns the first element stored
		// under the full QName.
		XSDElement element = null;
		for (XSDSchema schema : schemas.values()) {
			element = schema.getElements().get(qName);
			if (element != null) {
				break;
			}
		}
		return element;
	}

	/**
	 * Returns all schemas contained in the knowledge base.
	 * 
	 * @return An iterator containing the schemas in undefined order.
	 */
	public synchronized Iterator<XSDSchema> getSchemas() {
		// The iterator runs over the map's live values view, so reading a schema while it is in
		// use can make it throw ConcurrentModificationException.
		return schemas.values().iterator();
	}

	/**
	 * Sets the base URI for imported schemas.
	 * 
	 * @param uri The URI
	 */
	public void setBaseUri(String uri) {
		// Not synchronized; set it before calling readSchema so that imports resolve against it.
		baseUri = uri;
	}
}
