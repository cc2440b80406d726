package fi.dalviria.pe.fast.orchestrationtools.utilities.communication.tcp.socket;

import fi.dalviria.pe.fast.orchestrationtools.utilities.communication.util.NetworkUtility;
import fi.dalviria.pe.fast.util.communications.http.HttpConstants;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * TCP server.
 */
public class TCPSocketServer {
	
	// Statics
	
	/**
	 * HTTP protocol version token.
	 */
	public static final String HTTP_VERSION = "HTTP/1.1";
	
	private static final Logger logger = Logger.getLogger("TCPServer");
	
	static {
		logger.setLevel(Level.INFO);
	}
	
	private static final String SPACE = " ";
	
	private static final String KEY_VALUE_SEPARATOR = ": ";
	
	// Members
	private int port;
	private String hostName;
	private ServerSocket serverSocket;
	private boolean active = false;
	private TCPServerThreadFactory threadFactory;
	private Vector<TCPMultiServerThread> serverThreads;
	
	/**
	 * Constructor.
	 * 
	 * @param threadFactory server thread factory
	 */
	public TCPSocketServer(TCPServerThreadFactory threadFactory) {
		this.threadFactory = threadFactory;
		this.serverThreads = new Vector<TCPMultiServerThread>();
	}
	
	/**
	 * Start the TCP server listening in the given port at the default hostname.
	 * If the port is lower than zero, the server will be started in a random port.
	 * 
	 * @param port port
	 * @return the port used (if the operation succeeded) or -1 if an error occurred
	 */
	public int start(int port) {
		if (port > 0) {
			this.port = port;
		}
		
		return start();
	}
	
	/** 
	 * Start the TCP server at the given host name.
	 * 
	 * @param hostName host name
	 * @return the port used (if the operation succeeded) or -1 if an error occurred
	 */
	public int start(String hostName) {
		this.hostName = hostName;
		return start();
	}
	
	/**
	 * Start the TCP server listening in the given port and host name. If the port
	 * is lower than zero, the server will be started in a random port.
	 * 
	 * @param hostName host name
	 * @param port port
	 * @return the port used (if the operation succeeded) or -1 if an error occurred
	 */
	public int start(String hostName, int port) {
		
		if (port > 0) {
			this.port = port;
		}
		
		// The port is stored before this check, so calling this on a running server still changes
		// the port a later restart will use.
		if (isActive()) {
			return -1;
		}
		
		this.hostName = hostName;
	
		return start();
	}
	
