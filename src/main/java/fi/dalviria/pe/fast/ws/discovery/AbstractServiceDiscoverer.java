/*
 * Discovers DPWS devices and services and builds descriptions of them. For a device, it reserves a
 * pooled SOAP messenger, sets the messenger's WS-Addressing version from the device's DPWS
 * version, requests the device metadata, and parses the ThisDevice, ThisModel and Relationship
 * sections into a DeviceMetadata plus one ServiceData per hosted service. Found devices and plain
 * services sit in two maps keyed by uuid; processNewService fills them and processBye empties them
 * one endpoint at a time, notifying Hello/Bye listeners when that processing is on. The DPWS
 * versions handled form an enabled set bounded by the versions allowed at construction, and the
 * parsers check it before reading a section.
 */
package fi.dalviria.pe.fast.ws.discovery;

import fi.dalviria.pe.fast.orchestrationtools.utilities.dom.XMLUtility;
import fi.dalviria.pe.fast.orchestrationtools.utilities.string.QNameUtility;
import fi.dalviria.pe.fast.ws.constants.WSAddressingRecommendation;
import fi.dalviria.pe.fast.ws.constants.WSAddressingSubmission;
import fi.dalviria.pe.fast.ws.dpws.vocabulary.DPWS_1_0_Constants;
import fi.dalviria.pe.fast.ws.dpws.vocabulary.DPWS_1_1_Constants;
import fi.dalviria.pe.fast.ws.soap.SOAPMessenger;
import fi.dalviria.pe.fast.ws.soap.SOAPMessengerFactory;
import fi.dalviria.pe.fast.ws.soap.SOAPMessengerPool;
import fi.dalviria.pe.fast.ws.soap.WSAddressingVersion;
import fi.dalviria.pe.fast.ws.soap.socket.SOAPMessengerSocketFactory;
import fi.dalviria.pe.socrades.dpws.wsdltest.DeviceData;
import fi.dalviria.pe.socrades.dpws.wsdltest.ServiceData;
import fi.dalviria.pe.socrades.dpws.wsdltest.TargetService;
import fi.dalviria.pe.socrades.dpws.wsdltest.metadata.DeviceInfo;
import fi.dalviria.pe.socrades.dpws.wsdltest.metadata.DeviceMetadata;
import fi.dalviria.pe.socrades.dpws.wsdltest.metadata.HostedServiceMetadata;
import fi.dalviria.pe.socrades.dpws.wsdltest.metadata.Metadata;
import fi.dalviria.pe.socrades.dpws.wsdltest.metadata.MetadataSection;
import fi.dalviria.pe.socrades.dpws.wsdltest.metadata.ModelInfo;
import fi.dalviria.pe.socrades.dpws.wsdltest.metadata.reader.MetadataParser;
import fi.dalviria.pe.socrades.dpws.wsdltest.util.DpwsVersion;
import fi.dalviria.pe.socrades.dpws.wsdltest.util.EndpointReference;
import fi.dalviria.pe.socrades.dpws.wsdltest.util.EndpointReferenceParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.SOAPEnvelope;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Shared discovery logic; how Hello, Bye and search messages arrive is left to subclasses, which
 * feed them in through processNewService and processBye.
 */
public abstract class AbstractServiceDiscoverer implements ServiceDiscoverer {
	public static final long DEFAULT_PROBE_MATCH_WAIT = 10000;
	/**
	 * One logger for the whole package, named after the package rather than this class.
	 */
	protected final static Logger LOGGER = Logger.getLogger(AbstractServiceDiscoverer.class.getPackage().getName());
	/**
	 * A DPWS 1.0 device announces this type; identifyDpwsVersion and containsDeviceType recognise
	 * the 2006 protocol by it.
	 */
	public static final QName DEVICE_2006 = new QName("http://schemas.xmlsoap.org/ws/2006/02/devprof", "Device");
	/**
	 * A DPWS 1.1 device announces this type; it maps to DpwsVersion.DPWS_2009.
	 */
	public static final QName DEVICE_2009 = new QName("http://docs.oasis-open.org/ws-dd/ns/dpws/2009/01", "Device");
	public static final String DISCOVERY_ENDPOINT_URN = "urn:schemas-xmlsoaporg:ws:2005:04:discovery";
	
