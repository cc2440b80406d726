/*
 * Runs the welcome process against a greeter service hosted by a local DPWS deployer and checks
 * the engine's reply. The greeter's description is read first, then the deployer is started and
 * the device registered. Only after that is the partner link pointed at the deployer's port; the
 * run before that step checks that an unbound partner link gives no reply. The request and greeter
 * helpers build SOAP bodies from single namespaced elements. The finally block releases the engine
 * and then stops the deployer.
 */
package fi.dalviria.pe.socrades.dpws.wsdltest.bpel.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fi.dalviria.pe.fast.util.communications.soap.SOAPResponse;
import fi.dalviria.pe.fast.ws.dpws.impl.deployment.AbstractServiceImplementation;
import fi.dalviria.pe.fast.ws.dpws.impl.deployment.DefaultDeployedDevice;
import fi.dalviria.pe.fast.ws.dpws.impl.deployment.DefaultDeployedService;
import fi.dalviria.pe.fast.ws.dpws.impl.deployment.DefaultDeployer;
import fi.dalviria.pe.fast.ws.impl.eventing.EventingClientSocketFactory;
import fi.dalviria.pe.fast.ws.soap.DefaultSOAPResponse;
import fi.dalviria.pe.fast.ws.soap.SOAPMessageBuilderDOMFactory;
import fi.dalviria.pe.fast.ws.soap.WSAddressingVersion;
import fi.dalviria.pe.fast.ws.soap.socket.SOAPMessengerSocketFactory;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.parser.BPELConstants;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.parser.BPELReader;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.BPEL;
import fi.dalviria.pe.socrades.dpws.wsdltest.metadata.DeviceInfo;
import fi.dalviria.pe.socrades.dpws.wsdltest.metadata.ModelInfo;
import fi.dalviria.pe.socrades.dpws.wsdltest.util.DpwsVersion;
import fi.dalviria.pe.socrades.dpws.wsdltest.util.EndpointReference;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Operation;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Service;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.parser.WSDLReader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The engine's job on the example process examples/bpel/welcome.bpel: receive a name, invoke the
 * greeter partner service hosted on 127.0.0.1, reply with its greeting.
 */
public class ExecutionEngineTest {

    /**
     * A relative path, so it is resolved against the working directory of the test run rather than
     * the classpath.
     */
    private static final File DIR = new File("examples/bpel");

    @Test
    public void processInvokesThePartnerServiceAndRepliesWithItsAnswer() throws Exception {
        // The service is used twice: for the device that implements it and, through its
        // GreeterPort, for the partner link's endpoint.
        Service greeter = new WSDLReader().readWSDLFile(new File(DIR, "greeter.wsdl").toURI().toURL())
                .getService(new QName("http://example.org/greeter", "GreeterService"));
        BPEL process = new BPELReader().readBPEL(new File(DIR, "welcome.bpel"));
        assertNotNull(process);

        DefaultDeployer deployer = new DefaultDeployer(DpwsVersion.DPWS_2009);
        // The test goes on only when start reports success on the loopback interface.
        assertTrue(deployer.start("127.0.0.1"));
        // The engine gets its messenger and eventing factory from the shared factory instances;
        // cleanUp in the finally block is paired with this construction.
        ExecutionEngine engine = new ExecutionEngine(SOAPMessengerSocketFactory.getSharedInstance().createMessenger(),
                EventingClientSocketFactory.getSharedInstance());
        try {
            deployer.registerDevice(greeterDevice(greeter), "greeter");
            // Activity is switched on after registration and switched off again before stop in the
            // finally block.
            deployer.setActivityStatus(true);

            // Without a partner service the invoke faults, and the run ends with no reply.
            assertNull(engine.executeProcess(process, request(process, "Ada"), Collections.emptyMap()));

            // The endpoint joins the deployer's port with the path greeter, the name the device
            // was registered under, and takes the port definition from the WSDL.
            process.getPartnerLink("greeter").setService(new EndpointReference(
                    "http://127.0.0.1:" + deployer.getPort() + "/greeter", greeter.getPorts().get("GreeterPort")));
            SOAPMessage reply = engine.executeProcess(process, request(process, "Ada"), Collections.emptyMap());
            assertNotNull(reply);
            // The greeter echoes the whole body text of its request, here Ada, inside its
            // greeting, and the process passes that greeting back as its reply body.
            assertEquals("Hello, Ada!", reply.getSOAPBody().getTextContent().trim());
        } finally {
            engine.cleanUp();
            deployer.setActivityStatus(false);
            deployer.stop();
        }
    }

    /**
     * Finds the welcome operation on the first port type of the process and wraps one person
     * element holding the name in an envelope with action urn:welcome, using the addressing
     * version BPELConstants fixes.
     */
    private static SOAPMessage request(BPEL process, String name) throws Exception {
        Operation welcome = process.getPortTypes().get(0).getOperations().get("welcome");
        return SOAPMessageBuilderDOMFactory.getSharedInstance().getBuilder(BPELConstants.wsaVersion)
                .createOperationSOAPEnvelopeWithContent(welcome, "urn:welcome",
                        Collections.singletonList(element("http://example.org/welcome", "person", name)));
    }

    /** A device hosting the greeter, which answers "Hello, NAME!". */
    private static DefaultDeployedDevice greeterDevice(Service service) {
        // The one map serves as the device's friendly name and as the model names.
        Map<String, String> names = Collections.singletonMap("en", "greeter");
        DefaultDeployedDevice device = new DefaultDeployedDevice(new ArrayList<QName>(), new ArrayList<String>(),
                new DeviceInfo("1.0", "1", names), new ModelInfo(names, null, "1", null, null, names));
        // Looked up once, outside the implementation, and reused for every request the greeter
        // serves.
        Operation greet = service.getPorts().get("GreeterPort").getPortType().getOperations().get("greet");
        device.getServices().put("greeter", new DefaultDeployedService(service,
                new AbstractServiceImplementation(WSAddressingVersion.WSA_SUBMISSION) {
                    // Builds the reply from the trimmed text of the whole request body, so a body
                    // holding Ada gives Hello, Ada!; checked XML exceptions are rethrown as
                    // IllegalStateException because this override declares none.
                    @Override
                    public SOAPResponse serveRequest(SOAPMessage request, String actionPath) {
                        try {
                            Element greeting = element("http://example.org/greeter", "greeting",
                                    "Hello, " + request.getSOAPBody().getTextContent().trim() + "!");
                            return new DefaultSOAPResponse(getMessageBuilder().createOperationResponse(
                                    greet, null, request, Collections.singletonList(greeting)));
                        } catch (SOAPException | javax.xml.parsers.ParserConfigurationException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }));
        return device;
    }

    /**
     * Each element gets its own new namespace-aware document and becomes its root; the prefix is
     * always ns, bound to the namespace given.
     */
    private static Element element(String namespace, String localName, String text)
            throws javax.xml.parsers.ParserConfigurationException {
        Document document = DocumentBuilderFactory.newDefaultNSInstance().newDocumentBuilder().newDocument();
        Element element = document.createElementNS(namespace, "ns:" + localName);
        element.setTextContent(text);
        document.appendChild(element);
        return element;
    }
}
