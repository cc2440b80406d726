package fi.dalviria.pe.fast.planning.planner.impl.refiner;

import fi.dalviria.pe.fast.orchestrationtools.util.graph.Graph;
import fi.dalviria.pe.fast.orchestrationtools.util.graph.Node;
import fi.dalviria.pe.fast.orchestrationtools.util.graph.impl.Tree;
import fi.dalviria.pe.fast.planning.planner.DomainModel;

import java.util.List;

/**
 * A service for refining a {@link Graph} describing a sequence of actions
 * into a {@link Tree} describing the possible concurrent runs of the same 
 * (or optimized) actions.
 *   
 */
public interface ActionGraphRefiner {

	/**
	 * Converts a given sequence action graph into a graph with tree structure
	 * containing the optimized concurrent action sequences. The input graph
	 * must be sequential.
	 * 	 
	 * @param source the graph to traverse
	 * @param start a starting node in the graph
	 * @param model the underlying planning model
	 * 
	 * @return a tree corresponding to the execution graph
	 */
	public Tree<Integer, Integer> refineGraph(Graph<Integer, Integer> source, 
	    Node<Integer, Integer> start, DomainModel<?> model);
	
	
	/**
	 * Converts a given linear sequence of actions to a tree form representing
	 * the possible concurrent runs.
	 * 
	 * @param sequence the input sequence
	 * @param model the underlying model for action dependency testing
	 * @return the tree representing the concurrent action runs
	 */
	public Tree<Integer, Integer> refineGraph(List<Integer> sequence, 
	    DomainModel<?> model);
	
}
