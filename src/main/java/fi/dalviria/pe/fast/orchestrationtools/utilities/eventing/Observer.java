package fi.dalviria.pe.fast.orchestrationtools.utilities.eventing;

import java.util.EventListener;

/**
 * Classes implementing this interface should wish to get notified when an
 * update occurs in {@link Observable} instances.
 */
public interface Observer extends EventListener {

    /**
     * Called with a reference of the updated object as soon as an update
     * occurs.
     *
     * @param observable the observable object that has sent the update event
     */
    void update(Observable observable);
}
