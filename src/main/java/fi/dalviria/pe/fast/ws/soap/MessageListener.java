package fi.dalviria.pe.fast.ws.soap;

import java.util.EventListener;

/**
 * MessageEvent listener interface
 *
 */
public interface MessageListener extends EventListener {

	/**
	 * Handles the given message event.
	 * @param event
	 */
	void handleMessage(final MessageEvent event);	
}
