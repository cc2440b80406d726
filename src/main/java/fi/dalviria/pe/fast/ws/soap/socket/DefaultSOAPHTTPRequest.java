package fi.dalviria.pe.fast.ws.soap.socket;

import fi.dalviria.pe.fast.util.communications.http.HttpConstants;

import java.util.Map;

import javax.xml.soap.SOAPMessage;

/**
 * Class for storing received socket message content.
 *
 */
public class DefaultSOAPHTTPRequest extends DefaultSOAPHTTPMessage implements SOAPHTTPRequest {

    /**
     * HTTP method of the request.
     */
    private HttpConstants.HttpMethod httpMethod;

    /**
     * URI of the request.
     */
    private String requestUri;

    /**
     * Constructor.
     *
     * @param headers headers of the received message.
     * @param httpMethod HTTP method of the request.
     * @param requestUri URI of the request.
     * @param soapMessage SOAP Message (servlet message), if a SOAP message has
     * been parsed from it.
     */
    public DefaultSOAPHTTPRequest(Map<String, String> headers, HttpConstants.HttpMethod httpMethod, String requestUri, SOAPMessage soapMessage) {
        // Headers and SOAP message are stored by the parent; the SOAP message may be null and set
        // later through setSoapMessage.
        super(headers, soapMessage);

        this.httpMethod = httpMethod;
        // Neither the method nor the URI is checked, so both may be null.
        this.requestUri = requestUri;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public HttpConstants.HttpMethod getHttpMethod() {
        return httpMethod;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getRequestURI() {
        return requestUri;
    }

}
