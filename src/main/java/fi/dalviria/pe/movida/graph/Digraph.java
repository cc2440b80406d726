package fi.dalviria.pe.movida.graph;

import fi.dalviria.pe.movida.analysis.State;
import fi.dalviria.pe.movida.analysis.StateSpace;
import fi.dalviria.pe.movida.analysis.modelchecking.ModelChecker;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import org.jgrapht.DirectedGraph;
import org.jgrapht.EdgeFactory;
import org.jgrapht.alg.MCStrongConnectivityInspector;

/**
 * This class represents a directed graph i.e. the edges
 * have direction.
 */
public class Digraph implements DirectedGraph<Vertex, Edge> {

    /** Indicates that a vertex has not been found. */
    public static final int NOT_FOUND = -1;

    /** Vertices are stored in this set. */
    private TreeSet<Vertex> vertices = new TreeSet<Vertex>();

    /** Edge are stored in this set.*/
    private TreeSet<Edge> edges = new TreeSet<Edge>();

    /**
     * The factory keeps a reference back to this graph, but createEdge only uses the two vertices.
     */
    private DirectedEdgeFactory edgeFactory = new DirectedEdgeFactory(this);

    /** Creates a new empty digraph. */
    Digraph() {
    }

    
    /**
     * Creates a new digraph from the given state space object.
     * Vertices get the numbers of the corresponding states.
     */
    public Digraph(StateSpace stateSpace) {
        this();
        Vector states = stateSpace.getStates();
        int numberOfStates = states.size();
        // The set is already empty after this(), so this only replaces it with a fresh empty one.
        vertices = new TreeSet<Vertex>();

        for (State state : (Vector<State>) states) {
            // Adds one vertex for each state, numbered as the state
            addVertex(new Vertex(state.getStateNo()));
        }

        // Every vertex must exist before this loop, because getVertexWithNo throws
        // NoSuchElementException for a missing number.
        for (State state : (Vector<State>) states) {
            // Adds an edge between two vertices if there is an edges between corresponding states
            Vector outgoingStates = state.getOutgoingStates();
            Vertex fromVertex = getVertexWithNo(state.getStateNo());
            for (State state2 : (Vector<State>) outgoingStates) {
                // An edge to a state that is not in the state vector makes getVertexWithNo throw
                // here.
                addEdge(fromVertex, getVertexWithNo(state2.getStateNo()));
            }
        }
    }    

    
    /**
     * Creates a new digraph from the given state space object.
     * Only the given vertex/state numbers are considered the ones that will be included
     * within the graph.
     */
    public Digraph(Vector<Integer> states, StateSpace stateSpace) {
        // Builds the full graph first and then prunes it; removing a vertex also removes its
        // incident edges.
        this(stateSpace);
        // Remove vertices that are not within the specified vector
        for(State state : stateSpace.getStates()){
            int stateNo = state.getStateNo();
            // Uses a linear contains on the Vector, so the cost is states times kept numbers.
            if(!states.contains(stateNo)){
                removeVertex(getVertexWithNo(stateNo));
            }
        }
    }


    /**
     * Creates a new digraph by replicating the given digraph.
     */
    Digraph(Digraph g) {
        this();
        for (Vertex v : g.vertexSet()) {
            // Adds new Vertex objects with the same numbers, so no edge sets are shared with g.
            addVertex(new Vertex(v.getVertexNo()));
        }
        for (Edge e : g.edgeSet()) {
            addEdge(getVertexWithNo(e.getSource().getVertexNo()),
                    getVertexWithNo(e.getTarget().getVertexNo()));
        }
    }


    /**
     * Creates a new digraph with the specified number of vertices.
     *
     * @param vertices The number of vertices of the digraph.
     */
    Digraph(int vertices) {
        this();
        for (int i = 0; i < vertices; i++) {
            addVertex(new Vertex(i + 1));
        }
    }


