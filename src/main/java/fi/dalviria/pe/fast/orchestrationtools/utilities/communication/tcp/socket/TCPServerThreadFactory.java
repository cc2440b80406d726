package fi.dalviria.pe.fast.orchestrationtools.utilities.communication.tcp.socket;

import java.net.Socket;

/**
 * This interface is represent a simple factory method for creating 
 * TCPMultiServerThread objects. 
 *
 */
public interface TCPServerThreadFactory {

    /**
     * Create a new thread to handle incoming sockets.
     * 
     * @param socket
     * @param tcpServer
     * @return
     */
    public TCPMultiServerThread createServerThread(Socket socket, TCPSocketServer tcpServer);
}
