/*
 * Turns a plan graph into an OWL-S composite process in two breadth-first passes. createOwlsTree
 * walks the plan and builds a tree of SEQUENCE, SPLIT_JOIN and PERFORM nodes; the edge into each
 * PERFORM node carries plan link data. convertToOWLS then walks that tree, turning PERFORM nodes
 * into Perform constructs via createPerform and the other nodes into Sequence or SplitJoin
 * collections via createConstruct. The plan's precondition and effect become SPARQL quoted
 * expressions, and a Service wraps the process in a freshly named ontology. The instance fields
 * are scratch state for one conversion, which is why convertToOWLS is synchronized and resets them
 * in its finally block.
 */
package fi.dalviria.pe.fast.planning.conversion.owl;

import fi.dalviria.pe.fast.ontologyexplorer.util.OWLUtility;
import fi.dalviria.pe.fast.orchestrationtools.util.graph.Graph;
import fi.dalviria.pe.fast.orchestrationtools.util.graph.Link;
import fi.dalviria.pe.fast.orchestrationtools.util.graph.Node;
import fi.dalviria.pe.fast.orchestrationtools.util.graph.impl.basic.BasicGraph;
import fi.dalviria.pe.fast.orchestrationtools.utilities.ConversionException;
import fi.dalviria.pe.fast.orchestrationtools.utilities.collections.LinkedListPool;
import fi.dalviria.pe.fast.owls.model.Individual;
import fi.dalviria.pe.fast.owls.model.OWLSModel;
import fi.dalviria.pe.fast.owls.model.OWLSOntology;
import fi.dalviria.pe.fast.owls.model.expression.LogicLanguage;
import fi.dalviria.pe.fast.owls.model.expression.QuotedExpression;
import fi.dalviria.pe.fast.owls.model.process.CompositeProcess;
import fi.dalviria.pe.fast.owls.model.process.ControlConstruct;
import fi.dalviria.pe.fast.owls.model.process.ControlConstructCollection;
import fi.dalviria.pe.fast.owls.model.process.Input;
import fi.dalviria.pe.fast.owls.model.process.InputBinding;
import fi.dalviria.pe.fast.owls.model.process.Perform;
import fi.dalviria.pe.fast.owls.model.process.Result;
import fi.dalviria.pe.fast.owls.model.process.Sequence;
import fi.dalviria.pe.fast.owls.model.process.SplitJoin;
import fi.dalviria.pe.fast.owls.model.service.Service;
import fi.dalviria.pe.fast.planning.Expression;
import fi.dalviria.pe.fast.planning.Plan;
import fi.dalviria.pe.fast.planning.ProblemLanguage;
import fi.dalviria.pe.fast.planning.model.graph.PlanLinkData;
import fi.dalviria.pe.fast.planning.model.graph.PlanNodeData;

import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

/**
 * An abstract base class for converting a plan into an OWL-S process composition
 *
 */
