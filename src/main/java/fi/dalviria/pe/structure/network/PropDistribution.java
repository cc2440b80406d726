package fi.dalviria.pe.structure.network;

import fi.dalviria.pe.movida.util.Taskable;

import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This <code>PropDistribution</code> class represents a generic properties 
 * distribution scheme.
 * <p>
 * Each distribution scheme has a name and a distribute method that assigns 
 * the properties to the nodes. In addition, there is a method for creating 
 * new instances of the same distribution scheme.
 * <p>
 * A distribution scheme may or may not require the user of the program to 
 * specify the properties for the distribution scheme.
 */
public abstract class PropDistribution 
              implements PropertyContainer, Taskable {

    private static final Logger logger = Logger.getLogger("PropDistribution");
    static {
        // Logging from this class is switched off here, so its info calls produce no output unless
        // this level is changed.
        logger.setLevel(Level.OFF);
    }
    private String name;
    private String description;
    protected String taskName;
    protected int statusCurr = 0;
    /**
     * A maximum of -1 means no task has started yet; distribute implementations set the real
     * maximum.
     */
    protected int statusMax  = -1;
    protected boolean stopped;

    private Vector<Property> properties;
    // property number -> numbers of the nodes the property was distributed to
    protected TreeMap<Integer, TreeSet<Integer>> targetNodes;
    
    public PropDistribution() {
        properties  = new Vector<Property>();        
        targetNodes = new TreeMap<>();
    }

    public PropDistribution(String name, String description) {
        this();
        this.name        = name;
        this.description = description;
    }

    /**
     * Get the name of this distribution.
     * 
     * @return  The name of this distribution.
     */
    public String getName() {
        return name;
    }
    
    /**
     * Get the name of this distribution.
     * 
     * @return  The name of this distribution.
     */
    @Override
    public String toString() {
        return getName();
    }
    
    /**
     * Get the description of this distribution.
     * 
     * @return  The description of this distribution.
     */
    public String getDescription() {
        return description;
    }

    // ----------------------------------------------------------
    // Methods for dealing with properties
    // ----------------------------------------------------------
    
    @Override
    public boolean addProperty(Property property) {
        boolean success = false;
        if (!properties.contains(property)) {
            success = true;
            properties.add(property);
        }
        return success;
    }

    @Override
    public Vector<Property> getProperties() {
        return this.properties;
    }
    
    /**
     * Distributes the chosen properties to the nodes of the network.
     * 
     * @param network           The network whose nodes get the properties.
     * @param chosenProperties  The properties to distribute.
     */
    public abstract void distribute(Network network,
                                    Vector<Property> chosenProperties);
    
    /**
     * Rollback the last distribution step performed on the specified network.
     * 
     * @param network   The network on which the last distribution step was
     *                  performed.
     */
    public void rollBack(Network network) {
        Node     targetNode;
        Property targetProperty;
        
        // Notifications are paused so that each removeProperty call does not fire its own event;
        // only a single event is sent at the end.
        network.setIsNotifyMode(false);
        
        for (Map.Entry property: targetNodes.entrySet()) {
            // The raw Map.Entry loop needs these casts; keys are property numbers and values are
            // sets of node numbers.
            int numProp = (int) property.getKey();
            TreeSet<Integer> nodes = (TreeSet<Integer>) property.getValue();
            
            for (int numNode: nodes) {
                targetNode     = network.getNode(numNode);
                // The property is looked up on the node by number, so what gets removed is
                // whichever property with that number the node holds now.
                targetProperty = targetNode.getPropertyWithNumber(numProp);
                targetNode.removeProperty(targetProperty);
            }
        }
        
        // Only one step can be undone; after clearing, a second rollBack changes nothing.
        targetNodes.clear();
        
        network.setIsNotifyMode(true);
        network.notifyObservers(Network.Event.PROPERTIES_CHANGED);
    }
    
    protected void distributePropertyTo(Property property, Node node) {
        boolean result = node.addProperty(property);
        int numNode = node.getNumber();
        int numProperty = property.getNumber();
        
        // Nothing is recorded when the node already had the property, so a rollback never strips a
        // property that existed before this distribution.
        if (!result) return;
        
        TreeSet<Integer> temporaryTree;
        
        // The properties vector and targetNodes must change together: every property listed here
        // needs a target set in targetNodes.
        if (!properties.contains(property)) {
            temporaryTree = new TreeSet<>();
            properties.add(property);
            targetNodes.put(numProperty, temporaryTree);
        } else {
            // A property added through addProperty but never distributed has no entry here, so
            // this lookup returns null and a new target set is created.
            temporaryTree = targetNodes.get(numProperty);
            if (temporaryTree == null) {
                temporaryTree = new TreeSet<>();
                targetNodes.put(numProperty, temporaryTree);
            }
        }
        
        temporaryTree.add(numNode);
    }
    
    /**
     * This method copies the structure of the network and the distributed 
     * properties, attaches the property copies to the copied nodes and 
     * replaces the properties of this distribution with the copies, so that
     * it can be added to the history list.
     * @param network   The network whose structure is copied.
     */
    public void setHistoryCopies(Network network) {
        logger.info("Copying network");
        // The copies are attached to a copied network, so history entries do not change when the
        // live network is edited later.
        Network netCopy = network.copyStructure();
        logger.info("network copied");
        Node targetNode;
        Property tempPropCopy;
        TreeSet<Integer> temporaryTree;
        int propNumber;
        Vector<Property> propertiesCopies = new Vector<>();
        logger.info("Copying properties");
        for (Property userProp: properties) {
            propNumber = userProp.getNumber();
            temporaryTree = targetNodes.getOrDefault(propNumber, new TreeSet<>());
            tempPropCopy = new Property(propNumber, userProp.getName());
            
            // A listed property with no targetNodes entry, for example one that was only added
            // through addProperty, gets a copy attached to no node.
            for (int number: temporaryTree) {
                targetNode = netCopy.getNode(number);
                targetNode.addProperty(tempPropCopy);
            }
            
            propertiesCopies.add(tempPropCopy);
        }
        logger.info("properties copied");
        // After this call the properties point to the copies, while targetNodes keeps the same
        // numbers and still matches them.
        properties = propertiesCopies;
    }
    
    /**
     * Creates a new instance of this attribute distribution scheme.
     * @return  A new instance of this distribution scheme.
     */
    public abstract PropDistribution createInstance();
    
    /**
     * Returns the number of attributes for this
     * distribution.
     * @return a <code>int</code> value
     */
    @Override
    public int numberOfProperties() {
        return properties.size();
    }
    
    /**
     * Returns a reference to the property with a specified name.
     * @param name a <code>String</code> value
     * @return a <code>Property</code> value
     */
    @Override
    public Property getPropertyWithName(String name) {
        for (Property property: properties) {
            if (property.getName().equals(name)) {
                return property;
            }
        }
        return null;
    }
    
    @Override
    public boolean removeProperty(Property property) {
        return properties.remove(property);
    }

    @Override
    public boolean containsProperty(Property prop) {
        return properties.contains(prop);
    }
    
    /**
     * Indicates whether this particular implementation of property 
     * distribution needs properties to be assigned to it. 
     * <p>
     * The default value is false, so override this method for 
     * those distributions that do use property information.
     * 
     * @return  True, if this particular implementation of property 
     *          distribution needs properties to be assigned to it, false 
     *          otherwise.
     */
    public boolean needsPropertiesAssigned() {
        return false;
    }
    @Override
    public boolean isStopped() {
		return this.stopped;
	}
	@Override
	public void stopTask() {
		this.stopped = true;
	}
	@Override
	public String getTaskName() {
		return this.taskName;
	}
	@Override
	public int getCurrentStatus() {
		return this.statusCurr;
	}
	@Override
	public int getMaxStatus() {
		return this.statusMax;
	}
	@Override
	public void pauseFor(long time) {
		// pausing is not supported
	}
}
