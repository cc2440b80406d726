package fi.dalviria.pe.fast.orchestrationtools.utilities.plugin.interfaces;

import fi.dalviria.pe.fast.planning.Plan;
import fi.dalviria.pe.fast.planning.PlanningProblem;

import java.io.File;

/**
 * The {@code PDDLFilePlanner} interface represents the capability of an object
 * to take two PDDL files (typically domain and problem) as input and solve the
 * corresponding planning problem.
 * <p>
 * Unlike other planners, planners of this type require the domain and problem
 * files as they are and they do not have the ability to aggregate information
 * from multiple sources into the final {@code PlanningProblem} instance.
 * Therefore the actual {@code solve} method receives both the source files and
 * the {@code PlanningProblem} from which the files were generated.
 */
public interface PDDLFilePlanner
{
	/**
	 * The two files are passed as given; sourceProblem is the problem they were generated from, so
	 * the returned plan can refer back to it.
	 */
	public Plan solve( File domainFile, File problemFile, PlanningProblem sourceProblem );
}
