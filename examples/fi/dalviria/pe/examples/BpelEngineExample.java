/*
 * Hosts two partner services on the loopback address, runs a BPEL process against the first one,
 * then moves the process's partner link to the second one and runs it again. main drives the whole
 * run. readWsdl loads both service descriptions, and device wraps each description in a hosted
 * device whose one operation formats a reply from the request text. run builds a welcome request
 * from an element made by element and executes it on the ExecutionEngine that both runs share. The
 * deployer must start before its port is read and the devices are registered, and the finally
 * block releases the engine and the deployer whether or not a run throws.
 */
package fi.dalviria.pe.examples;

import fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException;
import fi.dalviria.pe.fast.ws.dpws.deployment.DeployedDevice;
import fi.dalviria.pe.fast.ws.dpws.impl.deployment.AbstractServiceImplementation;
import fi.dalviria.pe.fast.ws.dpws.impl.deployment.DefaultDeployedDevice;
import fi.dalviria.pe.fast.ws.dpws.impl.deployment.DefaultDeployedService;
import fi.dalviria.pe.fast.ws.dpws.impl.deployment.DefaultDeployer;
import fi.dalviria.pe.fast.ws.impl.eventing.EventingClientSocketFactory;
import fi.dalviria.pe.fast.ws.soap.DefaultSOAPResponse;
import fi.dalviria.pe.fast.ws.soap.SOAPMessageBuilderDOMFactory;
import fi.dalviria.pe.fast.ws.soap.WSAddressingVersion;
import fi.dalviria.pe.fast.ws.soap.socket.SOAPMessengerSocketFactory;
import fi.dalviria.pe.fast.util.communications.soap.SOAPResponse;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.BPELModifier;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.data.PartnerLink;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.engine.ExecutionEngine;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.parser.BPELConstants;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.parser.BPELReader;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.BPEL;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.util.BPELSerializer;
import fi.dalviria.pe.socrades.dpws.wsdltest.metadata.DeviceInfo;
import fi.dalviria.pe.socrades.dpws.wsdltest.metadata.ModelInfo;
import fi.dalviria.pe.socrades.dpws.wsdltest.util.DpwsVersion;
import fi.dalviria.pe.socrades.dpws.wsdltest.util.EndpointReference;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Operation;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.PortType;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Service;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.WSDLData;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.parser.WSDLReader;

import java.io.File;
import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Runs the BPEL engine on examples/bpel/welcome.bpel: hosts the greeter partner service on
 * 127.0.0.1 with DefaultDeployer, reads the process with BPELReader, executes it with
 * ExecutionEngine on one request (receive, assign, invoke the greeter, assign, reply) and prints
 * the reply; writes the process with BPELSerializer; re-targets its greeter link with
 * BPELModifier.changePortType to a second hosted service of another port type and runs it again.
 * <p>
 * Argument: the name to send (default "Ada"). Run from the repository root.
 */
public class BpelEngineExample {

    /**
     * The path is relative, so the WSDL and BPEL files resolve against the working directory, and
     * any other directory leaves the readers with files that do not exist.
     */
    private static final File DIR = new File("examples/bpel");

    public static void main(String[] args) throws Exception {
        // Only the first argument is used, and any further arguments are ignored.
        String name = args.length > 0 ? args[0] : "Ada";

        WSDLData greeterWsdl = readWsdl("greeter.wsdl");
        WSDLData helloWsdl = readWsdl("hello.wsdl");
        Service greeterService = greeterWsdl.getService(new QName("http://example.org/greeter", "GreeterService"));
        Service helloService = helloWsdl.getService(new QName("http://example.org/hello", "HelloService"));

        // Both partner services on one deployer, each as a device of its own with a fixed path.
        DefaultDeployer deployer = new DefaultDeployer(DpwsVersion.DPWS_2009);
        // start reports failure by returning false, and the exit comes before getPort, whose value
        // is only used once the deployer is running.
        if (!deployer.start("127.0.0.1")) {
            System.err.println("Could not start the service deployer on 127.0.0.1.");
            System.exit(1);
        }
        String base = "http://127.0.0.1:" + deployer.getPort();
        // The second argument is the registration path, which must match the "/greeter" and
        // "/hello" suffixes that the endpoint references use below; the format's %s takes the
        // request text, so "Ada" gives "Hello, Ada!".
        deployer.registerDevice(device("greeter", greeterService, "Hello, %s!"), "greeter");
        deployer.registerDevice(device("hello", helloService, "Hi there, %s."), "hello");
        // The devices are activated only after both are registered.
        deployer.setActivityStatus(true);

        // The one engine serves both runs, so cleanUp in the finally block covers both.
        ExecutionEngine engine = new ExecutionEngine(
                SOAPMessengerSocketFactory.getSharedInstance().createMessenger(),
                EventingClientSocketFactory.getSharedInstance());
        try {
            BPEL process = new BPELReader().readBPEL(new File(DIR, "welcome.bpel"));
            // readBPEL gives null when it cannot read the file, and the exit prevents a
            // NullPointerException at getPartnerLink.
            if (process == null) {
                System.err.println("Could not read " + new File(DIR, "welcome.bpel"));
                System.exit(1);
            }
            // The partner link is bound to the greeter device's address together with its
            // GreeterPort description, so the process's invoke reaches the device registered under
            // "greeter".
            PartnerLink greeterLink = process.getPartnerLink("greeter");
            greeterLink.setService(new EndpointReference(base + "/greeter",
                    greeterService.getPorts().get("GreeterPort")));

            System.out.println("Process " + process.getName() + " ready: " + process.isReadyToExecute());
            // First run: whatever text the greeter device receives comes back filled into "Hello,
            // %s!".
            System.out.println("Reply: " + run(engine, process, name));

            System.out.println("BPELSerializer output:");
            // The serialized process already has its greeter link bound to the hosted endpoint.
            new BPELSerializer(System.out).serialize(process);

            // Operations are paired by their SAWSDL model reference.
            PortType helloPortType = helloService.getPorts().get("HelloPort").getPortType();
            // Keys are the old link's operations and values are their counterparts in the hello
            // port type; an operation with no matching model reference is left out of the map.
            Map<Operation, Operation> mapping = new HashMap<Operation, Operation>();
            for (Operation oldOperation : greeterLink.getPartnerRole().getOperations().values()) {
                for (Operation newOperation : helloPortType.getOperations().values()) {
                    // Every old operation is compared with every new one, so if several new
                    // operations share a reference, put keeps the last one matched.
                    if (oldOperation.getModelReference().equals(newOperation.getModelReference())) {
                        mapping.put(oldOperation, newOperation);
                    }
                }
            }
            // The boolean result is only printed; execution continues either way.
            boolean changed = new BPELModifier().changePortType(process, greeterLink, helloPortType, mapping, null);
            System.out.println("Re-targeted to " + helloPortType.getName() + ": " + changed);
            // After the port type change, the link still has to be rebound to the hello device's
            // address and HelloPort.
            greeterLink.setService(new EndpointReference(base + "/hello",
                    helloService.getPorts().get("HelloPort")));
            // Second run, now answered by the hello device with "Hi there, %s.".
            System.out.println("Reply: " + run(engine, process, name));
        } finally {
            // Cleanup runs in this order even when a run throws: engine first, then deactivation,
            // then the deployer stop.
            engine.cleanUp();
            deployer.setActivityStatus(false);
            deployer.stop();
        }
        // System.exit ends the JVM with status 0 whatever threads are still running.
        System.exit(0);
    }

