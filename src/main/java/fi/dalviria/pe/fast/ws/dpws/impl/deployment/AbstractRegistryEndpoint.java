/*
 * Stores the endpoint URI given at construction and returns it unchanged. The field is
 * package-visible, so subclasses in this package read it directly.
 */
package fi.dalviria.pe.fast.ws.dpws.impl.deployment;

import fi.dalviria.pe.fast.ws.dpws.deployment.RegistryEndpoint;

public class AbstractRegistryEndpoint implements RegistryEndpoint
{
	String endpointUri;
	
	public AbstractRegistryEndpoint(String endpointUri)
	{
		this.endpointUri = endpointUri;
	}
	
	@Override
	public String getEndpointUri() 
	{
		return endpointUri;
	}

}
