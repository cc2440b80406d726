package fi.dalviria.pe.fast.ws.dpws.deployment;

import fi.dalviria.pe.socrades.dpws.wsdltest.metadata.DeviceInfo;
import fi.dalviria.pe.socrades.dpws.wsdltest.metadata.ModelInfo;

import java.util.Map;

/**
 * A concrete device created from a DeviceModel. It has its own DeviceInfo and one deployed service
 * per model service.
 */
public interface DeployedDevice extends DPWSEntry
{
	public ModelInfo getModelInfo();
	
	public DeviceInfo getDeviceInfo();
	
	public int getMetadataVersion();
	
	/**
	 * Gets the map of services of the device. Map key is the
	 * name of the service, value is the deployed implementation instance.
	 */
	public Map<String, DeployedService> getServices();
}
