package fi.dalviria.pe.fast.orchestrationtools.utilities.communication.udp;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract implementation of the UDPServer interface that allows registering
 * listeners.
 *
 * @param <T> type of the UDP messages
 */
public abstract class AbstractUDPServer<T> implements UDPServer<T> {

	// Members
	
	private List<UDPMessageListener<T>> listeners = new ArrayList<>();
	
	@Override
	public void registerListener(UDPMessageListener<T> listener) {
		listeners.add(listener);
	}

	@Override
	public void deregisterListener(UDPMessageListener<T> listener) {
		listeners.remove(listener);
	}
	
	/**
	 * Iterates by index, so a listener added during dispatch is also called in the same pass; a
	 * removal during dispatch can make a later listener be skipped.
	 */
	protected void fireMessageEvent(T message, int sourcePort, String sourceAddress, int targetPort, String targetAddress) {
		for (int i = 0; i < listeners.size(); i++) {
			UDPMessageListener<T> listener = listeners.get(i);
			listener.handleMessage(message, sourcePort, sourceAddress, targetPort, targetAddress);
		}
	}
	
}
