/*
 * Contract that turns one incoming SOAP HTTP request, with remote and local host and port, into a
 * response.
 */
package fi.dalviria.pe.fast.ws.soap;

import fi.dalviria.pe.fast.ws.soap.socket.SOAPHTTPRequest;
import fi.dalviria.pe.fast.ws.soap.socket.SOAPHTTPResponse;

public interface SOAPHTTPRequestHandler {

	SOAPHTTPResponse handleMessage(
			final SOAPHTTPRequest request, final int remotePort, 
			final String remoteHost, final int localPort, 
			final String localHost);
	
}
