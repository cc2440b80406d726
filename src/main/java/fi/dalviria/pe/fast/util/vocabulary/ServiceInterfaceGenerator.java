/*
 * Generates a Java interface source file from a WSDL document, with one SOAPMessage-to-SOAPMessage
 * method per one-way or request-response operation of a single port type. generateJavaInterface
 * reads the WSDL, collects operation names into operationNames, opens a writer on a file named
 * after the port type, and calls writeCode to emit the package, imports and method declarations.
 * The writer, nameBuilder and operationNames are instance state shared by these steps and cleared
 * by reset after every call. main runs one generation from two command-line arguments and logs the
 * outcome.
 */
package fi.dalviria.pe.fast.util.vocabulary;

import fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException;
import fi.dalviria.pe.fast.orchestrationtools.utilities.string.IndentingWriter;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Operation;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.OperationType;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.PortType;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.WSDLData;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.parser.WSDLReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Logger;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

public class ServiceInterfaceGenerator {
    private static final Logger LOGGER = Logger.getLogger(ServiceInterfaceGenerator.class.getPackage().getName());
    private static final Object FILE_NAME_SUFFIX = ".java";

    private static final String PACKAGE_DECLARATION = "package ";
    private static final String INTERFACE_DECLARATION = "public interface ";
    private static final String METHOD_NAME_TEMPLATE = "service%s";
    private static final String METHOD_DECLARATION = "public SOAPMessage %s(SOAPMessage request) throws SOAPException;";
    private static final String IMPORT_TEMPLATE = "import %s;";

    private IndentingWriter writer;
    private StringBuilder nameBuilder = new StringBuilder();
    private WSDLReader wsdlReader = new WSDLReader();
    /**
     * A HashSet, so duplicate operation names yield one method and the generated methods appear in
     * hash order, not in WSDL order.
     */
    private Set<String> operationNames = new HashSet<>();

    /**
     * Synchronized because every call fills and clears the same instance fields. Returns a
     * relative file in the working directory, or null if the WSDL has no port type, cannot be
     * parsed, or the file cannot be opened.
     */
    public synchronized File generateJavaInterface(String wsdlUri, String packageName) {
        try {
            WSDLData wsdl = wsdlReader.readWSDLFile(wsdlUri);

            Iterator<PortType> portTypes = wsdl.getPortTypes().values().iterator();
            if (!portTypes.hasNext()) {
                return null;
            }

            // Only the first port type the map iterator yields becomes an interface; any other
            // port types are ignored.
            PortType portType = portTypes.next();

            // Collect the names of one-way and request-response operations
            for (Operation operation : portType.getOperations().values()) {
                OperationType operationType = operation.getOperationType();
                if (operationType == OperationType.ONE_WAY || operationType == OperationType.REQUEST_RESPONSE) {
                    operationNames.add(operation.getName());
                }
            }

            // The port type's local name is both the interface name and the file name, e.g.
            // SensorService gives SensorService.java.
            String interfaceName = portType.getName().getLocalPart();

            // Create the file object and writer
            nameBuilder.setLength(0);
            nameBuilder.append(interfaceName).append(FILE_NAME_SUFFIX);
            File resultFile = new File(nameBuilder.toString());
            // Cleared again so the loop in writeCode starts from an empty builder when it builds
            // method names.
            nameBuilder.setLength(0);

            writer = new IndentingWriter(new FileOutputStream(resultFile));

            // Write all the Java and interface code
            writeCode(writer, packageName, interfaceName);

            // Flush and return file
            writer.flush();

            return resultFile;
        } catch (ParseException | FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            // Runs on success, on failure and on the early return alike, so operations from one
            // WSDL never leak into the next generated interface.
            reset();
        }

        return null;
    }

    // METHOD FOR WRITING JAVA AND INTERFACE CODE
    // ************************************************************************
    private void writeCode(IndentingWriter writer, String packageName, String interfaceName) {
        // Header declarations
        writer.print(PACKAGE_DECLARATION);
        writer.print(packageName);
        writer.printLine(";");
        writer.newLine();

        // Imports
        writer.printLine(String.format(IMPORT_TEMPLATE, SOAPMessage.class.getName()));
        writer.printLine(String.format(IMPORT_TEMPLATE, SOAPException.class.getName()));
        writer.newLine();

        // Interface declaration and opening
        writer.print(INTERFACE_DECLARATION);
        writer.print(interfaceName);
        writer.printLine(" {");
        // Indents the method declarations one level inside the interface body; decrementIndent
        // below restores the level before the closing brace.
        writer.incrementIndent();

        // Method declarations from operation names
        for (String operationName : operationNames) {
            // Capitalizes the first letter and keeps the rest, so getData becomes serviceGetData;
            // each operation name must be non-empty for substring(0, 1).
            nameBuilder.append(operationName.substring(0, 1).toUpperCase());
            nameBuilder.append(operationName.substring(1));
            String methodName = String.format(METHOD_NAME_TEMPLATE, nameBuilder.toString());

            writer.printLine(String.format(METHOD_DECLARATION, methodName));

            nameBuilder.setLength(0);
        }

        // End interface declaration
        writer.decrementIndent();
        writer.printLine("}");
    }
    // ************************************************************************

    private void reset() {
        nameBuilder.setLength(0);
        operationNames.clear();
        writer = null;
    }

    /**
     * Expects the WSDL URI and the target package name; any other argument count, or a null
     * result, ends the process with status 1.
     */
    public static void main(String[] args) {
        if (args.length != 2) {
            LOGGER.severe("Incorrect number of command line arguments! Exactly two required!");
            System.exit(1);
        }

        String wsdlUri = args[0];
        String packageName = args[1];

        ServiceInterfaceGenerator interfaceGenerator = new ServiceInterfaceGenerator();

        long start = System.currentTimeMillis();
        File generatedVocabulary = interfaceGenerator.generateJavaInterface(wsdlUri, packageName);
        long end = System.currentTimeMillis();

        if (generatedVocabulary == null) {
            LOGGER.severe("Failed to generate a Java interface!");
            System.exit(1);
        }

        LOGGER.info("Java interface generated in file " + generatedVocabulary.getAbsolutePath() + " in " + (end - start) + " milliseconds.");
    }
}
