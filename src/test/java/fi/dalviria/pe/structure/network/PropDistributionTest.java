/*
 * Builds chains where node i connects to node i + 1 and applies the random and neighbour laws. The
 * tests check which nodes receive which attributes, that rollBack restores the assignments from
 * before distribute, and how the network's history stores a law. Attributes are created without a
 * project, so every check goes through the links between nodes and attributes. The history test
 * also shows that clearing all attributes empties the history and that a recorded law keeps its
 * own copies of the attributes.
 */
package fi.dalviria.pe.structure.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

/**
 * The random and neighbour distribution laws, their roll-back and the history entry.
 */
public class PropDistributionTest {

    /**
     * n nodes and n - 1 connections; with n = 1 there are no connections.
     */
    private static Network chain(int n) {
        Network network = new Network();
        for (int i = 1; i <= n; i++) {
            network.addNode(new Node(i, network));
        }
        for (int i = 1; i < n; i++) {
            new Connection(network.getNode(i), network.getNode(i + 1));
        }
        return network;
    }

    @Test
    public void randomDistributionGivesEveryNodeSomeOfTheChosenAttributes() {
        Network network = chain(30);
        Property a1 = new Property(1);
        Property a2 = new Property(2);
        // unused is never passed to the law, so it must stay on no node.
        Property unused = new Property(3);
        Vector<Property> chosen = new Vector<Property>(Arrays.asList(a1, a2));

        new RandomPropDistribution().distribute(network, chosen);

        for (Node node : network.getNodes()) {
            assertTrue(node.numberOfProperties() >= 1);
            // Every attribute on a node must be one of the chosen ones, so unused can never
            // appear.
            assertTrue(chosen.containsAll(node.getProperties()));
        }
        assertEquals(0, unused.numberOfNodes());
    }

    @Test
    public void neighbourDistributionSharesAnAttributeAlongConnectionsAndRollsBack() {
        Network network = chain(4);
        Property a1 = new Property(1);
        Property a2 = new Property(2);
        network.getNode(2).addProperty(a1);
        NeighborPropDistribution law = new NeighborPropDistribution();

        // An empty list is passed; the law still spreads a1, the only attribute already on a node.
        law.distribute(network, new Vector<Property>());

        // node 2 gives a1 to both of its neighbours, node 1 and node 3; node 3 then passes it on
        assertTrue(network.getNode(1).containsProperty(a1));
        assertTrue(network.getNode(3).containsProperty(a1));
        assertTrue(network.getNode(4).containsProperty(a1));
        // a2 is on no node, so there is nothing to spread it from.
        assertFalse(network.getNode(1).containsProperty(a2));

        // Rolling back removes a1 from nodes 1, 3 and 4 and leaves it only on node 2, where it was
        // before distribute.
        law.rollBack(network);
        assertEquals(Arrays.asList(network.getNode(2)), a1.getNodes());
    }

    @Test
    public void historyKeepsACopyUnchangedByLaterEdits() {
        Network network = chain(3);
        Property a1 = new Property(1, "red");
        RandomPropDistribution law = new RandomPropDistribution();
        law.distribute(network, new Vector<Property>(Arrays.asList(a1)));
        network.getPropHistory().addDistribution(law);

        network.removeAllProperties();
        // Clearing all assignments also empties the recorded history.
        assertTrue(network.getPropHistory().getDistributionHistory().isEmpty());

        law = new RandomPropDistribution();
        law.distribute(network, new Vector<Property>(Arrays.asList(a1)));
        network.getPropHistory().addDistribution(law);
        // The live network is edited after recording; the history entry must not follow this
        // change.
        network.getNode(1).removeProperty(a1);

        // The recorded attribute is a copy: it keeps the name red and all 3 nodes, while the live
        // a1 now has 2.
        Property copy = network.getPropHistory().getDistributionHistory().get(0).getProperties().get(0);
        assertEquals("red", copy.getName());
        assertEquals(3, copy.numberOfNodes());
    }

    @Test
    public void distributingAgainAfterRollBackGivesEveryNodeTheAttribute() {
        Network network = chain(3);
        Property a1 = new Property(1);
        Vector<Property> chosen = new Vector<Property>(Arrays.asList(a1));
        RandomPropDistribution law = new RandomPropDistribution();

        law.distribute(network, chosen);
        // After rollBack, a1 is on no node, and a second distribute on the same law object must
        // work again: on a 3-node chain with one chosen attribute, every node gets it.
        law.rollBack(network);
        assertEquals(0, a1.numberOfNodes());

        law.distribute(network, chosen);
        assertEquals(3, a1.numberOfNodes());
    }
}
