/*
 * Runs an embedded Jetty HTTP server that receives eventing notifications and hands them to an
 * EventingHandler bound to this client. The constructors only record a host and port. start
 * resolves a missing host to the local machine's IP address, picks a port when none is given,
 * binds the first connector to that host, and sets the advertised address only after the server
 * starts.
 */
package fi.dalviria.pe.fast.ws.eventing;

import fi.dalviria.pe.fast.ws.soap.SOAPMessenger;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.logging.Logger;

import org.mortbay.jetty.Server;

/**
 * An implementation of {@link EventingClient} that uses Jetty.
 * 
 *
 */
public class EventingClientJetty extends AbstractEventingClient {

	private static final Logger LOGGER = Logger.getLogger(EventingClientJetty.class.getPackage().getName());

	private Server jettyServer;

	private int port;

	private String hostName;

	private String address;

	public EventingClientJetty(SOAPMessenger messenger) {
		// A null host and a port of -1 mean both are chosen when start runs.
		this(messenger, null, -1);
	}

	public EventingClientJetty(SOAPMessenger messenger, String hostName, int port) {
		super(messenger);
		this.port = port;
		this.hostName = hostName;
	}

	@Override
	public String getAddress() {
		// Null until start succeeds; stop does not clear it.
		return address;
	}

	@Override
	public boolean isActive() {
		return jettyServer != null && jettyServer.isRunning();
	}

	public int getPort() {
		return port;
	}

	@Override
	public boolean start() {
		return start(null, -1);
	}

	@Override
	public boolean start(String hostName) {
		return start(hostName, -1);
	}

	@Override
	public boolean start(String hostName, int requestedPort) {

		// Repeated calls keep the running server and its host and port, ignoring the new
		// arguments.
		if (isActive()) {
			return true;
		}

		if (hostName != null) {
			this.hostName = hostName;
		}

		this.port = requestedPort;

		if (this.hostName == null) {
			try {
				InetAddress host = InetAddress.getLocalHost();
				this.hostName = host.getHostAddress();
			} catch (UnknownHostException e) {
				e.printStackTrace();
				LOGGER.severe("No host address specified and the address could not be automatically resolved.");
				return false;
			}
		}

		if (requestedPort < 0) {
			// Pick a random port between 1000 and 9999
			port = (int) (Math.random() * 10000);
			// Math.random() * 10000 truncates to 0..9999, and values below 1000 are raised by 1000
			// (437 becomes 1437), so the port falls in 1000..9999.
			if (port < 1000) {
				port += 1000;
			}
		} else {
			this.port = requestedPort;
		}

		// Jetty listens on the host name, which also builds the advertised address.
		this.jettyServer = new Server(getPort());
		this.jettyServer.getConnectors()[0].setHost(this.hostName);

		try {
			this.jettyServer.start();
			this.jettyServer.setHandler(new EventingHandler(this));
			// Set only on success, so a failed start leaves the previous address.
			this.address = "http://" + this.hostName + ":" + this.port;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public void stop() {
		if (isActive()) {
			try {
				this.jettyServer.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
