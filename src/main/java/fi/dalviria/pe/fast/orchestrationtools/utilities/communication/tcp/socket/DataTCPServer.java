package fi.dalviria.pe.fast.orchestrationtools.utilities.communication.tcp.socket;

import fi.dalviria.pe.fast.orchestrationtools.utilities.communication.util.NetworkUtility;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.EventListenerList;

/**
 * A simple TCP data server for serving a single piece of binary data to a
 * single client. The server will not be able to support executing a second data
 * transfer until the preceding ones have completed. However the data for the
 * transfer can be updated while the server is active.
 * 
 * <h4>Notes:</h4>
 * <p>
 * The data transfer must begin (i.e. a client must connect) within
 * {@link #CONNECTION_TIME_OUT} milliseconds after the server is started.
 * </p>
 * 
 */
public class DataTCPServer implements Runnable {

	/** Number of times the server tries to start if needed */
	public static final int NUMBER_OF_RETRIES = 5;
	/** Number of milliseconds that the connection will be kept open while waiting for a client connection */
	public static final int CONNECTION_TIME_OUT = 30000;

	/** Class-level logger */
	private static final Logger logger = Logger.getLogger(DataTCPServer.class
			.getPackage().getName());

	/** DataTCPServer log level */
	static {
		// Sets the level for the whole package logger, because the logger is looked up by package
		// name.
		logger.setLevel(Level.INFO);
	}

	/** The server socket for this server */
	private ServerSocket serverSocket;
	/**
	 * A flag for holding the status of this server. True if the server is
	 * running.
	 */
	private boolean active = false;
	/** The port used for the current or latest data transfer. */
	private int port;
	/** The data that will be distributed by this server. */
	private byte[] data;
	/** List of all data server listeners. */
	private EventListenerList listenerList = new EventListenerList();
	/** The address that this server will be available at. */
	private InetAddress address;

	public DataTCPServer(String address, int port)
			throws UnknownHostException {
		// The name is resolved now, so an unknown host fails at construction instead of at start.
		this.address = InetAddress.getByName(address);
		this.port = port;
	}

	/**
	 * Constructs a new data server on the given host. A random port is picked
	 * when the server is started.
	 * 
	 * @param hostName
	 *            The host name or address the server will be available at.
	 * @throws UnknownHostException
	 */
	public DataTCPServer(String hostName) throws UnknownHostException {
		// A negative port makes start() pick a random one.
		this(hostName, -1);
	}

	/**
	 * Starts this data server at the specified port.
	 * 
	 * @param port
	 *            The port for the server.
	 * @return
	 */
	public int start(int port) {
		// An active transfer keeps its port, which start() then returns.
		if (!active) {
			this.port = port;
		}
		return start();
	}

	/**
	 * Starts this data server using the currently selected port. If this method
	 * is called while a data transfer event is being processed it will silently
	 * return the currently active port.
	 * 
	 * @return The port the server will be available at, or -1 if the port could
	 *         not be determined or opened.
	 */
	public int start() {
		// Works on a copy so the field changes only after a socket has actually opened.
		int tryPort = port;
		// return the current active port
		if (active) {
			// While active, the port is already fixed.
			return port;
		}
		// get a port to try
		if (tryPort < 0) {
			tryPort = NetworkUtility.pickRandomPort();
		}
		// setup the server socket
		for (int i = 0; i < NUMBER_OF_RETRIES && !active; i++) {
			try {
				// A backlog of 0 lets ServerSocket use its default. Binding to address limits
				// connections to that interface.
				serverSocket = new ServerSocket(tryPort, 0, address);
				// accept() in run() throws SocketTimeoutException if no client arrives within 30
				// seconds.
				serverSocket.setSoTimeout(CONNECTION_TIME_OUT);
				// if successful, exit with data
				port = tryPort;
				active = true;
			} catch (IOException ioe) {
				// log exception and carry-on
				System.err.println("Could not open model data server socket on port "
						+ tryPort);
				// After a bind failure, even an explicitly requested port is replaced by a random
				// one for the next try.
				tryPort = NetworkUtility.pickRandomPort();
			}
		}
		// failed to start server
		if (!active) {
			// Still inactive here, so stop() returns at once.
			stop();
			return -1;
		}
		// start a new thread so this method returns immediately
		new Thread(this).start();
		logger.info("Using port " + port + " on " + address
				+ " for model data server.");
		// return the port to use
		return port;
	}

