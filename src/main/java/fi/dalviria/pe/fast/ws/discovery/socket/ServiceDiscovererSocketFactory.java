/*
 * Builds socket-based service discoverers from a messenger factory, optionally bound to a host
 * name, and hands out one lazily created shared factory instance.
 */
package fi.dalviria.pe.fast.ws.discovery.socket;

import fi.dalviria.pe.fast.ws.discovery.ServiceDiscoverer;
import fi.dalviria.pe.fast.ws.discovery.ServiceDiscovererFactory;
import fi.dalviria.pe.fast.ws.soap.SOAPMessengerFactory;

public class ServiceDiscovererSocketFactory implements ServiceDiscovererFactory
{
	private static ServiceDiscovererSocketFactory sharedInstance = null;
	
	@Override
	public ServiceDiscoverer createServiceDiscoverer(SOAPMessengerFactory messengerFactory) 
	{
		return new ServiceDiscovererSocket(messengerFactory);
	}

	@Override
	public ServiceDiscoverer createServiceDiscoverer(String hostName, SOAPMessengerFactory messengerFactory) 
	{
		return new ServiceDiscovererSocket(hostName, messengerFactory);
	}
	
	/**
	 * Synchronized so that concurrent first calls create only one instance, and every later call
	 * returns that same object. The constructor is still public, so other instances can be made
	 * separately.
	 */
	public static synchronized ServiceDiscovererSocketFactory getSharedInstance()
	{
		if (sharedInstance == null)
			sharedInstance = new ServiceDiscovererSocketFactory();
			
		return sharedInstance;
	}
	
}
