package fi.dalviria.pe.fast.planning.planner.impl.rim;

import fi.dalviria.pe.fast.planning.planner.impl.NodeData;

import java.util.List;

/**
 * A minimalistic {@linkplain NodeData node data} object for the RIM algorithm. Maintains the information about paths
 * from the current maximum depth nodes to the root.
 */
public class RimNodeData implements NodeData {
    /** A list containing indices of the rules that have been applied from the root node to this node. */
    public List<Integer> path;
    
    /**
     * Creates a new data object.
     * 
     * @param path A list of indices of the rules that have been applied from the root node to this node.
     */
    public RimNodeData(List<Integer> path) {
        // The list is stored as given, not copied, so later changes by the caller are visible
        // through this node.
        this.path = path;
    }
    
    /**
     * Gets the path from the root to this node.
     * 
     * @return A list of indices of the rules that have been applied from the root node to this node.
     */
    public synchronized List<Integer> getPath() {
        // The field is public as well, so this synchronization does not cover direct field access.
        return path;
    }
    
    /**
     * Sets the path from the root to this node.
     * 
     * @param path A list of indices of the rules that have been applied from the root node to this node.
     */
    public synchronized void setPath(List<Integer> path) {
        this.path = path;
    }
}
