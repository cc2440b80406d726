package fi.dalviria.pe.fast.ws.soap.socket;

import fi.dalviria.pe.fast.orchestrationtools.utilities.collections.HashMapPool;
import fi.dalviria.pe.fast.orchestrationtools.utilities.dom.XMLUtility;
import fi.dalviria.pe.fast.orchestrationtools.utilities.dom.soap.SOAPUtility;
import fi.dalviria.pe.fast.util.communications.http.HttpClient;
import fi.dalviria.pe.fast.util.communications.http.HttpConstants;
import fi.dalviria.pe.fast.util.communications.http.HttpResponse;
import fi.dalviria.pe.fast.ws.soap.AbstractSOAPMessenger;
import fi.dalviria.pe.fast.ws.soap.InvocationCallback;
import fi.dalviria.pe.fast.ws.soap.InvocationFault;
import fi.dalviria.pe.fast.ws.soap.InvocationFaultBasic;
import fi.dalviria.pe.fast.ws.soap.SOAPMessageBuilderDOM;
import fi.dalviria.pe.fast.ws.soap.WSAddressingVersion;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.BindingOperation;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Operation;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.OperationType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * SOAP Messenger implementation using SOAP stack.
 *
 */
public class SOAPMessengerSocket extends AbstractSOAPMessenger {

    /**
     * Appended after a ";" to the content type, e.g. "text/xml;charset=UTF-8".
     */
    private static final String CONTENT_CHARSET = "charset=UTF-8";

    /**
     * Maximum number to try to read envelope.
     */
    private static final int MAX_TRY_COUNT = 3;

    /**
     * Logger of the package.
     */
    private static final Logger LOGGER = Logger.getLogger(SOAPMessengerSocket.class.getPackage().getName());

    /**
     * Milliseconds; used as the invocation time-out for synchronous calls only.
     */
    private static final long DEFAULT_SOCKET_TIMEOUT = 20000;

    /**
     * DOM SOAP message builder.
     */
    private SOAPMessageBuilderDOM messageBuilder;

    /**
     * HashMap pool used for temporary HashMaps.
     */
    private HashMapPool<String, String> hashMapPool = new HashMapPool<>();

    /**
     * Default constructor.
     */
    public SOAPMessengerSocket() {
        super(WSAddressingVersion.WSA_SUBMISSION);

        messageBuilder = new SOAPMessageBuilderDOM(getAddressingVersion());

        // Must follow the builder creation if an overridden setter reads it; setAddressingVersion
        // guards against a null builder for the same reason.
        setInvocationTimeOut(DEFAULT_SOCKET_TIMEOUT);
    }

    /**
     * Parses value and invoke the operation with it.
     *
     * @param serviceAddress address of the service.
     * @param bindingOperation binding operation.
     * @param parameters parameters used in the operation.
     * @return value returned from the operation.
     * @throws InvocationFault if the request fails.
     */
    public SOAPEnvelope invokeOperation(String serviceAddress, BindingOperation bindingOperation,
            List<String> parameters) throws InvocationFault {
        String bindingProtocol = bindingOperation.getBinding().getBindingProtocol();

        SOAPMessage request = messageBuilder.createOperationRequest(bindingOperation.getOperation(), bindingProtocol,
                serviceAddress, parameters);

        String actionPath = getActionPath(bindingOperation);

        return sendAndReceiveMessage(serviceAddress, actionPath, request, null);
    }

    /**
     * Parses value and invoke the operation with it.
     *
     * @param endpointURI end point URI of the WSDL.
     * @param bindingOperation binding operation.
     * @param parameters parameters used in the operation.
     * @return value returned from the operation.
     * @throws InvocationFault if the request fails.
     */
    public SOAPEnvelope invokeWSDLOperation(String endpointURI, BindingOperation bindingOperation,
            List<? extends Element> parameters) throws InvocationFault {
        Operation operation = bindingOperation.getOperation();

        SOAPMessage request = messageBuilder.createOperationSOAPEnvelopeWithContent(operation, endpointURI, parameters);

        String actionPath = getActionPath(bindingOperation);

        return sendAndReceiveMessage(endpointURI, actionPath, request, null);
    }

