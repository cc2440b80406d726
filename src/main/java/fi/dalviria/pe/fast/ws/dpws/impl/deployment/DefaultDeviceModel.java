/*
 * Device model that collects named service templates and stamps out deployed devices from them,
 * each device getting its own service instances.
 */
package fi.dalviria.pe.fast.ws.dpws.impl.deployment;

import fi.dalviria.pe.fast.ws.dpws.deployment.DeployedDevice;
import fi.dalviria.pe.fast.ws.dpws.deployment.DeployedService;
import fi.dalviria.pe.fast.ws.dpws.deployment.DeviceModel;
import fi.dalviria.pe.fast.ws.dpws.deployment.DeviceService;
import fi.dalviria.pe.socrades.dpws.wsdltest.metadata.DeviceInfo;
import fi.dalviria.pe.socrades.dpws.wsdltest.metadata.ModelInfo;

import java.util.HashMap;
import java.util.Map;

public class DefaultDeviceModel extends AbstractDPWSEntry implements DeviceModel
{
	/**
	 * Guarded by this object's lock in getServices and addService. The map that getServices
	 * returns is live, so changes made through it bypass addService.
	 */
	private Map<String, DeviceService> services = new HashMap<String, DeviceService>();
	private ModelInfo modelInfo;
	
	public DefaultDeviceModel(ModelInfo modelInfo)
	{
		super(null, null);
		this.modelInfo = modelInfo;
	}
	
	@Override
	public synchronized Map<String, DeviceService> getServices() 
	{
		return services;
	}

	@Override
	public synchronized void addService(String serviceId, DeviceService service) 
	{
		services.put(serviceId, service);
	}
	
	/**
	 * Copies the model's current types and scopes into the new device. It then calls
	 * createInstance on every template, so each device gets separate deployed services under the
	 * same keys. For example, a model with templates under keys a and b yields a device whose
	 * service map holds new instances under a and b.
	 */
	@Override
	public DeployedDevice createDeviceInstance(DeviceInfo deviceInfo)
	{
		DeployedDevice device = new DefaultDeployedDevice(getTypes(), getScopes(), deviceInfo, modelInfo);
		for (Map.Entry<String, DeviceService> serviceEntry : services.entrySet())
		{
			DeployedService service = serviceEntry.getValue().createInstance();
			device.getServices().put(serviceEntry.getKey(), service);
		}
		
		return device;
	} 
	

	@Override
	public ModelInfo getModelInfo()
	{
		return modelInfo;
	}
}
