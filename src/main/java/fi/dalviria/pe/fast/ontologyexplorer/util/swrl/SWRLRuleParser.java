package fi.dalviria.pe.fast.ontologyexplorer.util.swrl;

import fi.dalviria.pe.fast.ontologyexplorer.util.OwlModel;

/**
 * The first parseRule wraps a fresh rule; the second rewrites the body and head of a given
 * resource in place.
 */
public interface SWRLRuleParser<T> {

	/**
	 * Creates a new SWRL rule based on the given text expression and loads it into the given repository. All dependent classes and properties must have been loaded into the
	 * owlModel. Anonymous individuals are not supported by this implementation.
	 * 
	 * @param ruleExpression
	 * @param model
	 * @return The created rule, or <code>null</code> if the expression cannot be parsed
	 */
	SWRLRule<T> parseRule(String ruleExpression, OwlModel model);

	/**
	 * Modifies the antecedents and consequents of an existing rule so that it matches the expression. Unlike in the method <code>parseRule(String)</code>, an existing rule type
	 * statement is not modified.
	 * 
	 * @param ruleExpression
	 * @param resourcToBeModified
	 * @param model
	 * @return The given resourceToBeModified
	 */
	T parseRule(String ruleExpression, T resourcToBeModified, OwlModel model);

}
