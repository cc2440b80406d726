package fi.dalviria.pe.fast.planning.planner.impl.rim;

import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.model.Rule;
import fi.dalviria.pe.fast.orchestrationtools.util.graph.Graph;
import fi.dalviria.pe.fast.orchestrationtools.util.graph.Node;
import fi.dalviria.pe.fast.orchestrationtools.utilities.NoncheckingBitSetPool;
import fi.dalviria.pe.fast.orchestrationtools.utilities.ObjectUtility;
import fi.dalviria.pe.fast.orchestrationtools.utilities.collections.NoncheckingArrayListPool;
import fi.dalviria.pe.fast.planning.PlanningProblem;
import fi.dalviria.pe.fast.planning.ProblemLanguage;
import fi.dalviria.pe.fast.planning.StringBasedPlan;
import fi.dalviria.pe.fast.planning.VariableBinding;
import fi.dalviria.pe.fast.planning.model.graph.PlanLinkData;
import fi.dalviria.pe.fast.planning.model.graph.PlanNodeData;
import fi.dalviria.pe.fast.planning.planner.ConcreteRule;
import fi.dalviria.pe.fast.planning.planner.Goal;
import fi.dalviria.pe.fast.planning.planner.OperatorAtom;
import fi.dalviria.pe.fast.planning.planner.PlanningOperator;
import fi.dalviria.pe.fast.planning.planner.PlanningOperatorImpl;
import fi.dalviria.pe.fast.planning.planner.Variable;
import fi.dalviria.pe.fast.planning.planner.impl.NumericDomainModel;
import fi.dalviria.pe.fast.planning.planner.impl.SWRLPlanningProblem;
import fi.dalviria.pe.fast.planning.planner.impl.SwrlRulePlanner;
import fi.dalviria.pe.fast.planning.planner.impl.SwrlToPlanningConverter;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * <p>
 * Implements the RIM planning algorithm for SWRL/OWL models. This algorithm uses uninformed state space search
 * to solve small SWRL planning problems.
 * </p>
 */
public class SwrlRuleRimPlanner extends SwrlRulePlanner {
    /** The LOGGER. */
    private static final Logger LOGGER = Logger.getLogger(SwrlRuleRimPlanner.class.getPackage().getName());
    /** The maximum search depth before the search is terminated. */
    private static final int MAXIMUM_DEPTH = 100;
    
    /** The current search depth. */
    private int currentDepth;
    /** A flag indicating whether this planner is running, set to false when it should terminate. */
    private boolean running = true;
    
    /** A class for storing the data used in planning. */
    private NumericDomainModel domain = new NumericDomainModel();
    
    /** The paths from the maximum depth nodes to the initial node. */
    private Deque<List<Integer>> rimPaths = new LinkedList<>();
    /** The world states of the maximum depth nodes. */
    private Deque<BitSet> rimWorldStates = new LinkedList<>();
    
    /** The first bitset involved in a comparison. */
    private BitSet comparisonSet1 = new BitSet();
    /** The second bitset involved in a comparison. */
    private BitSet comparisonSet2 = new BitSet();
    
    /** A pool for storing the used lists to prevent garbage collection. */
    private NoncheckingArrayListPool<Integer> listPool = new NoncheckingArrayListPool<>();
    /** A pool for storing the used bitsets to prevent garbage collection. */
    private NoncheckingBitSetPool bitsetPool = new NoncheckingBitSetPool();
    
    /** A flag indicating whether concurrency is enabled. */
    private boolean concurrencyEnabled;
    
    /** The model converter. */
    private SwrlToPlanningConverter swrlPlanningConverter = new SwrlToPlanningConverter();
    
