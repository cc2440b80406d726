/*
 * Builds small networks whose nodes carry Property attributes, draws a Venn diagram over the
 * properties, and checks the nodes that each intersection and a union report. nodesBy flattens the
 * intersections into a sorted map from label to node list, so one string comparison checks the
 * whole partition.
 */
package fi.dalviria.pe.structure.graphics.venn;

import static org.junit.Assert.assertEquals;

import fi.dalviria.pe.structure.network.Network;
import fi.dalviria.pe.structure.network.Node;
import fi.dalviria.pe.structure.network.Property;

import java.util.Arrays;
import java.util.TreeMap;
import java.util.Vector;

import org.junit.Test;

/**
 * The intersections of a Venn diagram partition the network's nodes by their attributes, and
 * follow the network when attributes change.
 */
public class VennDiagramTest {

    @Test
    public void intersectionsPartitionTheNodes() {
        Network network = new Network();
        for (int i = 1; i <= 5; i++) {
            network.addNode(new Node(i, network));
        }
        Property a1 = new Property(1);
        Property a2 = new Property(2);
        network.getNode(1).addProperty(a1);
        network.getNode(2).addProperty(a1);
        network.getNode(2).addProperty(a2);
        network.getNode(3).addProperty(a2);
        network.getNode(4).addProperty(a2);
        // node 5 has no attribute

        VennDiagram venn = new VennDiagram(new Vector<Property>(Arrays.asList(a1, a2)), network,
                VennDiagram.DEFAULT_X0, VennDiagram.DEFAULT_Y0, VennDiagram.DEFAULT_RADIUS, true, false);
        // Registers the diagram for network notifications, and the later attribute change is
        // checked through these.
        network.addObserver(venn);

        // Each node lands in exactly one region: N1 in A1 only, N2 in both, N3 and N4 in A2 only,
        // and N5 under the empty-set label.
        assertEquals("{A1=[N1], A1 AND A2=[N2], A2=[N3, N4], \u00d8=[N5]}", nodesBy(venn));

        // the diagram follows later changes of the network
        network.getNode(5).addProperty(a1);
        // N5 moves to A1, and the empty region stays listed with no nodes.
        assertEquals("{A1=[N1, N5], A1 AND A2=[N2], A2=[N3, N4], \u00d8=[]}", nodesBy(venn));
    }

    @Test
    public void unionTakesTheNodesLabelAndShapeOfItsAreas() {
        Network network = new Network();
        network.addNode(new Node(1, network));
        Property a1 = new Property(1);
        network.getNode(1).addProperty(a1);
        VennDiagram venn = new VennDiagram(new Vector<Property>(Arrays.asList(a1)), network,
                VennDiagram.DEFAULT_X0, VennDiagram.DEFAULT_Y0, VennDiagram.DEFAULT_RADIUS, true, false);

        Union union = new Union(Arrays.asList(venn.getPropertyArea(a1)));
        assertEquals("A1", union.toString());
        assertEquals("[N1]", union.getNodes().toString());
        // Only the bounding boxes are compared, not the full shapes.
        assertEquals(venn.getPropertyArea(a1).getShape().getBounds(), union.getArea().getBounds());
    }

    private static String nodesBy(VennDiagram venn) {
        // A TreeMap sorts the labels, and the empty-set sign sorts after the ASCII labels, which
        // fixes the order in the expected strings.
        TreeMap<String, String> map = new TreeMap<String, String>();
        for (Intersection intersection : venn.getAreaIntersections()) {
            map.put(intersection.toString(), intersection.getNodes().toString());
        }
        return map.toString();
    }
}
