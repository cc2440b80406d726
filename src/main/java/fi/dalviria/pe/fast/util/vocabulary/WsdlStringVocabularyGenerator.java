/*
 * Generates a Java interface of string and QName constants describing a WSDL document and the XML
 * schemas it contains. generateJavaVocabulary reads the WSDL, lets processWsdlContent fill the
 * instance maps with the target namespace, port type QNames, and operation and action names, then
 * writes headers, these WSDL constants and one nested vocabulary per non-ignored schema through
 * XsdStringVocabularyGenerator. Constant names come from getConstantName, which turns camel-case
 * or punctuated names into upper-case words joined by underscores. The maps and the namespace
 * field are shared between processing and writing and are cleared by reset after each call.
 */
package fi.dalviria.pe.fast.util.vocabulary;

import fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException;
import fi.dalviria.pe.fast.orchestrationtools.utilities.string.IndentingWriter;
import fi.dalviria.pe.fast.orchestrationtools.utilities.string.URIUtility;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDSchema;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Message;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Operation;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.PortType;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.WSDLData;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.parser.WSDLReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Logger;

import javax.xml.namespace.QName;

public class WsdlStringVocabularyGenerator {
    private static final Logger LOGGER = Logger.getLogger(WsdlStringVocabularyGenerator.class.getPackage().getName());

    // Template constants
    // ************************************************************************
    private static final String STRING_CONSTANT_TEMPLATE = "public static final String %s = \"%s\";";
    /**
     * Takes the constant name, the namespace URI and the local part, in that order, and places the
     * last two inside Java string literals.
     */
    private static final String QNAME_CONSTANT_TEMPLATE = "public static final QName %s = new QName(\"%s\", \"%s\");";
    // ************************************************************************

    // Attribute constants
    // ************************************************************************
    private static final String TNS_CONSTANT_NAME = "TARGET_NAMESPACE";
    private static final String CLASS_NAME_SUFFIX = "WsdlConstants";
    private static final String PORT_TYPE_SUFFIX = "PORT_TYPE";
    private static final String OUTPUT_SUFFIX = "OUT";
    private static final String INPUT_SUFFIX = "IN";
    private static final String NAME_PART_SEPARATOR = "_";
    // ************************************************************************

    // Ignored schemas
    // ************************************************************************
    private static final String[] IGNORED_SCHEMA_URIS = {
        "http://www.w3.org/2001/XMLSchema"
    };
    // ************************************************************************

    // Other attributes
    // ************************************************************************
    private XsdStringVocabularyGenerator schemaVocabulator = new XsdStringVocabularyGenerator();
    private IndentingWriter writer;
    /**
     * Keyed by constant name in a TreeMap, so constants are written in alphabetical order and a
     * repeated name keeps only the last value put.
     */
    private Map<String, String> stringConstants = new TreeMap<>();
    /**
     * Port type constants, also sorted by name and written before the operation and action
     * constants.
     */
    private Map<String, QName> portTypeNames = new TreeMap<>();
    private String targetNamespace;
    private StringBuilder nameBuilder = new StringBuilder();
    // ************************************************************************

