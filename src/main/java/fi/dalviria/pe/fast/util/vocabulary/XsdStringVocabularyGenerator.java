package fi.dalviria.pe.fast.util.vocabulary;

import fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException;
import fi.dalviria.pe.fast.orchestrationtools.utilities.QNameComparator;
import fi.dalviria.pe.fast.orchestrationtools.utilities.dom.LocalDTDResolver;
import fi.dalviria.pe.fast.orchestrationtools.utilities.dom.LocalEntityResolver;
import fi.dalviria.pe.fast.orchestrationtools.utilities.string.IndentingWriter;
import fi.dalviria.pe.fast.orchestrationtools.utilities.string.QNameUtility;
import fi.dalviria.pe.fast.orchestrationtools.utilities.string.URIUtility;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSD;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDAll;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDAny;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDAttribute;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDChoice;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDComplexContentExtension;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDComplexContentRestriction;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDComplexType;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDContent;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDElement;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDElementVisitor;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDEnumeration;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDGroup;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDGroupMember;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDPattern;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDSchema;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDSequence;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDSimpleContentExtension;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDSimpleContentRestriction;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDSimpleType;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDSimpleTypeContent;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDSimpleTypeRestriction;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDType;
import fi.dalviria.pe.fast.orchestrationtools.xsd.parser.XSDKnowledgeBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * <p>
 * Simple utility class that generates a vocabulary in Java source to aid in 
 * processing XML files that conform to a certain external XML schema.
 * </p>
 * <p>
 * Note: This code makes some assumptions: 
 * 1) that there is only one target namespace in the XML schema to be processed,
 * 2) element and attribute names do not clash even across different types, and
 * 3) enumeration values do not clash between enumerations of different types.
 * </p>
 */
public class XsdStringVocabularyGenerator implements XSDElementVisitor {

    private static final Logger LOGGER = Logger.getLogger(XsdStringVocabularyGenerator.class.getPackage().getName());

    // Template strings for different kinds of generated constant values
    private static final String CONSTANT_DECLARATION_TEMPLATE = "public static final String %s = \"%s\";";
    private static final String NS_CONSTANT_NAME = "NS_URI";
    private static final String CONSTANT_QNAME_DECLARATION_TEMPLATE = "public static final QName %s = new QName(\"%s\", \"%s\");";

    // Separator character used for delimiting the parts of Java constant names
    private static final String NAME_PART_SEPARATOR = "_";

    // Names of the Java constant suffixes added to XML schema component names
    private static final String ATTRIBUTE_NAME_SUFFIX = "ATTR";
    private static final String ELEMENT_NAME_SUFFIX = "ELEM";
    private static final String ENUMERATION_QNAME_SUFFIX = "ENUM";
    private static final String ENUMERATION_URI_SUFFIX = "URI";
    private static final String ENUMERATION_STRING_SUFFIX = "STRING";
    private static final String ENUMERATION_STRING_PREFIX = "VALUE";

    // Temporary string building object
    private StringBuilder nameBuilder = new StringBuilder();
    // These sets store the names of the elements and attributes in the XML schema
    private Set<QName> attributes = new TreeSet<QName>(new QNameComparator());
    private Set<QName> elements = new TreeSet<QName>(new QNameComparator());
    // Sets of enumeration values divided according to their base datatype 
    private Set<String> enumerationQNames = new TreeSet<String>();
    private Set<String> enumerationUris = new TreeSet<String>();
    private Set<String> enumerationStrings = new TreeSet<String>();
    // Flag to determine whether the generated interface is a nested static interface or a top-level one
    private boolean isInnerClass;
    private XSDSimpleType base;
    private XSDSchema schema;

