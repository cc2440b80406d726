/*
 * Registry endpoint for a deployed device, exposing the device, its hosted service endpoints by
 * key, and an address.
 */
package fi.dalviria.pe.fast.ws.dpws.deployment;

import java.util.Map;

public interface DeviceEndpoint extends RegistryEndpoint
{
	public DeployedDevice getDevice();
	
	public Map<String, ServiceEndpoint> getHostedServices();
	
	public String getAddress();
}
