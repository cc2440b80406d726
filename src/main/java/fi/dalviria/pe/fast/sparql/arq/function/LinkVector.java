package fi.dalviria.pe.fast.sparql.arq.function;

import com.hp.hpl.jena.graph.Node;

/**
* A special structure for storing the paths inside the graph search.
*/
public class LinkVector {
    /** The property that has been followed in the search. */
    private Node property;
   
   /**
    * Creates a new empty edge data object.
    */
    public LinkVector() {
        
    }
    
    /**
     * Creates new edge data.
     * @param property The property that was followed in the search.
     */
    public LinkVector(Node property) {
        // This property labels the edge followed from the source node to the target node;
        // GraphPath reports it as the predicate of that edge.
        this.property = property;
    }
    
    
    /**
     * Gets the property that was followed in the graph search towards the destination node.
     * @return The property in the search.
     */
    public Node getProperty() {
        // It may be null when the no-argument constructor was used and no property was set.
        return property;
    }
    
    /**
     * Sets the property that was followed in the graph search towards the destination node.
     * @param property The property in the search.
     */
    public void setProperty(Node property) {
        this.property = property;
    }
}
