package fi.dalviria.pe.fast.ws.soap.socket;

import fi.dalviria.pe.fast.ws.soap.SOAPMessenger;
import fi.dalviria.pe.fast.ws.soap.SOAPMessengerFactory;

/**
 * Factory for creating Socket SOAP Messenger.
 *
 */
public class SOAPMessengerSocketFactory implements SOAPMessengerFactory {

    /**
     * Shared instance of the factory which can be shared between classes.
     */
    private static SOAPMessengerSocketFactory sharedInstance;

    /**
     * {@inheritDoc}
     */
    @Override
    public SOAPMessenger createMessenger() {
        return new SOAPMessengerSocket();
    }

    /**
     * Creates a single factory which can be used between classes.
     *
     * @return a single shared instance of the factory which can be used between
     * classes.
     */
    public static synchronized SOAPMessengerSocketFactory getSharedInstance() {
        // Lazy creation is guarded by the synchronized method, so at most one shared instance is
        // ever made.
        if (sharedInstance == null) {
            sharedInstance = new SOAPMessengerSocketFactory();
        }

        return sharedInstance;
    }
}
