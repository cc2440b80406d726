/*
 * Rule-engine bridge whose rule run returns both added and deleted axioms.
 */
package fi.dalviria.pe.fast.ontologyexplorer.util.swrl;

public interface NonmonotonicRuleEngineBridge<I, O> extends RuleEngineBridge<I, O> {


	InferenceResults<O> applyRules();
}