    /**
     * This method returns the dimension of the current graph.
     */
    public int getDimension() {
        // Takes the highest vertex number rather than the count, so gaps make it larger than
        // getSize(). Throws NoSuchElementException when the graph is empty.
        return vertices.last().getVertexNo();
    }


 
    /**
     * This method fills the given vector with all
     * vertices' indices from which an edge end up to 
     * the given vertex.
     */
    public void getPreVertices(Integer vertex, Vector<Integer> preVertices) {
        // Clears the caller's vector and refills it; an unknown vertex number throws.
        preVertices.clear();
        Vertex v = getVertexWithNo(vertex.intValue());
        for (Edge edge : v.getIncomingEdges()) {
            preVertices.add(edge.getSource().getVertexNo());
        }
    }

    
    /**
     * This method returns and creates a new vector containing
     * all vertex indices that there exists an edge from the given vertex.
     */
    public Vector<Integer> getPostVertices(Integer vertex) {
        Vector postVertices = new Vector<Integer>();
        Vertex v = getVertexWithNo(vertex.intValue());
        for (Edge edge : v.getOutgoingEdges()) {
            postVertices.add(edge.getTarget().getVertexNo());
        }
        return postVertices;
    }


    /**
     * Checks whether this digraph is an empty digraph.
     * A digraph is considered empty if it does not have
     * any vertices.
     *
     * @return Is the digraph empty.
     */
    public boolean isEmpty() {
        return getSize() <= 0;
    }


    /* *************************** Visit labeling ******************** */
    /**
     * This method sets the given edge as visited.
     */
    public void setVisited(int from, int to) {
        // Throws NullPointerException if the edge does not exist.
        getEdge(from, to).setVisited(true);
    }


    /**
     * Checks whether the given edge has been visited.
     */
    public boolean isVisited(int from, int to) {
        return getEdge(from, to).isVisited();
    }


    /**
     * This method clears visited flag from each edge
     * of the graph.
     */
    public void clearVisitedLabeling() {
        // Resets only edges in this graph; a copy made by the copy constructor has its own edges.
        for (Edge edge : edges) {
            edge.setVisited(false);
        }
    }

    /* **************** Implemented DirectedGraph Functions *********** */
    public int inDegreeOf(Vertex v) {
        return incomingEdgesOf(v).size();
    }
    
    public int outDegreeOf(Vertex v) {
        return outgoingEdgesOf(v).size();
    }

    
    public Set<Edge> incomingEdgesOf(Vertex vertex) {
        return vertex.getIncomingEdges();
    }

    public Set<Edge> outgoingEdgesOf(Vertex vertex) {
        return vertex.getOutgoingEdges();
    }

    public Edge addEdge(Vertex sourceVertex, Vertex targetVertex) {
        Edge e = edgeFactory.createEdge(sourceVertex, targetVertex);
        // Returns null when an equal edge, with the same source and target, is already present, so
        // there are no parallel edges.
        if (addEdge(sourceVertex, targetVertex, e)) {
            return e;
        } else {
            return null;
        }
    }

    public boolean addEdge(Vertex sourceVertex, Vertex targetVertex, Edge e) {
        // The vertices are not checked against this graph's vertex set.
        boolean result = edges.add(e);
        if (result) {
            sourceVertex.addOutgoingEdge(e);
            targetVertex.addIncomingEdge(e);
        }
        return result;
    }

    public boolean addVertex(Vertex vertex) {
        return vertices.add(vertex);
    }

    public boolean containsEdge(Edge edge) {
        return edges.contains(edge);
    }


