/*
 * Contract for turning a goal string into a planning Goal object.
 */
package fi.dalviria.pe.fast.planning.planner.impl;

import fi.dalviria.pe.fast.planning.planner.Goal;

public interface GoalParser {

	public Goal parseGoal(String goalString);

}
