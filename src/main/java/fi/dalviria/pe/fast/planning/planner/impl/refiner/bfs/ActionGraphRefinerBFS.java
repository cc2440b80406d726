/*
 * Turns a linear sequence of action steps into a tree of runs that may proceed concurrently.
 * Either refineGraph fills the shared sequence field, by walking a chain graph or by copying a
 * list, and then createTree builds a step-dependency matrix, runs a breadth-first search over
 * states made of finished and pending step sets, and converts the search graph into an
 * integer-indexed Tree whose links carry action values. All working data lives in instance fields
 * reused across calls, so both public methods are synchronized and call reset in finally.
 */
package fi.dalviria.pe.fast.planning.planner.impl.refiner.bfs;

import fi.dalviria.pe.fast.orchestrationtools.util.graph.Graph;
import fi.dalviria.pe.fast.orchestrationtools.util.graph.Link;
import fi.dalviria.pe.fast.orchestrationtools.util.graph.Node;
import fi.dalviria.pe.fast.orchestrationtools.util.graph.impl.Tree;
import fi.dalviria.pe.fast.orchestrationtools.util.graph.impl.basic.BasicGraph;
import fi.dalviria.pe.fast.orchestrationtools.util.graph.util.GraphUtility;
import fi.dalviria.pe.fast.planning.planner.DomainModel;
import fi.dalviria.pe.fast.planning.planner.impl.refiner.ActionGraphRefiner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * A service for converting a plan using a breadth-first search algorithm. The class
 * is thread-safe.
 * 
 * For optimal performance, should be instantiated once and then reused for
 * subsequent conversions.
 * 
 */
public class ActionGraphRefinerBFS implements ActionGraphRefiner {

	private static final Logger LOGGER = Logger.getLogger(ActionGraphRefinerBFS.class
	    .getPackage().getName());
	
	/**
	 * Search graph built by createNode: each node holds one state's finished and pending step
	 * sets, and each link carries the index of the step taken.
	 */
	private Graph<NodeData, LinkData> searchGraph = new BasicGraph<NodeData,
	  LinkData>();
	/**
	 * FIFO queue shared by performSearch and buildExecutionTree; performSearch clears it in
	 * finally so the tree build starts empty.
	 */
	private Deque<Node<NodeData, LinkData>> unprocessed = 
	  new LinkedList<Node<NodeData, LinkData>>();
	/**
	 * Keyed by NodeData equality, so search nodes with equal finished and pending sets map to one
	 * execution node.
	 */
	private Map<NodeData, Node<Integer, Integer>> executionGraphNodes = 
	  new HashMap<NodeData, Node<Integer, Integer>>();
	private List<Integer> sequence = new ArrayList<Integer>();
	/**
	 * dependencies[i][j], for i < j, means step j waits for step i; the matrix stays square and
	 * grows in createTree for longer sequences.
	 */
	private boolean[][] dependencies = new boolean[50][50];
	/**
	 * Scratch set rewritten by getEnabledSteps; createNode clones it before keeping it.
	 */
	private BitSet enabledSteps = new BitSet();
	
	@Override
  public synchronized Tree<Integer, Integer> refineGraph(
      Graph<Integer, Integer> graph, Node<Integer, Integer> startNode,
      DomainModel<?> domain) {
		try {
			Node<Integer, Integer> node = startNode;
			Link<Integer, Integer> link;
			
			// Only the first outgoing link of each node is followed, and each link's action value
			// is appended in order.
			while (!node.getOutgoingLinks().isEmpty()) {
				link = node.getOutgoingLinks().get(0);
				sequence.add(link.getObject());
				
				node = link.getDestination();
			}
			
			// A chain of n nodes has exactly n - 1 links, so any other count means the graph
			// branches or holds nodes off the walked path.
			if (sequence.size() != (graph.getNodeCount() - 1)) {
				throw new IllegalArgumentException("The input graph must be a pure " + 
					    "sequence!");
			}

			return createTree(domain);		
		}
		finally {
			reset();	
		}
	}

	private Tree<Integer, Integer> createTree(DomainModel<?> domain) {
		if (dependencies[0].length < sequence.size()) {
			// Have more steps than expected, expand matrix
			dependencies = new boolean[sequence.size()][sequence.size()];
		}
		
		// Pre-compute dependencies
		for (int i = sequence.size() - 1; i >= 0; i--) {
			// Rows are filled from the last step backwards because getDependencyLength reads rows
			// of later steps, which must already be complete.
			int rule = sequence.get(i);
			
			for (int j = i + 1; j < sequence.size(); j++) {
				final int other = sequence.get(j);
				
				// A direct edge is recorded only if no chain of two or more recorded edges already
				// links the steps; for three mutually dependent steps, [1][2] and [0][1] are set,
				// then [0][2] finds the chain 0, 1, 2 of length 2 and stays false.
				if ((rule == other) ||
				    (!domain.areIndependent(rule, other) && 
				    getDependencyLength(i, j, domain) < 2)) {
					// Steps are blocking (directly or indirectly)
					dependencies[i][j] = true;
				}
			}
		}
		
		// performSearch returns the search graph's root, from which buildExecutionTree walks
		// forward.
		Node<NodeData, LinkData> goalNode = performSearch();
		Tree<Integer, Integer> result = null;
		
		if (goalNode == null) {
			LOGGER.severe("Unable to find the execution graph terminal node!");
		}
		else {
			result = buildExecutionTree(goalNode);
		}
		
		return result;
	}
	
