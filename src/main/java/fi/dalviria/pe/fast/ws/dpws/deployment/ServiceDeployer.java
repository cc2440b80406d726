package fi.dalviria.pe.fast.ws.dpws.deployment;

import fi.dalviria.pe.fast.ws.soap.SOAPHTTPRequestHandler;

/**
 * Hosts deployed devices and their services, and dispatches incoming SOAP over HTTP requests to
 * them.
 */
public interface ServiceDeployer extends SOAPHTTPRequestHandler
{
	/**
	 * Registers a device with default internet address
	 * 
	 * @param device
	 */
	public String registerDevice(DeployedDevice device);
	
	/**
	 * Registers the device with given addresses.
	 * 
	 * @param device
	 * @param servicePaths
	 * @return Device endpoint address.
	 */
	public String registerDevice(DeployedDevice device, String... servicePaths);
	
	/**
	 * Deregisters the device with the device endpoint address
	 * 
	 * @param devicePath
	 */
	public void deregisterDevice(String devicePath);
	
	/**
	 * Starts the server
	 * 
	 * @param ipAddress
	 */
	public boolean start(String ipAddress);
	
	/**
	 * Starts the server at a specific port
	 * 
	 * @param ipAddress
	 * @param port
	 */
	public boolean start(String ipAddress, int port);
	
	/**
	 * Stops the registry
	 * 
	 */
	public void stop();
	
	/**
	 * True if the server is working
	 */
	public boolean getActivityStatus();
	
	/**
	 * Gets the current port of the registry
	 */
	public int getPort();
	
	/**
	 * Sets the activity status
	 * 
	 * @param active
	 */
	public void setActivityStatus(boolean active);
	
	/**
	 * Gets the EPR of a deployed service
	 * 
	 * @param uri
	 */
	public RegistryEndpoint getEndpoint(String uri);
}
