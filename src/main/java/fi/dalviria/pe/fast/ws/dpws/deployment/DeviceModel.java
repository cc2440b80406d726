package fi.dalviria.pe.fast.ws.dpws.deployment;

import fi.dalviria.pe.socrades.dpws.wsdltest.metadata.DeviceInfo;
import fi.dalviria.pe.socrades.dpws.wsdltest.metadata.ModelInfo;

import java.util.Map;

/**
 * Template from which deployed device instances are created. It holds the model metadata and a
 * service definition for each name.
 */
public interface DeviceModel extends DPWSEntry 
{
	/**
	 * Gets the map of the services of the device. Map key is the
	 * name of the service, value is the device service
	 */
	public Map<String, DeviceService> getServices();
	
	public ModelInfo getModelInfo();
	
	/**
	 * Each call gives a new device with new service instances.
	 */
	public DeployedDevice createDeviceInstance(DeviceInfo deviceInfo);
	
	public void addService(String serviceName, DeviceService service);
}