    public synchronized File generateJavaVocabulary(String schemaUri, String packageName) {
        File file = null;
        OutputStream outputStream = null;
        IndentingWriter writer = null;
        try {
            // Set up a namespace aware XML parser for parsing the XML schema 
            // in which the properties are defined in.
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            builderFactory.setNamespaceAware(true);
            // Disables external general entity expansion while parsing the schema document; the
            // resolver set below handles the entities that are still looked up.
            builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            DocumentBuilder documentBuilder = builderFactory.newDocumentBuilder();
            documentBuilder.setEntityResolver(LocalEntityResolver.sharedInstance());
            Document document = documentBuilder.parse(schemaUri);
            // Set up a new XML schema parser with local DTD resolver
            SchemaFactory factory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
            factory.setResourceResolver(LocalDTDResolver.sharedInstance());
            // Do the XML schema parsing
            XSDKnowledgeBase schemas = new XSDKnowledgeBase();
            // The schema model is built from the DOM root element, so schemaUri must point at a
            // document whose root is the schema element.
            Element schemaElement = document.getDocumentElement();
            XSDSchema schema = schemas.readSchema(schemaElement);
            LOGGER.info(String.format("Parsed schema %s.", schema.getTargetNamespace()));
            // Collection has to finish before any output is written, because the sets filled here
            // decide the import line and the attribute section.
            processSchema(schema);
            // Formulate the class name from the target schema import URI
            // by dropping the extension and translating the first character into upper case.
            String className = extractClassName(schemaUri);
            String fileName = className + ".java";
            // Open a new file with the constructed class name and write its content using
            // an indenting writer.
            file = new File(fileName);
            outputStream = new FileOutputStream(file);
            writer = new IndentingWriter(outputStream);
            writer.printLine("package " + packageName + ";");
            writer.printLine("");
            // Import the QName class if one is needed
            if (!elements.isEmpty()) {
                writer.printLine("import javax.xml.namespace.QName;");
                writer.printLine("");
            }
            writeSchemaClassBlock(schema, className, writer);
            return file;
        } catch (ParserConfigurationException | SAXException | IOException | ParseException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Finally, close the output stream,
            // and reset the internal state of the generator.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Runs on success and failure alike, so a failed run leaves no collected names behind
            // for the next call on this instance.
            reset();

        }
    }

    /**
     * Takes the last name of the URI, keeps the text before its first dot and upper-cases the
     * first character, e.g. "myschema.xsd" gives "Myschema" and "a.b.xsd" gives "A". A name that
     * is empty before the first dot makes substring throw.
     */
    private String extractClassName(String schemaUri) {
        String localName = URIUtility.getName(schemaUri);
        String className = localName.split("\\.")[0];
        className = className.substring(0, 1).toUpperCase() + className.substring(1);
        return className;
    }

    private void writeSchemaClassBlock(XSDSchema schema, String className, IndentingWriter writer) {
        // isInnerClass is true only during generateInnerJavaVocabulary; reset puts it back to
        // false.
        if (isInnerClass) {
            writer.printLine("public static interface " + className + " {");
        } else {
            writer.printLine("public interface " + className + " {");
        }
        writer.incrementIndent();

        // Write declarations for the static vocabulary constants in the generated class
        // to the output file
        String targetNamespace = schema.getTargetNamespace();
        writer.printLine(String.format(CONSTANT_DECLARATION_TEMPLATE, NS_CONSTANT_NAME, targetNamespace));
        writer.newLine();

        writer.printLine("// Schema elements");
        // Generate elements
        writeElements(schema, writer);
        // The attribute header is written only when attributes exist, whereas the element and
        // enumeration headers are always written.
        if (!attributes.isEmpty()) {
            writer.newLine();
            writer.printLine("// Schema attributes");
            // Generate attributes
            writeAttributes(schema, writer);
        }
        writer.newLine();
        writer.printLine("// Schema enumeration values");
        // Generate enumeration values
        writeEnumerations(schema, writer);
        writer.decrementIndent();
        // Close by generating the closing curly brace
        writer.printLine("}");
        writer.flush();
    }

    /**
     * Writes into a writer owned by the caller and does not close it. Synchronized because the
     * collection sets, base, schema and nameBuilder are shared instance state.
     */
    public synchronized void generateInnerJavaVocabulary(XSDSchema schema, String className, IndentingWriter writer) {
        try {
            processSchema(schema);
            isInnerClass = true;
            writeSchemaClassBlock(schema, className, writer);
        } finally {
            // Finally, reset the internal state of the generator.
            reset();
        }
    }

