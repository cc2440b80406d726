package fi.dalviria.pe.fast.planning;

import fi.dalviria.pe.fast.orchestrationtools.util.graph.Graph;
import fi.dalviria.pe.fast.orchestrationtools.util.graph.Node;
import fi.dalviria.pe.fast.planning.model.graph.PlanLinkData;
import fi.dalviria.pe.fast.planning.model.graph.PlanNodeData;

/**
 * A plan produced by a planner. In its most minimal form, a plan consists of a
 * graph of process URIs linked by associations.
 */
public interface Plan
{
	/**
	 * The plan as a graph: links carry the process URI and variable bindings of each step.
	 */
	Graph<PlanNodeData, PlanLinkData> getPlanGraph();
	
	/** Returns the starting node of this plan. */
	Node<PlanNodeData, PlanLinkData> getStartNode();

	/**
	 * Returns the planning problem that led to the creation of this plan.
	 * 
	 * @return planning problem associated with the Plan
	 */
	PlanningProblem getProblem();

	/** Returns the length of this plan. */
	int getLength();
	
	/**
	 * Returns the precondition expression; the expression language must be the same
	 * as the effect expression.
	 * @return precondition expression
	 */
	Expression getPrecondition();
	
	/**
	 * Returns the effect expression; the expression language must be the same as
	 * the precondition expression.
	 * @return effect expression
	 */
	Expression getEffect();
}
