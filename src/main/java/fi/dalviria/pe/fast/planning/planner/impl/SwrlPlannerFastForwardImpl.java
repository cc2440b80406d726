package fi.dalviria.pe.fast.planning.planner.impl;

import fi.dalviria.pe.fast.orchestrationtools.utilities.ObjectUtility;
import fi.dalviria.pe.fast.planning.planner.ConcreteRule;

import java.util.BitSet;

/**
 * Forward search that expands only helpful rules: those that apply in the current state and whose
 * positive consequents meet the relaxed goal layer.
 */
public class SwrlPlannerFastForwardImpl extends SwrlRulePlannerForwardImpl {

    /**
     * Filled at each node expansion by fillRelaxedGoalLayer and cleared after it.
     */
    private BitSet relaxedGoalLayer = new BitSet();

    /**
     * The statements a relaxed plan (delete lists ignored) may need: the goal statements and the
     * positive antecedents of every rule that adds a statement of the layer.
     */
    private void fillRelaxedGoalLayer() {
        for (ConcreteRule goal : getDomainModel().getGoals()) {
            relaxedGoalLayer.or(goal.getPositiveAntecedents());
        }
        boolean grown = true;
        while (grown) {
            grown = false;
            for (ConcreteRule rule : getDomainModel().getRules()) {
                if (rule.getPositiveConsequents().intersects(relaxedGoalLayer)
                        && !ObjectUtility.isSuperSet(relaxedGoalLayer, rule.getPositiveAntecedents())) {
                    relaxedGoalLayer.or(rule.getPositiveAntecedents());
                    grown = true;
                }
            }
        }
    }

    private boolean isHelpful(ConcreteRule rule) {

        // Retrieve the positive consequents
        BitSet addList = rule.getPositiveConsequents();

        // The rule applies to the current state
        // The list contains a relaxed goal
        return rule.appliesTo(getWorkingMemory()) && addList.intersects(relaxedGoalLayer);
    }

    @Override
    protected boolean searchForwardsFrom(int node) {

        // Retrieve the data from the current state
        BitSet nodeData = getNodeData(node);

        // Update the working memory
        updateWorkingMemory(nodeData);

        // Goal found
        if (checkGoal()) {

            // Mark the goal node
            setSearchEndNode(node);
            return true;
        }

        fillRelaxedGoalLayer();

        // Loop through every possible rule
        for (int ruleId = 0; ruleId < getDomainModel().getRules().size(); ruleId++) {

            // The rule applies to the current state?
            ConcreteRule rule = getDomainModel().getRules().get(ruleId);

            // Check application and dominance
            if (isHelpful(rule) && applyRule(ruleId, true)) {

                // Create new node
                createNode(node, ruleId);

                // Update the working memory back to the original state
                updateWorkingMemory(nodeData);
            }
        }

        // Clear the relaxed goal set
        relaxedGoalLayer.clear();

        // Goal not found
        return false;
    }
}
