package fi.dalviria.pe.fast.ws.soap.socket;

import fi.dalviria.pe.fast.util.communications.http.HttpConstants;

import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;

/**
 * Class for storing received socket message content.
 *
 */
public class DefaultSOAPHTTPResponse extends DefaultSOAPHTTPMessage implements SOAPHTTPResponse {

    /**
     * HTTP status code of the response.
     */
    private HttpConstants.HttpStatusCode statusCode;

    /**
     * Constructor.
     *
     * @param statusCode HTTP status code in the response.
     * @param headers headers of the received message.
     * @param soapMessage SOAP Message (servlet message), if a SOAP message has
     * been parsed from it.
     */
    public DefaultSOAPHTTPResponse(HttpConstants.HttpStatusCode statusCode, Map<String, String> headers, SOAPMessage soapMessage) {
        super(headers, soapMessage);

        this.statusCode = statusCode;
    }

    /**
     * Constructor.
     *
     * @param headers headers of the received message.
     * @param soapMessage SOAP Message (servlet message), if a SOAP message has
     * been parsed from it.
     * @throws SOAPException If the SOAP Message provided is not SOAP message.
     */
    public DefaultSOAPHTTPResponse(Map<String, String> headers, SOAPMessage soapMessage) throws SOAPException {
        super(headers, soapMessage);

        // With no message, or a body without a fault, the response counts as OK; getSOAPBody may
        // throw SOAPException for a message that is not SOAP.
        if (soapMessage != null && soapMessage.getSOAPBody().getFault() != null) {
            SOAPFault fault = soapMessage.getSOAPBody().getFault();

            identifyHttpStatusCode(fault.getFaultCodeAsQName());
        } else {
            this.statusCode = HttpConstants.HttpStatusCode.OK;
        }
    }

    /**
     * Constructor.
     *
     * @param headers headers of the received message.
     * @param faultCode Fault code in the message.
     * @param soapMessage SOAP Message (servlet message), if a SOAP message has
     * been parsed from it.
     */
    public DefaultSOAPHTTPResponse(QName faultCode, Map<String, String> headers, SOAPMessage soapMessage) {
        super(headers, soapMessage);

        // Any fault code other than the SOAP 1.2 Sender code, null included, maps to 500.
        identifyHttpStatusCode(faultCode);
    }

    /**
     * Selects a correct HTTP status code based on the SOAP fault code.
     *
     * @param faultCode SOAP fault code.
     */
    private void identifyHttpStatusCode(QName faultCode) {
        // Only the SOAP 1.2 Sender QName gives 400; a SOAP 1.1 Client fault code is a different
        // QName and gives 500.
        if (SOAPConstants.SOAP_SENDER_FAULT.equals(faultCode)) {
            this.statusCode = HttpConstants.HttpStatusCode.BAD_REQUEST;
        } else {
            this.statusCode = HttpConstants.HttpStatusCode.INTERNAL_SERVER_ERROR;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public HttpConstants.HttpStatusCode getStatusCode() {
        return statusCode;
    }

}
