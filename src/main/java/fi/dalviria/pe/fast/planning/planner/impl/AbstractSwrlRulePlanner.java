package fi.dalviria.pe.fast.planning.planner.impl;

import com.hp.hpl.jena.vocabulary.RDF;

import fi.dalviria.pe.fast.ontologyexplorer.util.OWLUtility;
import fi.dalviria.pe.fast.ontologyexplorer.util.OwlModel;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.model.Rule;
import fi.dalviria.pe.fast.orchestrationtools.util.graph.Graph;
import fi.dalviria.pe.fast.orchestrationtools.util.graph.Link;
import fi.dalviria.pe.fast.orchestrationtools.util.graph.Node;
import fi.dalviria.pe.fast.orchestrationtools.util.graph.impl.Tree;
import fi.dalviria.pe.fast.orchestrationtools.util.graph.impl.basic.BasicGraph;
import fi.dalviria.pe.fast.orchestrationtools.util.graph.impl.graphical.GraphicalGraph;
import fi.dalviria.pe.fast.orchestrationtools.util.graph.impl.graphical.GraphicalNode;
import fi.dalviria.pe.fast.orchestrationtools.util.graph.util.GraphUtility;
import fi.dalviria.pe.fast.orchestrationtools.utilities.string.StringUtility;
import fi.dalviria.pe.fast.planning.DefaultVariableBinding;
import fi.dalviria.pe.fast.planning.Expression;
import fi.dalviria.pe.fast.planning.ExpressionLanguage;
import fi.dalviria.pe.fast.planning.Plan;
import fi.dalviria.pe.fast.planning.PlanningProblem;
import fi.dalviria.pe.fast.planning.ProblemLanguage;
import fi.dalviria.pe.fast.planning.StringBasedPlan;
import fi.dalviria.pe.fast.planning.VariableBinding;
import fi.dalviria.pe.fast.planning.model.graph.PlanLinkData;
import fi.dalviria.pe.fast.planning.model.graph.PlanNodeData;
import fi.dalviria.pe.fast.planning.planner.ConcreteRule;
import fi.dalviria.pe.fast.planning.planner.DomainModel;
import fi.dalviria.pe.fast.planning.planner.Goal;
import fi.dalviria.pe.fast.planning.planner.OperatorAtom;
import fi.dalviria.pe.fast.planning.planner.PlanningOperator;
import fi.dalviria.pe.fast.planning.planner.Value;
import fi.dalviria.pe.fast.planning.planner.Variable;
import fi.dalviria.pe.fast.planning.planner.impl.refiner.ActionGraphRefiner;
import fi.dalviria.pe.fast.planning.planner.impl.refiner.bfs.ActionGraphRefinerBFS;
import fi.dalviria.pe.fast.planning.planner.util.DefaultStatement;
import fi.dalviria.pe.fast.planning.planner.util.Statement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Logger;

/**
 * Basic functionality for a SWRL rule planner.
 *
 * @param <E>
 *            the type used internally by the algorithm to represent state data
 */
public abstract class AbstractSwrlRulePlanner<E> extends SwrlRulePlanner {

    private static final Logger LOGGER = Logger.getLogger(AbstractSwrlRulePlanner.class.getPackage().getName());

    private static final Collection<ProblemLanguage> PROBLEM_LANGUAGES =
            Arrays.asList(ProblemLanguage.OWL_SWRL);

    /**
     * Marks a non-existent value in a table.
     */
    private static final int UNSPECIFIED_VALUE = -1;

    /**
     * The maximum number of nodes allowed.
     */
    protected static final int MAX_NODE_COUNT = 500_000;

    /**
     * The maximum number fo nodes that can visualized.
     */
    private static final int MAX_VISUALIZABLE_NODE_COUNT;

    private static final double NODE_MEMORY_FACTOR = 640_000.0;

    static {
        // maxMemory can be Long.MAX_VALUE when there is no limit, and then the int cast gives a
        // meaningless count.
        long maxMemory = Runtime.getRuntime().maxMemory();
        // Each visualized node is budgeted about 640,000 bytes of heap; for example, a 2 GiB heap
        // allows about 3,355 nodes.
        MAX_VISUALIZABLE_NODE_COUNT = (int) (maxMemory / NODE_MEMORY_FACTOR);
    }

    /**
     * The domain model.
     */
    private DomainModel<OwlModel> domainModel = new NumericDomainModel();

    /**
     * Whether the planning algorithm can execute.
     */
    private boolean running;

    /**
     * Whether the node limit has been exceeded. This prevents more than one wrnings of exceeding the limit.
     */
    private boolean nodeLimitExceeded;

    /**
     * A BitSet used to store the current values of the working memory.
     */
    private BitSet workingMemory;

    /**
     * The problem currently being solved.
     */
    private SWRLPlanningProblem swrlProblem;

    /**
     * The index of the found end node.
     */
    private int searchEndNodeIndex;

    /**
     * A hash set used to store all the encountered nodes as objects.
     */
    private HashSet<E> encounteredNodes = new HashSet<>(MAX_NODE_COUNT);

    /**
     * A list used as a look-up table. This reuses node data objects, preventing object re-allocation.
     */
    private List<E> nodeArray = new ArrayList<>(MAX_NODE_COUNT);

    /**
     * An array that stores node depth at corresponding indices.
     */
    private int[] nodeDepths = new int[MAX_NODE_COUNT];

    /**
     * The current number of encountered nodes.
     */
    private int nodeCount;

    /**
     * An array that stores the last found previous node in a shortest path found to each node. The fields hold node
     * indices.
     */
    private int[] predecessorNodes = new int[1 + MAX_NODE_COUNT];

    /**
     * An array the stores the index of a rule used to reach the node from the field in {@link #predecessorNodes
     * predecessorNodes}.
     */
    private int[] linkRules = new int[1 + MAX_NODE_COUNT];

    /**
     * Unprocessed nodes.
     */
    private Deque<Integer> unprocessedNodes =
            new LinkedList<>();

    /**
     * Whether the initial state preprocessor can be used with the current domain model.
     */
    private boolean preprocessing;

    /**
     * A visualization of the state space.
     */
    private GraphicalGraph<ResultNodeData, ResultEdgeData> stateSpaceGraph;

    /**
     * The start node of the visualizable state space graph.
     */
    private GraphicalNode<ResultNodeData, ResultEdgeData> searchStartNode;

    /**
     * The end node of the visualizable state space graph.
     */
    private GraphicalNode<ResultNodeData, ResultEdgeData> searchEndNode;

