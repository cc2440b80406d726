package fi.dalviria.pe.fast.planning.planner.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import fi.dalviria.pe.fast.ontologyexplorer.util.OwlModel;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.impl.SWRLRuleParserImpl;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.model.Rule;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.model.impl.RuleSwrlExtractor;
import fi.dalviria.pe.fast.orchestrationtools.util.graph.Link;
import fi.dalviria.pe.fast.planning.Plan;
import fi.dalviria.pe.fast.planning.Planner;
import fi.dalviria.pe.fast.planning.conversion.owl.OperatorConversionResult;
import fi.dalviria.pe.fast.planning.model.graph.PlanLinkData;
import fi.dalviria.pe.fast.planning.model.graph.PlanNodeData;
import fi.dalviria.pe.fast.planning.planner.impl.rim.SwrlRuleRimPlanner;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The SWRL planners over a small ontology whose SWRL rules are the actions: a raw piece is cut,
 * a cut piece is painted. The goal is a SPARQL ASK query.
 */
public class SwrlPlannersTest {

    private static final String NS = "http://example.org/workshop#";
    private static final String PAINTED = "PREFIX : <" + NS + "> ASK { :piece1 :hasState :painted }";
    private static final String POLISHED = "PREFIX : <" + NS + "> ASK { :piece1 :hasState :polished }";

    /**
     * Shared by the tests that use createModel's two rules; tests needing other rules load their
     * own model.
     */
    private static OwlModel model;

    @BeforeClass
    public static void createModel() {
        model = new OwlModel(SwrlPlannersTest.class.getResourceAsStream(
                "/fi/dalviria/pe/fast/planning/planner/impl/workshop.owl"));
        SWRLRuleParserImpl parser = new SWRLRuleParserImpl();
        // swrlb:remove(0) drops antecedent 0, hasState(?p, raw), so cutting replaces the state
        // instead of adding to it. The first rule parsed is the step named rule1.
        assertNotNull(parser.parseRule("hasState(?p, raw) → hasState(?p, cut) ∧ swrlb:remove(0)", model));
        assertNotNull(parser.parseRule("hasState(?p, cut) → hasState(?p, painted) ∧ swrlb:remove(0)", model));
    }

    private static SWRLPlanningProblem problem(String goal) {
        return problem(model, goal);
    }

    private static SWRLPlanningProblem problem(OwlModel model, String goal) {
        // Operators are extracted again on every call, so each solve gets a fresh problem.
        OperatorConversionResult<Rule> rules = new RuleSwrlExtractor().convertToPlanningOperators(model);
        return new SWRLPlanningProblem(new GoalParserSPARQL().parseGoal(goal), model,
                rules.getOperators(), rules.getOperatorBindings());
    }

    /** The rule local names of the plan's steps, in the order of the plan graph's links. */
    private static List<String> steps(Plan plan) {
        List<String> steps = new ArrayList<>();
        for (Link<PlanNodeData, PlanLinkData> link : plan.getPlanGraph().getLinks()) {
            String rule = link.getObject().getProcessUri();
            // Keeps what follows '#': "...workshop#rule1" gives "rule1"; without a '#', indexOf
            // gives -1 and the whole URI is kept.
            steps.add(rule.substring(rule.indexOf('#') + 1));
        }
        return steps;
    }

    private static void assertSolves(Planner planner, String... expectedSteps) {
        Plan plan = planner.solve(problem(PAINTED));
        assertNotNull(planner.getClass().getSimpleName(), plan);
        assertEquals(List.of(expectedSteps), steps(plan));
        // No rule yields polished, so every planner must return null rather than a partial plan.
        assertNull(planner.getClass().getSimpleName(), planner.solve(problem(POLISHED)));
    }

    @Test
    public void forwardPlanner() {
        assertSolves(new SwrlRulePlannerForwardImpl(), "rule1", "rule2");
    }

    @Test
    public void fastForwardPlanner() {
        assertSolves(new SwrlPlannerFastForwardImpl(), "rule1", "rule2");
    }

    @Test
    public void backwardPlanner() {
        assertSolves(new SwrlRulePlannerBackwardImpl(), "rule1", "rule2");
    }

    @Test
    public void regressionPlanner() {
        assertSolves(new SwrlRulePlannerRegression(), "rule1", "rule2");
    }

