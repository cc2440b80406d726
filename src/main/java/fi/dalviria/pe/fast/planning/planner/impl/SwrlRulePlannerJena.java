/*
 * Answers a SWRL planning goal by querying a Jena backward-chaining rule reasoner and turning the
 * proof of the first matching goal triple into a plan graph. solve marks the planner as running
 * and calls findSolution, which extracts rules from the ontology's union model, builds an
 * inference model and looks up the goal triple. getDerivation then walks that triple's derivation
 * tree recursively, adding one node per rule step to the graph held by the shared plan field. That
 * field must therefore be assigned before the walk begins. The rule extractor is given this object
 * as its listener, so rule firings and condition evaluations are logged through the callbacks.
 */
package fi.dalviria.pe.fast.planning.planner.impl;

import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.rdf.model.InfModel;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.reasoner.Derivation;
import com.hp.hpl.jena.reasoner.rulesys.GenericRuleReasoner;
import com.hp.hpl.jena.reasoner.rulesys.GenericRuleReasonerFactory;
import com.hp.hpl.jena.reasoner.rulesys.Rule;
import com.hp.hpl.jena.reasoner.rulesys.RuleContext;
import com.hp.hpl.jena.reasoner.rulesys.RuleDerivation;
import com.hp.hpl.jena.vocabulary.ReasonerVocabulary;

import fi.dalviria.pe.fast.ontologyexplorer.util.OWLUtility;
import fi.dalviria.pe.fast.ontologyexplorer.util.OwlModel;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.impl.jena.JenaRuleExtractor;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.impl.jena.JenaRuleListener;
import fi.dalviria.pe.fast.orchestrationtools.util.graph.Node;
import fi.dalviria.pe.fast.orchestrationtools.util.graph.impl.basic.BasicGraph;
import fi.dalviria.pe.fast.planning.PlanningProblem;
import fi.dalviria.pe.fast.planning.ProblemLanguage;
import fi.dalviria.pe.fast.planning.StringBasedPlan;
import fi.dalviria.pe.fast.planning.model.graph.PlanLinkData;
import fi.dalviria.pe.fast.planning.model.graph.PlanNodeData;
import fi.dalviria.pe.fast.planning.planner.Goal;
import fi.dalviria.pe.fast.planning.planner.OperatorAtom;
import fi.dalviria.pe.fast.planning.planner.Term;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * A plan solver which can interpret a planning problem
 * in SWRL format using the Jena rule reasoner.
 *
 */
