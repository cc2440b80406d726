package fi.dalviria.pe.socrades.dpws.wsdltest;

import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Port;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Service;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.WSDLData;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.parser.WSDLReader;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Data and metadata about a hosted service, which in turn is fetched from a
 * DPWS-capable device.
 */
public class ServiceData implements TargetService 
{
	/** The parent device */
	private DeviceData deviceData;
	
	/** The service URL */
	private String serviceAddress;
	
	/**
	 * The default address of the WSDL schema fetched from the address <code>
	 * this</code> was constructed from.
	 */
	private String defaultWsdlURLString;
	
	/** SOAP types of this service */
	private List<QName> types;
	
	/** The URL of the WSDL for this service */
	private URL wsdlURL;
	
	/** The service itself */
	private Service service;
	
	/**
	 * Constructor.
	 * 
	 * @param defaultWsdlURLString
	 * @param types
	 * @param serviceAddress
	 */
	public ServiceData(String defaultWsdlURLString, List<QName> types,
			String serviceAddress)
	{
		this.defaultWsdlURLString = defaultWsdlURLString;
		this.serviceAddress = serviceAddress;
		// A null types list becomes an empty one, so getTypes() never returns null. A non-null
		// list is kept by reference, not copied.
		this.types = types != null ? types : new ArrayList<QName>();
		// Rejected because equals and hashCode call methods on the address; the fields are
		// assigned before this check, but the object is never returned.
		if (serviceAddress == null)
		{
			throw new IllegalArgumentException("Service address cannot be null.");
		}
	}
	
	/**
	 * Convenience constructor. Same as calling 
	 * {@link #ServiceData(String, List, String)} with an empty types list.
	 * 
	 * @param defaultWsdlURLString Address of the service WSDL.
	 * @param serviceAddress Address of the service.
	 */
	public ServiceData(String defaultWsdlURLString, String serviceAddress)
	{
		this(defaultWsdlURLString, new ArrayList<QName>(), serviceAddress);
	}
	