    /**
     * A goal with a variable has one goal alternative for each binding; the searches that fail
     * leave their nodes behind, so the plan of a later alternative starts from a root other
     * than node 0.
     */
    @Test
    public void backwardSearchesPlanLaterGoalAlternatives() {
        String anyPainted = "PREFIX : <" + NS + "> ASK { ?p :hasState :painted }";
        assertEquals(List.of("rule1", "rule2"), steps(new SwrlRulePlannerBackwardImpl().solve(problem(anyPainted))));
        assertEquals(List.of("rule1", "rule2"), steps(new SwrlRulePlannerRegression().solve(problem(anyPainted))));
    }

    @Test
    public void graphplanPlanner() {
        assertSolves(new SwrlGraphplanAlgorithmicImpl(), "rule1", "rule2");
    }

    /** Two goals reached by two instances of one rule: their effects must not be taken as mutex. */
    @Test
    public void graphplanPlansConjunctiveGoals() {
        Plan plan = new SwrlGraphplanAlgorithmicImpl().solve(
                problem("PREFIX : <" + NS + "> ASK { :piece1 :hasState :cut . :piece2 :hasState :cut }"));
        assertNotNull(plan);
        // The same rule appears twice, once per piece, in one plan.
        assertEquals(List.of("rule1", "rule1"), steps(plan));
    }

    @Test
    public void rimPlanner() {
        assertSolves(new SwrlRuleRimPlanner(), "rule1", "rule2");
    }

    /** A rule whose effect is a class membership: A(x1) becomes B(x1) in one step. */
    @Test
    public void classMembershipEffect() {
        OwlModel classes = new OwlModel(SwrlPlannersTest.class.getResourceAsStream(
                "/fi/dalviria/pe/fast/planning/planner/impl/membership.owl"));
        assertNotNull(new SWRLRuleParserImpl().parseRule("A(?x) → B(?x)", classes));
        String goal = "PREFIX : <http://example.org/membership#> ASK { :x1 a :B }";
        for (Planner planner : List.of(new SwrlRulePlannerForwardImpl(), new SwrlRulePlannerBackwardImpl(),
                new SwrlRulePlannerRegression(), new SwrlGraphplanAlgorithmicImpl(), new SwrlRuleRimPlanner())) {
            Plan plan = planner.solve(problem(classes, goal));
            assertNotNull(planner.getClass().getSimpleName(), plan);
            assertEquals(List.of("rule1"), steps(plan));
        }
    }

    /** swrlb:remove(1) counts the class atom Piece(?p) as antecedent 0. */
    @Test
    public void removeCountsClassAtoms() {
        OwlModel pieces = new OwlModel(SwrlPlannersTest.class.getResourceAsStream(
                "/fi/dalviria/pe/fast/planning/planner/impl/workshop.owl"));
        SWRLRuleParserImpl parser = new SWRLRuleParserImpl();
        // With the class atom at index 0, remove(1) drops the hasState atom and keeps Piece(?p).
        assertNotNull(parser.parseRule("Piece(?p) ∧ hasState(?p, raw) → hasState(?p, cut) ∧ swrlb:remove(1)", pieces));
        assertNotNull(parser.parseRule("Piece(?p) ∧ hasState(?p, cut) → hasState(?p, painted) ∧ swrlb:remove(1)", pieces));
        assertEquals(List.of("rule1", "rule2"), steps(new SwrlRulePlannerForwardImpl().solve(problem(pieces, PAINTED))));
    }

    /**
     * The plan's effect is the net change: cut is added by rule1 and removed by rule2, so it ends
     * up removed, whichever way the search walks the plan.
     */
    @Test
    public void planEffectIsNetChange() {
        // Compared as exact text after trim: the ns1 prefix, the line breaks and cut deleted
        // before raw all have to match.
        String effect = "PREFIX ns1: <" + NS + ">\nDELETE {\nns1:piece1 ns1:hasState ns1:cut .\n"
                + "ns1:piece1 ns1:hasState ns1:raw .\n}\nINSERT {\nns1:piece1 ns1:hasState ns1:painted .\n}\nWHERE {}";
        for (Planner planner : List.of(new SwrlRulePlannerForwardImpl(), new SwrlRulePlannerBackwardImpl())) {
            assertEquals(planner.getClass().getSimpleName(), effect,
                    planner.solve(problem(PAINTED)).getEffect().getExpressionString().trim());
        }
    }

    /** The Jena planner's plan is the derivation of the goal: its links lead towards the goal. */
    @Test
    public void jenaPlanner() {
        // Unlike the other planners, the steps come out goal-first: rule2, then rule1.
        assertSolves(new SwrlRulePlannerJena(), "rule2", "rule1");
    }
}
