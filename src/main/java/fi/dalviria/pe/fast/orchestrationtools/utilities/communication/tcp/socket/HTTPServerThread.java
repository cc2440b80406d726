package fi.dalviria.pe.fast.orchestrationtools.utilities.communication.tcp.socket;

import fi.dalviria.pe.fast.util.communications.http.HttpClient;
import fi.dalviria.pe.fast.util.communications.http.HttpConstants;
import fi.dalviria.pe.fast.util.communications.http.HttpRequest;
import fi.dalviria.pe.fast.util.communications.http.HttpResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.logging.Logger;

import javax.xml.soap.SOAPException;

/**
 * The base for all the HTTP server threads.
 *
 */
public abstract class HTTPServerThread extends TCPMultiServerThread {

    /**
     * Only POST is accepted unless a caller passes its own methods.
     */
    protected static final Collection<HttpConstants.HttpMethod> DEFAULT_ALLOWED_METHODS = Arrays.asList(HttpConstants.HttpMethod.POST);
    public static final Map<String, String> DEFAULT_HEADERS;
    static {
        Map<String, String> map = new HashMap<String, String>();
        map.put("Connection", "close");
        // Read-only, so a thread cannot change the headers other threads copy.
        DEFAULT_HEADERS = Collections.unmodifiableMap(map);
    }

    private static final Logger LOGGER = Logger.getLogger(HTTPServerThread.class.getPackage().getName());

    private Socket socket;
    private TCPSocketServer server;
    private Collection<HttpConstants.HttpMethod> allowedMethods;

    /**
     * The headers are kept as an instance field for each separated instance to
     * reduce garbage collector load.
     */
    private Map<String, String> headers = new HashMap<String, String>();

    /**
     * 
     * @param socket
     * @param tcpServer
     */
    public HTTPServerThread(Socket socket, TCPSocketServer tcpServer, Collection<HttpConstants.HttpMethod> allowedMethods) {
        this.socket = socket;
        server = tcpServer;
        // The TreeSet copy sorts the methods, so the Allow header lists them in a stable order.
        this.allowedMethods = new TreeSet<HttpConstants.HttpMethod>(allowedMethods);
    }
    
    public HTTPServerThread(Socket socket, TCPSocketServer server) {
        this(socket, server, DEFAULT_ALLOWED_METHODS);
    }

    /**
     * @return the socket
     */
    public Socket getSocket() {
        return socket;
    }

    @Override
    public void run() {
        // create a new stream from the socket
        try {
            // create new reader
            InputStream inputStream = socket.getInputStream();
            LOGGER.fine("Processing incoming connection from " + socket.getInetAddress().toString() + "...");
            // ISO-8859-1: one character per byte, as HttpClient.readMessageContent counts them.
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "ISO-8859-1"));

            // read the request headers
            HttpRequest httpRequest = HttpClient.readRequestHeaders(reader);
            HttpConstants.HttpMethod method = httpRequest.getMethod();
            // check that the method is allowed
            if (!allowedMethods.contains(method)) {
                LOGGER.info("Rejecting request with method '" + method + "'.");
                // Locks only this thread's own object; headers belongs to this instance.
                synchronized (this) {
                    headers.clear();
                    headers.putAll(DEFAULT_HEADERS);
                    String allowedString = "";
                    for (HttpConstants.HttpMethod allowed : allowedMethods) {
                        if (!allowedString.isEmpty()) {
                            allowedString += ", ";
                        }
                        allowedString += allowed.getMethodIdentifier();
                    }
                    // A 405 response carries Allow with the accepted methods, for example "POST".
                    headers.put("Allow", allowedString);
                    // respond with method not allowed
                    server.sendResponse(socket, HttpConstants.HttpStatusCode.METHOD_NOT_ALLOWED, headers);
                }
            } else {
                // check for 100 - continue
                String expected = httpRequest.getHeaders().get("Expect");
                // The interim 100 reply is sent before the body is read; without it a client
                // waiting on Expect may delay sending the content.
                if ("100-continue".equalsIgnoreCase(expected)) {
                    // respond with 100 Continue
                    headers.clear();
                    server.sendResponse(socket, HttpConstants.HttpStatusCode.CONTINUE, headers);
                }

                // now read the actual request content
                byte[] messageContent = HttpClient.readMessageContent(httpRequest.getHeaders(), reader);

                // Content is read with the headers' framing before processRequest sees the
                // request.
                httpRequest.setContent(messageContent);
                HttpResponse response = processRequest(httpRequest);

                // prepare and send response
                headers.clear();
                headers.putAll(DEFAULT_HEADERS);
                // These prepared headers are not passed on; only the response's own headers and
                // content are sent.
                headers.put("Content-Length", "0");
                server.sendResponse(socket, response.getStatusCode(), response.getHeaders(), response.getContent());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // The connection is closed after one request, as the Connection: close default
                // header announces.
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // remove the thread from the parent server
        server.removeThread(this);
    }

    /**
     * Processes an incoming request. Implementors of this class must implement
     * this method to provide the actual functionality of the server (thread).
     * Request-specific exceptions (such as the HTTP status code to use) must be
     * checked and converted in this method.
     * 
     * @param request
     *            The parsed request.
     * @return A correspondingly formatted response, that will be formatted into
     *         an response message.
     */
    protected abstract HttpResponse processRequest(HttpRequest request) throws IOException, SOAPException;

}