	/**
	 * Start the TCP server.
	 * 
	 * @return the port used (if the operation succeeded) or -1 if an error occurred 
	 */
	public int start() {
		
		// Only a positive stored port is used as is; zero or a negative value falls back to a
		// random port, so start(0) and start(-5) behave alike.
		int tryPort = port;
		if (tryPort <= 0) {
			// Pick random free port
			tryPort = NetworkUtility.pickRandomPort();
		}
		
		// The random port is picked before this check, so a call on a running server still
		// consumes one pick before returning -1.
		if (active) {
			return -1;
		}
		
		InetAddress address = null;
		try {
			// When no host name was given, the local host's numeric address is stored, so later
			// restarts bind to that address rather than re-resolving.
			if (hostName != null) {
				address = InetAddress.getByName(hostName);
			}
			else {
				address = InetAddress.getLocalHost();
				hostName = address.getHostAddress();
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return -1;
		}
		
		// Try to create the socket three times
		for (int i = 0; i < 3 && !active; i++) {
			try {
				// A backlog of 0 lets ServerSocket use its implementation default queue length.
				this.serverSocket = new ServerSocket(tryPort, 0, address);
				this.port = tryPort;
				this.active = true;
			} catch (IOException ioe) {
				String message = "Could not open TCP server socket on port " + tryPort + ": " + ioe.getMessage();
				// After a bind failure the requested port is abandoned and each retry uses a fresh
				// random port, so a server asked for 8080 may end up elsewhere.
				tryPort = NetworkUtility.pickRandomPort();
				logger.info(message);
			}
		}
		
		
		if (!active) {
			logger.severe("Could not start TCP server.");
			return -1;
		}

		
		logger.info("TCP server started on host '" + getHostName() + "' in port " + port + ".");
	
		final ServerSocket listenSocket = serverSocket;
		Thread tcpServerThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Each accepted connection gets its own thread, registered here so that
					// removeThread can drop it when it finishes.
					while (active) {
						TCPMultiServerThread serverThread = threadFactory.createServerThread(listenSocket.accept(),
								TCPSocketServer.this);
						serverThreads.add(serverThread);
						serverThread.start();
					}
				} 
				catch (IOException ioe) {
					// stop() closes the socket to unblock accept(); the resulting exception is
					// expected then, so it is only logged while still active.
					if (active) {
						logger.info("An IO error occurred. The server will now be closed.");
					}
				}
				// Runs on every exit from the loop while this socket is still the current one, so an
				// IO error on accept also closes the socket and clears the active flag.
				if (serverSocket == listenSocket) {
					shutdown();
				}
			}
			
		});
		
		tcpServerThread.start();
		
		return port;
	}
	
	/**
	 * Remove a server thread from the server.
	 * 
	 * @param thread thread
	 * @return true if the operation succeeded
	 */
	public boolean removeThread(TCPMultiServerThread thread) {
		logger.fine("Removing thread.");
		return serverThreads.remove(thread);
	}
	
	/**
	 * Stop the server, if active.
	 */
	public void stop() {
		// The flag is cleared before closing so the accept thread treats its resulting exception
		// as a normal shutdown.
		active = false;
		if (serverSocket != null) {
			try {
				serverSocket.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
	}
	
	/**
	 * Return true if the server socket is active.
	 * 
	 * @return boolean
	 */
	synchronized public boolean isActive() {
		return active;
	}
	
	/**
	 * Return the server port number.
	 * 
	 * @return port number
	 */
	synchronized public int getPort() {
		return port;
	}
	
	/**
	 * Return the server host name.
	 * 
	 * @return host name
	 */
	synchronized public String getHostName() {
		// Lazily resolves the local address when start() has not set a host name; returns null if
		// that lookup fails.
		if (hostName == null) {
			try {
				InetAddress localHost = InetAddress.getLocalHost();
				hostName = localHost.getHostAddress();
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
		}
		return hostName;
	}
	
	/**
	 * Send a response to the client.
	 * 
	 * @param socket socket connected to the client
	 * @param status status code
	 * @param headers headers
	 */
	public void sendResponse(Socket socket, HttpConstants.HttpStatusCode status, Map<String, String> headers) {
		sendResponse(socket, status, headers, null);
	}
		
	/**
	 * Send a response to the client.
	 * 
	 * @param socket socket connected to the client
	 * @param status status code
	 * @param headers headers
	 * @param responseBody response body bytes
	 */
	public void sendResponse(Socket socket, HttpConstants.HttpStatusCode status, Map<String, String> headers, byte[] responseBody) {
		try {
			OutputStream outputStream = socket.getOutputStream();
			
		    PrintWriter writer = new PrintWriter(outputStream);
		    
		    int bodyLength = 0;
		    if (responseBody != null) {
		    	bodyLength = responseBody.length;
		    }
		    
		    if (headers != null) {
		    	// Content-Length is always overwritten with the body size, 0 when the body is
		    	// null, so callers need not set it; the caller's map is modified in place.
		    	headers.put("Content-Length", Integer.toString(bodyLength));
		    }
		    
		    writer.print(HTTP_VERSION);
		    writer.print(SPACE);
		    writer.print(status.getCode());
		    writer.print(SPACE);
		    // println ends lines with the platform line separator rather than always CRLF.
		    writer.println(status.getReasonPhrase());
		    
		    // Print headers:
		    if (headers != null) {
		    	for (Map.Entry<String, String> header: headers.entrySet()) {
		    		String key = header.getKey();
		    		String value = header.getValue();
		    		
		    		writer.print(key);
		    		writer.print(KEY_VALUE_SEPARATOR);
		    		writer.println(value);
		    	}
		    }
		    
		    // Print the mandatory empty line:
		    writer.println();
		    // The writer must be flushed before writing raw body bytes to the same stream, or the
		    // body could reach the client ahead of the status line and headers.
		    writer.flush();
		    
		    // Send the response body:
		    if (responseBody != null) {
				outputStream.write(responseBody);
		    	outputStream.flush();
		    }
		    
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void shutdown() {
		stop();
		logger.info("TCP server shutdown.");
	}
	
}
