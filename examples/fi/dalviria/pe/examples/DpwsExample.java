/*
 * Hosts a calculator device, discovers it, invokes it and receives its events, all inside one
 * process. run works in a fixed order: the deployer starts first, then the WSDL is published (it
 * needs the deployer's port for the endpoint), the device is registered with a CalculatorService,
 * and discovery follows. After that come subscriptions on two eventing sinks, and finally the
 * invocations whose results feed the running total that CalculatorService pushes to subscribers.
 * number and numbers build the request and event payloads. TotalSubscriber queues each received
 * total so run can wait for it with a timeout, and showMessageHistory can mirror the client
 * messenger's traffic into a Swing dialog.
 */
package fi.dalviria.pe.examples;

import fi.dalviria.pe.fast.orchestrationtools.utilities.communication.util.MessageHistoryModel;
import fi.dalviria.pe.fast.orchestrationtools.utilities.dom.XMLUtility;
import fi.dalviria.pe.fast.orchestrationtools.utilities.gui.dialog.MessageHistoryDialog;
import fi.dalviria.pe.fast.util.communications.soap.SOAPResponse;
import fi.dalviria.pe.fast.ws.discovery.SearchListener;
import fi.dalviria.pe.fast.ws.discovery.socket.ServiceDiscovererSocket;
import fi.dalviria.pe.fast.ws.dpws.deployment.DeployedDevice;
import fi.dalviria.pe.fast.ws.dpws.impl.deployment.AbstractServiceImplementation;
import fi.dalviria.pe.fast.ws.dpws.impl.deployment.DefaultDeployedDevice;
import fi.dalviria.pe.fast.ws.dpws.impl.deployment.DefaultDeployedService;
import fi.dalviria.pe.fast.ws.dpws.impl.deployment.DefaultDeployer;
import fi.dalviria.pe.fast.ws.eventing.AbstractSubscriber;
import fi.dalviria.pe.fast.ws.eventing.EventingClient;
import fi.dalviria.pe.fast.ws.eventing.EventingClientJettyFactory;
import fi.dalviria.pe.fast.ws.eventing.Subscription;
import fi.dalviria.pe.fast.ws.impl.eventing.EventingClientSocketFactory;
import fi.dalviria.pe.fast.ws.soap.AbstractSOAPMessenger;
import fi.dalviria.pe.fast.ws.soap.DefaultSOAPResponse;
import fi.dalviria.pe.fast.ws.soap.InvocationFault;
import fi.dalviria.pe.fast.ws.soap.SOAPMessenger;
import fi.dalviria.pe.fast.ws.soap.socket.SOAPMessengerSocketFactory;
import fi.dalviria.pe.socrades.dpws.util.ServiceDescriptionServer;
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

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The WS/DPWS library in one run, all on 127.0.0.1: a device with a small "Calculator" service is
 * hosted with DefaultDeployer, its WSDL published with ServiceDescriptionServer; a
 * ServiceDiscovererSocket finds the device by WS-Discovery (multicast on the loopback interface),
 * reads its metadata and WSDL; Add and Divide are invoked through ServiceInvoker and SOAPMessenger
 * (a division by zero comes back as a SOAP fault); and the TotalChanged event is received over
 * WS-Eventing on the socket sink and on the Jetty sink.
 */
public class DpwsExample {

    /**
     * This must equal the WSDL's targetNamespace, because requests, results and events are all
     * looked up or built in this namespace.
     */
    static final String NS = "http://example.org/calculator";
    static final QName DEVICE_TYPE = new QName(NS, "CalculatorDevice");
    /**
     * serveRequest compares actions against these strings exactly, and any action other than Add
     * or Divide gets a null response.
     */
    static final String ADD_ACTION = NS + "/Calculator/AddRequest";
    static final String DIVIDE_ACTION = NS + "/Calculator/DivideRequest";
    static final String TOTAL_CHANGED_ACTION = NS + "/Calculator/TotalChanged";

