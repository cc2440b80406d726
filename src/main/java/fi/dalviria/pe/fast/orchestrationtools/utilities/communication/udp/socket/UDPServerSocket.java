/*
 * Receives SOAP 1.2 messages over UDP on one bound socket, plus one multicast socket per joined
 * group port, and passes each parsed message to the registered listeners. Each socket is drained
 * by its own thread, which hands raw datagrams to processDatagram; parse failures are logged and
 * dropped. The active flag is shared by all these threads: stop clears it and closes every socket,
 * which unblocks pending receives so the loops exit. joinGroup and send need a started server:
 * joinGroup returns false otherwise, and send uses the socket that start creates.
 */
package fi.dalviria.pe.fast.orchestrationtools.utilities.communication.udp.socket;

import fi.dalviria.pe.fast.orchestrationtools.utilities.communication.udp.AbstractUDPServer;
import fi.dalviria.pe.fast.orchestrationtools.utilities.communication.udp.UDPServer;
import fi.dalviria.pe.fast.orchestrationtools.utilities.communication.util.NetworkUtility;
import fi.dalviria.pe.fast.orchestrationtools.utilities.dom.XMLUtility;
import fi.dalviria.pe.fast.orchestrationtools.utilities.dom.soap.SOAPUtility;
import fi.dalviria.pe.fast.orchestrationtools.utilities.thread.StoppableRunnable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.net.StandardSocketOptions;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

public class UDPServerSocket extends AbstractUDPServer<SOAPMessage> {

	private static final String QUIT_TOKEN = "Q";
	/**
	 * Size of each receive buffer; a datagram longer than this is cut to this many bytes by
	 * DatagramPacket before parsing.
	 */
	private static final int DEFAULT_BUFFER_SIZE = 8192;
	private static final int NUM_TRIES = 3;
	private static final int ERROR_PORT = -1;
	
	private static final Logger LOGGER = Logger.getLogger(UDPServerSocket.class.getPackage().getName());
	
	// Members
	private boolean active = false;
	private DatagramSocket udpSocket;
	/**
	 * Keyed by port, so groups joined on the same port share one socket, and its receives may be
	 * served by any task on that port.
	 */
	private Map<Integer, MulticastSocket> groupSockets = new HashMap<>();
	private int length = DEFAULT_BUFFER_SIZE;

	private DocumentBuilderFactory builderFactory;
	
	private int port;
	
	private String hostName;
	
	private NetworkInterface multicastInterface;
	
	/**
	 * Keyed by the "ip:port" string from getGroupAddress; holds the receive task of each joined
	 * group.
	 */
	private Map<String, StoppableRunnable> portTasks = new HashMap<>();
	
	public UDPServerSocket() {
		builderFactory = DocumentBuilderFactory.newInstance();
		builderFactory.setNamespaceAware(true);
	}

	@Override
	public int start() {
		String hostName = null;
		return start(hostName);
	}
	
	@Override
	public int start(String hostName) {
		// Each try calls the two-argument start with a fresh random port; a failed bind calls
		// stop, which clears active so the loop tries again, at most NUM_TRIES times.
		for (int i = 0; i < NUM_TRIES && !active; i++) {
			int tryPort = NetworkUtility.pickRandomPort();
			
			start(hostName, tryPort);
		}
		
		// We failed to start the server
		if (!active) {
			LOGGER.severe("Failed to start UDP server.");
			return ERROR_PORT;
		}
		
		return port;
	}
	
	@Override
	public int start(int port) {
		String hostName = null;
		return start(hostName, port);
	}
	
