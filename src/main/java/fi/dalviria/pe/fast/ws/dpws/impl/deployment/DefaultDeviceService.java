/*
 * Service template pairing a WSDL description with a provider of service implementations.
 */
package fi.dalviria.pe.fast.ws.dpws.impl.deployment;

import fi.dalviria.pe.fast.ws.dpws.deployment.DeployedService;
import fi.dalviria.pe.fast.ws.dpws.deployment.DeviceService;
import fi.dalviria.pe.fast.ws.dpws.deployment.ServiceImplementation;
import fi.dalviria.pe.fast.ws.dpws.deployment.ServiceProvider;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Service;

public class DefaultDeviceService implements DeviceService 
{
	private ServiceProvider serviceProvider;
	private Service wsdl;

	public DefaultDeviceService(ServiceProvider serviceProvider, Service wsdl)
	{
		this.serviceProvider = serviceProvider;
		this.wsdl = wsdl;
	}
	
	@Override
	public Service getWsdl() 
	{
		return wsdl;
	}

	@Override
	public ServiceProvider getServiceProvider() 
	{
		return serviceProvider;
	}

	/**
	 * Asks the provider for an implementation on each call and wraps it together with this
	 * template's WSDL. Every deployed service from this template therefore shares the same WSDL
	 * object but gets its own DefaultDeployedService, whose types come from that WSDL's port
	 * types.
	 */
	@Override
	public DeployedService createInstance() 
	{
		ServiceImplementation serviceImplementation = serviceProvider.createImplementation();
		return new DefaultDeployedService(wsdl, serviceImplementation);
	}
}