public class SwrlRulePlannerJena extends SwrlRulePlanner
        implements JenaRuleListener {

    // ================================================================

    /**
     * Logger instance.
     */
    private static final Logger logger
            = Logger.getLogger
                (SwrlRulePlannerJena.class.getPackage().getName());

    // ================================================================

    /**
     * Our rule extractor instance.
     */
    private JenaRuleExtractor ruleExtractor;
    /**
     * Our rule reasoner instance.
     */
    private GenericRuleReasoner reasoner;
    /**
     * Plan under construction for the current solve call; findSolution creates it and
     * getDerivation adds derivation nodes and links to its graph.
     */
    private StringBasedPlan plan;
    /**
     * Only stored and returned by its accessors.
     */
    private boolean concurrencyEnabled;
    /**
     * Set to true for the duration of solve and cleared in its finally block.
     */
    private boolean running;

    // ================================================================

    /**
     * Initialize the rule extractor and the reasoner.
     */
    public SwrlRulePlannerJena() {
        // Converts the ontology's SWRL rules into Jena rules and reports rule events to this
        // object as its listener.
        ruleExtractor = new JenaRuleExtractor();
        // A null configuration gives the factory's default reasoner, which the following calls set
        // up for backward chaining.
        reasoner = (GenericRuleReasoner) GenericRuleReasonerFactory
                .theInstance().create(null);
        // The rule mode is set both as a parameter and through setMode so the reasoner runs in
        // backward mode.
        reasoner.setParameter(ReasonerVocabulary.PROPruleMode, "backward");
        reasoner.setMode(GenericRuleReasoner.BACKWARD);
        // Jena records derivations only when derivation logging is on; without it getDerivation
        // finds none, and every goal would be reported as originally asserted.
        reasoner.setDerivationLogging(true);
        reasoner.setTraceOn(true);
    }

    // ================================================================

    private void getDerivation(Statement statement, InfModel inferenceModel,
            ByteArrayOutputStream baos,
            Node<PlanNodeData, PlanLinkData> node) {
        // Builds the proof tree depth first, below the given plan node, for the given statement.
        Iterator<Derivation> derivation = inferenceModel
                .getDerivation(statement);
        // Having no derivation ends the recursion for this branch, because the statement is a base
        // fact of the model.
        if (derivation == null || !derivation.hasNext()) {
            // no derivation found, statement originally asserted
            logger.info("Statement originally asserted.");
        } else {
            // use the first derivation we can get
            Derivation next = derivation.next();
            // The cast assumes that derivations produced by the rule reasoner are rule
            // derivations.
            RuleDerivation ruleStep = (RuleDerivation) next;
            // print the derivation trace into the buffer
            PrintWriter out = new PrintWriter(baos);
            // The trace for each step is appended to the same shared buffer, so one buffer
            // collects the text for the whole tree.
            ruleStep.printTrace(out, true);
            out.flush();
            // the rule used in the derivation
            Rule rule = ruleStep.getRule();
            // The rule name becomes the link label, so the plan shows which rule produced each
            // step.
            String name = rule.getName();
            // draw the rule in the plan graph
            Node<PlanNodeData, PlanLinkData> newNode
                    = plan.getPlanGraph().addNode(new PlanNodeData(
                                    node.getObject().getDepth() + 1));
            // The link runs from the new, deeper node to its parent, so following links leads
            // toward the goal node at depth 0; a chain of two rules gives nodes at depths 1 and 2.
            plan.getPlanGraph().addLink(newNode, node,
                    new PlanLinkData(name, new HashMap<>()));
            // report each triple included in the derivation;
            // either to a lower rule derivation or an assertion
            for (Triple match : ruleStep.getMatches()) {
                // A rule match may contain null entries, and these are skipped.
                if (match == null) {
                    continue;
                }
                // retrieve the full triple and check how it was
                // derived (rule used to infer it or originally
                // asserted)
                String predicateUri = match.getPredicate().getURI();
                // Each matched graph-level triple is mapped back to model resources so that its
                // own derivation can be looked up in the inference model.
                Property predicate
                        = inferenceModel.getProperty(predicateUri);
                Resource subject
                        = (Resource) inferenceModel.asRDFNode(match.getSubject());
                RDFNode object
                        = inferenceModel.asRDFNode(match.getObject());
                StmtIterator statements = inferenceModel
                        .listStatements(subject, predicate, object);
                // The first matching statement stands for the triple when the recursion continues.
                statement = statements.next();
                // get the derived information from the next
                // planning step
                getDerivation(statement, inferenceModel, baos, newNode);
            }
        }
    }

    // ================================================================

    @Override
    public synchronized void consequentsTriggered(
            com.hp.hpl.jena.graph.Node[] args, int length,
            RuleContext context) {

        // inform of triggered rule
        Rule rule = context.getRule();
        // Logs the name of each rule whose consequents fire.
        String message = String.format
            ("Rule %s fired.",rule.getName());
        logger.info(message);
        // The listener only reports the fired rule and lets the reasoner continue.
    }

    /**
     * Logs the name of each rule once its antecedents have been evaluated.
     */
    @Override
    public synchronized void antecedentsTriggered(
            com.hp.hpl.jena.graph.Node[] args, int length,
            RuleContext context) {

        // inform of triggered rule
        Rule rule = context.getRule();
        String message = String.format
            ("Rule %s conditions evaluated.",rule.getName());
        logger.info(message);
    }

    // ================================================================

    @Override
    public synchronized StringBasedPlan solve(PlanningProblem problem) {
        // The finally block clears the running flag even when findSolution throws, such as for an
        // unsupported language.
        try {
            // start the solver
            running = true;
            // run the actual algorithm
            return findSolution(problem);
        } finally {
            running = false;
        }
    }

    private StringBasedPlan findSolution(PlanningProblem problem) {
        // Clears the previous result so a failed run leaves no stale plan.
        plan = null;
        ProblemLanguage problemLanguage = problem.getLanguage();
        // Rejects any problem whose language this planner does not list, before the cast to a SWRL
        // problem below.
        if (!getSupportedLanguages().contains(problemLanguage)) {
            throw new IllegalArgumentException(
                    "Unsupported problem language "
                    + problemLanguage + "!");
        }
        SWRLPlanningProblem swrlProblem
                = (SWRLPlanningProblem) problem;
        Goal goal = swrlProblem.getGoal();
        OwlModel model = swrlProblem.getOntModel();
        OntModel jenaModel = model.getUnionModel();
        // The rules are rebuilt from the current union model and replace the reasoner's rule set
        // on each call.
        List<Rule> rules
                = ruleExtractor.extractRules(jenaModel, null, this);
        reasoner.setRules(rules);
        InfModel inferenceModel
                = ModelFactory.createInfModel(reasoner, jenaModel);
        // take the goal, transform it to a Jena
        // supported format and resolve if it can be satisfied
        List<OperatorAtom> antecedents = goal.getPositiveConditions();
        // Only the first positive condition of the goal is queried, and its first and second
        // arguments are taken as subject and object.
        OperatorAtom atom = antecedents.get(0);
        String subjectString
                = OWLUtility.getURI(
                        atom.getArguments().get(0).toString(), model);
        String predicateString
                = OWLUtility.getURI(atom.getPredicate(), model);
        String objectString
                = OWLUtility.getURI(
                        atom.getArguments().get(1).toString(), model);
        Resource subject
                = jenaModel.getOntResource(subjectString);
        Property predicate
                = jenaModel.getOntProperty(predicateString);
        RDFNode object
                = jenaModel.getOntResource(objectString);
        // If any part of the goal triple is missing from the ontology, the triple cannot be
        // queried, and no plan is returned.
        if (subject == null
                || predicate == null
                || object == null) {
            return null;
        }
        // Querying the inference model makes the backward reasoner try to derive the goal triple.
        StmtIterator statements = inferenceModel
                .listStatements(subject, predicate, object);
        BasicGraph<PlanNodeData, PlanLinkData> planGraph = new BasicGraph<>();
        Node<PlanNodeData, PlanLinkData> node
                = planGraph.addNode(new PlanNodeData(0));
        // The root node at depth 0 stands for the goal and is the plan's start node.
        plan = new StringBasedPlan(planGraph, node, problem, null, null);
        // An empty result means the reasoner could neither find nor derive the goal triple.
        boolean result = statements.hasNext();
        if (!result) {
            // no statement satisfies the goal
            return null;
        }
        // retrieve first statement needed to produce our goal
        Statement statement = statements.next();

        // map the result to the goal
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Fills the plan graph and the trace buffer from the first statement that satisfies the
        // goal.
        getDerivation(statement,inferenceModel,baos,node);
        String string = baos.toString();
        logger.info("Rule derivations:\n"+string);
        return plan;
    }

    public void setRunning(boolean value) {
        this.running &= value;
    }

    public boolean isRunning() {
        return this.running;
    }

    public boolean supportsConcurrency() {
        return true;
    }

    /**
     * @return the concurrencyEnabled
     */
    public boolean isConcurrencyEnabled() {
        return concurrencyEnabled;
    }

    /**
     * @param concurrencyEnabled the concurrencyEnabled to set
     */
    public void setConcurrencyEnabled(boolean concurrencyEnabled) {
        this.concurrencyEnabled = concurrencyEnabled;
    }

    // ================================================================

}
