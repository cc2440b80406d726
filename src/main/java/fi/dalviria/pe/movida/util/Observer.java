package fi.dalviria.pe.movida.util;

/**
 * Interface for observer pattern
 */
public interface Observer {
	 
    /**
     * The method to be invoked when any change has been made to any
     * observable object
     */
    public void update(Observable o, Object arg);
    
}