    /**
     * Whether concurrent actions are allowed.
     */
    private boolean concurrencyEnabled;

    /**
     * The search depth reached in the search.
     */
    private int searchDepth;

    /**
     * A refiner used to refine the sequential action graph into a tree-like execution structure.
     */
    private ActionGraphRefiner actionGraphRefiner = new ActionGraphRefinerBFS();

    /**
     * Utility methods for graphs.
     */
    private GraphUtility<Integer, Integer> graphUtility = new GraphUtility<>();

    /**
     * A helper string builder used to build conditions and effects.
     */
    private StringBuilder stringBuilder = new StringBuilder();

    /**
     * Namespaces used in conditions and effects.
     */
    private Map<String, String> namespaces = new TreeMap<>();

    /**
     * Namespace prefixes used in conditions and effects.
     */
    private Map<String, String> namespacePrefixes = new HashMap<>();

    /**
     * A converter that converts SWRL rules into a set of planning operators.
     */
    private SwrlToPlanningConverter swrlPlanningConverter = new SwrlToPlanningConverter();

    /**
     * Constructor.
     */
    public AbstractSwrlRulePlanner() {

        // BitSet grows as needed, so 10000 is only a starting size, not a limit on the number of
        // statements.
        workingMemory = new BitSet(10000);
    }

    /**
     * Initializes the planner.
     *
     * @param swrlProblem
     *            the problem
     */
    protected void initialize(SWRLPlanningProblem swrlProblem) {

        long initStart = System.currentTimeMillis();
        LOGGER.info("Initializing planner...");

        Goal goal = swrlProblem.getGoal();
        Goal restriction = swrlProblem.getRestriction();
        OwlModel model = swrlProblem.getOntModel();
        Collection<Rule> ruleDefinitions = swrlProblem.getRules();

        List<PlanningOperator<OperatorAtom>> operators = swrlPlanningConverter.convertSwrlRules(ruleDefinitions);

        domainModel.initialize(model, goal, restriction, operators);

        long initEnd = System.currentTimeMillis();
        LOGGER.info("Planner initialized in " + (initEnd - initStart) + " milliseconds.");
    }

    /**
     * Resets all objects used by the planning algorithm.
     */
    protected void reset() {

        searchEndNodeIndex = UNSPECIFIED_VALUE;

        if (domainModel != null) {
            domainModel.reset();
        }

        encounteredNodes.clear();
        nodeCount = 0;
        searchDepth = 0;
        unprocessedNodes.clear();
        clearResults();
    }

    /**
     * Checks whether the goal has been reached using the current value of {@link #workingMemory
     * workingMemory}.
     *
     * @param state
     *            the BitSet to check
     * @return {@code true} if at least one goal condition matches the current values in {@link #workingMemory
     *         workingMemory}, {@code false}
     *         otherwise.
     */
    protected boolean checkGoal(BitSet state) {

        /*
         * We check all goal conditions simultaneously.
         */
        return getDomainModel().getGoals().parallelStream().anyMatch(goal -> (goal.appliesTo(workingMemory)));
    }

    /**
     * Checks whether all restrictions have been met using the current value of {@link #workingMemory workingMemory}.
     *
     * @param state
     *            the BitSet to check
     * @return {@code true} if all restriction conditions match the current values in {@link #workingMemory
     *         workingMemory}, {@code false}
     *         otherwise.
     */
    protected boolean checkRestriction(BitSet state) {

        List<ConcreteRule> restrictions = getDomainModel().getRestrictions();

        if (restrictions.isEmpty()) {
            return true;
        }

        /*
         * We check the restriction conditions in parallel.
         */
        return restrictions.parallelStream().allMatch(restriction -> (restriction.appliesTo(
                workingMemory)));
    }

    /**
     * Registers a new node in the results. This is called by concrete subclasses.
     *
     * @param newData
     *            the node data to register
     * @return the index of the node, or {@code UNSPECIFIED_VALUE} if a node is not created
     */
    protected int registerNodeData(E newData) {

        // Once the limit is reached every later call returns UNSPECIFIED_VALUE without touching
        // the set, so the arrays sized by MAX_NODE_COUNT are never indexed out of range.
        if (getNodeCount() >= MAX_NODE_COUNT) {

            // The flag makes the severe message appear only once per run; clearResults resets it.
            if (!nodeLimitExceeded) {
                LOGGER.severe("Trying to create node number " + getNodeCount()
                        + "! Maximum number of nodes is " + MAX_NODE_COUNT + "!");
            }

            nodeLimitExceeded = true;
            return UNSPECIFIED_VALUE;
        }

        // A state already seen is rejected here, which is what keeps the search from revisiting
        // states; this relies on E implementing equals and hashCode over the state contents.
        boolean isNew = encounteredNodes.add(newData);

        if (!isNew) {
            return UNSPECIFIED_VALUE;
        }

        // Index is the set size minus one, so indices run 0, 1, 2... in discovery order; this
        // matches nodeCount only while no other code adds to encounteredNodes directly.
        int newIndex = encounteredNodes.size() - 1;

        // A new node is one level deeper than the node currently being expanded, so subclasses
        // must set searchDepth to the depth of that node before creating its successors.
        nodeDepths[newIndex] = searchDepth + 1;

        nodeCount++;

        /*
         * Return the index of the new node.
         */
        return newIndex;
    }

    /**
     * Returns the nodes encountered so far by this planner.
     *
     * @return the nodes encountered so far by this planner
     */
    protected HashSet<E> getEncounteredNodes() {

        return encounteredNodes;
    }

    /**
     * @return the searchDepth
     */
    protected int getSearchDepth() {

        return searchDepth;
    }

    /**
     * @param searchDepth
     *            the searchDepth to set
     */
    protected void setSearchDepth(int searchDepth) {

        this.searchDepth = searchDepth;
    }

    /**
     * Returns the search depth of a node.
     *
     * @param nodeIndex
     *            the index of a node
     * @return the search depth of a node
     */
    protected int getNodeDepth(int nodeIndex) {

        return nodeDepths[nodeIndex];
    }

    /**
     * Registers the inference of the end node.
     *
     * @param sourceIndex
     *            the index of the previous node in the shortest path
     * @param destinationIndex
     *            the index of the end node in the shortest path found
     * @param ruleIndex
     *            the index to the rule that inferred the end node from the predecessor
     */
    private void registerLink(int sourceIndex, int destinationIndex, int ruleIndex) {

        predecessorNodes[destinationIndex] = sourceIndex;
        linkRules[destinationIndex] = ruleIndex;
    }

