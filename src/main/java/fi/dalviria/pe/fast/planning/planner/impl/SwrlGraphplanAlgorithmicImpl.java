package fi.dalviria.pe.fast.planning.planner.impl;

import fi.dalviria.pe.fast.ontologyexplorer.util.OwlModel;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.model.Rule;
import fi.dalviria.pe.fast.orchestrationtools.util.graph.Graph;
import fi.dalviria.pe.fast.orchestrationtools.utilities.BitArray;
import fi.dalviria.pe.fast.orchestrationtools.utilities.ObjectUtility;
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
import fi.dalviria.pe.fast.planning.planner.Variable;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Graphplan-style planner over SWRL rules: it builds layered proposition/action graphs with mutex
 * pairs, then searches backwards from each goal's positive antecedents. Instances keep per-solve
 * state in fields, so one instance should run one solve at a time.
 */
public class SwrlGraphplanAlgorithmicImpl extends SwrlRulePlanner {

    private static final Logger LOGGER = Logger.getLogger(SwrlGraphplanAlgorithmicImpl.class.getPackage()
            .getName());

    private DomainModel<OwlModel> domainModel = new NumericDomainModel();

    private PlanningGraph graph = new PlanningGraph();

    private int noOpStart;

    private boolean running;

    private boolean concurrencyEnabled;

    private SwrlToPlanningConverter swrlPlanningConverter = new SwrlToPlanningConverter();

    /**
     * Turns a list of rule indices into a sequential plan, skipping no-op indices (those at or
     * above noOpStart), so only real rules appear as steps.
     */
    private StringBasedPlan constructPlan(PlanningProblem problem, List<Integer> path) {

        // Initialize the result plan
        StringBasedPlan plan = new StringBasedPlan(problem);

        // Construct the plan
        List<String> operators = new ArrayList<String>();
        List<Map<String, String>> binding = new ArrayList<Map<String, String>>();

        for (int i = 0; i < path.size(); i++) {

            Integer rule = path.get(i);
            // No-op rules are appended after the real rules in solve, so any index below noOpStart
            // is a real concrete rule.
            if (rule < noOpStart) {

                // Obtain the concrete rule instance and its original rule object
                String ruleInstanceName = domainModel.getRules().get(rule).getName();
                String ruleName = domainModel.getRuleMapping().get(ruleInstanceName);

                // Retrieve the variable binding object
                VariableBinding<Variable, Integer> variableBinding = domainModel.getVariableBindingMapping()
                        .get(ruleInstanceName);

                // Construct named variable bindings
                Map<String, String> mapping = new HashMap<String, String>();
                for (Variable variable : variableBinding.getVariables()) {
                    // Variable values are indices into the domain model's object-name array; the
                    // cast assumes the binding stores Integer values.
                    String objectName = domainModel.getObjectNames()[variableBinding.getValue(variable)];
                    mapping.put(variable.getName(), objectName);
                }

                // Store the binding set and the rule
                binding.add(mapping);
                operators.add(ruleName);
            }
        }

        // Store the actual plan graph
        Graph<PlanNodeData, PlanLinkData> planGraph = StringBasedPlan.createSequentialPlanGraph(operators, binding);
        plan.setPlanGraph(planGraph, planGraph.getNodes().get(0));

        return plan;
    }

    /**
     * Called from solve's finally block, so the domain model and graph are cleared even when
     * solving throws.
     */
    private void reset() {

        // Reset the domain model
        domainModel.reset();

        // Clear intermediate results
        clearResults();
    }

    private void clearResults() {

        // Reset the planning graph
        graph.clear();

        // Mark that there are no no-op actions
        noOpStart = 0;
    }

