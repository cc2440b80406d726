package fi.dalviria.pe.fast.planning.planner.impl;

import fi.dalviria.pe.fast.planning.StringBasedPlan;
import fi.dalviria.pe.fast.planning.planner.ConcreteRule;
import fi.dalviria.pe.fast.planning.planner.util.Statement;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

/**
 * Regression search; nodes record goal indices still to be met in the initial state.
 */
public class SwrlRulePlannerRegression extends AbstractSwrlRulePlanner<NodeDataRegressionSearch> {

	/**
	 * Scratch set read by createNodeDataVector, so it must hold the new node's goals before every
	 * createNode call.
	 */
	private BitSet openGoals = new BitSet();
	private int currentNode;
	private int searchDepth;

	/**
	 * The goal is reached when every goal of the current node already holds in the initial state;
	 * an empty array counts as reached.
	 */
	@Override
	protected boolean checkGoal() {
		NodeDataRegressionSearch nodeData = getNodeData(currentNode);
		int[] openPositiveGoals = nodeData.getOpenGoals();
		for (int i = 0; i < openPositiveGoals.length; i++) {
			int goal = openPositiveGoals[i];
			// Goal indices are bit positions in the initial state bitset.
			if (!getInitialState().get(goal)) {
				return false;
			}
		}
		return true;
	}

	private BitSet getInitialState() {

		return getDomainModel().getInitialState();
	}

	@Override
	protected NodeDataRegressionSearch createNodeDataVector(NodeDataRegressionSearch dataVector) {

		if (dataVector == null) {
			dataVector = new NodeDataRegressionSearch();
		}
		// New node data is one level deeper than the current search depth and records the current
		// open goals.
		dataVector.setNodeDepth(searchDepth + 1);
		dataVector.setOpenGoals(openGoals);
		return dataVector;
	}

	@Override
	protected ResultNodeData createResultNodeData(NodeDataRegressionSearch nodeData) {

		int[] goals = nodeData.getOpenGoals();

		ResultNodeData nodeObject = new ResultNodeData();
		List<Statement<String, String, String>> positiveStatements = new ArrayList<Statement<String, String, String>>();
		for (int goal : goals) {
			Statement<String, String, String> statement = formStringStatement(goal);
			positiveStatements.add(statement);
		}
		// The goals are shown under the "Open goals" label.
		nodeObject.getStatements().put("Open goals", positiveStatements);
		return nodeObject;
	}

	/**
	 * Regresses the goal statements of each goal alternative in turn, breadth first, until the open
	 * goals of a node all hold in the initial state; the first plan found is returned.
	 */
	@Override
	protected StringBasedPlan performSearch() {
		try {
			setRunning(true);
			for (ConcreteRule goal : getDomainModel().getGoals()) {
				clearResults();
				openGoals.clear();
				// Cleared and then or-ed, so the goal's own antecedent bitset is copied rather
				// than changed.
				openGoals.or(goal.getPositiveAntecedents());
				searchDepth = 0;
				setSearchDepth(0);
				createNode(-1, -1);
				// The loop stops when no unprocessed node remains or running is cleared; the
				// search then moves on to the next goal alternative.
				for (currentNode = getFirstUnprocessed(); currentNode >= 0 && isRunning();
						currentNode = getFirstUnprocessed()) {
					if (checkGoal()) {
						setSearchEndNode(currentNode);
						// The path leads from the node that holds initially back to the goal, so
						// the rules are already in execution order.
						return constructPlan(currentNode, false);
					}
					regress();
				}
			}
			return null;
		} finally {
			setRunning(false);
		}
	}

	/**
	 * Creates a node for each rule that adds an open goal of the current node and deletes none of
	 * them: its open goals are the current ones less the rule's positive consequents plus the
	 * rule's positive antecedents.
	 */
	private void regress() {
		// Copied into a local set because openGoals is overwritten for each applicable rule below.
		BitSet goals = new BitSet();
		for (int goal : getNodeData(currentNode).getOpenGoals()) {
			goals.set(goal);
		}
		searchDepth = getNodeDepth(currentNode);
		setSearchDepth(searchDepth);
		List<ConcreteRule> rules = getDomainModel().getRules();
		for (int ruleId = 0; ruleId < rules.size(); ruleId++) {
			ConcreteRule rule = rules.get(ruleId);
			// Example: open goals {2,5} and a rule adding {5} and needing {1} give the new open
			// goals {1,2}.
			if (rule.getPositiveConsequents().intersects(goals)
					&& !rule.getNegativeConsequents().intersects(goals)) {
				openGoals.clear();
				openGoals.or(goals);
				openGoals.andNot(rule.getPositiveConsequents());
				openGoals.or(rule.getPositiveAntecedents());
				createNode(currentNode, ruleId);
			}
		}
	}

}
