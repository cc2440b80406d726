/*
 * Spreads attributes along connections: each node that already holds properties gives every
 * neighbor, reached by an outgoing or incoming link, one of its own properties picked at random.
 * Observer notification is off for the whole pass, and a single PROPERTIES_CHANGED event is sent
 * at the end, also when the run is stopped early. needsPropertiesAssigned returns true because
 * nodes without properties have nothing to hand out.
 */
package fi.dalviria.pe.structure.network;

import java.util.List;
import java.util.Vector;

public class NeighborPropDistribution extends PropDistribution {

    private static final String NAME = "Neighbor distribution";
    private static final String DESCRIPTION = "Distributes attributes so that the\n" +
            "neighbor nodes always have at least one attribute in common.\n" +
            "Requires the network to have some attributes assigned beforehand.";

    public NeighborPropDistribution() {
        super(NAME, DESCRIPTION);
        taskName = "NeighborPropDistribution";
    }

    @Override
    public void distribute(Network network, Vector<Property> propertyPool) {
        Vector<Node> neighbors = new Vector<Node>();
        Vector<Node> nodes = network.getNodes(false);
        statusCurr = 0;
        statusMax = nodes.size();
        this.stopped = false;

        network.setIsNotifyMode(false);

        // for each node
        for (Node node : nodes) {
            List props = node.getProperties();
            
            // Emptiness is checked when the loop reaches the node, and skipped nodes do not
            // advance statusCurr.
            if (props.isEmpty()) {
                continue;
            }

            neighbors.clear();
            // find out the neighbors
            for (Connection conn : node.getOutgoingConnections()) {
                Node neighbor = conn.getTo();
                // A node linked both ways to the same neighbor lists it once, so that neighbor
                // gets one property from it, not two.
                if (!neighbors.contains(neighbor)) {
                    neighbors.add(neighbor);
                }
            }
            for (Connection conn : node.getIncomingConnections()) {
                Node neighbor = conn.getFrom();
                if (!neighbors.contains(neighbor)) {
                    neighbors.add(neighbor);
                }
            }
            // for each neighbor
            for (Node neighbor : neighbors) {
                // choose a random property from the node 
                int r = RandomPropDistribution.random(0, props.size() - 1);
                Property propToAdd = (Property) props.get(r);
                // distribute the chosen property to the neighbor!
                this.distributePropertyTo(propToAdd, neighbor);
            }
            statusCurr++;
            // Stop is polled after each finished node; breaking still falls through to restore
            // notify mode and send the event.
            if (this.isStopped()) {
                break;
            }
        }
        network.setIsNotifyMode(true);
        network.notifyObservers(Network.Event.PROPERTIES_CHANGED);
    }

    @Override
    public NeighborPropDistribution createInstance() {
        return new NeighborPropDistribution();
    }
    
    @Override
    public boolean needsPropertiesAssigned() {
        return true;
    }
}
