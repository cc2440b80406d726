/*
 * Edge data that carries the concrete rule applied along a search graph edge; the rule can be
 * replaced.
 */
package fi.dalviria.pe.fast.planning.planner.impl;

import fi.dalviria.pe.fast.planning.planner.ConcreteRule;

public class RuleEdgeData implements EdgeData {

	private ConcreteRule rule;
	
	public RuleEdgeData(ConcreteRule rule) {
		this.rule = rule;
	}

	public ConcreteRule getRule() {
		return rule;
	}

	public void setRule(ConcreteRule rule) {
		this.rule = rule;
	}

}
