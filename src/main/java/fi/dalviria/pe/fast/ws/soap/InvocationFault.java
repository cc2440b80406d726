/*
 * Base exception for SOAP faults: subclasses supply the code, the text and the fault element, and
 * toString joins the first two after the class name.
 */
package fi.dalviria.pe.fast.ws.soap;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;

/**
 * For WS Fault cases...
 */
public abstract class InvocationFault extends Exception {

	public InvocationFault(String s, Throwable throwable) {
		super(s, throwable);
	}

	public InvocationFault(String s) {
		super(s);
	}

	public InvocationFault(Throwable throwable) {
		super(throwable);
	}
	
	public abstract QName getFaultCode();
	
	public abstract String getFaultString();
	
	public abstract Element getSoap();
	
	/**
	 * A null part prints as "null", and a QName code prints in {namespace}local form.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(getClass().getName());
		builder.append(" / Fault Code: ");
		builder.append(getFaultCode());
		builder.append(" / Fault String: ");		
		builder.append(getFaultString());
		return builder.toString();
	}

}
