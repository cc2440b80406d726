/*
 * Factory contract that produces a service implementation on each call to createImplementation.
 */
package fi.dalviria.pe.fast.ws.dpws.deployment;

public interface ServiceProvider 
{
	public ServiceImplementation createImplementation();
}