    /**
     * Returns the node data of the node with the given index.
     *
     * @param nodeIndex
     *            the index of the node
     * @return the node data object of the node
     */
    protected E getNodeData(int nodeIndex) {

        return nodeArray.get(nodeIndex);
    }

    /**
     * Returns the number of nodes in the evolution of the working memory.
     *
     * @return the number of nodes in the evolution of the working memory
     */
    protected int getNodeCount() {

        return nodeCount;
    }

    /**
     * Checks whether the goal has been reached using the current value of {@link #workingMemory workingMemory}.
     *
     * @return {@code true} if at least one goal condition matches the current values in {@link #workingMemory
     *         workingMemory},
     *         {@code false} otherwise.
     */
    protected abstract boolean checkGoal();

    /**
     * Returns the currently registered variable bindings mapped to rule instances.
     *
     * @return a mapping from instance names to variable bindings
     */
    protected Map<String, VariableBinding<Variable, Value>> getVariableBindingMapping() {

        // Integer binding values are indices into the domain model object names, which are
        // resolved to names here for display.
        Map<String, VariableBinding<Variable, Value>> resultMap = new HashMap<>();

        for (Map.Entry<String, VariableBinding<Variable, Integer>> entry
                : this.domainModel.getVariableBindingMapping().entrySet()) {

            DefaultVariableBinding binding = new DefaultVariableBinding();

            for (Variable variable : entry.getValue().getVariables()) {
                binding.setValue(variable,
                        new Value(domainModel.getObjectNames()[entry.getValue().getValue(variable)]));
            }

            resultMap.put(entry.getKey(), binding);
        }

        return resultMap;
    }

    @Override
    public StringBasedPlan solve(PlanningProblem problem) {

        stateSpaceGraph = null;
        searchStartNode = null;
        searchEndNode = null;

        try {
            long planStart = System.currentTimeMillis();

            ProblemLanguage problemLanguage = problem.getLanguage();
            StringBasedPlan solutionPlan = null;

            if (!getSupportedLanguages().contains(problemLanguage)) {
                throw new IllegalArgumentException("Unsupported problem language " + problemLanguage + "!");
            }

            // The cast relies on every problem in the only supported language, OWL_SWRL, being a
            // SWRLPlanningProblem; any other class causes a ClassCastException.
            swrlProblem = (SWRLPlanningProblem) problem;

            initialize(swrlProblem);

            if (isPreprocessing()) {
                domainModel.preprocess();

                /*
                 * We need to recalculate the initial state if preprocessing was done and add the statements
                 */
                workingMemory.clear();
                workingMemory.or(domainModel.getInitialState());
            }

            // With no goals the search is skipped and the result is null, yet the state space
            // graph can still be built.
            if (!domainModel.getGoals().isEmpty()) {
                solutionPlan = performSearch();
                long planEnd = System.currentTimeMillis();

                boolean success = (solutionPlan != null);
                String message = String.format(
                        "Planning success %b in %d milliseconds. The state space graph contains %d nodes.",
                        success, (planEnd - planStart), getNodeCount());

                LOGGER.info(message);
            }

            if (isBuildStatespaceGraph()) {
                buildStateSpaceGraph();
            }

            return solutionPlan;
        } finally {
            // reset runs even on failure, so the next solve starts from empty search tables; the
            // state space graph fields are kept for the getters.
            reset();
        }
    }

    /**
     * Generates a "solution plan" of actions for a certain state machine, including all rules.
     *
     * @param model
     *            the state machine to analyze
     * @return the resulting plan
     */
    public Plan solve(DomainModel<OwlModel> model) {

        stateSpaceGraph = null;
        searchStartNode = null;
        searchEndNode = null;

        // The planner's own model is kept here and restored in the finally block, so that the
        // model passed in is only used for this call.
        DomainModel<OwlModel> myModel = this.domainModel;

        try {
            long planStart = System.currentTimeMillis();

            this.domainModel = model;

            /*
             * Model initialization.
             */
            this.domainModel.initialize();

            if (isPreprocessing()) {
                this.domainModel.preprocess();

                /*
                 * We need to recalculate the initial state if preprocessing was done and add the statements
                 */
                workingMemory.clear();
                workingMemory.or(this.domainModel.getInitialState());
            }

            StringBasedPlan solutionPlan = null;

            if (!this.domainModel.getGoals().isEmpty()) {
                solutionPlan = performSearch();
                long planEnd = System.currentTimeMillis();

                boolean success = (solutionPlan != null);
                String message = String.format(
                        "Planning success %b in %d milliseconds. The state space graph contains %d nodes.",
                        success, (planEnd - planStart), getNodeCount());

                LOGGER.info(message);
            }

            if (isBuildStatespaceGraph()) {
                buildStateSpaceGraph();
            }

            return solutionPlan;
        } finally {
            // reset is called before the model is restored, so clearResults reads its initial
            // state from the model passed in to this call.
            reset();
            this.domainModel = myModel;
        }
    }

    protected void setSearchStartNode(Node<ResultNodeData, ResultEdgeData> searchStartNode) {

        // Does nothing by default
    }

    /**
     * Sets the search end node.
     *
     * @param nodeId
     *            the id of the best found final or deadlocking node
     */
    protected void setSearchEndNode(int nodeId) {

        this.searchEndNodeIndex = nodeId;
    }

