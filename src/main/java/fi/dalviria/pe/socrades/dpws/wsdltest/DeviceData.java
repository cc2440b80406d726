package fi.dalviria.pe.socrades.dpws.wsdltest;

import fi.dalviria.pe.socrades.dpws.wsdltest.metadata.DeviceInfo;
import fi.dalviria.pe.socrades.dpws.wsdltest.metadata.DeviceMetadata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;

/**
 * Data and metadata about a hosted device, which in turn hosts one or more
 * services.
 * <p>
 * Elements in the hosted services list ideally have unique addresses, since
 * service equality is based on the service address.
 */
@SuppressWarnings("serial")
public class DeviceData implements TargetService, Serializable
{
	/**
	 * Logger is looked up by the plain name "DeviceData", not the class name, so its configuration
	 * must use that name.
	 */
	private final static Logger LOGGER = Logger.getLogger("DeviceData");
	static 
	{
		LOGGER.setLevel(Level.INFO);
	}
	
	/** UUID generated for the device */
	private String uuid;
	
	/** Names of the DPWS port types */
	private List<QName> types;
	
	/** List of DPWS scopes in URI format */
	private List<String> scopes;
	
	/** Transport address of the device for invoking services */
	private String defaultTransportAddress;
	
	/** The Map of services hosted by the device. */
	private Map<String, ServiceData> services;
	
	/** The metadata of the device */
	private DeviceMetadata metadata;

	/**
	 * Constructor.
	 */
	public DeviceData(String uuid, List<QName> types, List<String> scopes,
			String defaultTransportAddress, DeviceMetadata metadata,
			Map<String, ServiceData> hostedServices)
	{
		this.uuid = uuid;
		// Types and scopes are copied, so changes to the caller's lists do not affect this device;
		// a null list throws here.
		this.types = new ArrayList<QName>(types);
		this.scopes = new ArrayList<String>(scopes);
		this.defaultTransportAddress = defaultTransportAddress;
		this.metadata = metadata;
		// The TreeMap keeps services sorted by service id, so getServices() returns them in key
		// order; the caller's map is copied, not shared.
		services = new TreeMap<String, ServiceData>(hostedServices);
		// Each hosted service is pointed back at this device, so getHostingService() on a service
		// returns this object. A service shared with another DeviceData is re-parented to
		// whichever was built last.
		for (ServiceData service : services.values())
		{
			service.setDeviceData(this);
		}
	}

	/**
	 * Gets the currently hosted services an unmodifiable List view.
	 * 
	 * @return an unmodifiable List containing the hosted services.
	 */
	public List<ServiceData> getServices()
	{
		Collection<ServiceData> allServices = services.values();
		// Returns a snapshot array wrapped as a list, so services added to the map later do not
		// appear in an already returned list.
		return Collections.unmodifiableList(Arrays.asList(
				allServices.toArray(new ServiceData[allServices.size()])));
	}
	
	public ServiceData getService(String serviceId) {
		return services.get(serviceId);
	}

	/**
	 * Gets the metadata of this device.
	 * 
	 * @return the DeviceMetadata object.
	 */
	public DeviceMetadata getMetadata()
	{
		return metadata;
	}

	/**
	 * Gets the default transport address of this %device.
	 * 
	 * @return The address of the device.
	 */
	public String getDefaultTransportAddress()
	{
		return defaultTransportAddress;
	}
	
	/**
	 * Gets the UUID of this %device.
	 * 
	 * @return The UUID string.
	 */
	public String getUuid()
	{
		return uuid;
	}
	
	/**
	 * Gets the types of this %device.
	 * 
	 * @return an unmodifiable List of the types in the device's proxy.
	 */
	@Override
	public List<QName> getTypes()
	{
		return Collections.unmodifiableList(types);
	}
	
	/**
	 * Gets the scopes of this %device.
	 * 
	 * @return an unmodifiable List of the scopes of the device.
	 */
	public List<String> getScopes()
	{
		return Collections.unmodifiableList(scopes);
	}
	
	/**
	 * Gets the textual description (ideally a %name) of the device. 
	 * 
	 * @return The device description.
	 */
	@Override
	public String toString()
	{
		// Assumes metadata is non-null; a null metadata throws here rather than giving the
		// fallback text.
		final DeviceInfo deviceInfo = metadata.getDeviceInfo();
		if (deviceInfo == null) {
			return "(No device info available)";
		}
		final Map<String, String> friendlyNames = deviceInfo.getFriendlyNames();
		if (friendlyNames.isEmpty()) {
			return deviceInfo.getSerialNumber() + " (No friendly name)";
		}
		// An English name is preferred, looked up by the locale string "en". Otherwise the first
		// value from the map's iteration order is used, which may vary for an unordered map.
		String friendlyName = friendlyNames.get(Locale.ENGLISH.toString());
		if (friendlyName == null) {
			friendlyName = friendlyNames.values().iterator().next();
		}
		return friendlyName;
	}
	
	/** 
	 * Checks for equality. Equality holds if either UUIDs or default transport
	 * addresses of the device match. 
	 * 
	 * @param obj The object to compare this to.
	 * @return <code>true</code> if this DeviceData is equal to the argument,
	 * 	<code>false</code> otherwise.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof DeviceData)) 
		{
			return false;
		}
		DeviceData other = (DeviceData)obj;
		// Equal when either UUID or address matches, so the relation is not transitive. Two
		// devices with different UUIDs but a shared address are equal. Two devices whose UUID and
		// address are both null are never equal, not even to themselves.
		return (uuid != null && uuid.equals(other.uuid)) ||
				(defaultTransportAddress != null 
					&& defaultTransportAddress.equals(other.defaultTransportAddress));
	}
	
	/**
	 * Gives a hash code that is the same for all devices, since equality may
	 * hold through either the UUID or the default transport address. 
	 * 
	 * @return The hash code.
	 */
	@Override
	public int hashCode()
	{
		// Equality holds through either field and is not transitive, so only a constant hash
		// agrees with equals for every pair of equal devices.
		return 31;
	}

	/**
	 * Returns <code>this</code>' default transport address.
	 * 
	 * @return The default transport address.
	 * @see TargetServiceVisitor
	 */
	@Override
	public String getAddress() {
		return getDefaultTransportAddress();
	}

	/**
	 * Returns null (device has no hosting service).
	 * 
	 * @return Null, devices have no hosting services.
	 * @see TargetServiceVisitor
	 */
	@Override
	public TargetService getHostingService() {
		// Devices are the roots of the hosting tree; only services have a host.
		return null;
	}

	/**
	 * Returns the services hosted by this device. Same as calling getServices().
	 * 
	 * @see #getServices()
	 * 
	 * @return an Unmodifiable list of the services hosted by this device as 
	 * 	TargetServices.
	 */
	@Override
	public Collection<? extends TargetService> getHostedServices() {
		return getServices();
	}

	/**
	 * Accepts the visitor visiting this device.
	 * 
	 * @param visitor the visitor which pays a visit to this device.
	 */
	@Override
	public void accept(TargetServiceVisitor visitor) {
		visitor.visit(this);
	}
}
