package fi.dalviria.pe.fast.owls.util.generator;

import com.hp.hpl.jena.ontology.DatatypeProperty;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntResource;
import com.hp.hpl.jena.vocabulary.OWL;

import fi.dalviria.pe.fast.ontologyexplorer.util.OWLUtility;
import fi.dalviria.pe.fast.orchestrationtools.utilities.ObjectUtility;
import fi.dalviria.pe.fast.orchestrationtools.utilities.string.DefaultXmlWriter;
import fi.dalviria.pe.fast.orchestrationtools.utilities.string.XMLWriter;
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
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.MessagePart;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.WSDLData;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Logger;

import javax.xml.namespace.QName;

/**
 * Default implementation for generating XSL Transformations.
 */
public class DefaultXsltGenerator implements XSLTGenerator, XSDElementVisitor {

    /**
     * Logger for this class.
     */
    private static final Logger LOGGER = Logger.getLogger(DefaultXsltGenerator.class.
            getPackage().getName());

    /**
     * Default namespace prefix to use for the web service's domain namespace.
     */
    private static final String DOMAIN_NS_PREFIX = "dns";

    /**
     * Default namespace prefix to use for the web service message schema.
     */
    private static final String SCHEMA_NS_PREFIX = "schema";

    /**
     * Default namespace prefix to use for the RDF namespace.
     */
    private static final String RDF_NS_PREFIX = "rdf";

    /**
     * Default namespace prefix to use for the OWL namespace.
     */
    private static final String OWL_NS_PREFIX = "owl";

    /**
     * Default namespace prefix to use for the XSL namespace.
     */
    private static final String XSL_NS_PREFIX = "xsl";

    /**
     * Default namespace prefix to use for the generated namespace.
     */
    private static final String GENERATED_NS_PREFIX = "tml";

    /**
     * Namespace URI of the generated namespace.
     */
    private static final String GENERATED_NS_URI = "http://www.pe.dalviria.fi/fast/Xslt";