    /**
     * Builds a visualizable state space graph. The statements on states are shortened statement strings with
     * variables replaced as values.
     *
     * @return the resulting graph
     */
    protected GraphicalGraph<ResultNodeData, ResultEdgeData> buildStateSpaceGraph() {

        int nodeCount = getNodeCount();

        // Only the first nodes are drawn, and that is enough, because with breadth-first numbering
        // they form a prefix of the search.
        if (nodeCount > MAX_VISUALIZABLE_NODE_COUNT) {
            LOGGER.warning("Graph size is " + nodeCount
                    + ". Visualizing only the first " + MAX_VISUALIZABLE_NODE_COUNT + " nodes.");
        } else {
            LOGGER.info("The graph has " + nodeCount + " nodes.");
        }

        GraphicalGraph<ResultNodeData, ResultEdgeData> resultGraph = new GraphicalGraph<>();

        /*
         * The variable binding mapping stores the mapping of rules to the variable bindings created for them.
         */
        Map<String, VariableBinding<Variable, Value>> variableBindingMapping = getVariableBindingMapping();

        /*
         * We initialize string representations for all statements.
         */
        String[] statementStrings = new String[domainModel.getNumberOfStatements()];

        for (int i = 0; i < domainModel.getNumberOfStatements(); i++) {
            statementStrings[i] = domainModel.getStatementString(i);
        }

        /*
         * We push all created nodes into the results graph and also store them in a list which we will need when
         * creating relationships between the nodes.
         */
        List<Node<ResultNodeData, ResultEdgeData>> newNodes = new ArrayList<>(nodeCount);

        boolean firstNode = true;

        int visualizableNodeCount = Math.min(nodeCount, MAX_VISUALIZABLE_NODE_COUNT);

        for (int nodeId = 0; nodeId < visualizableNodeCount; nodeId++) {

            E nodeData = getNodeData(nodeId);

            ResultNodeData nodeObject = createResultNodeData(nodeData);

            GraphicalNode<ResultNodeData, ResultEdgeData> newNode = resultGraph.addNode(nodeObject);

            newNodes.add(newNode);

            if (firstNode) {
                searchStartNode = newNode;
                firstNode = false;
            }

            // searchEndNode stays null if the end node index lies beyond the visualized range.
            if (this.searchEndNodeIndex == nodeId) {
                searchEndNode = newNode;
            }
        }

        // Starts at 1 because node 0 is the start and has no predecessor. Each source index is
        // smaller than its destination index, so it always falls inside the visualized range.
        for (int destinationIndex = 1; destinationIndex < visualizableNodeCount; destinationIndex++) {

            int sourceIndex = predecessorNodes[destinationIndex];
            int ruleIndex = linkRules[destinationIndex];

            Node<ResultNodeData, ResultEdgeData> newSource = newNodes.get(sourceIndex);
            Node<ResultNodeData, ResultEdgeData> newDestination = newNodes.get(destinationIndex);
            ResultEdgeData newEdgeData = new ResultEdgeData();

            String generatedName = domainModel.getRules().get(ruleIndex).getName();
            String ruleSchemaName = domainModel.getRuleMapping().get(generatedName);

            VariableBinding<Variable, Value> variableBinding = variableBindingMapping.get(generatedName);

            newEdgeData.setRule(ruleSchemaName);
            newEdgeData.setVariableBinding(variableBinding);

            resultGraph.addLink(newSource, newDestination, newEdgeData);
        }

        setStateSpaceGraph(resultGraph);

        return resultGraph;
    }

    /**
     * Updates the working memory to match the given state vector.
     *
     * @param changedValues
     *            the indices of variables whose values differ from the initial state
     */
    protected void updateWorkingMemory(int[] changedValues) {

        // The working memory is rebuilt from the initial state every time, so a stale state from
        // an earlier node never leaks into this one.
        workingMemory.clear();
        workingMemory.or(domainModel.getInitialState());

        for (int i : changedValues) {
            // Each listed index is flipped relative to the initial state, so an index that appears
            // twice cancels itself out.
            workingMemory.flip(i);
        }
    }

    /**
     * Updates the working memory to match the given state vector.
     *
     * @param changedValues
     *            the variables whose values differ from the initial state
     */
    protected void updateWorkingMemory(BitSet changedValues) {

        workingMemory.clear();
        workingMemory.or(domainModel.getInitialState());

        // XOR with the initial state gives the same result as the int[] overload, with a set bit
        // meaning that the statement differs from the initial state.
        workingMemory.xor(changedValues);
    }

    /**
     * Returns the current working memory.
     *
     * @return the current working memory
     */
    protected BitSet getWorkingMemory() {

        return workingMemory;
    }

    /**
     * Applies the rule with the given index once to the current working memory.
     *
     * @param rule
     *            the index of the rule
     * @param forward
     *            if {@code true}, the rule is only applied if it applies to the current working memory; otherwise it
     *            is applied without checking
     * @return {@code true} if the rule could be applied, {@code false} if not
     */
    protected boolean applyRule(int rule, boolean forward) {
        return applyRule(rule, forward, false);
    }

    /**
     * Applies the rule with the given index once to the current working memory.
     *
     * @param ruleId
     *            the index of the rule
     * @param forward
     *            if {@code true}, the rule is only applied if it applies to the current working memory; otherwise it
     *            is applied without checking
     * @param relaxed
     *            whether relaxation is being applied
     * @return {@code true} if the rule could be applied, {@code false} if not
     */
    protected boolean applyRule(int ruleId, boolean forward, boolean relaxed) {

        ConcreteRule rule = this.getDomainModel().getRules().get(ruleId);

        // With forward set to false the rule is applied even when its antecedents do not hold,
        // which backward or relaxed searches rely on.
        if (forward && !rule.appliesTo(workingMemory)) {
            return false;
        }

        rule.apply(workingMemory, relaxed);

        return true;
    }

    /**
     * Registers a new node to the global result object.
     *
     * @param sourceNodeId
     *            the id of the preceding node, or {@link #UNSPECIFIED_VALUE UNSPECIFIED_VALUE} if the preceding node
     *            is unknown
     * @param ruleId
     *            the id of the transforming rule
     * @return {@code true} if a new node was created, {@code false} if not
     */
    protected boolean createNode(int sourceNodeId, int ruleId) {

        E newData = null;

        // Node data objects below nodeArray.size() are reused from an earlier run instead of being
        // allocated again; nodeArray is never cleared, so slot nodeCount is always free for reuse.
        if (nodeCount < nodeArray.size()) {

            E dataRecord = nodeArray.get(nodeCount);
            // When the new state is a duplicate, the recycled record stays in nodeArray at slot
            // nodeCount and is simply overwritten by the next call.
            newData = createNodeDataVector(dataRecord);

        } else {
            newData = createNodeDataVector(null);
            // The object is appended before registration, so nodeArray keeps one extra entry when
            // the state turns out to be a duplicate; that entry is reused by the next createNode
            // call.
            nodeArray.add(newData);
        }

        int newNodeId = registerNodeData(newData);

        if (newNodeId >= 0) {

            /*
             * New node ids are added to the front of the deque and taken from its back, so the deque acts as a FIFO
             * queue.
             */
            unprocessedNodes.addFirst(newNodeId);

            // The start node is created with a negative source, so it keeps predecessor
            // UNSPECIFIED_VALUE, and that value ends every backward walk over predecessorNodes.
            if (sourceNodeId >= 0) {
                // Only the first path to reach a node is recorded, because later arrivals are
                // rejected as duplicates; with FIFO expansion this is a shortest path in rule
                // applications.
                registerLink(sourceNodeId, newNodeId, ruleId);
            }

            return true;
        }

        return false;
    }

