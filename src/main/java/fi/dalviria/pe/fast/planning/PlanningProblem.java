package fi.dalviria.pe.fast.planning;

/**
 * A planning problem represents the problem that is to be solved with a
 * {@code Planner}.
 */
public interface PlanningProblem
{
	/** Returns the intended language of the planning problem. */
	ProblemLanguage getLanguage();

	/** Figures out which operator in the domain represents the
	 * operator whose URI is input.
	 *
	 * @param operatorUri URI of the inferred operator
	 * @return URI of the domain operator in the underlying model
	 */
	String getDomainOperatorUri( String operatorUri );
}