    /**
     * Sets the schema field first, because visit(XSDComplexType) reads its target namespace while
     * the traversal runs.
     */
    private void processSchema(XSDSchema schema) {
        this.schema = schema;
        // Store elements into an ordered set to ensure alphabetical ordering
        for (XSDElement element : schema.getElements().values()) {
            element.accept(this);
        }
        // Visit the types to collect their nested elements, attributes and enumeration values
        for (XSDSimpleType type : schema.getSimpleTypes().values()) {
            type.accept(this);
        }
        for (XSDComplexType type : schema.getComplexTypes().values()) {
            type.accept(this);
        }
        // Store attributes into an ordered set to ensure alphabetical ordering
        for (XSDAttribute attribute : schema.getAttributes().values()) {
            attribute.accept(this);
        }
    }

    /**
     * Attributes declared on the extension or restriction are collected before its base type, so
     * inherited content is gathered as well.
     */
    private void processXSDContent(XSDContent xsdContent) {
        for (XSDAttribute attribute : xsdContent.getAttributes()) {
            attribute.accept(this);
        }
        XSDType base = xsdContent.getBase();
        if (base != null) {
            base.accept(this);
        }
    }

    private void writeAttributes(XSDSchema schema, IndentingWriter writer) {
        for (QName name : attributes) {
            try {
                String localPart = name.getLocalPart();
                String namespace = name.getNamespaceURI();
                // Generate appropriate constant name for the attribute
                String constantName = getConstantName(localPart, ATTRIBUTE_NAME_SUFFIX);
                // Attributes with no namespace become plain String constants holding the local
                // name, while qualified ones become QName constants.
                if ("".equals(namespace)) {
                    // XML attribute with no namespace
                    writer.printLine(String.format(CONSTANT_DECLARATION_TEMPLATE, constantName, localPart));
                } else {
                    // Namespace qualified attribute
                    writer.printLine(String.format(CONSTANT_QNAME_DECLARATION_TEMPLATE,
                            constantName, namespace, localPart));
                }
            } finally {
                // Clears the shared builder even if formatting or writing throws, so the next
                // constant name starts empty.
                nameBuilder.setLength(0);
            }
        }
    }

    /**
     * Converts a value into an upper-case constant name. A lower-to-upper case change starts a new
     * part, and each run of other characters becomes one separator. For example "maxValue" with
     * suffix "ELEM" gives "MAX_VALUE_ELEM", "my-attr" with "ATTR" gives "MY_ATTR_ATTR", and prefix
     * "VALUE" with "on" and "STRING" gives "VALUE_ON_STRING".
     */
    private String getConstantName(String prefix, String value, String suffix) {
        try {
            if (prefix != null) {
                nameBuilder.append(prefix);
                nameBuilder.append(NAME_PART_SEPARATOR);
            }
            // Digits are not lower case, so a digit ends a lower-case run: "a1B" gives "A1B" with
            // no separator before the B.
            boolean inNonAlphaZone = false;
            boolean inLowerCaseZone = false;
            for (int index = 0; index < value.length(); index++) {
                char character = value.charAt(index);
                if (Character.isAlphabetic(character) || Character.isDigit(character)) {
                    // No separator is inserted before the first character. A leading
                    // non-alphanumeric character still yields a leading separator through the else
                    // branch, e.g. "-x" gives "_X_".
                    if (index > 0) {
                        if (!inNonAlphaZone && inLowerCaseZone && Character.isUpperCase(character)) {
                            nameBuilder.append(NAME_PART_SEPARATOR);
                        }
                    }
                    inLowerCaseZone = Character.isLowerCase(character);
                    inNonAlphaZone = false;
                    nameBuilder.append(Character.toUpperCase(character));
                } else {
                    inLowerCaseZone = false;
                    if (!inNonAlphaZone) {
                        inNonAlphaZone = true;
                        nameBuilder.append(NAME_PART_SEPARATOR);
                    }
                }
            }
            // The suffix is always appended after a separator, so an empty value yields just "_"
            // followed by the suffix.
            nameBuilder.append(NAME_PART_SEPARATOR);
            nameBuilder.append(suffix);
            return nameBuilder.toString();
        } finally {
            // The builder is shared across calls, so it must be emptied before returning, or the
            // next name would start with this one.
            nameBuilder.setLength(0);
        }
    }

