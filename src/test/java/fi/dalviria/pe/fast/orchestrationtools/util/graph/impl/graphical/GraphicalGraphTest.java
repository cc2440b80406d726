package fi.dalviria.pe.fast.orchestrationtools.util.graph.impl.graphical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * Lays out, hit-tests and paints a small graph, as the graph view of the ontology editor does.
 */
public class GraphicalGraphTest {

    @Test
    public void laysOutByLevelsHitsNodesAndPaints() {
        GraphicalGraph<String, String> graph = new GraphicalGraph<>();
        GraphicalNode<String, String> root = graph.addNode("root");
        GraphicalNode<String, String> left = graph.addNode("left");
        GraphicalNode<String, String> right = graph.addNode("right");
        GraphicalNode<String, String> leaf = graph.addNode("leaf");
        graph.addLink(root, left, "l");
        graph.addLink(root, right, "r");
        graph.addLink(left, leaf, "x");

        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        for (GraphicalNode<String, String> node : graph.getNodes()) {
            // Nodes take their size from the text metrics of g before the layout places them.
            node.autoResize(g);
        }
        graph.organizeGraph(root, 30, 40, true);

        // One row per breadth-first level, and the two children side by side.
        assertTrue(root.getY() < left.getY());
        assertEquals(left.getY(), right.getY());
        assertNotEquals(left.getX(), right.getX());
        assertTrue(left.getY() < leaf.getY());
        // With the last argument true, each node's breadth-first level is set as its tag: root 0,
        // leaf 2.
        assertEquals("0", root.getTag());
        assertEquals("2", leaf.getTag());

        assertSame(leaf, graph.getPaintableAt(leaf.getX() + leaf.getWidth() / 2, leaf.getY() + leaf.getHeight() / 2));
        // An empty spot inside the graph's bounds gives the graph itself, outside gives null.
        assertSame(graph, graph.getPaintableAt(graph.getX() + 1, graph.getY() + graph.getHeight() - 1));
        assertNull(graph.getPaintableAt(graph.getX() + graph.getWidth() + 5, 0));
        assertTrue(graph.containsPoint(graph.getX() + 1, graph.getY() + 1));

        Set<GraphicalGraphElement<String, String>> selected = new HashSet<>();
        // A rectangle one pixel larger than the leaf on every side selects only the leaf.
        leaf.getPaintablesIn(leaf.getX() - 1, leaf.getY() - 1, leaf.getWidth() + 2, leaf.getHeight() + 2, selected);
        assertEquals(Set.of(leaf), selected);

        // Read before painting. An RGB image starts black.
        int background = image.getRGB(root.getX() + root.getWidth() / 2, root.getY() + root.getHeight() / 2);
        graph.paint(g, 0, 0);
        g.dispose();
        // The node is filled over the black image.
        assertNotEquals(background, image.getRGB(root.getX() + root.getWidth() / 2, root.getY() + root.getHeight() / 2));
    }

    @Test
    public void centrePointAndHitAreaOfALinkAreWherePaintDrawsIt() {
        GraphicalGraph<String, String> graph = new GraphicalGraph<>();
        GraphicalNode<String, String> top = graph.addNode("top");
        GraphicalNode<String, String> middle = graph.addNode("middle");
        GraphicalNode<String, String> bottom = graph.addNode("bottom");
        graph.addLink(top, middle, "a");
        GraphicalLink<String, String> curved = graph.addLink(top, middle, "b");
        GraphicalLink<String, String> lone = graph.addLink(middle, bottom, "c");

        // An ARGB image starts fully transparent, so any non-zero pixel was drawn by paint.
        BufferedImage image = new BufferedImage(400, 400, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        for (GraphicalNode<String, String> node : graph.getNodes()) {
            node.setTag(node.getObject());
            node.autoResize(g);
        }
        graph.organizeGraph(top, 20, -1, false);
        // Painting comes before the centre checks, because the test expects the centre where paint
        // drew the link.
        graph.paint(g, 0, 0);
        g.dispose();

        // The second of two parallel links is curved: paint draws its control-point ring around
        // the centre point on the transparent image, and a click there selects the link.
        Point centre = new Point();
        curved.getCenterPoint(centre);
        // This reads a pixel two to the right of the centre, which lies on the ring rather than at
        // its middle.
        assertNotEquals(0, image.getRGB(centre.x + 2, centre.y));
        assertSame(curved, graph.getPaintableAt(centre.x, centre.y));

        // A lone link is straight, so its centre is halfway between the node centres.
        lone.getCenterPoint(centre);
        // This uses integer division. For example, centres at (50, 20) and (50, 100) give (50,
        // 60).
        assertEquals(new Point((middle.getX() + middle.getWidth() / 2 + bottom.getX() + bottom.getWidth() / 2) / 2,
                (middle.getY() + middle.getHeight() / 2 + bottom.getY() + bottom.getHeight() / 2) / 2), centre);
    }
}