    /**
     * The template is written to a temporary file and handed to processWsdlTemplate together with
     * the real endpoint. The port type is marked as an event source, and TotalChanged has only an
     * output message, which makes it the notification that clients subscribe to.
     */
    static final String WSDL = """
            <?xml version="1.0" encoding="UTF-8"?>
            <wsdl:definitions targetNamespace="http://example.org/calculator"
                xmlns:tns="http://example.org/calculator"
                xmlns:wsdl="http://schemas.xmlsoap.org/wsdl/"
                xmlns:soap12="http://schemas.xmlsoap.org/wsdl/soap12/"
                xmlns:xs="http://www.w3.org/2001/XMLSchema"
                xmlns:wse="http://schemas.xmlsoap.org/ws/2004/08/eventing">
              <wsdl:types>
                <xs:schema targetNamespace="http://example.org/calculator" elementFormDefault="qualified">
                  <xs:element name="Numbers">
                    <xs:complexType>
                      <xs:sequence>
                        <xs:element name="a" type="xs:double"/>
                        <xs:element name="b" type="xs:double"/>
                      </xs:sequence>
                    </xs:complexType>
                  </xs:element>
                  <xs:element name="Result" type="xs:double"/>
                  <xs:element name="Total" type="xs:double"/>
                </xs:schema>
              </wsdl:types>
              <wsdl:message name="NumbersMessage"><wsdl:part name="parameters" element="tns:Numbers"/></wsdl:message>
              <wsdl:message name="ResultMessage"><wsdl:part name="parameters" element="tns:Result"/></wsdl:message>
              <wsdl:message name="TotalMessage"><wsdl:part name="parameters" element="tns:Total"/></wsdl:message>
              <wsdl:portType name="Calculator" wse:EventSource="true">
                <wsdl:operation name="Add">
                  <wsdl:input message="tns:NumbersMessage"/>
                  <wsdl:output message="tns:ResultMessage"/>
                </wsdl:operation>
                <wsdl:operation name="Divide">
                  <wsdl:input message="tns:NumbersMessage"/>
                  <wsdl:output message="tns:ResultMessage"/>
                </wsdl:operation>
                <wsdl:operation name="TotalChanged">
                  <wsdl:output message="tns:TotalMessage"/>
                </wsdl:operation>
              </wsdl:portType>
              <wsdl:binding name="CalculatorBinding" type="tns:Calculator">
                <soap12:binding style="document" transport="http://schemas.xmlsoap.org/soap/http"/>
                <wsdl:operation name="Add"><wsdl:input><soap12:body use="literal"/></wsdl:input><wsdl:output><soap12:body use="literal"/></wsdl:output></wsdl:operation>
                <wsdl:operation name="Divide"><wsdl:input><soap12:body use="literal"/></wsdl:input><wsdl:output><soap12:body use="literal"/></wsdl:output></wsdl:operation>
                <wsdl:operation name="TotalChanged"><wsdl:output><soap12:body use="literal"/></wsdl:output></wsdl:operation>
              </wsdl:binding>
              <wsdl:service name="CalculatorService">
                <wsdl:port name="CalculatorPort" binding="tns:CalculatorBinding">
                  <soap12:address location="http://127.0.0.1/calculator"/>
                </wsdl:port>
              </wsdl:service>
            </wsdl:definitions>
            """;

    /**
     * The service: adds or divides the two numbers of a request and keeps a running total of the
     * results, announced to the subscribers as a TotalChanged event.
     */
    static class CalculatorService extends AbstractServiceImplementation {
        /**
         * Both operations are resolved once in the constructor and used only to build response
         * messages.
         */
        private final Operation addOperation;
        private final Operation divideOperation;
        /**
         * The total is read and written only inside synchronized (this), so concurrent requests
         * add to it one at a time.
         */
        private double total;

        CalculatorService(Service wsdlService) {
            // The WS-Addressing version comes from DPWS 2006, the same version the deployer is
            // created with in run.
            super(DpwsVersion.DPWS_2006.getWSAVersion());
            this.addOperation = wsdlService.getBindingOperation(null, "Add").getOperation();
            this.divideOperation = wsdlService.getBindingOperation(null, "Divide").getOperation();
        }

