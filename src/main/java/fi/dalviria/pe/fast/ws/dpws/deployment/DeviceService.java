/*
 * Service template holding a WSDL description and a provider; createInstance yields a deployed
 * service built from them.
 */
package fi.dalviria.pe.fast.ws.dpws.deployment;

import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Service;

public interface DeviceService 
{
	public Service getWsdl();
	
	public ServiceProvider getServiceProvider();
	
	public DeployedService createInstance();
}