	/**
	 * Plain (non-device) services found so far, keyed by the uuid they were announced with;
	 * processNewService writes here under the instance lock.
	 */
	private Map<String,ServiceData> foundServices = new HashMap<String, ServiceData>();
	/**
	 * Devices found so far, keyed by DeviceData.getUuid(); lookups by transport address scan the
	 * values instead.
	 */
	private Map<String,DeviceData> foundDevices = new HashMap<String, DeviceData>();
	private List<HelloByeListener> helloByeListeners = new ArrayList<HelloByeListener>();
	private List<SearchListener> searchListeners = new ArrayList<>();
	/**
	 * Only stored and returned here; defaults to true.
	 */
	private boolean skipEmptyDevices = true;
	/**
	 * Defaults to false, so Bye listeners are not notified until it is switched on and
	 * canProcessHelloBye() also agrees.
	 */
	private boolean processHelloBye;
	/**
	 * Versions currently enabled; a TreeSet keeps enum order and ignores duplicates, and every
	 * member must also be in allowedDpwsVersions.
	 */
	private Set<DpwsVersion> supportedDpwsVersions = new TreeSet<>();
	/**
	 * Upper bound fixed at construction: enableDpwsVersionSupport refuses anything outside it.
	 */
	private Collection<DpwsVersion> allowedDpwsVersions;
	/**
	 * Starts with the shared socket factory; the constructor immediately replaces the factory with
	 * the one it is given.
	 */
	private SOAPMessengerPool messengerPool = new SOAPMessengerPool(SOAPMessengerSocketFactory.getSharedInstance());
	
	/**
	 * Requires a non-null allowedDpwsVersions, since contains() is called on it directly.
	 */
	protected AbstractServiceDiscoverer(Collection<DpwsVersion> allowedDpwsVersions, SOAPMessengerFactory messengerFactory) {
		this.allowedDpwsVersions = allowedDpwsVersions;
		// The pool already exists here because field initializers run before the constructor body.
		setMessengerFactory(messengerFactory);
		if (allowedDpwsVersions.contains(DpwsVersion.DPWS_2006)) {
			// enable just DPWS 1.0 Discovery by default:
			enableDpwsVersionSupport(DpwsVersion.DPWS_2006);
		} else {
			// enable all allowed versions for listening by default:
			for (DpwsVersion version : DpwsVersion.values()) {
				// Each enum value is offered, but enableDpwsVersionSupport drops those not
				// allowed, so allowed {DPWS_2009} ends with supported {DPWS_2009}, while allowed
				// {DPWS_2006, DPWS_2009} takes the branch above and ends with only {DPWS_2006}.
				enableDpwsVersionSupport(version);
			}
		}
	}
		
	/**
	 * The first type that is a known Device QName decides, so [DEVICE_2006, DEVICE_2009] yields
	 * DPWS_2006; this ignores which versions are enabled.
	 */
	public static DpwsVersion identifyDpwsVersion(List<QName> types) {
		for (QName type : types) {
			if (DEVICE_2009.equals(type)) {
				return DpwsVersion.DPWS_2009;
			} else if (DEVICE_2006.equals(type)) {
				return DpwsVersion.DPWS_2006;
			}
		}
		// No dpws:Device type in the list; createDeviceData treats this as "not a DPWS device".
		return null;
	}
		
	@Override
	public boolean isProcessHelloBye() {
		// Both the stored flag and the subclass capability must hold; setting the flag alone is
		// not enough.
		return processHelloBye && canProcessHelloBye();
	}
	
	@Override
	public void setProcessHelloBye(boolean processHelloBye) {
		this.processHelloBye = processHelloBye;
	}
		
	protected SOAPMessenger getMessagingUtility() {
		// Borrows a messenger that must be returned with releaseMessagingUtility, which is why the
		// callers here release in finally blocks.
		return messengerPool.reserve();
	}
	
	protected void releaseMessagingUtility(SOAPMessenger messenger) {
		messengerPool.release(messenger);
	}
	
	public Map<String, ServiceData> getFoundServices() {
		// Returns the live map, not a copy; writers in this class lock on the instance before
		// changing it.
		return foundServices;
	}
	
	@Override
	public synchronized void addHelloByeListener(HelloByeListener listener) {
		// Duplicates are refused, so a listener registered twice is still notified once per event.
		if(!this.helloByeListeners.contains(listener)){
			this.helloByeListeners.add(listener);
		}		
	}
	
	@Override
	public synchronized void removeHelloByeListener(HelloByeListener listener) {
		this.helloByeListeners.remove(listener);
	}
	