    /**
     * Generates a Java file with a Java interface containing the WSDL constants and
     * the QName constants for all QNames presented in schemas inside the given WSDL.
     * The given package name is used for the Java class. The file name is same as the
     * generated interface with .java suffix appended at the end. The file is saved at
     * the same directory where the code is run.
     *
     * @param wsdlUrl URL of the WSDL file.
     * @param packageName Name of the package that is declared in the Java class.
     * @return The generated Java file.
     */
    public File generateJavaVocabulary(String wsdlUrl, String packageName) {
        File file = null;

        try {
            WSDLReader wsdlReader = new WSDLReader();
            WSDLData wsdl = wsdlReader.readWSDLFile(wsdlUrl);
            // The schema iterator is taken before any writing; its schemas become nested
            // vocabularies only after the WSDL constants are written.
            Iterator<XSDSchema> schemas = wsdl.getSchemas().getSchemas();

            // Create the file name based on the WSDL name
            String wsdlClassName = extractClassName(wsdlUrl);
            String fileName = wsdlClassName + ".java";
            file = new File(fileName);
            // The output file goes to the working directory under the derived class name, so
            // running twice on the same WSDL overwrites it.
            writer = new IndentingWriter(new FileOutputStream(file));

            // Must run before writeWsdlConstants, which only prints what this step puts into
            // targetNamespace, portTypeNames and stringConstants.
            processWsdlContent(wsdl);
            writeHeaders(packageName);
            writer.printLine(String.format("public interface %s {", wsdlClassName));
            writer.incrementIndent();
            writeWsdlConstants(writer);

            // Counts only schemas that are written, so skipped schemas leave no gaps: the first
            // written is Schema1, the next Schema2.
            int schemaNumber = 0;
            while (schemas.hasNext()) {
                XSDSchema schema = schemas.next();

                boolean skip = false;
                // A schema whose target namespace is listed in IGNORED_SCHEMA_URIS, such as the
                // XML Schema namespace itself, produces no nested vocabulary.
                for (String ignoredUri : IGNORED_SCHEMA_URIS) {
                    String targetNamespace = schema.getTargetNamespace();

                    if (ignoredUri.equals(targetNamespace)) {
                        skip = true;
                        break;
                    }
                }

                if (skip) {
                    continue;
                }

                String className = "Schema" + ++schemaNumber;
                writer.printLine("");
                // Passes the shared writer, so the vocabulary for this schema is written into the
                // same file, before the outer closing brace.
                schemaVocabulator.generateInnerJavaVocabulary(schema, className, writer);
            }

            writer.decrementIndent();
            writer.printLine("}");
            writer.flush();
        } catch (ParseException | FileNotFoundException e) {
            e.printStackTrace();
            // On a parse error or a file that cannot be opened, the stack trace is printed and
            // null returned; reset in finally still runs.
            return null;
        } finally {
            // Clears the maps and the namespace after every call, so a later call on this instance
            // carries over no constants from this WSDL.
            reset();
        }

        return file;
    }

    // PRIVATE METHODS FOR WRITING JAVA CODE AND PROCESSING WSDL DOCUMENT CONTENTS
    // ************************************************************************
    private void writeHeaders(String packageName) {
        writer.printLine("package " + packageName + ";");
        writer.printLine("");
        writer.printLine("import javax.xml.namespace.QName;");
        writer.printLine("");
    }

    private void writeWsdlConstants(IndentingWriter writer) {
        // TARGET_NAMESPACE comes first, then the port type QNames, then the operation and action
        // strings, each group in key order.
        writer.printLine(String.format(STRING_CONSTANT_TEMPLATE, TNS_CONSTANT_NAME, targetNamespace));

        for (Map.Entry<String, QName> portTypeEntry : portTypeNames.entrySet()) {
            QName name = portTypeEntry.getValue();
            writer.printLine(String.format(
                QNAME_CONSTANT_TEMPLATE,
                portTypeEntry.getKey(),
                name.getNamespaceURI(),
                name.getLocalPart()
            ));
        }

        for (Map.Entry<String, String> entry : stringConstants.entrySet()) {
            writer.printLine(String.format(STRING_CONSTANT_TEMPLATE, entry.getKey(), entry.getValue()));
        }
    }

    private void processWsdlContent(WSDLData wsdl) {
        // Collect target namespace and port type constants
        targetNamespace = wsdl.getTargetNamespace();
        for (PortType portType : wsdl.getPortTypes().values()) {
            QName name = portType.getName();
            // E.g. port type SensorPortType gives SENSOR_PORT_TYPE_PORT_TYPE, mapped to the full
            // QName of the port type.
            String constantName = getConstantName(name.getLocalPart(), PORT_TYPE_SUFFIX);

            portTypeNames.put(constantName, name);

            for (Operation operation : portType.getOperations().values()) {
                processWsdlOperation(operation);
            }
        }
    }

    private void processWsdlOperation(Operation operation) {
        String operationName = operation.getName();
        // The operation name itself becomes a string constant, e.g. getTemperature is written as
        // GET_TEMPERATURE = "getTemperature".
        String constantName = createOperationConstant(operationName);

        stringConstants.put(constantName, operationName);

        Message input = operation.getInputMessage();
        Message output = operation.getOutputMessage();

        // Input and output actions are stored under the operation constant plus _IN or _OUT, e.g.
        // GET_TEMPERATURE_IN, holding that message's action value.
        if (input != null) {
            String inputConstantName = constantName + NAME_PART_SEPARATOR + INPUT_SUFFIX;
            String action = input.getAction();

            stringConstants.put(inputConstantName, action);
        }

        if (output != null) {
            String action = output.getAction();
            String outputConstantName = constantName + NAME_PART_SEPARATOR + OUTPUT_SUFFIX;

            stringConstants.put(outputConstantName, action);
        }
    }

