package fi.dalviria.pe.fast.planning.planner.impl;

import fi.dalviria.pe.fast.orchestrationtools.utilities.ObjectUtility;
import fi.dalviria.pe.fast.planning.StringBasedPlan;
import fi.dalviria.pe.fast.planning.planner.ConcreteRule;
import fi.dalviria.pe.fast.planning.planner.util.Statement;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.logging.Logger;

/**
 * A planning algorithm that works by applying rules
 * backwards with the assumption that the final rule is the
 * one that satisfies the goal.
 *
 */
public class SwrlRulePlannerBackwardImpl extends AbstractSwrlRulePlanner<BitSet> {

    // ================================================================

    /**
     * Logger instance.
     */
    private static final Logger LOGGER
            = Logger.getLogger
                (SwrlRulePlannerBackwardImpl.class.getPackage().getName());

    /**
     * The current node being searched.
     */
    private Integer currentNode;
    /**
     * The remaining open goals in this node.
     */
    private BitSet openGoals;
    /**
     * Goals that have previously been attempted to resolve.
     */
    private BitSet searchedGoals = new BitSet();
    /**
     * Rules that have been checked for the open goals in
     * the current node.
     */
    private BitSet consideredRules = new BitSet();

    // ================================================================

    /**
     * Initialize the planner.
     */
    public SwrlRulePlannerBackwardImpl() {
        // enable preprocessing
        setPreprocessing(true);
    }

    // ================================================================

    @Override
    protected StringBasedPlan performSearch() {
        // The finally block clears the running flag on every exit, including a returned plan or an
        // exception thrown from the search.
        try {
            setRunning(true);
            // attempt to solve each goal
            List<ConcreteRule> goalAlternatives = getDomainModel().getGoals();
            // Goals are tried in list order and the first one that yields a plan wins, so later
            // alternatives are never searched once an earlier one succeeds.
            for (int i = 0;
                    i < goalAlternatives.size() && isRunning();
                    ++i) {

                // get the next goal
                ConcreteRule goal = goalAlternatives.get(i);
                // clear latest results before executing plan
                clearResults();
                // searchedGoals is reused across goals, so it must be cleared before the
                // antecedents of the next goal are merged into it.
                searchedGoals.clear();
                searchedGoals.or(goal.getPositiveAntecedents());
                // Negative antecedents must be false, so they are kept out of the open goals and
                // the backward search does not try to reach them.
                searchedGoals.andNot(goal.getNegativeAntecedents());
                // search for a plan that satisfies the goal
                LOGGER.info("Attempting to solve goal "
                        + (i + 1) + " / " + goalAlternatives.size() + ".");
                // searchFor copies these bits into openGoals, so searchedGoals itself is not
                // changed while this goal is searched.
                StringBasedPlan plan
                        = searchFor(searchedGoals);
                if (plan != null) {
                    // we do have a solution
                    LOGGER.info("Solved goal "
                            + (i + 1) + ".");
                    return plan;
                }
                // no valid plan found for the goal
                LOGGER.info("Failed to solve goal "
                        + (i + 1) + ".");
            }
            return null;
        } finally {
            setRunning(false);
        }
    }

    /**
     * Search for a path from initial node to a node
     * that has the given set of goals.
     *
     * @param goals goals of the problem.
     *
     * @return plan for the given problem.
     */
    private StringBasedPlan searchFor(BitSet goals) {
        // create the initial node from the goals
        openGoals.clear();
        // openGoals must hold the goal bits before createNode, because createNodeDataVector copies
        // openGoals into the new node's data.
        openGoals.or(goals);
        // A parent of -1 and a rule of -1 mark the root; canBeConsidered relies on the negative
        // link rule to know a node has no incoming rule.
        createNode(-1, -1);
        currentNode = getFirstUnprocessed();
        // A negative index means there are no unprocessed nodes left, so the search space is
        // exhausted without a plan.
        while (currentNode >= 0
                && isRunning()) {

            // check if the goal has been satisfied here
            if (checkGoal()) {
                // construct the plan
                StringBasedPlan plan
                        = constructPlan(currentNode, false);
                // The end node is recorded after constructPlan has built the plan from the same
                // node.
                setSearchEndNode(currentNode);
                // indicate that the goal is now satisfied
                return plan;
            }
            // Expanding the node overwrites openGoals once for every rule that is tried, so
            // nothing may read openGoals for the current node after this call.
            searchPredecessors();
            // take the next available node
            currentNode = getFirstUnprocessed();
        }
        return null;
    }