    /**
     * Returns the index of the first node which has not been processed.
     *
     * @return the index of the first node which has not been processed, or {@link #UNSPECIFIED_VALUE
     *         UNSPECIFIED_VALUE} if all added nodes have been processed
     */
    protected int getFirstUnprocessed() {

        // Taking from the back while createNode adds to the front gives breadth-first order;
        // swapping either end turns the search into depth-first.
        Integer unprocessed = unprocessedNodes.pollLast();

        if (unprocessed == null) {
            return UNSPECIFIED_VALUE;
        }

        return unprocessed.intValue();
    }

    /**
     * Returns the list of unprocessed node data objects.
     *
     * @return the list of unprocessed node data objects
     */
    protected Deque<Integer> getUnprocessedNodes() {

        return unprocessedNodes;
    }

    /**
     * Returns the array holding link rule indices.
     *
     * @return the array holding link rule indices
     */
    protected int[] getLinkRules() {

        return linkRules;
    }

    /**
     * Creates a node data object holding a derivative of the current value in the working memory.
     *
     * @param dataRecord
     *            an existing object to recycle, or {@code null}
     * @return the node data object holding the new state
     */
    protected abstract E createNodeDataVector(E dataRecord);

    /**
     * Creates a plan from a path obtained by the search method {@link #performSearch()}.
     *
     * @param endNode
     *            the index of the node at the end of the found path
     * @param followIncomingLinks
     *            whether to start from an end node and follow the path backward; if {@code false}, the path is followed
     *            from a state with properties not met by the goal back to a state with properties that also met by the
     *            goal
     * @return the resulting plan
     */
    protected StringBasedPlan constructPlan(int endNode, boolean followIncomingLinks) {

        StringBasedPlan plan = new StringBasedPlan(swrlProblem);

        Tree<PlanNodeData, PlanLinkData> graph = composePlanTree(endNode, followIncomingLinks);

        plan.setPlanGraph(graph.getGraph(), graph.getRoot());

        Expression[] conditions = composeConditions(endNode, followIncomingLinks);

        plan.setPrecondition(conditions[0]);
        plan.setEffect(conditions[1]);

        return plan;
    }

    /**
     * Fills in the precondition and effect of a plan.
     *
     * @param endNode
     *            the end node of the plan being analyzed
     * @param followIncomingLinks
     *            {@code true} if the search started from the goal and progressed backwards; {@code false} if it was
     *            the other way
     * @return a size-two array where
     *         <ul>
     *         <li>[0] holds the precondition</li>
     *         <li>[1] holds the effect</li>
     *         </ul>
     */
    private Expression[] composeConditions(int endNode, boolean followIncomingLinks) {

        Expression[] result = new Expression[2];

        BitSet positiveConditions = new BitSet();
        BitSet negativeConditions = new BitSet();

        BitSet positiveEffects = new BitSet();
        BitSet negativeEffects = new BitSet();

        // Walks from the end node back to the start node, which is the only node whose predecessor
        // stays UNSPECIFIED_VALUE after clearResults.
        for (int currentNode = endNode; predecessorNodes[currentNode] >= 0;
                currentNode = predecessorNodes[currentNode]) {

            int rule = linkRules[currentNode];
            ConcreteRule concreteRule = domainModel.getRules().get(rule);

            /*
             * We add and remove conditions according to whether they have already been added as effects of a preceding
             * rule.
             */
            positiveConditions.or(concreteRule.getPositiveAntecedents());

            // A statement that a rule both adds and removes ends up as a negative effect, not a
            // positive one.
            BitSet rulePositiveEffects = (BitSet) concreteRule.getPositiveConsequents().clone();
            rulePositiveEffects.andNot(concreteRule.getNegativeConsequents());
            BitSet ruleNegativeEffects = (BitSet) concreteRule.getNegativeConsequents().clone();

            if (followIncomingLinks) {
                // The walk runs from the last rule to the first, so an effect already gathered
                // from a later rule takes precedence over this earlier rule.
                rulePositiveEffects.andNot(negativeEffects);
                ruleNegativeEffects.andNot(positiveEffects);
            } else {
                // The walk runs from the first rule to the last, so this later rule overrides
                // the effects already gathered.
                positiveEffects.andNot(ruleNegativeEffects);
                negativeEffects.andNot(rulePositiveEffects);
            }

            positiveEffects.or(rulePositiveEffects);
            negativeEffects.or(ruleNegativeEffects);

            negativeConditions.or(concreteRule.getNegativeAntecedents());
            negativeConditions.andNot(concreteRule.getNegativeConsequents());

            // Removing only this rule's own positive consequents keeps conditions that an earlier
            // rule in the chain had already produced.
            positiveConditions.andNot(concreteRule.getPositiveConsequents());

        }

        String condition = buildCondition(positiveConditions, negativeConditions);
        String effect = buildEffect(positiveEffects, negativeEffects);

        result[0] = new Expression(ExpressionLanguage.SPARQL, condition);
        result[1] = new Expression(ExpressionLanguage.SPARQL, effect);

        return result;
    }

    /**
     * Builds a condition from the positive and negative condition statements.
     *
     * @param positiveConditions
     *            the positive condition statements, as BitSet indices
     * @param negativeConditions
     *            the negative condition statements, as BitSet indices
     * @return a SPARQL ASK query to be used as a condition
     */
    private synchronized String buildCondition(BitSet positiveConditions, BitSet negativeConditions) {

        try {

            for (int i = positiveConditions.nextSetBit(0); i >= 0; i = positiveConditions.nextSetBit(i + 1)) {
                readNamespaces(i);
            }

            for (int i = negativeConditions.nextSetBit(0); i >= 0; i = negativeConditions.nextSetBit(i + 1)) {
                readNamespaces(i);
            }

            // PREFIX lines must come before the query body, so every namespace is collected in the
            // two loops above before any statement is written.
            writeNamespaces();

            stringBuilder.append("ASK {");
            stringBuilder.append(StringUtility.NEW_LINE);

            for (int i = positiveConditions.nextSetBit(0); i >= 0; i = positiveConditions.nextSetBit(i + 1)) {
                writeStatement(i, true);
            }

            for (int i = negativeConditions.nextSetBit(0); i >= 0; i = negativeConditions.nextSetBit(i + 1)) {
                writeStatement(i, false);
            }

            stringBuilder.append("}");

            return stringBuilder.toString();

        } finally {
            /*
             * We prepare the builder for the next query.
             */
            stringBuilder.setLength(0);
            namespaces.clear();
            namespacePrefixes.clear();
        }
    }

