/*
 * Hosts DPWS devices and their services on one TCP server and announces them over UDP multicast.
 * registerDevice gives each device and each hosted service a URL path, stores them in the devices
 * and services maps keyed by that path, and sends a Hello when active. The UDP listener answers
 * Probe and Resolve messages with matches built from the same maps. The HTTP handler first tries
 * the subscription manager, then WS-Transfer Get and metadata GetMetadata, then the service
 * implementation. Endpoint URIs are built from the TCP server's host and port at registration
 * time, so registering after start gives the bound address; setActivityStatus(true) is needed
 * before probes get matches or HTTP requests are served.
 */
package fi.dalviria.pe.fast.ws.dpws.impl.deployment;

import fi.dalviria.pe.fast.orchestrationtools.utilities.communication.tcp.ResourceResolver;
import fi.dalviria.pe.fast.orchestrationtools.utilities.communication.tcp.socket.TCPMultiServerThread;
import fi.dalviria.pe.fast.orchestrationtools.utilities.communication.tcp.socket.TCPServerThreadFactory;
import fi.dalviria.pe.fast.orchestrationtools.utilities.communication.tcp.socket.TCPSocketServer;
import fi.dalviria.pe.fast.orchestrationtools.utilities.communication.udp.UDPMessageListener;
import fi.dalviria.pe.fast.orchestrationtools.utilities.communication.udp.UDPServer;
import fi.dalviria.pe.fast.orchestrationtools.utilities.communication.udp.socket.UDPServerSocket;
import fi.dalviria.pe.fast.orchestrationtools.utilities.dom.NamespaceContextImpl;
import fi.dalviria.pe.fast.orchestrationtools.utilities.dom.XMLUtility;
import fi.dalviria.pe.fast.orchestrationtools.utilities.string.QNameUtility;
import fi.dalviria.pe.fast.orchestrationtools.utilities.string.StringUtility;
import fi.dalviria.pe.fast.orchestrationtools.utilities.string.URIUtility;
import fi.dalviria.pe.fast.util.communications.http.HttpConstants;
import fi.dalviria.pe.fast.util.communications.soap.SOAPResponse;
import fi.dalviria.pe.fast.ws.constants.MetadataExchangeWsdlConstants;
import fi.dalviria.pe.fast.ws.constants.WSAddressingRecommendation;
import fi.dalviria.pe.fast.ws.constants.WSAddressingSubmission;
import fi.dalviria.pe.fast.ws.constants.WSDiscovery2005;
import fi.dalviria.pe.fast.ws.constants.WSDiscovery2009;
import fi.dalviria.pe.fast.ws.dpws.deployment.DeployedDevice;
import fi.dalviria.pe.fast.ws.dpws.deployment.DeployedService;
import fi.dalviria.pe.fast.ws.dpws.deployment.DeviceEndpoint;
import fi.dalviria.pe.fast.ws.dpws.deployment.RegistryEndpoint;
import fi.dalviria.pe.fast.ws.dpws.deployment.ServiceDeployer;
import fi.dalviria.pe.fast.ws.dpws.deployment.ServiceEndpoint;
import fi.dalviria.pe.fast.ws.dpws.deployment.ServiceImplementation;
import fi.dalviria.pe.fast.ws.dpws.vocabulary.DPWS_1_0_Constants;
import fi.dalviria.pe.fast.ws.dpws.vocabulary.DPWS_1_1_Constants;
import fi.dalviria.pe.fast.ws.eventing.SubscriptionManager;
import fi.dalviria.pe.fast.ws.impl.eventing.DefaultSubscriptionManager;
import fi.dalviria.pe.fast.ws.soap.AbstractSOAPMessenger;
import fi.dalviria.pe.fast.ws.soap.DefaultSOAPResponse;
import fi.dalviria.pe.fast.ws.soap.SOAPMessageBuilder;
import fi.dalviria.pe.fast.ws.soap.SOAPMessageBuilderDOMFactory;
import fi.dalviria.pe.fast.ws.soap.SOAPMessageBuilderFactory;
import fi.dalviria.pe.fast.ws.soap.WSEventingVersion;
import fi.dalviria.pe.fast.ws.soap.socket.DefaultSOAPHTTPResponse;
import fi.dalviria.pe.fast.ws.soap.socket.SOAPHTTPRequest;
import fi.dalviria.pe.fast.ws.soap.socket.SOAPHTTPResponse;
import fi.dalviria.pe.socrades.dpws.wsdltest.metadata.DeviceInfo;
import fi.dalviria.pe.socrades.dpws.wsdltest.metadata.ModelInfo;
import fi.dalviria.pe.socrades.dpws.wsdltest.util.DpwsVersion;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Service;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This default implementation of the ServiceDeployer interface deploys a number of registered
 * services on its TCP port. It also answers probes and resolves for the deployed devices and
 * announces them with hello and bye messages.
 * 
 * @see ServiceDeployer
 */