    @Override
    protected void clearResults() {
        super.clearResults();
        // currentNode is an Integer, so it stays null until searchFor assigns it; any node lookup
        // before that would fail on unboxing.
        currentNode = null;
    }

    // ================================================================

    /**
     * Find the rules that have a consequent satisfying one of
     * the open goals in the current node and create a predecessor
     * node for each rule that can be considered.
     */
    private void searchPredecessors() {
        // reset the rules considered in this node
        consideredRules.clear();
        // The node's stored goals are read once here, because openGoals is overwritten for each
        // candidate rule below.
        BitSet currentGoals = getNodeData(currentNode);
        // check if rule sequence length has reached beyond
        // allowed search depth
        int nodeDepth = getNodeDepth(currentNode);
        // The search depth only ever grows here, so each new maximum depth is logged a single
        // time.
        if (nodeDepth > getSearchDepth()) {
            LOGGER.info(String.format(
                    "Descending to search depth %d with"
                            + " %d/%d unprocessed nodes...",
                    nodeDepth,getUnprocessedNodes().size(),
                    getNodeCount()));
            setSearchDepth(nodeDepth);
        }
        // go through each open goal of the current node
        for (int goal = currentGoals.nextSetBit(0);
                goal >= 0;
                goal = currentGoals.nextSetBit(goal + 1)) {

            // collect the rules that may resolve the goal
            BitSet resolvers
                    = getDomainModel().getResolvers(goal);
            // Goals that no rule can produce are skipped; such a node can then only succeed
            // through checkGoal against the initial state.
            if (resolvers == null) {
                // no resolvers to consider for this goal
                continue;
            }
            // take each unconsidered rule and attempt to apply it
            for (int ruleId = resolvers.nextSetBit(0);
                    ruleId >= 0;
                    ruleId = resolvers.nextSetBit(ruleId + 1)) {

                // get the next rule to consider
                ConcreteRule rule = getDomainModel().getRules()
                        .get(ruleId);
                // A rule that resolves several open goals would appear under each of them; this
                // check lets it create at most one predecessor per node.
                if (consideredRules.get(ruleId)) {
                    // skip
                    continue;
                }
                // we have considered this rule
                consideredRules.set(ruleId);
                // clear the updated goal list
                openGoals.clear();
                // Every candidate starts from the node's own goals so that one rule's changes do
                // not leak into the next candidate.
                openGoals.or(currentGoals);
                // mark whether the rule is eligible
                // for consideration
                if (canBeConsidered(rule)) {
                    // apply the rule backwards to the open goals
                    openGoals.andNot(rule.getPositiveConsequents());
                    // The rule's consequents are removed before its antecedents are added, so a
                    // condition that is both consumed and required stays open. For example, goals
                    // {1,2} and a rule 3→1 give {2,3}.
                    openGoals.or(rule.getPositiveAntecedents());
                    // create the successor node
                    createNode(currentNode, ruleId);
                }
            }
        }
    }