    /**
     * Parses value and invoke the operation with it.
     *
     * @param endpointURI end point URI of the WSDL.
     * @param bindingType binding protocol of the service.
     * @param parameters parameters used in the operation.
     * @param operationType Operation type used in the template if and only if
     * action path is missing.
     * @param actionPath action path (or template) used for the request. If null
     * tag, the action path will be formed using the operation type.
     * @return value returned from the operation.
     * @throws InvocationFault if the request fails.
     */
    public SOAPEnvelope invokeWSDLOperation(String endpointURI, String actionPath, String bindingType,
            OperationType operationType, List<org.w3c.dom.Element> parameters) throws InvocationFault {
        boolean expectReply = operationType == OperationType.REQUEST_RESPONSE;

        SOAPMessage request = messageBuilder.createOperationRequestWithContent(actionPath, expectReply, bindingType, endpointURI, parameters);

        // Resolves to the three-argument overload that takes a SOAPMessage and unwraps its
        // envelope, so no callback is used.
        return sendAndReceiveMessage(endpointURI, actionPath, request);
    }

    /**
     * Parses value and invoke the operation with it.
     *
     * @param serviceAddress address of the service.
     * @param bindingOperation binding operation.
     * @param parameters parameters used in the operation.
     * @param callback callback for receiving the response asynchronously.
     * @throws InvocationFault if the request fails or getting the response
     * fails.
     */
    @Override
    public void invokeWSDLOperationAsynchronously(String serviceAddress, BindingOperation bindingOperation,
            List<org.w3c.dom.Element> parameters, final InvocationCallback callback) throws InvocationFault {
        String actionPath = AbstractSOAPMessenger.getActionPath(bindingOperation);
        String bindingType = bindingOperation.getBinding().getBindingProtocol();
        boolean expectReply = OperationType.REQUEST_RESPONSE == bindingOperation.getOperation().getOperationType();
        SOAPMessage request = messageBuilder.createOperationRequestWithContent(actionPath, expectReply, bindingType, serviceAddress, parameters);

        // Returns at once; the result arrives on the callback from a separate thread.
        sendAndReceiveMessage(serviceAddress, actionPath, request, callback);
    }

    /**
     * Parses value and invoke the operation with it.
     *
     * @param endpointURI end point URI of the WSDL.
     * @param bindingType binding protocol of the service.
     * @param parameters parameters used in the operation.
     * @param operationType Operation type used in the template if and only if
     * action path is missing.
     * @param actionPath action path (or template) used for the request. If null
     * tag, the action path will be formed using the operation type.
     * @param callback callback for receiving the response asynchronously.
     * @throws InvocationFault if the request fails or getting the response
     * fails.
     */
    @Override
    public void invokeWSDLOperationAsynchronously(String endpointURI, String actionPath, String bindingType,
            OperationType operationType, List<Element> parameters, final InvocationCallback callback)
            throws InvocationFault {
        boolean expectReply = OperationType.REQUEST_RESPONSE == operationType;

        SOAPMessage request = messageBuilder.createOperationRequestWithContent(actionPath, expectReply, bindingType, endpointURI, parameters);
        sendAndReceiveMessage(endpointURI, actionPath, request, callback);
    }

