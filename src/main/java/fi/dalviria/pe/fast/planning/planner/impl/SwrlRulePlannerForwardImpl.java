package fi.dalviria.pe.fast.planning.planner.impl;

import fi.dalviria.pe.fast.planning.StringBasedPlan;
import fi.dalviria.pe.fast.planning.planner.ConcreteRule;
import fi.dalviria.pe.fast.planning.planner.util.Statement;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.logging.Logger;

/**
 * A planning algorithm that works by repeatedly applying rules
 * to the initial state until the resulting state satisfies the goal.
 *
 */
public class SwrlRulePlannerForwardImpl extends AbstractSwrlRulePlanner<BitSet> {

    // ================================================================

    /**
     * Logger instance.
     */
    private static final Logger LOGGER
            = Logger.getLogger
                (SwrlRulePlannerForwardImpl.class.getPackage().getName());

    /**
     * Values that have changed in
     * the initial state so far.
     */
    private BitSet changedValues = new BitSet();
    /**
     * Whether the planner is run in relaxed mode.
     */
    private boolean isRelaxedMode;

    // ================================================================

    /**
     * Initialize the planner.
     */
    public SwrlRulePlannerForwardImpl() {
        // disable preprocessing
        setPreprocessing(false);
    }

    // ================================================================

    protected boolean isRelaxedMode() {
        // In relaxed mode the flag is handed to applyRule as its third argument for every rule
        // tried.
        return isRelaxedMode;
    }

    protected void setRelaxedMode(boolean isRelaxedMode) {
        this.isRelaxedMode = isRelaxedMode;
    }

    // ================================================================

    /**
     * Expand the given node by applying the relevant rules
     * to its state.
     *
     * @param nodeIndex indexing the node to search forwards from.
     * @return whether the node satisfies the goal.
     */
    protected boolean searchForwardsFrom(int nodeIndex) {
        // get execution trace of the current node
        BitSet nodeData = getNodeData(nodeIndex);
        // check if rule sequence length has reached beyond
        // allowed search depth
        int nodeDepth = getNodeDepth(nodeIndex);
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
        // update working memory to reflect node contents
        updateWorkingMemory(nodeData);
        // check if we have reached a goal
        if (checkGoal()) {
            // A goal node is reported before the restriction check, so a state that satisfies the
            // goal is accepted even if it breaks a restriction.
            setSearchEndNode(nodeIndex);
            return true;
        }
        // check if the current state violates the restrictions
        if (!checkRestriction(getWorkingMemory())) {
            // A state that breaks a restriction is not expanded, which prunes all of its
            // successors.
            return false;
        }
        // check if the current world state may end in
        // some of the goals
        if (!isGoalReachable()
                || !isRunning()) {
            // give up on search
            return false;
        }
        // take each relevant rule and create a successor
        // node for each rule that can be applied
        BitSet relevantRules
                = getDomainModel().getRelevantRules();
        // applyRule changes the working memory, so the node's state is restored after every
        // successful rule; otherwise later rules would be applied on top of earlier ones.
        for (int ruleId = relevantRules.nextSetBit(0);
                ruleId >= 0;
                ruleId = relevantRules.nextSetBit(ruleId + 1)) {

            // apply the rule
            if (applyRule(ruleId, true, isRelaxedMode)) {
                // the rule is beneficial to search
                createNode(nodeIndex, ruleId);
                // update world state
                updateWorkingMemory(nodeData);
            }
        }
        // A false result only means this node is not a goal; its successors have already been
        // queued.
        return false;
    }

    /**
     * Check whether any goal may still be reached
     * from the current state.
     *
     * @return whether at least one goal may be reached.
     */
    private boolean isGoalReachable() {
        // iterate over the goals
        BitSet currentState = getWorkingMemory();
        // The goals are tested in turn, and the first goal that may still be reached ends the
        // check with true.
        for (ConcreteRule goal : getDomainModel().getGoals()) {
            // is this rule reachable?
            BitSet positiveGoal = goal.getPositiveAntecedents();
            // A negative goal statement that is already true and permanent can never be removed,
            // so that goal is ruled out.
            BitSet negativeGoal = goal.getNegativeAntecedents();
            // must contain all positive statements
            if (positiveGoal.stream()
                    .anyMatch(i -> !currentState.get(i)
                    && !isAchievable(i))
                    // must not contain any permanent negative
                    // statements
                    || negativeGoal.stream()
                    .anyMatch(i -> getWorkingMemory().get(i)
                    && getDomainModel().isPermanentStatement(i))) {
                // this goal is not reachable
                continue;
            }
            // found at least one goal that may be reached
            return true;
        }
        // no goal can be reached
        return false;
    }

