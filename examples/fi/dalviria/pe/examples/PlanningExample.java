package fi.dalviria.pe.examples;

import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.update.UpdateFactory;

import fi.dalviria.pe.fast.ontologyexplorer.util.DataBaseAccessor;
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
import fi.dalviria.pe.fast.planning.planner.Goal;
import fi.dalviria.pe.fast.planning.planner.impl.AbstractSwrlRulePlanner;
import fi.dalviria.pe.fast.planning.planner.impl.GoalParserSPARQL;
import fi.dalviria.pe.fast.planning.planner.impl.SWRLPlanningProblem;
import fi.dalviria.pe.fast.planning.planner.impl.SwrlRulePlannerRegression;
import fi.dalviria.pe.fast.planning.planner.impl.SwrlGraphplanAlgorithmicImpl;
import fi.dalviria.pe.fast.planning.planner.impl.SwrlPlannerFastForwardImpl;
import fi.dalviria.pe.fast.planning.planner.impl.SwrlRulePlannerBackwardImpl;
import fi.dalviria.pe.fast.planning.planner.impl.SwrlRulePlannerForwardImpl;
import fi.dalviria.pe.fast.planning.planner.impl.SwrlRulePlannerJena;
import fi.dalviria.pe.fast.planning.planner.impl.rim.SwrlRuleRimPlanner;
import fi.dalviria.pe.stubs.SparqlEndpoint;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The SWRL planners over an OwlModel: a small workshop ontology whose SWRL rules are the actions
 * (cut a raw piece, paint a cut piece), and a SPARQL ASK goal. Each planner solves the goal and the
 * plan is printed (the Jena planner's plan is its derivation tree, linked towards the goal); a
 * two-piece plan of the forward planner is refined into a concurrent plan with
 * ActionGraphRefinerBFS. Last, DataBaseAccessor reads and updates the states over HTTP from a local
 * SPARQL endpoint (the stand-in stubs/.../SparqlEndpoint serving the same ontology).
 * <p>
 * Start: {@code mvn -q compile exec:java -Dexec.mainClass=fi.dalviria.pe.examples.PlanningExample}
 */
public class PlanningExample {

    /**
     * NS is both the ontology's default namespace and the ":" prefix of every query below, so the
     * goals only match the individuals if the two stay equal.
     */
    static final String NS = "http://example.org/workshop#";

    /**
     * Both pieces start raw. The rules lead from raw to cut to painted, and no rule ever produces
     * polished.
     */
    static final String ONTOLOGY = "<?xml version='1.0'?>\n"
            + "<rdf:RDF xmlns='" + NS + "' xml:base='http://example.org/workshop'\n"
            + "  xmlns:rdf='http://www.w3.org/1999/02/22-rdf-syntax-ns#'\n"
            + "  xmlns:owl='http://www.w3.org/2002/07/owl#'\n"
            + "  xmlns:swrlb='http://www.w3.org/2003/11/swrlb#'>\n"
            + "  <owl:Ontology rdf:about=''>\n"
            + "    <owl:imports rdf:resource='http://www.w3.org/2003/11/swrl'/>\n"
            + "    <owl:imports rdf:resource='http://www.w3.org/2003/11/swrlb'/>\n"
            + "  </owl:Ontology>\n"
            + "  <owl:Class rdf:ID='Piece'/>\n"
            + "  <owl:Class rdf:ID='State'/>\n"
            + "  <owl:ObjectProperty rdf:ID='hasState'/>\n"
            + "  <State rdf:ID='raw'/><State rdf:ID='cut'/><State rdf:ID='painted'/><State rdf:ID='polished'/>\n"
            + "  <Piece rdf:ID='piece1'><hasState rdf:resource='#raw'/></Piece>\n"
            + "  <Piece rdf:ID='piece2'><hasState rdf:resource='#raw'/></Piece>\n"
            + "</rdf:RDF>\n";

    /** The actions: each rule adds its consequent and removes its first antecedent. */
    static final String[] ACTIONS = {
        "hasState(?p, raw) → hasState(?p, cut) ∧ swrlb:remove(0)",
        "hasState(?p, cut) → hasState(?p, painted) ∧ swrlb:remove(0)",
    };

    /**
     * Two steps: cut piece1, then paint it.
     */
    static final String GOAL = "PREFIX : <" + NS + "> ASK { :piece1 :hasState :painted }";
    /**
     * Three steps: cut and paint piece1, and cut piece2. The piece2 step does not depend on the
     * piece1 steps, which gives the refiner two branches to run side by side.
     */
    static final String TWO_PIECE_GOAL = "PREFIX : <" + NS + "> ASK { :piece1 :hasState :painted . :piece2 :hasState :cut }";
    /**
     * No action yields polished, so a plan here is not expected.
     */
    static final String UNREACHABLE_GOAL = "PREFIX : <" + NS + "> ASK { :piece1 :hasState :polished }";

    /** Reads the ontology and parses the action rules into it. */
    public static OwlModel createModel() {
        // The document has no encoding declaration, so its bytes are read as UTF-8.
        OwlModel model = new OwlModel(new ByteArrayInputStream(ONTOLOGY.getBytes(StandardCharsets.UTF_8)));
        SWRLRuleParserImpl parser = new SWRLRuleParserImpl();
        for (String action : ACTIONS) {
            // The rules must be in the model before createProblem, because RuleSwrlExtractor takes
            // the operators from the model.
            parser.parseRule(action, model);
        }
        return model;
    }

    /** The planners of the planning library, by name. */
    public static Map<String, Planner> createPlanners() {
        // Insertion order keeps the printed results in the order the planners are listed.
        Map<String, Planner> planners = new LinkedHashMap<>();
        planners.put("forward", new SwrlRulePlannerForwardImpl());
        planners.put("fast-forward", new SwrlPlannerFastForwardImpl());
        planners.put("backward", new SwrlRulePlannerBackwardImpl());
        planners.put("regression", new SwrlRulePlannerRegression());
        planners.put("Graphplan", new SwrlGraphplanAlgorithmicImpl());
        planners.put("RIM", new SwrlRuleRimPlanner());
        planners.put("Jena", new SwrlRulePlannerJena());
        return planners;
    }

    /** A planning problem over the model with its SWRL rules as the operators. */
    public static SWRLPlanningProblem createProblem(OwlModel model, String askGoal) {
        // The operators are extracted again on every call, so rules added to the model later are
        // picked up by the next problem.
        OperatorConversionResult<Rule> rules = new RuleSwrlExtractor().convertToPlanningOperators(model);
        Goal goal = new GoalParserSPARQL().parseGoal(askGoal);
        return new SWRLPlanningProblem(goal, model, rules.getOperators(), rules.getOperatorBindings());
    }

    /** Prints the steps of the plan graph, each as "from depth -> to depth: rule {bindings}". */
    public static String toString(Plan plan) {
        StringBuilder builder = new StringBuilder();
        for (Link<PlanNodeData, PlanLinkData> link : plan.getPlanGraph().getLinks()) {
            PlanLinkData step = link.getObject();
            builder.append("  ").append(link.getSource().getObject().getDepth()).append(" -> ")
                    .append(link.getDestination().getObject().getDepth()).append(": ")
                    .append(step.getProcessUri()).append(' ').append(step.getVariableBindings())
                    .append('\n');
        }
        return builder.toString();
    }

    public static void main(String[] args) throws Exception {
        OwlModel model = createModel();
        for (Map.Entry<String, Planner> entry : createPlanners().entrySet()) {
            // Each planner gets a problem of its own, but all of them share the one model.
            Plan plan = entry.getValue().solve(createProblem(model, GOAL));
            System.out.println(entry.getKey() + " planner: "
                    + (plan == null ? "no plan" : plan.getLength() + " steps\n" + toString(plan)));
        }
        Plan none = new SwrlRulePlannerForwardImpl().solve(createProblem(model, UNREACHABLE_GOAL));
        System.out.println("forward planner, unreachable goal: " + (none == null ? "no plan" : toString(none)));

        // Plan refinement: the forward planner with concurrency refines the sequential plan with
        // ActionGraphRefinerBFS into a tree whose branches can run at the same time.
        AbstractSwrlRulePlanner<?> refining = new SwrlRulePlannerForwardImpl();
        // Concurrency has to be switched on before solve for the plan to come back refined.
        refining.setConcurrencyEnabled(true);
        Plan refined = refining.solve(createProblem(model, TWO_PIECE_GOAL));
        System.out.println("refined forward plan:\n" + toString(refined));

        // Remote SPARQL select and update with DataBaseAccessor.
        SparqlEndpoint endpoint = new SparqlEndpoint(model.getUnionModel());
        try {
            String prefix = "PREFIX : <" + NS + "> ";
            // This runs after all planning, so nothing it changes can affect the plans printed
            // above.
            DataBaseAccessor.execute(UpdateFactory.create(prefix
                    + "DELETE { ?p :hasState :raw } INSERT { ?p :hasState :cut } WHERE { ?p :hasState :raw }"),
                    endpoint.getUpdateUrl());
            // ORDER BY ?piece makes the printout stable. If the update took effect, both pieces
            // are listed as cut.
            ResultSet results = DataBaseAccessor.executeSelect(prefix
                    + "SELECT ?piece ?state WHERE { ?piece :hasState ?state } ORDER BY ?piece", endpoint.getQueryUrl());
            System.out.println("states read from " + endpoint.getQueryUrl() + " after cutting every raw piece:");
            while (results.hasNext()) {
                QuerySolution row = results.next();
                // getResource assumes both values are IRIs, which holds for every hasState value
                // in the ontology. getLocalName drops the namespace.
                System.out.println("  " + row.getResource("piece").getLocalName() + " " + row.getResource("state").getLocalName());
            }
        } finally {
            // The endpoint is stopped even when the update or the select throws.
            endpoint.stop();
        }
    }
}