public class DefaultDeployer implements ServiceDeployer, TCPServerThreadFactory,
        UDPMessageListener<SOAPMessage>, ResourceResolver<RegistryEndpoint>
{

    /**
     * The logger is named after the package, so every class in the package that does the same
     * shares its configuration.
     */
    private static final Logger LOGGER
            = Logger.getLogger(
                    DefaultDeployer.class.
                            getPackage().getName());

    private static final String ADDRESS_TEMPLATE = "http://%s:%d%s";
    /**
     * The three prefixes are used only in the Resolve XPath expression and are bound to namespaces
     * in the constructor's namespace context.
     */
    private static final String WSD_PREFIX = "wsd";
    private static final String SOAP_PREFIX = "soap";
    private static final String WSA_PREFIX = "wsa";

    /**
     * Serves HTTP SOAP requests and also supplies the host name and port used to build every
     * endpoint URI and the context URL for resolving request URIs.
     */
    private TCPSocketServer tcpServer;

    /**
     * Carries the multicast discovery traffic; this deployer is registered as its only listener in
     * the constructor.
     */
    private UDPServer<SOAPMessage> udpServer;
    /**
     * Keyed by device path such as "/" plus a UUID, not by the full URI; getEndpoint and
     * formulateMetada look paths up here after services.
     */
    private Map<String, DeviceEndpoint> devices;
    /**
     * Gates Hello and Bye sending, Probe matching and HTTP serving; only setActivityStatus changes
     * it, and start and stop leave it alone.
     */
    private boolean active = false;
    /**
     * Keyed by service path; the same endpoint objects also sit in their device's hosted-services
     * map under the device's own service key.
     */
    private Map<String, ServiceEndpoint> services;
    /**
     * Shared by every service endpoint and given the first chance to answer each HTTP request.
     */
    private SubscriptionManager subscriptionManager;
    private SOAPMessageBuilder<SOAPMessage> messageBuilder;
    /**
     * This and the fields down to resolveMatchAction are set once in the constructor's switch from
     * the DPWS version, so the rest of the class stays version-neutral.
     */
    private String probeAction;
    private String helloAction;
    private String byeAction;
    private QName metadataVersionElement;
    private String discoveryUrn;
    private QName typesName;
    private QName scopesName;
    private QName byeName;
    private QName helloName;
    private QName xAddressName;
    private QName probeMatchesName;
    private QName probeMatchName;
    private QName endpointRefName;
    private QName addressName;
    private QName thisModelName;
    private QName thisDeviceName;
    private QName manufacturerName;
    private QName modelName;
    private QName manufacturerUrlName;
    private QName modelNumberName;
    private QName modelUrlName;
    private QName presentationUrlName;
    private QName friendlyNameName;
    private QName firmwareVersionName;
    private QName serialNumberName;
    private QName relationShipName;
    private QName hostedName;
    private QName dpwsTypesName;
    private QName serviceIdName;
    private QName resolveMatchName;
    private String modelDialect;
    private String deviceDialect;
    private String relationshipDialect;
    private String deviceType;
    private String typeAttributeName;
    private String hostTypeUri;
    private String probeMatchesAction;
    private String resolveAction;
    private String resolveMatchAction;

    /**
     * Carries the namespace context set up in the constructor and is used only to read the address
     * out of Resolve messages.
     */
    private XPath xPath;
    /**
     * Passed to every HTTP response built here; nothing in this class adds entries.
     */
    private Map<String, String> headers = new HashMap<>();

    /**
     * Creates a new deployer for DPWS 2006.
     */
    public DefaultDeployer() {
        // Delegates to the versioned constructor.
        this(DpwsVersion.DPWS_2006);
    }

    /**
     * Creates a new deployer for a certain version of DPWS. The WS-Addressing version, constants
     * and schemas used by the services are adapted to this DPWS version.
     * 
     * @param dpwsVersion DPWS version used by this deployer.
     */
    public DefaultDeployer(final DpwsVersion dpwsVersion)
    {
        this.devices = new HashMap<>();
        this.services = new HashMap<>();
        // The TCP server receives this deployer as its thread factory, so createServerThread is
        // called for each accepted connection.
        this.tcpServer = new TCPSocketServer(this);

        this.udpServer = (UDPServer) new UDPServerSocket();
        // From here on, handleMessage(SOAPMessage, ...) receives every UDP message the server
        // reads.
        this.udpServer.registerListener(this);

        SOAPMessageBuilderFactory<SOAPMessage> messageBuilderFactory =
                SOAPMessageBuilderDOMFactory.getSharedInstance();

        // The builder is chosen by the WS-Addressing version that belongs to the DPWS version,
        // which fixes the addressing headers of every message built later.
        this.messageBuilder = messageBuilderFactory.getBuilder(dpwsVersion.getWSAVersion());

        // The eventing version is the same for both DPWS versions.
        WSEventingVersion eventingVersion = WSEventingVersion.WSE_SUBMISSION;

        // Both branches assign the same set of fields, so no version-dependent name is left null
        // for a supported version.
        switch (dpwsVersion)
        {
            case DPWS_2006:

                this.probeAction = "http://schemas.xmlsoap"
                        + ".org/ws/2005/04/discovery/Probe";

                this.helloAction = "http://schemas.xmlsoap"
                        + ".org/ws/2005/04/discovery/Hello";

                this.byeAction = "http://schemas.xmlsoap"
                        + ".org/ws/2005/04/discovery/Bye";

                this.probeMatchesAction = "http://schemas.xmlsoap"
                        + ".org/ws/2005/04/discovery/ProbeMatches";

                this.resolveAction = "http://schemas.xmlsoap"
                        + ".org/ws/2005/04/discovery/Resolve";

                this.resolveMatchAction = "http://schemas.xmlsoap"
                        + ".org/ws/2005/04/discovery/ResolveMatches";

                this.metadataVersionElement =
                        WSDiscovery2005.Schema.METADATA_VERSION_ELEM;

                // Used as the addressing destination of Hello and Bye messages.
                this.discoveryUrn = "urn:schemas-xmlsoap-org:ws:2005:04:discovery";
                this.helloName = WSDiscovery2005.Schema.HELLO_ELEM;
                this.byeName = WSDiscovery2005.Schema.BYE_ELEM;
                this.xAddressName = WSDiscovery2005.Schema.XADDRS_ELEM;
                this.scopesName = WSDiscovery2005.Schema.SCOPES_ELEM;
                this.typesName = WSDiscovery2005.Schema.TYPES_ELEM;
                this.probeMatchesName =
                        WSDiscovery2005.Schema.PROBE_MATCHES_ELEM;
                this.resolveMatchName =
                        WSDiscovery2005.Schema.RESOLVE_MATCHES_ELEM;
                this.probeMatchName =
                        WSDiscovery2005.Schema.PROBE_MATCH_ELEM;
                this.thisModelName = DPWS_1_0_Constants.THISMODEL_ELEM;
                this.thisDeviceName = DPWS_1_0_Constants.THISDEVICE_ELEM;

                this.manufacturerName =
                        DPWS_1_0_Constants.MANUFACTURER_ELEM;
                this.modelName = DPWS_1_0_Constants.MODELNAME_ELEM;
                this.manufacturerUrlName =
                        DPWS_1_0_Constants.MANUFACTURERURL_ELEM;

                this.modelNumberName = DPWS_1_0_Constants.MODELNUMBER_ELEM;
                this.modelUrlName = DPWS_1_0_Constants.MODELURL_ELEM;
                this.presentationUrlName =
                        DPWS_1_0_Constants.PRESENTATIONURL_ELEM;
                this.friendlyNameName = DPWS_1_0_Constants.FRIENDLYNAME_ELEM;
                this.firmwareVersionName =
                        DPWS_1_0_Constants.FIRMWAREVERSION_ELEM;

                this.serialNumberName = DPWS_1_0_Constants.SERIALNUMBER_ELEM;
                this.relationShipName = DPWS_1_0_Constants.RELATIONSHIP_ELEM;
                this.hostedName = DPWS_1_0_Constants.HOSTED_ELEM;
                this.dpwsTypesName = DPWS_1_0_Constants.TYPES_ELEM;
                this.serviceIdName = DPWS_1_0_Constants.SERVICEID_ELEM;
                // DPWS 2006 endpoint references use the WS-Addressing submission namespace; the
                // 2009 branch uses the recommendation namespace instead.
                this.endpointRefName = WSAddressingSubmission.ENDPOINTREFERENCE_ELEM;
                this.addressName = WSAddressingSubmission.ADDRESS_ELEM;
                this.deviceType = "Device";
                this.typeAttributeName = "Type";
                this.hostTypeUri = "http://schemas.xmlsoap.org/ws/2006/02/devprof/host";
                this.modelDialect = "http://schemas.xmlsoap.org/ws/2006/02/devprof/ThisModel";
                this.deviceDialect = "http://schemas.xmlsoap.org/ws/2006/02/devprof/ThisDevice";
                this.relationshipDialect = "http://schemas.xmlsoap.org/ws/2006/02/devprof/Relationship";
                
                break;
            case DPWS_2009:
                this.probeAction = "http://docs.oasis-open"
                        + ".org/ws-dd/ns/discovery/2009/01/Probe";

                this.helloAction = "http://docs.oasis-open"
                        + ".org/ws-dd/ns/discovery/2009/01/Hello";

                this.byeAction = "http://docs.oasis-open"
                        + ".org/ws-dd/ns/discovery/2009/01/Bye";

                this.probeMatchesAction = "http://docs.oasis-open"
                        + ".org/ws-dd/ns/discovery/2009/01/ProbeMatches";

                this.resolveAction = "http://docs.oasis-open"
                        + ".org/ws-dd/ns/discovery/2009/01/Resolve";

                this.resolveMatchAction = "http://docs.oasis-open"
                        + ".org/ws-dd/ns/discovery/2009/01/ResolveMatches";

                this.metadataVersionElement =
                        WSDiscovery2009.Schema.METADATA_VERSION_ELEM;

                this.discoveryUrn
                        = "urn:docs-oasis-open-org:ws-dd:ns:discovery:2009:01";
                this.helloName = WSDiscovery2009.Schema.HELLO_ELEM;
                this.byeName = WSDiscovery2009.Schema.BYE_ELEM;
                this.xAddressName = WSDiscovery2009.Schema.XADDRS_ELEM;
                this.scopesName = WSDiscovery2009.Schema.SCOPES_ELEM;
                this.typesName = WSDiscovery2009.Schema.TYPES_ELEM;
                this.probeMatchesName =
                        WSDiscovery2009.Schema.PROBE_MATCHES_ELEM;
                this.resolveMatchName =
                        WSDiscovery2009.Schema.RESOLVE_MATCHES_ELEM;
                this.probeMatchName =
                        WSDiscovery2009.Schema.PROBE_MATCH_ELEM;
                this.thisModelName = DPWS_1_1_Constants.THISMODEL_ELEM;
                this.thisDeviceName = DPWS_1_1_Constants.THISDEVICE_ELEM;

                this.manufacturerName =
                        DPWS_1_1_Constants.MANUFACTURER_ELEM;
                this.modelName = DPWS_1_1_Constants.MODELNAME_ELEM;
                this.manufacturerUrlName =
                        DPWS_1_1_Constants.MANUFACTURERURL_ELEM;
                this.modelNumberName = DPWS_1_1_Constants.MODELNUMBER_ELEM;
                this.modelUrlName = DPWS_1_1_Constants.MODELURL_ELEM;
                this.presentationUrlName =
                        DPWS_1_1_Constants.PRESENTATIONURL_ELEM;
                this.friendlyNameName = DPWS_1_1_Constants.FRIENDLYNAME_ELEM;
                this.firmwareVersionName =
                        DPWS_1_1_Constants.FIRMWAREVERSION_ELEM;
                this.serialNumberName = DPWS_1_1_Constants.SERIALNUMBER_ELEM;
                this.relationShipName = DPWS_1_1_Constants.RELATIONSHIP_ELEM;
                this.hostedName = DPWS_1_1_Constants.HOSTED_ELEM;
                this.dpwsTypesName = DPWS_1_1_Constants.TYPES_ELEM;
                this.serviceIdName = DPWS_1_1_Constants.SERVICEID_ELEM;
                this.endpointRefName = WSAddressingRecommendation.ENDPOINTREFERENCE_ELEM;
                this.addressName = WSAddressingRecommendation.ADDRESS_ELEM;
                this.deviceType = "Device";
                this.typeAttributeName = "Type";
                this.hostTypeUri = "http://docs.oasis-open.org/ws-dd/ns/dpws/2009/01/host";
                this.modelDialect = "http://docs.oasis-open.org/ws-dd/ns/dpws/2009/01/ThisModel";
                this.deviceDialect = "http://docs.oasis-open.org/ws-dd/ns/dpws/2009/01/ThisDevice";
                this.relationshipDialect = "http://docs.oasis-open.org/ws-dd/ns/dpws/2009/01/Relationship";

                break;
            // Any other DpwsVersion constant is rejected here, before the XPath and subscription
            // setup.
            default:
                throw new IllegalArgumentException("Unsupported DPWS version " + dpwsVersion + "!");
        }

        XPathFactory xFactory = XPathFactory.newInstance();
        this.xPath = xFactory.newXPath();
        NamespaceContextImpl nsContext = new NamespaceContextImpl();
        // The envelope prefix is bound to SOAP 1.2 only, matching the SOAP 1.2 messages this class
        // builds.
        nsContext.addNamespaceMapping(SOAP_PREFIX, SOAPConstants.URI_NS_SOAP_1_2_ENVELOPE);
        // Binding wsa to the namespace of the chosen address element makes the Resolve expression
        // match only endpoint references of this version's addressing namespace.
        nsContext.addNamespaceMapping(WSA_PREFIX, this.addressName.getNamespaceURI());
        // wsd gets the discovery namespace of the selected version, so a Resolve element from the
        // other discovery version does not match.
        nsContext.addNamespaceMapping(WSD_PREFIX, this.probeMatchesName.getNamespaceURI());
        this.xPath.setNamespaceContext(nsContext);

        this.subscriptionManager = new DefaultSubscriptionManager(eventingVersion);

    }

    @Override
    public synchronized String registerDevice(final DeployedDevice device)
    {
        // With no paths given, every hosted service receives a random path.
        return this.registerDevice(device, new String[0]);
    }

    /**
     * Like the one-argument overload, this method is synchronized with the other methods that
     * change the maps.
     */
    @Override
    public synchronized String registerDevice(final DeployedDevice device, final String... servicePaths)
    {

        // A random path is created for the device endpoint
        String devicePath = createRandomPath();

        // Every registered device is advertised with the Device type in the DPWS types namespace,
        // written with prefix "wsdp", so Hello and ProbeMatch Types include it.
        device.addType(new QName(this.dpwsTypesName.getNamespaceURI(), this.deviceType, "wsdp"));
        // The device URI is fixed now from the TCP server's current host and port; it is not
        // rebuilt if the server later binds elsewhere.
        String endpointUri = getEndpointAddress(devicePath);
        DeviceEndpoint deviceEndpoint =
                new DefaultDeviceEndpoint(endpointUri, device);
        // Counts only the given paths that have been used; paths are paired with services in the
        // iteration order of getServices().
        int serviceIdx = 0;

        for (Map.Entry<String, DeployedService> service : device.getServices().entrySet())
        {

            String servicePath = null;
            // A null entry is not skipped: the index stays on it, so that service and every later
            // one get random paths.
            if (serviceIdx < servicePaths.length && servicePaths[serviceIdx] != null)
            {
                servicePath = servicePaths[serviceIdx++];
                if (!servicePath.startsWith("/"))
                {
                    servicePath = "/" + servicePath;
                }
            }
            else
            {
                servicePath = createRandomPath();
            }

            String serviceEndPointUri = getEndpointAddress(servicePath);

            ServiceEndpoint serviceEndpoint =
                    new DefaultServiceEndpoint(serviceEndPointUri, this.subscriptionManager, service.getValue());
            // The hosted-services key is the device's own service key, which later becomes the
            // ServiceId in device metadata; the services map uses the path instead, and a repeated
            // path replaces the earlier service there.
            deviceEndpoint.getHostedServices().put(service.getKey(), serviceEndpoint);
            this.services.put(servicePath, serviceEndpoint);
        }

        this.devices.put(devicePath, deviceEndpoint);

        // When inactive, no Hello is sent now; setActivityStatus(true) announces all stored
        // devices later.
        if (this.active)
        {
            sendHelloMessages(
                    Arrays.asList(deviceEndpoint));
        }
        // The returned path is the key deregisterDevice expects.
        return devicePath;
    }

    private String createRandomPath()
    {
        // A leading "/" plus a random UUID string, so the result can go straight into
        // ADDRESS_TEMPLATE.
        return "/" + UUID.randomUUID().toString();
    }

    @Override
    public synchronized void deregisterDevice(final String devicePath)
    {

        // The path must be one returned by registerDevice; an unknown path yields null here and
        // the loop below throws NullPointerException.
        DeviceEndpoint device = this.devices.get(devicePath);

        for (ServiceEndpoint service : device.getHostedServices().values())
        {
            String endpointUri = service.getEndpointUri();
            // The path is taken back out of the endpoint URI because the services map is keyed by
            // path, not by URI.
            String servicePath = URIUtility.getPath(endpointUri);
            // Subscriptions are ended while the service is still known, keyed by the same endpoint
            // URI the subscription manager received in handleMessage.
            this.subscriptionManager.terminateSubscriptions(endpointUri);
            this.services.remove(servicePath);
        }

        this.devices.remove(devicePath);

        // The device is already out of the map, so a concurrent Probe cannot match it once the Bye
        // goes out.
        if (this.active)
        {
            sendByeMessages(
                    Arrays.asList(device));
        }
    }

    @Override
    public boolean start(final String hostAddress)
    {
        // Delegates with port 0.
        return start(hostAddress, 0);
    }

    @Override
    public boolean start(final String hostAddress, int port)
    {
        // A negative result means the TCP server did not start, and nothing else is started.
        int tcpPort = this.tcpServer.start(hostAddress, port);

        if (tcpPort < 0)
        {
            return false;
        }

        int udpPort = this.udpServer.start(hostAddress, port);

        if (udpPort > 0)
        {
            this.udpServer.joinGroup("239.255.255.250", 3702);
        }

        // Once TCP is up, the outcome depends only on UDP; a UDP result of 0 or below counts as
        // failure.
        boolean success = udpPort > 0;

        if (success)
        {
            LOGGER.info(this.getClass().getSimpleName() + " started in "
                    + this.tcpServer.getHostName() + " in port "
                    + this.tcpServer.getPort());
        }

        else
        {
            // On UDP failure, stop also shuts down the TCP server started above.
            this.stop();
        }

        return success;
    }

    @Override
    public void stop()
    {

        // Byes and subscription termination happen only when active; active itself stays true, so
        // a later start does not resend Hellos unless setActivityStatus is toggled.
        if (this.active)
        {
            this.subscriptionManager.terminateAllSubscriptions();

            //Cancel all devices
            sendByeMessages(this.devices.values());

        }

        //Cancel Services
        this.services.values().parallelStream()
                .forEach(service ->
                        service.getService().getServiceImplementation().cleanUp()
                );

        // Every registered service's cleanUp has run, on parallel threads, before the servers
        // close; the maps are not cleared, so registrations survive a restart.
        this.tcpServer.stop();
        this.udpServer.stop();
    }

    @Override
    public TCPMultiServerThread createServerThread(final Socket socket,
            final TCPSocketServer server)
    {
        // Each accepted connection gets its own thread object, which is handed this deployer.
        return new RegistryTCPServerThread(socket, server, this);
    }

    @Override
    public synchronized void setActivityStatus(boolean activated)
    {
        // Returning early keeps a repeated call from sending a second round of Hellos or Byes.
        if (this.active == activated)
        {
            return;
        }

        // Hellos are sent before active becomes true and Byes while it is still true; because this
        // and getMatchingDevices share the lock, no Probe is matched between the messages and the
        // flag change.
        if (activated)
        {
            sendHelloMessages(this.devices.values());
        }

        else
        {
            sendByeMessages(this.devices.values());
        }

        // Set last, so the flag changes only after every announcement has been attempted.
        this.active = activated;
    }

    /**
     * Sends one multicast Bye per device; a failure for one device is printed and the loop goes on
     * with the next.
     */
    private synchronized void sendByeMessages(Collection<DeviceEndpoint> list)
    {
        for (DeviceEndpoint device : list)
        {

            // Bye and Hello are addressed to the discovery URN rather than to a particular
            // receiver.
            SOAPMessage bye =
                    this.messageBuilder.createOperationRequestWithContent(this.byeAction,
                    false, SOAPConstants.URI_NS_SOAP_1_2_ENVELOPE,
                    this.discoveryUrn, null);

            SOAPPart soapPart = bye.getSOAPPart();
            try
            {
                SOAPBody body = soapPart.getEnvelope().getBody();
                SOAPElement byeElement = body.addChildElement(this.byeName);
                SOAPElement eprElement = byeElement.addChildElement(this.endpointRefName);
                SOAPElement addressElement = eprElement.addChildElement(this.addressName);
                String uuid = device.getAddress();
                // The Bye carries only the endpoint reference address, which is
                // device.getAddress(), not the HTTP endpoint URI.
                addressElement.setTextContent(uuid);
                this.udpServer.send(bye, "239.255.255.250", 3702, true);
            }
            catch (SOAPException | IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mirrors sendByeMessages but fills the Hello with the full device description from
     * addDeviceInfo.
     */
    private synchronized void sendHelloMessages(Collection<DeviceEndpoint> collection)
    {

        for (DeviceEndpoint device : collection)
        {
            SOAPMessage hello =
                    this.messageBuilder.
                            createOperationRequestWithContent(
                                    this.helloAction, false,
                                    SOAPConstants.URI_NS_SOAP_1_2_ENVELOPE, this.discoveryUrn, null);

            SOAPPart soapPart = hello.getSOAPPart();
            try
            {
                SOAPBody body = soapPart.getEnvelope().getBody();
                SOAPElement helloElement = body.addChildElement(this.helloName);
                addDeviceInfo(helloElement, device);
                this.udpServer.send(hello, "239.255.255.250", 3702, true);
            }
            catch (SOAPException | IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes EndpointReference, optional Types, optional Scopes, XAddrs and MetadataVersion, in
     * that order, into the given parent; Hello, ProbeMatch and ResolveMatch all share this layout.
     */
    private void addDeviceInfo(SOAPElement helloElement, DeviceEndpoint device) throws SOAPException
    {
        StringBuilder builder = new StringBuilder();
        SOAPElement eprElement = helloElement.addChildElement(this.endpointRefName);
        SOAPElement addressElement = eprElement.addChildElement(this.addressName);
        DeployedDevice registryDevice = device.getDevice();
        List<QName> types = registryDevice.getTypes();
        List<String> scopes = registryDevice.getScopes();

        // The endpoint reference holds device.getAddress(); the HTTP URI goes into XAddrs below.
        addressElement.setTextContent(device.getAddress());

        // An empty type list leaves out the Types element rather than writing an empty one.
        if (!types.isEmpty())
        {
            SOAPElement typesElement = helloElement.addChildElement(this.typesName);

            for (int i = 0; i < types.size(); i++)
            {
                QName type = types.get(i);
                // getPrefix may add a namespace declaration to the Types element so that each
                // qualified name in its text resolves.
                String typePrefix = getPrefix(type, typesElement);
                // Two types, Device in the DPWS namespace and Foo in a namespace bound to x,
                // produce the text "wsdp:Device x:Foo".
                builder.append(typePrefix + ":" + type.getLocalPart());
                if (i < types.size() - 1)
                {
                    builder.append(" ");
                }
            }
            typesElement.addTextNode(builder.toString());
        }

        // The builder is reused for scopes, so the type text must be cleared first.
        builder.setLength(0);

        if (!scopes.isEmpty())
        {
            SOAPElement scopesElement = helloElement.addChildElement(this.scopesName);

            for (int i = 0; i < scopes.size(); i++)
            {
                String scope = scopes.get(i);
                // Scopes are written as given, separated by single spaces.
                builder.append(scope);
                if (i < scopes.size() - 1)
                {
                    builder.append(" ");
                }
            }
            scopesElement.addTextNode(builder.toString());
        }
        SOAPElement xaddressElement = helloElement.addChildElement(this.xAddressName);
        // Exactly one transport address is advertised: the device's HTTP endpoint URI.
        xaddressElement.setTextContent(device.getEndpointUri());

        SOAPElement metadataElement = helloElement.addChildElement(this.metadataVersionElement);
        // The metadata version comes from the deployed device each time a message is built.
        metadataElement.setTextContent(Integer.toString(device.getDevice().getMetadataVersion()));
    }

    /**
     * Returns a prefix under which the type's namespace is visible on the element, declaring one
     * on the element if needed. An in-scope prefix is reused; otherwise the type's own prefix is
     * used unless it is empty or already bound, in which case the first unbound one of "ns0",
     * "ns1", ... is chosen.
     */
    public static String getPrefix(QName type, SOAPElement typesElement) throws SOAPException
    {
        String namespaceURI = type.getNamespaceURI();
        String prefix = typesElement.lookupPrefix(namespaceURI);
        String typePrefix = type.getPrefix();

        // lookupPrefix returns null when no in-scope prefix is bound to this namespace.
        if (prefix != null)
            return prefix;

        // An already bound own prefix would point at a different namespace, since lookupPrefix
        // found none for this one, so a fresh prefix is needed.
        if (typePrefix.isEmpty() || typesElement.lookupNamespaceURI(typePrefix) != null)
        {
            //look for a ns<number> prefix.
            int number = 0;

            //Find a prefix that is not yet declared in scope
            do
            {
                // If "ns0" and "ns1" are bound, the loop stops at "ns2".
                prefix = "ns" + (number++);
            } while (typesElement.lookupNamespaceURI(prefix) != null);

        }
        else
        {
            prefix = typePrefix;
        }
        // The declaration goes on the passed element, so later calls on the same element find it
        // through lookupPrefix and do not declare it again.
        typesElement.addNamespaceDeclaration(prefix, namespaceURI);

        return prefix;
    }

    private String getEndpointAddress(String parh)
    {
        String hostName = this.tcpServer.getHostName();
        int port = this.tcpServer.getPort();
        // The result depends on the TCP server's state at call time.
        return String.format(ADDRESS_TEMPLATE, hostName, port, parh);
    }

    @Override
    public int getPort()
    {
        return this.tcpServer.getPort();
    }

    @Override
    public void handleMessage(final SOAPMessage message, final int sourcePort,
            final String sourceAddress, final int destinationPort,
            final String destinationAddress)
    {

        // Only the action value decides the handling; actions of the other discovery version fall
        // through to the log line.
        String actionPath = AbstractSOAPMessenger.getActionPath(message);

        if (this.probeAction.equals(actionPath))
        {
            handleProbe(message, sourcePort, sourceAddress, destinationPort,
                    destinationAddress);
        }
        else
        {
            if (this.resolveAction.equals(actionPath))
            {
                handleResolve(message, sourcePort, sourceAddress, destinationPort,
                        destinationAddress);
            }
            else
            {
                LOGGER.info("Ignoring UDP message with action '" + actionPath + "'.");
            }
        }
    }

    /**
     * Holds the deployer lock for the lookup and the reply, so the devices map cannot change
     * during the scan.
     */
    private synchronized void handleResolve(final SOAPMessage message,
            final int sourcePort,
            final String sourceAddress, final int destinationPort,
            final String destinationAddress)
    {
        LOGGER.info(
                "Processing a Resolve from " + sourceAddress + " port " + sourcePort + "...");

        // The address of the endpoint reference in the Resolve element; when nothing matches,
        // evaluate returns an empty string and no device is found.
        String expression = "//"
+ WSD_PREFIX + ":Resolve"
                + "/"
+ WSA_PREFIX + ":" + this.endpointRefName.getLocalPart()
                + "/"
+ WSA_PREFIX + ":" + this.addressName.getLocalPart()
                + "/" + "text()";

        try
        {

            Node envelope = message.getSOAPPart().getEnvelope();

            // With the wsd and wsa bindings from the constructor, the expression reads the text of
            // Resolve/EndpointReference/Address in the selected discovery and addressing
            // namespaces.
            String address = this.xPath.evaluate(expression, envelope);

            // Unlike Probe matching, this lookup does not consult the active flag.
            for (DeviceEndpoint device : this.devices.values())
            {
                // Hello and Bye messages advertise device.getAddress() as the endpoint reference.
                if (device.getAddress().equals(address))
                {
                    sendResolveMatch(device, sourceAddress, sourcePort);
                    // Only the first device with that address is answered.
                    break;
                }
            }

        }
        catch (XPathExpressionException | SOAPException e)
        {
            // A parse or SOAP error is only printed; the requester receives no reply.
            e.printStackTrace();
        }
    }

    /**
     * Replies by unicast with a ResolveMatches element holding one ResolveMatch; the addressing
     * destination is the anonymous WS-Addressing URI.
     */
    private void sendResolveMatch(final DeviceEndpoint device,
            String sourceAddress, int sourcePort)
    {
        SOAPMessage message =
                this.messageBuilder.
                        createOperationRequestWithContent(this.resolveMatchAction,
                        false, SOAPConstants.URI_NS_SOAP_1_2_ENVELOPE,
                        "http://www.w3.org/2005/08/addressing/anonymous", null);

        URL serviceUrl = null;

        try
        {
            serviceUrl = new URL("http", sourceAddress, sourcePort, "");
        }
        catch (MalformedURLException e)
        {
            throw new IllegalArgumentException(e);
        }
        String serviceAddress = serviceUrl.toString();
        try
        {
            SOAPPart soapPart = message.getSOAPPart();
            SOAPEnvelope envelope = soapPart.getEnvelope();
            SOAPBody body = envelope.getBody();
            SOAPElement matchesElement = body.addChildElement(this.resolveMatchName);
            // The ResolveMatch element takes its namespace and prefix from the ResolveMatches
            // name, so both share one discovery namespace.
            SOAPElement matchElement = matchesElement.addChildElement(
                    new QName(this.resolveMatchName.getNamespaceURI(), "ResolveMatch",
                            this.resolveMatchName.getPrefix()));

            addDeviceInfo(matchElement, device);
            // The reply goes back to the sender's address and port, not to the multicast group.
            this.udpServer.send(message, sourceAddress, sourcePort, false);
        }
        catch (SOAPException | IOException e)
        {
            LOGGER.severe("Failed to send resolve matche to " + serviceAddress + ": " + e);
        }
    }

    /**
     * Reads the requested types and scopes from the message body, matches them against the
     * registered devices and replies; only the first Types and first Scopes elements are used.
     */
    private void handleProbe(final SOAPMessage message, final int sourcePort,
            final String sourceAddress, final int destinationPort,
            final String destinationAddress)
    {
        LOGGER.info(
                "Processing a Probe from " + sourceAddress + " port " + sourcePort + "...");
        SOAPEnvelope envelope = null;

        try
        {
            envelope = message.getSOAPPart().getEnvelope();
        }
        catch (SOAPException e)
        {
            e.printStackTrace();
            // Without an envelope there is nothing to read, so no reply is sent.
            return;
        }

        // The Body is found with "*" as the namespace argument, and Types and Scopes are then
        // searched anywhere below it.
        Element body = XMLUtility.getChildElementByName(envelope, "*", "Body");
        List<Element> typesElements =
                XMLUtility.getDescendantElementsByName(body, this.typesName);
        List<QName> types = getQNames(typesElements);
        List<Element> scopesElements =
                XMLUtility.getDescendantElementsByName(body, this.scopesName);
        List<String> scopes = getUris(scopesElements);
        // Empty lists match every device, because containsAll of an empty list is true; so a Probe
        // without Types or Scopes is answered with all devices while active.
        Collection<DeviceEndpoint> matches = getMatchingDevices(types, scopes);

        sendProbeMatches(matches, sourceAddress, sourcePort, message);
    }

    private void sendProbeMatches(final Collection<DeviceEndpoint> matches, String sourceAddress,
            int sourcePort, SOAPMessage request)
    {

        // No reply at all is sent when nothing matches.
        if (matches.isEmpty())
        {
            LOGGER.info("No matches for Probe in registry.");
            return;
        }

        // The random pause happens only when there is something to send.
        performDelay();

        // The Probe is passed to the builder together with the ProbeMatches action.
        SOAPMessage message =
                this.messageBuilder.
                        createMessage(this.probeMatchesAction,
                                null, request, null);

        URL serviceUrl = null;

        try
        {
            serviceUrl = new URL("http", sourceAddress, sourcePort, "");
        }
        catch (MalformedURLException e)
        {
            throw new IllegalArgumentException(e);
        }
        String serviceAddress = serviceUrl.toString();
        try
        {
            SOAPPart soapPart = message.getSOAPPart();
            SOAPEnvelope envelope = soapPart.getEnvelope();
            SOAPBody body = envelope.getBody();
            // One ProbeMatches element holds one ProbeMatch per matching device.
            SOAPElement matchesElement = body.addChildElement(this.probeMatchesName);

            for (DeviceEndpoint match : matches)
            {
                SOAPElement matchElement = matchesElement.addChildElement(this.probeMatchName);
                addDeviceInfo(matchElement, match);
            }
            this.udpServer.send(message, sourceAddress, sourcePort, false);
        }
        catch (SOAPException | IOException e)
        {
            LOGGER.severe("Failed to send probe matches to " + serviceAddress + ": " + e);
        }
    }

    private void performDelay()
    {
        try
        {
            // Math.random() is in [0, 1), so the sleep is 0 to 499 ms; an interruption is printed
            // and the reply is sent at once.
            Thread.sleep((long) (Math.random() * 500.0));
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * A device matches only if its types contain every requested type and its scopes contain every
     * requested scope.
     */
    private synchronized Collection<DeviceEndpoint> getMatchingDevices(
            final List<QName> types, final List<String> scopes)
    {
        List<DeviceEndpoint> matches = new ArrayList<>();

        // Returning an empty list while inactive makes sendProbeMatches send nothing.
        if (!this.active)
        {
            return matches;
        }

        for (DeviceEndpoint device : this.devices.values())
        {
            DeployedDevice registryDevice = device.getDevice();

            // QName equality uses namespace and local part but ignores the prefix, so "x:Device"
            // matches the registered "wsdp:Device" when x is bound to the same namespace. Scopes
            // are compared as whole strings.
            if (registryDevice.getTypes().containsAll(types)
                    && registryDevice.getScopes().containsAll(scopes))
            {
                matches.add(device);
            }
        }
        return matches;
    }

    private List<String> getUris(List<Element> scopesElements)
    {

        if (!scopesElements.isEmpty())
        {
            // Only the first Scopes element is read; any others are ignored.
            Element scopesElement = scopesElements.get(0);
            String uriString = scopesElement.getTextContent();

            if (uriString != null)
            {
                String[] uris = StringUtility.getTokens(uriString);
                // Arrays.asList gives a fixed-size list backed by the token array.
                return Arrays.asList(uris);
            }
        }
        // No element or no text gives an empty list, which matches every device.
        return Collections.emptyList();
    }

    /**
     * Turns the first Types element's text into qualified names, resolving each token's prefix
     * against the namespaces in scope at that element.
     */
    private List<QName> getQNames(List<Element> typesElements)
    {
        if (typesElements.isEmpty())
        {
            return Collections.emptyList();
        }

        List<QName> result = new ArrayList<>();
        Element typesElement = typesElements.get(0);
        String typesString = typesElement.getTextContent();

        if (typesString != null)
        {
            String[] tokens = StringUtility.getTokens(typesString);

            for (String token : tokens)
            {
                String localName = QNameUtility.getLocalName(token);
                String prefix = QNameUtility.getPrefix(token);
                // An unbound prefix yields a null namespace URI, which QName turns into the empty
                // namespace, so such a type matches no namespaced device type.
                String namespaceURI = typesElement.lookupNamespaceURI(prefix);
                result.add(new QName(namespaceURI, localName, prefix));
            }
        }
        return result;
    }

    /**
     * Answers HTTP SOAP requests in a fixed order: subscription manager, then Get and GetMetadata,
     * then the service implementation found by path; a null at each step passes the request on.
     * Any exception is answered with a receiver fault.
     */
    @Override
    public SOAPHTTPResponse handleMessage(final SOAPHTTPRequest message,
            final int sourcePort, final String sourceAddress,
            final int destinationPort, final String destinationAddress)
    {

        String requestUri = message.getRequestURI();
        String absoluteUri = resolveUri(requestUri);
        RegistryEndpoint endpoint = resolveResource(requestUri);
        SOAPResponse response = null;
        SOAPHTTPResponse responseHttpMessage = null;

        try
        {
            // Requests are refused while inactive or when the path maps to no device or service.
            if (!this.active || (endpoint == null))
            {
                SOAPMessage responseMessage = this.messageBuilder.
                        createFaultMessage(message.getSoapMessage(), SOAPConstants.SOAP_SENDER_FAULT,
                                "Resource '" + absoluteUri + "' not found!");

                response = new DefaultSOAPResponse(responseMessage);
            }
            else
            {
                SOAPEnvelope envelope = null;
                envelope = message.getSoapMessage().getSOAPPart().getEnvelope();
                SOAPMessage responseMessage = null;
                String actionPath = AbstractSOAPMessenger.getActionPath(envelope);

                // The subscription manager sees every request first, identified by the endpoint
                // URI; a null result means it did not handle it.
                response = this.subscriptionManager.serveRequest(
                        message.getSoapMessage(),
                        endpoint.getEndpointUri(), actionPath);

                // The null check comes first because a switch on a null String throws
                // NullPointerException.
                if (response == null && actionPath != null)
                {
                    switch (actionPath)
                    {
                        // WS-Transfer Get and metadata GetMetadata are both answered with the same
                        // Metadata content, for device and service endpoints alike.
                        case "http://schemas.xmlsoap.org/ws/2004/09/transfer/Get":
                            responseMessage =
                                    formulateGetResponse(endpoint, message.getSoapMessage());
                            response = new DefaultSOAPResponse(responseMessage);
                            break;
                        case
                                "http://schemas.xmlsoap.org/ws/2004/09/mex/GetMetadata/Request":
                            responseMessage = formulateMetadataResponse(endpoint, message.getSoapMessage());
                            response = new DefaultSOAPResponse(responseMessage);
                            break;
                    }
                }

                // Device paths are never in the services map, so a device request with any other
                // action ends in the not-supported fault.
                if (response == null)
                {
                    String path = URIUtility.getPath(absoluteUri);

                    ServiceEndpoint serviceEndpoint;
                    // Only the map read holds the lock, so the service implementation runs without
                    // blocking registration or discovery.
                    synchronized (this)
                    {
                        serviceEndpoint = this.services.get(path);
                    }

                    if (serviceEndpoint != null)
                    {
                        ServiceImplementation implementation =
                                serviceEndpoint.getService().getServiceImplementation();

                        response = implementation.serveRequest(message.getSoapMessage(), actionPath);
                    }
                }

                if (response == null)
                {
                    QName faultCode = SOAPConstants.SOAP_SENDER_FAULT;
                    responseMessage = this.messageBuilder.
                            createFaultMessage(message.getSoapMessage(), faultCode,
                                    "Action '" + actionPath + "' not supported!");
                    responseHttpMessage = new DefaultSOAPHTTPResponse(faultCode, this.headers, responseMessage);
                }
                else if (response.isFault())
                {
                    // Faults returned by the subscription manager or an implementation are sent
                    // with HTTP status 500.
                    responseMessage = response.getResponseMessage();
                    responseHttpMessage =
                            new DefaultSOAPHTTPResponse(HttpConstants.HttpStatusCode.INTERNAL_SERVER_ERROR,
                                    headers, responseMessage);
                }
                else
                {
                    responseHttpMessage =
                            new DefaultSOAPHTTPResponse(this.headers, response.getResponseMessage());
                }
            }
        }
        catch (Exception e)
        {
            // Any exception, including one from a service implementation, becomes a receiver fault
            // carrying the exception message, which may be null.
            LOGGER.log(Level.SEVERE, e.getMessage(), e);

            QName faultCode = SOAPConstants.SOAP_RECEIVER_FAULT;
            SOAPMessage responseMessage = this.messageBuilder.
                    createFaultMessage(message.getSoapMessage(), faultCode,
                            e.getMessage());
            responseHttpMessage =
                    new DefaultSOAPHTTPResponse(faultCode, this.headers, responseMessage);
        }

        return responseHttpMessage;
    }

    /**
     * Builds the GetMetadata response and fills it with the same content as a Get response.
     */
    private SOAPMessage formulateMetadataResponse(RegistryEndpoint endpoint,
            SOAPMessage request) throws SOAPException
    {
        SOAPMessage message =
                this.messageBuilder.
                        createMessage("http://schemas.xmlsoap.org/ws/2004/09/mex/GetMetadata/Response",
                                null, request, null);

        formulateMetada(endpoint, message);

        return message;
    }

    /**
     * Returns null when the message cannot be built or filled; the SOAPException is printed
     * instead of thrown.
     */
    private SOAPMessage formulateGetResponse(RegistryEndpoint endpoint,
            SOAPMessage request)
    {
        try
        {
            SOAPMessage message =
                    this.messageBuilder
                            .createMessage("http://schemas.xmlsoap.org/ws/2004/09/transfer/GetResponse",
                                    null, request, null);

            formulateMetada(endpoint, message);
            return message;
        }
        catch (SOAPException e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Fills the Metadata element for whichever endpoint owns the path, checking devices before
     * services; the lock keeps both map reads consistent with registration.
     */
    private synchronized void formulateMetada(RegistryEndpoint endpoint,
            SOAPMessage message) throws SOAPException
    {
        SOAPBody body = message.getSOAPBody();
        SOAPElement metadataElement = body.addChildElement(MetadataExchangeWsdlConstants.Schema2.METADATA_ELEM);

        // The path is recomputed from the endpoint URI because both maps are keyed by path.
        String path = URIUtility.getPath(endpoint.getEndpointUri());

        DeviceEndpoint device = this.devices.get(path);

        if (device != null)
        {
            formulateDeviceMetadata(metadataElement, device);
        }
        else
        {
            ServiceEndpoint service = this.services.get(path);
            formulateServiceMetadata(metadataElement, service);

        }

    }

    private void formulateServiceMetadata(SOAPElement metadataElement,
            ServiceEndpoint service) throws SOAPException
    {
        // The service's WSDL is referenced by its location rather than included inline.
        Service serviceWsdl = service.getService().getServiceWsdl();

        if (serviceWsdl == null)
        {
            // Without a WSDL the Metadata element is sent with no section.
            LOGGER.warning("No WSDL available!");
        }
        else
        {
            SOAPElement sectionElement = metadataElement.addChildElement(MetadataExchangeWsdlConstants.Schema2.METADATA_SECTION_ELEM);
            sectionElement.setAttribute("Dialect", "http://schemas.xmlsoap.org/wsdl/");
            SOAPElement locationElement = sectionElement.addChildElement(MetadataExchangeWsdlConstants.Schema2.LOCATION_ELEM);
            locationElement.addTextNode(serviceWsdl.getWsdlData().getFileUrl());
        }
    }

    /**
     * Device metadata holds three sections in fixed order: ThisModel, ThisDevice, then
     * Relationship.
     */
    private void formulateDeviceMetadata(SOAPElement metadataElement,
            DeviceEndpoint device) throws SOAPException
    {

        DeployedDevice registryDevice = device.getDevice();
        ModelInfo modelInfo = registryDevice.getModelInfo();
        DeviceInfo deviceInfo = registryDevice.getDeviceInfo();
        formulateModelInfo(modelInfo, metadataElement);
        formulateDeviceInfo(deviceInfo, metadataElement);
        formulateHostedServices(device, metadataElement);
    }

    /**
     * Writes one Relationship section of the host type with one Hosted entry per service: its
     * endpoint reference address, optional Types and its ServiceId.
     */
    private void formulateHostedServices(DeviceEndpoint device,
            SOAPElement metadataElement) throws SOAPException
    {
        StringBuilder builder = new StringBuilder();
        SOAPElement sectionElement = metadataElement.addChildElement(MetadataExchangeWsdlConstants.Schema2.METADATA_SECTION_ELEM);
        sectionElement.setAttribute("Dialect", this.relationshipDialect);
        SOAPElement relationShipElem = sectionElement.addChildElement(this.relationShipName);
        relationShipElem.setAttribute(this.typeAttributeName, this.hostTypeUri);

        for (Map.Entry<String, ServiceEndpoint> serviceEntry : device.getHostedServices().entrySet())
        {
            SOAPElement hostedElement = relationShipElem.addChildElement(this.hostedName);
            SOAPElement eprElement = hostedElement.addChildElement(this.endpointRefName);
            SOAPElement addressElement = eprElement.addChildElement(this.addressName);

            ServiceEndpoint service = serviceEntry.getValue();
            addressElement.addTextNode(service.getEndpointUri());

            if (!service.getService().getTypes().isEmpty())
            {
                SOAPElement typesElement = hostedElement.addChildElement(this.dpwsTypesName);
                List<QName> types = service.getService().getTypes();

                for (int i = 0; i < types.size(); i++)
                {
                    QName type = types.get(i);

                    // The type's own prefix is declared first, so getPrefix then finds a prefix
                    // for that namespace through lookupPrefix.
                    typesElement.addNamespaceDeclaration(type.getPrefix(), type.getNamespaceURI());
                    String typePrefix = getPrefix(type, typesElement);
                    builder.append(typePrefix + ":" + type.getLocalPart());
                    if (i < types.size() - 1)
                    {
                        builder.append(" ");
                    }
                }

                typesElement.addTextNode(builder.toString());

                // Each hosted service starts from an empty builder, so types of one service are
                // not carried into the next.
                builder.setLength(0);
            }

            SOAPElement serviceIdElem = hostedElement.addChildElement(this.serviceIdName);

            // The ServiceId is the device's key for the service, not its path or URI.
            serviceIdElem.addTextNode(serviceEntry.getKey());

        }

    }

    private void formulateDeviceInfo(
            DeviceInfo deviceInfo, SOAPElement metadataElement) throws SOAPException
    {
        SOAPElement sectionElement = metadataElement.addChildElement(MetadataExchangeWsdlConstants.Schema2.METADATA_SECTION_ELEM);
        sectionElement.setAttribute("Dialect", this.deviceDialect);

        SOAPElement deviceElement = sectionElement.addChildElement(this.thisDeviceName);

        // One FriendlyName per language, with the map key written as the xml:lang attribute.
        for (Map.Entry<String, String> entry : deviceInfo.getFriendlyNames().entrySet())
        {
            SOAPElement friendlyNameElement = deviceElement.addChildElement(this.friendlyNameName);
            friendlyNameElement.setAttributeNS("http://www.w3.org/XML/1998/namespace", "xml:lang", entry.getKey());
            friendlyNameElement.addTextNode(entry.getValue());
        }

        // Firmware version and serial number are written only when not null.
        if (deviceInfo.getFirmwareVersion() != null)
        {
            SOAPElement fwVersionElement = deviceElement.addChildElement(this.firmwareVersionName);
            fwVersionElement.addTextNode(deviceInfo.getFirmwareVersion());
        }

        if (deviceInfo.getSerialNumber() != null)
        {
            SOAPElement serialNoElement = deviceElement.addChildElement(this.serialNumberName);
            serialNoElement.addTextNode(deviceInfo.getSerialNumber());
        }
    }

    private void formulateModelInfo(ModelInfo modelInfo, SOAPElement metadataElement) throws SOAPException
    {
        SOAPElement sectionElement = metadataElement.addChildElement(MetadataExchangeWsdlConstants.Schema2.METADATA_SECTION_ELEM);
        sectionElement.setAttribute("Dialect", this.modelDialect);
        SOAPElement modelElement = sectionElement.addChildElement(this.thisModelName);

        // Manufacturer and model names are written once per language, each tagged with xml:lang
        // from the map key.
        for (Map.Entry<String, String> entry : modelInfo.getManufacturerNames().entrySet())
        {
            SOAPElement manufacturerElement = modelElement.addChildElement(this.manufacturerName);
            manufacturerElement.setAttributeNS("http://www.w3.org/XML/1998/namespace", "xml:lang", entry.getKey());
            manufacturerElement.addTextNode(entry.getValue());

        }

        for (Map.Entry<String, String> entry : modelInfo.getModelNames().entrySet())
        {
            SOAPElement modelNameElement = modelElement.addChildElement(this.modelName);
            modelNameElement.setAttributeNS("http://www.w3.org/XML/1998/namespace", "xml:lang", entry.getKey());
            modelNameElement.addTextNode(entry.getValue());
        }

        // Each optional URL or number is left out when null, keeping the fixed element order for
        // those present.
        if (modelInfo.getManufacturerUrl() != null)
        {
            SOAPElement manufacturerUrlElem = modelElement.addChildElement(this.manufacturerUrlName);
            manufacturerUrlElem.addTextNode(modelInfo.getManufacturerUrl());
        }

        if (modelInfo.getModelNumber() != null)
        {
            SOAPElement modelNumberElem = modelElement.addChildElement(this.modelNumberName);
            modelNumberElem.addTextNode(modelInfo.getModelNumber());
        }

        if (modelInfo.getModelUrl() != null)
        {
            SOAPElement modelUrlElem = modelElement.addChildElement(this.modelUrlName);
            modelUrlElem.addTextNode(modelInfo.getModelUrl());
        }

        if (modelInfo.getPresentationUrl() != null)
        {
            SOAPElement presentationElem = modelElement.addChildElement(this.presentationUrlName);
            presentationElem.addTextNode(modelInfo.getPresentationUrl());
        }
    }

    @Override
    public RegistryEndpoint resolveResource(final String requestUri)
    {
        String absoluteUri = resolveUri(requestUri);
        String path = URIUtility.getPath(absoluteUri);
        return getEndpoint(path);
    }

    private String resolveUri(String requestUri)
    {
        try
        {
            URL context = getContextURL();
            URL resourceUrl = new URL(context, requestUri);
            return resourceUrl.toString();
        }
        catch (MalformedURLException e)
        {
            // A request URI that cannot form a URL surfaces as an IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    private URL getContextURL()
            throws MalformedURLException
    {
        // Empty file part: only scheme, host and port form the base for resolving request URIs.
        return new URL("http", this.tcpServer.getHostName(), this.tcpServer.getPort(),
                "");
    }

    @Override
    public synchronized RegistryEndpoint getEndpoint(String path)
    {

        // Services are searched before devices, so a service registered under a device's path
        // would win.
        RegistryEndpoint endpoint = this.services.get(path);

        if (endpoint == null)
        {
            endpoint = this.devices.get(path);
        }
        return endpoint;
    }

    @Override
    public boolean getActivityStatus()
    {
        // Reflects only setActivityStatus; start and stop do not change it.
        return this.active;
    }

}
