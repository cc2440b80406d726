/*
 * Creates ServiceDiscoverer instances from a SOAP messenger factory, optionally bound to a given
 * host name.
 */
package fi.dalviria.pe.fast.ws.discovery;

import fi.dalviria.pe.fast.ws.soap.SOAPMessengerFactory;

public interface ServiceDiscovererFactory
{
	public ServiceDiscoverer createServiceDiscoverer(SOAPMessengerFactory factory);
	public ServiceDiscoverer createServiceDiscoverer(String hostName, SOAPMessengerFactory factory);

}
