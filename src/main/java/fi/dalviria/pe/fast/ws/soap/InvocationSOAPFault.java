/*
 * Adapts a JAX-WS SOAPFaultException to InvocationFault, reading code, text and element from the
 * SOAPFault it carries.
 */
package fi.dalviria.pe.fast.ws.soap;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPFault;
import javax.xml.ws.soap.SOAPFaultException;

import org.w3c.dom.Element;

public class InvocationSOAPFault extends InvocationFault {

	private SOAPFault fault;
	
	public InvocationSOAPFault(SOAPFaultException sfe) {
		super(sfe);
		this.fault = sfe.getFault();
	}

	@Override
	public QName getFaultCode() {
		return fault.getFaultCodeAsQName();
	}

	@Override
	public String getFaultString() {
		return fault.getFaultString();
	}

	/**
	 * SOAPFault is itself a DOM Element, so it is returned as is.
	 */
	@Override
	public Element getSoap() {
		return fault;
	}

}
