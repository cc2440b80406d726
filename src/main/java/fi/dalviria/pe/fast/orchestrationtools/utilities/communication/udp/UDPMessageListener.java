package fi.dalviria.pe.fast.orchestrationtools.utilities.communication.udp;

/**
 * Listener for UDP messages.
 *
 * @param <T> type of the UDP messages
 */
public interface UDPMessageListener<T> {
	
	/**
	 * Handle a message from the server.
	 * 
	 * @param message a SOAP message
	 * @param sourcePort the source port
	 * @param sourceAddress the source address string
	 * @param targetPort the target port
	 * @param targetAddress the target address string
	 */
	void handleMessage(T message, int sourcePort, String sourceAddress, int targetPort, String targetAddress);
	
}