    /**
     * Builds an effect from the positive and negative effect statements.
     *
     * @param positiveEffects
     *            the positive effect statements, as BitSet indices
     * @param negativeEffects
     *            the negative effect statements, as BitSet indices
     * @return a SPARQL DELETE-INSERT-WHERE query to be used as an effect
     */
    private synchronized String buildEffect(BitSet positiveEffects, BitSet negativeEffects) {

        try {

            for (int i = positiveEffects.nextSetBit(0); i >= 0; i = positiveEffects.nextSetBit(i + 1)) {
                readNamespaces(i);
            }

            for (int i = negativeEffects.nextSetBit(0); i >= 0; i = negativeEffects.nextSetBit(i + 1)) {
                readNamespaces(i);
            }

            writeNamespaces();

            stringBuilder.append("DELETE {");
            stringBuilder.append(StringUtility.NEW_LINE);

            // A negative effect becomes a plain triple inside DELETE, so it is written as positive
            // and not wrapped in NOT EXISTS.
            for (int i = negativeEffects.nextSetBit(0); i >= 0; i = negativeEffects.nextSetBit(i + 1)) {
                writeStatement(i, true);
            }

            stringBuilder.append("}");
            stringBuilder.append(StringUtility.NEW_LINE);
            stringBuilder.append("INSERT {");
            stringBuilder.append(StringUtility.NEW_LINE);

            for (int i = positiveEffects.nextSetBit(0); i >= 0; i = positiveEffects.nextSetBit(i + 1)) {
                writeStatement(i, true);
            }

            stringBuilder.append("}");
            stringBuilder.append(StringUtility.NEW_LINE);
            // An empty WHERE makes the update unconditional, because the precondition is carried
            // as a separate ASK expression.
            stringBuilder.append("WHERE {}");

            return stringBuilder.toString();

        } finally {
            /*
             * We prepare the builder for the next query.
             */
            stringBuilder.setLength(0);
            namespaces.clear();
            namespacePrefixes.clear();
        }
    }

    /**
     * Writes a statement using the prefixes in <code>namespace</code> and <code>namespacePrefixes</code>.
     *
     * @param i
     *            the index of the statement to write
     * @param positive
     *            whether it is positive or negative
     */
    private void writeStatement(int i, boolean positive) {

        // A statement array holds the predicate at [0], the subject at [1] and the object at [2],
        // with names looked up in separate predicate and object tables. A class statement has no
        // object (-1 at [2]): it is written as subject rdf:type class.
        int[] statement = domainModel.getStatements()[i];
        String subjectString = domainModel.getObjectNames()[statement[1]];
        String predicateString = statement[2] < 0 ? RDF.type.getURI() : domainModel.getPredicateNames()[statement[0]];
        String objectString = statement[2] < 0 ? domainModel.getPredicateNames()[statement[0]] : domainModel.getObjectNames()[statement[2]];

        if (!positive) {
            stringBuilder.append("NOT EXISTS {");
        }

        writePrefixedName(subjectString);
        stringBuilder.append(" ");
        writePrefixedName(predicateString);
        stringBuilder.append(" ");
        writePrefixedName(objectString);

        stringBuilder.append(" .");

        if (!positive) {
            stringBuilder.append("}");
        }

        stringBuilder.append(StringUtility.NEW_LINE);
    }

    /**
     * Writes a URI as a prefixed name.
     *
     * @param uri
     *            the URI to write
     */
    private void writePrefixedName(String uri) {

        String namespace = OWLUtility.getNamespace(uri);
        String prefix = namespacePrefixes.get(namespace);
        String localName = uri.substring(namespace.length());

        // This needs readNamespace to have been called on the same URI first; otherwise prefix is
        // null and the output reads "null:".
        stringBuilder.append(prefix);
        stringBuilder.append(":");
        stringBuilder.append(localName);
    }

    /**
     * Writes all the namespace prefixes currently in the hashmaps.
     */
    private void writeNamespaces() {

        for (Map.Entry<String, String> namespace : namespacePrefixes.entrySet()) {

            String prefix = namespace.getValue();
            String namespaceUri = namespace.getKey();

            stringBuilder.append("PREFIX ");
            stringBuilder.append(prefix);
            stringBuilder.append(": <");
            stringBuilder.append(namespaceUri);
            stringBuilder.append(">");
            stringBuilder.append(StringUtility.NEW_LINE);
        }
    }

    /**
     * Reads the namespaces in a statement.
     *
     * @param i
     *            the index of the statement to read
     */
    private void readNamespaces(int i) {

        int[] statement = domainModel.getStatements()[i];
        String subjectString = domainModel.getObjectNames()[statement[1]];
        String predicateString = statement[2] < 0 ? RDF.type.getURI() : domainModel.getPredicateNames()[statement[0]];
        String objectString = statement[2] < 0 ? domainModel.getPredicateNames()[statement[0]] : domainModel.getObjectNames()[statement[2]];

        readNamespace(subjectString);
        readNamespace(predicateString);
        readNamespace(objectString);
    }

    /**
     * Reads namespaces in a string.
     *
     * @param subjectString
     *            the string to read
     */
    private void readNamespace(String subjectString) {

        String namespace = OWLUtility.getNamespace(subjectString);
        // The namespace is the prefix of the URI that OWLUtility.getNamespace returns;
        // writePrefixedName later cuts exactly that many characters off the URI to get the local
        // name.
        String prefix = namespacePrefixes.get(namespace);

        if (prefix == null) {

            // Numbering starts at the count of prefixes already in use plus one. For example, with
            // two namespaces taken it tries ns3 and keeps stepping until it finds a name that is
            // not in use.
            int number = namespaces.size();

            do {
                number++;
                prefix = "ns" + number;
            } while (namespaces.containsKey(prefix));

            namespaces.put(prefix, namespace);
            namespacePrefixes.put(namespace, prefix);
        }
    }

    /**
     * Creates a plan tree using the default settings of the planner.
     *
     * @param endNode
     *            the index of the node at the end of the found path
     * @param followIncomingLinks
     *            whether to start from an end node and follow the path backward; if {@code false}, the path is followed
     *            from a state with properties not met by the goal back to a state with properties that also met by the
     *            goal
     * @return the constructed plan tree
     */
    private Tree<PlanNodeData, PlanLinkData> composePlanTree(int endNode, boolean followIncomingLinks) {
        return composePlanTree(endNode, followIncomingLinks, isConcurrencyEnabled());
    }