    /**
     * Sends the message the endpoint address, and waits for the response.
     *
     * @param endpointURI end point URI for the service the message is send to.
     * @param actionPath SOAP Action of the message.
     * @param request the message send.
     * @return the response to the request, or {@code null} if no response is
     * expected.
     * @throws InvocationFault if there is an exception either in sending the
     * message or receiving the response.
     */
    private SOAPEnvelope sendAndReceiveMessage(String endpointURI, String actionPath, SOAPMessage request)
            throws InvocationFault {

        SOAPEnvelope wsdlRequest = null;
        try {
            wsdlRequest = request.getSOAPPart().getEnvelope();
        } catch (SOAPException e) {
            e.printStackTrace();
            // A message without a readable envelope is reported as an unchecked exception, not as
            // an InvocationFault.
            throw new IllegalStateException(e);
        }

        return sendAndReceiveMessage(endpointURI, actionPath, wsdlRequest);
    }

    /**
     * Sends the message the endpoint address, and waits for the response.
     *
     * @param serviceAddress end point URI for the service the message is send to.
     * @param actionPath SOAP Action of the message.
     * @param wsdlRequest the message send.
     * @return the response to the request, or {@code null}.
     * @throws InvocationFault if there is an exception either in sending the
     * message or receiving the response.
     */
    @Override
    public SOAPEnvelope sendAndReceiveMessage(final String serviceAddress, final String actionPath, final SOAPEnvelope wsdlRequest)
            throws InvocationFault {
        // A null callback makes the call synchronous.
        return sendAndReceiveMessage(serviceAddress, actionPath, wsdlRequest, null);
    }

    /**
     * Reads response message content read from the data passed to this method.
     *
     * @param content content of the HTTP post request.
     * @param message message (servlet message) to used to read the SOAP
     * Message.
     * @throws SOAPException If the SOAP message is invalid or the transport
     * content is invalid.
     * @throws IOException If the reading the message fails.
     */
    public static void readMessageBody(byte[] content, SOAPHTTPMessage message) throws SOAPException, IOException {

        // Empty or missing content leaves the message's SOAP message unchanged, normally null.
        if (content == null || content.length == 0) {
            // No content, no additional processing
            return;
        }

        final long soapStart = System.currentTimeMillis();
        SOAPMessage soapMessage = readSoap(content, message);

        final long soapEnd = System.currentTimeMillis();
        LOGGER.fine("SOAP parsed in " + (soapEnd - soapStart) + " milliseconds.");

        message.setSoapMessage(soapMessage);
    }

    /**
     * Reads response message content read from the data passed to this method.
     *
     * @param httpResponse HTTP response used to read the SOAP Message.
     * @return the response message read.
     * @throws SOAPException If the SOAP message is invalid or the transport
     * content is invalid.
     * @throws IOException If the reading the message fails.
     */
    public static SOAPHTTPResponse readResponseMessage(HttpResponse httpResponse) throws SOAPException, IOException {

        SOAPHTTPResponse response;

        response = new DefaultSOAPHTTPResponse(httpResponse.getStatusCode(), httpResponse.getHeaders(), null);

        readMessageBody(httpResponse.getContent(), response);

        return response;
    }

    /**
     * Reads SOAP message content read from the data passed to this method.
     *
     * @param content content of the HTTP post request.
     * @param httpMessage HTTP message to used to read the SOAP Message.
     * @return SOAP Message read from the content.
     * @throws SOAPException If the SOAP message is invalid or the transport
     * content is invalid.
     * @throws IOException If the reading the message fails.
     */
    public static SOAPMessage readSoap(byte[] content, SOAPHTTPMessage httpMessage) throws SOAPException, IOException {
        String protocol = SOAPUtility.identifySoapVersion(httpMessage.getHeaders());
        // The MIME headers passed on are empty; only the SOAP version is taken from the HTTP
        // headers.
        MimeHeaders mimeHeaders = new MimeHeaders();

        InputStream inStream = new ByteArrayInputStream(content);

        return SOAPUtility.buildSoapMessage(protocol, mimeHeaders, inStream);
    }

