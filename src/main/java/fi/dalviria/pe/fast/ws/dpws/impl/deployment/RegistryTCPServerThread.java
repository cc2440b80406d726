/*
 * Handles one accepted HTTP connection for the registry. Each parsed HTTP request becomes a SOAP
 * request, which is passed to the deployer along with the socket's remote and local ports and
 * addresses. The SOAP response is then turned back into an HTTP response carrying the serialized
 * envelope and SOAP headers.
 */
package fi.dalviria.pe.fast.ws.dpws.impl.deployment;

import fi.dalviria.pe.fast.orchestrationtools.utilities.communication.tcp.socket.HTTPServerThread;
import fi.dalviria.pe.fast.orchestrationtools.utilities.communication.tcp.socket.TCPSocketServer;
import fi.dalviria.pe.fast.orchestrationtools.utilities.dom.XMLUtility;
import fi.dalviria.pe.fast.util.communications.http.HttpRequest;
import fi.dalviria.pe.fast.util.communications.http.HttpResponse;
import fi.dalviria.pe.fast.ws.dpws.deployment.ServiceDeployer;
import fi.dalviria.pe.fast.ws.soap.socket.DefaultSOAPHTTPRequest;
import fi.dalviria.pe.fast.ws.soap.socket.SOAPHTTPRequest;
import fi.dalviria.pe.fast.ws.soap.socket.SOAPHTTPResponse;
import fi.dalviria.pe.fast.ws.soap.socket.SOAPMessengerSocket;

import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

public class RegistryTCPServerThread extends HTTPServerThread
{
	private ServiceDeployer registry;
	/**
	 * A single reused response header map. convertResponse clears and refills it for every
	 * response, and the returned HttpResponse receives this same map object.
	 */
	private Map<String, String> headers = new HashMap<String, String>();
	
	public RegistryTCPServerThread(Socket socket, TCPSocketServer server, ServiceDeployer registry) 
	{
		super(socket, server);
		this.registry = registry;
	}
	
	protected HttpResponse processRequest(HttpRequest request)
			throws IOException, SOAPException
	{
		// The SOAP message slot starts as null; readMessageBody fills it from the raw request
		// content before the deployer sees the request.
		SOAPHTTPRequest soapRequest = new DefaultSOAPHTTPRequest(request.getHeaders(), request.getMethod(), request.getRequestUri(), null);
		
		SOAPMessengerSocket.readMessageBody(request.getContent(), soapRequest);
		// The arguments go in the order remote port, remote host address, local port, then local
		// host address.
		SOAPHTTPResponse soapResponse = registry.handleMessage(soapRequest, getSocket().getPort(), 
                getSocket().getInetAddress().getHostAddress(), 
                getSocket().getLocalPort(), 
                getSocket().getLocalAddress().getHostAddress());
		
		return convertResponse(soapResponse);
	}

	/**
	 * Synchronized because it clears and rebuilds the shared headers field.
	 */
	private synchronized HttpResponse convertResponse(SOAPHTTPResponse soapResponse) throws SOAPException
	{
		headers.clear();
		headers.putAll(soapResponse.getHeaders());
		
		byte[] responseBody = null;
		SOAPMessage soapMessage = soapResponse.getSoapMessage();
        // A response without a SOAP message keeps only the deployer's headers and a null body.
        if (soapMessage != null)
        {
        	responseBody = XMLUtility.getNodeAsBytes(soapMessage.getSOAPPart());
        	 // formSoapHeaders receives the header map and the message and returns the content
        	 // type. That value then replaces any Content-Type the deployer set.
        	 String contentType = SOAPMessengerSocket.formSoapHeaders(headers, soapMessage);
             headers.put("Content-Type", contentType);
        }
		
		return new HttpResponse(soapResponse.getStatusCode(), headers, responseBody);
	}
	
	
}
