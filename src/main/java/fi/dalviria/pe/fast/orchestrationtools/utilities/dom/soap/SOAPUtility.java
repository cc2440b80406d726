package fi.dalviria.pe.fast.orchestrationtools.utilities.dom.soap;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;

/**
 * A utility class used to manage the creation of SOAP messages.
 * If you need to create a SOAP message, you should use the methods provided by this class. 
 */
public class SOAPUtility {
    
    /**
     * One factory is cached per protocol string and reused by every caller; all access goes
     * through the synchronized getFactory, since HashMap is not thread-safe.
     */
    private static final Map<String, MessageFactory> sharedFactories = new HashMap<String, MessageFactory>();

    /** Returns the message factory for the given protocol. 
     *  
     * @param protocol the SOAP protocol of the factory to be fetched.
     * @return the message factory for the given protocol
     * @throws SOAPException if the message factory is not available for the given protocol.  
     */
    private static synchronized MessageFactory getFactory(String protocol)
        throws SOAPException {
    
        // The first call for a protocol creates and stores the factory. A protocol that
        // MessageFactory rejects throws here and is never cached, so each later call retries it.
        MessageFactory shared = sharedFactories.get(protocol);
        if (shared == null) {
            shared = MessageFactory.newInstance(protocol);
            sharedFactories.put(protocol, shared);
        }
        return shared;
    }

    /**
     * Build a SOAP message from the raw input stream.
     * 
     * @param protocol one of {@link SOAPConstants#SOAP_1_1_PROTOCOL} or {@link SOAPConstants#SOAP_1_2_PROTOCOL}
     * @param mimeHeaders The MIME Headers of the input SOAP message
     * @param inStream Input stream containing the SOAP message in XML form
     * @return the created SOAP message.
     * @throws IOException if an I/O error occurs
     * @throws SOAPException if message factory with the given protocol is not available
     */
    public static SOAPMessage buildSoapMessage(String protocol, MimeHeaders mimeHeaders, InputStream inStream)
        throws IOException, SOAPException {
    
        MessageFactory messageFactory = getFactory(protocol);
        SOAPMessage message;
        // A shared factory is used by every thread, so message creation is serialised on that
        // factory instance.
        synchronized(messageFactory) {
            message = messageFactory.createMessage(mimeHeaders, inStream);
        }
        return message;
    }

    /** 
     * Build a SOAP message from the raw input steam. 
     *
     * @param protocol one of the constants {@link SOAPConstants#SOAP_1_1_PROTOCOL} or {@link SOAPConstants#SOAP_1_2_PROTOCOL}
     * @param inStream Input stream containing the SOAP message in XML form
     * @return the created SOAP message.
     * @throws IOException if an I/O error occurs
     * @throws SOAPException if message factory with the given protocol is not available
     */
    public static SOAPMessage buildSoapMessage(String protocol, InputStream inStream)
        throws IOException,SOAPException {
        
        // Empty headers, so the message is built from the stream content alone.
        MimeHeaders mimeHeaders = new MimeHeaders();
        return buildSoapMessage(protocol, mimeHeaders, inStream);
    }

    /** 
     * Build an empty SOAP message. 
     *
     * @param protocol one of {@link SOAPConstants#SOAP_1_1_PROTOCOL} or {@link SOAPConstants#SOAP_1_2_PROTOCOL}
     * @return the created SOAP message.
     * @throws SOAPException if message factory with the given protocol is not available
     */
    public static SOAPMessage buildSoapMessage(String protocol)
        throws SOAPException {

        MessageFactory messageFactory = getFactory(protocol);
        SOAPMessage message;
        synchronized(messageFactory) {
            message = messageFactory.createMessage();
        }    
        return message;
    }
    
    /**
     * Identifies the SOAP version used to build a SOAP message from the Content-Type header.
     * 
     * @param headers the transport headers of a SOAP message.
     * @return the given protocol {@link SOAPConstants#SOAP_1_1_PROTOCOL} or {@link SOAPConstants#SOAP_1_2_PROTOCOL}
     * 		   depending on the content-type header.
     */
    public static String identifySoapVersion(Map<String, String> headers) {
    	// The lookup is case-sensitive on the exact key "Content-Type"; a map keyed "content-type"
    	// falls through to SOAP 1.2.
    	String contentType = headers.get("Content-Type");
    	// Only a "text/xml" prefix means SOAP 1.1. A missing header or any other type, such as
    	// "application/soap+xml", selects SOAP 1.2.
    	if (contentType != null && contentType.startsWith("text/xml")) {
    		return SOAPConstants.SOAP_1_1_PROTOCOL;
    	} else {
    		return SOAPConstants.SOAP_1_2_PROTOCOL;
    	}
    }
    
    /**
     * Identifies the SOAP version used to build a SOAP message from the namespace of the SOAP message.
     * 
     * @param soapElement the root element of the SOAP message
     * @return the given protocol {@link SOAPConstants#SOAP_1_1_PROTOCOL} or {@link SOAPConstants#SOAP_1_2_PROTOCOL}
     *         depending on the namespace of the element.
     */
    public static String identifySoapVersion(Element soapElement) {
        String namespaceURI = soapElement.getNamespaceURI();
        // Only the SOAP 1.2 envelope namespace selects 1.2. Any other namespace, or a null one, is
        // treated as 1.1.
        if ("http://www.w3.org/2003/05/soap-envelope".equals(namespaceURI)) {
            return SOAPConstants.SOAP_1_2_PROTOCOL;
        } else {
            return SOAPConstants.SOAP_1_1_PROTOCOL;
        }
    }
    
}