    /**
     * Check if it is possible to achieve the given statement
     * in the current model.
     *
     * @param subGoal the statement to test.
     * @return whether the statement could be produced
     * from the current state.
     */
    private boolean isAchievable(int subGoal) {
        // Each statement is stored as an array of predicate, subject and object at indices 0, 1
        // and 2.
        int[][] statements = getDomainModel().getStatements();
        int[] statement = statements[subGoal];
        int predicate = statement[0];
        int object = statement[2];
        BitSet currentState = getWorkingMemory();
        // Only a permanent statement with a functional predicate can be blocked; any other
        // statement is assumed to be reachable.
        if (getDomainModel().isFunctionalPredicate(predicate)
                && getDomainModel().isPermanentStatement(subGoal)) {
            // functional predicates can only have one object
            // for each subject
            for (int i = currentState.nextSetBit(0);
                    i >= 0;
                    i = currentState.nextSetBit(i + 1)) {
                int[] statement2 = statements[i];
                int predicate2 = statement2[0];
                // predicates are the same
                // and subjects are the same
                // so the state does not match
                // and we cannot achieve the goal
                if (statement[1] == statement2[1]
                        && predicate == predicate2
                        && getDomainModel().isPermanentStatement(i)
                        && statement2[2] != object) {
                    // A permanent value for the same subject and predicate with a different object
                    // excludes the wanted object.
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected StringBasedPlan performSearch() {
        try {
            setRunning(true);
            // clear results of previous runs
            clearResults();
            // The root node holds no changes, since its data is the difference from the initial
            // state.
            createNode(-1, -1);
            // process nodes one by one
            int next = getFirstUnprocessed();
            while (next >= 0
                    && isRunning()) {
                // search forwards from this node
                boolean isGoalNode
                        = searchForwardsFrom(next);
                // check if we have reached a goal
                if (isGoalNode) {
                    // construct the plan
                    StringBasedPlan solutionPlan
                            = constructPlan(next, true);
                    // The true flag passed to constructPlan marks this plan as coming from the
                    // forward search; the backward planner passes false.
                    return solutionPlan;
                }
                // take the next available node
                next = getFirstUnprocessed();
            }
            return null;
        } finally {
            setRunning(false);
        }
    }

    /**
     * Reset the planner before performing the search.
     */
    @Override
    protected void reset() {
        super.reset();
        // Only changedValues is cleared here; all other search state is reset by the superclass.
        changedValues.clear();
    }

    // ================================================================

    /**
     * Create a node object that ends up in the graph
     * of the plan after the search is finished.
     *
     * @param nodeData changes of the node relative to the initial state.
     * @return a node data object listing the world state.
     */
    @Override
    protected ResultNodeData createResultNodeData(BitSet nodeData) {
        // Node data holds only the differences, so the working memory has to be rebuilt before the
        // full state can be listed.
        updateWorkingMemory(nodeData);
        ResultNodeData nodeObject = new ResultNodeData();
        BitSet newValues = getWorkingMemory();
        List<Statement<String, String, String>> statements
                = new ArrayList<>();
        // fill in statements included in the node
        // go through the triples in this state
        for (int i = newValues.nextSetBit(0);
                i >= 0;
                i = newValues.nextSetBit(i+1)) {
            // Static statements are left out of the output because no rule can change them.
            if(getDomainModel().isStaticStatement(i)){
                // statement not required in output
                continue;
            }
            // add the triple to the list
            Statement<String, String, String> statement = formStringStatement(i);
            statements.add(statement);
        }
        // The key "World State" is the label of this list in the result graph.
        nodeObject.getStatements().put("World State", statements);
        return nodeObject;
    }

    /**
     * Test the search state against the goal.
     *
     * @return whether the current state satisfies the goal.
     */
    @Override
    protected boolean checkGoal() {
        BitSet state = getWorkingMemory();
        return checkGoal(state);
    }

    /**
     * Fill in and provide information about what the node represents.
     *
     * @param workingMemory vector to reuse, or null to create a new one.
     * @return the statements in which the working memory differs
     * from the initial state.
     */
    @Override
    protected BitSet createNodeDataVector(BitSet workingMemory) {
        // Node data is the XOR of the initial state and the working memory. For example, an
        // initial state {1,2} and memory {2,3} give {1,3}, and XOR with the initial state again
        // restores {2,3}.
        BitSet vector = workingMemory;
        if(vector == null){
            vector = new BitSet();
        }else{
            vector.clear();
        }
        // start from the initial state
        vector.or(getDomainModel().getInitialState());
        // xor with the working memory to find the differences
        vector.xor(getWorkingMemory());
        return vector;
    }

    // ================================================================

}
