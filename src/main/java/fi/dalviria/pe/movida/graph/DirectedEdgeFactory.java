package fi.dalviria.pe.movida.graph;

import org.jgrapht.EdgeFactory;

/**
 * Used to generate directed edges corresponding
 * to the given digraph.
 */
class DirectedEdgeFactory implements EdgeFactory<Vertex, Edge> {

    Digraph graph;

    DirectedEdgeFactory(Digraph g) {
        graph = g;
    }


    public Edge createEdge(Vertex sourceVertex, Vertex targetVertex) {
        // Always creates a new edge; whether it is a duplicate is decided by Digraph.addEdge.
        return new Edge(sourceVertex, targetVertex);
    }
}// The end of the DirectedEdgeFactory class