    /**
     * Expands the graph until the goals appear with no mutex pair among them or a fixed point
     * stops growth, then alternates extraction and further expansion. Returns null when no plan
     * exists or running is cleared.
     */
    private List<Integer> graphplan(BitSet initialState, BitSet goalSet) {

        int level = 0;
        BitSet propositionLayer = (BitSet) initialState.clone();
        int numStatements = domainModel.getNumberOfStatements();
        BitSet emptySet = new BitSet();
        // A square statement-by-statement mutex matrix with nothing set serves level 0, where no
        // action or proposition pair is mutex yet.
        BitArray emptyArray = new BitArray(numStatements, numStatements);

        // Initialize the planning graph
        graph.clear();
        graph.addLevel(emptySet, propositionLayer, emptyArray, emptyArray);

        // Initialize the search parameters
        List<Integer> result = null;
        // Nogood count at the fixed-point level; if it stays the same across an expansion, extra
        // levels cannot help and the search gives up.
        int nogoodCountFP = 0;

        // Expand the graph for the first time
        while (!ObjectUtility.isSuperSet(graph.getPropositions(level), goalSet) || containsMutexPropositionPairs(goalSet, level)) {

            // Check if the fixed point has been reached
            if (level > 0 && fixedPoint(graph, level - 1)) {
                break;
            }

            level++;
            expand(graph);
        }

        // Plan graph expanded successfully
        if (ObjectUtility.isSuperSet(graph.getPropositions(level), goalSet)
                && !containsMutexPropositionPairs(goalSet, level)) {

            // The graph may have stopped at a fixed point without holding the goals, so this check
            // decides whether extraction is attempted at all.
            LOGGER.info("Beginning solution extraction...");

            // Start navigating the graph
            result = extract(graph, goalSet, level);

            // Calculate the number of elements in the NoGood set upon FP (if applicable)
            if (fixedPoint(graph)) {
                nogoodCountFP = graph.getNogoodTuples().get(graph.getFixedPointLevel()).size();
            }

            // Keep looking for plans
            while (result == null && isRunning()) {

                // Expand the graph further
                level++;
                expand(graph);

                // Run extract again
                result = extract(graph, goalSet, level);

                // Check if the current level is a fixed point level
                if (result == null && fixedPoint(graph)) {

                    // Obtain the new number of NoGood tuples
                    int newNogoodCount = graph.getNogoodTuples().get(graph.getFixedPointLevel()).size();

                    // Check the number of statements
                    if (nogoodCountFP == newNogoodCount) {
                        return null;

                    } else {
                        nogoodCountFP = newNogoodCount;
                    }
                }
            }
        }

        // Return the result
        return result;
    }

    /**
     * True if any two distinct goal propositions are marked mutex at the given level. Each
     * unordered pair is checked once, since the matrix is set symmetrically.
     */
    private boolean containsMutexPropositionPairs(BitSet goalSet, int level) {

        // Obtain the mutex propositions
        BitArray bitArray = graph.getMutexPropositions(level);

        // Iterate over the goal propositions
        for (int i = goalSet.nextSetBit(0); i >= 0; i = goalSet.nextSetBit(i + 1)) {
            for (int j = goalSet.nextSetBit(i + 1); j >= 0; j = goalSet.nextSetBit(j + 1)) {
                if (bitArray.get(i, j)) {
                    return true;
                }
            }
        }

        // A mutex pair not found
        return false;
    }

