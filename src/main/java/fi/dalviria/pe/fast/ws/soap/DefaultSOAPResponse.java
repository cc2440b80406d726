/*
 * Holds one SOAP message together with a flag telling whether it carries a fault, and gives both
 * back unchanged.
 */
package fi.dalviria.pe.fast.ws.soap;

import fi.dalviria.pe.fast.util.communications.soap.SOAPResponse;

import javax.xml.soap.SOAPMessage;

public class DefaultSOAPResponse implements SOAPResponse {

	private SOAPMessage message;
        private boolean fault;
	
	public DefaultSOAPResponse(SOAPMessage message, boolean fault) {
		this.message = message;
                this.fault = fault;
	}
        
        /**
         * Treats the message as a normal reply, not a fault.
         */
        public DefaultSOAPResponse(SOAPMessage message) {
		this(message, false);
	}
	
	@Override
	public SOAPMessage getResponseMessage() {
		return message;
	}

        @Override
        public boolean isFault() {
                return this.fault;
        }
    
}
