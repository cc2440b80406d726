package fi.dalviria.pe.fast.ws.eventing;

import fi.dalviria.pe.fast.ws.soap.SOAPMessenger;

/** Interface for a class which constructs new instances of EventingClient.
 * 
 */
public interface EventingClientFactory {
    /**
     * Returns a client for the given messenger without binding it to a chosen address or port.
     */
    public EventingClient createEventingClient(SOAPMessenger msg);
    
    public EventingClient createEventingClient(SOAPMessenger msg, String address, int port);
}