	@Override
	public void addSearchListener(SearchListener listener) {
		if (!this.searchListeners.contains(listener)){
			this.searchListeners.add(listener);
		}
	}
	
	@Override
	public void removeSearchListener(SearchListener listener) {
		this.searchListeners.remove(listener);
	}
	
	@Override
	public DeviceData getFoundDevice(String deviceAddress) {
		DeviceData result = null;
		synchronized (this) {
			// TODO replace with index
			for (DeviceData device : this.foundDevices.values()) {
				if (deviceAddress.equals(device.getDefaultTransportAddress())) {
					result = device;
					break;
				}
			}
		}
		return result;
	}
	
	@Override
	public DeviceData getFoundDeviceByUuid(String uuid) {
		return this.foundDevices.get(uuid);
	}
	
	protected synchronized void addFoundDevice(DeviceData device) {
		this.foundDevices.put(device.getUuid(),device);
	}
	
	@Override
	public List<DeviceData> getFoundDevices() {
		List<DeviceData> result = null;
		synchronized (this) {
			// Copy taken under the lock so the caller can iterate without seeing concurrent
			// additions or removals.
			result = new ArrayList<DeviceData>(this.foundDevices.values());
		}
		return result;
	}
		
	protected void clearFoundDevices() {
		this.foundDevices.clear();
	}
	
	protected void clearFoundServices() {
		this.foundServices.clear();
	}
	
	/**
	 * Returns the removed DeviceData as a TargetService, or null when no device had that uuid;
	 * processBye uses the null to fall through to "unknown".
	 */
	protected TargetService removeFoundDevice(String uuid) {
		TargetService service;
		synchronized (this) {
			service = this.foundDevices.remove(uuid);
		}
		return service;
	}
	
	/**
	 * Returns a copy taken under the lock, so callers can iterate it while listeners change.
	 */
	protected synchronized List<HelloByeListener> getHelloByeListeners() {
		return new ArrayList<HelloByeListener>(this.helloByeListeners);
	}
	
	protected synchronized List<SearchListener> getSearchListeners() {
		// Unlike getHelloByeListeners, this hands out the list itself, not a copy.
		return this.searchListeners;
	}
	
	@Override
	public Collection<DpwsVersion> getSupportedDpwsVersions() {
		// A read-only view, so later enable or disable calls show through it.
		return Collections.unmodifiableCollection(supportedDpwsVersions);
	}
	
	@Override
	public boolean isDpwsVersionSupported(DpwsVersion version) {
		return supportedDpwsVersions.contains(version);
	}
	
	protected boolean addSupportedDpwsVersion(DpwsVersion version) {
		// True only when the version was not already present.
		return supportedDpwsVersions.add(version);
	}
	
	protected boolean removeSupportedDpwsVersion(DpwsVersion version) {
		return supportedDpwsVersions.remove(version);
	}
	