public abstract class AbstractOWLSPlanningConverter<O>
	implements OWLPlanningConverter<OWLSModel<O>, fi.dalviria.pe.fast.owls.model.process.Process<O>> {

	private static final Logger LOGGER =
		Logger.getLogger(AbstractOWLSPlanningConverter.class.getPackage().getName());

	/**
	 * Filled with a random UUID, so each conversion gets its own root ontology URI.
	 */
	private static final String COMPOSE_ONT_URI_TEMPLATE =
		"http://ontology.example/fast/Generated-%s.owl";

	/**
	 * Filled with the ontology URI and the plan length: a plan of length 3 gives
	 * <ontology>#Composite-3-Process.owl. That string also prefixes the success result and Perform
	 * URIs.
	 */
	private static final String COMPOSE_PROCESS_URI_TEMPLATE = "%s#Composite-%d-Process.owl";

	private static final String COMPOSE_SERVICE_URI_TEMPLATE = "%s#Composite-%d-Service.owl";

	/**
	 * Scratch list for the children of the construct being filled. It is cleared before each
	 * parent and then passed to setComponents, so every iteration of one conversion reuses the
	 * same list.
	 */
	private List<ControlConstruct<O>> components = new ArrayList<>();

	/**
	 * Supplies the breadth-first parent queues of both passes; each reserved list is released in a
	 * finally block.
	 */
	private LinkedListPool<Node<ConstructType, PlanLinkData>> owlsNodeListPool = new LinkedListPool<>();

	/**
	 * Numbers Perform URIs within one conversion and is reset to 0 afterwards, so numbering
	 * restarts at Perform1 on every call.
	 */
	private int performNumber;

	/**
	 * Converts the given plan into an OWL-S process composition using the given
	 * OWL-S knowledge base
	 *
	 * @param plan - The plan to convert
	 * @param kb - The OWL-S knowledge base with the process composition
	 * @return The main process of the converted plan
	 * @throws ConversionException
	 */
	@Override
	public synchronized fi.dalviria.pe.fast.owls.model.process.Process<O> convertToOWLS(Plan plan, OWLSModel<O> kb)
		throws ConversionException {
		long generateStart = System.currentTimeMillis();
		LinkedList<Node<ConstructType, PlanLinkData>> parentOwlsNodes = null;

		try {
			ProblemLanguage language = plan.getProblem().getLanguage();
			// Runs before anything is created in the knowledge base; the language is read first
			// only for the error message.
			if (!canConvertToOWLS(plan)) {
				throw new IllegalArgumentException(
					String.format("Cannot convert plans of type %s!", language));
			}

			String message =
				String.format("Creating a composite process from the following plan:\n%s",
					plan.toString());

			LOGGER.info(message);
			String ontologyURI =
				String.format(COMPOSE_ONT_URI_TEMPLATE, UUID.randomUUID());

			OWLSOntology<O> composeOnt = kb.createRootOntology(ontologyURI);

			Expression condition = plan.getPrecondition();
			Expression effect = plan.getEffect();

			// A missing precondition or effect is allowed: its string stays null and the matching
			// expression below is skipped.
			String conditionString = null;
			if (condition != null) {
				conditionString = condition.getExpressionString();
			}

			String effectString = null;
			if (effect != null) {
				effectString = effect.getExpressionString();
			}

			String uriString =
				String.format(COMPOSE_PROCESS_URI_TEMPLATE, ontologyURI, plan.getLength());

			// Generate results
			String successResultUriString = uriString + "/SuccessResult";
			Result<O> successResult = new Result<>(successResultUriString, kb);
			if (effectString != null) {
				fi.dalviria.pe.fast.owls.model.expression.Expression<O> effectExpression = new QuotedExpression<>(null,
					LogicLanguage.SPARQL, effectString, kb);
				successResult.addEffect(effectExpression);
			}

			CompositeProcess<O> resultProcess = new CompositeProcess<>(uriString, kb);
			resultProcess.addResult(successResult);

			// Populate the composition tree
			Node<ConstructType, PlanLinkData> startNode = createOwlsTree(plan);

			// A tree whose top is a PERFORM (a single-step plan collapsed by createOwlsTree)
			// becomes the main construct itself. Nothing is queued in that case, so the loop below
			// does not run, and createPerform may then return null.
			Node<ConstructType, PlanLinkData> owlsNode = startNode;
			parentOwlsNodes = owlsNodeListPool.reserve();
			// parentConstructs and parentOwlsNodes are filled and drained in the same FIFO order.
			// This keeps each polled construct paired with the tree node it was built from.
			Deque<ControlConstructCollection<O>> parentConstructs = new LinkedList<>();
			ControlConstruct<O> mainConstruct = null;

			if (owlsNode.getObject() == ConstructType.PERFORM) {
				mainConstruct =	createPerform(owlsNode, kb, plan, composeOnt, uriString);
			}
			else {
				ControlConstructCollection<O> construct =
					createConstruct(owlsNode, kb);
				parentConstructs.add(construct);
				parentOwlsNodes.add(owlsNode);
				mainConstruct = construct;
			}

			while (!parentOwlsNodes.isEmpty()) {
				owlsNode = parentOwlsNodes.remove();
				ControlConstructCollection<O> parentConstruct = parentConstructs.pollFirst();
				// Children are collected in link order, so a Sequence keeps the order in which
				// createOwlsTree attached its performs and sub-constructs.
				components.clear();
				for (Link<ConstructType, PlanLinkData> link : owlsNode.getOutgoingLinks()) {
					Node<ConstructType, PlanLinkData> childNode = link.getDestination();
					ConstructType childType = childNode.getObject();
					if (childType == ConstructType.PERFORM) {
						ControlConstruct<O> perform = createPerform(childNode,
							kb, plan, composeOnt, uriString);
						// A null result means the operator has no domain process, and it is
						// dropped from the composition.
						if (perform != null) {
							components.add(perform);
						}
					}
					else {
						// Collections are queued to receive their own children in a later
						// iteration, after all siblings at this level.
						ControlConstructCollection<O> construct =
							createConstruct(link.getDestination(), kb);
						parentConstructs.add(construct);
						parentOwlsNodes.add(childNode);
						components.add(construct);
					}
				}

				parentConstruct.setComponents(components);
			}

			// Handle process conditions and create the service
			resultProcess.setComposedOf(mainConstruct);

			if (conditionString != null) {
				QuotedExpression<O> conditionEntity =
					new QuotedExpression<>(null, LogicLanguage.SPARQL, conditionString, kb);
				resultProcess.addPrecondition(conditionEntity);
			}

			String serviceUri = String.format(COMPOSE_SERVICE_URI_TEMPLATE,
				ontologyURI, plan.getLength());
			// The service is attached to the composition ontology and linked to the process, but
			// only the process is returned.
			Service<O> service = new Service<>(serviceUri, composeOnt);
			service.setProcess(resultProcess);

			return resultProcess;
		}
		finally {
			// Runs on failure too, so a thrown ConversionException still releases the pooled list
			// and leaves the shared fields ready for the next call.
			owlsNodeListPool.release(parentOwlsNodes);
			components.clear();
			performNumber = 0;
			LOGGER.info("Composite process formed in "
				+ (System.currentTimeMillis() - generateStart) + " milliseconds.");
		}
	}

	/**
	 * Each plan link becomes a PERFORM leaf that carries that link's data. Every queued parent is
	 * a SEQUENCE, either the root or one created here. A plan node with several outgoing links
	 * adds a SPLIT_JOIN under its parent, and each branch whose destination has a single incoming
	 * link gets its own SEQUENCE.
	 */
	private Node<ConstructType, PlanLinkData> createOwlsTree(Plan plan) {
		Node<PlanNodeData, PlanLinkData> node = plan.getStartNode();
		Graph<ConstructType, PlanLinkData> owlsGraph = new BasicGraph<>();

		// Both queues are appended at the tail and popped from the head together, giving FIFO
		// order and pairing each plan node with the tree node it attaches under.
		Deque<Node<PlanNodeData, PlanLinkData>> unprocessed = new LinkedList<>();
		HashSet<Node<PlanNodeData, PlanLinkData>> processed = new HashSet<>();
		LinkedList<Node<ConstructType, PlanLinkData>> parentOwlsNodes = null;

		try {
			Node<ConstructType, PlanLinkData> parent = owlsGraph.addNode(ConstructType.SEQUENCE);
			// Do a BFS on the plan to generate the sequence, split-join/perform tree
			unprocessed.add(node);

			parentOwlsNodes = owlsNodeListPool.reserve();
			parentOwlsNodes.add(parent);
			Node<ConstructType, PlanLinkData> startNode = parent;

			while (!unprocessed.isEmpty()) {
				node = unprocessed.pop();
				parent = parentOwlsNodes.pop();

				processed.add(node);

				Node<ConstructType, PlanLinkData> newNode = null;
				// For a plan A->B, A->C, A gets a SPLIT_JOIN under the root SEQUENCE, and B and C
				// each get a SEQUENCE under it holding the perform for their link. Successors of B
				// and C are then queued under those SEQUENCE nodes.
				if (node.getOutgoingLinks().size() > 1) {
					newNode = owlsGraph.addNode(ConstructType.SPLIT_JOIN);
					if (parent != null) {
						owlsGraph.addLink(parent, newNode, null);
					}
				}

				for (Link<PlanNodeData, PlanLinkData> link : node.getOutgoingLinks()) {
					Node<PlanNodeData, PlanLinkData> destination = link.getDestination();
					Node<ConstructType, PlanLinkData> performNode =
						owlsGraph.addNode(ConstructType.PERFORM);
					PlanLinkData linkData = link.getObject();
					Node<ConstructType, PlanLinkData> newParent = parent;

					// With no split, performs go straight under the parent: for A->B->C, both
					// performs become children of the root SEQUENCE, in order.
					if (newNode == null) {
						newNode = parent;
					}

					// A destination with several incoming links is a join. Its perform goes
					// directly under the split, and the destination is queued under the old
					// parent, so steps after the join continue the enclosing sequence.
					if ((destination.getIncomingLinks().size() == 1) &&
						(newNode.getObject() != ConstructType.SEQUENCE)) {
						Node<ConstructType, PlanLinkData> sequenceNode =
							owlsGraph.addNode(ConstructType.SEQUENCE);
						owlsGraph.addLink(newNode, sequenceNode, linkData);
						owlsGraph.addLink(sequenceNode, performNode, linkData);
						newParent = sequenceNode;
					}
					else if (newNode == null) {
						owlsGraph.addLink(newParent, performNode, linkData);
					}
					else {
						owlsGraph.addLink(newNode, performNode, linkData);
					}

					// A plan node reached by several links is queued once, under the parent of the
					// first link that reached it; later links only add their perform.
					if (!unprocessed.contains(destination) &&
						!processed.contains(destination)) {
						unprocessed.add(destination);
						parentOwlsNodes.add(newParent);
					}
				}
			}

			// A root with a single child is dropped, so a tree whose root holds only one perform
			// or split-join is returned without the wrapping sequence.
			if (startNode.getOutgoingLinks().size() == 1) {
				startNode = startNode.getOutgoingLinks().get(0).getDestination();
			}

			return startNode;
		}
		finally {
			owlsNodeListPool.release(parentOwlsNodes);
		}
	}

	/**
	 * Builds a Perform from the plan link data on the node's single incoming edge. It returns null
	 * for non-perform nodes and for operators with no domain process URI.
	 */
	private ControlConstruct<O> createPerform(
		Node<ConstructType, PlanLinkData> owlsNode,
		OWLSModel<O> kb, Plan plan, OWLSOntology<O> composeOnt,
			String uriString) throws ConversionException {
		ConstructType childType = owlsNode.getObject();

		if (childType != ConstructType.PERFORM) {
			return null;
		}

		PlanLinkData linkData = owlsNode.getIncomingLinks().get(0).getObject();
		String operatorUri = linkData.getProcessUri();
		String processUriString = plan.getProblem().getDomainOperatorUri(operatorUri);

		if (processUriString == null) {
			LOGGER.info("Skipping operator '" + operatorUri + "'.");
			return null;
		}

		fi.dalviria.pe.fast.owls.model.process.Process<O> process = kb.getProcess(processUriString);

		// An operator mapped to a URI the knowledge base does not know aborts the whole
		// conversion.
		if (process == null) {
			throw new ConversionException("Process '" + processUriString + "' not found!");
		}

		OWLSModel<O> atomicOntology = process.getOntology();

		for (Iterator<OWLSOntology<O>> iterator =
			atomicOntology.getOntologies().iterator(); iterator.hasNext();) {
			OWLSOntology<O> ontology = iterator.next();
			composeOnt.addImport(ontology);
		}

		// The pre-increment numbers performs from 1 in creation order, giving <process
		// URI>/Perform1, /Perform2 and so on.
		String performUriString = uriString + "/Perform" + ++performNumber;
		Perform<O> perform = new Perform<>(performUriString, kb);
		Map<String, String> solution = linkData.getVariableBindings();

		// Inputs are matched by the local name of their URI against the plan's variable bindings.
		// An unbound input is logged and left without a binding, while a bound value that is not
		// an individual in the knowledge base throws.
		for (Input<O> input : process.getInputs()) {
			String inputName = OWLUtility.getLocalName(input.getURI());
			String resource = solution.get(inputName);

			if (resource == null) {
				LOGGER.info("No solution for input " + inputName + "!");
				continue;
			}

			Individual<O> value = kb.getIndividual(resource);

			if (value == null) {
				throw new NullPointerException("Cannot find value " + resource + "!");
			}

			InputBinding<O> inputBinding = new InputBinding<>(kb);
			inputBinding.setToVar(input);
			inputBinding.setValueObject(value);
			perform.addHasDataFrom(inputBinding);
		}

		perform.setProcess(process);
		return perform;
	}

	/**
	 * Maps a non-perform tree node to an empty Sequence or SplitJoin; convertToOWLS sets its
	 * components later.
	 */
	private ControlConstructCollection<O> createConstruct(
		Node<ConstructType, PlanLinkData> owlsNode, OWLSModel<O> kb) {
		ConstructType constructType = owlsNode.getObject();
		ControlConstructCollection<O> controlConstruct = null;

		switch (constructType) {
		case SPLIT_JOIN:
			controlConstruct = new SplitJoin<>(kb);
			break;
		case PERFORM:
			// Perform nodes are built by createPerform, and both callers branch on the type first,
			// so reaching this case is a state error.
			throw new IllegalStateException();
		case SEQUENCE:
			controlConstruct = new Sequence<>(kb);
			break;
		default:
			throw new IllegalStateException(
				"Unrecognized control construct type '" + constructType + "'!");
		}

		return controlConstruct;
	}

	/**
	 * Node labels of the tree built by createOwlsTree. PERFORM nodes never get outgoing links and
	 * carry plan link data on their incoming edge.
	 */
	private enum ConstructType {
		SPLIT_JOIN, SEQUENCE, PERFORM;
	}
}
