package fi.dalviria.pe.movida.graph;

import fi.dalviria.pe.movida.util.Pair;

/**
 * This class represents an edge within a graph.
 */
class Edge extends Pair<Vertex> implements Comparable {

    /** Signifies if the edge has been previously visited or not. */
    private boolean visited = false;


    /**
     * Creates a new edge using the given vertices.
     *
     * @param vertex1 The source vertex.
     * @param vertex2 The target vertex.
     */
    public Edge(Vertex vertex1, Vertex vertex2) {
        // Pair order: first is the source and second is the target.
        super(vertex1, vertex2);
    }


    /**
     * Returns the source vertex of the edge.
     *
     * @return The source vertex.
     */
    public Vertex getSource() {
        return super.getFirst();
    }


    /**
     * Returns the target vertex of the edge.
     *
     * @return The target vertex.
     */
    public Vertex getTarget() {
        return super.getSecond();
    }


    /**
     * Sets the edge as visited.
     * Visiting is done to check whether some graph traversing algorithm
     * has reached the edge or not.
     *
     * @param visited Is the edge being set as visited.
     */
    public void setVisited(boolean visited) {
        this.visited = visited;
    }

    /**
     * Returns whether the edge has been visited or not.
     *
     * @return Whether been visited or not.
     */
    public boolean isVisited() {
        return visited;
    }


    /**
     * Compares the given edge to the current.
     * First check whether the source vertices are equal.
     * If they are equal then we check the target vertices,
     * and return the comparison between them. 
     */
    public int compareTo(Object o) {
        // Orders edges by source number, then by target number, for example (1,3) < (2,1) < (2,4).
        // This order must agree with equals so that TreeSets drop duplicates.
        Edge other = (Edge) o;
        int result = (this.getSource()).compareTo(other.getSource());
        if(result == 0){
        	result = (this.getTarget()).compareTo(other.getTarget());
        }
        return result;
    }


    @Override
    public boolean equals(Object o) {
    	// Equality depends only on the endpoints, not on the visited flag. hashCode is not
    	// overridden here, so hash-based collections may not treat equal edges as the same.
    	boolean result = (o != null && o instanceof Edge);
        if (result) {
            Edge other = (Edge) o;
            result = this.getSource().equals(other.getSource()) && 
            		 this.getTarget().equals(other.getTarget());
        }
        return result;
    }


    @Override
    public String toString() {
        return super.toString();
    }
}// The end of the Edge class
