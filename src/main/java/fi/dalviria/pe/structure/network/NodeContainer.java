package fi.dalviria.pe.structure.network;

import java.util.List;

/**
 * Represents elements that contain nodes, such as <code>{@link Property}</code>.
 */
public interface NodeContainer {
    /**
     * Lists the nodes held by this container.
     */
    List<Node> getNodes();
    
    int numberOfNodes();
    
    boolean removeNode(Node node);

    boolean containsNode(Node node);

    /**
     * Reports whether the node was newly added.
     */
    boolean addNode(Node node);
}
