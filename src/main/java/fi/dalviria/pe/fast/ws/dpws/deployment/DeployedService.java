/*
 * A deployed entry that pairs a replaceable WSDL service description with the implementation
 * object that handles its requests.
 */
package fi.dalviria.pe.fast.ws.dpws.deployment;

import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Service;

public interface DeployedService extends DPWSEntry
{
	public Service getServiceWsdl();

	public void setServiceWsdl(Service serviceWsdl);
	
	public ServiceImplementation getServiceImplementation();
}
