package fi.dalviria.pe.fast.planning;

/**
 * Languages that a {@code PlanningProblem} might be generated as.
 */
public enum ProblemLanguage
{
	/**
	 * Languages a PlanningProblem may be generated in.
	 */
	OWL_SPARQL, OWL_SWRL, PDDL
}
