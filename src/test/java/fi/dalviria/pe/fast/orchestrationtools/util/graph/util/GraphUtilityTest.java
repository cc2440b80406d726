/*
 * Checks three GraphUtility operations on small BasicGraph instances built with addNode and
 * addLink. findStrongComponents returns whether a cycle exists and, when given a set, fills it
 * with one node set per strong component. isReachable answers only along link direction.
 * eliminateNode removes a node and joins its predecessor to its successor with links that carry
 * the removed links' objects.
 */
package fi.dalviria.pe.fast.orchestrationtools.util.graph.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fi.dalviria.pe.fast.orchestrationtools.util.graph.Link;
import fi.dalviria.pe.fast.orchestrationtools.util.graph.Node;
import fi.dalviria.pe.fast.orchestrationtools.util.graph.impl.basic.BasicGraph;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * The graph algorithms the planners rest on: the cycle check by strong components, reachability
 * and node elimination.
 */
public class GraphUtilityTest {

    @Test
    public void findsACycleOnlyWhenOneExists() {
        BasicGraph<String, String> graph = new BasicGraph<>();
        Node<String, String> a = graph.addNode("a");
        Node<String, String> b = graph.addNode("b");
        Node<String, String> c = graph.addNode("c");
        Node<String, String> d = graph.addNode("d");
        graph.addLink(a, b, "ab");
        graph.addLink(b, c, "bc");
        graph.addLink(c, d, "cd");
        // A self link is no cycle in this check.
        graph.addLink(d, d, "dd");

        GraphUtility<String, String> utility = new GraphUtility<>();
        // In the chain a, b, c, d every strong component has one node, so the answer is false.
        // Null is accepted for the set when only the answer is needed.
        assertFalse(utility.findStrongComponents(graph, null));

        // The link from c back to a closes the cycle a, b, c.
        graph.addLink(c, a, "ca");
        assertTrue(utility.findStrongComponents(graph, null));

        Set<Set<Node<String, String>>> components = new HashSet<>();
        // The filled set holds every component, including d on its own, whose self link does not
        // join it to anything.
        assertTrue(utility.findStrongComponents(graph, components));
        Set<Set<Node<String, String>>> expected = new HashSet<>();
        expected.add(Set.of(a, b, c));
        expected.add(Set.of(d));
        assertEquals(expected, components);
    }

    @Test
    public void reachabilityFollowsLinkDirection() {
        BasicGraph<String, String> graph = new BasicGraph<>();
        Node<String, String> a = graph.addNode("a");
        Node<String, String> b = graph.addNode("b");
        Node<String, String> c = graph.addNode("c");
        graph.addLink(a, b, "ab");
        graph.addLink(b, c, "bc");

        // Read as: c can be reached from a by following links a to b to c. The reverse call is
        // false because links are not followed backwards.
        assertTrue(GraphUtility.isReachable(c, a));
        assertFalse(GraphUtility.isReachable(a, c));
    }

    @Test
    public void eliminatingANodeLinksItsPredecessorsToItsSuccessors() {
        BasicGraph<String, String> graph = new BasicGraph<>();
        Node<String, String> a = graph.addNode("a");
        Node<String, String> b = graph.addNode("b");
        Node<String, String> c = graph.addNode("c");
        graph.addLink(a, b, "ab");
        graph.addLink(b, c, "bc");

        // b has one predecessor a and one successor c, so after elimination only a and c remain.
        GraphUtility.eliminateNode(graph, b);

        assertEquals(2, graph.getNodeCount());
        Set<String> objects = new HashSet<>();
        // Every remaining link runs from a to c, and the two links carry ab and bc, one object
        // each, so no link object is lost.
        for (Link<String, String> link : graph.getLinks()) {
            assertEquals(a, link.getSource());
            assertEquals(c, link.getDestination());
            objects.add(link.getObject());
        }
        assertEquals(Set.of("ab", "bc"), objects);
        // Both new links are also counted in a's outgoing list, not just in the graph's link list.
        assertEquals(2, a.getOutgoingLinks().size());
    }
}