    private String getConstantName(String value, String suffix) {
        return getConstantName(null, value, suffix);
    }

    private void writeElements(XSDSchema schema, IndentingWriter writer) {
        for (QName name : elements) {
            try {
                String localPart = name.getLocalPart();
                // Generate appropriate constant name for the element
                String constantName = getConstantName(localPart, ELEMENT_NAME_SUFFIX);
                writer.printLine(String.format(CONSTANT_QNAME_DECLARATION_TEMPLATE, constantName,
                        name.getNamespaceURI(), localPart));
            } finally {
                nameBuilder.setLength(0);
            }
        }
    }

    private void writeEnumerations(XSDSchema schema, IndentingWriter writer) {
        for (String name : enumerationQNames) {
            // Generate appropriate constant name for the enumeration value of this type
            String constantName = getConstantName(name, ENUMERATION_QNAME_SUFFIX);
            writer.printLine(String.format(CONSTANT_DECLARATION_TEMPLATE, constantName, name));
        }
        for (String uri : enumerationUris) {
            // The constant name comes from the last name of the URI while the value keeps the full
            // URI, so two URIs ending in the same name produce the same constant name.
            String localName = URIUtility.getName(uri);
            // Generate appropriate constant name for the enumeration value of this type
            String constantName = getConstantName(localName, ENUMERATION_URI_SUFFIX);
            writer.printLine(String.format(CONSTANT_DECLARATION_TEMPLATE, constantName, uri));
        }
        for (String string : enumerationStrings) {
            // Generate appropriate constant name for the enumeration value of this type
            String constantName = getConstantName(ENUMERATION_STRING_PREFIX, string, ENUMERATION_STRING_SUFFIX);
            writer.printLine(String.format(CONSTANT_DECLARATION_TEMPLATE, constantName, string));
        }
    }

    /**
     * Clears every piece of per-run state, including the schema and base references, so one
     * instance can be reused for another schema.
     */
    private void reset() {
        elements.clear();
        attributes.clear();
        enumerationQNames.clear();
        enumerationStrings.clear();
        enumerationUris.clear();
        isInnerClass = false;
        schema = null;
        base = null;
    }

    public static void main(String[] args) {
        // Expects exactly the schema URI and the target package name, and exits with status 1 on
        // any other count.
        if (args.length != 2) {
            LOGGER.severe("Incorrect number of command line arguments! Exactly two required!");
            System.exit(1);
        }
        String schemaUri = args[0];
        String packageName = args[1];
        // Initialize the Java vocabulary generator
        XsdStringVocabularyGenerator xsdStringVocabularyGenerator = new XsdStringVocabularyGenerator();
        // Profile the Java vocabulary generation
        long start = System.currentTimeMillis();
        File generatedVocabulary = xsdStringVocabularyGenerator.generateJavaVocabulary(schemaUri, packageName);
        long end = System.currentTimeMillis();
        // A null result means generation failed and the details were already printed, so the
        // process exits with status 1.
        if (generatedVocabulary == null) {
            LOGGER.severe("Failed to generate a Java vocabulary!");
            System.exit(1);
        }
        LOGGER.info("Java vocabulary generated in file " + generatedVocabulary.getAbsolutePath() + " in "
                + (end - start) + " milliseconds.");
    }

    @Override
    public void startVisit(XSDAttribute xsdAttribute) {
        QName name = xsdAttribute.getName();
        attributes.add(name);
    }

    @Override
    public void endVisit(XSDAttribute xsdAttribute) {
    }

    @Override
    public void startVisit(XSDSimpleType xsdSimpleType) {
        XSDSimpleTypeContent content = xsdSimpleType.getContent();
        if (content != null) {
            content.accept(this);
        }
    }

    @Override
    public void endVisit(XSDSimpleType xsdSimpleType) {
    }

