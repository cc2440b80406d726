/*
 * Creates a TCPMultiServerThreadLine for each socket and passes every thread the one protocol
 * given at construction, so all connections share it.
 */
package fi.dalviria.pe.fast.orchestrationtools.utilities.communication.tcp.socket;

import java.net.Socket;

public class TCPServerThreadFactoryLine implements TCPServerThreadFactory {

	private TCPServerProtocol protocol;

	public TCPServerThreadFactoryLine(TCPServerProtocol protocol) {
		this.protocol = protocol;
	}

	@Override
	public TCPMultiServerThread createServerThread(Socket socket,
			TCPSocketServer tcpServer) {
		return new TCPMultiServerThreadLine(socket,
				tcpServer, protocol);
	}

}
