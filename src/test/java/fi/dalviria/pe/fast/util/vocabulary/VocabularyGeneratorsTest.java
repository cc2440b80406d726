/*
 * Runs the WSDL constant, service interface and XSD constant generators on test resources,
 * compiles each file they write with the platform's Java compiler, and then checks the source text
 * for expected declarations. Every generated file goes through generatedSource, which records it
 * for deletion after the test and fails the test if the generator returned no file or the file
 * does not compile.
 */
package fi.dalviria.pe.fast.util.vocabulary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.parser.WSDLReaderTest;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.Test;

/**
 * The three generators write into the working directory; their output must compile.
 */
public class VocabularyGeneratorsTest {

    /**
     * JUnit makes a new instance for each test, so this list only ever holds the files of the
     * running test.
     */
    private final List<File> generated = new ArrayList<>();

    @After
    public void deleteGenerated() {
        generated.forEach(File::delete);
    }

    /**
     * Returns the source text only after it has compiled; a null file fails before anything is
     * recorded or compiled.
     */
    private String generatedSource(File file) throws Exception {
        assertNotNull("nothing generated", file);
        // Recorded before compiling, so the file is deleted even when the compile assertion below
        // fails.
        generated.add(file);
        Path classes = Files.createTempDirectory("vocabulary");
        // Null streams make the compiler use the standard console streams; the test's own class
        // path lets generated code resolve types such as QName and SOAPMessage, and -d sends class
        // files to a fresh temporary directory instead of beside the source.
        int status = ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.toString(),
                "-cp", System.getProperty("java.class.path"), file.getPath());
        assertEquals("generated code does not compile", 0, status);
        return Files.readString(file.toPath());
    }

    @Test
    public void wsdlConstantsAndServiceInterfaceCompile() throws Exception {
        // The fixture sits beside WSDLReaderTest, and its URL string, not a file path, is what the
        // generators take.
        String wsdl = WSDLReaderTest.class.getResource("Calculator.wsdl").toString();

        String constants = generatedSource(new WsdlStringVocabularyGenerator().generateJavaVocabulary(wsdl, "gen"));
        // Action constants get _IN or _OUT suffixes and element constants become QNames with an
        // _ELEM suffix, as these expected lines show.
        assertTrue(constants, constants.contains("String ADD_IN = \"http://example.org/calculator/Add\";"));
        assertTrue(constants, constants.contains(
                "String DIVIDE_OUT = \"http://example.org/calculator/Calculator/DivideResponse\";"));
        assertTrue(constants, constants.contains("QName NUMBERS_ELEM = new QName(\"http://example.org/calculator\", \"Numbers\");"));

        String service = generatedSource(new ServiceInterfaceGenerator().generateJavaInterface(wsdl, "gen"));
        assertTrue(service, service.contains("public SOAPMessage serviceAdd(SOAPMessage request) throws SOAPException;"));
        assertTrue(service, service.contains("serviceSetMode"));
        // A notification is sent by the service, so it gets no service method.
        assertTrue(service, !service.contains("serviceTotalChanged"));
    }

    @Test
    public void schemaConstantsCompile() throws Exception {
        String schema = getClass().getResource("Order.xsd").toString();
        String constants = generatedSource(new XsdStringVocabularyGenerator().generateJavaVocabulary(schema, "gen"));
        assertTrue(constants, constants.contains("QName ORDER_ELEM = new QName(\"http://example.org/order\", \"order\");"));
        // Attribute names become plain String constants ending in _ATTR.
        assertTrue(constants, constants.contains("String ORDER_ID_ATTR = \"orderId\";"));
        assertTrue(constants, constants.contains("String VALUE_HTTP_EXAMPLE_ORG_URGENT_STRING = \"http://example.org/urgent\";"));
    }

    @Test
    public void unreadableWsdlGivesNoFile() {
        // An unreadable location makes the generator return null instead of throwing.
        assertNull(new WsdlStringVocabularyGenerator().generateJavaVocabulary("file:///no/such/file.wsdl", "gen"));
    }
}
