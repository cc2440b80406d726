package fi.dalviria.pe.fast.sparql.arq.function;

import com.hp.hpl.jena.datatypes.DatatypeFormatException;
import com.hp.hpl.jena.graph.Graph;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.graph.impl.LiteralLabel;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryBuildException;
import com.hp.hpl.jena.shared.PrefixMapping;
import com.hp.hpl.jena.sparql.ARQConstants;
import com.hp.hpl.jena.sparql.core.Var;
import com.hp.hpl.jena.sparql.engine.ExecutionContext;
import com.hp.hpl.jena.sparql.engine.QueryIterator;
import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.hp.hpl.jena.sparql.engine.binding.BindingFactory;
import com.hp.hpl.jena.sparql.engine.iterator.QueryIterPlainWrapper;
import com.hp.hpl.jena.sparql.pfunction.PropFuncArg;
import com.hp.hpl.jena.sparql.pfunction.PropFuncArgType;
import com.hp.hpl.jena.sparql.pfunction.PropertyFunctionBase;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;

import fi.dalviria.pe.fast.orchestrationtools.util.graph.compact.CompactGraph;
import fi.dalviria.pe.fast.orchestrationtools.util.graph.compact.DefaultCompactGraph;
import fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException;

import java.util.BitSet;
import java.util.LinkedList;
import java.util.Queue;

/**
 * <p>
 * A Jena SPARQL property function for retrieving a path between two known nodes in a graph. Using this
 * property function, it is possible to construct simple micro DSL queries for searching the graph.
 * </p>
 * <p>
 * The structure of the property function query is:
 * 
 * <pre>
 * "(" source-node path-expression target-node ")" "fss:graphPath" "(" subject predicate object ")" .
 * </pre>
 * 
 * </p>
 * <p>
 * Here, source is an RDF node representing the source node in the graph search, target is an RDF node representing the
 * target node in the graph search, the path expression is a string literal that describes the path pattern to match,
 * and subject, predicate and object are variables that are bound to the edges of the path found using the property
 * function. All three positions of the object pattern must be unbound variables.
 * </p>
 * <p>
 * The most important properties of the property function are:
 * <ul>
 * <li>The first and third node in the subject pattern are bound to concrete values.</li>
 * <li>The second node in the subject pattern is a specially formatted string literal expressing a path pattern to be
 * matched.</li>
 * <li>The nodes in the object pattern are unbound variables.</li>
 * </ul>
 * </p>
 */
public class GraphPath extends PropertyFunctionBase {
    /** The RDF node where the search is started. */
    private Node graphRoot;
    /** The destination node for the search. */
    private Node destination;
    /** The path expression that needs to be matched for a successful find operation, representing the contents of the predicate node. */
    private PathExpression pathExpression;
    /** The graph object that is being searched. */
    private Graph graph;
    /** A reusable temporary structure to store the indices of edges connected to a node. */
    private BitSet edgeIndices = new BitSet();
    /** Holds the output subject variable. */
    private Var subjectVar;
    /** Holds the output predicate/path variable. */
    private Var predicateVar;
    /** Holds the output object variable. */
    private Var objectVar;
    /** A set of prefix mappings that is used in expanding the path expression and the pattern solutions. */
    private PrefixMapping prefixMapping;
    
    /**
     * Creates a new function instance.
     */
    public GraphPath() {
        super(PropFuncArgType.PF_ARG_LIST, PropFuncArgType.PF_ARG_LIST);
    }

    /** {@inheritDoc} */
    @Override
    public void build(PropFuncArg argSubject, Node predicate, PropFuncArg argObject,
            ExecutionContext execCxt) {
        super.build(argSubject, predicate, argObject, execCxt);
        
        // Check the format of the arguments.
        for(Node arg : argObject.getArgList()) {
            // Results are written into these variables, so a bound value in the object pattern is
            // rejected.
            if(!arg.isVariable()) throw new QueryBuildException("All objects must be unbound!");
        } 
        if(argSubject.getArgListSize() != 3) {
            throw new QueryBuildException("The subject pattern must contain three values!");
        }
        if(argObject.getArgListSize() != 3) {
            // The object pattern should contain only three nodes, representing the endpoints and the path.
            throw new QueryBuildException("The object pattern must contain three variables!");
        }
        if(argSubject.getArg(0).isVariable() || argSubject.getArg(2).isVariable()) {
            throw new QueryBuildException("The subject and object in the subject pattern must both be concrete!");
        }
        if(!argSubject.getArg(1).isLiteral()) {
            throw new QueryBuildException("The subject pattern predicate must be a path expression!");
        }

        this.graphRoot = argSubject.getArg(0);
        
        PathExpressionParser parser = new PathExpressionParser();
        LiteralLabel expressionLiteral = argSubject.getArg(1).getLiteral();
        
        // Prefixes are taken from the running query, so QNames in the path expression resolve
        // against the query's own declarations.
        Query query = (Query) execCxt.getContext().get(ARQConstants.sysCurrentQuery);
        prefixMapping = query.getPrefixMapping();
        try {
            pathExpression = parser.parse(expressionLiteral.getValue().toString(), prefixMapping);
        } catch(DatatypeFormatException | ParseException e) {
            // Parse errors are turned into build errors, so a bad expression fails when the query
            // is built rather than when it runs.
            throw new QueryBuildException(e);
        }
        this.destination = argSubject.getArg(2);
        
        // Prepare reuse variables for the bindings.
        subjectVar = Var.alloc(argObject.getArg(0));
        predicateVar = Var.alloc(argObject.getArg(1));
        objectVar = Var.alloc(argObject.getArg(2));
    }
    
