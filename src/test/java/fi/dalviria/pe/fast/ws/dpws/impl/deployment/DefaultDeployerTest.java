package fi.dalviria.pe.fast.ws.dpws.impl.deployment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fi.dalviria.pe.fast.orchestrationtools.utilities.dom.XMLUtility;
import fi.dalviria.pe.fast.util.communications.soap.SOAPResponse;
import fi.dalviria.pe.fast.ws.discovery.SearchListener;
import fi.dalviria.pe.fast.ws.discovery.socket.ServiceDiscovererSocket;
import fi.dalviria.pe.fast.ws.dpws.deployment.DeployedDevice;
import fi.dalviria.pe.fast.ws.dpws.deployment.DeviceEndpoint;
import fi.dalviria.pe.fast.ws.eventing.AbstractSubscriber;
import fi.dalviria.pe.fast.ws.eventing.EventingClient;
import fi.dalviria.pe.fast.ws.eventing.EventingClientJettyFactory;
import fi.dalviria.pe.fast.ws.eventing.Subscription;
import fi.dalviria.pe.fast.ws.impl.eventing.EventingClientSocketFactory;
import fi.dalviria.pe.fast.ws.soap.DefaultSOAPResponse;
import fi.dalviria.pe.fast.ws.soap.InvocationFault;
import fi.dalviria.pe.fast.ws.soap.SOAPMessageBuilderDOM;
import fi.dalviria.pe.fast.ws.soap.SOAPMessenger;
import fi.dalviria.pe.fast.ws.soap.SOAPMessengerFactory;
import fi.dalviria.pe.fast.ws.soap.socket.SOAPMessengerSocketFactory;
import fi.dalviria.pe.socrades.dpws.wsdltest.DeviceData;
import fi.dalviria.pe.socrades.dpws.wsdltest.ServiceData;
import fi.dalviria.pe.socrades.dpws.wsdltest.ServiceInvoker;
import fi.dalviria.pe.socrades.dpws.wsdltest.metadata.DeviceInfo;
import fi.dalviria.pe.socrades.dpws.wsdltest.metadata.ModelInfo;
import fi.dalviria.pe.socrades.dpws.wsdltest.util.DpwsVersion;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Operation;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Service;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.WSDLData;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.parser.WSDLReader;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.StandardSocketOptions;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A device hosted with DefaultDeployer on 127.0.0.1, discovered, invoked and subscribed to.
 * WS-Discovery multicast stays on the loopback interface.
 */
public class DefaultDeployerTest {

    private static final String HOST = "127.0.0.1";
    private static final String NS = "http://example.org/reverser";
    /**
     * Device type and scope are used both when registering the device and as Probe filters, so the
     * probe searches for exactly what was deployed.
     */
    private static final QName DEVICE_TYPE = new QName(NS, "ReverserDevice");
    /**
     * Action URI of the Reverse request; the invoker selects the operation by this action.
     */
    private static final String REVERSE_ACTION = NS + "/Reverser/ReverseRequest";
    /**
     * Action of the event the service sends after each successful reversal, which the eventing
     * test subscribes to through the Reversed operation.
     */
    private static final String REVERSED_ACTION = NS + "/Reverser/Reversed";

    /**
     * Shared by all tests and set once in deploy(); serviceAddress stays null until
     * deployedServiceAddress() fills it.
     */
    private static DefaultDeployer deployer;
    private static String deviceAddress;
    private static String serviceAddress;
    private static SOAPMessenger messenger;

    /** Reverses the text of a request and announces the result as a Reversed event; empty text is a fault. */
    static class ReverserService extends AbstractServiceImplementation {
        /**
         * Resolved once from the WSDL, so each response is built for the operation's output
         * message.
         */
        private final Operation reverse;

        ReverserService(Service wsdl) {
            // The WS-Addressing version is taken from the same DPWS version the deployer and the
            // clients use.
            super(DpwsVersion.DPWS_2009.getWSAVersion());
            reverse = wsdl.getBindingOperation(null, "Reverse").getOperation();
        }