    /**
     * Check beforehand if applying the rule leaves the
     * search in a loop. Detects some obvious cases.
     *
     * @param rule rule to check.
     *
     * @return whether the rule can be considered for
     * the current open goals.
     */
    private boolean canBeConsidered(ConcreteRule rule) {
        // check if the rule has a negative consequent
        // interfering with the open goals
        if (openGoals.intersects(rule.getNegativeConsequents())) {
            // A rule whose negative consequent removes a still-open goal would undo that goal, so
            // the rule is rejected.
            return false;
        }
        // the rule may affect something the previous rule
        // in the chain made true
        int incomingRuleId = getLinkRules()[currentNode];
        // The root node carries -1 as its link rule, so it has no incoming rule to conflict with.
        if(incomingRuleId < 0){
            // the node does not have a preceding rule
            return true;
        }
        ConcreteRule incoming
                = getDomainModel().getRules().get(incomingRuleId);
        // A positive consequent whose complement is an antecedent of the rule applied after it in
        // the plan would make that later rule inapplicable.
        for (int i = rule.getPositiveConsequents()
                .nextSetBit(0);
                i >= 0;
                i = rule.getPositiveConsequents()
                .nextSetBit(i + 1)) {
            // check if this condition is a complement
            // to the incoming rule condition
            int complement = getDomainModel().getComplement(i);
            // A negative complement index means the statement has no complement.
            if (complement < 0) {
                // no complement, skip
                continue;
            }
            // check if the incoming rule has the
            // complementary condition as antecedent
            if (incoming.getPositiveAntecedents().get(complement)) {
                // we would be killing this rule
                return false;
            }
        }
        return true;
    }

    /**
     * Get the current initial state.
     *
     * @return initial state of the domain model.
     */
    private BitSet getInitialState() {
        // A node is a goal node only when the initial state contains every one of its open goals.
        return getDomainModel().getInitialState();
    }

    /**
     * Test the search state against the goal.
     *
     * @return whether the current state satisfies the goal.
     */
    @Override
    protected boolean checkGoal() {
        // retrieve the data associated with current node
        BitSet nodeData = getNodeData(currentNode);
        // check if the initial state satisfies all open goals
        return ObjectUtility.isSuperSet(
                getInitialState(), nodeData);
    }

    /**
     * Reset the planner before performing the search.
     */
    @Override
    protected void reset() {
        // Bit sets are cleared in place rather than reallocated; openGoals must already exist, so
        // initialize has to run before reset.
        super.reset();
        this.currentNode = null;
        this.openGoals.clear();
        this.searchedGoals.clear();
        this.consideredRules.clear();
    }

    /**
     * Initialize the planner before search.
     *
     * @param swrlProblem problem of the search.
     */
    @Override
    protected void initialize(SWRLPlanningProblem swrlProblem) {
        // The dynamic statement count is only a sizing hint; a BitSet still grows if a higher
        // index is set.
        super.initialize(swrlProblem);
        // reserve space for initial currentGoals
        this.openGoals = new BitSet(getDomainModel()
                .getDynamicStatementCount());
    }

    /**
     * Create a node object that ends up in the graph
     * of the plan after the search is finished.
     *
     * @param nodeData open goals of the node.
     * @return a node data object listing the open goals.
     */
    @Override
    protected ResultNodeData createResultNodeData(BitSet nodeData) {
        // Each set bit is listed as a statement under "Open goals", not as a full world state.
        ResultNodeData nodeObject = new ResultNodeData();
        List<Statement<String, String, String>> positiveStatements
                = new ArrayList<>();
        // go through the triples in this state
        for (int goal = nodeData.nextSetBit(0);
                goal >= 0;
                goal = nodeData.nextSetBit(goal+1)) {

            // add the triple to the list
            Statement<String, String, String> statement
                    = formStringStatement(goal);
            positiveStatements.add(statement);
        }
        // The key "Open goals" is the label of this list in the result graph.
        nodeObject.getStatements().put("Open goals", positiveStatements);
        return nodeObject;
    }

    /**
     * Fill in and provide information about what the node represents.
     *
     * @param vector vector to reuse, or null to create a new one.
     * @return the open goals of the node.
     */
    @Override
    protected BitSet createNodeDataVector(BitSet vector) {
        // A supplied vector is reused and cleared so that it cannot keep bits from an earlier
        // node.
        if(vector == null){
            vector = new BitSet();
        }else{
            vector.clear();
        }
        // add the open goals to the vector
        vector.or(openGoals);
        return vector;
    }

    // ================================================================

}
