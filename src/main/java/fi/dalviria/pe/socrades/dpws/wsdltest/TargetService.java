package fi.dalviria.pe.socrades.dpws.wsdltest;

import java.util.Collection;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * Interface for approaching either devices or services.
 */
public interface TargetService 
{
	/**
	 * Returns the transport address of the target service.
	 * @return transport address of the target service
	 */
	String getAddress();
	
	/**
	 * Returns the service hosting <code>this</code> service, or null if
	 * instance of device.
	 * 
	 * @return The service hosting this service, null if none.
	 */
	TargetService getHostingService();
	
	/**
	 * Returns the services hosted by <code>this</code> service, or an empty 
	 * list if instance of a service.
	 * 
	 * @return a List of services hosted by this service, if instance of a 
	 * 	device, an empty list otherwise.
	 */
	Collection<? extends TargetService> getHostedServices();
	
	/**
	 * Returns the DPWS port types implemented by <code>this</code> service.
	 * 
	 * @return The port types of this service.
	 */
	List<QName> getTypes();
	
	/**
	 * Accepts visits from visitors, paying a visit to them.
	 * 
	 * @param visitor Implementing class of the TargetServiceVisitor
	 */
	void accept(TargetServiceVisitor visitor);
}