    /**
     * Picks, for each open goal, a resolver action from layer level-1 that is not mutex with the
     * actions already chosen. Once every goal is covered, it recurses one level down on the union
     * of their preconditions. Returns the rule indices in execution order, or null.
     */
    private List<Integer> goalPathSearch(PlanningGraph graph, BitSet goalSet, List<Integer> path, int level) {

        List<Integer> result = null;

        // Check if the goal has been met
        if (goalSet.cardinality() == 0) {

            // Calculate the precondition set of the selected operator list
            BitSet preconditions = new BitSet();
            for (int i = 0; i < path.size(); i++) {

                // Get a reference to the planning operator
                ConcreteRule rule = domainModel.getRules().get(path.get(i));

                // Retrieve its precondition list
                BitSet antecedents = rule.getPositiveAntecedents();

                // Store the list
                preconditions.or(antecedents);
            }

            // Evaluate precondition set - check if it is contained in the initial state
            if (ObjectUtility.isSuperSet(domainModel.getInitialState(), preconditions)) {
                // Preconditions already hold initially, so no earlier level is needed.
                return path;
            } else {
                result = extract(graph, preconditions, level - 1);
                if (result == null) {
                    return null;
                } else {
                    // Earlier-level actions come before this level's actions in the returned
                    // sequence.
                    result.addAll(path);
                    return result;
                }
            }
        }

        // Operator selection - until the goal has been evaluated
        List<Integer> minimalPath = null;

        // Select an unmet goal
        for (int nextGoal = goalSet.nextSetBit(0); nextGoal >= 0; nextGoal = goalSet.nextSetBit(nextGoal + 1)) {

            // Select the next operator resolving it
            int resolver = -1;
            // Starting at resolver+1 each time makes the loop enumerate every eligible resolver
            // once; it ends when getResolver returns -1.
            while ((resolver = getResolver(nextGoal, path, level, ++resolver)) >= 0) {

                // Remove the resolved propositions from the goal set
                BitSet remainingGoals = (BitSet) goalSet.clone();
                BitSet addList = domainModel.getRules().get(resolver).getPositiveConsequents();
                remainingGoals.andNot(addList);

                // Update the current plan state
                List<Integer> newPath = new LinkedList<Integer>(path);
                // Prepending keeps newly chosen actions ahead of ones picked earlier at this
                // level.
                newPath.add(0, resolver);

                // Start a new search
                result = goalPathSearch(graph, remainingGoals, newPath, level);
                if (result != null) {
                    return result;
                }
            }
        }

        // Always null here; a non-null result is returned directly from inside the loop.
        return minimalPath;
    }

    /**
     * Returns the first action index at or after startIndex in layer level-1 that adds nextGoal
     * and is not mutex with any selected action, or -1 if there is none.
     */
    private int getResolver(int nextGoal, List<Integer> selectedActions, int level, int startIndex) {

        // Retrieve (action) layer information
        BitSet actionLayer = graph.getActions(level - 1);
        BitArray mutexActions = graph.getMutexActions(level - 1);

        int i = actionLayer.nextSetBit(startIndex);
        while (i >= 0) {

            // Obtain the next rule's add list
            BitSet addList = domainModel.getRules().get(i).getPositiveConsequents();

            // Check if this rule is mutex with any previously selected action
            boolean compatible = true;
            for (int j = 0; j < selectedActions.size(); j++) {

                // Incompatible action detected - stop here
                if (mutexActions.get(i, selectedActions.get(j))) {
                    compatible = false;
                    break;
                }
            }

            // Add list contains the current goal
            if (compatible && addList.get(nextGoal)) {
                return i;
            }

            // Select the next action to be explored
            i = actionLayer.nextSetBit(i + 1);
        }

        // No suitable action found
        return -1;
    }

    /**
     * Memoized backward search: a goal set that failed at a level is stored as a nogood, so later
     * calls fail at once. Level 0 yields an empty path.
     */
    private List<Integer> extract(PlanningGraph graph, BitSet goalSet, int level) {

        if (level == 0) {
            return new LinkedList<Integer>();
        }

        // Retrieve the NoGood set for this level
        List<BitSet> nogood = graph.getNogoodTuples().get(level);

        // Should there be a need, initialize it
        if (nogood == null) {
            nogood = new ArrayList<BitSet>();
            graph.getNogoodTuples().put(level, nogood);
        }

        // Check if the current goal set is part of the no-good tuple set
        if (nogood.contains(goalSet)) {
            return null;
        }

        // Initialize an empty path
        List<Integer> emptyList = Collections.emptyList();

        // Find a path from this goal set to the initial state
        List<Integer> path = goalPathSearch(graph, goalSet, emptyList, level);

        // Solution path found
        if (path != null) {
            return path;
        }

        // Append the failing goal list
        nogood.add(goalSet);
        return null;
    }