	@Override
	public int start(String hostName, int port) {
		
		// A repeat call does not rebind; it returns the port already in use.
		if (active) {
			return this.port;
		}
		
		// Set before binding because stop does nothing while inactive; a bind failure therefore
		// still reaches cleanUp, and the receive thread sees the flag as soon as it starts.
		active = true;
		
		try {
			
			InetAddress localAddress = NetworkUtility.getAddress(hostName);
			this.hostName = localAddress.getHostAddress();
			
			// Only zero selects a random port here; any other value goes to the socket as given.
			if (port == 0) {
				// Pick random free port
				port = NetworkUtility.pickRandomPort();
			}
			
			LOGGER.info("Trying to bind to port " + port + "...");
			udpSocket = new DatagramSocket(port, localAddress);
			
			// Get the port at which the socket got bound to
			port = udpSocket.getLocalPort();
			LOGGER.info("Successfully bound to port " + port + ".");
			// Multicasts go out and are joined on the interface of the bound address only, the
			// loopback interface when bound to 127.0.0.1.
			multicastInterface = NetworkInterface.getByInetAddress(localAddress);
			// With no interface owning the bound address, the socket keeps the system default for
			// outgoing multicast, and joinGroup falls back to the default join.
			if (multicastInterface != null) {
				udpSocket.setOption(StandardSocketOptions.IP_MULTICAST_IF, multicastInterface);
			}
			
			Thread receiveThread = new Thread(new Runnable() {
				@Override
				public void run() {
				   while (active) {
					  try {
						  // A new buffer per datagram, so the packet handed to processDatagram is
						  // never overwritten by the next receive.
						  byte buffer[] = new byte[length];
			              DatagramPacket packet = new DatagramPacket(buffer, length);
			              
			              udpSocket.receive(packet);
			              processDatagram(packet);
						} catch (IOException e) {
							if (active) {
								e.printStackTrace();
							}
							// Any receive error ends the server: stop clears active and closes
							// every socket, so this loop and the group loops all finish.
							stop();
						}
				   }
			   }
			   
			});
			
			receiveThread.start();
		
		} catch (IOException e) {
			e.printStackTrace();
			LOGGER.info("Failed to bind to the selected port.");
			stop();
			return ERROR_PORT;
		}
		
		this.port = port;
		
		LOGGER.info("SOAP-over-UDP server started on host " + hostName + " in port " + port + ".");
		
		return port;
		
	}
	
	private void processDatagram(DatagramPacket packet) {
		int offset = packet.getOffset();
		int length = packet.getLength();
		
		// Only the filled range is parsed; with offset 0 and a 300-byte datagram this keeps bytes
		// 0 to 299 of the 8192-byte buffer.
		byte[] data = Arrays.copyOfRange(packet.getData(), offset, offset + length);
		
		SocketAddress socketAddress = packet.getSocketAddress();
		InetAddress address = packet.getAddress();
		
		InputStream soapIn = new ByteArrayInputStream(data);
		
		String destinationAddress = ((InetSocketAddress) socketAddress).getHostString();
		
		SOAPMessage message = null;
		int sourcePort = ((InetSocketAddress) socketAddress).getPort();
		String sourceAddress = address.getHostAddress();
		int destinationPort = packet.getPort();
		
		LOGGER.log(Level.INFO, "Received a datagram of {0} bytes from {1}:{2}", new Object[] {length, sourceAddress, sourcePort });
		
		try {
			soapIn = new ByteArrayInputStream(data);
			// Parsed as SOAP 1.2; a null result or an exception drops the datagram without telling
			// any listener.
			message = SOAPUtility.buildSoapMessage(SOAPConstants.SOAP_1_2_PROTOCOL, soapIn);
			if (message == null) {
				LOGGER.log(Level.SEVERE, "Failed to parse SOAP-over-UDP message.");
				return;
			}
		} catch (IOException | SOAPException ex) {
			LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
			return;
		}
		
		fireMessageEvent(message, sourcePort, sourceAddress, destinationPort, destinationAddress);
		
	}
	

	@Override
	public void stop() {
		if (!active) {
			return;
		}
		
		LOGGER.info("Closing down multicast listener at port " + port + "...");
		
		cleanUp();
	}

	private void cleanUp() {
		// Cleared before the sockets close, so loops woken by the resulting exception stop quietly
		// instead of printing a trace.
		active = false;
		
		for (MulticastSocket socket : groupSockets.values()) {
			socket.close();
		}
		
		groupSockets.clear();
		
		if (udpSocket != null) {
			udpSocket.close();
			udpSocket = null;
		}
	}

