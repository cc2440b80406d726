package fi.dalviria.pe.examples;

import com.hp.hpl.jena.rdf.model.RDFNode;

import fi.dalviria.pe.fast.ontologyexplorer.util.OwlModel;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.model.Rule;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.model.impl.OwlsModelRuleExtractor;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.model.impl.RuleProcessExtractor;
import fi.dalviria.pe.fast.owls.model.OWLSModel;
import fi.dalviria.pe.fast.owls.model.impl.OWLSModelExtractorJena;
import fi.dalviria.pe.fast.owls.model.process.CompositeProcess;
import fi.dalviria.pe.fast.owls.model.process.ControlConstruct;
import fi.dalviria.pe.fast.owls.model.process.ControlConstructCollection;
import fi.dalviria.pe.fast.owls.model.process.Perform;
import fi.dalviria.pe.fast.owls.model.process.Process;
import fi.dalviria.pe.fast.owls.util.OwlsUtility;
import fi.dalviria.pe.fast.planning.StringBasedPlan;
import fi.dalviria.pe.fast.planning.conversion.owl.OperatorConversionResult;
import fi.dalviria.pe.fast.planning.conversion.owl.OwlsSparqlPlanningConverter;
import fi.dalviria.pe.fast.planning.planner.Goal;
import fi.dalviria.pe.fast.planning.planner.impl.GoalParserSPARQL;
import fi.dalviria.pe.fast.planning.planner.impl.SWRLPlanningProblem;
import fi.dalviria.pe.fast.planning.planner.impl.SwrlRulePlannerForwardImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * The OWL-S side of planning, on examples/owls/greeting.owl: its processes become planning rules
 * (OwlsModelRuleExtractor on the OWL-S object model, RuleProcessExtractor on the OWL model), the
 * forward planner finds a two-step plan over the Greet rule for the goal that Bob and Ada are
 * greeted, and that plan becomes an OWL-S composite process (OwlsSparqlPlanningConverter), which
 * is printed and written out as OWL-S.
 */
public class OwlsPlanningExample {

    /**
     * Used as the prefix "ex" of the goal query, so names in the query resolve into greeting.owl.
     */
    static final String NS = "http://example.org/greeting.owl#";

    public static void main(String[] args) throws Exception {
        OwlModel source = new OwlModel();
        // The OWL-S ontologies the document imports are read from the classpath.
        OwlsUtility.initializeKB(source);
        source.read(new File("examples/owls/greeting.owl").toURI().toString());
        // Extracted only after the imports and the document are both in the OWL model.
        OWLSModel<RDFNode> owls = new OWLSModelExtractorJena().extractOwlsModel(source);

        // OWL-S -> planning rules.
        OperatorConversionResult<Rule> rules = new OwlsModelRuleExtractor().convertToPlanningOperators(owls);
        System.out.println("Rules from the OWL-S model: " + rules.getOperators());
        // Printed for comparison only. These rules take no part in planning.
        System.out.println("Rules from the OWL model:   "
                + new RuleProcessExtractor().convertToPlanningOperators(source).getOperators());

        // A plan over those rules, found by the forward planner -> OWL-S composite process.
        Goal goal = new GoalParserSPARQL().parseGoal(
                "PREFIX ex: <" + NS + "> ASK { ex:Bob a ex:GreetedPerson . ex:Ada a ex:GreetedPerson }");
        StringBasedPlan plan = new SwrlRulePlannerForwardImpl().solve(
                new SWRLPlanningProblem(goal, source, rules.getOperators(), rules.getOperatorBindings()));
        System.out.println("Plan of the forward planner: " + plan.getLength() + " steps");
        // The composite is built on the same OWL-S model that is written out below.
        Process<RDFNode> composite = new OwlsSparqlPlanningConverter<RDFNode>().convertToOWLS(plan, owls);

        // This cast and the ones below assume that a composite process of Perform steps comes
        // back.
        ControlConstruct<RDFNode> body = ((CompositeProcess<RDFNode>) composite).getComposedOf();
        System.out.println("Composite process " + composite + ": " + body.getClass().getSimpleName() + " of");
        for (ControlConstruct<RDFNode> component : ((ControlConstructCollection<RDFNode>) body).getComponents()) {
            Perform<RDFNode> perform = (Perform<RDFNode>) component;
            // The person bound by each step is the value of its first data source.
            System.out.println("  " + perform + ": " + perform.getProcess() + " with person = "
                    + perform.getHasDataFroms().get(0).getValueObject());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        owls.writeAll(out);
        String written = out.toString("UTF-8");
        // -1 when the composite's element is not written in this form. The whole document is then
        // printed.
        int start = written.indexOf("<process:CompositeProcess rdf:about=\"" + composite.getURI() + "\"");
        System.out.println("Written as OWL-S (" + written.length() + " characters), from the composite on:");
        // Shows at most 1500 characters, starting at the composite.
        System.out.println(start >= 0 ? written.substring(start, Math.min(written.length(), start + 1500)) : written);
    }
}
