package fi.dalviria.pe.fast.ws.impl.eventing;

import fi.dalviria.pe.fast.ws.eventing.EventingClient;
import fi.dalviria.pe.fast.ws.eventing.EventingClientFactory;
import fi.dalviria.pe.fast.ws.soap.SOAPMessenger;

/**
 * Construct eventing clients using TCP Socket implementation.
 * 
 */
public class EventingClientSocketFactory implements EventingClientFactory {
    /** Shared instance. Use this as there is nothing configurable here. */
    private static EventingClientSocketFactory sharedInstance;

    @Override
    public EventingClient createEventingClient(final SOAPMessenger messenger) {
        return new EventingClientSocket(messenger);
    }

    @Override
    public EventingClient createEventingClient(final SOAPMessenger messenger, final String hostName, final int port) {
        return new EventingClientSocket(messenger, hostName, port);
    }

    /**
     * Get shared instance. Use this instance as there is nothing that differentiates factories.
     * 
     * @return the shared instance
     */
    public static EventingClientSocketFactory getSharedInstance() {
        // Lazy creation without synchronization: concurrent first calls may each build an
        // instance, which only matters because the factory holds no state.
        if (sharedInstance == null) {
            sharedInstance = new EventingClientSocketFactory();
        }
        return sharedInstance;
    }
}
