/*
 * Describes an OWL/SWRL planning problem: the goal, an optional restriction goal, the OWL model,
 * the rules and the conversion mappings. The shorter constructors chain to the five-argument one.
 * That constructor copies the given rules into a new list, or uses an empty list for null, so
 * later changes to the caller's rule collection do not reach this problem. It also builds a fresh
 * ConversionResultMappings from the given mapping, which getDomainOperatorUri uses to look up the
 * source of a rule URI.
 */
package fi.dalviria.pe.fast.planning.planner.impl;

import fi.dalviria.pe.fast.ontologyexplorer.util.OwlModel;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.model.Rule;
import fi.dalviria.pe.fast.planning.PlanningProblem;
import fi.dalviria.pe.fast.planning.ProblemLanguage;
import fi.dalviria.pe.fast.planning.conversion.owl.ConversionResultMappings;
import fi.dalviria.pe.fast.planning.planner.Goal;

import java.util.ArrayList;
import java.util.Collection;

public class SWRLPlanningProblem implements PlanningProblem {

    private Goal goal;
    private OwlModel ontModel;
    private Collection<Rule> rules;
    private ConversionResultMappings ruleBindings;
    private Goal restriction;

    public SWRLPlanningProblem(Goal goal, OwlModel ontModel) {
        this(goal, ontModel, null, new ConversionResultMappings());
    }

    public SWRLPlanningProblem(Goal goal, OwlModel ontModel, Collection<Rule> rules, ConversionResultMappings ruleBindings) {
        // A null mapping is replaced by an empty one before chaining, and the restriction is
        // always null here.
        this(goal, null, ontModel, rules, ruleBindings != null ? ruleBindings : new ConversionResultMappings());
    }

    public SWRLPlanningProblem(Goal goal, Goal restriction, OwlModel model, Collection<Rule> ruleContainer, ConversionResultMappings mapping) {
        this.goal = goal;
        this.restriction = restriction;
        this.ontModel = model;
        if (ruleContainer != null) {
            rules = new ArrayList<>(ruleContainer);
        } else {
            rules = new ArrayList<>();
        }
        ruleBindings = new ConversionResultMappings(mapping);
    }

    @Override
    public ProblemLanguage getLanguage() {
        return ProblemLanguage.OWL_SWRL;
    }

    public Goal getGoal() {
        return goal;
    }

    public Goal getRestriction() {
        return restriction;
    }

    public OwlModel getOntModel() {
        return ontModel;
    }

    public String getDomainOperatorUri(String operatorUri) {
        if (ruleBindings == null) {
            return operatorUri;
        } else {
            return ruleBindings.getSourceForRule(operatorUri);
        }
    }

    public Collection<Rule> getRules() {
        return rules;
    }

    /**
     * Unlike the constructor, this stores the given collection itself rather than a copy, and it
     * accepts null.
     */
    public void setRules(Collection<Rule> rules) {
        this.rules = rules;
    }
}
