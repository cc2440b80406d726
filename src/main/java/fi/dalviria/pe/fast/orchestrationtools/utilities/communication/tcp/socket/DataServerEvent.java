package fi.dalviria.pe.fast.orchestrationtools.utilities.communication.tcp.socket;

/**
 * A class for tranfering data server events from {@link DataTCPServer} to
 * {@link DataServerListener}s. These events are fired after a data server has
 * completed its transaction.
 * 
 */
public class DataServerEvent {

	/** Reference to the data server that fired this event. */
	private DataTCPServer dataServer;

	/**
	 * Constructs a new event from the specified data server.
	 * 
	 * @param dataTCPServer
	 *            The data server that will be attached to the event.
	 */
	public DataServerEvent(DataTCPServer dataTCPServer) {
		// Listeners reach the server through this reference, for example to read its port or
		// restart it.
		dataServer = dataTCPServer;
	}

	/**
	 * Returns the data server from which this event was fired.
	 * 
	 * @return
	 */
	public DataTCPServer getDataServer() {
		return dataServer;
	}
}