        @Override
        public SOAPResponse serveRequest(SOAPMessage request, String actionPath) {
            try {
                // A null result and an empty string both lead to the sender fault below.
                String text = XMLUtility.getChildText(request.getSOAPBody(), new QName(NS, "Text"));
                if (text == null || text.isEmpty()) {
                    // The fault is returned as the response, not thrown; the client then raises
                    // InvocationFault with this code and reason, which the invocation test checks.
                    return new DefaultSOAPResponse(getMessageBuilder().createFaultMessage(request,
                            SOAPConstants.SOAP_SENDER_FAULT, "Nothing to reverse"), true);
                }
                // For "abc" the element holds "cba"; the same element is the event payload and the
                // response payload.
                Element result = text(new StringBuilder(text).reverse().toString());
                // Subscribers are notified on every successful call before the response is built,
                // so each invocation in the eventing test yields one event per live subscription.
                getServiceEndpoint().getSubscriptionManager().notifySubscribers(
                        getServiceEndpoint().getEndpointUri(), REVERSED_ACTION, List.of(result));
                return new DefaultSOAPResponse(getMessageBuilder().createOperationResponse(reverse,
                        SOAPConstants.URI_NS_SOAP_1_2_ENVELOPE, request, List.of(result)));
            } catch (Exception e) {
                // SOAP and DOM failures are wrapped because serveRequest declares no checked
                // exceptions.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Queues the Text of each notification so a test can wait for it with a timed poll; with
     * capacity 10, add throws on an eleventh unread notification.
     */
    static class QueueSubscriber extends AbstractSubscriber {
        final BlockingQueue<String> texts = new ArrayBlockingQueue<>(10);

        QueueSubscriber(EventingClient client) {
            super(client);
        }

        @Override
        public void receiveNotification(SOAPMessage notification) {
            try {
                texts.add(XMLUtility.getChildText(notification.getSOAPBody(), new QName(NS, "Text")));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Builds a lone namespace-qualified Text element in a document of its own, the payload form
     * that both the service and the invoker take; lookups elsewhere go by namespace and local
     * name, so the r prefix does not matter.
     */
    static Element text(String value) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document document = factory.newDocumentBuilder().newDocument();
        Element element = document.createElementNS(NS, "r:Text");
        element.setTextContent(value);
        // Appending it as the document element gives the element a place in its own tree before it
        // is handed on.
        document.appendChild(element);
        return element;
    }

    /**
     * Starts the deployer on loopback, registers the device with its one service and activates it;
     * the random suffix gives each run a distinct registration path.
     */
    @BeforeClass
    public static void deploy() throws Exception {
        deployer = new DefaultDeployer(DpwsVersion.DPWS_2009);
        assertTrue(deployer.start(HOST));
        WSDLData wsdl = new WSDLReader().readWSDLFile(DefaultDeployerTest.class.getResource("Reverser.wsdl"));
        // The first service of the fixture WSDL is the one deployed.
        Service wsdlService = wsdl.getServices().values().iterator().next();
        // The English friendly name "Test reverser" is what the probe test later reads back from
        // the device metadata.
        DeployedDevice device = new DefaultDeployedDevice(List.of(DEVICE_TYPE), List.of("urn:test:reversers"),
                new DeviceInfo("1", "7", Collections.singletonMap("en", "Test reverser")),
                new ModelInfo(Collections.singletonMap("en", "Test"), null, null, null, null,
                        Collections.singletonMap("en", "Reverser")));
        // The key "reverser" is the one deployedServiceAddress uses to find the hosted service
        // again.
        device.getServices().put("reverser", new DefaultDeployedService(wsdlService, new ReverserService(wsdlService)));
        String devicePath = deployer.registerDevice(device, "reverser-" + UUID.randomUUID());
        deployer.setActivityStatus(true);
        // This is the urn:uuid form that discovery reports as the device UUID and that Resolve
        // asks for.
        deviceAddress = ((DeviceEndpoint) deployer.getEndpoint(devicePath)).getAddress();
        // One messenger is used for service data, invocation and both eventing clients.
        messenger = SOAPMessengerSocketFactory.getSharedInstance().createMessenger();
    }

    @AfterClass
    public static void undeploy() {
        deployer.stop();
    }

    /**
     * Fetches the service's WSDL through the shared messenger from its default WSDL URL; both the
     * lookup and the fetch must succeed or the test fails.
     */
    private static ServiceData serviceData() {
        ServiceData service = messenger.createServiceData(deployedServiceAddress());
        assertNotNull(service);
        assertTrue(service.getWsdlFrom(service.getDefaultWsdlURLString()));
        return service;
    }

    /**
     * The device endpoint is registered under a path made from its UUID: "urn:uuid:abc" becomes
     * "/abc" for getEndpoint.
     */
    private static String deployedServiceAddress() {
        if (serviceAddress == null) {
            DeviceEndpoint device = (DeviceEndpoint) deployer.getEndpoint(deviceAddress.replace("urn:uuid:", "/"));
            serviceAddress = device.getHostedServices().get("reverser").getEndpointUri();
        }
        return serviceAddress;
    }

    @Test
    public void probeFindsTheDeviceAndReadsItsMetadataThroughTheGivenMessengerFactory() throws Exception {
        // Counts messenger creations to show that the discoverer used this factory.
        AtomicInteger created = new AtomicInteger();
        SOAPMessengerFactory countingFactory = () -> {
            created.incrementAndGet();
            return SOAPMessengerSocketFactory.getSharedInstance().createMessenger();
        };
        ServiceDiscovererSocket discoverer = new ServiceDiscovererSocket(HOST, countingFactory);
        discoverer.enableDpwsVersionSupport(DpwsVersion.DPWS_2009);
        // Found devices are handed over through a blocking queue so the test thread can wait for
        // them with a timeout.
        BlockingQueue<DeviceData> found = new ArrayBlockingQueue<>(10);
        discoverer.addSearchListener(new SearchListener() {
            @Override
            public void onDeviceFound(DeviceData device) {
                found.add(device);
            }

            @Override
            public void onServiceFound(ServiceData service) {
            }
        });
        try {
            discoverer.start();
            discoverer.discover(List.of(DEVICE_TYPE), List.of("urn:test:reversers"), false);
            // Waits up to 15 s for the first device; null means no ProbeMatches arrived in time.
            DeviceData device = found.poll(15, TimeUnit.SECONDS);
            assertNotNull("no ProbeMatches", device);
            assertEquals(deviceAddress, device.getUuid());
            assertEquals("Test reverser", device.getMetadata().getDeviceInfo().getFriendlyNames().get("en"));
            // The metadata must list the hosted service under the same endpoint URI the deployer
            // holds.
            assertEquals(deployedServiceAddress(), device.getServices().get(0).getServiceAddress());
            // Reading metadata needs a messenger, so at least one creation shows that the factory
            // was used.
            assertTrue("the discoverer ignored its messenger factory", created.get() > 0);
        } finally {
            // Stopped in finally so its sockets close even when an assertion fails.
            discoverer.stop();
        }
    }

    @Test
    public void resolveIsAnsweredWithResolveMatches() throws Exception {
        // A hand-built SOAP 1.2 Resolve for the device address with a fresh MessageID, sent over a
        // bare socket without the discovery client.
        String resolve = "<s:Envelope xmlns:s='http://www.w3.org/2003/05/soap-envelope'"
                + " xmlns:a='http://www.w3.org/2005/08/addressing'"
                + " xmlns:d='http://docs.oasis-open.org/ws-dd/ns/discovery/2009/01'><s:Header>"
                + "<a:Action>http://docs.oasis-open.org/ws-dd/ns/discovery/2009/01/Resolve</a:Action>"
                + "<a:MessageID>urn:uuid:" + UUID.randomUUID() + "</a:MessageID>"
                + "<a:To>urn:docs-oasis-open-org:ws-dd:ns:discovery:2009:01</a:To></s:Header>"
                + "<s:Body><d:Resolve><a:EndpointReference><a:Address>" + deviceAddress
                + "</a:Address></a:EndpointReference></d:Resolve></s:Body></s:Envelope>";
        byte[] data = resolve.getBytes(StandardCharsets.UTF_8);
        InetAddress loopback = InetAddress.getByName(HOST);
        // Bound to an ephemeral port on loopback so the unicast reply comes back to this socket.
        try (DatagramSocket socket = new DatagramSocket(0, loopback)) {
            // Multicast leaves through the loopback interface, where the deployer listens.
            socket.setOption(StandardSocketOptions.IP_MULTICAST_IF, NetworkInterface.getByInetAddress(loopback));
            // Receive throws after 5 s instead of hanging when no answer comes.
            socket.setSoTimeout(5000);
            // WS-Discovery multicast group and port.
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName("239.255.255.250"), 3702));
            // A reply longer than 8192 bytes would be cut off here and fail the XML parse below.
            DatagramPacket reply = new DatagramPacket(new byte[8192], 8192);
            socket.receive(reply);
            String answer = new String(reply.getData(), 0, reply.getLength(), StandardCharsets.UTF_8);
            // The string checks come first; the namespace-aware parse after them shows that the
            // address sits inside a ResolveMatch and not just anywhere in the reply.
            assertTrue(answer, answer.contains("discovery/2009/01/ResolveMatches"));
            assertTrue(answer, answer.contains(">" + deviceAddress + "<"));
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document document = factory.newDocumentBuilder().parse(
                    new java.io.ByteArrayInputStream(reply.getData(), 0, reply.getLength()));
            String discovery = "http://docs.oasis-open.org/ws-dd/ns/discovery/2009/01";
            Element matches = (Element) document.getElementsByTagNameNS(discovery, "ResolveMatches").item(0);
            assertNotNull(matches);
            Element match = XMLUtility.getChildElementByName(matches, new QName(discovery, "ResolveMatch"));
            assertNotNull("no ResolveMatch in ResolveMatches", match);
            // The first WS-Addressing Address under the match is the device's endpoint reference;
            // trim removes surrounding whitespace.
            assertEquals(deviceAddress, match.getElementsByTagNameNS("http://www.w3.org/2005/08/addressing",
                    "Address").item(0).getTextContent().trim());
        }
    }

    @Test
    public void invocationReturnsTheResultOrTheServiceFault() throws Exception {
        ServiceInvoker invoker = new ServiceInvoker(messenger);
        // initialize must run before any invoke; for this WSDL it returns 1.
        assertEquals(1, invoker.initialize(serviceData()));
        // The invoker returns the response text; trim drops whitespace left by formatting.
        assertEquals("olleh", invoker.invokeOperationWithPayload(REVERSE_ACTION, List.of(text("hello"))).trim());
        // Non-ASCII text both ways: Content-Length counts its bytes, not its characters.
        assertEquals("ätsykhyyk nenemmyK",
                invoker.invokeOperationWithPayload(REVERSE_ACTION, List.of(text("Kymmenen kyyhkystä"))).trim());
        // Empty text makes the service answer with its fault, which the invoker throws as
        // InvocationFault carrying the sender code and the reason.
        try {
            invoker.invokeOperationWithPayload(REVERSE_ACTION, List.of(text("")));
            fail("no fault");
        } catch (InvocationFault fault) {
            assertEquals(SOAPConstants.SOAP_SENDER_FAULT, fault.getFaultCode());
            assertEquals("Nothing to reverse", fault.getFaultString());
        }
    }

    @Test
    public void requestLeavesOutAnOptionalElementWithoutAValue() throws Exception {
        // Inline WSDL whose Order element has a required item and an optional note; no device is
        // involved.
        String wsdlText = "<wsdl:definitions targetNamespace='urn:opt' xmlns:tns='urn:opt'"
                + " xmlns:wsdl='http://schemas.xmlsoap.org/wsdl/' xmlns:soap12='http://schemas.xmlsoap.org/wsdl/soap12/'"
                + " xmlns:xs='http://www.w3.org/2001/XMLSchema'><wsdl:types>"
                + "<xs:schema targetNamespace='urn:opt' elementFormDefault='qualified'><xs:element name='Order'>"
                + "<xs:complexType><xs:sequence><xs:element name='item' type='xs:string'/>"
                + "<xs:element name='note' type='xs:string' minOccurs='0'/></xs:sequence></xs:complexType>"
                + "</xs:element></xs:schema></wsdl:types>"
                + "<wsdl:message name='OrderMessage'><wsdl:part name='parameters' element='tns:Order'/></wsdl:message>"
                + "<wsdl:portType name='Shop'><wsdl:operation name='Buy'><wsdl:input message='tns:OrderMessage'/>"
                + "</wsdl:operation></wsdl:portType>"
                + "<wsdl:binding name='ShopBinding' type='tns:Shop'>"
                + "<soap12:binding style='document' transport='http://schemas.xmlsoap.org/soap/http'/>"
                + "<wsdl:operation name='Buy'><wsdl:input><soap12:body use='literal'/></wsdl:input></wsdl:operation>"
                + "</wsdl:binding><wsdl:service name='ShopService'><wsdl:port name='ShopPort' binding='tns:ShopBinding'>"
                + "<soap12:address location='http://127.0.0.1/shop'/></wsdl:port></wsdl:service></wsdl:definitions>";
        WSDLData wsdl = new WSDLReader().readWSDLFile(
                new java.io.ByteArrayInputStream(wsdlText.getBytes(StandardCharsets.UTF_8)));
        Operation buy = wsdl.getServices().values().iterator().next().getBindingOperation(null, "Buy").getOperation();
        // One value is given for the two child elements: item receives "tea", and the optional
        // note is left out rather than written empty.
        SOAPMessage request = new SOAPMessageBuilderDOM(DpwsVersion.DPWS_2009.getWSAVersion())
                .createOperationRequest(buy, SOAPConstants.URI_NS_SOAP_1_2_ENVELOPE, "http://127.0.0.1/shop", List.of("tea"));
        Element order = XMLUtility.getChildElementByName(request.getSOAPBody(), new QName("urn:opt", "Order"));
        assertNotNull(order);
        assertEquals("tea", XMLUtility.getChildText(order, new QName("urn:opt", "item")));
        assertNull(XMLUtility.getChildElementByName(order, new QName("urn:opt", "note")));
    }

    @Test
    public void subscribersOnBothSinksAreNotifiedUntilTheyUnsubscribe() throws Exception {
        ServiceData service = serviceData();
        // The Reversed operation of the Reverser port type identifies the event to subscribe to.
        Operation reversed = service.getService().getWsdlData().getPortType(new QName(NS, "Reverser"))
                .getOperations().get("Reversed");
        // The socket sink gets port 0 and the Jetty sink -1; each must start on the loopback host
        // before subscribing.
        EventingClient socketSink = EventingClientSocketFactory.getSharedInstance().createEventingClient(messenger, HOST, 0);
        EventingClient jettySink = EventingClientJettyFactory.getSharedInstance().createEventingClient(messenger, HOST, -1);
        assertTrue(socketSink.start(HOST));
        assertTrue(jettySink.start(HOST));
        try {
            QueueSubscriber onSocket = new QueueSubscriber(socketSink);
            QueueSubscriber onJetty = new QueueSubscriber(jettySink);
            // Each sink subscribes with its own subscriber and asks for 60 seconds.
            Subscription socketSubscription = socketSink.subscribeTo(service, reversed, 60, onSocket);
            Subscription jettySubscription = jettySink.subscribeTo(service, reversed, 60, onJetty);
            assertNotNull(socketSubscription);
            assertNotNull(jettySubscription);
            // 60 seconds asked, not the event source's 10 s minimum.
            assertTrue(socketSubscription.getExpireTime() - System.currentTimeMillis() > 30000);

            ServiceInvoker invoker = new ServiceInvoker(messenger);
            invoker.initialize(service);
            // One invocation sends one Reversed event, which each sink must deliver within 10 s.
            invoker.invokeOperationWithPayload(REVERSE_ACTION, List.of(text("abc")));
            assertEquals("cba", onSocket.texts.poll(10, TimeUnit.SECONDS));
            assertEquals("cba", onJetty.texts.poll(10, TimeUnit.SECONDS));
            // A second event still reaches the Jetty sink, which must answer 202 and stay subscribed.
            invoker.invokeOperationWithPayload(REVERSE_ACTION, List.of(text("xy")));
            assertEquals("yx", onSocket.texts.poll(10, TimeUnit.SECONDS));
            assertEquals("yx", onJetty.texts.poll(10, TimeUnit.SECONDS));

            // Cancelling returns non-null on success; after it, a further invocation must reach
            // neither queue.
            assertNotNull(socketSink.cancelSubscription(socketSubscription));
            assertNotNull(jettySink.cancelSubscription(jettySubscription));
            invoker.invokeOperationWithPayload(REVERSE_ACTION, List.of(text("z")));
            // poll returns null when nothing arrives within 1 s.
            assertNull(onSocket.texts.poll(1, TimeUnit.SECONDS));
            assertNull(onJetty.texts.poll(1, TimeUnit.SECONDS));
        } finally {
            // Both sinks are stopped in finally so no listener stays open for later tests.
            socketSink.stop();
            jettySink.stop();
        }
    }
}