        @Override
        public SOAPResponse serveRequest(SOAPMessage request, String actionPath) {
            try {
                // If the Numbers element is missing, the service answers with a missing-content
                // fault instead of throwing.
                Element numbers = XMLUtility.getChildElementByName(request.getSOAPBody(), NS, "Numbers");
                if (numbers == null) {
                    return new DefaultSOAPResponse(getMessageBuilder().createMissingContentFault(new QName(NS, "Numbers"), request), true);
                }
                // A value of a or b that is not a number makes parseDouble throw, and the catch
                // below rethrows that as IllegalStateException.
                double a = Double.parseDouble(XMLUtility.getChildText(numbers, new QName(NS, "a")).trim());
                double b = Double.parseDouble(XMLUtility.getChildText(numbers, new QName(NS, "b")).trim());
                Operation operation;
                double result;
                // The action decides the operation: Add of 2 and 3 gives 5.0, and Divide of 7 and
                // 2 gives 3.5.
                if (ADD_ACTION.equals(actionPath)) {
                    operation = addOperation;
                    result = a + b;
                } else if (DIVIDE_ACTION.equals(actionPath)) {
                    // The check is needed because double division by zero returns Infinity or NaN
                    // rather than throwing; -0.0 also equals 0 and is rejected here.
                    if (b == 0) {
                        return new DefaultSOAPResponse(getMessageBuilder().createFaultMessage(request,
                                SOAPConstants.SOAP_SENDER_FAULT, "Division by zero"), true);
                    }
                    operation = divideOperation;
                    result = a / b;
                } else {
                    // An unknown action leaves the total unchanged and sends no notification.
                    return null;
                }
                // The response is built before the total changes; if building it fails, the total
                // is not updated.
                SOAPMessage response = getMessageBuilder().createOperationResponse(operation,
                        SOAPConstants.URI_NS_SOAP_1_2_ENVELOPE, request, List.of(number("Result", result)));
                // The update and the notification happen under one lock, so subscribers receive
                // totals in order: 5.0 after adding 2 and 3, then 8.5 after dividing 7 by 2.
                synchronized (this) {
                    total += result;
                    getServiceEndpoint().getSubscriptionManager().notifySubscribers(getServiceEndpoint().getEndpointUri(),
                            TOTAL_CHANGED_ACTION, List.of(number("Total", total)));
                }
                return new DefaultSOAPResponse(response);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * The text comes from Double.toString, so 5 becomes "5.0"; each element is the root of its own
     * new document and uses prefix "c".
     */
    static Element number(String name, double value) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document document = factory.newDocumentBuilder().newDocument();
        Element element = document.createElementNS(NS, "c:" + name);
        element.setTextContent(Double.toString(value));
        document.appendChild(element);
        return element;
    }

    static Element numbers(double a, double b) throws Exception {
        // number always writes a value as text, so the text is cleared here to leave only the
        // child elements.
        Element numbers = number("Numbers", 0);
        numbers.setTextContent(null);
        for (Element operand : List.of(number("a", a), number("b", b))) {
            // The operands belong to other documents, so each is imported into the Numbers
            // element's document; appending one directly would fail with a wrong-document DOM
            // error.
            numbers.appendChild(numbers.getOwnerDocument().importNode(operand, true));
        }
        return numbers;
    }

    /** A subscriber that hands the Total of each notification to a queue. */
    static class TotalSubscriber extends AbstractSubscriber {
        /**
         * add throws when the ten slots are full, and the catch below only prints that exception,
         * so the total is dropped.
         */
        final BlockingQueue<String> totals = new ArrayBlockingQueue<>(10);

        TotalSubscriber(EventingClient client) {
            super(client);
        }

        @Override
        public void receiveNotification(SOAPMessage notification) {
            try {
                totals.add(XMLUtility.getChildText(notification.getSOAPBody(), new QName(NS, "Total")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With the argument "history", the client's SOAP traffic is also shown in a MessageHistoryDialog,
     * which stays open until it is closed.
     */
    static void showMessageHistory(SOAPMessenger messenger) throws Exception {
        MessageHistoryModel model = new MessageHistoryModel();
        // invokeAndWait makes sure the dialog is showing and observing the model before the
        // listener below can log any message.
        SwingUtilities.invokeAndWait(() -> {
            MessageHistoryDialog dialog = new MessageHistoryDialog(null);
            dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            // Closing the window or its OK button, which only hides it, ends the example.
            dialog.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosed(WindowEvent e) {
                    System.exit(0);
                }
            });
            dialog.addComponentListener(new ComponentAdapter() {
                @Override
                public void componentHidden(ComponentEvent e) {
                    System.exit(0);
                }
            });
            model.addObserver(dialog);
            dialog.setVisible(true);
        });
        // The envelope is turned into a string on the messenger's thread, while logMessage is
        // posted to the event dispatch thread so the Swing model only changes there.
        messenger.addMessageListener(event -> {
            String xml = XMLUtility.getNodeAsString(event.getEnvelope());
            String action = AbstractSOAPMessenger.getActionPath(event.getEnvelope());
            SwingUtilities.invokeLater(() -> model.logMessage(xml, event.isIncoming(), event.getEndpointURI(), action,
                    event.getTime()));
        });
    }

    public static void main(String[] args) throws Exception {
        // History is enabled only when the first argument is exactly "history".
        boolean history = args.length > 0 && "history".equals(args[0]);
        int status = 0;
        try {
            run("127.0.0.1", history);
        } catch (Exception e) {
            e.printStackTrace();
            status = 1;
        }
        // With history on and no error, main returns without exiting so the dialog keeps running
        // until its close handlers call System.exit(0); an error exits with 1 either way.
        if (!history || status != 0) {
            System.exit(status);
        }
    }

    static void run(String host, boolean history) throws Exception {

        // Host the device.
        DefaultDeployer deployer = new DefaultDeployer(DpwsVersion.DPWS_2006);
        deployer.start(host);
        // The "/calculator" path matches the registration path passed to registerDevice below.
        String endpoint = "http://" + host + ":" + deployer.getPort() + "/calculator";

        // Publish the WSDL with the service's endpoint address, and read it back from there.
        ServiceDescriptionServer descriptionServer = new ServiceDescriptionServer(host);
        descriptionServer.start();
        // The temporary file is deleted when the JVM exits.
        File template = File.createTempFile("Calculator", ".wsdl");
        template.deleteOnExit();
        Files.writeString(template.toPath(), WSDL, StandardCharsets.UTF_8);
        // The description server returns the URL where it published the document, and reading the
        // WSDL from that URL means the service description comes from the published copy.
        String wsdlUrl = descriptionServer.processWsdlTemplate(template.toURI().toURL(), template.toURI().toString(), endpoint, null);
        System.out.println("WSDL published at " + wsdlUrl);
        WSDLData wsdl = new WSDLReader().readWSDLFile(wsdlUrl);
        // The WSDL declares only CalculatorService, so the first entry is that service.
        Service wsdlService = wsdl.getServices().values().iterator().next();

        // DEVICE_TYPE is the type that discover searches for below.
        DeployedDevice device = new DefaultDeployedDevice(List.of(DEVICE_TYPE), List.of("urn:example:calculators"),
                new DeviceInfo("1.0", "42", Collections.singletonMap("en", "Example calculator")),
                new ModelInfo(Collections.singletonMap("en", "Example Ltd"), "http://example.org", "C-1",
                        "http://example.org/c1", "http://example.org/c1/ui", Collections.singletonMap("en", "Calculator")));
        device.getServices().put("calculator", new DefaultDeployedService(wsdlService, new CalculatorService(wsdlService)));
        deployer.registerDevice(device, "calculator");
        // Activation happens only after the device and its service are registered.
        deployer.setActivityStatus(true);

        // Discover it.
        SOAPMessenger messenger = SOAPMessengerSocketFactory.getSharedInstance().createMessenger();
        if (history) {
            showMessageHistory(messenger);
        }
        ServiceDiscovererSocket discoverer = new ServiceDiscovererSocket(host, SOAPMessengerSocketFactory.getSharedInstance());
        // Found devices go into a queue so the main thread can block on them with a timeout.
        BlockingQueue<DeviceData> found = new ArrayBlockingQueue<>(10);
        discoverer.addSearchListener(new SearchListener() {
            public void onDeviceFound(DeviceData d) {
                found.add(d);
            }
            public void onServiceFound(ServiceData s) {
            }
        });
        discoverer.start();
        // The search is by device type alone; no scopes are given.
        discoverer.discover(List.of(DEVICE_TYPE), null, false);
        // The method waits up to 15 seconds for the first device found, and any later ones stay in
        // the queue.
        DeviceData foundDevice = found.poll(15, TimeUnit.SECONDS);
        // A device with no services counts as not found, because get(0) below would fail on it.
        if (foundDevice == null || foundDevice.getServices().isEmpty()) {
            throw new IllegalStateException("The device was not found.");
        }
        System.out.println("Found device " + foundDevice.getUuid() + " at " + foundDevice.getDefaultTransportAddress()
                + ", friendly name " + foundDevice.getMetadata().getDeviceInfo().getFriendlyNames());
        // The hosted device offers one service, so the first entry is the calculator.
        ServiceData service = foundDevice.getServices().get(0);
        // The hosted service's metadata gives the WSDL by location; read it from there.
        service.getWsdlFrom(service.getDefaultWsdlURLString());
        System.out.println("Found service " + service.getServiceAddress() + ", WSDL " + service.getWsdlURL()
                + ", port types " + service.getService().getWsdlData().getPortTypes().keySet());

        // Subscribe to TotalChanged on both sinks.
        Operation totalChanged = service.getService().getWsdlData().getPortType(new QName(NS, "Calculator"))
                .getOperations().get("TotalChanged");
        // Both sinks send through the same messenger, so their subscription traffic also shows up
        // in the history dialog.
        EventingClient socketSink = EventingClientSocketFactory.getSharedInstance().createEventingClient(messenger, host, 0);
        EventingClient jettySink = EventingClientJettyFactory.getSharedInstance().createEventingClient(messenger, host, -1);
        socketSink.start(host);
        jettySink.start(host);
        TotalSubscriber socketSubscriber = new TotalSubscriber(socketSink);
        TotalSubscriber jettySubscriber = new TotalSubscriber(jettySink);
        // Both subscriptions are made before the first invocation, so the totals from every call
        // reach both queues.
        Subscription socketSubscription = socketSink.subscribeTo(service, totalChanged, 600, socketSubscriber);
        Subscription jettySubscription = jettySink.subscribeTo(service, totalChanged, 600, jettySubscriber);
        System.out.println("Subscribed at " + socketSink.getAddress() + " and " + jettySink.getAddress());

        // Invoke.
        ServiceInvoker invoker = new ServiceInvoker(messenger);
        invoker.initialize(service);
        // 2 + 3 returns 5.0, and the running total becomes 5.0 on both sinks.
        System.out.println("2 + 3 = " + invoker.invokeOperationWithPayload(ADD_ACTION, List.of(numbers(2, 3))));
        System.out.println("Total (socket sink): " + socketSubscriber.totals.poll(10, TimeUnit.SECONDS));
        // Each poll waits up to 10 seconds, and null is printed if no event arrives in time.
        System.out.println("Total (Jetty sink): " + jettySubscriber.totals.poll(10, TimeUnit.SECONDS));
        // 7 / 2 returns 3.5 and brings the total to 8.5; only the socket queue is read now, so the
        // Jetty queue keeps its 8.5.
        System.out.println("7 / 2 = " + invoker.invokeOperationWithPayload(DIVIDE_ACTION, List.of(numbers(7, 2))));
        System.out.println("Total (socket sink): " + socketSubscriber.totals.poll(10, TimeUnit.SECONDS));
        try {
            // The zero divisor returns a sender fault, which the invoker raises as
            // InvocationFault; the total stays 8.5 and no event is sent.
            invoker.invokeOperationWithPayload(DIVIDE_ACTION, List.of(numbers(1, 0)));
        } catch (InvocationFault fault) {
            System.out.println("1 / 0: fault " + fault.getFaultCode() + ": " + fault.getFaultString());
        }

        // This reads the 8.5 still queued from the division, because the failed call sent nothing.
        System.out.println("Total (Jetty sink): " + jettySubscriber.totals.poll(10, TimeUnit.SECONDS));
        // cancelSubscription returns the UnsubscribeResponse, or null when the request failed.
        System.out.println("Unsubscribed: " + (socketSink.cancelSubscription(socketSubscription) != null)
                + ", " + (jettySink.cancelSubscription(jettySubscription) != null));

        // Shutdown runs only when every step before it succeeded, since an exception leaves run
        // early and skips these stops.
        socketSink.stop();
        jettySink.stop();
        discoverer.stop();
        deployer.stop();
        descriptionServer.stop();
    }
}
