/*
 * Checks structural rules of a network through its public accessors, mostly on a hand-built
 * three-node ring. The rules are: removing a node detaches it from its neighbours, its attributes
 * and the numbering; clearing attributes empties every attribute's node list; a random network
 * keeps the requested out-degree range; and a position lookup finds arranged nodes. getNode takes
 * a 1-based position, which the removal test relies on after renumbering.
 */
package fi.dalviria.pe.structure.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

/**
 * Structure rules of Network: node removal, removing all attributes, random construction, and
 * finding elements by position.
 */
public class NetworkTest {

    /** 1 -> 2 -> 3, 3 -> 1. */
    private static Network ring() {
        Network network = new Network();
        for (int i = 1; i <= 3; i++) {
            network.addNode(new Node(i, network));
        }
        new Connection(network.getNode(1), network.getNode(2));
        new Connection(network.getNode(2), network.getNode(3));
        new Connection(network.getNode(3), network.getNode(1));
        return network;
    }

    @Test
    public void removeNodeDropsItsConnectionsFromNeighboursAndRenumbers() {
        Network network = ring();
        Node n1 = network.getNode(1);
        Node n2 = network.getNode(2);
        Node n3 = network.getNode(3);
        // These attributes belong to no project; only their links to nodes are checked.
        Property a1 = new Property(1);
        Property a2 = new Property(2);
        Property a3 = new Property(3);
        for (Property p : Arrays.asList(a1, a2, a3)) {
            n2.addProperty(p);
        }

        // removeNode is expected to return true for a node that is in the network.
        assertTrue(network.removeNode(n2));

        // the neighbours no longer hold connections to the removed node
        assertTrue(n1.getOutgoingConnections().isEmpty());
        assertTrue(n3.getIncomingConnections().isEmpty());
        // After node 2 is removed, only 3 -> 1 is left, so node 1 has one connection in all and
        // the network has one.
        assertEquals(1, n1.getConnections().size());
        assertEquals(1, network.getConnections().size());
        // the node numbers stay 1-based positions
        assertSame(n3, network.getNode(2));
        assertEquals(2, n3.getNumber());
        assertNull(network.getNode(3));
        // every attribute lets go of the removed node
        for (Property p : Arrays.asList(a1, a2, a3)) {
            assertFalse(p.containsNode(n2));
        }
        // The removed node also drops its own side of the attribute links, leaving zero.
        assertEquals(0, n2.numberOfProperties());
    }

    @Test
    public void removeAllPropertiesClearsNodesWithSeveralAttributes() {
        Network network = ring();
        Node n1 = network.getNode(1);
        Property[] props = {new Property(1), new Property(2), new Property(3)};
        for (Property p : props) {
            n1.addProperty(p);
        }
        // Node 2 holds two of the three attributes, so clearing must handle nodes with several
        // attributes and attributes on several nodes.
        network.getNode(2).addProperty(props[0]);
        network.getNode(2).addProperty(props[1]);

        network.removeAllProperties();

        assertFalse(network.hasPropertiesAssigned());
        for (Property p : props) {
            assertEquals(0, p.numberOfNodes());
        }
    }

    @Test
    public void randomNetworkKeepsOutdegreeBoundsWithoutSelfLoopsOrDuplicates() {
        // The test treats the middle arguments as the per-node out-degree range 1 to 3, which the
        // loop checks. Connections are random, so only bounds, self loops and duplicates are
        // asserted, never exact targets.
        Network network = new Network(15, 1, 3, "random");
        assertEquals("random", network.getName());
        assertEquals(15, network.numberOfNodes());
        int outdegrees = 0;
        for (Node node : network.getNodes()) {
            Vector<Connection> out = node.getOutgoingConnections();
            outdegrees += out.size();
            assertTrue(out.size() >= 1 && out.size() <= 3);
            // targets collects each node's destinations, so a second connection to the same node
            // is caught.
            Vector<Node> targets = new Vector<Node>();
            for (Connection c : out) {
                // Reference comparison: a connection from a node back to itself fails here.
                assertFalse(c.getTo() == node);
                assertFalse(targets.contains(c.getTo()));
                targets.add(c.getTo());
            }
        }
        // each connection is listed once in the network
        assertEquals(outdegrees, network.getConnections().size());
    }

    @Test
    public void elementAtFindsArrangedNodes() {
        Network network = ring();
        // arrangeContents gives nodes coordinates. A point offset by one from node 3's coordinates
        // must hit node 3, and (-5, -5) must hit nothing.
        network.arrangeContents();
        Node n3 = network.getNode(3);
        assertSame(n3, network.getElementAt(n3.getX() + 1, n3.getY() + 1));
        assertNull(network.getElementAt(-5, -5));
    }
}
