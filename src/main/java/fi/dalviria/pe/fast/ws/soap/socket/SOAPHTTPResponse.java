package fi.dalviria.pe.fast.ws.soap.socket;

import fi.dalviria.pe.fast.util.communications.http.HttpConstants;

/**
 * Interface for storing received socket message content.
 *
 */
public interface SOAPHTTPResponse extends SOAPHTTPMessage {

    /**
     * Provides the HTTP status code from the response.
     *
     * @return HTTP status code of the received response.
     */
    public HttpConstants.HttpStatusCode getStatusCode();

}
