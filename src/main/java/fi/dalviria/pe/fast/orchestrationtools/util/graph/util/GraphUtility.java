package fi.dalviria.pe.fast.orchestrationtools.util.graph.util;

import fi.dalviria.pe.fast.orchestrationtools.util.graph.Graph;
import fi.dalviria.pe.fast.orchestrationtools.util.graph.Link;
import fi.dalviria.pe.fast.orchestrationtools.util.graph.Node;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Some algorithms for working with graphs.
 */
public class GraphUtility<V, E> {

    private static final Logger LOGGER = Logger.getLogger(GraphUtility.class.getPackage().getName());

    // members for strong connectivity
    private Map<Node<V, E>, Integer> nodeIndices = new HashMap<Node<V, E>, Integer>();
    private Map<Node<V, E>, Integer> nodeLowLinks = new HashMap<Node<V, E>, Integer>();
    private Deque<Node<V, E>> nodeStack = new LinkedList<Node<V, E>>();
    private int nodeIndex = 0;
    private Deque<Node<V, E>> unprocessed = new LinkedList<Node<V, E>>();

    /**
     * Performs node elimination, removing the node from the graph.
     */
    public static <V, E> void eliminateNode(Graph<V, E> graph, Node<V, E> eliminatedNode) {
        // The link count is captured before any change so the log can report growth.
        int linkCount = graph.getLinks().size();
        // Each incoming and outgoing pair adds two parallel links from the predecessor to the
        // successor, one per original link object. With a incoming and b outgoing links, that adds
        // 2ab links before the node and its links are removed.
        for (Link<V, E> link : eliminatedNode.getIncomingLinks()) {
            Node<V, E> source = link.getSource();
            for (Link<V, E> outgoing : eliminatedNode.getOutgoingLinks()) {
                Node<V, E> newOutNode = outgoing.getDestination();

                graph.addLink(source, newOutNode, link.getObject());
                graph.addLink(source, newOutNode, outgoing.getObject());
            }
        }

        graph.deleteNode(eliminatedNode);
        String template = "Graph has %d nodes remaining. Number of links increased from %d to %d.";
        LOGGER.info(String.format(template, graph.getNodeCount(), linkCount, graph.getLinks().size()));
    }



    /**
     * Find the strong components of the graph - Implements Tarjan's algorithm for the task.
     *
     * @param graph The graph of which strong components are searched for.
     * @param strongComponents A set for collecting the strong components. If this is null
     *        or the component set is not important, the algorithm returns as soon as
     *        the first non-trivial* component is found. (* - a component with more than
     *        one node).
     *
     * @return true if at least one non-trivial component was found, false otherwise.
     */
    public synchronized boolean findStrongComponents(Graph<V, E> graph, Set<Set<Node<V, E>>> strongComponents) {

        try {

            boolean cycleDetected = false;
            for (Node<V, E> node : graph) {
                // A node already indexed by an earlier traversal belongs to a component that was
                // already handled.
                if (nodeIndices.get(node) != null) { continue; }
                boolean largeComponent = strongConnectRecursive(node, strongComponents);
                cycleDetected |= largeComponent;
                // With no collecting set, the first cycle is enough to answer, so the search stops
                // early.
                if (cycleDetected && strongComponents == null) { break; }
            }

            return cycleDetected;
        } finally {
            reset();
        }
    }

    private void reset() {
        nodeIndices.clear();
        nodeLowLinks.clear();
        nodeStack.clear();
        nodeIndex = 0;
        unprocessed.clear();
    }

    /**
     * Performs strong connectivity search for node.
     *
     * @return true if at least one non-trivial* component was found, false otherwise.
     */
    private boolean strongConnectRecursive(Node<V, E> node, Set<Set<Node<V, E>>> strongComponents) {
        boolean cycleDetected = false;
        int newIndex = nodeIndex++;
        nodeIndices.put(node, newIndex); // v.index = index
        nodeLowLinks.put(node, newIndex); // v.lowlink = index
        nodeStack.addLast(node); // S.push(v)

        for (Link<V, E> outgoing : node.getOutgoingLinks()) {
            Node<V, E> successor = outgoing.getDestination(); // w = (v, w)
            if (nodeIndices.get(successor) == null) { // w.Index is undefined
                boolean cycle = strongConnectRecursive(successor, strongComponents);
                cycleDetected |= cycle;
                // An early return leaves the stack and maps half filled, which is acceptable only
                // because reset clears them afterwards.
                if (strongComponents == null && cycleDetected) { return cycleDetected; }

                // The successor has finished, so its lowlink is propagated up, as in Tarjan's
                // algorithm.
                int lowlink = Math.min(nodeLowLinks.get(node), nodeLowLinks.get(successor));
                nodeLowLinks.put(node, lowlink); // v.lowlink = min((v).lowlink, (w).lowlink)

            } else if (nodeStack.contains(successor)) { // w in stack
                int lowlink = Math.min(nodeLowLinks.get(node), nodeIndices.get(successor));
                nodeLowLinks.put(node, lowlink); // v.lowlink = min((v).lowlink, (w).Index)
            }
        }

        int index = nodeIndices.get(node);
        int lowlink = nodeLowLinks.get(node);
        if (index == lowlink) { // v lowlink == index
            if (strongComponents != null) {
                // there is a strong component
                Set<Node<V, E>> component = new HashSet<Node<V, E>>();
                Node<V, E> componentNode = null;
                // Nodes are popped down to and including the root, giving the component's members.
                while (componentNode != node) {
                    componentNode = nodeStack.removeLast(); // w = S.pop()
                    component.add(componentNode);
                }
                strongComponents.add(component);
                // A single-node component does not count as a cycle even when the node links to
                // itself.
                return cycleDetected || component.size() > 1;
            } else { // strongComponents == null
                // there is a strong component, and its nodes are as follows:
                //
                // - either exactly one node, which is not part of any circle
                // - or more than one node: always part of a circle
                Node<V, E> componentNode = null;
                // Any pop other than the root means the component has two or more nodes, so a
                // cycle exists.
                while (componentNode != node) {
                    componentNode = nodeStack.removeLast(); // w = S.pop()
                    if (componentNode != node) {
                        return true;
                    }
                }

                return false;
            }
        }

        return cycleDetected;
    }


    /**
     * Check whether node predecessor can be reached from node.
     */
    public static <V, E> boolean isReachable(Node<V, E> predecessor, Node<V, E> node) {
        // do a BFS-traversal of the node to see if the predecessor is encountered during traversal
        Deque<Node<V, E>> unprocessed = new ArrayDeque<Node<V, E>>();
        Set<Node<V, E>> processed = new HashSet<Node<V, E>>();
        unprocessed.addLast(node);
        while (!unprocessed.isEmpty()) {
            Node<V, E> next = unprocessed.removeFirst();
            // A node is marked only when dequeued, so it may be queued more than once. Skipping it
            // on the second visit keeps the search finite.
            processed.add(next);
            for (Link<V, E> link : next.getOutgoingLinks()) {
                Node<V, E> destination = link.getDestination();
                if (destination.equals(predecessor)) { return true; }
                if (!processed.contains(destination)) {
                    unprocessed.add(destination);
                }
            }
        }

        return false;
    }
}
