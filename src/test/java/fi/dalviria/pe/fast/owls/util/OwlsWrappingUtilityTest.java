package fi.dalviria.pe.fast.owls.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fi.dalviria.pe.fast.util.communications.soap.SOAPResponse;
import fi.dalviria.pe.fast.ws.dpws.impl.deployment.AbstractServiceImplementation;
import fi.dalviria.pe.fast.ws.dpws.impl.deployment.DefaultDeployedDevice;
import fi.dalviria.pe.fast.ws.dpws.impl.deployment.DefaultDeployedService;
import fi.dalviria.pe.fast.ws.dpws.impl.deployment.DefaultDeployer;
import fi.dalviria.pe.fast.ws.soap.DefaultSOAPResponse;
import fi.dalviria.pe.fast.ws.soap.WSAddressingVersion;
import fi.dalviria.pe.fast.ws.soap.socket.SOAPMessengerSocketFactory;
import fi.dalviria.pe.socrades.dpws.wsdltest.metadata.DeviceInfo;
import fi.dalviria.pe.socrades.dpws.wsdltest.metadata.ModelInfo;
import fi.dalviria.pe.socrades.dpws.wsdltest.util.DpwsVersion;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Operation;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Service;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.parser.WSDLReader;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.SOAPMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Executing OWL-S processes as OWLSWindow does: greeting.owl, grounded in greeter.wsdl, whose
 * service is hosted on 127.0.0.1 and answers "Hello, NAME!".
 */
public class OwlsWrappingUtilityTest {

    /**
     * Namespace of the process and individuals in greeting.owl; tests append local names such as
     * "Greet", "GreetBoth", "Bob" and "Ada".
     */
    private static final String PROCESS = "http://example.org/greeting.owl#";

    /**
     * Shared by every test; started in hostGreeter and stopped in stopGreeter.
     */
    private static DefaultDeployer deployer;
    /** The names the greeter received, in order. */
    private static final List<String> greeted = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Temp directory holding the rewritten WSDL and OWL-S copies; tests also write their altered
     * documents here.
     */
    private static File dir;
    /**
     * Location of the rewritten greeting.owl, which all tests load or derive variants from.
     */
    private static URI owls;

    @BeforeClass
    public static void hostGreeter() throws Exception {
        // Port is only available through getPort after start succeeds, so start comes before any
        // copy.
        deployer = new DefaultDeployer(DpwsVersion.DPWS_2009);
        assertTrue(deployer.start("127.0.0.1"));
        dir = Files.createTempDirectory("owls").toFile();
        // Every "@PORT@" in the WSDL becomes the deployer's port, so grounded calls reach the
        // device hosted here.
        File wsdl = copy("greeter.wsdl", "@PORT@", Integer.toString(deployer.getPort()));
        // Every "@WSDL@" in the OWL-S becomes the WSDL copy's file URI, so the grounding reads the
        // copy that carries the real port.
        owls = copy("greeting.owl", "@WSDL@", wsdl.toURI().toString()).toURI();
        // The service is read from the same rewritten WSDL, so the deployed service describes the
        // port the grounding calls.
        Service service = new WSDLReader().readWSDLFile(wsdl.toURI().toURL())
                .getService(new QName("http://example.org/greeter", "GreeterService"));
        deployer.registerDevice(greeterDevice(service), "greeter");
        // Registration comes first; stopGreeter undoes these steps in reverse order.
        deployer.setActivityStatus(true);
    }

    @AfterClass
    public static void stopGreeter() {
        deployer.setActivityStatus(false);
        deployer.stop();
    }