	@Override
	public synchronized boolean joinGroup(String multicastIp, int groupPort) {
		
		if (!active) {
			return false;
		}
		
		String address = getGroupAddress(multicastIp, groupPort);
		
		// Rejoining a group already joined stops its old task, but that thread ends only after its
		// current blocking receive returns.
		StoppableRunnable task = portTasks.get(address);
		if (task != null) {
			LOGGER.info("Stopping listening to group " + address + ".");
			task.setRunning(false);
		}
		
		MulticastSocket socket;
		try {
			InetAddress mcastaddr = InetAddress.getByName(multicastIp);
			// Reuses the socket already open on this port, if any, so a second group on the same
			// port adds a membership instead of a second bind.
			socket = getMulticastGroupSocket(groupPort);
			if (multicastInterface != null) {
				socket.joinGroup(new InetSocketAddress(mcastaddr, 0), multicastInterface);
			} else {
				socket.joinGroup(mcastaddr);
			}
			LOGGER.info("Multicast socket bound to address " + socket.getLocalAddress() + ", port: " + socket.getLocalPort() + ".");
		} catch (IOException e1) {
			e1.printStackTrace();
			return false;
		}
		

		StoppableRunnable runnable = new StoppableRunnable() {
		
		   @Override
		   public void run() {
			   super.run();
			   // Runs until the whole server stops or leaveGroup or a rejoin clears this task's
			   // running flag; an error while active is printed and the loop waits again.
			   while (active && this.isRunning()) {
				   // Create a packet
				   byte buffer[] = new byte[length];
				   DatagramPacket packet = new DatagramPacket(buffer, length);
				   
				   try {
					   LOGGER.info("Waiting for a multicast UDP packet addressed to " + address + "...");
					   socket.receive(packet);
					   processDatagram(packet);
				   } catch (IOException e) {
					   if (active) {
						   e.printStackTrace();
					   }
					   else {
						   LOGGER.info("Multicast processing stopped.");
					   }
				   }
			   }
		   }
		   
		};
		
		// Replaces any earlier task under the same key, so the key always maps to the newest
		// receive loop.
		portTasks.put(address, runnable);
		
		Thread serverThread = new Thread(runnable);
		
		serverThread.start();
		
		LOGGER.info("Successfully joined multicast group '" + multicastIp + "'.");
		
		return true;
		
	}

	
	private synchronized MulticastSocket getMulticastGroupSocket(int socketPort) throws IOException {
		MulticastSocket multicastSocket = groupSockets.get(socketPort);
		if (multicastSocket != null) {
			return multicastSocket;
		}
		
		// Binds the given port on all local addresses; the socket stays cached until cleanUp, even
		// after every group on it is left.
		MulticastSocket newSocket = new MulticastSocket(socketPort);
		boolean reuseAddress = newSocket.getReuseAddress();
		LOGGER.info("Created a multicast socket bound to address " + newSocket.getLocalAddress() 
			+ ", address reuse: " + reuseAddress
			+ ", port: " + newSocket.getLocalPort() + ".");
		groupSockets.put(socketPort, newSocket);
		
		return newSocket;
	}

	@Override
	public synchronized boolean leaveGroup(String multicastIp, int groupPort) {
		
		// With no socket open on this port, nothing is left, yet the method still logs success and
		// returns true.
		MulticastSocket socket = groupSockets.get(groupPort);
		if (socket != null) {
			
			String address = getGroupAddress(multicastIp, groupPort);
			
			try {
				InetAddress mcastaddr = InetAddress.getByName(multicastIp);
				socket.leaveGroup(mcastaddr);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			
			StoppableRunnable stoppableRunnable = portTasks.remove(address);
			// The task's thread stops only once its pending receive on the still-open shared
			// socket returns.
			stoppableRunnable.setRunning(false);
		}
		
		LOGGER.info("Successfully left multicast group '" + multicastIp + ".'");
		return true;
	}

	private String getGroupAddress(String multicastIp, int groupPort) {
		return multicastIp + ":" + groupPort;
	}
	
	public static void main(String[] args) {
		// The first argument is the group port; each later argument is a multicast address joined
		// on that port after the server starts on a random port.
		int port = Integer.parseInt(args[0]);
		
		final UDPServer<SOAPMessage> server = new UDPServerSocket();
		
		server.start();
		
		for (int i = 1; i < args.length; i++) {
			String ip = args[i];
			server.joinGroup(ip, port);
		}
		
		Thread inputThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try (Scanner scanner = new Scanner(System.in)) {
					
					String token = scanner.next();
					
					// Reads whitespace-separated tokens until one equals "Q" in any case, then
					// stops the server.
					while (!QUIT_TOKEN.equalsIgnoreCase(token)) {
						LOGGER.severe("Type '" + QUIT_TOKEN + "' to quit!");
						token = scanner.next();
					}
				}
				
				server.stop();
			}
			
		});
		
		inputThread.start();
		
	}

	@Override
	public void send(SOAPMessage message, String ipAddress, int port, boolean multicast) throws SOAPException, IOException {
		SOAPEnvelope envelope = message.getSOAPPart().getEnvelope();
		// Only the envelope is serialized and sent; it leaves through the unicast socket, so the
		// multicast interface chosen in start applies to group destinations.
		byte[] data = XMLUtility.getNodeAsBytes(envelope);
		InetAddress iAddress = InetAddress.getByName(ipAddress);
		
		DatagramPacket packet = new DatagramPacket(data, data.length, iAddress, port);
		udpSocket.send(packet);
	}

	@Override
	public String getHostName() {
		return hostName;
	}

	@Override
	public int getPort() {
		return port;
	}
	
	
}