    /**
     * <p>
     * Searches the graph breadth first for a path from the source node to the target node that matches the path
     * expression. Each edge of the found path is returned as a binding of the subject, predicate and object variables.
     * If no matching path exists, the result is empty.
     * </p>
     * 
     * @param binding The binding of variables to nodes in the same graph.
     * @param argSubject The subject pattern, which contains all the nodes which are bound with the input parameters
     * @param predicate The predicate which is always the property function URI
     * @param argObject The object pattern, which contains the answer structures and must not be bound.
     * @param execCxt The execution context for the query.
     * 
     * @return An iterator for the result.
     */
    @Override
    public synchronized QueryIterator exec(Binding binding, PropFuncArg argSubject, Node predicate,
            PropFuncArg argObject, ExecutionContext execCxt) {
        // Initialization.
        this.graph = execCxt.getActiveGraph();
        // The result is built from the goal back to the root, so the edges come out in reverse
        // path order.
        LinkedList<Binding> bindings = new LinkedList<>();
        CompactGraph<NodeVector, LinkVector> searchGraph = new DefaultCompactGraph<>();
        
        // Search until a complete path is found, or an exhaustive search has been made.
        int node = performSearch(searchGraph);
        
        // Construct the answer path.
        while(node >= 0) {
            Node rdfNode = searchGraph.getNode(node).getNode();

            try {
                // The root has no incoming edge, so reaching it ends the walk back.
                if(!rdfNode.equals(graphRoot)) {
                    // Insert the incoming edge to the answer path.
                    searchGraph.getLinkIndices(-1, node, edgeIndices);
                    
                    // Each search node gets exactly one incoming link when it is added, so the
                    // first set bit is its parent edge.
                    int linkIndex = edgeIndices.nextSetBit(0);
                    int sourceNodeIndex = searchGraph.getLinkSource(linkIndex);
                    
                    Node sourceNode = searchGraph.getNode(sourceNodeIndex).getNode();
                    Node property = searchGraph.getLink(linkIndex).getProperty();

                    Binding resultBinding = BindingFactory.binding(binding, subjectVar, sourceNode);
                    resultBinding = BindingFactory.binding(resultBinding, predicateVar, property);
                    resultBinding = BindingFactory.binding(resultBinding, objectVar, rdfNode);
                    
                    // Duplicate edge bindings are dropped, which keeps the result free of repeated
                    // edges.
                    if(!bindings.contains(resultBinding)) bindings.add(resultBinding);
                    
                    // Continue from the parent until the root is reached; if no path was found,
                    // node is already negative and the loop does not run.
                    node = sourceNodeIndex;
                } else {
                    node = -1;
                }
            } finally {
                // Clear the edge index structure.
                edgeIndices.clear();
            }
        }
        
        // Construct the result.
        return new QueryIterPlainWrapper(bindings.iterator());
    }
    
    /**
     * Performs the actual search for the solutions.
     * @param searchGraph The graph to search.
     * @return The index of the discovered goal node matching the given path in the search graph, or negative if no
     * match could be detected.
     */
    private int performSearch(CompactGraph<NodeVector, LinkVector> searchGraph) {
        int goalNode = -1;
        // The root starts with an empty path, so the first edge name is added without a leading
        // separator.
        NodeVector nodeData = new NodeVector(graphRoot, "");
        Queue<Integer> unprocessed = new LinkedList<>();
        
        int node = searchGraph.addNode(nodeData);
        unprocessed.add(node);
        
        // Run the search.
        while(!unprocessed.isEmpty()) {
            node = unprocessed.remove();
            
            nodeData = searchGraph.getNode(node);
            
            Node rdfNode = nodeData.getNode();
            String parentPath = nodeData.getPath();
            
            // Reaching the destination counts only if the full path matches; otherwise the search
            // goes on past it.
            if(rdfNode.equals(destination) && pathExpression.matches(parentPath)) {
                // Goal found.
                goalNode = node;
                break;
            }
            
            // Insert unvisited connected nodes into the queue.
            ExtendedIterator<Triple> iterator = graph.find(rdfNode, null, null);

            search:
            while(iterator.hasNext()) {
                Triple triple = iterator.next();
                
                Node object = triple.getObject();
                Node predicate = triple.getPredicate();
                
                // Create an expanded parent path expression.
                String path = parentPath;
                // For example, parent path "[a:p]" followed by predicate a:q gives "[a:p]/[a:q]".
                if(!path.isEmpty()) path += PathExpression.SEGMENT_SEPARATOR;
                path += getName(predicate);
                
                // Check whether the path is a head of the path.
                if(!pathExpression.matchesPartially(path)) continue;
                
                // Check that the subgraph does not contain duplicate node.
                for(int i=0; i<searchGraph.getSize(); i++) {
                    NodeVector nodeVector = searchGraph.getNode(i);
                    if(nodeVector.getNode().equals(object)) continue search;
                }
                
                // Insert into the search graph.
                int newNode = searchGraph.addNode(new NodeVector(object, path));
                LinkVector edgeData = new LinkVector(predicate);
                searchGraph.addLink(node, newNode, edgeData);
                
                unprocessed.add(newNode);
            }
        }
        
        return goalNode;
    }
    
    /**
     * Gets a printable name for a node in the RDF graph.
     * 
     * @param node An RDF node to be named.
     * @return Either an URI or a QName for the node, if any exists.
     */
    private String getName(Node node) {
        String string = node.toString(prefixMapping);
        
        // A string equal to the full URI means no prefix applied; it is then wrapped in angle
        // brackets to match URI atoms in the expression.
        if(node.isURI() && string.equals(node.getURI())) {
            return PathExpression.URI_START + string + PathExpression.URI_END;
        }
        return string;
    }
}
