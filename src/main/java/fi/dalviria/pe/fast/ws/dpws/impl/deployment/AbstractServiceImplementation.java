/*
 * Base for service implementations that keeps the endpoint they are bound to and a DOM-based SOAP
 * message builder for the chosen WS-Addressing version.
 */
package fi.dalviria.pe.fast.ws.dpws.impl.deployment;

import fi.dalviria.pe.fast.ws.dpws.deployment.ServiceEndpoint;
import fi.dalviria.pe.fast.ws.dpws.deployment.ServiceImplementation;
import fi.dalviria.pe.fast.ws.soap.SOAPMessageBuilder;
import fi.dalviria.pe.fast.ws.soap.SOAPMessageBuilderDOM;
import fi.dalviria.pe.fast.ws.soap.WSAddressingVersion;

import javax.xml.soap.SOAPMessage;

public abstract class AbstractServiceImplementation implements ServiceImplementation
{
	/**
	 * Null until something sets it; DefaultServiceEndpoint sets it when it is constructed around
	 * this implementation.
	 */
	private ServiceEndpoint serviceEndpoint;
	private SOAPMessageBuilder<SOAPMessage> messageBuilder;
	
	public AbstractServiceImplementation(WSAddressingVersion wsaVersion)
	{
		messageBuilder = new SOAPMessageBuilderDOM(wsaVersion);
	}
	
	/**
	 * Subclasses share this one builder for all their messages; it is created once per instance in
	 * the constructor.
	 */
	protected SOAPMessageBuilder<SOAPMessage> getMessageBuilder()
	{
		return messageBuilder;
	}
	
	@Override
	public void setServiceEndpoint(ServiceEndpoint serviceEndpoint) 
	{
		this.serviceEndpoint = serviceEndpoint;
	}

	@Override
	public ServiceEndpoint getServiceEndpoint() 
	{
		return serviceEndpoint;
	}

}
