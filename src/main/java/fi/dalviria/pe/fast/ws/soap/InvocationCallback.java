package fi.dalviria.pe.fast.ws.soap;

import javax.xml.soap.SOAPEnvelope;

public interface InvocationCallback {
	
	void onMessage(SOAPEnvelope responseEnvelope);
	
	void onFault(InvocationFault fault);
	
	void onError(Exception e);
	
	/**
	 * Kind of a finally block
	 * Always called after onMessage, onFault or onError
	 */
	void done();

}
