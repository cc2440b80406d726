/*
 * Reads Calculator.wsdl once for the whole class and checks what WSDLReader builds from it. This
 * covers port types with their operation kinds, actions and SAWSDL annotations, as well as message
 * parts, bindings, services and partner link types. A further test reads a deployment document
 * that imports the calculator definitions. Two broken inputs must raise ParseException. The tests
 * only read the shared WSDLData, so their order does not matter.
 */
package fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.BindingOperation;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.MessagePart;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Operation;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.OperationType;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.PortType;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Service;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.WSDLData;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.xml.namespace.QName;

import org.junit.BeforeClass;
import org.junit.Test;

public class WSDLReaderTest {

    /**
     * Target namespace of Calculator.wsdl, used in the qualified names and as the start of the
     * default action paths checked below.
     */
    private static final String NS = "http://example.org/calculator";

    private static WSDLData wsdl;

    /**
     * Parsed once before all tests; a ParseException here fails every test of the class.
     */
    @BeforeClass
    public static void read() throws ParseException {
        wsdl = new WSDLReader().readWSDLFile(WSDLReaderTest.class.getResource("Calculator.wsdl"));
    }

    @Test
    public void readsPortTypeOperationsActionsAndSawsdlAnnotations() {
        PortType calculator = wsdl.getPortType(new QName(NS, "Calculator"));
        assertTrue(calculator.isEventSource());
        assertEquals(List.of(URI.create("http://example.org/onto#Calculator")), calculator.getModelReferences());

        Operation add = calculator.getOperations().get("Add");
        assertEquals(OperationType.REQUEST_RESPONSE, add.getOperationType());
        assertEquals("http://example.org/calculator/Add", add.getInputMessage().getAction());
        assertEquals(URI.create("http://example.org/onto#Addition"), add.getModelReference());
        assertEquals(URI.create("http://example.org/onto#Sum"), add.getOutputMessage().getModelReference());
        // Without wsa:Action the action is built from the default message name of WSDL 1.1.
        Operation divide = calculator.getOperations().get("Divide");
        // Namespace, port type name and message name are joined by slashes: the input gets
        // DivideRequest and the output DivideResponse.
        assertEquals(NS + "/Calculator/DivideRequest", divide.getActionPath());
        assertEquals(NS + "/Calculator/DivideResponse", divide.getOutputMessage().getAction());
        assertTrue(divide.getFaultMessages().containsKey("DivisionByZero"));
        // In WSDL 1.1 an operation with only an input is one-way, and one with only an output is a
        // notification.
        assertEquals(OperationType.ONE_WAY, calculator.getOperations().get("SetMode").getOperationType());
        assertEquals(OperationType.NOTIFICATION, calculator.getOperations().get("TotalChanged").getOperationType());

        MessagePart operands = add.getInputMessage().getMessageType().getParts().get(0);
        assertEquals(new QName(NS, "Numbers"), operands.getSchemaElement().getName());
        assertEquals(List.of(URI.create("http://example.org/onto#Operands")), operands.getModelReferences());
        assertEquals(List.of("http://example.org/lift.xsl"), operands.getLiftingSchemaMappings());
        assertEquals(List.of("http://example.org/lower1.xsl", "http://example.org/lower2.xsl"),
                operands.getLoweringSchemaMappings());
        // The model reference on the schema element itself is kept among its external attributes.
        assertEquals(List.of(URI.create("http://example.org/onto#NumberPair")),
                wsdl.getModelReferences(operands.getSchemaElement()));
        // This part gives a type rather than an element, so getSchemaElement is null and getType
        // names the XML Schema string type.
        MessagePart mode = wsdl.getMessageType(new QName(NS, "ModeMessage")).getParts().get(0);
        assertNull(mode.getSchemaElement());
        assertEquals("string", mode.getType().getName().getLocalPart());
    }

    @Test
    public void readsBindingServiceAndPartnerLinkType() {
        Service service = wsdl.getService(new QName(NS, "CalculatorService"));
        assertEquals("http://127.0.0.1:8080/calculator", service.getPorts().get("CalculatorPort").getAddress());
        // Looked up by port type name and operation name; the binding protocol is the SOAP 1.2
        // envelope namespace.
        BindingOperation add = service.getBindingOperation(new QName(NS, "Calculator"), "Add");
        assertEquals("http://www.w3.org/2003/05/soap-envelope", add.getBinding().getBindingProtocol());
        assertEquals("http://example.org/calculator/Add", add.getSoapActionURI());
        // An empty soapAction leaves the WS-Addressing action in force.
        assertNull(service.getBindingOperation(null, "Divide").getSoapActionURI());
        // The calculator role of the partner link type resolves to a port type equal to the one
        // read directly.
        assertEquals(wsdl.getPortType(new QName(NS, "Calculator")),
                wsdl.getPartnerLinkType("CalculatorLink").getRole("calculator"));
        // The file URL keeps the location the document was read from.
        assertTrue(wsdl.getFileUrl().endsWith("Calculator.wsdl"));
    }

    @Test
    public void importedDefinitionsAreReadRelativeToTheImportingDocument() throws ParseException {
        WSDLData deployment = new WSDLReader().readWSDLFile(getClass().getResource("CalculatorDeployment.wsdl"));
        assertEquals("http://example.org/deployment", deployment.getTargetNamespace());
        Service service = deployment.getService(new QName("http://example.org/deployment", "Deployed"));
        // The third argument picks the binding by SOAP envelope namespace, here SOAP 1.1, while
        // the port type is named in the imported calculator namespace.
        BindingOperation add = service.getBindingOperation(new QName(NS, "Calculator"), "Add",
                "http://schemas.xmlsoap.org/soap/envelope/");
        assertEquals("urn:add", add.getSoapActionURI());
        assertEquals(NS + "/Add", add.getOperation().getActionPath());
        // Services of the imported document are also listed in the importing one, keyed by their
        // own namespace.
        assertTrue(deployment.getServices().containsKey(new QName(NS, "CalculatorService")));
    }

    @Test
    public void rejectsReferencesToUndefinedMessages() {
        // The port type refers to message tns:Missing, which the document never defines.
        String broken = "<definitions xmlns='http://schemas.xmlsoap.org/wsdl/' xmlns:tns='urn:t' targetNamespace='urn:t'>"
                + "<portType name='P'><operation name='o'><input message='tns:Missing'/></operation></portType>"
                + "</definitions>";
        try {
            new WSDLReader().readWSDLFile(new ByteArrayInputStream(broken.getBytes(StandardCharsets.UTF_8)));
            fail("no ParseException");
        } catch (ParseException e) {
            // The message names the missing message in {namespace}local form, the way
            // QName.toString prints it.
            assertTrue(e.getMessage(), e.getMessage().contains("{urn:t}Missing"));
        }
    }

    @Test(expected = ParseException.class)
    public void rejectsDocumentsThatAreNotWsdl() throws ParseException {
        // A well-formed document whose root is not a WSDL definitions element.
        new WSDLReader().readWSDLFile(new ByteArrayInputStream("<schema/>".getBytes(StandardCharsets.UTF_8)));
    }
}
