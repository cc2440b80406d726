package fi.dalviria.pe.fast.util.communications.soap;

import javax.xml.soap.SOAPMessage;

/**
 * Defines interface for SOAP-responses
 */
public interface SOAPResponse {
    /**
     * 
     * @return boolean is the response a fault message
     */
    boolean isFault();

    /**
     * 
     * @return SOAPMessage response message
     */
    SOAPMessage getResponseMessage();
}
