package fi.dalviria.pe.movida.util;

/**
 * Interface for observer pattern
 */
public interface Observable {
	 
    /**
     * Method to register observers, which will be notified
     */
    public void addObserver(Observer o);
    
    /**
     * Unregister from notifications
     */
    public void deleteObserver(Observer o);
    
    /**
     * notify all observers
     */
    public void notifyObservers(Object arg);
}
