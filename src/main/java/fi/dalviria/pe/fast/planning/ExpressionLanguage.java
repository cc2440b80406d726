package fi.dalviria.pe.fast.planning;

/**
 * This enumeration represents formula languages that can be used to express
 * plan preconditions and effects.
 */
public enum ExpressionLanguage
{
	/**
	 * Languages in which a plan's precondition and effect can be written.
	 */
	SPARQL, PDDL
}
