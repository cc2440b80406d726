package fi.dalviria.pe.structure.network;

import fi.dalviria.pe.structure.graphics.venn.VennArea;
import fi.dalviria.pe.structure.xml.XMLRepresentation;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * This class represents a Property in the network.
 * 
 * Basically it just holds the Property number so that nodes can 
 * reference them.
 */
public class Property implements NodeContainer, XMLRepresentation, Comparable<Property> {
    private String          name;
    private int             number;
    private Vector<Node>    nodes;
    private VennArea        vennArea;
    
    public Property() {
        nodes = new Vector<>();
    }
    
    public Property(int number) {
        // The default name comes from the number, so property 4 is named "attribute4".
        this(number, "attribute" + number);
    } 
    
    public Property(int number, String name) {
        this();
        setNumber(number);
        setName(name);
    }
    
    public int getNumber() {
        return number;
    }
    
    public void setNumber(int number) {
        this.number = number;
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    @Override
    public String toString() {
        return "A" + getNumber();
    }
    
    /**
     * Equality is by number only, so the name and the nodes are ignored. hashCode is not
     * overridden, so hash-based collections do not follow this equality.
     */
    @Override
    public boolean equals(Object anotherObject) {
        if (anotherObject != null && 
            anotherObject instanceof Property &&         
            ((Property)anotherObject).getNumber() == this.getNumber())
            return true;
        else
            return false;
    }

    // ----------------------------------------------------------
    // Implementation of methods from the NodeContainer interface
    // ----------------------------------------------------------
    
    /**
     * Returns the nodes associated with this property.
     * As a property is responsible for maintaining its own reference
     * to the nodes associated with it, an unmodifiable view of all the nodes
     * owned by the property is retrieved for further processing.
     * 
     * @return  Unmodifiable list of nodes associated with this property.
     */
    @Override
    public List<Node> getNodes() {
        return Collections.unmodifiableList(this.nodes);
    }
	
    /**
     * Determines the number of nodes this property contains.
     * 
     * @return  The number of nodes this property contains.
     */
    @Override
    public int numberOfNodes() {
        return this.nodes.size();
    }
    
    /**
     * Remove a certain node from this property.
     * As a property is responsible for maintaining its own reference
     * to the nodes associated with it, this method removes the node owned
     * by the property.
     * 
     * @param   node    The node to be removed from the array of nodes 
     *                  maintained by the property.
     * @return  True, in case the node has been removed successfully,
     *          false otherwise.
     */
    @Override
    public boolean removeNode(Node node) {
        boolean success = nodes.remove(node);
        if (success) {
            // Node.removeProperty calls back into this method; the node has already been removed
            // from the vector, so that call returns false and the recursion stops.
            node.removeProperty(this);
        }
        return success;
    }
    
    /**
     * Check if a certain node is contained in the property's array of nodes.
     * 
     * @param   node    The node to check for being a part of the array of nodes 
     *                  maintained by the property.
     * @return  True, in case the node is already part of the array of nodes 
     *                  maintained by the property, false otherwise.
     */
    @Override
    public boolean containsNode(Node node) {
        return this.nodes.contains(node);
    }
    
    /**
     * Add a certain node to the property.
     * As a property is responsible for maintaining a reference
     * to each node associated with it, this method adds a node to the array
     * of references to the nodes maintained by the property.
     * 
     * @param node  The node to be added to the property.
     * @return  True, in case the node has been added successfully,
     *          false otherwise.
     */
    @Override
    public boolean addNode(Node node) {
        boolean success = false;
        if (!nodes.contains(node)) {
            success = true;
            nodes.add(node);
            // The node is added before the callback, so Node.addProperty calling addNode again
            // hits the contains check and stops.
            node.addProperty(this);
        }
        return success;
    }
    
    /**
     * This is a handy function for saving XML representation of the property.
     * 
     * @return  A String which contains the full XML representation of
     *          a given property.
     */
    @Override
    public String toXML() {
        // The name attribute is escaped; the number needs no escaping.
        return "<Property number=\"" + number + "\" name=\"" + Network.escapeXml(name) + "\"/>";
    }

    @Override
    public int compareTo(Property another) {
        Integer first  = number;
        Integer second = another.number;
        return first.compareTo(second);
    }
}
