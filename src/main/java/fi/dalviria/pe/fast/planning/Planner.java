package fi.dalviria.pe.fast.planning;

import java.util.Collection;

/**
 * A planner is an entity that produces a {@code Plan} from an
 * {@code PlanningProblem}.
 */
public interface Planner
{
	/**
	 * Produces a plan for the given problem.
	 */
	Plan solve( PlanningProblem problem );
	
	/**
	 * Lists the problem languages this planner can solve.
	 */
	Collection<ProblemLanguage> getSupportedLanguages();
	
	boolean isPreprocessing();
	void setPreprocessing( boolean preprocessing );

	/* For lengthy operations:
	 * Support for concurrency (interrupting).
	 */

	boolean supportsConcurrency();
	/**
	 * Only meaningful when supportsConcurrency returns true.
	 */
	boolean isConcurrencyEnabled();
	void setConcurrencyEnabled( boolean concurrencyEnabled );

	/**
	 * Lets another thread interrupt a lengthy solve.
	 */
	void setRunning( boolean running );
	boolean isRunning();
}