	/**
	 * Gets the address of model data server this dataserver instance.
	 * 
	 * @return The address of this data server in the form {@code x.x.x.x:port}
	 *         or {@code null} if the data server has not been started (and will
	 *         never be).
	 */
	public String getAddress() {
		// Becomes null once the transfer ends, because run() always calls stop().
		if (!active) {
			return null;
		} else {
			return address.getHostAddress() + ":" + port;
		}
	}

	/**
	 * Stops this thread and releases the controlled socket.
	 */
	public void stop() {
		if (!active)
			return; // silently
		// Cleared before closing, so a later start() is not refused even if close fails.
		active = false;
		try {
			serverSocket.close();
			serverSocket = null;
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		// Data must be set again before each new transfer.
		data = null;
	}

	/**
	 * @return the active
	 */
	public boolean isActive() {
		return active;
	}

	/**
	 * Sets the data to be served. After the data has been set the data server
	 * will be ready for data transfer and will remain so until the data as been
	 * transfered.
	 * 
	 * @param data
	 */
	public void setData(byte[] data) {
		this.data = data;
		// Integer division gives 0 kB for data under 1024 bytes. Null data throws here.
		logger.info("Data (" + data.length / 1024 + " kB) set.");
	}

	@Override
	public void run() {
		// only distribute data if the server is active at this time
		if (active) {

			try {
				// Blocks for one client only; the server serves a single transfer per start.
				Socket clientSocket = serverSocket.accept();
				long start = System.currentTimeMillis();
				logger.info("Client connection opened. Starting data transfer...");
				// get output stream
				DataOutputStream out = new DataOutputStream(
						clientSocket.getOutputStream());

				// transmit data; with none set there is nothing to serve, so the transfer fails
				if (data == null) {
					clientSocket.close();
					throw new IOException("No data set for the connected client.");
				}
				out.write(data);
				out.flush();
				out.close();
				// close and reset server
				clientSocket.close();
				// The server socket closes after one client; stop() then closes it again and
				// clears the state.
				serverSocket.close();
				long end = System.currentTimeMillis();
				logger.info("Data transfer completed in " + (end - start)
						+ " milliseconds.");
			} catch (SocketTimeoutException ste) {
				logger.severe("Socket time out occurred: " + ste);
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		// finish by stopping the server
		stop();
		// Fires on every outcome, including timeout and failure, so listeners cannot tell success
		// from the event alone.
		fireDataServerEvent();
	}
	
	/**
	 * Private convenience method to fire all the necessary data server event
	 * to all the listeners.
	 */
	private void fireDataServerEvent() {
		// get the listeners
		Object[] listeners = listenerList.getListenerList();
		DataServerEvent event = null;
		// if any listeners, proceed by firing events
		for (int i = listeners.length - 2; i >= 0; i-=2) {
			// EventListenerList stores pairs of class and listener, hence the step of 2 and the
			// listener at i + 1.
			if (listeners[i] == DataServerListener.class) {
				// if first time around, construct the event
				if (event == null) {
					// Built lazily so no object is created when nobody listens; every listener
					// then gets the same event.
					event = new DataServerEvent(this);
				}
				((DataServerListener) listeners[i + 1]).handleDataServerEvent(event);
			}
		}
	}
	
	/**
	 * 
	 * @param listener
	 */
	public void addDataServerListener(DataServerListener listener) {
		listenerList.add(DataServerListener.class, listener); 
	}
	
	/**
	 * 
	 * @param listener
	 */
	public void removeDataServerListener(DataServerListener listener) {
		listenerList.remove(DataServerListener.class, listener); 
	}
}
