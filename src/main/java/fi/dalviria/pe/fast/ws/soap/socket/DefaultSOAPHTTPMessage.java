package fi.dalviria.pe.fast.ws.soap.socket;

import java.util.Map;

import javax.xml.soap.SOAPMessage;

/**
 * Class for storing received socket message content.
 *
 */
public abstract class DefaultSOAPHTTPMessage implements SOAPHTTPMessage {

    /**
     * HTTP headers were included with the message.
     */
    private Map<String, String> headers;

    /**
     * SOAP Message if SOAP Message has been parsed from the message content.
     */
    private SOAPMessage soapMessage;

    /**
     * Constructor.
     *
     * @param headers headers of the received message.
     * @param soapMessage SOAP Message (servlet message), if a SOAP message has
     * been parsed from it.
     */
    public DefaultSOAPHTTPMessage(Map<String, String> headers, SOAPMessage soapMessage) {
        // The map is kept as given, not copied, so later changes by the caller show through
        // getHeaders.
        this.headers = headers;
        this.soapMessage = soapMessage;
    }

    /**
     * {@inheritDoc}
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * {@inheritDoc}
     */
    public SOAPMessage getSoapMessage() {
        return soapMessage;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void setSoapMessage(SOAPMessage soapMessage) {
        // Only this setter is synchronized; the getters read the field without the lock.
        this.soapMessage = soapMessage;
    }

}
