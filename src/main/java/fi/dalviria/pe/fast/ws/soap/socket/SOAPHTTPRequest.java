package fi.dalviria.pe.fast.ws.soap.socket;

import fi.dalviria.pe.fast.util.communications.http.HttpConstants;

/**
 * Interface for storing received socket message content.
 *
 */
public interface SOAPHTTPRequest extends SOAPHTTPMessage {

    /**
     * Provides the HTTP method of the request.
     *
     * @return HTTP method of the received request.
     */
    public HttpConstants.HttpMethod getHttpMethod();

    /**
     * Provides the request URI.
     *
     * @return request URI of the received request.
     */
    public String getRequestURI();

}
