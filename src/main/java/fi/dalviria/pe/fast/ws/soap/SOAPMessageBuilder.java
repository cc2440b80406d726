package fi.dalviria.pe.fast.ws.soap;

import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.BindingOperation;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Operation;

import java.util.List;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;

/**
 * General interface for the construction of the SOAP(-like) messages used in
 * WS communication.
 * 
 * 
 * @param <T>
 *            Class of the the SOAP-envelope, e.g. javax.xml.soap.SOAPMessage
 */
public interface SOAPMessageBuilder<T> {

	/**
	 * Later envelopes use the WS-Addressing namespace of the given version.
	 */
	void setWSAddressingVersion(final WSAddressingVersion version);
	
	/**
	 * Returns an operation message from the given parts
	 * 
	 * @param operation
	 * @param requestUri
	 * @param parameters
	 * @return
	 */
	T createOperationSOAPEnvelopeWithContent(final Operation operation,
			final String requestUri, final List<? extends Element> parameters);
	
	/**
	 * Returns an operation message from the given parts
	 * 
	 * @param bindingOperation
	 * @param parameters
	 * @return
	 */
	T createOperationSOAPEnvelopeWithContent(final BindingOperation bindingOperation, 
			final List<? extends Element> parameters);
	
	T createOperationResponse(final Operation operation,
			final String responseUri, final T incomingMessage,
			final List<? extends Element> content);
	
	
	/**
	 * Builds a message with the given content in the given SOAP envelope namespace; the incoming
	 * message is what it replies to.
	 */
	T createMessage(final String requestUri,
			final String soapEnvelopeNamespaceUri,
			final T incomingMessage, 
			final List<? extends Element> content);
	
	// TODO: requestUri is not the correct name here, I think.
	T createOperationRequestWithContent(final String requestUri,
			final boolean isRequest,
			final String wsaReplyToValue, 
			final String soapEnvelopeNamespaceUri,
			final List<? extends Element> contentElems);
	
	/**
	 * Builds a fault with the given code and reason as a reply to the envelope that caused it.
	 */
	T createFaultMessage(final T casusEnvelope, final QName faultCode, 
			final String faultReason);
	
	/**
         * Creates a missing content (some element is missing):
         *  
	 * @param elementName
	 * @param incomingMessage
	 * @return
	 */
	T createMissingContentFault(final QName elementName, final T incomingMessage);

}
