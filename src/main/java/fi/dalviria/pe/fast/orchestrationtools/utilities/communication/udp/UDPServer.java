package fi.dalviria.pe.fast.orchestrationtools.utilities.communication.udp;

import java.io.IOException;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

/**
 * UDP server.
 *
 * @param <T> type of the UDP messages
 */
public interface UDPServer<T> {
	
	/**
	 * Start the server. A random port will be selected.
	 * 
	 * @return the port number if the operation was successful, -1 otherwise
	 */
	public int start();

	
	/**
	 * Start the server in the given host.
	 * 
	 * @param hostName host name
	 * @return the port number if the operation was successful, -1 otherwise
	 */
	public int start(String hostName);
	
	
	/**
	 * Start the server in the given port.
	 * 
	 * @param port port number
	 * @return the port number if the operation was successful, -1 otherwise
	 */
	public int start(int port);
	
	
	/**
	 * Start the server in the given port and host.
	 * 
	 * @param hostName host name
	 * @param port port number
	 * @return the port number if the operation was successful, -1 otherwise
	 */
	public int start(String hostName, int port);
	

	/**
	 * Stop the server.
	 */
	public void stop();
	
	
	/**
	 * Join a multicast group.
	 * 
	 * @param multicastIp the multicast IP address
	 * @param groupPort the group port
	 * @return true, if successful
	 */
	public boolean joinGroup(String multicastIp, int groupPort);
	
	
	/**
	 * Leave a multicast group.
	 * 
	 * @param multicastIp the multicast IP address
	 * @param groupPort the group port
	 * @return true, if successful
	 */
	public boolean leaveGroup(String multicastIp, int groupPort);

	
	/**
	 * Register a listener that will react to SOAP messages received.
	 * 
	 * @param listener listener
	 */
	public void registerListener(UDPMessageListener<T> listener);
	
	
	/**
	 * Deregister a listener.
	 * 
	 * @param listener listener
	 */
	public void deregisterListener(UDPMessageListener<T> listener);


	/**
	 * Send a unicast or multicast SOAP message to the given destination address and port.
	 * 
	 * @param soapMessage SOAP message
	 * @param destinationAddress destination address
	 * @param destinationPort destination port
	 * @param multicast if true, the message will be sent to a multicast group
	 * @throws SOAPException on SOAP message error
	 * @throws IOException on IO errors
	 */
	public void send(SOAPMessage soapMessage, String destinationAddress, int destinationPort, boolean multicast) throws SOAPException, IOException;
	
	
	/**
	 * Return the host name at which the server is listening to.
	 * 
	 * @return the host name if a running server, null otherwise
	 */
	public String getHostName();
	
	
	/**
	 * Return the port number at which the server is listening at the moment.
	 * Useful when trying to identify at which random port the server was last started.
	 * 
	 * @return the port number
	 */
	public int getPort();
	
}