    /**
     * Appends one level: actions whose preconditions are present and pairwise non-mutex, their add
     * effects, and the mutex pairs derived from those.
     */
    private void expand(PlanningGraph graph) {

        // Calculate the last level of the graph
        int lastLevel = graph.getLevelCount() - 1;

        LOGGER.info("Expanding planning graph beyond level " + lastLevel + "...");

        // Check if a fixed-point has been reached
        if (graph.getFixedPointLevel() >= 0 && lastLevel >= graph.getFixedPointLevel()) {

            // Update the level count
            graph.increaseLevelCount();

            // Fixed-point reached - no need to expand further
            return;
        }

        // Retrieve the latest proposition layer
        BitSet lastPropositions = graph.getPropositions(lastLevel);

        // Initialize the new layer data structures
        int actionCount = domainModel.getRules().size();
        int propositionCount = domainModel.getNumberOfStatements();
        BitSet newActions = new BitSet();
        // Starting from the previous propositions mirrors the no-op rules, which carry every
        // statement forward.
        BitSet newPropositions = (BitSet) lastPropositions.clone();
        BitArray newMutexActions = new BitArray(actionCount, actionCount);
        BitArray newMutexPropositions = new BitArray(propositionCount, propositionCount);

        // Action layer creation
        for (int i = 0; i < domainModel.getRules().size(); i++) {

            // Retrieve a reference to the action
            ConcreteRule action = domainModel.getRules().get(i);

            // Check its precondition
            BitSet antecedents = action.getPositiveAntecedents();
            if (ObjectUtility.isSuperSet(lastPropositions, antecedents)
                    && !containsMutexPropositionPairs(antecedents, lastLevel)) {

                // Update the action layer
                newActions.set(i);
            }
        }

        // Proposition layer creation
        for (int i = newActions.nextSetBit(0); i >= 0; i = newActions.nextSetBit(i + 1)) {

            // Add the positive effect list
            BitSet addList = domainModel.getRules().get(i).getPositiveConsequents();
            newPropositions.or(addList);
        }

        // Mutex action pairs
        for (int i = newActions.nextSetBit(0); i >= 0; i = newActions.nextSetBit(i + 1)) {
            for (int j = newActions.nextSetBit(i + 1); j >= 0; j = newActions.nextSetBit(j + 1)) {

                // Check if the pair has a mutex relation
                if (areMutexActions(i, j, lastLevel)) {

                    newMutexActions.set(i, j);
                    newMutexActions.set(j, i);
                }
            }
        }

        // Mutex proposition pairs
        for (int i = newPropositions.nextSetBit(0); i >= 0; i = newPropositions.nextSetBit(i + 1)) {
            for (int j = newPropositions.nextSetBit(i + 1); j >= 0; j = newPropositions.nextSetBit(j + 1)) {

                // Check if the pair has a mutex relation
                if (areMutexPropositions(i, j, newActions, newMutexActions)) {

                    newMutexPropositions.set(i, j);
                    newMutexPropositions.set(j, i);
                }
            }
        }

        // Store the data
        graph.addLevel(newActions, newPropositions, newMutexActions, newMutexPropositions);
    }

    /**
     * Two propositions are not mutex if both hold initially or some non-mutex pair of distinct
     * actions adds them, in either order.
     */
    private boolean areMutexPropositions(int proposition1, int proposition2, BitSet newActions,
            BitArray newMutexActions) {

        // Check if the pair can be co-achieved or not
        for (int i = newActions.nextSetBit(0); i >= 0; i = newActions.nextSetBit(i + 1)) {

            // Retrieve the first action's add list
            BitSet addList1 = domainModel.getRules().get(i).getPositiveConsequents();

            // Test the pair against all other actions
            for (int j = newActions.nextSetBit(i + 1); j >= 0; j = newActions.nextSetBit(j + 1)) {

                // Retrieve the second action's add list
                BitSet addList2 = domainModel.getRules().get(j).getPositiveConsequents();

                // Check if mutex can be disregarded
                if (domainModel.getInitialState().get(proposition1) && domainModel.getInitialState().get(proposition2)) {
                    return false;
                }

                // Otherwise, check whether a non-mutex pair of actions adds both propositions
                else if (!newMutexActions.get(i, j)) {

                    if (addList2.get(proposition2) && addList1.get(proposition1)
                            || addList1.get(proposition2) && addList2.get(proposition1)) {
                        return false;
                    }
                }
            }
        }

        // Propositions are mutex if no non-mutex pair of actions adds both of them
        return true;
    }

