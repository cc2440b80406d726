/*
 * Registry endpoint for one deployed service, which also gives the subscription manager used for
 * eventing on it.
 */
package fi.dalviria.pe.fast.ws.dpws.deployment;

import fi.dalviria.pe.fast.ws.eventing.SubscriptionManager;

public interface ServiceEndpoint extends RegistryEndpoint
{
	public DeployedService getService();
	
	public SubscriptionManager getSubscriptionManager();
}