    /**
     * Sends the message the endpoint address, and waits for the response.
     *
     * @param serviceAddress end point URI for the service the message is send to.
     * @param actionPath SOAP Action of the message.
     * @param message the message send.
     * @param callback callback if the invocation is done asynchronously. Should
     * be {@code null} if the invocation is done synchronously.
     * @return the response to the request, or {@code null} if a callback is
     * given.
     * @throws InvocationFault if there is an exception either in sending the
     * message or receiving the response.
     */
    public SOAPEnvelope sendAndReceiveMessage(final String serviceAddress, final String actionPath,
            final SOAPEnvelope message, final InvocationCallback callback)
            throws InvocationFault {

        if (callback != null) {
            // A new thread is started per asynchronous call; done is always called, after either
            // onMessage or onFault.
            Thread receiveThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Time-out 0 is passed here, while the synchronous branch uses the
                        // invocation time-out.
                        SOAPEnvelope envelope = communicate(serviceAddress, actionPath, message, 0);
                        callback.onMessage(envelope);
                    } catch (InvocationFault fault) {
                        callback.onFault(fault);
                    } finally {
                        callback.done();
                    }
                }
            });
            receiveThread.start();

            return null;
        } else {
            // The long time-out is narrowed to int; values above Integer.MAX_VALUE would wrap.
            int timeOut = (int) getInvocationTimeOut();
            return communicate(serviceAddress, actionPath, message, timeOut);
        }
    }

    /**
     * Communicates with the service
     *
     * @param serviceAddress service end point URL.
     * @param actionPath SOAP Action of the message.
     * @param message SOAP message send to the service.
     * @param timeout timeout of the HTTP request.
     * @return SOAP response envelope, or NULL.
     * @throws InvocationFault if an exception happens.
     */
    private SOAPEnvelope communicate(String serviceAddress, String actionPath, SOAPEnvelope message, int timeout) throws InvocationFault {
        // The map is borrowed from the pool and must be released in finally on every path,
        // including failures.
        final HashMap<String, String> soapHeaders
                = hashMapPool.reserveMap();

        try {
            URL url = null;
            String host = null;
            int port = 0;

            url = new URL(serviceAddress);
            host = url.getHost();
            // getPort returns -1 when the URL names no port.
            port = url.getPort();
            byte[] bytes = XMLUtility.getNodeAsBytes(message);

            String contentType = formSoapHeaders(soapHeaders, message, actionPath);
            HttpResponse httpResponse;
            httpResponse = HttpClient.sendHttpRequest(serviceAddress, contentType, bytes, timeout, host, port, soapHeaders);
            // The send event is fired only after the request has returned, so a failed send fires
            // no event.
            fireMessageEvent(serviceAddress, message, false);
            SOAPEnvelope envelope = readResponseEnvelope(httpResponse);
            if (envelope != null) {
                fireMessageEvent(serviceAddress, envelope, true);
            }
            return envelope;
        } catch (InvocationFault fault) {
            throw fault;
        } catch (Exception e) {
            InvocationFaultBasic fault = new InvocationFaultBasic(e);
            throw fault;
        } finally {
            hashMapPool.releaseMap(soapHeaders);
        }
    }

    /**
     * Forms HTTP headers for the SOAP Message passed to this method.
     *
     * @param headers the HTTP headers formed.
     * @param responseMessage The SOAP message as whose HTTP headers are formed.
     * @return the content type of the message.
     * @throws SOAPException if the message is not valid SOAP message.
     */
    public static String formSoapHeaders(Map<String, String> headers, SOAPMessage responseMessage) throws SOAPException {
        SOAPEnvelope envelope;
        envelope = responseMessage.getSOAPPart().getEnvelope();
        String actionPath = AbstractSOAPMessenger.getActionPath(envelope);

        return formSoapHeaders(headers, envelope, actionPath);
    }

    /**
     * Form SOAP headers.
     *
     * @param soapHeaders headers written.
     * @param envelope envelope of the message.
     * @param actionPath SOAP Action.
     * @return the content type of the message.
     */
    public static String formSoapHeaders(Map<String, String> soapHeaders, Node envelope, String actionPath) {
        String contentType = null;
        String soapNs = envelope.getNamespaceURI();

        boolean isSoap11 = false;

        // A null namespace makes this switch throw NullPointerException; an unknown one throws
        // IllegalArgumentException.
        switch (soapNs) {
            case SOAPConstants.URI_NS_SOAP_1_1_ENVELOPE:
                isSoap11 = true;
                contentType = "text/xml";
                break;
            case SOAPConstants.URI_NS_SOAP_1_2_ENVELOPE:
                contentType = "application/soap+xml";
                break;
            default:
                throw new IllegalArgumentException("Unrecognized SOAP Envelope URI '" + soapNs + "'!");
        }
        contentType += ";";

        contentType += CONTENT_CHARSET;

        if (isSoap11) {
            // SOAPAction is sent only for SOAP 1.1, quoted, e.g. "urn:op" becomes "\"urn:op\""; a
            // null action becomes "\"null\"".
            soapHeaders.put("SOAPAction", "\"" + actionPath + "\"");
        }

        return contentType;
    }

    /**
     * Read response envelope.
     *
     * @param httpResponse HTTP response content.
     * @return SOAP response envelope.
     * @throws SOAPException if the message is not valid SOAP message.
     * @throws IOException in reading the response message fails.
     * @throws InterruptedException if interrupted while waiting to retry
     * reading the envelope.
     * @throws InvocationFault in case the invocation resulted in an error.
     */
    private static SOAPEnvelope readResponseEnvelope(HttpResponse httpResponse) throws SOAPException, IOException, InterruptedException, InvocationFault {
        SOAPHTTPResponse readMessage;
        readMessage = readResponseMessage(httpResponse);

        final HttpConstants.HttpStatusCode responseCode = readMessage.getStatusCode();

        SOAPMessage soapMessage = readMessage.getSoapMessage();

        LOGGER.log(Level.FINE, "Received status code ''{0}''.", readMessage.getStatusCode());

        SOAPEnvelope envelope = null;
        int tries = 0;
        if (soapMessage != null) {
            SOAPPart soapPart = soapMessage.getSOAPPart();
            // Up to MAX_TRY_COUNT attempts, sleeping 1 second after each failure, so up to about 3
            // seconds are spent when the envelope never parses.
            for (; envelope == null && tries < MAX_TRY_COUNT; ++tries) {
                try {
                    envelope = soapPart.getEnvelope();
                } catch (SOAPException e) {
                    LOGGER.info("Caught: " + e);
                    Thread.sleep(1000);
                }
            }
        }

        // A non-success status throws: a fault parsed from the body if any, otherwise a fault
        // carrying the status code text.
        if (!responseCode.isSuccessful()) {
            if (envelope != null) {
                SOAPBody body = envelope.getBody();
                InvocationFault fault = InvocationFaultBasic.parseFromXml(body);
                if (fault != null) {
                    throw fault;
                }
            } else if (soapMessage != null) {
                LOGGER.severe("Failed to read response envelope (number of tries " + tries + "!");
            }
            throw new InvocationFaultBasic(responseCode.toString());
        }

        // May be null for a successful response without content, e.g. a one-way operation.
        return envelope;
    }

    @Override
    public SOAPEnvelope sendAndReceiveMessage(String serviceAddress, String action, SOAPMessage message, InvocationCallback callback) throws InvocationFault {

        try {
            SOAPEnvelope soapEnvelope = message.getSOAPPart().getEnvelope();

            return sendAndReceiveMessage(serviceAddress, action, soapEnvelope, callback);
        } catch (SOAPException e) {
            throw new InvocationFaultBasic(e);
        }
    }

    @Override
    public void setAddressingVersion(WSAddressingVersion addressingVersion) {
        super.setAddressingVersion(addressingVersion);

        // The builder is null while the superclass constructor runs, if it calls this method.
        if (messageBuilder != null) {
            messageBuilder.setWSAddressingVersion(getAddressingVersion());
        }
    }

}