    /**
     * Actions are mutex if either deletes something the other adds or requires, or if any
     * precondition pair is mutex in the previous proposition layer.
     */
    private boolean areMutexActions(int action1, int action2, int lastLevel) {

        // Retrieve the actions from the domain model
        ConcreteRule rule1 = domainModel.getRules().get(action1);
        ConcreteRule rule2 = domainModel.getRules().get(action2);

        // Retrieve the mutex matrix from the previous layer
        BitArray previousMutexPropositions = graph.getMutexPropositions(lastLevel);

        // Retrieve their respective precondition and effect lists
        BitSet preconditions1 = rule1.getPositiveAntecedents();
        BitSet preconditions2 = rule2.getPositiveAntecedents();
        BitSet addList1 = rule1.getPositiveConsequents();
        BitSet addList2 = rule2.getPositiveConsequents();
        BitSet deleteList1 = rule1.getNegativeConsequents();
        BitSet deleteList2 = rule2.getNegativeConsequents();

        // Interference
        for (int i = deleteList1.nextSetBit(0); i >= 0; i = deleteList1.nextSetBit(i + 1)) {

            final int proposition = i;

            // The second action's add or precondition list contains content from this
            // delete list -> return true
            if (addList2.get(proposition) || preconditions2.get(proposition)) {
                return true;
            }
        }

        // Interference
        for (int i = deleteList2.nextSetBit(0); i >= 0; i = deleteList2.nextSetBit(i + 1)) {

            final int proposition = i;

            // The first action's add or precondition list contains content from this
            // delete list -> return true
            if (addList1.get(proposition) || preconditions1.get(proposition)) {
                return true;
            }
        }

        // Competing needs
        for (int i = preconditions1.nextSetBit(0); i >= 0; i = preconditions1.nextSetBit(i + 1)) {

            final int proposition1 = i;

            for (int j = preconditions2.nextSetBit(0); j >= 0; j = preconditions2.nextSetBit(j + 1)) {

                final int proposition2 = j;

                // The previous mutex proposition list contains these elements =>
                // return true
                if (previousMutexPropositions.get(proposition1, proposition2)) {
                    return true;
                }
            }
        }

        // Conditions not met => not mutex (default)
        return false;
    }

    private boolean fixedPoint(PlanningGraph graph) {
        return fixedPoint(graph, 0);
    }

    /**
     * Scans levels from the given one and records the first level whose propositions and mutex
     * matrix equal the level before it. Otherwise it sets the fixed-point level to -1. The first
     * comparison is against null, so it never matches.
     */
    private boolean fixedPoint(PlanningGraph graph, int level) {

        // Difference scheme: No new propositions or mutex propositions?
        BitSet propositions = null;
        BitArray mutexPropositions = null;
        BitSet nextPropositions;
        BitArray nextMutexPropositions;

        for (int i = level; i < graph.getLevelCount(); i++) {

            // Retrieve the layer data
            nextPropositions = graph.getPropositions(i);
            nextMutexPropositions = graph.getMutexPropositions(i);

            if (ObjectUtility.equal(propositions, nextPropositions)
                    && ObjectUtility.equal(mutexPropositions, nextMutexPropositions)) {
                // Store the data
                graph.setFixedPointLevel(i);

                LOGGER.info("Fixed-point level " + i + " reached.");

                return true;
            }

            // Prepare the next pair
            propositions = nextPropositions;
            mutexPropositions = nextMutexPropositions;
        }

        // Fixed-point not found
        graph.setFixedPointLevel(-1);
        return false;
    }

