/*
 * Minimal contract for anything registered under an endpoint URI string.
 */
package fi.dalviria.pe.fast.ws.dpws.deployment;

public interface RegistryEndpoint 
{
	public String getEndpointUri();
}
