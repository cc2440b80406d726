package fi.dalviria.pe.fast.util.communications.soap;

import javax.xml.soap.SOAPMessage;

/**
 * Defines handler interface for SOAP-requests
 */
public interface SOAPRequestHandler {
    
    /**
     * Serves a received SOAP request.
     * @param request The SOAP request to be processed
     * @param remoteHost The host identifier of the remote host
     * @return The SOAPResponse produced for the request.
     */
    public SOAPResponse serveRequest(SOAPMessage request, String remoteHost);
}
