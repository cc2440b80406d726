/*
 * Declares the property operations shared by Node and PropDistribution, each keeping its
 * properties in its own Vector.
 */
package fi.dalviria.pe.structure.network;

import java.util.List;

/**
 * Interface for elements that contain properties.
 */
public interface PropertyContainer {
    List<Property> getProperties();
            
    int numberOfProperties();

    Property getPropertyWithName(String name);

    boolean removeProperty(Property property);

    boolean containsProperty(Property property);
    
    /**
     * Both shown implementations return false and add nothing when an equal property is already
     * held, and Property equality compares only numbers.
     */
    boolean addProperty(Property property);
}
