/*
 * Deployed service that records its WSDL description and implementation, and derives its type list
 * from the WSDL's port types.
 */
package fi.dalviria.pe.fast.ws.dpws.impl.deployment;

import fi.dalviria.pe.fast.ws.dpws.deployment.DeployedService;
import fi.dalviria.pe.fast.ws.dpws.deployment.ServiceImplementation;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Port;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.PortType;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Service;

public class DefaultDeployedService extends AbstractDPWSEntry implements DeployedService 
{
	private Service wsdlService;
	private ServiceImplementation serviceImplementation;
	
	public DefaultDeployedService(Service service, ServiceImplementation serviceImplementation) 
	{
		// No scopes or types are passed in; the types come only from the WSDL, through
		// setServiceWsdl.
		super(null, null);
		this.serviceImplementation = serviceImplementation;
		setServiceWsdl(service);
	}
	
	@Override
	public Service getServiceWsdl() 
	{
		return wsdlService;
	}

	/**
	 * Each call appends the name of every port's port type to the type list without clearing
	 * earlier entries. Replacing the WSDL therefore keeps the old types, and two ports sharing one
	 * port type add that name twice. A null argument stores null and adds nothing.
	 */
	@Override
	public void setServiceWsdl(Service serviceWsdl) 
	{
		this.wsdlService = serviceWsdl;
		if (serviceWsdl != null)
		{
			for (Port port : serviceWsdl.getPorts().values())
			{
				PortType portType = port.getPortType();
				addType(portType.getName());
			}
		}
	}

	@Override
	public ServiceImplementation getServiceImplementation() 
	{
		return serviceImplementation;
	}

}
