/*
 * Registry entry for a deployed device. It keeps the device and a map of its hosted service
 * endpoints, and derives a urn:uuid address from its endpoint URI.
 */
package fi.dalviria.pe.fast.ws.dpws.impl.deployment;

import fi.dalviria.pe.fast.orchestrationtools.utilities.string.URIUtility;
import fi.dalviria.pe.fast.ws.dpws.deployment.DeployedDevice;
import fi.dalviria.pe.fast.ws.dpws.deployment.DeviceEndpoint;
import fi.dalviria.pe.fast.ws.dpws.deployment.ServiceEndpoint;

import java.util.HashMap;
import java.util.Map;

/**
 * Internal representation of a deployed device
 */
public class DefaultDeviceEndpoint extends AbstractRegistryEndpoint implements DeviceEndpoint 
{
	public static final String ADDRESS_SCHEME = "urn:uuid";
	private DeployedDevice device;
	/**
	 * Empty at construction; callers register hosted endpoints through the live map that
	 * getHostedServices returns.
	 */
	private Map<String, ServiceEndpoint> services = new HashMap<String, ServiceEndpoint>();
	
	public DefaultDeviceEndpoint(String endpointUri, DeployedDevice device) 
	{
		super(endpointUri);
		this.device = device;
	}

	@Override
	public DeployedDevice getDevice() 
	{
		return device;
	}

	@Override
	public Map<String, ServiceEndpoint> getHostedServices()
	{
		return services;
	}

	/**
	 * Joins the urn:uuid scheme, a colon and the name that URIUtility extracts from the endpoint
	 * URI.
	 */
	@Override
	public String getAddress()
	{
		return ADDRESS_SCHEME + ":" + URIUtility.getName(endpointUri);
	}
}