	/**
	 * Returns the length of the dependency chain from step i to step j, or -1
	 * if the steps are independent.
	 */
	private int getDependencyLength(int i, int j, DomainModel<?> domain) {
		boolean[] dependent = dependencies[i];
		
		if (dependent[j]) {
			return 1;
		}
		
		// An intermediate step already recorded as depending on i gives a chain of length at least
		// 2 when it reaches j.
		for (int next = i + 1; next <= j; next++) {
			if (dependent[next]) {
				int length = getDependencyLength(next, j, domain);
				
				if (length > 0) {
					return length + 1;
				}
			}
		}
		
		// Reached only without a recorded chain; from createTree the steps are never independent
		// here, so the result is 1.
		final int operation1 = sequence.get(i);
		final int operation2 = sequence.get(j);
		
		if (domain.areIndependent(operation1, operation2)) {
			return -1;
		}
		
		return 1;
	}

	private Tree<Integer, Integer> buildExecutionTree(Node<NodeData, LinkData> 
	  rootNode) {
		final Graph<Integer, Integer> resultGraph = new BasicGraph<Integer, 
		  Integer>();
		Node<NodeData, LinkData> searchNode = null;
		int nodeIndex = 0;
		Node<Integer, Integer> node = resultGraph.addNode(nodeIndex);
		
		unprocessed.addLast(rootNode);
		executionGraphNodes.put(rootNode.getObject(), node);
		
		final Node<Integer, Integer> executionRoot = node;

		while (!unprocessed.isEmpty()) {
			searchNode = unprocessed.removeFirst();
			
			final NodeData nodeData = searchNode.getObject();
			final Node<Integer, Integer> executionGraphNode = 
			  executionGraphNodes.get(nodeData);
			
			for (Link<NodeData, LinkData> link : searchNode.getOutgoingLinks()) {
				LinkData linkData = link.getObject();				
				int step = linkData.getWaitedStep();
				Node<NodeData, LinkData> searchTargetNode = link.getDestination();
				Node<Integer, Integer> executionTargetNode = executionGraphNodes.get(
				    searchTargetNode.getObject());
				
				// A state seen for the first time gets the next index and is queued, so each state
				// is expanded once.
				if (executionTargetNode == null) {
					nodeIndex++;
					final Node<Integer, Integer> newNode = resultGraph.addNode(nodeIndex);
					executionGraphNodes.put(searchTargetNode.getObject(), newNode);
					executionTargetNode = newNode;
					
					unprocessed.addLast(searchTargetNode);
				}
				
				// The search link stores a step index; the tree link gets the action value stored
				// at that index.
				int action = sequence.get(step);
				resultGraph.addLink(executionGraphNode, executionTargetNode, action);
			}
		}
		
		return new Tree<Integer, Integer>(executionRoot, resultGraph);
	}

	private Node<NodeData, LinkData> performSearch() {
		try {	
			Node<NodeData, LinkData> rootNode = createNode(null, -1);
			Node<NodeData, LinkData> node = rootNode;
			
			while (!unprocessed.isEmpty()) {		
				node = unprocessed.removeFirst();
				// Only pending steps are tried; a step is skipped while an unfinished earlier step
				// blocks it, or when this node already has a link for it.
				BitSet outputActions = node.getObject().getStepsPending();
				
				steps:
				for (int i = outputActions.nextSetBit(0); i >= 0; 
				    i = outputActions.nextSetBit(i + 1)) {
					
					if (!isEnabled(i, node.getObject().getStepsFinished())) {
						LOGGER.info("Step " + i + " is not enabled at this point.");
						continue;
					}
					
					for (Link<NodeData, LinkData> link : node.getOutgoingLinks()) {
						// createNode re-queues reused nodes, so this check keeps one node from
						// scheduling the same step twice.
						if (link.getObject().getWaitedStep() == i) {
							LOGGER.warning("Step " + i + " already performed!");
							continue steps;
						}
					}
					
					LOGGER.fine("Scheduling step " + i + ".");
					
					createNode(node, i);
				}
			}
		
			return rootNode;
		}
		finally {
			unprocessed.clear();			
		}
	}

	private boolean isEnabled(int step, BitSet stepsFinished) {
		for (int predecessor = 0; predecessor < step; predecessor++) {
			boolean[] dependent = dependencies[predecessor];
			
			// We are enabled only if either the step has already been finished
			// or it is not blocking
			if (!stepsFinished.get(predecessor) && dependent[step]) {
				return false;
			}
		}
		
		// Predecessors all from finished state or independent, step is enabled
		return true;
	}
	
