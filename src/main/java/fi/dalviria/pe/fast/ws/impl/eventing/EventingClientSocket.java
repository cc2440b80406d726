package fi.dalviria.pe.fast.ws.impl.eventing;

import fi.dalviria.pe.fast.orchestrationtools.utilities.communication.tcp.socket.TCPMultiServerThread;
import fi.dalviria.pe.fast.orchestrationtools.utilities.communication.tcp.socket.TCPServerThreadFactory;
import fi.dalviria.pe.fast.orchestrationtools.utilities.communication.tcp.socket.TCPSocketServer;
import fi.dalviria.pe.fast.util.communications.http.HttpConstants;
import fi.dalviria.pe.fast.ws.eventing.AbstractEventingClient;
import fi.dalviria.pe.fast.ws.soap.SOAPMessenger;

import java.net.Socket;
import java.util.logging.Logger;

import javax.xml.soap.SOAPMessage;

/**
 * Implementation of Eventing Client with HTTP/TCP/Socket-based messaging.
 * 
 */
public class EventingClientSocket extends AbstractEventingClient implements TCPServerThreadFactory {
    /** Code for lack of port. */
    private static final int NO_PORT = -1;

    /** Used logger. */
    private static final Logger LOGGER = Logger.getLogger(EventingClientSocket.class.getPackage().getName());

    /** Used TCP server. */
    private TCPSocketServer tcpServer;

    /** The port the server listens to. */
    private int port;

    /** The host name. */
    private String hostName;

    /**
     * Construct the client, specify messaging components to be used.
     * 
     * @param messagingUtil
     *            the messaging implementation
     */
    public EventingClientSocket(final SOAPMessenger messagingUtil) {
        super(messagingUtil);
        tcpServer = new TCPSocketServer(this);
    }

    /**
     * Construct the client, specify messaging components to be used.
     * 
     * @param messagingUtil
     *            the messaging implementation
     * @param hostName
     *            the host name to listen on
     * @param port
     *            the port to listen to
     */
    public EventingClientSocket(final SOAPMessenger messagingUtil, final String hostName, final int port) {
        super(messagingUtil);
        this.hostName = hostName;
        this.port = port;
        this.tcpServer = new TCPSocketServer(this);
    }

    @Override
    public String getAddress() {
        // Built from the stored fields, so before a successful start this may hold a null host or
        // the requested port.
        return "http://" + hostName + ":" + port;
    }

    @Override
    public boolean isActive() {
        return tcpServer.isActive();
    }

    /**
     * Gets the port number of the client. If client is not running, returns -1.
     * 
     * @return the port number or -1
     */
    @Override
    public int getPort() {
        if (!isActive()) {
            return NO_PORT;
        }
        return tcpServer.getPort();
    }

    @Override
    public boolean start() {
        // Already running: report success without restarting, so the stored host and port are
        // kept.
        if (isActive()) {
            return true;
        }
        int port = 0;

        // Only a positive stored port is passed on; zero or negative becomes NO_PORT, leaving the
        // choice of port to the TCP server.
        if (this.port > 0) {
            port = tcpServer.start(hostName, this.port);
        } else {
            port = tcpServer.start(hostName, NO_PORT);
        }

        // Host and port are read back from the server, so getAddress reflects what was actually
        // bound, not what was asked for.
        hostName = tcpServer.getHostName();
        this.port = port;
        // A non-positive port from the server counts as a failed start.
        return (port > 0);
    }

    @Override
    public boolean start(final String hostName) {
        return start(hostName, NO_PORT);
    }

    @Override
    public boolean start(final String hostName, final int requestedPort) {
        // While active, the given host and port are ignored and not stored.
        if (isActive()) {
            return true;
        }

        this.hostName = hostName;
        this.port = requestedPort;

        return start();
    }

    @Override
    public void stop() {
        tcpServer.stop();
    }

    @Override
    public TCPMultiServerThread createServerThread(final Socket socket, final TCPSocketServer server) {
        // The thread is handed this client's own server rather than the server argument.
        return new TCPMultiServerThreadWSE(socket, tcpServer, this);
    }

    @Override
    public HttpConstants.HttpStatusCode serveRequest(final String requestURI, final SOAPMessage soapMessage) {
        LOGGER.fine("Forwarding HTTP request to super implementation.");
        return super.serveRequest(requestURI, soapMessage);
    }
}