	/**
	 * Creates a new service data object from an existing WSDL.
	 * 
	 * @param wsdlUrl URL of the WSDL.
	 * 
	 * @return the service data object.
	 */
	public static ServiceData createServiceDataFromWSDL(String wsdlUrl) 
	{
		ServiceData result = null;
		WSDLReader wsdlReader = new WSDLReader();
		URL wsdlURL = null;
		WSDLData wsdl = null;
		try
		{
			wsdlURL = new URL(wsdlUrl);
			// Any failure, a malformed URL or a read error, is printed and turned into a null
			// result.
			wsdl = wsdlReader.readWSDLFile(wsdlURL);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		/* Create the ServiceData from WSDL */
		final Map<QName, Service> wsdlServices = wsdl.getServices();
		if (wsdlServices.isEmpty()) {
			return null;
		}
		// Only the first service of the WSDL is used, in the iteration order of the returned map;
		// other services are ignored.
		final Service wsdlService = wsdlServices.values().iterator().next();
		/* Get the address of the endpoint. */
		final Map<String, Port> ports = wsdlService.getPorts();
		if (ports.isEmpty()) {
			return null;
		}
		// Likewise only the first port supplies the endpoint address. A port without an address
		// gives null rather than an unusable ServiceData.
		final Port port = ports.values().iterator().next();
		final String address = port.getAddress();
		if (address == null) {
			return null;
		}
		// The WSDL URL string becomes the default WSDL address, and the types list starts empty.
		result = new ServiceData(wsdlUrl, address);
		result.setService(wsdlService);
		result.setWsdlURL(wsdlURL);
		return result;
	}
	
	/**
	 * Tries to read the WSDL from the address and, if successful, assigns the 
	 * Service object corresponding to this ServiceData.
	 * 
	 * @param wsdlLoc The location of the WSDL.
	 * @return true if the WSDL was read successfully, false otherwise.
	 */
	public boolean getWsdlFrom(String wsdlLoc)
	{
		WSDLReader wsdlReader = new WSDLReader();
		URL wsdlURL = null;
		WSDLData	wsdl 	= null;
		try
		{
			wsdlURL = new URL(wsdlLoc);
			wsdl = wsdlReader.readWSDLFile(wsdlURL);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		// On failure the current service and WSDL URL stay unchanged. On success they are
		// replaced.
		if (wsdl.getServices().isEmpty()) {
			return false;
		}
		final Service wsdlService = wsdl.getServices().values().iterator().next();
		setService(wsdlService);
		setWsdlURL(wsdlURL);
		return true;
	}

	/**
	 * Returns the metadata of the service.
	 * 
	 * @return The Service object.
	 */
	public Service getService() {
		return service;
	}

	public void setService(Service service) {
		this.service = service;
	}

	/**
	 * Returns the address the service responds to.
	 * 
	 * @return The service address (endpoint URL).
	 */
	public String getServiceAddress()
	{
		return serviceAddress;
	}

	/**
	 * Sets the device data of the parent device for this service.
	 * 
	 * @param deviceData DeviceData of the parent.
	 */
	public void setDeviceData(DeviceData deviceData) 
	{
		this.deviceData = deviceData;
	}

	/**
	 * Returns the device data of the parent device for this service.
	 */
	public DeviceData getDeviceData()
	{
		return deviceData;
	}

	/**
	 * Returns the textual form of the service, if the fetching process has
	 * been completed. Otherwise returns just the endpoint address.
	 * 
	 * @return The service description, or the endpoint address if metadata
	 * 	fetching has not been completed.
	 */
	@Override
	public String toString()
	{
		if (service == null) {
			// Before a WSDL is attached, the endpoint address stands in as the text.
			return serviceAddress;
		}
		return service.toString();
	}
	
	/**
	 * Checks service equality. Two services are equal if they have the same
	 * endpoint address.
	 * 
	 * @param obj Object to compare to this ServiceData.
	 * @return True if the objects are equal, false otherwise.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof ServiceData))
		{
			return false;
		}
		final ServiceData other = (ServiceData)obj;
		// Comparison is by address only, so ServiceData objects with the same endpoint but
		// different WSDLs or parent devices are equal.
		return other.getServiceAddress().equals(serviceAddress);
	}
	
	/**
	 * Gets this ServiceData's hash code. Calculated from the service endpoint 
	 * address.
	 * 
	 * @return Hash code for this object.
	 */
	@Override
	public int hashCode()
	{
		return serviceAddress.hashCode();
	}

	public void setWsdlURL(URL wsdlURL) {
		this.wsdlURL = wsdlURL;
	}

	public URL getWsdlURL() {
		return wsdlURL;
	}

	/**
	 * Gets the address of the default WSDL this object was constructed from.
	 * 
	 * @return The full WSDL address as a string.
	 */
	public String getDefaultWsdlURLString() {
		return defaultWsdlURLString;
	}

	/**
	 * Gets this service's endpoint address. Same as calling 
	 * {@link #getServiceAddress()}.
	 * 
	 * @return The endpoint address of this service.
	 */
	@Override
	public String getAddress() {
		return getServiceAddress();
	}

	/**
	 * Gets <code>this</code>' hosting service, if any.
	 * 
	 * @return The hosting service (DeviceData), if any, null otherwise.
	 */
	@Override
	public TargetService getHostingService() {
		return getDeviceData();
	}

	/**
	 * Gets an empty collection (services have no hosted services).
	 * 
	 * @return An empty list.
	 */
	@Override
	public Collection<TargetService> getHostedServices() {
		return Collections.emptyList();
	}

	/**
	 * Gets the port types implemented by this service.
	 * 
	 * @return an Unmodifiable list of port types.
	 */
	@Override
	public List<QName> getTypes() {
		return Collections.unmodifiableList(types);
	}

	/**
	 * Accepts the service visitor visiting this service.
	 * 
	 * @param visitor The TargetServiceVisitor implementation paying a visit to this
	 * 	object.
	 */
	@Override
	public void accept(TargetServiceVisitor visitor) {
		visitor.visit(this);
	}
}
