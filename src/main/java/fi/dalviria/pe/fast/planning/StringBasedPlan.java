/*
 * Supplies the concrete Plan built from operator strings and string-keyed binding maps;
 * createSequentialPlanGraph builds a chain whose node 0 has no incoming links, so it passes the
 * start-node check in setPlanGraph.
 */
package fi.dalviria.pe.fast.planning;

import fi.dalviria.pe.fast.orchestrationtools.util.graph.Graph;
import fi.dalviria.pe.fast.orchestrationtools.util.graph.Node;
import fi.dalviria.pe.fast.orchestrationtools.util.graph.impl.basic.BasicGraph;
import fi.dalviria.pe.fast.planning.model.graph.PlanLinkData;
import fi.dalviria.pe.fast.planning.model.graph.PlanNodeData;

import java.util.List;
import java.util.Map;

/** Default implementation of the Plan interface with String-based variable bindings. */
public class StringBasedPlan extends AbstractPlan<String>
{
	public StringBasedPlan( PlanningProblem problem )
	{
		super( problem );
	}
	
	public StringBasedPlan( Graph<PlanNodeData, PlanLinkData> planGraph, Node<PlanNodeData, PlanLinkData> startNode, PlanningProblem problem, Expression precondition, Expression effect )
	{
		super( planGraph, startNode, problem, precondition, effect );
	}

	public static Graph<PlanNodeData, PlanLinkData> createSequentialPlanGraph( List<String> operators, List<Map<String, String>> variableBindings )
	{
		Graph<PlanNodeData, PlanLinkData> graph = new BasicGraph<PlanNodeData, PlanLinkData>();

		// Node 0 is the start and the link carrying operator i enters node i+1, so two operators
		// give nodes 0-1-2, two links and a getLength of 2.
		Node<PlanNodeData, PlanLinkData> previousNode = graph.addNode( new PlanNodeData( 0 ) );

		for ( int i = 0; i < operators.size(); ++i )
		{
			Node<PlanNodeData, PlanLinkData> newNode = graph.addNode( new PlanNodeData( i + 1 ) );
			// variableBindings needs at least as many entries as operators, else get(i) throws; a
			// null map is allowed because toString skips null bindings.
			graph.addLink( previousNode, newNode, new PlanLinkData( operators.get( i ), variableBindings.get( i ) ) );
			previousNode = newNode;
		}
		
		return graph;
	}
}
