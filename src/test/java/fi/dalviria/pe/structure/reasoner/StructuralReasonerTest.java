/*
 * Builds one four-node project without connections, with the attribute sets listed at reasoner().
 * The tests check numbers the reasoner derives from the assignments alone: density, key attributes
 * and the distribution graph.
 */
package fi.dalviria.pe.structure.reasoner;

import static org.junit.Assert.assertEquals;

import fi.dalviria.pe.structure.Project;
import fi.dalviria.pe.structure.graphics.property.DistGraph;
import fi.dalviria.pe.structure.network.Network;
import fi.dalviria.pe.structure.network.Node;
import fi.dalviria.pe.structure.network.Property;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Density, key attributes and the distribution graph over a small project.
 */
public class StructuralReasonerTest {

    /**
     * JUnit creates a new instance for each test method, so each test gets fresh attributes and a
     * fresh project from reasoner().
     */
    private final Property a1 = new Property(1);
    private final Property a2 = new Property(2);
    private final Property a3 = new Property(3);

    /** Four nodes: {A1,A2}, {A1,A2,A3}, {A1}, {A3}. */
    private StructuralReasoner reasoner() {
        Project project = new Project();
        Network network = project.getNetwork();
        for (int i = 1; i <= 4; i++) {
            network.addNode(new Node(i, network));
        }
        for (Property p : Arrays.asList(a1, a2, a3)) {
            project.addProperty(p);
        }
        network.getNode(1).addProperty(a1);
        network.getNode(1).addProperty(a2);
        network.getNode(2).addProperty(a1);
        network.getNode(2).addProperty(a2);
        network.getNode(2).addProperty(a3);
        network.getNode(3).addProperty(a1);
        network.getNode(4).addProperty(a3);
        StructuralReasoner reasoner = new StructuralReasoner();
        reasoner.setProject(project);
        return reasoner;
    }

    @Test
    public void densityIsTheShareOfNodesHavingAllTheAttributes() {
        StructuralReasoner reasoner = reasoner();
        // A1 is on nodes 1, 2 and 3 of 4, giving 0.75. A1 and A2 together are on nodes 1 and 2,
        // giving 0.5. All three are only on node 2, giving 0.25.
        assertEquals(0.75f, reasoner.computeDensity(Arrays.asList(a1)), 1e-6);
        assertEquals(0.5f, reasoner.computeDensity(Arrays.asList(a1, a2)), 1e-6);
        assertEquals(0.25f, reasoner.computeDensity(Arrays.asList(a1, a2, a3)), 1e-6);
        // no attributes: the share of nodes without any
        assertEquals(0f, reasoner.computeDensity(Collections.<Property>emptyList()), 1e-6);
    }

    @Test
    public void keyAttributesStillCoverEveryNode() {
        List<Property> key = reasoner().findKeyProperties(Arrays.asList(a1, a2, a3));
        // dropping A2 keeps every node covered and the density; A1 and A3 are both needed
        assertEquals(Arrays.asList(a1, a3), key);
    }

    @Test
    public void distributionGraphCountsNodesByNumberOfAttributes() {
        // Values are fractions of the four nodes: 2/4 = 0.5 with one attribute, 1/4 = 0.25 with
        // two and with three. Keys are float counts, listed in ascending order.
        DistGraph graph = reasoner().createDistGraph(Arrays.asList(a1, a2, a3));
        // 0 of them: none; 1: nodes 3, 4; 2: node 1; 3: node 2
        assertEquals("{0.0=0.0, 1.0=0.5, 2.0=0.25, 3.0=0.25}", graph.getValues().toString());
    }
}
