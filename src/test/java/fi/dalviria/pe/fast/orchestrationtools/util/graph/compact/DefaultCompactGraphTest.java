/*
 * Builds a compact graph with three nodes, five parallel links from a to b and one link from b to
 * c. It then checks the lookups that fill a BitSet with link indices. NO_VALUE in the source or
 * destination place matches any node. Source, destination and link object are each read back by
 * index. A reset followed by new nodes must report no old links.
 */
package fi.dalviria.pe.fast.orchestrationtools.util.graph.compact;

import static org.junit.Assert.assertEquals;

import java.util.BitSet;

import org.junit.Test;

/**
 * The index graph behind the SPARQL path function: links found by source, destination or both,
 * also after the node matrix, the per-pair slots and the link arrays have grown.
 */
public class DefaultCompactGraphTest {

    @Test
    public void findsLinkIndicesByEndpointsAfterGrowing() {
        // The 2 passed here is below the three nodes and six links added next, so every lookup
        // below runs after the storage has been enlarged.
        DefaultCompactGraph<String, String> graph = new DefaultCompactGraph<>(2);
        int a = graph.addNode("a");
        int b = graph.addNode("b");
        int c = graph.addNode("c");
        // Link indices are handed out from zero in the order of addLink, so the five a-to-b links
        // take 0 to 4 and the b-to-c link gets 5, as the full wildcard query shows.
        for (int i = 0; i < 5; i++) {
            graph.addLink(a, b, "ab" + i);
        }
        int bc = graph.addLink(b, c, "bc");

        assertEquals(3, graph.getSize());
        assertEquals(bits(0, 1, 2, 3, 4), indices(graph, a, b));
        // With NO_VALUE as source, only the destination filters, and c has just the one incoming
        // link.
        assertEquals(bits(bc), indices(graph, CompactGraph.NO_VALUE, c));
        assertEquals(bits(0, 1, 2, 3, 4), indices(graph, a, CompactGraph.NO_VALUE));
        assertEquals(bits(0, 1, 2, 3, 4, 5), indices(graph, CompactGraph.NO_VALUE, CompactGraph.NO_VALUE));
        assertEquals(b, graph.getLinkSource(bc));
        assertEquals(c, graph.getLinkDestination(bc));
        assertEquals("ab3", graph.getLink(3));

        // After reset, the pair 0 and 1 is queried directly on the new nodes, and an empty set
        // shows that no link from before the reset is still reported.
        graph.reset();
        graph.addNode("x");
        graph.addNode("y");
        assertEquals(new BitSet(), indices(graph, 0, 1));
    }

    /**
     * Gathers the matching indices into a fresh BitSet, so each result compares by equals with the
     * expected bits.
     */
    private static BitSet indices(CompactGraph<String, String> graph, int source, int destination) {
        BitSet result = new BitSet();
        graph.getLinkIndices(source, destination, result);
        return result;
    }

    private static BitSet bits(int... indices) {
        BitSet result = new BitSet();
        for (int index : indices) {
            result.set(index);
        }
        return result;
    }
}