    /**
     * Creates and returns a plan graph from the internal data structures of the planner.
     *
     * @param endNode
     *            the index of the node at the end of the found path
     * @param reverseLinks
     *            whether to start from an end node and follow the path backward; if {@code false}, the path is followed
     *            from a state with properties not met by the goal back to a state with properties that also met by the
     *            goal
     * @param concurrency
     *            whether to create an action graph with concurrent actions, or to force all actions to be in a
     *            sequence.
     *
     * @return the constructed plan tree
     */
    private Tree<PlanNodeData, PlanLinkData> composePlanTree(int endNode, boolean reverseLinks,
            boolean concurrency) {

        int currentNode = endNode;

        Tree<PlanNodeData, PlanLinkData> tree = null;

        if (!concurrency) {
            /*
             * We store the operators and variable bindings in the plan as they are found.
             */
            List<String> operators = new LinkedList<>();
            List<Map<String, String>> variableBindings = new LinkedList<>();

            /*
             * We begin the action sequence from the end node and work backwards.
             */
            while (predecessorNodes[currentNode] >= 0) {
                int parentNode = predecessorNodes[currentNode];

                int linkData = linkRules[currentNode];
                /*
                 * We add the operator id to the plan path, as well as its variable bindings.
                 */
                String ruleInstanceName = domainModel.getRules().get(linkData).getName();

                String ruleName = domainModel.getRuleMapping().get(ruleInstanceName);

                /*
                 * The index at which the current operator is added depends on the direction the tree is traversed. <br>
                 * If the starting state is the initial state, the operators and their variable bindings are added to
                 * the end. If the starting state is the goal, the operators and their variable bindings are added to
                 * the beginning so that the resulting list is in the correct order.
                 */
                int index = reverseLinks ? 0 : operators.size();

                VariableBinding<Variable, Integer> variableBinding =
                        domainModel.getVariableBindingMapping().get(ruleInstanceName);
                Map<String, String> binding = new HashMap<>();

                // variableBinding is looked up by rule instance name, and every rule on the path
                // must have an entry, or this loop throws a NullPointerException.
                for (Variable variable : variableBinding.getVariables()) {
                    String objectName = domainModel.getObjectNames()[variableBinding.getValue(variable)];
                    binding.put(variable.getName(), objectName);
                }

                operators.add(index, ruleName);
                variableBindings.add(index, binding);

                currentNode = parentNode;
            }

            tree = composePlanTree(operators, variableBindings);

        } else {
            /*
             * We create the sequential execution of actions first...
             */
            Graph<Integer, Integer> actionGraph = new BasicGraph<>();

            // Plan graph nodes are labelled with search depths, not node indices, so the refiner
            // can tell the order of states along the chain.
            int nodeDepth = nodeDepths[currentNode];

            Node<Integer, Integer> node = actionGraph.addNode(nodeDepth);

            Node<Integer, Integer> startNode = node;

            /*
             * Walking back along the predecessor chain, mapping actions to plan nodes.
             */
            while (predecessorNodes[currentNode] >= 0) {
                int parentNode = predecessorNodes[currentNode];

                int linkData = linkRules[currentNode];

                currentNode = parentNode;

                nodeDepth = nodeDepths[currentNode];
                Node<Integer, Integer> parent = actionGraph.addNode(nodeDepth);

                // The links follow execution order: with reverseLinks the parent comes first and
                // becomes the new start, and otherwise the end node stays as the start.
                if (reverseLinks) {
                    actionGraph.addLink(parent, node, linkData);
                    startNode = parent;
                } else {
                    actionGraph.addLink(node, parent, linkData);
                }

                node = parent;
            }

            int originalNodes = actionGraph.getNodeCount();

            long start = System.currentTimeMillis();
            /*
             * Now that we have a sequence of actions, we build the more parallelized structure from it.
             */
            Tree<Integer, Integer> refinedTree =
                    this.actionGraphRefiner.refineGraph(actionGraph, startNode, domainModel);

            // Passing null as the second argument asks only whether the refined graph has a cycle,
            // and any cycle makes the refined tree unusable as a plan.
            boolean containsCycle = this.graphUtility.findStrongComponents(
                    refinedTree.getGraph(),
                    null);

            if (containsCycle) {
                /*
                 * If the action graph contains a cycle, we fall back to the sequential approach.
                 */
                LOGGER.severe("The plan execution tree contains a cycle; reverting to a sequential plan.");
                // The retry passes concurrency false, so it takes the sequential branch and cannot
                // recurse a second time.
                return composePlanTree(endNode, reverseLinks, false);
            }

            long end = System.currentTimeMillis();
            int nodes = refinedTree.getGraph().getNodeCount();
            LOGGER.info("Refined the sequence of " + originalNodes + " nodes to a tree of "
                    + nodes + " nodes in " + (end - start) + " milliseconds.");

            /*
             * We now have a parallelized execution structure which we can convert to a plan tree.
             */

            tree = createPlanTree(refinedTree.getGraph(), refinedTree.getRoot(), this.domainModel);
        }

        return tree;
    }

    /**
     * Creates a plan tree from a graph.
     *
     * @param actionGraph
     *            the graph to parse into a plan tree
     * @param root
     *            the root node of the graph
     * @param domainModel
     *            the domain model containing related information
     *
     * @return the created plan tree
     */
    protected static Tree<PlanNodeData, PlanLinkData> createPlanTree(
            Graph<Integer, Integer> actionGraph,
            Node<Integer, Integer> root,
            DomainModel<?> domainModel) {

        Graph<PlanNodeData, PlanLinkData> result = new BasicGraph<>();

        Node<PlanNodeData, PlanLinkData> treeRoot = null;

        for (Iterator<Node<Integer, Integer>> iterator = actionGraph.iterator(); iterator.hasNext();) {
            Node<Integer, Integer> actionNode = iterator.next();

            Node<PlanNodeData, PlanLinkData> node =
                    result.addNode(new PlanNodeData(actionNode.getObject()));

            if (actionNode.equals(root)) {
                treeRoot = node;
            }
        }

        for (Link<Integer, Integer> actionLink : actionGraph.getLinks()) {
            /*
             * We add the operator id to the plan path, as well as its variable bindings.
             */
            int ruleIndex = actionLink.getObject();
            String ruleInstanceName = domainModel.getRules().get(ruleIndex).getName();

            String ruleName = domainModel.getRuleMapping().get(ruleInstanceName);

            VariableBinding<Variable, Integer> variableBinding =
                    domainModel.getVariableBindingMapping().get(ruleInstanceName);
            Map<String, String> binding = new HashMap<>();

            for (Variable variable : variableBinding.getVariables()) {
                String objectName = domainModel.getObjectNames()[variableBinding.getValue(variable)];
                binding.put(variable.getName(), objectName);
            }

            // Plan nodes are added in the same order the action graph iterates its nodes, so a
            // position in one node list gives the matching node in the other; this holds only if
            // iterator() and getNodes() share that order.
            int sourceIndex = actionGraph.getNodes().indexOf(actionLink.getSource());
            int destinationIndex = actionGraph.getNodes().indexOf(actionLink.getDestination());

            Node<PlanNodeData, PlanLinkData> source = result.getNodes().get(sourceIndex);
            Node<PlanNodeData, PlanLinkData> destination = result.getNodes().get(destinationIndex);

            result.addLink(source, destination, new PlanLinkData(ruleName, binding));
        }

        return new Tree<>(treeRoot, result);
    }