    @Override
    public void visit(XSDComplexType xsdComplexType) {
        // Do not process types that are imported from external namespaces
        QName name = xsdComplexType.getName();
        // Complex types named in another namespace are skipped entirely, including their
        // attributes and nested elements. Anonymous types have no name and are always processed.
        if (name != null && !schema.getTargetNamespace().equals(name.getNamespaceURI())) {
            return;
        }
        for (XSDAttribute attribute : xsdComplexType.getAttributes()) {
            attribute.accept(this);
        }
        XSDContent contentModel = xsdComplexType.getContentModel();
        if (contentModel != null) {
            contentModel.accept(this);
        }
        XSDGroup particle = xsdComplexType.getParticle();
        if (particle != null) {
            particle.accept(this);
        }
    }

    @Override
    public void visit(XSDAny xsdAny) {
    }

    @Override
    public void startVisit(XSDElement xsdElement) {
        // Add the current element name into the element set
        QName name = xsdElement.getName();
        // Process anonymous child types
        XSDType schemaType = xsdElement.getType();
        // Only anonymous types are visited here. Named types are reached through the schema's type
        // maps, so a shared type is not traversed once per element that uses it.
        if (schemaType != null && schemaType.getName() == null) {
            schemaType.accept(this);
        }
        // The name is added after the anonymous type is visited, so the nested elements are
        // collected first; the sorted set makes that order irrelevant to the output.
        elements.add(name);
    }

    @Override
    public void endVisit(XSDElement xsdElement) {
    }

    @Override
    public void visit(XSDAll xsdAll) {
        for (XSDGroupMember member : xsdAll.getMembers()) {
            member.accept(this);
        }
    }

    @Override
    public void startVisit(XSDChoice xsdChoice) {
        for (XSDGroupMember member : xsdChoice.getMembers()) {
            member.accept(this);
        }
    }

    @Override
    public void endVisit(XSDChoice xsdChoice) {
    }

    @Override
    public void visit(XSDSequence xsdSequence) {
        for (XSDGroupMember member : xsdSequence.getMembers()) {
            member.accept(this);
        }
    }

    @Override
    public void visit(XSDSimpleContentExtension xsdSimpleContentExtension) {
        processXSDContent(xsdSimpleContentExtension);
    }

    @Override
    public void visit(XSDSimpleContentRestriction xsdSimpleContentRestriction) {
        processXSDContent(xsdSimpleContentRestriction);
    }

    @Override
    public void startVisit(XSDSimpleTypeRestriction xsdSimpleTypeRestriction) {
        // The base is kept in a field because the enumeration facets are visited after this call
        // and sort their values by this base. It stays set until the next restriction or reset.
        base = xsdSimpleTypeRestriction.getBase();
    }

    @Override
    public void endVisit(XSDSimpleTypeRestriction xsdSimpleTypeRestriction) {
    }

    @Override
    public void visit(XSDEnumeration xsdEnumeration) {
        // When encountering an enumeration, store its value in a distinct set
        // based on its base type
        String value = xsdEnumeration.getValue();
        // Only QName, anyURI, token, string and NMTOKEN bases are recognised. The comparison is
        // against the direct base only, so an enumeration restricting a derived simple type falls
        // through to the warning.
        if (XSD.INSTANCE.getType("QName").equals(base)) {
            // The prefix is dropped, so values that differ only by prefix collapse into one entry
            // in the set.
            String enumerationValue = QNameUtility.getLocalName(value);
            enumerationQNames.add(enumerationValue);
        } else if (XSD.INSTANCE.getType("anyURI").equals(base)) {
            enumerationUris.add(value);
        } else if (XSD.INSTANCE.getType("token").equals(base)) {
            // token, string and NMTOKEN values share one set, so an identical value under
            // different bases yields a single constant.
            enumerationStrings.add(value);
        } else if (XSD.INSTANCE.getType("string").equals(base)) {
            enumerationStrings.add(value);
        } else if (XSD.INSTANCE.getType("NMTOKEN").equals(base)) {
            enumerationStrings.add(value);
        } else {
            LOGGER.warning("Skipping enumeration value with base type " + base.getName());
        }
    }

    @Override
    public void visit(XSDPattern xsdPattern) {
    }

    @Override
    public void visit(XSDComplexContentExtension xsdComplexContent) {
        processXSDContent(xsdComplexContent);
    }

    @Override
    public void visit(XSDComplexContentRestriction xsdComplexContent) {
        processXSDContent(xsdComplexContent);
    }
}
