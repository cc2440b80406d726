package fi.dalviria.pe.fast.planning.planner;

/**
 * Interface for describing a goal used in the planning process.
 *
 */
public interface Goal extends PlanningOperator<OperatorAtom> {
}
