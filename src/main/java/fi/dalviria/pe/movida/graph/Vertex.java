package fi.dalviria.pe.movida.graph;

import java.util.Set;
import java.util.TreeSet;

/**
 * This class represents a vertex i.e. a node within a graph.
 */
public class Vertex implements Comparable {
    /**
     * The number or label that the vertex is associated with.
     */
    private int vertexNo;
    /**
     * This tree set contains all outgoing edges for the vertex.
     * This means all edges, for which the vertex is the source vertex.
     */
    TreeSet<Edge> outgoingEdges = new TreeSet<Edge>();

    /**
     * This tree set contains all incoming edges for the vertex.
     * This means all edges, for which the vertex is the target vertex.
     */
    TreeSet<Edge> incomingEdges = new TreeSet<Edge>();


    /**
     * Creates a new vertex with the given number.
     */
    Vertex(int vertexNo) {
        // The number is the vertex's identity: compareTo and equals use only vertexNo, so two
        // Vertex objects with the same number are interchangeable in sets.
        this.vertexNo = vertexNo;
    }


    /**
     * Returns the vertex number of the current vertex.
     * It's also label that the vertex is associated with.
     *
     * @return The vertex number.
     */
    public int getVertexNo() {
        return vertexNo;
    }


    /**
     * This method returns the set that contains all
     * outgoing edges of the vertex.
     * @return The outgoing edges of the vertex.
     */
    public Set<Edge> getOutgoingEdges() {
        // Returns the live set, so callers that change it bypass Digraph's bookkeeping.
        return outgoingEdges;
    }


    /**
     * This method adds a new outgoing edge for the vertex.
     * @return Is the addition succesful or not.
     */
    public boolean addOutgoingEdge(Edge edge) {
        return outgoingEdges.add(edge);
    }

    public boolean removeOutgoingEdge(Edge edge) {
        return outgoingEdges.remove(edge);
    }

    /**
     * This method returns the set that contains all
     * incoming edges of the vertex.
     * @return The incoming edges of the vertex.
     */
    public Set<Edge> getIncomingEdges() {
        return incomingEdges;
    }


    /**
     * This method adds a new incoming edge for the vertex.
     */
    public boolean addIncomingEdge(Edge edge) {
        return incomingEdges.add(edge);
    }

    public boolean removeIncomingEdge(Edge edge) {
        return incomingEdges.remove(edge);
    }


    /**
     * Compares the given vertex to the current
     * by using the vertex numbers.
     *
     * @param o The other vertex.
     * @return The comparison between the vertex and the current instance.
     */
    public int compareTo(Object o) {
        Vertex v = (Vertex) o;
        int returnValue = 0;
        // Uses comparisons instead of subtraction, which avoids int overflow for extreme numbers.
        if (this.getVertexNo() > v.getVertexNo()) {
            returnValue = 1;
        } else if (this.getVertexNo() < v.getVertexNo()) {
            returnValue = -1;
        }
        return returnValue;
    }


    /**
     * Compares the given vertex with the current
     *
     * @param o The vertex to be compared with.
     * @return Are the two vertices equals.
     */
    @Override
    public boolean equals(Object o) {
    	// hashCode also uses only the vertex number, so equal vertices hash alike in hash-based
    	// collections.
    	boolean result = (o != null && o instanceof Vertex);
        if (result) {
            Vertex vertex = (Vertex) o;
            result = this.getVertexNo() == vertex.getVertexNo();
        }
        return result;
    }


    @Override
    public int hashCode() {
        return vertexNo;
    }


    @Override
    public String toString() {
        return Integer.toString(vertexNo);
    }
}// The end of the Vertex class
