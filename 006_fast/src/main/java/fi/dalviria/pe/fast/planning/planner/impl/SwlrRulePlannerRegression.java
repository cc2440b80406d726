package fi.dalviria.pe.fast.planning.planner.impl;

import fi.dalviria.pe.fast.planning.StringBasedPlan;
import fi.dalviria.pe.fast.planning.planner.util.Statement;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

/**
 * Regression search; nodes record goal indices still to be met in the initial state.
 */
public class SwlrRulePlannerRegression extends AbstractSwrlRulePlanner<NodeDataRegressionSearch> {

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
		int[] openPositiveGoals = nodeData.getSatisfiedGoals();
		for (int i = 0; i < openPositiveGoals.length; i++) {
			int goal = openPositiveGoals[i];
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
		dataVector.setSatisfiedGoals(openGoals);
		return dataVector;
	}

	@Override
	protected ResultNodeData createResultNodeData(NodeDataRegressionSearch nodeData) {

		int[] goals = nodeData.getSatisfiedGoals();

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

	@Override
	protected StringBasedPlan performSearch() {
		return null;
	}

}