	@Override
	public boolean containsDeviceType(List<QName> types) {
		for (QName type : types) {
			if ((isDpwsVersionSupported(DpwsVersion.DPWS_2006) && DEVICE_2006.equals(type))
					|| (isDpwsVersionSupported(DpwsVersion.DPWS_2009) && DEVICE_2009.equals(type))) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * DPWS 1.0 talks WS-Addressing Submission and DPWS 1.1 talks the W3C Recommendation; any other
	 * value leaves the messenger as it was.
	 */
	public static final void configureMessagingUtility(SOAPMessenger messagingUtility, DpwsVersion dpwsVersion) {
		switch (dpwsVersion) {
		case DPWS_2006:
			messagingUtility.setAddressingVersion(WSAddressingVersion.WSA_SUBMISSION);
			break;
		case DPWS_2009:
			messagingUtility.setAddressingVersion(WSAddressingVersion.WSA_RECOMMENDATION);
			break;
		}
	}
	
	@Override
	public DeviceData createDeviceData(String deviceAddress, String uuid, List<QName> types, List<String> scopes) {
		DeviceMetadata metadata = null;
		// TreeMap keeps hosted services ordered by service id; a repeated id keeps the last
		// service created.
		Map<String, ServiceData> hostedServices = new TreeMap<String, ServiceData>();
		DpwsVersion dpwsVersion = identifyDpwsVersion(types);
		if (dpwsVersion == null) {
			LOGGER.severe("Did not find dpws:Device type for uuid " + uuid + "!");
			return null;
		}
		if (!isDpwsVersionSupported(dpwsVersion)) {
			LOGGER.severe("DPWS version " + dpwsVersion +  " support is disabled!");
			return null;
		}
		SOAPMessenger messagingUtility = null;
		try {
			messagingUtility = this.getMessagingUtility();
			// The addressing version must be set before the metadata request, because the request
			// is built with it.
			configureMessagingUtil(messagingUtility, dpwsVersion);
			SOAPEnvelope getResponse = null;
			try {
				// Any exception from the request is logged and handled the same as a missing
				// response.
				getResponse = messagingUtility.requestMetadata(deviceAddress, null);
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Caught: {0}", e);
			}
			if (getResponse == null) {
				LOGGER.log(Level.SEVERE, "Could not obtain device ({0}) metadata!", deviceAddress);
				return null;
			}
			Metadata metadataResponse = MetadataParser.processMetadataResponse(getResponse);
			if (metadataResponse == null) {
				LOGGER.severe(
						"Cannot parse device metadata:\n" + XMLUtility.getNodeAsString(new Node[] { getResponse }));
				return null;
			}
			// Parses all sections; sections of a disabled version contribute null or nothing
			// rather than failing the device.
			metadata = extractDeviceMetadata(metadataResponse);
			for (HostedServiceMetadata hosted : metadata.getHostedServices()) {
				// Hosted entries whose endpoint references all failed to parse are skipped, since
				// there is no address to contact.
				if (hosted.getEndpoints().isEmpty()) {
					continue;
				}
				// Only the first endpoint of each hosted service is contacted; any others stay in
				// the metadata only.
				EndpointReference serviceEPR = hosted.getEndpoints().get(0);
				ServiceData service = messagingUtility.createServiceData(
						serviceEPR.getAddress());
				// Services the messenger cannot describe are left out of hostedServices, but the
				// device is still returned.
				if (service != null) {
					hostedServices.put(hosted.getServiceId(), service);
				}
			}
			return new DeviceData(uuid, types, scopes, deviceAddress, metadata, hostedServices);
		} finally {
			// Runs on every return path, including the early null returns above, so the pooled
			// messenger goes back to the pool.
			this.releaseMessagingUtility(messagingUtility);
		}
	}

	/**
	 * Sections may come in any order; a repeated ThisDevice or ThisModel section replaces the
	 * earlier one, while Relationship sections add to the same hosted-service list.
	 */
	protected DeviceMetadata extractDeviceMetadata(Metadata metadataResponse) {
		ModelInfo modelInfo = null;
		DeviceInfo deviceInfo = null;
		List<HostedServiceMetadata> hostedServices = new ArrayList<HostedServiceMetadata>();
		for (MetadataSection section : metadataResponse.getMetadataSections()) {
			// The dialect string alone picks both the parser and the DPWS version, regardless of
			// the version found from the device types.
			switch (section.getDialect()) {
			case "http://schemas.xmlsoap.org/ws/2006/02/devprof/ThisDevice":
				deviceInfo = parseThisDevice(section, DpwsVersion.DPWS_2006);
				break;
			case "http://schemas.xmlsoap.org/ws/2006/02/devprof/ThisModel":
				modelInfo = parseThisModel(section, DpwsVersion.DPWS_2006);
				break;
			case "http://docs.oasis-open.org/ws-dd/ns/dpws/2009/01/ThisDevice":
				deviceInfo = parseThisDevice(section, DpwsVersion.DPWS_2009);
				break;
			case "http://docs.oasis-open.org/ws-dd/ns/dpws/2009/01/ThisModel":
				modelInfo = parseThisModel(section, DpwsVersion.DPWS_2009);
				break;
			case "http://schemas.xmlsoap.org/ws/2006/02/devprof/Relationship":
				parseHostedServices(section, hostedServices, DpwsVersion.DPWS_2006);
				break;
			case "http://docs.oasis-open.org/ws-dd/ns/dpws/2009/01/Relationship":
				parseHostedServices(section, hostedServices, DpwsVersion.DPWS_2009);
				break;
			default:
				// Unknown dialects are logged and skipped, so they never abort metadata
				// extraction.
				LOGGER.severe("Unsupported metadata section dialect: " + section.getDialect() + "!");
			}
		}
		return new DeviceMetadata(modelInfo, deviceInfo, hostedServices);
	}

	/**
	 * Appends to hostedServices instead of returning a list, so several Relationship sections
	 * collect into one list.
	 */
	public void parseHostedServices(MetadataSection relationshipElem, List<HostedServiceMetadata> hostedServices,
			DpwsVersion version) {
		if (!isDpwsVersionSupported(version)) {
			LOGGER.severe(version + " not supported!");
			return;
		}
		QName hostedName = null;
		QName endpointRefName = null;
		QName typesName = null;
		QName serviceIdName = null;
		switch (version) {
		case DPWS_2006:
			hostedName = DPWS_1_0_Constants.HOSTED_ELEM;
			endpointRefName = WSAddressingSubmission.ENDPOINTREFERENCE_ELEM;
			typesName = DPWS_1_0_Constants.TYPES_ELEM;
			serviceIdName = DPWS_1_0_Constants.SERVICEID_ELEM;
			break;
		case DPWS_2009:
			hostedName = DPWS_1_1_Constants.HOSTED_ELEM;
			endpointRefName = WSAddressingRecommendation.ENDPOINTREFERENCE_ELEM;
			typesName = DPWS_1_1_Constants.TYPES_ELEM;
			serviceIdName = DPWS_1_1_Constants.SERVICEID_ELEM;
			break;
		default:
			LOGGER.severe("Unrecognized DPWS version "+ version + "!");
		}
		Element sectionElement = getMetadataElement(relationshipElem);
		if (sectionElement == null) {
			return;
		}
		// Only direct children of the section root are examined, matched by namespace and local
		// name of the Hosted element for this version.
		List<Element> hostedElements = XMLUtility.getChildElementsByName(sectionElement,
				hostedName.getNamespaceURI(), hostedName.getLocalPart());
		for (int i = 0; i < hostedElements.size(); i++) {
			Element hostedElement = hostedElements.get(i);
			List<EndpointReference> endpoints = new ArrayList<EndpointReference>();
			List<QName> types = new ArrayList<QName>();
			String serviceId = null;
			List<Element> endpointElements = XMLUtility.getChildElementsByName(hostedElement, endpointRefName);
			// A Hosted entry without any endpoint reference is logged and produces no
			// HostedServiceMetadata at all.
			if (endpointElements.isEmpty()) {
				LOGGER.severe("Encountered hosted service without an EndpointReference.");
			} else {
				for (Element endpointElement : endpointElements) {
					// A null result marks an endpoint reference without an address; it is dropped
					// and the rest are kept.
					EndpointReference epr = EndpointReferenceParser.parseFromDOM(endpointElement);
					if (epr == null) {
						LOGGER.severe("No address specified in EndpointReference.");
						continue;
					}
					endpoints.add(epr);
				}
				Element typeElement = XMLUtility.getChildElementByName(
						hostedElement, typesName);
				if (typeElement != null) {
					String typesString = typeElement.getTextContent();
					// Types are a whitespace-separated list of prefixed names, for example
					// "a:Printer b:Scanner" gives two entries, each prefix resolved against the
					// namespaces in scope at the Types element.
					String[] typeStrings = typesString.split("\\s+");
					for (String typeString : typeStrings) {
						String typePrefix = QNameUtility.getPrefix(typeString);
						String typeNamespace = typeElement.lookupNamespaceURI(typePrefix);
						// A prefixed name whose prefix is unbound is dropped; a name with an empty
						// prefix is kept with whatever namespace the lookup returned.
						if (!typePrefix.isEmpty() && typeNamespace == null) {
							LOGGER.severe("Unbound namespace prefix in " + typeString + ",");
						} else {
							String localName = QNameUtility.getLocalName(typeString);
							types.add(new QName(typeNamespace, localName));
						}
					}
				}
				// The entry is only added when a ServiceId exists; without it the endpoints and
				// types collected above are discarded.
				Element idElement = XMLUtility.getChildElementByName(hostedElement, serviceIdName);
				if (idElement == null) {
					LOGGER.severe("Service identifier missing.");
				} else {
					serviceId = idElement.getTextContent();
					hostedServices.add(new HostedServiceMetadata(endpoints, types, serviceId));
				}
			}
		}
	}

	/**
	 * Parses the section's inline bytes into a fresh namespace-aware DOM and returns its root;
	 * returns null when there are no inline bytes or parsing fails.
	 */
	private Element getMetadataElement(MetadataSection metadataSection) {
		DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
		// Namespace awareness is needed because every later lookup matches elements by namespace
		// URI and local name.
		builderFactory.setNamespaceAware(true);
		byte[] inlineData = metadataSection.getInlineData();
		if (inlineData == null) {
			// TODO Add support for other data types!
			LOGGER.severe("Only prepared for byte data!");
			return null;
		} else {
			ByteArrayInputStream bais = new ByteArrayInputStream(inlineData);
			try {
				// metadata comes from remote devices; refuse DTDs and external entities
				builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				DocumentBuilder documentBuilder = builderFactory.newDocumentBuilder();
				Document document = documentBuilder.parse(bais);
				return document.getDocumentElement();
			} catch (SAXException | IOException | ParserConfigurationException e) {
				// Parse failures only print a stack trace; callers see null and skip the section.
				e.printStackTrace();
				return null;
			}
		}
	}
	
	/**
	 * Returns null when the version is disabled or the section has no readable XML, and throws for
	 * a version the switch does not know.
	 */
	private DeviceInfo parseThisDevice(MetadataSection deviceElem, DpwsVersion version) {
		if (!isDpwsVersionSupported(version)) {
			LOGGER.severe(version + " not supported!");
			return null;
		}
		Node element = getMetadataElement(deviceElem);
		if (element == null) {
			return null;
		}
		QName firmwareQName = null;
		QName friendlyNameQName = null;
		QName serialNoQName = null;
		switch (version) {
		case DPWS_2006:
			friendlyNameQName = DPWS_1_0_Constants.FRIENDLYNAME_ELEM;
			firmwareQName = DPWS_1_0_Constants.FIRMWAREVERSION_ELEM;
			serialNoQName = DPWS_1_0_Constants.SERIALNUMBER_ELEM;
			break;
		case DPWS_2009:
			friendlyNameQName = DPWS_1_1_Constants.FRIENDLYNAME_ELEM;
			firmwareQName = DPWS_1_1_Constants.FIRMWAREVERSION_ELEM;
			serialNoQName = DPWS_1_1_Constants.SERIALNUMBER_ELEM;
			break;
		default:
			throw new IllegalArgumentException("Unrecognized DPWS version " + version + "!");
		}
		DeviceInfo deviceInfo = null;
		Map<String, String> friendlyNames = new HashMap<String, String>();
		String firmwareVersion = null;
		String serialNumber = null;
		List<Element> nameElements = XMLUtility.getChildElementsByName(element,
				friendlyNameQName);
		Element firmwareElem = XMLUtility.getChildElementByName(element,
				firmwareQName);
		Element serialNoElem = XMLUtility.getChildElementByName(element,
				serialNoQName);
		for (Element nameElem : nameElements) {
			// Friendly names are keyed by xml:lang; elements without that attribute share one key,
			// and a repeated language keeps the last name.
			final String localeString = nameElem.getAttributeNS("http://www.w3.org/XML/1998/namespace", "lang");
			String name = nameElem.getTextContent();
			friendlyNames.put(localeString, name);
		}
		// Firmware version and serial number stay null when their elements are absent.
		if (firmwareElem != null) {
			firmwareVersion = firmwareElem.getTextContent();
		}

		if (serialNoElem != null) {
			serialNumber = serialNoElem.getTextContent();
		}
		deviceInfo = new DeviceInfo(firmwareVersion, serialNumber, friendlyNames);
		return deviceInfo;
	}
	
	/**
	 * Same pattern as parseThisDevice: version gate, inline XML root, then per-version element
	 * names.
	 */
	private ModelInfo parseThisModel(MetadataSection modelElem, DpwsVersion version) {
		if (!isDpwsVersionSupported(version)) {
			LOGGER.severe(version + " not supported!");
			return null;
		}
		Element element = getMetadataElement(modelElem);
		if (element == null) {
			return null;
		}
		QName manufacturerQName = null;
		QName manufacturerUrlName = null;
		QName modelQName = null;
		QName modelNumberName = null;
		QName modelUrlName = null;
		QName presentationUrlName = null;
		switch (version) {
		case DPWS_2006:
			manufacturerQName = DPWS_1_0_Constants.MANUFACTURER_ELEM;
			manufacturerUrlName = DPWS_1_0_Constants.MANUFACTURERURL_ELEM;
			modelQName = DPWS_1_0_Constants.MODELNAME_ELEM;
			modelNumberName = DPWS_1_0_Constants.MODELNUMBER_ELEM;
			modelUrlName = DPWS_1_0_Constants.MODELURL_ELEM;
			presentationUrlName = DPWS_1_0_Constants.PRESENTATIONURL_ELEM;
			break;
		case DPWS_2009:
			manufacturerQName = DPWS_1_1_Constants.MANUFACTURER_ELEM;
			manufacturerUrlName = DPWS_1_1_Constants.MANUFACTURERURL_ELEM;
			modelQName = DPWS_1_1_Constants.MODELNAME_ELEM;
			modelNumberName = DPWS_1_1_Constants.MODELNUMBER_ELEM;
			modelUrlName = DPWS_1_1_Constants.MODELURL_ELEM;
			presentationUrlName = DPWS_1_1_Constants.PRESENTATIONURL_ELEM;
			break;
		default:
			throw new IllegalArgumentException("Unrecognized DPWS version " + version + "!");
		}
		Map<String,String> manufacturerNames = new HashMap<String, String>();
		String manufacturerUrl = null;
		Map<String, String> modelNames = new HashMap<String, String>();
		String modelNumber = null;
		String modelUrl = null;
		String presentationUrl = null;
		
		List<Element> manufacturers = XMLUtility.getChildElementsByName(element,
				manufacturerQName);
		Element manufUrlElem = XMLUtility.getChildElementByName(element,
				manufacturerUrlName);
		List<Element> modelNameIter = XMLUtility.getChildElementsByName(element,
				modelQName);
		Element modelNoElem = XMLUtility.getChildElementByName(element,
				modelNumberName);
		Element modelUrlElem = XMLUtility.getChildElementByName(element,
				modelUrlName);
		Element presentationElem = XMLUtility.getChildElementByName(element,
				presentationUrlName);
		// Manufacturer names are keyed by xml:lang the same way as friendly names, so the last one
		// for a language wins.
		for (Element manufacturerElement : manufacturers) {
			final String localeString = manufacturerElement.getAttributeNS("http://www.w3.org/XML/1998/namespace", "lang");
			String manufacturerName = manufacturerElement.getTextContent();
			manufacturerNames.put(localeString, manufacturerName);
		}
		if (manufUrlElem != null) {
			manufacturerUrl = manufUrlElem.getTextContent();
		}
		
		for (Element modelNameElement : modelNameIter) {
			final String localeString = modelNameElement.getAttributeNS("http://www.w3.org/XML/1998/namespace", "lang");
			String modelName = modelNameElement.getTextContent();
			modelNames.put(localeString, modelName);
		}
		if (modelNoElem != null) {
			modelNumber = modelNoElem.getTextContent();
		}
		if (modelUrlElem != null) {
			modelUrl = modelUrlElem.getTextContent();
		}
		if (presentationElem != null) {
			presentationUrl = presentationElem.getTextContent();
		}
		// Argument order differs from the order of the fields read above: model names come last.
		ModelInfo modelInfo = new ModelInfo(manufacturerNames, manufacturerUrl, modelNumber, modelUrl,
				presentationUrl, modelNames);
		return modelInfo;
	}
	
	/**
	 * Instance-side delegate to the static overload that takes a single version.
	 */
	private void configureMessagingUtil(SOAPMessenger messagingUtility, DpwsVersion dpwsVersion) {
		configureMessagingUtility(messagingUtility, dpwsVersion);
	}
	
	/**
	 * Unlike identifyDpwsVersion, every matching type is checked and the last supported one wins,
	 * so types [DEVICE_2006, DEVICE_2009] with both supported give DPWS_2009.
	 */
	public static DpwsVersion configureMessagingUtility(SOAPMessenger messagingUtility,
			Collection<DpwsVersion> supportedDpwsVersions, DeviceData device) {
		DpwsVersion version = null;
		// With no device data the version is only assumed, and the messenger is not reconfigured.
		if (device == null) {
			LOGGER.warning("No device data available; unable to determine DPWS version. Assuming " + DpwsVersion.DPWS_2006 + ".");
			version = DpwsVersion.DPWS_2006;
		} else {
			for (QName type : device.getTypes()) {
				if (supportedDpwsVersions.contains(DpwsVersion.DPWS_2006) && DEVICE_2006.equals(type)) {
					version = DpwsVersion.DPWS_2006;
				} else if (supportedDpwsVersions.contains(DpwsVersion.DPWS_2009) && DEVICE_2009.equals(type)) {
					version = DpwsVersion.DPWS_2009;
				}
			}
			// When nothing matches, null is returned and the messenger keeps its current
			// addressing version.
			if (version == null) {
				LOGGER.warning("No supported DPWS version for device " + device + "!");
			} else {
				configureMessagingUtility(messagingUtility, version);
			}
		}
		return version;
	}
	
	@Override
	public boolean start() {
		return true;
	}
	
	@Override
	public void stop() {
		
	}
	
	@Override
	public boolean isAbleToSupport(DpwsVersion version) {
		return this.allowedDpwsVersions.contains(version);
	}
	
	@Override
	public boolean isSkipEmptyDevices() {
		return skipEmptyDevices;
	}
	
	@Override
	public void setSkipEmptyDevices(boolean skipEmpty) {
		this.skipEmptyDevices = skipEmpty;
	}
	
	@Override
	public boolean enableDpwsVersionSupport(DpwsVersion dpwsVersion) {
		// Versions outside the constructor's allowed set can never be enabled; false is also
		// returned when the version was already enabled.
		if (!isAbleToSupport(dpwsVersion)) {
			return false;
		}
		return addSupportedDpwsVersion(dpwsVersion);
	}
	
	@Override
	public boolean disableDpwsVersionSupport(DpwsVersion dpwsVersion) {
		// Not limited by the allowed set; returns false when the version was not enabled.
		return removeSupportedDpwsVersion(dpwsVersion);
	}
	
	/**
	 * Entry point for newly announced endpoints: devices get full metadata via createDeviceData
	 * and go into foundDevices; other services are described by the messenger and stored in
	 * foundServices under uuid. Returns null when either step fails, and nothing is stored then.
	 */
	protected TargetService processNewService(boolean isDevice, String endpointURI, String uuid, List<QName> types, List<String> scopes) {
		TargetService service = null;
		if (isDevice) {
			DeviceData deviceData = this.createDeviceData(endpointURI, uuid, types, scopes);
			service = deviceData;
			if (service != null) {
				// The lock is reentrant, so the synchronized addFoundDevice inside it does not
				// block.
				synchronized (this) {
					this.addFoundDevice(deviceData);
				}
			}
		} else {
			SOAPMessenger messagingUtil = getMessagingUtility();
			try {
				// The service description is created with false as its second argument, unlike the
				// one-argument call used for a device's hosted services.
				ServiceData serviceData = messagingUtil.createServiceData(endpointURI, false);
				service = serviceData;
				if (service != null) {
					synchronized (this) {
						this.getFoundServices().put(uuid, serviceData);
					}
				}
			} finally {
				releaseMessagingUtility(messagingUtil);
			}
		}
		return service;
	}
	
	/**
	 * Devices are searched before plain services, so a uuid present in both maps resolves to the
	 * device.
	 */
	protected synchronized TargetService getFoundEndpointByUUID(String uuid) {
		TargetService service = getFoundDeviceByUuid(uuid);
		if (service == null) {
			service = this.getFoundServices().get(uuid);
		}
		return service;
	}
	
	/**
	 * The endpoint is removed from whichever map holds it even when Hello/Bye processing is off;
	 * only the listener notification depends on the flag.
	 */
	protected void processBye(String uuid) {
		TargetService byeService = null;
		synchronized (this) {
			// Services are tried first and devices only if no service had that uuid, all under one
			// lock, so a concurrent processNewService cannot interleave.
			byeService = this.getFoundServices().remove(uuid);
			if (byeService == null) {
				byeService = removeFoundDevice(uuid);
			}
		}
		if (byeService == null) {
			LOGGER.info("Ignoring Bye from previously undiscovered target service " + uuid + ".");
			return;
		}
		if (isProcessHelloBye()) {
			LOGGER.info("Processing Bye from " + uuid + ".");
			// Listeners are called outside the lock on a copy of the list, so they may add or
			// remove listeners without deadlock.
			for (HelloByeListener listener : this.getHelloByeListeners()) {
				listener.onByeFrom(byeService);
			}
		}
	}

	@Override
	public void setMessengerFactory(SOAPMessengerFactory messengerFactory) {
		// Only the pool's factory changes; whether messengers already in the pool are affected
		// depends on SOAPMessengerPool.
		this.messengerPool.setMessengerFactory(messengerFactory);
	}
}
