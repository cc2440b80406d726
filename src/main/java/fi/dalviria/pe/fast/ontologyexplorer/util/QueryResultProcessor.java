/*
 * Finds a shortest chain of SPARQL solutions that links one resource to another. Each solution is
 * read as an edge from its first result variable to its last. findShortestPath copies all
 * solutions into a list and then runs a breadth-first search from the start resource. findEndNode
 * expands one node per step, recording each newly reached resource and the solution that reached
 * it in a shared graph. createResultSet then walks back from the goal to build the path as a new
 * result set. The lists, graph and queue are instance state that each call resets, which is why
 * findShortestPath is synchronized.
 */
package fi.dalviria.pe.fast.ontologyexplorer.util;

import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.query.ResultSetFactory;
import com.hp.hpl.jena.query.ResultSetRewindable;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.sparql.core.Var;
import com.hp.hpl.jena.sparql.engine.QueryIterator;
import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.hp.hpl.jena.sparql.engine.binding.BindingFactory;
import com.hp.hpl.jena.sparql.engine.iterator.QueryIterPlainWrapper;

import fi.dalviria.pe.fast.orchestrationtools.util.graph.Graph;
import fi.dalviria.pe.fast.orchestrationtools.util.graph.Link;
import fi.dalviria.pe.fast.orchestrationtools.util.graph.Node;
import fi.dalviria.pe.fast.orchestrationtools.util.graph.impl.basic.BasicGraph;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

public class QueryResultProcessor {
	private List<QuerySolution> solutions;
	private List<QuerySolution> remainingSolutions;
	private String startVarName;
	private String endVarName;

	/**
	 * Nodes are the resources reached so far. A link is added only when its end node is created,
	 * so every node except the root has exactly one incoming link, the solution that first reached
	 * it.
	 */
	private Graph<RDFNode, QuerySolution> graph = new BasicGraph<RDFNode, QuerySolution>();
	/**
	 * FIFO queue of reached nodes not yet expanded; taking nodes in order of discovery makes the
	 * search breadth-first.
	 */
	private Deque<Node<RDFNode, QuerySolution>> unprocessedNodes = new ArrayDeque<Node<RDFNode, QuerySolution>>();

	public QueryResultProcessor() {
		solutions = new ArrayList<QuerySolution>();
		remainingSolutions = new ArrayList<QuerySolution>();
	}

	private Node<RDFNode, QuerySolution> findEndNode(Node<RDFNode, QuerySolution> startNode, RDFNode goalNode) {
		Node<RDFNode, QuerySolution> foundGoal = null;

		// Look for solutions with given start point
		for (QuerySolution tuple : solutions) {
			Resource edgeStart = tuple.getResource(startVarName);
			if (!startNode.getObject().equals(edgeStart)) {
				continue;
			}

			// Marks the tuple as used so that the retainAll after the loop drops it from later
			// scans.
			remainingSolutions.remove(tuple);
			Resource edgeEnd = tuple.getResource(endVarName);
			Node<RDFNode, QuerySolution> endNode = null;

			// Find corresponding end node if it exists
			for (Iterator<Node<RDFNode, QuerySolution>> iterator = graph.iterator(); iterator.hasNext();) {
				Node<RDFNode, QuerySolution> node = iterator.next();
				if (node.getObject().equals(edgeEnd)) {
					endNode = node;
					break; // Found
				}
			}

			// Create a new node if no end node was found
			if (endNode == null) {
				endNode = graph.addNode((RDFNode) edgeEnd);
				unprocessedNodes.add(endNode);
				graph.addLink(startNode, endNode, tuple);
			} else {
				// The resource was already reached in fewer or equal steps, so its single incoming
				// link is kept.
				continue; // The answer might be a cyclic path in result graph
			}

			// Stop if the goal is reached
			if (goalNode.equals(edgeEnd)) {
				foundGoal = endNode;
				break;
			}
		}

		// Pruning happens after the loop because removing from solutions inside its own for-each
		// would throw ConcurrentModificationException.
		solutions.retainAll(remainingSolutions);

		return foundGoal;
	}

	public synchronized ResultSet findShortestPath(RDFNode startNode, RDFNode endNode, ResultSetRewindable allResults) {
		graph.clear();
		unprocessedNodes.clear();
		solutions.clear();
		remainingSolutions.clear();

		// Save all solutions
		// TODO Check how solution tuples are passed in forward and backward traversal
		List<String> variableNames = allResults.getResultVars();
		// For result variables [s, p, o], edges run from s to o.
		startVarName = variableNames.get(0);
		endVarName = variableNames.get(variableNames.size() - 1);

		while (allResults.hasNext()) {
			solutions.add(allResults.nextSolution());
		}

		remainingSolutions.addAll(solutions);

		// Rewinds the results so the caller can read them again.
		allResults.reset();

		// Traverse resource graph breadth-first and stop at the first time the goal is
		// reached
		Node<RDFNode, QuerySolution> rootNode = graph.addNode(startNode);
		unprocessedNodes.add(rootNode);
		Node<RDFNode, QuerySolution> goalNode = null;

		// Stops at the first goal found or when no reachable node is left. If the goal is never
		// found, goalNode stays null and an empty result set is returned.
		while (!unprocessedNodes.isEmpty() && goalNode == null) {
			Node<RDFNode, QuerySolution> nextNode = unprocessedNodes.remove();
			goalNode = findEndNode(nextNode, endNode);
		}

		return createResultSet(goalNode, allResults);
	}

	private ResultSet createResultSet(Node<RDFNode, QuerySolution> goalNode, ResultSetRewindable originalResults) {
		List<String> vars = originalResults.getResultVars();
		List<Var> variables = new ArrayList<Var>();
		List<Binding> bindings = new ArrayList<Binding>();

		for (String varName : vars) {
			variables.add(Var.alloc(varName));
		}

		// Create bindings in reversed order
		Node<RDFNode, QuerySolution> node = goalNode;
		// Follows the single incoming links back to the root, whose incoming list is empty. For a
		// path A→B→C this collects the B→C binding, then the A→B binding.
		while (node != null && !node.getIncomingLinks().isEmpty()) {
			Link<RDFNode, QuerySolution> link = node.getIncomingLinks().get(0);
			Binding b = BindingFactory.create();

			for (Var variable : variables) {
				String variableName = variable.getName();
				RDFNode value = link.getObject().get(variableName);
				if (value != null) {
					b = BindingFactory.binding(b, variable, value.asNode());
				}
			}
			bindings.add(b);

			node = link.getSource();
		}

		List<Binding> sortedBindings = new ArrayList<Binding>();

		// Reverses the collected bindings so rows run from start to goal, for example A→B and then
		// B→C.
		for (int i = bindings.size() - 1; i >= 0; i--) {
			sortedBindings.add(bindings.get(i));
		}

		QueryIterator queryIterator = new QueryIterPlainWrapper(sortedBindings.iterator());
		return ResultSetFactory.create(queryIterator, vars);
	}

}