    /**
     * Executes the process on a welcome request for the name and gives the text of the reply.
     */
    private static String run(ExecutionEngine engine, BPEL process, String name) throws Exception {
        // The welcome operation is taken from the process's first port type, which is the
        // interface the process itself exposes.
        Operation welcome = process.getPortTypes().get(0).getOperations().get("welcome");
        // The person element holds the name as its text, and the partner devices later read that
        // text back out of the body.
        Element person = element("http://example.org/welcome", "person", name);
        SOAPMessage request = SOAPMessageBuilderDOMFactory.getSharedInstance()
                .getBuilder(BPELConstants.wsaVersion)
                .createOperationSOAPEnvelopeWithContent(welcome, "urn:welcome", Arrays.asList(person));
        // The empty map is passed as the engine's extra argument; a null reply gives null, and
        // otherwise the result is the trimmed text of all nodes in the reply body joined together.
        SOAPMessage reply = engine.executeProcess(process, request, Collections.emptyMap());
        return reply == null ? null : reply.getSOAPBody().getTextContent().trim();
    }

    private static WSDLData readWsdl(String file) throws ParseException, MalformedURLException {
        // The file is resolved under DIR and given to the reader as a file URL.
        return new WSDLReader().readWSDLFile(new File(DIR, file).toURI().toURL());
    }

    /**
     * A device hosting one service whose only operation answers with the format filled with the
     * text of the request's first body element.
     */
    private static DeployedDevice device(String id, Service service, String format) {
        // The same one-entry map serves as the friendly name, the manufacturer name and the model
        // name.
        Map<String, String> names = Collections.singletonMap("en", id);
        DefaultDeployedDevice device = new DefaultDeployedDevice(
                new java.util.ArrayList<QName>(), new java.util.ArrayList<String>(),
                new DeviceInfo("1.0", id + "-1", names),
                new ModelInfo(names, "http://example.org", "1", "http://example.org/" + id, null, names));
        // This takes the first port's port type and its first operation, so the choice is only
        // fixed when the service has a single port and a single operation.
        Operation operation = service.getPorts().values().iterator().next()
                .getPortType().getOperations().values().iterator().next();
        // The reply element takes the name of the output message's first part, so the response
        // matches that message's schema element.
        QName output = operation.getOutputMessage().getMessageType().getParts().get(0)
                .getSchemaElement().getName();
        // Replies use the WS-Addressing version of the requests, which the socket messenger sends
        // in the submission version.
        device.getServices().put(id, new DefaultDeployedService(service,
                new AbstractServiceImplementation(WSAddressingVersion.WSA_SUBMISSION) {
                    @Override
                    public SOAPResponse serveRequest(SOAPMessage request, String actionPath) {
                        try {
                            // getTextContent joins every text node in the body, so a request
                            // carrying one person element "Ada" yields "Ada".
                            String text = request.getSOAPBody().getTextContent().trim();
                            Element content = element(output.getNamespaceURI(), output.getLocalPart(),
                                    String.format(format, text));
                            return new DefaultSOAPResponse(getMessageBuilder().createOperationResponse(
                                    operation, null, request, Arrays.asList(content)));
                        } catch (SOAPException | ParserConfigurationException e) {
                            // serveRequest cannot throw checked exceptions, so they are rethrown
                            // wrapped in an unchecked one.
                            throw new IllegalStateException(e);
                        }
                    }
                }));
        return device;
    }

    /**
     * Each call creates a fresh namespace-aware document with the element as its root, using the
     * fixed prefix "ns" and the given namespace.
     */
    private static Element element(String namespace, String localName, String text)
            throws ParserConfigurationException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document document = factory.newDocumentBuilder().newDocument();
        Element element = document.createElementNS(namespace, "ns:" + localName);
        element.setTextContent(text);
        document.appendChild(element);
        return element;
    }
}
