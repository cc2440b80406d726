/*
 * Concrete deployed device that holds copies of the given types and scopes, device and model
 * metadata, and a map of deployed services by name.
 */
package fi.dalviria.pe.fast.ws.dpws.impl.deployment;

import fi.dalviria.pe.fast.ws.dpws.deployment.DeployedDevice;
import fi.dalviria.pe.fast.ws.dpws.deployment.DeployedService;
import fi.dalviria.pe.socrades.dpws.wsdltest.metadata.DeviceInfo;
import fi.dalviria.pe.socrades.dpws.wsdltest.metadata.ModelInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

public class DefaultDeployedDevice extends AbstractDPWSEntry implements DeployedDevice
{
	private ModelInfo modelInfo;
	private DeviceInfo deviceInfo;
	/**
	 * Starts empty and is filled through the live map that getServices returns, as
	 * DefaultDeviceModel.createDeviceInstance does.
	 */
	private Map<String, DeployedService> services  = new HashMap<String, DeployedService>();
	
	/**
	 * The arguments come as types then scopes, while the super constructor takes scopes then
	 * types, so they are swapped here.
	 */
	public DefaultDeployedDevice(List<QName> types, List<String> scopes, DeviceInfo deviceInfo, ModelInfo modelInfo)
	{
		super(scopes, types);
		this.deviceInfo = deviceInfo;
		this.modelInfo = modelInfo;
	}
	
	@Override
	public ModelInfo getModelInfo() 
	{
		return modelInfo;
	}

	@Override
	public DeviceInfo getDeviceInfo()
	{
		return deviceInfo;
	}

	@Override
	public Map<String, DeployedService> getServices()
	{
		return services;
	}

	/**
	 * Fixed at 1 for every instance; nothing here changes it when services are added.
	 */
	@Override
	public int getMetadataVersion()
	{
		return 1;
	}
	
	

}