    /** {@inheritDoc} */
    @Override
    public StringBasedPlan solve(PlanningProblem problem) {
        // Reset in the finally block clears this flag, so every call must set it again before the
        // search loop checks it.
        running = true;
        if(!problem.getLanguage().equals(ProblemLanguage.OWL_SWRL)) {
            throw new IllegalArgumentException("This planner does not support " + problem.getLanguage() + "!");
        }
        
        // The language check above is the only guard for this cast; a problem with that language
        // but another class fails here.
        SWRLPlanningProblem swrlProblem = (SWRLPlanningProblem)problem;
        
        // Solve.
        long start = System.currentTimeMillis();
        try {
            
            // Convert the model structure.
            Goal goalOperator = swrlProblem.getGoal();
            Goal restrictionOperator = swrlProblem.getRestriction();
            Collection<Rule> ruleDefinitions = swrlProblem.getRules();
            List<PlanningOperator<OperatorAtom>> operators = new ArrayList<>(ruleDefinitions.size());
            for(Rule swrlRule : ruleDefinitions) {
                PlanningOperatorImpl<OperatorAtom> operator = swrlPlanningConverter.convertSwrlRule(swrlRule);
                
                // A rule that cannot be converted is logged and skipped, so planning goes on with
                // the remaining operators.
                if(operator == null) {
                    LOGGER.severe("Failed to convert SWRL rule '" + swrlRule.getName() + "' to a planning operator!");
                } else {
                    operators.add(operator);
                }
            }
            
            // Parse the information into the algorithm's internal data structures.
            domain.initialize(swrlProblem.getOntModel(), goalOperator, restrictionOperator, operators);

            // Initialize the search for the solution.
            
            List<Integer> startNode = listPool.reserve();
            BitSet startState = bitsetPool.reserve();
            // Nodes are added at the front and taken from the back, so the rim is a FIFO queue and
            // the search runs breadth first by path length.
            rimPaths.addFirst(startNode);
            rimWorldStates.add(startState);

            // Process nodes.
            int[] goalPath;
            do {
                // An empty rim means every reachable state has been expanded without reaching the
                // goal; the depth limit and a cleared running flag also end the search with no
                // plan.
                if(currentDepth >= MAXIMUM_DEPTH || !isRunning() || rimPaths.isEmpty()) {
                    return null;
                }
                
                List<Integer> node = rimPaths.removeLast();
                BitSet state = rimWorldStates.removeLast();
                
                // Ownership of node and state passes to processNode, which returns them to the
                // pools.
                goalPath = processNode(node, state);
            } while(goalPath == null);
            
            // Construct the solution.
            long end = System.currentTimeMillis();
            LOGGER.info("Problem solved in " + (end-start) + " ms.");
            
            return constructPlan(goalPath, problem);
        } finally {
            // Runs on success, on failure and on early return, so leftover rim nodes go back to
            // the pools and the next call starts from depth zero.
            reset();
        }
    }

    /**
     * Constructs a complete plan from the given path. The path must be complete, that is, it must contain a path
     * that achieves the goal instead of just a prefix path from the root node (the initial world state).
     * 
     * @param goalPath A list of indices of the rules that have been applied to achieve the goal, in the order of
     * application starting from the initial node.
     * @param problem The actual problem object that is being solved.
     * @return A solution graph with values from the processed data structures inserted into it.
     */
    private StringBasedPlan constructPlan(int[] goalPath, PlanningProblem problem) {
        StringBasedPlan plan = new StringBasedPlan(problem);
        
        // Representation of the solution.
        List<String> operators = new ArrayList<>();
        List<Map<String,String>> variableBindings = new ArrayList<>();
        
        
        // Iterate over the rules in the order of application.
        for(Integer ruleIndex : goalPath) {
            // Retrieve the operator name.
            String ruleInstanceName = domain.getRules().get(ruleIndex).getName();
            // Rules are stored under instance names; this mapping gives the operator name reported
            // in the plan.
            String ruleName = domain.getRuleMapping().get(ruleInstanceName);
            operators.add(ruleName);
            
            // Construct the variable name mapping (obtained over the new operator instance instead of the rules form).
            @SuppressWarnings("unchecked")
            VariableBinding<Variable, Integer> variableBinding = 
                    domain.getVariableBindingMapping().get(ruleInstanceName);
            HashMap<String, String> binding = new HashMap<>();
            
            for(Variable variable : variableBinding.getVariables()) {
                // Variables are bound to integer object indices, which index the domain's object
                // name array.
                String objectName = domain.getObjectNames()[variableBinding.getValue(variable)];
                binding.put(variable.getName(), objectName);
            }
            variableBindings.add(binding);
        }
        
        // The new graph's first node is the start node.
        Graph<PlanNodeData, PlanLinkData> planGraph = StringBasedPlan.createSequentialPlanGraph(operators, variableBindings);
        plan.setPlanGraph(planGraph, planGraph.getNodes().get(0));
        return plan;
    }
    
