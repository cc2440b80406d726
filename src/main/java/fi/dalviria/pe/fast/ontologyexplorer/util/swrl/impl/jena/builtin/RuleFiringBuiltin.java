/*
 * Forwards rule firings to a listener: body evaluation reports antecedents and head execution
 * reports consequents, passing the argument nodes, their count and the rule context through
 * unchanged.
 */
package fi.dalviria.pe.fast.ontologyexplorer.util.swrl.impl.jena.builtin;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.reasoner.rulesys.RuleContext;
import com.hp.hpl.jena.reasoner.rulesys.builtins.BaseBuiltin;

import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.impl.jena.JenaRuleListener;

public class RuleFiringBuiltin extends BaseBuiltin {

	private static final String BUILTIN_NAME = "RuleFiringBuiltin";

	/**
	 * Replaceable through setListener, and each call uses the listener set at that moment.
	 */
	private JenaRuleListener listener;

	public RuleFiringBuiltin(JenaRuleListener listener) {
		super();
		this.listener = listener;
	}

	public JenaRuleListener getListener() {
		return listener;
	}

	public void setListener(JenaRuleListener listener) {
		this.listener = listener;
	}

	@Override
	public String getName() {
		return BUILTIN_NAME;
	}

	@Override
	public void headAction(Node[] args, int length, RuleContext context) {
		listener.consequentsTriggered(args, length, context);
	}

	@Override
	public boolean bodyCall(Node[] args, int length, RuleContext context) {
		listener.antecedentsTriggered(args, length, context);
		// Always succeeds, so placing it in a rule body never stops a match.
		return true;
	}

}