    private String createOperationConstant(String operationName) {
        return getConstantName(operationName, null);
    }

    /**
     * Builds an upper-case constant name in the shared nameBuilder: each run of non-alphanumeric
     * characters becomes one underscore, and an underscore goes before an upper-case letter that
     * starts a run of capitals, except at index 0. E.g. getTemperature gives GET_TEMPERATURE,
     * XMLData gives XMLDATA because its capitals form one run, and get-value gives GET_VALUE. A
     * non-null suffix is appended after one more underscore.
     */
    private String getConstantName(String value, String suffix) {
        try {
            boolean inNonAlphaZone = false;     // Detecting word borders
            boolean inUpperCaseZone = false;

            for (int i = 0; i < value.length(); i++) {
                char character = value.charAt(i);

                if (!Character.isAlphabetic(character) && !Character.isDigit(character)) {
                    // Only the first character of a punctuation run adds a separator, so a--b
                    // becomes A_B.
                    if (!inNonAlphaZone) {
                        inNonAlphaZone = true;
                        inUpperCaseZone = false;
                        nameBuilder.append(NAME_PART_SEPARATOR);
                    }

                    continue;
                }

                // If we are in an alphanumeric zone
                inNonAlphaZone = false;
                boolean isUpperCase = Character.isUpperCase(character);

                if (isUpperCase) {
                    // Add word separator only at the start of an upper case run
                    if (i > 0 && !inUpperCaseZone) {
                        nameBuilder.append(NAME_PART_SEPARATOR);
                    }

                    inUpperCaseZone = true;
                } else {
                    inUpperCaseZone = false;
                }

                nameBuilder.append(Character.toUpperCase(character));
            }

            // Add the suffix if one was given
            if (suffix != null) {
                nameBuilder.append(NAME_PART_SEPARATOR);
                nameBuilder.append(suffix);
            }

            return nameBuilder.toString();
        } finally {
            // Clears the builder even when the loop throws, so the next call starts with an empty
            // buffer; a null value throws NullPointerException at value.length().
            nameBuilder.setLength(0);
        }
    }
    // ************************************************************************

    // UTILITY METHODS
    // ************************************************************************
    private String extractClassName(String wsdlUrl) {
        // Take only the file name from the URL
        String localName = URIUtility.getName(wsdlUrl);

        // Take only the name before the file name extension
        String className = localName.split("\\.")[0];

        // Capitalize the first letter and add the preset class name suffix
        className = className.substring(0, 1).toUpperCase() + className.substring(1);
        // If the name taken from the URL is sensor.wsdl, the result is Sensor and then
        // SensorWsdlConstants; only text before the first dot is kept, so sensor.v2.wsdl gives the
        // same class name.
        className += CLASS_NAME_SUFFIX;

        return className;
    }

    private void reset() {
        stringConstants.clear();
        portTypeNames.clear();
        targetNamespace = null;
    }
    // ************************************************************************

    public static void main(String[] args) {
        // Expects the WSDL URL and the package name; a wrong argument count or a null result ends
        // the process with status 1, otherwise the file path and elapsed milliseconds are logged.
        if (args.length != 2) {
            LOGGER.severe("Incorrect number of command line arguments! Exactly two required!");
            System.exit(1);
        }

        String wsdlUri = args[0];
        String packageName = args[1];

        WsdlStringVocabularyGenerator vocabularyGenerator = new WsdlStringVocabularyGenerator();

        long start = System.currentTimeMillis();
        File generatedVocabulary = vocabularyGenerator.generateJavaVocabulary(wsdlUri, packageName);
        long end = System.currentTimeMillis();

        if (generatedVocabulary == null) {
            LOGGER.severe("Failed to generate a Java vocabulary!");
            System.exit(1);
        }

        LOGGER.info("Java vocabulary generated in file " + generatedVocabulary.getAbsolutePath() + " in " + (end - start) + " milliseconds.");
    }
}
