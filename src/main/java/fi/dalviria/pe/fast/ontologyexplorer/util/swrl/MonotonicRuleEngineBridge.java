package fi.dalviria.pe.fast.ontologyexplorer.util.swrl;

import java.util.Collection;

/**
 * A bridge whose rule run only adds; the result may be null.
 */
public interface MonotonicRuleEngineBridge<I, O> extends RuleEngineBridge<I, O> {


	/**
	 * The result may be <code>null</code>
	 */
	Collection<O> applyRules();
}
