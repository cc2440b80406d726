package fi.dalviria.pe.fast.sparql.arq.function;

import com.hp.hpl.jena.graph.Node;

/**
* A special structure for storing the nodes inside the graph search.
*/
public class NodeVector {
    /** The RDF node that has been reached in the search. */
    private Node node;

    /** The path expression of the properties followed from the root to the node. */
    private String path;

    /**
     * Creates new node data.
     * @param node The RDF node reached in the search.
     * @param path The path followed from the root of the search to the node.
     */
    public NodeVector(Node node, String path) {
        // Neither argument is checked, so a null node or path is stored as given and handed back
        // unchanged by the getters.
        this.node = node;
        this.path = path;
    }
    
    /**
     * Gets the RDF node reached in the graph search.
     * @return The RDF node.
     */
    public Node getNode() {
        return node;
    }
    
    /**
     * Gets the path followed from the root of the search to the node.
     * @return The path.
     */
    public String getPath() {
        return path;
    }
}
