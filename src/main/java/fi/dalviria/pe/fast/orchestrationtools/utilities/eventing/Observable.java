package fi.dalviria.pe.fast.orchestrationtools.utilities.eventing;

/**
 * A class implementing this interface should be observable by multiple
 * {@link Observer} instances. See {@link Observer} for more information.
 */
public interface Observable {

    /**
     * Registers an observer to a predefined updatable events.
     *
     * @param observer the observer to register
     */
    void registerObserver(Observer observer);

    /**
     * Unregisters an observer from the predefined updatable events.
     *
     * @param observer the observer to unregister
     */
    void unregisterObserver(Observer observer);

    /**
     * Notifies all registered observers when an update occurs.
     */
    void notifyObservers();
}