    public boolean containsEdge(Vertex sourceVertex, Vertex targetVertex) {
        // A null source gives false; a null target simply matches nothing.
        boolean result = (sourceVertex != null);
        if (result) {
            result = false;
            for (Edge edge : sourceVertex.getOutgoingEdges()) {
                if (edge.getTarget().equals(targetVertex)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }


    public boolean containsVertex(Vertex vertex) {
        return vertices.contains(vertex);
    }

    public Set<Edge> edgeSet() {
        return edges;
    }


    public Set<Edge> edgesOf(Vertex vertex) {
        // The TreeSet merges a self loop that appears in both incoming and outgoing edges into one
        // entry.
        TreeSet<Edge> result = new TreeSet<Edge>();
        result.addAll(vertex.getIncomingEdges());
        result.addAll(vertex.getOutgoingEdges());
        return result;
    }


    public Set<Edge> getAllEdges(Vertex sourceVertex, Vertex targetVertex) {
        Edge e = getEdge(sourceVertex, targetVertex);
        // Returns null, not an empty set, when no edge exists.
        TreeSet<Edge> result = null;
        if (e != null) {
            result = new TreeSet<Edge>();
            result.add(e);
        }
        return result;
    }


    public Edge getEdge(Vertex u, Vertex v) {
        Edge result = null;
        // Null or foreign vertices give null. Because containment goes by vertex number, u's own
        // outgoing edges are still the ones searched.
        if ((u != null) && (v != null) && containsVertex(u) && containsVertex(v)) {
            for (Edge edge : u.getOutgoingEdges()) {
                if (edge.getSource().equals(u) && edge.getTarget().equals(v)) {
                    result = edge;
                    break;
                }
            }
        }
        return result;
    }

    public EdgeFactory getEdgeFactory() {
        return edgeFactory;
    }

    public Vertex getEdgeSource(Edge edge) {
        return edge.getSource();
    }

    public Vertex getEdgeTarget(Edge edge) {
        return edge.getTarget();
    }


    public double getEdgeWeight(Edge edge) {
        // Every edge has weight 1.0; the graph is unweighted.
        return 1.0;
    }


    public boolean removeAllEdges(Collection<? extends Edge> edges) {
        boolean changed = false;
        for (Edge edge : edges) {
            // removeEdge comes first so that it runs for every edge; swapping the operands would
            // short-circuit once changed is true.
            changed = removeEdge(edge) || changed;
        }
        return changed;
    }


    public Set<Edge> removeAllEdges(Vertex sourceVertex, Vertex targetVertex) {
        // Returns null when either vertex is missing, or an empty set when there is no edge.
        TreeSet<Edge> result = null;

        if (containsVertex(sourceVertex) && containsVertex(targetVertex)) {
            Edge e = removeEdge(sourceVertex, targetVertex);
            result = new TreeSet<Edge>();
            if (e != null) {
                result.add(e);
            }
        }
        return result;
    }


    public boolean removeAllVertices(Collection<? extends Vertex> vertices) {
        boolean changed = false;
        for (Vertex vertex : vertices) {
            changed = removeVertex(vertex) || changed;
        }
        return changed;
    }


    public boolean removeEdge(Edge edge) {
        // A null edge makes the TreeSet compare against null and throw NullPointerException.
        boolean result = edges.remove(edge);
        if (result) {
            edge.getSource().removeOutgoingEdge(edge);
            edge.getTarget().removeIncomingEdge(edge);
        }
        return result;
    }

    public Edge removeEdge(Vertex sourceVertex, Vertex targetVertex) {
        Edge e = getEdge(sourceVertex, targetVertex);
        // A missing edge returns null.
        if (e != null && removeEdge(e)) {
            return e;
        } else {
            return null;
        }
    }


    public boolean removeVertex(Vertex vertex) {
        // Works on a copy from edgesOf, so removeEdge can change the vertex's own sets during the
        // loop without a ConcurrentModificationException.
        Set<Edge> edgeSet = edgesOf(vertex);
        boolean result = containsVertex(vertex);
        if (result) {
            // Remove all pointers from incident edges to the vertex to be removed
            for (Edge edge : edgeSet) {
                removeEdge(edge);
            }
            vertices.remove(vertex);
        }
        return result;
    }

    public Set<Vertex> vertexSet() {
        return vertices;
    }



    /* ***************** Other functions ************** */    

    /**
     * This method returns the size of the digraph.
     * @return The number of vertices the digraph has.
     */
    public int getSize() {
        return vertices.size();
    }


    /**
     * Creates and returns a transpose copy of this graph.
     *
     * @return The transposed digraph.
     */
    public Digraph getTranspose() {
        // Creates new vertices, so the transpose shares no edge sets with this graph.
        Digraph newDigraph = new Digraph();
        for (Vertex vertex : vertices) {
            newDigraph.addVertex(new Vertex(vertex.getVertexNo()));
        }
        for (Edge edge : edges) {
            // The arguments are target then source, so every edge is reversed.
            newDigraph.addEdge(newDigraph.getVertexWithNo(edge.getTarget().getVertexNo()),
                    newDigraph.getVertexWithNo(edge.getSource().getVertexNo()));
        }
        return newDigraph;
    }
    

    /**
     * Returns the vertex with the given number.
     */
    private Vertex getVertexWithNo(int vertexNo) {
        // Range [n, n+1) with compareTo by number selects exactly vertex n; first() throws
        // NoSuchElementException if it is absent.
        return vertices.subSet(new Vertex(vertexNo),
                new Vertex(vertexNo + 1)).first();
    }

    
    /**
     * Add an edge between the specified vertices.
     */
    private void addEdge(int u, int v) {
        addEdge(getVertexWithNo(u), getVertexWithNo(v));
    }
    

    /**
     * Return the edge between the specified vertices
     * or NULL if no edge exists between these vertices.
     */
    private Edge getEdge(int u, int v) {
        Vertex uVertex = getVertexWithNo(u);
        Edge returnEdge = null;
        for (Edge edge : uVertex.getOutgoingEdges()) {
            if (edge.getTarget().getVertexNo() == v) {
                returnEdge = edge;
                break;
            }
        }
        return returnEdge;
    }
    

    /**
     * Returns true if there exists an edge between
     * the given vertices.
     */
    public boolean containsEdge(int u, int v) {
        Vertex uVertex = getVertexWithNo(u);
        boolean returnFlag = false;
        for (Edge edge : uVertex.getOutgoingEdges()) {
            if (edge.getTarget().getVertexNo() == v) {
                returnFlag = true;
                break;
            }
        }
        return returnFlag;
    }
    

    /**
     * Returns a  representation of the graph. (i.e. the adjacency matrix)
     */
    @Override
    public String toString() {
        int dimension = isEmpty() ? 0 : getDimension();
        String returnString = "";
        int edges = 0;
        // Assumes vertices are numbered from 1 to getDimension; vertex 0 and negative numbers are
        // not shown, and missing numbers give empty rows.
        for (int i = 1; i <= dimension; i++) {
            for (int j = 1; j <= dimension; j++) {
                if (containsVertex(new Vertex(i)) && containsEdge(i, j)) {
                    returnString += "X";
                    edges++;
                } else {
                    returnString += "-";
                }
                if (j == dimension) {
                    returnString += "\n";
                }
            }
        }
        // The count of matrix cells shown and the edge set size should agree; a difference means
        // there are edges outside the range 1 to dimension.
        returnString += "Vertices: " + getSize() + ", Edges: " + edges + "/" + this.edges.size();
        return returnString;
    }


    /**
     * Calculates strongly connected components for the given graph and returns them as a list.
     */
    public List<Set<Vertex>> nontrivialSCC() {
        MCStrongConnectivityInspector<Vertex, Edge> strongConnectivityInspector =
                new MCStrongConnectivityInspector<Vertex, Edge>(this);
        // The result has only nontrivial components, so single vertices without a self loop are
        // left out.
        return strongConnectivityInspector.nontrivialStrongComponents();
    }
    

    /**
     * Returns true if the given set of nodes is trivial
     * i.e there is only one node and no self loop on it
     * or false otherwise.
     */
    public boolean isTrivial(Set<Vertex> set) {
        // A set of size other than one is never trivial, even when it is empty.
        boolean result = set.size() == 1;
        if (result) {
            for (Vertex vertex : set) {
                result = !containsEdge(vertex, vertex);
            }
        }
        return result;
    }

    
    /**
     * A testing utility
     */
    public static void main(String[] args) {
        // Vertices are numbered 1 to 11, matching the numbers used in the addEdge calls below.
        Digraph g = new Digraph(11);
        ModelChecker modelChecker = new ModelChecker();
        g.addEdge(1,2);
        g.addEdge(1,3);
        g.addEdge(1,4);
        g.addEdge(2,3);
        g.addEdge(3,4);
        g.addEdge(3,5);
        g.addEdge(4,5);
        g.addEdge(5,2);

        g.addEdge(6,4);
        g.addEdge(6,5);
        g.addEdge(6,7);
        g.addEdge(6,10);
        g.addEdge(7,5);
        g.addEdge(7,8);
        g.addEdge(7,9);
        g.addEdge(8,9);
        g.addEdge(10,8);
        g.addEdge(10,11);
        g.addEdge(11,9);
        Digraph gT = g.getTranspose();
        // Print the graph
        System.out.println("The original graph is \n" + g.toString());
        System.out.println("The opposite graph is \n" + gT.toString());

        List<Set<Vertex>> scc = g.nontrivialSCC();

        for(Set<Vertex> set : scc){
            System.out.println(set);
        }
    }

   
}// The end of the Digraph class
