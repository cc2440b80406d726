package fi.dalviria.pe.fast.ws.soap.socket;

import java.util.Map;

import javax.xml.soap.SOAPMessage;

/**
 * Interface for storing received socket message content.
 *
 */
public interface SOAPHTTPMessage {

    /**
     * Provides HTTP headers were included with the message.
     *
     * @return headers of the received message.
     */
    public Map<String, String> getHeaders();

    /**
     * Provides SOAP Message if the SOAP Message has been parsed from the
     * message content.
     *
     * @return SOAP Message or null.
     */
    public SOAPMessage getSoapMessage();

    /**
     * Replace the current SOAP Message.
     *
     * @param soapMessage The replacing SOAP Message.
     */
    public void setSoapMessage(SOAPMessage soapMessage);

}