    /**
     * Creates a plan execution tree from a list of operators and variable bindings. The variable bindings list can be
     * {@code null}.
     *
     * @param operators
     *            the list of operators, where each is referenced by a {@link String}
     * @param variableBindings
     *            the list of corresponding variable bindings
     * @return the created plan execution tree
     */
    public static Tree<PlanNodeData, PlanLinkData> composePlanTree(List<String> operators,
            List<Map<String, String>> variableBindings) {

        /*
         * We create the tree starting from state 0 and ending to the number of actions in the plan.
         */
        Graph<PlanNodeData, PlanLinkData> graph = new BasicGraph<>();

        Node<PlanNodeData, PlanLinkData> previousNode = graph.addNode(new PlanNodeData(0));
        Node<PlanNodeData, PlanLinkData> rootNode = previousNode;

        for (int i = 0; i < operators.size(); i++) {
            PlanNodeData planNodeData = new PlanNodeData(i + 1);

            // variableBindings may be null, and then each link carries null values.
            Map<String, String> variableValues = null;

            if (variableBindings != null) {
                variableValues = variableBindings.get(i);
            }

            PlanLinkData planLinkData = new PlanLinkData(operators.get(i), variableValues);
            Node<PlanNodeData, PlanLinkData> node = graph.addNode(planNodeData);

            // previousNode is never null here, because it starts as the root node.
            if (previousNode != null) {
                graph.addLink(previousNode, node, planLinkData);
            }

            previousNode = node;
        }

        return new Tree<>(rootNode, graph);
    }

    /**
     * Creates a node's result data object from the algorithm-specific node data object.
     *
     * @param nodeData
     *            the algorithm-specific node data object
     *
     * @return the result data object
     */
    protected abstract ResultNodeData createResultNodeData(E nodeData);

    /**
     * Performs the search for a state satisfying the goal starting from the current state.
     *
     * @return the completed plan if successful, {@code null} if not
     */
    protected abstract StringBasedPlan performSearch();

    /**
     * @return the domainModel
     */
    protected DomainModel<?> getDomainModel() {

        return domainModel;
    }

    /**
     * Clears results computed by a previous run.
     */
    protected void clearResults() {

        workingMemory.clear();
        workingMemory.or(domainModel.getInitialState());
        // Filling with UNSPECIFIED_VALUE is what ends the predecessor walks in composeConditions.
        Arrays.fill(predecessorNodes, UNSPECIFIED_VALUE);
        Arrays.fill(linkRules, UNSPECIFIED_VALUE);

        nodeLimitExceeded = false;
    }

    /**
     * @return the running
     */
    public boolean isRunning() {

        // An interrupt is turned into a permanent stop: running stays false even after the
        // interrupt flag is cleared.
        if (Thread.currentThread().isInterrupted()) {
            this.running = false;
        }

        return running;
    }

    /**
     * @param running
     *            the running to set
     */
    public void setRunning(boolean running) {

        this.running = running;
    }

    /**
     * @return the preprocessing
     */
    @Override
    public boolean isPreprocessing() {

        return preprocessing;
    }

    /**
     * @param preprocessing
     *            the preprocessing to set
     */
    @Override
    public void setPreprocessing(boolean preprocessing) {

        this.preprocessing = preprocessing;
    }

    /**
     * @return the stateSpaceGraph
     */
    public GraphicalGraph<ResultNodeData, ResultEdgeData> getStateSpaceGraph() {

        return stateSpaceGraph;
    }

    private void setStateSpaceGraph(GraphicalGraph<ResultNodeData, ResultEdgeData> stateSpaceGraph) {

        this.stateSpaceGraph = stateSpaceGraph;
    }

    /**
     * @return the searchStartNode
     */
    public GraphicalNode<ResultNodeData, ResultEdgeData> getSearchStartNode() {

        return searchStartNode;
    }

    /**
     * @return the searchEndNode
     */
    public GraphicalNode<ResultNodeData, ResultEdgeData> getSearchEndNode() {

        return searchEndNode;
    }

    /**
     * @param searchEndNode
     *            the searchEndNode to set
     */
    protected void setSearchEndNode(GraphicalNode<ResultNodeData, ResultEdgeData> searchEndNode) {

        this.searchEndNode = searchEndNode;
    }

    /**
     * Forms a string statement from the statement with the given index.
     *
     * @param i
     *            the index of the statement to retrieve
     * @return the resulting statement
     */
    protected Statement<String, String, String> formStringStatement(int i) {

        int[] intStatement = domainModel.getStatements()[i];

        // A class statement (-1 at [2]) is subject rdf:type class.
        String object = intStatement[2] < 0 ? domainModel.getPredicateNames()[intStatement[0]] : domainModel.getObjectNames()[intStatement[2]];
        String predicate = intStatement[2] < 0 ? RDF.type.getURI() : domainModel.getPredicateNames()[intStatement[0]];
        String subject = domainModel.getObjectNames()[intStatement[1]];

        return new DefaultStatement(subject, predicate, object);
    }

    public boolean supportsConcurrency() {
        return true;
    }

    public boolean isConcurrencyEnabled() {
        return this.concurrencyEnabled;
    }

    public void setConcurrencyEnabled(boolean enabled) {
        this.concurrencyEnabled = enabled;
    }

    @Override
    public Collection<ProblemLanguage> getSupportedLanguages() {
        return Collections.unmodifiableCollection(PROBLEM_LANGUAGES);
    }

}