    private static final QName DATA_TYPE_ATTRIBUTE =
            new QName("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "datatype");

    private static final QName SELECT_ATTRIBUTE = new QName("select");

    private static final QName ABOUT_ATTRIBUTE =
            new QName("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "about");

    private static final QName METHOD_ATTRIBUTE = new QName("method");

    private static final QName INDENT_ATTRIBUTE = new QName("indent");

    private static final QName NAME_ATTRIBUTE = new QName("name");

    private static final QName MATCH_ATTR = new QName("match");

    private static final String ATTRIBUTE_TEST_TEMPLATE =
            "*[position()=%d and string(attribute::%s:%s) = '%s']";

    private static final String PROPERTY_SELECT_TEMPLATE = "$%s";

    private static final String XML_OUTPUT = "xml";

    private static final String TEXT_OUTPUT = "text";

    private static final String PATH_DELIMITER = "/";

    private static final String DEFAULT_STRING_VALUE = "defaultValue";

    /**
     * Writer to write the XSLT to.
     */
    private XMLWriter writer;

    /**
     * Output stream to write the generated XSLT to.
     */
    private ByteArrayOutputStream output;

    /**
     * Variable to hold the message schema namespace.
     */
    private String schemaNs;

    /**
     * Variable to store the domain namespaces' prefixes.
     */
    private Map<String, String> domainNsPrefixes = new TreeMap<String, String>();

    /**
     * Variable to store the domain namespace and local name mapped to an element index.
     */
    private Map<Integer, String> elementMapping = new TreeMap<Integer, String>();

    /**
     * Variable to store the element names mapped to an element index.
     */
    private Map<QName, Integer> elementIndices = new HashMap<QName, Integer>();

    /**
     * Mapping for template parameter inputs from an element index to a parameter name.
     */
    private Map<Integer, String> parameters = new TreeMap<Integer, String>();

    /**
     * Variable to store the indices of elements with attached entities.
     */
    private List<Integer> referencedEntities = new ArrayList<Integer>();

    /**
     * Variable to store the child element indices for elements.
     */
    private Map<Integer, BitSet> childElements = new HashMap<Integer, BitSet>();

    /**
     * Variable to store the parent element indices for elements.
     */
    private Map<Integer, Integer> parentElements = new HashMap<Integer, Integer>();

    /**
     * Variable to store, per type, the mapping of enumeration values to individual URIs.
     */
    private Map<XSDType, Map<String, String>> enumerationValueMapping = new HashMap<XSDType, Map<String, String>>();

    /**
     * Variable to store the current root of the message schema.
     */
    private XSDElement partSchemaElement;

    /**
     * Variable to store the domain model in which the ontology resources are located.
     */
    private OntModel domainModel;

    /**
     * Variable to store the current wsdl data.
     */
    private WSDLData wsdlData;

    /**
     * Variable to store the current message part.
     */
    private MessagePart part;

    /**
     * Variable to store the element names.
     */
    private List<QName> elementNames = new ArrayList<QName>();

    /**
     * Variable to store the element indices whose children have not been processed yet.
     */
    private Deque<Integer> unprocessedElements = new LinkedList<Integer>();

    /**
     * Variable to store element types mapped to element indices.
     */
    private Map<Integer, XSDType> elementTypes = new HashMap<Integer, XSDType>();

    /**
     * Table that stores all element indices. If an element index maps to true, then the element
     * is not an attribute, otherwise it is an attribute.
     */
    private BitSet elements = new BitSet();

    /**
     * Paths of the elements in the message.
     */
    private Map<Integer, String> elementPaths = new HashMap<Integer, String>();

    /**
     * Set of attribute indices that map attribute indices to the parent element indices.
     */
    private Map<Integer, Integer> attributeOwners = new HashMap<Integer, Integer>();

    /**
     * Attribute data for writing the attributes.
     */
    private Map<QName, String> attributes = new LinkedHashMap<QName, String>();

    private int templateElementNumber;

    private String parameterNamePrefix;

    private boolean generateXml = true;

    private boolean referencesResolved;

    private Integer elementIndex;

    private String messagePath;

    private XSDType simpleType;

    private Map<String, String> valueMappings = new TreeMap<String, String>();
    
    
    /**
     * Default constructor.
     */
    public DefaultXsltGenerator() {
        output = new ByteArrayOutputStream();
        writer = new DefaultXmlWriter(output);
    }
    
    /**
     * Helper method for adding domain namespaces and their prefixes to the {@link #domainNsPrefixes} map.
     *
     * @param namespace The namespace to add.
     * @return The prefix associated with the URI.
     */
    private String addDomainNsPrefix(String namespace) {
        // Check if the URI is already mapped to a prefix:
        String oldPrefix = domainNsPrefixes.get(namespace);
        if (oldPrefix != null) {
            return oldPrefix;
        }

        // Otherwise generate a prefix for the URI:
        String prefix = DOMAIN_NS_PREFIX + (domainNsPrefixes.size() + 1);
        domainNsPrefixes.put(namespace, prefix);
        return prefix;
    }
    
    /**
     * Traverses the message schema and model and extracts the element/attribute data from them.
     *
     * @param part                  The web service message part to extract the data from.
     * @param wsdlData              The wsdl data from which the part is taken from.
     * @param domainModel           The domain model from which the entities are associated to.
     * @param startElementIndex     The index of the first element to start processing.
     * @param generateLowering      If the generated XSLT is lowering or lifting.
     */
    private void extractData(MessagePart part, WSDLData wsdlData, OntModel domainModel,
                             int startElementIndex, boolean generateLowering) {
        // Check if the data is already extracted
        if (ObjectUtility.equal(this.part, part) && ObjectUtility.equal(this.wsdlData, wsdlData)
                && ObjectUtility.equal(this.domainModel, domainModel)) {
            // Since the data is the same no need to extract it again:
            return;
        }

        // Reset the previous data first:
        reset();

        this.part = part;
        this.wsdlData = wsdlData;

        long start = System.currentTimeMillis();

        this.domainModel = domainModel;

        // XSD traversal prep:
        partSchemaElement = part.getSchemaElement();
        schemaNs = partSchemaElement.getName().getNamespaceURI();

        // The traversal starts at the root with no parent, -1, so the first visited element gets
        // index 0 and records -1 as its parent.
        messagePath = PATH_DELIMITER;
        elementIndex = -1;

        // Traverse the XSD structure:
        partSchemaElement.accept(this);

        // Prefixes are assigned after the traversal, so each distinct domain namespace gets the
        // next number in the order of its first appearance.
        for (String reference : elementMapping.values()) {
            String domainNs = OWLUtility.getNamespace(reference);
            addDomainNsPrefix(domainNs);
        }

        long end = System.currentTimeMillis();

        if (end - start > 1000) {
            LOGGER.warning("Data extraction took " + (end - start) + " milliseconds.");
        }
    }

    /**
     * Resets the current resulting data.
     */
    private void resetResultData() {
        // Only the per-call output state is cleared; the extracted schema data is kept so the next
        // call for the same part can reuse it.
        output.reset();
        writer.reset();
        unprocessedElements.clear();

        templateElementNumber = 0;
        parameters.clear();
        parameterNamePrefix = null;
        generateXml = true;
    }

    /**
     * Clears and resets the previously generated data.
     */
    @Override
    public void reset() {
        enumerationValueMapping.clear();
        domainNsPrefixes.clear();
        elementIndices.clear();
        elementNames.clear();
        elementPaths.clear();
        elementMapping.clear();
        childElements.clear();
        parentElements.clear();
        referencedEntities.clear();
        elements.clear();
        attributeOwners.clear();
        valueMappings.clear();

        elementTypes.clear();

        partSchemaElement = null;
        wsdlData = null;
        part = null;
        domainModel = null;
    }
    
    /**
     * Writes a template that handles the lifting or lowering of the element with the given index.
     *
     * @param isLowering Whether to lift or lower the element.
     * @param elementIndex The index of the element to handle.
     */
    private void writeTemplate(boolean isLowering, int elementIndex) {
        // Write the root <XSL:template> tag:
        writer.openStartTag("http://www.w3.org/1999/XSL/Transform", "template");

        if (isLowering) {
            writeLoweringTemplateBody(elementIndex);
        } else {
            writeLiftingTemplateBody(elementIndex);
        }

        writer.closeTag();
    }

    /**
     * Writes the lifting template based on the information of the given element index.
     *
     * @param elementIndex The index to use for the template creation.
     */
    private void writeLiftingTemplateBody(int elementIndex) {
        int ownerElement = elementIndex;

        boolean isElement = elements.get(elementIndex);

        if (!isElement) {
            ownerElement = attributeOwners.get(elementIndex);
        }

        String elementPath = elementPaths.get(ownerElement);

        String matchValue = null;

        // The path is split into one segment per element; with "/schema:A/schema:B" the first
        // segment is empty.
        String[] segments = elementPath.replaceAll("//", "").split(PATH_DELIMITER);

        for (int i = 0; i < segments.length; ++i) {
            String segment = segments[i];

            // The first segment becomes the outer template, matched with "//"; each later segment
            // gets a nested template that applies templates to the next one, so control walks down
            // to the target.
            if (i == 0) {
                matchValue = "//" + segment;
                writer.writeAttribute(null, "match", matchValue);
                writer.closeStartTag();

                // The rdf:RDF wrapper is written only in XML output; text output for datatype
                // properties stays bare.
                if (generateXml) {
                    writer.openTag("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "RDF");
                }

                if (i < segments.length - 1) {
                    try {
                        attributes.put(SELECT_ATTRIBUTE, segments[i + 1]);
                        writer.writeEmptyTag("http://www.w3.org/1999/XSL/Transform", "apply-templates",
                                attributes);
                    } finally {
                        attributes.clear();
                    }
                } else {
                    writeLiftingTemplateBodyContent(elementIndex);
                }

                if (generateXml) {
                    // Close the rdf:RDF element:
                    writer.closeTag();
                }
            } else if (i < segments.length - 1) {
                matchValue = segment;

                attributes.put(MATCH_ATTR, matchValue);

                try {
                    writer.openTag("http://www.w3.org/1999/XSL/Transform", "template", attributes);
                } finally {
                    attributes.clear();
                }

                try {
                    attributes.put(SELECT_ATTRIBUTE, segments[i + 1]);
                    writer.writeEmptyTag("http://www.w3.org/1999/XSL/Transform", "apply-templates", attributes);
                } finally {
                    attributes.clear();
                }
            } else {
                matchValue = segment;

                try {
                    attributes.put(MATCH_ATTR, matchValue);
                    writer.openTag("http://www.w3.org/1999/XSL/Transform", "template", attributes);
                } finally {
                    attributes.clear();
                }

                writeLiftingTemplateBodyContent(elementIndex);
            }

            // The last segment's template is left open; writeTemplate closes it.
            if (i < segments.length - 1) {
                // Close the XSL:template element:
                writer.closeTag();
            }
        }
    }

    /**
     * Writes the content of a lifting template.
     *
     * @param elementIndex The index of the element to process.
     */
    private void writeLiftingTemplateBodyContent(int elementIndex) {
        String reference = elementMapping.get(elementIndex);

        OntResource referent = domainModel.getOntResource(reference);

        // The lookup runs before the null check on reference, so an element without a mapping
        // reaches getOntResource with null.
        if (reference != null && referent != null && referent.canAs(DatatypeProperty.class)) {
            writeLiftingTemplateBodyOnProperty(elementIndex);
        } else {
            writeLiftingTemplateBodyOnMapping(elementIndex);
        }
    }

    /**
     * Writes and appends the lifting template body element on the property level based on the
     * element index and the generation mode.
     *
     * @param elementIndex The index defining the property that is being worked on.
     */
    private void writeLiftingTemplateBodyOnProperty(int elementIndex) {
        try {
            String reference = elementMapping.get(elementIndex);

            String propertyName = OWLUtility.getLocalName(reference);
            String domainNs = OWLUtility.getNamespace(reference);

            boolean isAttribute = !elements.get(elementIndex);

            DatatypeProperty datatypeProperty = domainModel.getDatatypeProperty(reference);
            OntResource range = datatypeProperty.getRange();
            OntResource domain = datatypeProperty.getDomain();

            String datatype = range.getURI();

            String selectExpression = null;

            // Attributes are read with "@name" and elements with their text node.
            if (isAttribute) {
                String attributeName = elementNames.get(elementIndex).getLocalPart();
                selectExpression = "@" + attributeName;
            } else {
                selectExpression = "text()";
            }

            if (generateXml) {
                String classNs = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";
                String className = "Description";

                // Without a URI domain, the value is wrapped in rdf:Description; otherwise it is
                // wrapped in an element named after the domain class.
                if (domain.isURIResource()) {
                    String domainUri = domain.getURI();

                    classNs = OWLUtility.getNamespace(domainUri);
                    className = OWLUtility.getLocalName(domainUri);
                }

                writer.openTag(classNs, className);

                attributes.put(DATA_TYPE_ATTRIBUTE, datatype);

                // One-line mode keeps xsl:value-of on the property element's line, so no
                // whitespace text is added around the value.
                writer.setOneLineMode(true);
                writer.openTag(domainNs, propertyName, attributes);
                attributes.clear();
            }

            attributes.put(SELECT_ATTRIBUTE, selectExpression);
            writer.writeEmptyTag("http://www.w3.org/1999/XSL/Transform", "value-of", attributes);

            if (generateXml) {
                // Close the {domainNs}:{reference's local name} and {rdf ns}:Description elements:
                writer.closeTag();
                writer.closeTag();
            }
        } finally {
            attributes.clear();
        }
    }

    /**
     * Writes and appends the lifting template body element on the mapping level based on the
     * element index and generation mode.
     *
     * @param elementIndex The index defining the mapping that is being worked on.
     */
    private void writeLiftingTemplateBodyOnMapping(int elementIndex) {
        XSDType type = elementTypes.get(elementIndex);

        boolean isElement = elements.get(elementIndex);

        Map<String, String> enumerationValueMappings = enumerationValueMapping.get(type);

        // Enumerated types become an xsl:choose that emits the matching individual as an rdf:about
        // reference; any other type falls back to an empty owl:Thing.
        if (enumerationValueMappings != null && !enumerationValueMappings.isEmpty()) {
            String entityName = elementNames.get(elementIndex).getLocalPart();
            String reference = elementMapping.get(elementIndex);

            OntClass ontClass = domainModel.getOntClass(reference);

            String classNs = ontClass.getNameSpace();
            String className = ontClass.getLocalName();

            String testExpression;

            writer.openTag("http://www.w3.org/1999/XSL/Transform", "choose");

            for (Map.Entry<String, String> entry : enumerationValueMappings.entrySet()) {
                String stringValue = entry.getKey();

                String individualUri = entry.getValue();

                testExpression = null;

                if (isElement) {
                    testExpression = String.format("string(text()) = '%s'", stringValue);
                } else {
                    testExpression = String.format("@%s = '%s'", entityName, stringValue);
                }

                writer.openStartTag("http://www.w3.org/1999/XSL/Transform", "when");
                writer.writeAttribute(null, "test", testExpression);
                writer.closeStartTag();

                try {
                    attributes.put(ABOUT_ATTRIBUTE, individualUri);
                    writer.writeEmptyTag(classNs, className, attributes);
                } finally {
                    attributes.clear();
                }

                writer.closeTag();
            }

            writer.closeTag();
        } else {
            writer.writeEmptyTag(OWL.Thing.getNameSpace(), OWL.Thing.getLocalName());
        }
    }

    /**
     * Writes at the header of the XSL transformation.
     *
     * @param schemaNs The namespace of the associated schema.
     */
    private void writeHeaders(String schemaNs, boolean isLowering) {
        String outputMethod = generateXml ? XML_OUTPUT : TEXT_OUTPUT;

        // Write the XML header:
        writer.writeXmlHeader();
        writer.assignNameSpacePrefix("http://www.w3.org/1999/XSL/Transform", XSL_NS_PREFIX);
        writer.assignNameSpacePrefix(schemaNs, SCHEMA_NS_PREFIX);

        // Write the root <xsl:stylesheet> tag:
        writer.openStartTag("http://www.w3.org/1999/XSL/Transform", "stylesheet");
        writer.writeAttribute(null, "version", "1.0");

        if (isLowering) {
            for (Map.Entry<String, String> prefixMapping : domainNsPrefixes.entrySet()) {
                String prefix = prefixMapping.getValue();
                String namespace = prefixMapping.getKey();

                writer.writeNamespaceDeclaration(prefix, namespace);
            }
        }

        writer.writeNamespaceDeclaration(RDF_NS_PREFIX, "http://www.w3.org/1999/02/22-rdf-syntax-ns#");
        writer.writeNamespaceDeclaration(OWL_NS_PREFIX, "http://www.w3.org/2002/07/owl#");
        writer.writeNamespaceDeclaration(GENERATED_NS_PREFIX, GENERATED_NS_URI);
        writer.closeStartTag();

        try {
            attributes.put(METHOD_ATTRIBUTE, outputMethod);
            attributes.put(INDENT_ATTRIBUTE, "yes");

            // Write the XSL:output element:
            writer.writeEmptyTag("http://www.w3.org/1999/XSL/Transform", "output", attributes);
        } finally {
            attributes.clear();
        }
    }

    /**
     * Writes a lowering sub-template for the given element.
     *
     * @param elementIndex The index of the element for which the template is made for.
     */
    private void writeLoweringTemplateBody(int elementIndex) {
        // Template names use the element index, so "tml:Template3" stays unique within one
        // stylesheet, and composite parents call their children by this same name.
        String templateName = GENERATED_NS_PREFIX + ":" + getTemplateName(elementIndex);

        BitSet childIndices = childElements.get(elementIndex);

        // Only the part root matches rdf:RDF and so serves as the entry point; every other
        // template runs only through call-template.
        if (elementIndex == 0) {
            writer.writeAttribute(null, "match", "rdf:RDF");
        }

        writer.writeAttribute(null, "name", templateName);

        writer.closeStartTag();

        // A child-less element is a leaf and gets its value from a stylesheet parameter or an
        // enumeration mapping.
        if (childIndices.isEmpty()) {
            // Element does not have children, so it should take the value from a parameter input:
            writeAtomicLoweringTemplateBody(elementIndex);
        } else {
            // The element has children, so we need to discover them:
            writeCompositeLoweringTemplateBody(elementIndex);
        }
    }

    /**
     * Writes a lowering sub-template for a composite element that has children.
     *
     * @param elementIndex The index of the element to process.
     */
    private void writeCompositeLoweringTemplateBody(int elementIndex) {
        BitSet childIndices = childElements.get(elementIndex);
        QName elementQName = elementNames.get(elementIndex);

        String elementName = elementQName.getLocalPart();

        writer.openTag(schemaNs, elementName);

        String childTemplateName;

        for (int i = childIndices.nextSetBit(0); i >= 0; i = childIndices.nextSetBit(i + 1)) {
            childTemplateName = GENERATED_NS_PREFIX + ":" + getTemplateName(i);

            try {
                attributes.put(NAME_ATTRIBUTE, childTemplateName);

                writer.writeEmptyTag("http://www.w3.org/1999/XSL/Transform", "call-template",
                        attributes);
            } finally {
                attributes.clear();
            }
        }

        // Close the messaging element tag:
        writer.closeTag();

        // Children are queued after the parent template is done, because templates must not nest;
        // the caller's loop writes them breadth-first.
        for (int i = childIndices.nextSetBit(0); i >= 0; i = childIndices.nextSetBit(i + 1)) {
            unprocessedElements.add(i);
        }
    }

    /**
     * Gets the template name for the element index.
     *
     * @param elementIndex The index of the element to use the name.
     * @return The name of the template for the element index.
     */
    private String getTemplateName(int elementIndex) {
        return "Template" + elementIndex;
    }

    /**
     * Writes an atomic lowering sub-template for an element that does not have any children and
     * sets the resulting text-node value from the parameter of the same index.
     *
     * @param elementIndex The index of the element for which the template is made for.
     */
    private void writeAtomicLoweringTemplateBody(int elementIndex) {

        String parameter = parameters.get(elementIndex);

        // Leaves mapped to datatype properties got a parameter in writeLoweringTemplateParameters;
        // all other leaves fall through to the mapping path.
        if (parameter != null) {
            writeLoweringTemplateBodyOnProperty(elementIndex, parameter);
        } else {
            writeLoweringTemplateBodyOnMapping(elementIndex);
        }
    }

    /**
     * Writes and appends the lowering template body element on the property level when browsing
     * the subtemplate for the given element.
     *
     * @param elementIndex  The index defining the property that is being worked on.
     * @param parameterName The name of the parameter associated to the element.
     */
    private void writeLoweringTemplateBodyOnProperty(int elementIndex, String parameterName) {
        String elementName = elementNames.get(elementIndex).getLocalPart();

        String selectExpression = String.format(PROPERTY_SELECT_TEMPLATE, parameterName);

        writer.setOneLineMode(true);
        writer.openTag(schemaNs, elementName);
        writer.openStartTag("http://www.w3.org/1999/XSL/Transform", "value-of");
        writer.writeAttribute(null, "select", selectExpression);
        writer.closeStartTag();

        // Close the 'XSL:value-of' tag:
        writer.closeTag();

        writer.closeTag();
    }

    /**
     * Writes and appends the lowering template body element on the mapping level when browsing the
     * subtemplate for the given element.
     *
     * @param elementIndex The index defining the mapping that is being worked on.
     */
    private void writeLoweringTemplateBodyOnMapping(int elementIndex) {
        String elementName = elementNames.get(elementIndex).getLocalPart();

        XSDType type = elementTypes.get(elementIndex);
        Map<String, String> valueMap = enumerationValueMapping.get(type);

        if (valueMap != null && !valueMap.isEmpty()) {
            String testExpression;
            String stringValue;
            String individualUri;

            // The counter goes up once per enumerated leaf and is used as the position() in the
            // test, so the n-th enumerated leaf checks the n-th child of the input.
            templateElementNumber++;

            writer.openTag("http://www.w3.org/1999/XSL/Transform", "choose");

            for (Map.Entry<String, String> entry : valueMap.entrySet()) {
                stringValue = entry.getKey();

                individualUri = entry.getValue();

                // For example, with counter 2 and an individual "u" this yields "*[position()=2
                // and string(attribute::rdf:about) = 'u']".
                testExpression = String.format(ATTRIBUTE_TEST_TEMPLATE, templateElementNumber,
                        RDF_NS_PREFIX, "about", individualUri);

                writer.openStartTag("http://www.w3.org/1999/XSL/Transform", "when");
                writer.writeAttribute(null, "test", testExpression);
                writer.closeStartTag();

                writer.setOneLineMode(true);
                writer.openTag(schemaNs, elementName);
                writer.openTag("http://www.w3.org/1999/XSL/Transform", "text");
                writer.writeTextNode(stringValue);

                // Close the 'XSL:text' element:
                writer.closeTag();

                // Close the messaging element:
                writer.closeTag();

                writer.closeTag();
            }

            // Close the 'XSL:choose' element:
            writer.closeTag();
        } else {
            // Leaves without an enumeration mapping get a fixed placeholder text.
            writer.openTag(schemaNs, elementName);
            writer.openTag("http://www.w3.org/1999/XSL/Transform", "text");

            writer.writeTextNode(DEFAULT_STRING_VALUE);

            // Close the 'XSL:text' element:
            writer.closeTag();

            // Close the messaging element:
            writer.closeTag();
        }
    }

    /**
     * Returns the domain model resource that the given element index points at.
     *
     * @param elementIndex The index to return the resource with.
     * @return The domain model resource for the given element index.
     */
    private OntResource getReferent(int elementIndex) {
        String uri = elementMapping.get(elementIndex);

        return domainModel.getOntResource(uri);
    }

    /**
     * Generates a lowering XSL transformation document for the given message part, using the
     * given prefix as the base for the XSLT parameter names.
     *
     * @param part                The part for which the XSLT is being generated.
     * @param wsdlData            The wsdl data for which the XSLT is being generated for.
     * @param domainModel         The domain model which must be imported.
     * @param parameterNamePrefix The prefix to use for the generated parameter names.
     * @return XSLT document as a {@link String}.
     */
    @Override
    public synchronized String
            generateLoweringXslt(
                    MessagePart part,
                    WSDLData wsdlData,
                    OntModel domainModel,
                    String parameterNamePrefix) {
        // Only the local name of the prefix is used; with prefix "p" the parameters are named
        // "p1", "p2", and so on.
        this.parameterNamePrefix = OWLUtility.getLocalName(parameterNamePrefix);

        int startElement = 0;

        try {
            // startElement is passed as 0 here, because the part's root always has index 0 after
            // extraction.
            extractData(part, wsdlData, domainModel, startElement, true);

            // Check the output method.
            getOutputMethod(startElement, true);

            // Write the headers
            writeHeaders(schemaNs, true);
            
            // Write the template parameter declarations:
            writeLoweringTemplateParameters(startElement, 0);

            // Write sub-templates for each element:
            unprocessedElements.add(startElement);

            // Works as a queue: writeCompositeLoweringTemplateBody adds children as their parents
            // are written, and the loop ends once every reachable element has a template.
            while (!unprocessedElements.isEmpty()) {
                Integer elementIndex = unprocessedElements.remove();

                writeTemplate(true, elementIndex);
            }

            // Close the XSL:stylesheet tag:
            writer.closeTag();

            writer.flush();

            return output.toString();
        } finally {
            // Runs on success and on failure, so the shared writer and buffer never carry partial
            // output into the next call.
            resetResultData();
        }
    }

    /**
     * Generates a lifting XSL transformation document for the given message part and the
     * referenced parameter with the given index.
     *
     * @param part           The part for which the XSLT is being generated.
     * @param wsdlData       The wsdl data for which the XSLT is being generated for.
     * @param domainModel    The domain model from which the entities are located.
     * @param parameterIndex The index of the parameter to create the template for.
     * @return XSLT document as a {@link String}.
     */
    @Override
    public synchronized String generateLiftingXslt(MessagePart part, WSDLData wsdlData,
                                                   OntModel domainModel, int parameterIndex) {
        boolean isLowering = false;

        try {
            extractData(part, wsdlData, domainModel, parameterIndex, isLowering);

            // Check the output method.
            getOutputMethod(parameterIndex, isLowering);

            int elementIndex = 0;

            // A parameter index past the referenced entities falls back to the root element, index
            // 0.
            if (referencedEntities.size() > parameterIndex) {
                elementIndex = referencedEntities.get(parameterIndex);
            }

            // Writes the headers in the same way as lowering.
            writeHeaders(schemaNs, true);

            writeTemplate(isLowering, elementIndex);

            // Close the XSL:stylesheet tag:
            writer.closeTag();

            writer.flush();

            return output.toString();
        } finally {
            resetResultData();
        }
    }

    private void getOutputMethod(int parameterIndex, boolean isLowering) {
        generateXml = true;

        // Check if the generated method should generate XML or text
        // Note: When lifting, text is generated if the parameter refers to a datatype property.
        if (!isLowering) {
            // An out-of-range parameter index keeps XML output, which matches the fallback to
            // index 0 in generateLiftingXslt.
            if (referencedEntities.size() <= parameterIndex) {
                generateXml = true;
            } else {
                int elementIndex = referencedEntities.get(parameterIndex);

                OntResource referent = getReferent(elementIndex);

                // Lifting a datatype property yields a bare value, so the output method becomes
                // text.
                if (referent != null && referent.canAs(DatatypeProperty.class)) {
                    generateXml = false;
                }
            }
        }
    }

    /**
     * Writes parameters for the stylesheet, if any.
     *
     * @param startElementIndex The index of the root of the part.
     * @param numberOfInputs    The sum of all parameters of children elements.
     * @return The sum of this and all children elements' parameters.
     */
    private int writeLoweringTemplateParameters(int startElementIndex, int numberOfInputs) {
        BitSet children = childElements.get(startElementIndex);

        // Parameters are numbered in depth-first visit order over the leaves, and every leaf moves
        // the counter on, so numbers can skip leaves that get no parameter.
        if (children.isEmpty()) {
            OntResource ontResource = getReferent(startElementIndex);

            ++numberOfInputs;

            if (ontResource != null && ontResource.canAs(DatatypeProperty.class)) {
                String parameterName = parameterNamePrefix + numberOfInputs;
                parameters.put(startElementIndex, parameterName);

                try {
                    attributes.put(NAME_ATTRIBUTE, parameterName);

                    writer.writeEmptyTag("http://www.w3.org/1999/XSL/Transform", "param", attributes);
                } finally {
                    attributes.clear();
                }
            }
        } else {
            // The scan starts at startElementIndex rather than 0; this does no harm, because child
            // indices are always greater than their parent's.
            for (int i = children.nextSetBit(startElementIndex); i >= 0;
                 i = children.nextSetBit(i + 1)) {
                numberOfInputs = writeLoweringTemplateParameters(i, numberOfInputs);
            }
        }

        return numberOfInputs;
    }


    /**
     * Called before a visit to an {@link fi.dalviria.pe.fast.orchestrationtools.xsd.XSDAttribute}.
     *
     * @param xsdAttribute The visited attribute.
     */
    public void startVisit(XSDAttribute xsdAttribute) {
        XSDType attributeType = xsdAttribute.getType();

        // Attributes take the next free index like elements do, but their bit in "elements" stays
        // clear, and that is how later code tells the two apart.
        int attributeIndex = elementNames.size();

        QName attributeName = xsdAttribute.getName();

        elementNames.add(attributeName);

        // The owner is the element being visited, since attributes are visited inside it; lifting
        // uses the owner's path, because attributes have no path of their own.
        attributeOwners.put(attributeIndex, elementIndex);
        elementTypes.put(attributeIndex, attributeType);
        childElements.put(attributeIndex, new BitSet());

        // An attribute's parent is always the last parent visited:
        parentElements.put(attributeIndex, elementIndex);

        if (elementIndex >= 0) {
            childElements.get(elementIndex).set(attributeIndex);
        }

        // The attribute becomes the current index so that a simple type visited under it records
        // its mapping against the attribute.
        elementIndex = attributeIndex;
        referencesResolved = false;
    }

    /**
     * Called after a visit to an {@link fi.dalviria.pe.fast.orchestrationtools.xsd.XSDAttribute}.
     *
     * @param xsdAttribute The visited attribute.
     */
    public void endVisit(XSDAttribute xsdAttribute) {
        // Pops back to the owning element.
        elementIndex = parentElements.get(elementIndex);
        referencesResolved = elementMapping.get(elementIndex) != null;
    }

    /**
     * Called before a visit to an {@link fi.dalviria.pe.fast.orchestrationtools.xsd.XSDSimpleType}.
     *
     * @param xsdSimpleType The visited simple type.
     */
    public void startVisit(XSDSimpleType xsdSimpleType) {
        simpleType = xsdSimpleType;

        // The type's model reference is used only when the enclosing element or attribute has
        // none; only the first reference is taken.
        if (!referencesResolved) {
            List<URI> modelReferences = wsdlData.getModelReferences(xsdSimpleType);

            if (modelReferences.isEmpty()) {
                // Logged rather than thrown, so a message with unmapped elements still yields an
                // XSLT.
                QName elementName = elementNames.get(elementIndex);

                LOGGER.warning("No mapping information for element " + elementName + "!");
            } else {
                String reference = modelReferences.get(0).toString();

                elementMapping.put(elementIndex, reference);
                referencedEntities.add(elementIndex);
            }
        }
    }

    /**
     * Called after a visit to an {@link fi.dalviria.pe.fast.orchestrationtools.xsd.XSDSimpleType}.
     *
     * @param xsdSimpleType The visited simple type.
     */
    public void endVisit(XSDSimpleType xsdSimpleType) {
        simpleType = null;
    }

    /**
     * Visits an {@link fi.dalviria.pe.fast.orchestrationtools.xsd.XSDComplexType} instance.
     *
     * @param xsdComplexType The visited complex type.
     */
    public void visit(XSDComplexType xsdComplexType) {
        // Do nothing here.
    }

    /**
     * Visits an {@link fi.dalviria.pe.fast.orchestrationtools.xsd.XSDAny} instance.
     *
     * @param xsdAny The visited any element.
     */
    public void visit(XSDAny xsdAny) {
        // Do nothing here.
    }

    /**
     * Called before a visit to an {@link fi.dalviria.pe.fast.orchestrationtools.xsd.XSDElement}.
     *
     * @param xsdElement The visited element.
     */
    public void startVisit(XSDElement xsdElement) {
        // Element indices are handed out in visit order from the size of elementNames, so elements
        // and attributes share one index space and the part's root always gets index 0.
        int parentIndex = elementIndex;

        QName elementName = xsdElement.getName();

        // The path is built from schema-prefixed local names, e.g. a root "Msg" holding "Value"
        // gives "/schema:Msg/schema:Value"; lifting templates split this path to build their match
        // chain.
        messagePath += String.format("%s%s:%s", PATH_DELIMITER, SCHEMA_NS_PREFIX,
                elementName.getLocalPart());

        elementIndex = elementNames.size();

        // Cleared before the element's own references are read, so that a simple type under this
        // element only supplies a mapping when the element itself has none.
        referencesResolved = false;

        elementIndices.put(elementName, elementIndex);

        childElements.put(elementIndex, new BitSet());

        elementNames.add(elementName);
        elementPaths.put(elementIndex, messagePath);
        elements.set(elementIndex);

        if (parentIndex >= 0) {
            childElements.get(parentIndex).set(elementIndex);
        }

        parentElements.put(elementIndex, parentIndex);

        List<URI> modelReferences = wsdlData.getModelReferences(xsdElement);

        if (!modelReferences.isEmpty()) {
            String reference = modelReferences.get(0).toString();

            elementMapping.put(elementIndex, reference);
            referencedEntities.add(elementIndex);
            // Once the element carries a model reference, startVisit(XSDSimpleType) skips its own
            // lookup, so the element-level reference wins over one on its type.
            referencesResolved = true;
        }

        elementTypes.put(elementIndex, xsdElement.getType());
    }

    /**
     * Called after a visit to an {@link fi.dalviria.pe.fast.orchestrationtools.xsd.XSDElement}.
     *
     * @param xsdElement The visited element.
     */
    public void endVisit(XSDElement xsdElement) {
        // Pops back to the parent index; the root's parent is -1, which marks the end of the
        // traversal.
        elementIndex = parentElements.get(elementIndex);

        if (elementIndex >= 0) {
            messagePath = elementPaths.get(elementIndex);
        }

        // Restores the flag for the parent, so sibling simple types of a mapped parent are not
        // looked up again.
        referencesResolved = elementIndex >= 0 && elementMapping.get(elementIndex) != null;
    }

    public void visit(XSDAll xsdAll) {

    }

    public void startVisit(XSDChoice xsdChoice) {
        // TODO: Check if this is needed.
    }

    public void endVisit(XSDChoice xsdChoice) {
        // TODO: Check if this is needed.

    }

    public void visit(XSDSequence xsdSequence) {
        // Do nothing here.
    }

    public void startVisit(XSDSimpleTypeRestriction xsdSimpleTypeRestriction) {
        // Do nothing here.
    }

    public void visit(XSDSimpleContentExtension xsdSimpleContentExtension) {
        // Do nothing here.
    }

    public void visit(XSDSimpleContentRestriction xsdSimpleContentRestriction) {
        // Do nothing here.
    }

    public void endVisit(XSDSimpleTypeRestriction xsdSimpleTypeRestriction) {
        // Enumeration mappings gathered by visit(XSDEnumeration) are moved to the simple type seen
        // last, and are keyed by that type so the lifting and lowering templates can find them
        // through elementTypes.
        if (!valueMappings.isEmpty()) {
            // The map is copied before clearing so the stored mapping outlives the shared buffer;
            // the TreeMap keeps the values sorted, which sets the order of the xsl:when branches.
            Map<String, String> restrictionValueMappings =
                    new TreeMap<String, String>(valueMappings);

            enumerationValueMapping.put(simpleType, restrictionValueMappings);

            valueMappings.clear();
        }
    }

    public void visit(XSDEnumeration xsdEnumeration) {
        String value = xsdEnumeration.getValue();

        List<URI> modelReferences = wsdlData.getModelReferences(xsdEnumeration);

        // Enumeration values without a model reference are left out, so they get no xsl:when
        // branch.
        if (modelReferences.isEmpty()) {
            return;
        }

        String referent = modelReferences.get(0).toString();

        // If the same value appears twice, the later reference replaces the earlier one.
        valueMappings.put(value, referent);
    }

    public void visit(XSDPattern xsdPattern) {
        // Do nothing here.
    }

    public void visit(XSDComplexContentExtension xsdComplexContent) {
        // Do nothing here.
    }

    public void visit(XSDComplexContentRestriction xsdComplexContent) {
        // Do nothing here.
    }
}
