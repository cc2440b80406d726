package fi.dalviria.pe.fast.ws.dpws.deployment;

import fi.dalviria.pe.fast.util.communications.soap.SOAPRequestHandler;

/**
 * Handles SOAP requests for one deployed service and is bound to that service's endpoint.
 */
public interface ServiceImplementation extends SOAPRequestHandler
{
	/**
	 * Sets the endpoint
	 * 
	 * @param serviceEndpoint
	 */
	public void setServiceEndpoint(ServiceEndpoint serviceEndpoint);
	
	/**
	 * Gets the service endpoint
	 */
	public ServiceEndpoint getServiceEndpoint();
	
	/**
	 * Cleans up the implementation
	 */
	public default void cleanUp() {}
}