    @Test
    public void atomicProcessCallsTheServiceAndLiftsItsAnswer() throws Exception {
        // Each test makes its own utility, so documents loaded by one test are not already loaded
        // in another.
        OwlsWrappingUtility utility = new OwlsWrappingUtility(SOAPMessengerSocketFactory.getSharedInstance());
        URI ontology = utility.addOWLS(owls);
        // The user chooses the atomic process Greet and answers "Bob" for every input asked.
        User user = new User(PROCESS + "Greet", PROCESS + "Bob");

        String output = utility.executeOWLS(ontology, null, user);

        // Exactly one input, named "person", is asked for, and the offered choices include the
        // individual Ada even though Bob is the answer.
        assertEquals(List.of("person"), user.asked);
        assertTrue(user.offered.contains(URI.create(PROCESS + "Ada")));
        // The answer comes back lifted into the output, together with the output class name.
        assertTrue(output, output.contains("Hello, Bob!"));
        assertTrue(output, output.contains("Greeting"));
    }

    @Test
    public void compositeProcessPerformsItsSequenceInOrder() throws Exception {
        OwlsWrappingUtility utility = new OwlsWrappingUtility(SOAPMessengerSocketFactory.getSharedInstance());
        URI ontology = utility.addOWLS(owls);
        // The list is static and filled by earlier tests too, so it is cleared to count only this
        // composite's calls.
        greeted.clear();

        // A null value is enough because the user is never asked for input here.
        String output = utility.executeOWLS(ontology, null, new User(PROCESS + "GreetBoth", null));

        // The inputs come from the Performs' bindings, so nothing is asked; the composite itself
        // has no output.
        assertEquals("", output);
        // Ada is greeted before Bob, so the Performs ran in the sequence's order.
        assertEquals(List.of("Ada", "Bob"), greeted);
    }

    @Test
    public void aDocumentLoadsOnceUntilItIsRemoved() {
        OwlsWrappingUtility utility = new OwlsWrappingUtility(SOAPMessengerSocketFactory.getSharedInstance());
        URI ontology = utility.addOWLS(owls);
        // The first load of a document yields its ontology URI.
        assertNotNull(ontology);
        // Loading the same document again while it is loaded yields null.
        assertNull(utility.addOWLS(owls));
        assertTrue(utility.removeOWLS(ontology));
        // After removal the same document loads again.
        assertNotNull(utility.addOWLS(owls));
    }

    @Test
    public void anOperationMissingFromTheWsdlIsReportedByName() throws Exception {
        File wrong = new File(dir, "wave.owl");
        // Only the grounding's operation fragment changes from greet to wave, so the process
        // itself is unchanged but the WSDL lookup fails.
        Files.writeString(wrong.toPath(), Files.readString(new File(owls).toPath())
                .replace("#greet</grounding:operation>", "#wave</grounding:operation>"));
        OwlsWrappingUtility utility = new OwlsWrappingUtility(SOAPMessengerSocketFactory.getSharedInstance());
        URI ontology = utility.addOWLS(wrong.toURI());
        try {
            utility.executeOWLS(ontology, null, new User(PROCESS + "Greet", PROCESS + "Ada"));
            fail("executed an operation the WSDL does not have");
        } catch (ExecutionException e) {
            // The failure message must name the missing operation; it is also passed as the
            // assertion text so it shows when the check fails.
            assertTrue(e.getMessage(), e.getMessage().contains("'wave' not found"));
        }
    }

    @Test
    public void anEmptyInputForAClassWithNoIndividualsIsReportedByType() throws Exception {
        File nobody = new File(dir, "nobody.owl");
        // ".*" stops at line ends, so this removes every Person element that opens and closes on
        // one line, leaving the class with no individuals to offer.
        Files.writeString(nobody.toPath(), Files.readString(new File(owls).toPath())
                .replaceAll("<ex:Person rdf:ID=.*</ex:Person>", ""));
        OwlsWrappingUtility utility = new OwlsWrappingUtility(SOAPMessengerSocketFactory.getSharedInstance());
        URI ontology = utility.addOWLS(nobody.toURI());
        try {
            // With no Person to offer, the window shows a text field; left empty, it gives "".
            utility.executeOWLS(ontology, null, new User(PROCESS + "Greet", ""));
            fail("executed with no value for its input");
        } catch (ExecutionException e) {
            // The error is expected to name the input's class URI, PROCESS + "Person".
            assertTrue(e.getMessage(), e.getMessage().contains(PROCESS + "Person"));
        }
    }