    /**
     * Converts the rules, builds the domain model, appends one no-op per statement, and tries each
     * goal in turn; the first plan found is returned. Returns null if no goal yields a plan.
     */
    @Override
    public StringBasedPlan solve(PlanningProblem problem) {

        try {
            // Extraction keeps expanding the graph only while running is set.
            setRunning(true);

            ProblemLanguage problemLanguage = problem.getLanguage();
            StringBasedPlan solutionPlan = null;

            // Check for correct problem language
            if (!getSupportedLanguages().contains(problemLanguage)) {
                // Only the OWL_SWRL language is listed by the base class; the cast below depends
                // on this check.
                throw new IllegalArgumentException("Unsupported problem language " + problemLanguage + "!");
            }

            final SWRLPlanningProblem swrlProblem = (SWRLPlanningProblem) problem;
            OwlModel model = swrlProblem.getOntModel();
            Goal goalOperator = swrlProblem.getGoal();
            Goal restrictionOperator = swrlProblem.getRestriction();
            Collection<Rule> ruleDefinitions = swrlProblem.getRules();
            List<PlanningOperator<OperatorAtom>> operators = new ArrayList<PlanningOperator<OperatorAtom>>(
                    ruleDefinitions.size());

            // Convert the given rules to planning operators
            for (Rule swrlRule : ruleDefinitions) {
                PlanningOperator<OperatorAtom> operator = swrlPlanningConverter.convertSwrlRule(swrlRule);
                if (operator == null) {

                    // A rule that fails to convert is logged and left out; planning continues
                    // without it.
                    LOGGER.severe("Failed to convert SWRL rule '" + swrlRule.getName()
                            + "' to a planning operator!");
                } else {
                    operators.add(operator);
                }
            }

            // Initialize the domain model
            domainModel.initialize(model, goalOperator, restrictionOperator, operators);

            // Preprocess the domain model
            domainModel.preprocess();

            // Add no-op actions
            long noOpInit = System.currentTimeMillis();
            // No-ops are indexed from here upward; constructPlan relies on this boundary to drop
            // them.
            noOpStart = domainModel.getRules().size();
            BitSet positiveEffects = new BitSet();
            BitSet negativeEffects = new BitSet();
            BitSet negativeConditions = new BitSet();
            BitSet positiveConditions = new BitSet();

            // Each no-op i needs and adds only statement i. The shared BitSets are set and then
            // cleared again, which assumes ConcreteRule keeps its own copies.
            for (int i = 0; i < domainModel.getNumberOfStatements(); i++) {

                // Adjust the antecedent and consequent lists
                positiveEffects.set(i);
                positiveConditions.set(i);

                // Create a no op rule
                ConcreteRule noOp = new ConcreteRule("no-op-" + i, positiveConditions, negativeConditions,
                        positiveEffects, negativeEffects);

                // Add the no op rule to the domain model
                domainModel.getRules().add(noOp);

                // Revert the changes
                positiveEffects.clear(i);
                positiveConditions.clear(i);
            }
            long noOpDelay = System.currentTimeMillis() - noOpInit;
            LOGGER.info("No-op actions created in " + noOpDelay + " milliseconds.");

            // Start timing the algorithm
            long solveStart = System.currentTimeMillis();

            // Run backward search!
            for (ConcreteRule goal : domainModel.getGoals()) {

                List<Integer> path = graphplan(domainModel.getInitialState(), goal.getPositiveAntecedents());

                // Solution found - end the search
                if (path != null) {

                    // Calculate the solution time
                    long solutionDelay = System.currentTimeMillis() - solveStart;
                    LOGGER.info("Solution found in " + solutionDelay + " milliseconds.");

                    // Construct the new plan
                    solutionPlan = constructPlan(problem, path);
                    return solutionPlan;
                }
            }

        } finally {
            setRunning(false);
            // Reset the planner
            reset();
        }

        // Solution not found
        return null;
    }

    public void setRunning(boolean value) {
        running = value;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean supportsConcurrency() {
        return true;
    }

    public boolean isConcurrencyEnabled() {
        return concurrencyEnabled;
    }

    public void setConcurrencyEnabled(boolean enabled) {
        concurrencyEnabled = enabled;
    }
}