	private Node<NodeData, LinkData> createNode(Node<NodeData, LinkData> 
	  predecessor, final int actionStep) {
		// Pending steps of the new state are those waiting directly on actionStep; for the root,
		// with -1, they are all steps no earlier step blocks.
		getEnabledSteps(actionStep);
		
		BitSet newPending = (BitSet) enabledSteps.clone();
		BitSet newFinished = null;
		int nodeDepth = 0;
		int predecessorDepth = -1;
		
		// The root has nothing finished; any other state inherits the predecessor's finished set
		// plus actionStep, which leaves pending.
		if (predecessor == null) {
			newFinished = new BitSet();
		}
		else {
			predecessorDepth =  predecessor.getObject().getDepth();
			nodeDepth = predecessorDepth + 1;
			
			newFinished = (BitSet) predecessor.getObject().getStepsFinished().clone();
			newFinished.set(actionStep);
			newPending.clear(actionStep);
		}
		
		Node<NodeData, LinkData> destinationNode = null;
		NodeData nodeData;
		BitSet pending;
		
		loop:
		for (Node<NodeData, LinkData> node : searchGraph.getNodes()) {
			nodeData = node.getObject();
			pending = nodeData.getStepsPending();

			// An existing state is reused when its pending set overlaps the new one, or when both
			// are empty, which joins ending branches into one node; states reachable from the
			// predecessor are skipped because linking them would form a cycle.
			if (!pending.intersects(newPending) && (!newPending.isEmpty() 
			    || !pending.isEmpty()) || GraphUtility.isReachable(predecessor, 
			    node)) {
				// Cycles not permitted, so skip target if it is reachable
				// from predecessor
				continue loop;
			}			
			
			// Reuse widens the state with the new finished and pending steps, then drops from
			// pending whatever is now finished.
			nodeData.getStepsFinished().or(newFinished);
			nodeData.getStepsPending().or(newPending);
			nodeData.getStepsPending().andNot(newFinished);				
			
			destinationNode = node;
			break loop;
		}
		
		if (destinationNode == null) {
			NodeData newData = new NodeData(nodeDepth, newFinished, newPending);
			destinationNode = searchGraph.addNode(newData);
		}
		
		// Stops a repeated merge from adding a second link for the same step between the same
		// nodes.
		if ((predecessor != null) && !hasLink(predecessor, destinationNode, 
		    actionStep)) {
			searchGraph.addLink(predecessor, destinationNode, new LinkData(
			    actionStep));
			destinationNode.getObject().getStepsFinished().or(
			    predecessor.getObject().getStepsFinished());
			destinationNode.getObject().getStepsFinished().set(actionStep);
			destinationNode.getObject().getStepsPending().clear(actionStep);
		}
		
		// Reused destinations are queued too, so their widened pending set is expanded again.
		unprocessed.addLast(destinationNode);
		return destinationNode;
	}

	private boolean hasLink(Node<NodeData, LinkData> predecessor, 
	  Node<NodeData, LinkData> destinationNode, int actionStep) {
		for (Link<NodeData, LinkData> link : predecessor.getOutgoingLinks()) {
			if (link.getDestination().equals(destinationNode) && 
			    (link.getObject().getWaitedStep() == actionStep)) {
				return true;
			}
		}
		
		return false;
	}

	private void getEnabledSteps(final int step) {
		enabledSteps.clear();
		
		if (step < 0) {
			// Starts with every step enabled and removes each step some earlier step blocks; with
			// only [0][1] set among three steps, 0 and 2 stay enabled.
			enabledSteps.set(0, sequence.size());
			boolean[] dependencies;
			
			for (int i = 0; i < sequence.size(); i++) {
				dependencies = this.dependencies[i];
				
				for (int j = i + 1; j < sequence.size(); j++) {
					if (dependencies[j]) {
						enabledSteps.clear(j);
					}
				}
			}
			
			return;
		}
		
		boolean[] dependencies = this.dependencies[step];
		
		for (int i = 0; i < sequence.size(); i++) {
			if (dependencies[i]) {
				enabledSteps.set(i);
			}
		}
	}

	private void reset() {
		sequence.clear();
		unprocessed.clear();
		enabledSteps.clear();
		searchGraph.clear();
		executionGraphNodes.clear();
		
		// Cleared in place, so a matrix enlarged by createTree keeps its size for later calls.
		for (int i = 0; i < dependencies.length; i++) {
			Arrays.fill(dependencies[i], false);
		}
	}

	@Override
  public synchronized Tree<Integer, Integer> refineGraph(List<Integer> sequence,
      DomainModel<?> domain) {
		try {
			// The caller's elements are copied into the field, which reset later clears without
			// touching the caller's list.
			this.sequence.addAll(sequence);
			
			return createTree(domain);		
		}
		finally {
			reset();
		}
  }
}
