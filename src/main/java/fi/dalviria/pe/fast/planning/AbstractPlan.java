package fi.dalviria.pe.fast.planning;

import fi.dalviria.pe.fast.orchestrationtools.util.graph.Graph;
import fi.dalviria.pe.fast.orchestrationtools.util.graph.Link;
import fi.dalviria.pe.fast.orchestrationtools.util.graph.Node;
import fi.dalviria.pe.fast.planning.model.graph.PlanLinkData;
import fi.dalviria.pe.fast.planning.model.graph.PlanNodeData;

import java.util.List;
import java.util.Map;

/** Implements the basic methods of the Plan interface. */
public abstract class AbstractPlan<O> implements Plan
{
	private PlanningProblem problem; // link to the planning problem
	private Graph<PlanNodeData, PlanLinkData> planGraph; // the plan itself
	private Node<PlanNodeData, PlanLinkData> startNode; // convenience reference to the start node of the plan
	private Expression precondition, effect; // plan precondition and effect

	public AbstractPlan( PlanningProblem problem )
	{
		this.problem = problem;
	}

	/**
	 * The plan graph is set through setPlanGraph, so the start-node check also applies when
	 * constructing.
	 */
	public AbstractPlan( Graph<PlanNodeData, PlanLinkData> planGraph, Node<PlanNodeData, PlanLinkData> startNode, PlanningProblem problem, Expression precondition, Expression effect )
	{
		this( problem );
		setPlanGraph( planGraph, startNode );
		this.precondition = precondition;
		this.effect = effect;
	}

	public Node<PlanNodeData, PlanLinkData> getStartNode()
	{
		return startNode;
	}

	public PlanningProblem getProblem()
	{
		return problem;
	}

	/**
	 * Counts links, not nodes: a sequential plan of three steps has four nodes and three links, so
	 * its length is 3.
	 */
	public int getLength()
	{
		return getPlanGraph().getLinks().size();
	}

	/**
	 * Hash and equality depend only on the plan graph. Two plans with different problems or
	 * expressions still compare equal, and a plan without a graph throws here.
	 */
	@Override
	public int hashCode()
	{
		return planGraph.hashCode();
	}

	@Override
	public boolean equals( Object obj )
	{
		// Any AbstractPlan subclass can compare equal to another, regardless of its type
		// parameter.
		if ( !(obj instanceof AbstractPlan) )
		{
			return false;
		}

		AbstractPlan<?> other = (AbstractPlan<?>) obj;
		return planGraph.equals( other.planGraph );
	}

	/**
	 * Returns a graph representation of the plan.
	 * 
	 * @return plan graph representation
	 */
	@Override
	public Graph<PlanNodeData, PlanLinkData> getPlanGraph()
	{
		return planGraph;
	}

	/**
	 * Rejects a start node with incoming links, because toString walks forward from it and a plan
	 * must begin there. A null startNode fails here with a NullPointerException.
	 */
	public void setPlanGraph( Graph<PlanNodeData, PlanLinkData> planGraph, Node<PlanNodeData, PlanLinkData> startNode )
	{
		if ( !startNode.getIncomingLinks().isEmpty() )
		{
			throw new IllegalArgumentException( "Plan start node cannot have incoming links!" );
		}

		this.planGraph = planGraph;
		this.startNode = startNode;
	}

	@Override
	public Expression getPrecondition()
	{
		return precondition;
	}

	@Override
	public Expression getEffect()
	{
		return effect;
	}

	public void setPrecondition( Expression precondition )
	{
		this.precondition = precondition;
	}

	public void setEffect( Expression effect )
	{
		this.effect = effect;
	}

	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		String newLine = System.getProperty( "line.separator" );

		// step through the sequential plan and add the steps to the string
		Node<PlanNodeData, PlanLinkData> node = startNode;
		// Assumes a sequential plan. Only the first outgoing link of each node is followed, so
		// other branches are never printed. A cycle reachable from the start would never end.
		List<? extends Link<PlanNodeData, PlanLinkData>> links = node.getOutgoingLinks();
		int i = 0; // step iteration variable

		while ( !links.isEmpty() )
		{
			// expect only one outgoing link -> take the first
			Link<PlanNodeData, PlanLinkData> link = links.get( 0 );

			// get the link data
			PlanLinkData linkData = link.getObject();

			// get the process URI for the step
			String processUri = linkData.getProcessUri();

			// get the variable bindings of the operator
			Map<String, String> variableBindings = linkData.getVariableBindings();

			builder.append( "Step " );
			builder.append( ++i );
			builder.append( ":" );
			builder.append( newLine );
			builder.append( processUri );

			// Bindings are printed as tab-indented "key value" lines under the process URI. They
			// appear in the map's own iteration order.
			if ( variableBindings != null )
			{
				// if there are variable bindings, add them as well to the next line
				for ( Map.Entry<String, String> binding : variableBindings.entrySet() )
				{
					builder.append( newLine );
					builder.append( "\t" );
					builder.append( binding.getKey() );
					builder.append( " " );
					builder.append( binding.getValue() );
				}
			}

			builder.append( newLine );

			// traverse to next node
			node = link.getDestination();
			links = node.getOutgoingLinks();
		}

		return builder.toString();
	}
}
