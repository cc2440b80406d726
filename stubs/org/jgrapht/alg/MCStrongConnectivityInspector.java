// Stand-in: org.jgrapht.alg.MCStrongConnectivityInspector, which movida graph.Digraph imports and no
// jgrapht release has; it hands on to jgrapht-core's StrongConnectivityInspector.
package org.jgrapht.alg;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jgrapht.DirectedGraph;

/**
 * Stands in for org.jgrapht.alg.MCStrongConnectivityInspector, the strong connectivity inspector
 * of the model checker that movida graph.Digraph imports and that no jgrapht release has. It hands
 * on to jgrapht's own inspector and lists only the nontrivial strongly connected components, those
 * with more than one vertex or with a single vertex that has a self loop.
 */
public class MCStrongConnectivityInspector<V, E> extends StrongConnectivityInspector<V, E> {

    public MCStrongConnectivityInspector(DirectedGraph<V, E> directedGraph) {
        super(directedGraph);
    }

    /**
     * @return the nontrivial strongly connected components of the graph
     */
    public List<Set<V>> nontrivialStrongComponents() {
        List<Set<V>> result = new ArrayList<Set<V>>();
        for (Set<V> component : stronglyConnectedSets()) {
            if (component.size() > 1) {
                result.add(component);
            } else {
                for (V vertex : component) {
                    if (getGraph().containsEdge(vertex, vertex)) {
                        result.add(component);
                    }
                }
            }
        }
        return result;
    }
}