    /**
     * Processes a search node.
     * 
     * @param node A list of indices of the rules that have been applied from the root node to this node.
     * @param state The state of the search node.
     * @return The selected path, or null if no solution has been found at this node.
     */
    private int[] processNode(List<Integer> node, BitSet state) {
        try {
            // Check level.
            if(currentDepth < node.size()) {
                // Paths only grow by one rule per expansion and are dequeued in order, so the
                // depth tracks the longest path taken so far.
                currentDepth = node.size();
                LOGGER.info("Descending to search depth " + currentDepth + " with "
                        + (rimPaths.size() + 1) + " rim nodes.");
            }
            
            // Apply relevant rules which have their preconditions set.
            int i;
            
            // Derive the state that has to be applied.
            // Get the changes it makes relative to initial state.
            comparisonSet1.clear();
            // Stored states are differences from the initial state; XOR with the initial state
            // turns one back into a full world state. For example, initial {0,2} and stored {2,5}
            // give {0,5}.
            comparisonSet1.or(domain.getInitialState());
            comparisonSet1.xor(state);
            
            // Iterate all rules that have something to do with the changed states.
            for(i = domain.getRelevantRules().nextSetBit(0); i >= 0; i = domain.getRelevantRules().nextSetBit(i+1)) {
                ConcreteRule rule = domain.getRules().get(i);
                // Rules whose preconditions do not hold in the full state are skipped.
                if(!rule.appliesTo(comparisonSet1)) continue;
                
                // Create a copy of the current state.
                List<Integer> newPath = listPool.reserve();
                BitSet newState = bitsetPool.reserve();
                newPath.addAll(node);
                // The new path is the parent path plus the index of the rule just applied.
                newPath.add(i);
                
                // Apply the rule to it.
                comparisonSet2.clear();
                // Work on a copy so the parent's full state in comparisonSet1 stays intact for the
                // next rule.
                comparisonSet2.or(comparisonSet1);
                rule.apply(comparisonSet2);
                
                // The new state has to contain all changes done by this one.
                newState.or(comparisonSet2);
                // The new state has to contain all changes done by the parent since initial pose.
                newState.xor(domain.getInitialState());
                
                // Check if this is a duplicate state.
                boolean alreadyFound = false;
                // Only states still on the rim are compared; states already expanded and recycled
                // are not checked, so they can be reached again.
                for(BitSet aState : rimWorldStates) {
                    if(aState.equals(newState)) {
                        alreadyFound = true;
                        break;
                    }
                }
                // Add as a new rim node if it was discovered at the first time.
                if(alreadyFound) {
                    // The duplicate's path and state go back to the pools here, yet newPath is
                    // still read by the goal check below.
                    recycleNode(newPath, newState);
                } else {
                    rimPaths.addFirst(newPath);
                    rimWorldStates.addFirst(newState);
                }
                
                // Check goal.
                if(checkGoal(comparisonSet2)) {
                    // Copy list to array.
                    int[] solutionPath = new int[newPath.size()];
                    for(int j=0; j<newPath.size(); j++) solutionPath[j] = newPath.get(j);
                    
                    return solutionPath;
                }
            }
            
            return null;
        } finally {
            // The expanded node is always returned to the pools, also when a solution is returned
            // or an exception is thrown.
            recycleNode(node, state);
        }
    }
    
    /**
     * Checks whether the goal has been achieved or not.
     * 
     * @param state The planning state.
     * @return True the goal has been achieved, false otherwise.
     */
    protected boolean checkGoal(BitSet state) {
        // Check if goal has been achieved in this state.
        List<ConcreteRule> goalAlternatives = domain.getGoals();
        
        // With no goal alternatives, any state counts as a goal.
        if(goalAlternatives.isEmpty()) return true;

        // There are several ways to succeed, check all.
        for(int i=0; i<goalAlternatives.size(); i++) {
            BitSet goal = goalAlternatives.get(i).getPositiveAntecedents();
            BitSet negativeGoal = goalAlternatives.get(i).getNegativeAntecedents();
            
            // An alternative holds when all its positive antecedents are set and none of its
            // negative ones are.
            if(ObjectUtility.isSuperSet(state, goal) && !state.intersects(negativeGoal)) return true;
        }
        return false;
    }
    
    /**
     * Recycles a node, returning the resources used by it to the internal pool.
     * 
     * @param node A list of indices of the rules that have been applied from the root node to this node.
     * @param state The state of the search node.
     */
    private void recycleNode(List<Integer> node, BitSet state) {
        // The cast requires that every path comes from the list pool, which hands out ArrayList
        // instances.
        listPool.release((ArrayList<Integer>) node);
        bitsetPool.release(state);
    }
    
    /**
     * Resets all internal data structures of the planner, and recycles all unused resources back to their respective
     * pools. This restores the planner to its pristine state.
     */
    private void reset() {
        currentDepth = 0;
        running = false;
        comparisonSet1.clear();
        comparisonSet2.clear();
        domain.reset();
        
        // Recycle leftover rim nodes.
        Iterator<List<Integer>> pathIterator = rimPaths.iterator();
        Iterator<BitSet> stateIterator = rimWorldStates.iterator();
        // Paths and states are added and removed in pairs, so both deques have the same length and
        // order and the two iterators move in step.
        for(int i=0; i<rimPaths.size(); i++) {
            recycleNode(pathIterator.next(), stateIterator.next());
        }

        rimPaths.clear();
        rimWorldStates.clear();
    }
    
    /**
     * Sets whether this planner is running.
     * 
     * @param isRunning False to make the planner terminate the search.
     */
    public void setRunning(boolean isRunning) {
        this.running = isRunning;
    }

    /**
     * Tells whether this planner is running.
     * 
     * @return True if the planner is running, false otherwise.
     */
    public boolean isRunning() {
        return this.running;
    }
    
    /**
     * Tells whether this planner supports concurrency.
     * 
     * @return Always true.
     */
    public boolean supportsConcurrency() {
        // This only reports a capability; the search itself never reads concurrencyEnabled.
        return true;
    }
    
    /**
     * Tells whether concurrency is enabled.
     * 
     * @return True if concurrency is enabled, false otherwise.
     */
    public boolean isConcurrencyEnabled() {
        return this.concurrencyEnabled;
    }
    
    /**
     * Sets whether concurrency is enabled.
     * 
     * @param enabled True to enable concurrency, false to disable it.
     */
    public void setConcurrencyEnabled(boolean enabled) {
        this.concurrencyEnabled = enabled;
    }
}
