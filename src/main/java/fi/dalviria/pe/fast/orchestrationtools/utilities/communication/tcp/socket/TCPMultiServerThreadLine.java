package fi.dalviria.pe.fast.orchestrationtools.utilities.communication.tcp.socket;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * Serves one connection line by line: each line read is given to the protocol, and a non-null
 * answer is written back as a line. The connection closes when the client closes it.
 */
public class TCPMultiServerThreadLine extends TCPMultiServerThread {

	private Socket socket;
	private TCPSocketServer server;
	private TCPServerProtocol protocol;

	public TCPMultiServerThreadLine(Socket socket, TCPSocketServer server, TCPServerProtocol protocol) {
		this.socket = socket;
		this.server = server;
		this.protocol = protocol;
	}

	@Override
	public void run() {
		try {
			// Reading and writing both use the platform default charset, so client and server must
			// agree on it.
			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			// Autoflush makes each println reach the client at once rather than waiting for the
			// buffer to fill.
			PrintWriter writer = new PrintWriter(socket.getOutputStream(), true);
			String line;
			while ((line = reader.readLine()) != null) {
				String output = protocol.processInput(line);
				if (output != null) {
					writer.println(output);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Runs after the socket has closed, whether the loop ended at end of stream or on an IO
		// error.
		server.removeThread(this);
	}

}
