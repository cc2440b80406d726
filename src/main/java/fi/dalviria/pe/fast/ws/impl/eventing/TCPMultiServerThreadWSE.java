package fi.dalviria.pe.fast.ws.impl.eventing;

import fi.dalviria.pe.fast.orchestrationtools.utilities.communication.tcp.socket.HTTPServerThread;
import fi.dalviria.pe.fast.orchestrationtools.utilities.communication.tcp.socket.TCPSocketServer;
import fi.dalviria.pe.fast.util.communications.http.HttpConstants;
import fi.dalviria.pe.fast.util.communications.http.HttpRequest;
import fi.dalviria.pe.fast.util.communications.http.HttpResponse;
import fi.dalviria.pe.fast.ws.soap.socket.DefaultSOAPHTTPRequest;
import fi.dalviria.pe.fast.ws.soap.socket.SOAPHTTPRequest;
import fi.dalviria.pe.fast.ws.soap.socket.SOAPMessengerSocket;

import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collection;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

/**
 * The client socket for socket communication, serves incoming SOAP messages.
 * 
 * 
 */
public class TCPMultiServerThreadWSE extends HTTPServerThread {
    /** Allowed HTTP methods for WSE server.  */
    private static final Collection<HttpConstants.HttpMethod> ALLOWED_METHODS = Arrays.asList(HttpConstants.HttpMethod.POST);

    /** Used eventing client (for processing messages) */
    private EventingClientSocket eventingClient;

    /**
     * Construct the socket thread to be able to serve incoming messages.
     * 
     * @param socket
     *            the connected socket to be maintained
     * @param tcpServer
     *            the underlying TCP Socket server
     * @param eventingClientSocket
     *            the used eventing client (for processing messages)
     */
    public TCPMultiServerThreadWSE(final Socket socket, final TCPSocketServer tcpServer, final EventingClientSocket eventingClientSocket) {
        // Only POST is passed as allowed, since eventing notifications arrive as SOAP POST bodies.
        super(socket, tcpServer, ALLOWED_METHODS);
        this.eventingClient = eventingClientSocket;
    }

    @Override
    protected HttpResponse processRequest(final HttpRequest notification) throws IOException, SOAPException {
        // The request is built without a message; readMessageBody fills it in from the raw content
        // before getSoapMessage is read.
        final SOAPHTTPRequest soapRequest = new DefaultSOAPHTTPRequest(notification.getHeaders(), notification.getMethod(),
                notification.getRequestUri(), null);
        SOAPMessengerSocket.readMessageBody(notification.getContent(), soapRequest);
        final String requestURI = notification.getRequestUri();
        final SOAPMessage soapMessage = soapRequest.getSoapMessage();

        // The status returned by the eventing client becomes the whole reply; the response carries
        // the default headers and no body.
        final HttpConstants.HttpStatusCode statusCode = eventingClient.serveRequest(requestURI, soapMessage);
        return new HttpResponse(statusCode, DEFAULT_HEADERS, null);
    }
}