    /** Picks the given process and input value, and records what it was asked. */
    private static class User implements OWLSUtilityUser {
        private final String process;
        private final String value;
        /**
         * Read by the tests: the input names in the order they were asked.
         */
        final List<String> asked = new ArrayList<>();
        /**
         * Every value URI offered for any input, in the order offered.
         */
        final List<URI> offered = new ArrayList<>();

        User(String process, String value) {
            this.process = process;
            this.value = value;
        }

        @Override
        public URI selectProcess(Collection<URI> processUris) {
            // The chosen process must be among those offered; the offered list is the failure
            // text.
            assertTrue(processUris.toString(), processUris.contains(URI.create(process)));
            return URI.create(process);
        }

        @Override
        public String selectInputValue(String inputName, List<URI> valueUris) {
            asked.add(inputName);
            offered.addAll(valueUris);
            // The same value is returned for every input, whatever was offered.
            return value;
        }

        /**
         * Left empty; failures are checked through the ExecutionException that executeOWLS throws.
         */
        @Override
        public void executionFailed(Exception exception) {
        }
    }

    /**
     * Reads a resource from /fi/dalviria/pe/fast/owls/ as UTF-8, replaces every occurrence of the
     * placeholder, and writes it under dir with the same file name; dir must already be set.
     */
    private static File copy(String resource, String placeholder, String value) throws Exception {
        try (InputStream in = OwlsWrappingUtilityTest.class.getResourceAsStream("/fi/dalviria/pe/fast/owls/" + resource)) {
            File file = new File(dir, resource);
            Files.writeString(file.toPath(), new String(in.readAllBytes(), StandardCharsets.UTF_8).replace(placeholder, value));
            return file;
        }
    }

    /** A device hosting the greeter, which records each name and answers "Hello, NAME!". */
    private static DefaultDeployedDevice greeterDevice(Service service) {
        // One single-entry map serves as the device's friendly name and the model's names.
        Map<String, String> names = Collections.singletonMap("en", "greeter");
        DefaultDeployedDevice device = new DefaultDeployedDevice(new ArrayList<QName>(), new ArrayList<String>(),
                new DeviceInfo("1.0", "1", names), new ModelInfo(names, null, "1", null, null, names));
        // The greet operation of GreeterPort's port type, needed to build a response for that
        // operation.
        Operation greet = service.getPorts().get("GreeterPort").getPortType().getOperations().get("greet");
        device.getServices().put("greeter", new DefaultDeployedService(service,
                new AbstractServiceImplementation(WSAddressingVersion.WSA_SUBMISSION) {
                    @Override
                    public SOAPResponse serveRequest(SOAPMessage request, String actionPath) {
                        try {
                            // The body's whole text content, trimmed at both ends, is taken as the
                            // name.
                            String name = request.getSOAPBody().getTextContent().trim();
                            // Recorded before answering, so the list order follows the order of
                            // calls.
                            greeted.add(name);
                            // A namespace-aware builder, so createElementNS gives the element its
                            // greeter namespace.
                            Document document = DocumentBuilderFactory.newDefaultNSInstance().newDocumentBuilder().newDocument();
                            Element greeting = document.createElementNS("http://example.org/greeter", "g:greeting");
                            greeting.setTextContent("Hello, " + name + "!");
                            document.appendChild(greeting);
                            // The response to greet carries the greeting element as its only body
                            // part.
                            return new DefaultSOAPResponse(getMessageBuilder().createOperationResponse(
                                    greet, null, request, Collections.singletonList(greeting)));
                        } catch (Exception e) {
                            // serveRequest declares no checked exceptions, so any failure is
                            // rethrown unchecked.
                            throw new IllegalStateException(e);
                        }
                    }
                }));
        return device;
    }
}
