package fi.dalviria.pe.fast.orchestrationtools.utilities.communication.tcp.socket;

import java.util.EventListener;

/**
 * A basic listener interface for listening events fired by {@link DataTCPServer}. This 
 * interface can be used by any class that will need to know when a data server has finished 
 * its transactions. 
 *
 */
public interface DataServerListener extends EventListener {
	
	/**
	 * Handles a data server event fired by a data server.
	 * 
	 * @param event
	 */
	public void handleDataServerEvent(DataServerEvent event); 
}
