/*
 * Registry entry for one deployed service, tying together its URI, the service and a subscription
 * manager.
 */
package fi.dalviria.pe.fast.ws.dpws.impl.deployment;

import fi.dalviria.pe.fast.ws.dpws.deployment.DeployedService;
import fi.dalviria.pe.fast.ws.dpws.deployment.ServiceEndpoint;
import fi.dalviria.pe.fast.ws.eventing.SubscriptionManager;

/**
 * Internal representation of a deployed service
 */
public class DefaultServiceEndpoint extends AbstractRegistryEndpoint implements ServiceEndpoint
{
	private DeployedService service;
	private SubscriptionManager subscriptionManager;
	
	public DefaultServiceEndpoint(String endpointUri, SubscriptionManager subscriptionManager, 
			DeployedService service) 
	{
		super(endpointUri);
		this.service = service;
		// Binds the implementation back to this endpoint so it can reach its URI and subscription
		// manager. The service must already have a non-null implementation, or construction fails
		// with a NullPointerException.
		service.getServiceImplementation().setServiceEndpoint(this);
		this.subscriptionManager = subscriptionManager;
	}

	@Override
	public DeployedService getService() 
	{
		return service;
	}
	
	@Override
	public SubscriptionManager getSubscriptionManager() 
	{
		return subscriptionManager;
	}

}
