/*
 * Tests OwlsSparqlPlanningConverter. A plan graph is built, converted into the OWL-S model
 * extracted from greeting.owl, serialized with writeAll, reparsed and extracted again. boundValues
 * walks a Sequence, checks that each Perform calls Greet and collects the first bound value of
 * each in order. The in-memory composite and the read-back composite are therefore compared the
 * same way. A second test covers removal from ConversionResultMappings.
 */
package fi.dalviria.pe.fast.planning.conversion.owl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDF;

import fi.dalviria.pe.fast.ontologyexplorer.util.OwlModel;
import fi.dalviria.pe.fast.owls.model.OWLSModel;
import fi.dalviria.pe.fast.owls.model.impl.OWLSModelExtractorJena;
import fi.dalviria.pe.fast.owls.model.process.CompositeProcess;
import fi.dalviria.pe.fast.owls.model.process.ControlConstruct;
import fi.dalviria.pe.fast.owls.model.process.Perform;
import fi.dalviria.pe.fast.owls.model.process.Process;
import fi.dalviria.pe.fast.owls.model.process.Sequence;
import fi.dalviria.pe.fast.owls.model.service.Service;
import fi.dalviria.pe.fast.owls.vocabulary.OWLS_1_2;
import fi.dalviria.pe.fast.planning.Expression;
import fi.dalviria.pe.fast.planning.ExpressionLanguage;
import fi.dalviria.pe.fast.planning.PlanningProblem;
import fi.dalviria.pe.fast.planning.ProblemLanguage;
import fi.dalviria.pe.fast.planning.StringBasedPlan;
import fi.dalviria.pe.fast.planning.model.graph.PlanLinkData;
import fi.dalviria.pe.fast.planning.model.graph.PlanNodeData;
import fi.dalviria.pe.fast.orchestrationtools.util.graph.Graph;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * A two-step plan over greeting.owl's Greet process becomes a composite process: a Sequence of
 * two Performs whose inputs are bound to the plan's values, written into the OWL-S model so that
 * it reads back as such.
 */
public class OwlsSparqlPlanningConverterTest {

    /**
     * Namespace of greeting.owl; the urn:op: operator URIs of the plan are mapped into it.
     */
    private static final String NS = "http://example.org/greeting.owl#";

    @Test
    public void aSequentialPlanBecomesASequenceOfPerforms() throws Exception {
        OWLSModel<RDFNode> kb = new OWLSModelExtractorJena().extractOwlsModel(
                new OwlModel(getClass().getResource("/fi/dalviria/pe/fast/owls/greeting.owl").toString()));
        // The problem declares the OWL_SPARQL language and maps operators by replacing the scheme:
        // urn:op:Greet becomes NS + Greet.
        PlanningProblem problem = new PlanningProblem() {
            public ProblemLanguage getLanguage() {
                return ProblemLanguage.OWL_SPARQL;
            }

            public String getDomainOperatorUri(String operatorUri) {
                return operatorUri.replace("urn:op:", NS);
            }
        };
        // One node per operator, each with its own binding of the person input; the order of the
        // lists sets the order of the nodes.
        Graph<PlanNodeData, PlanLinkData> graph = StringBasedPlan.createSequentialPlanGraph(
                List.of("urn:op:Greet", "urn:op:Greet"),
                List.of(Map.of("person", NS + "Bob"), Map.of("person", NS + "Ada")));
        // The plan starts at the first node of the graph and carries a SPARQL ASK expression,
        // which is looked for in the written model below.
        StringBasedPlan plan = new StringBasedPlan(graph, graph.getNodes().iterator().next(), problem, null,
                new Expression(ExpressionLanguage.SPARQL, "ASK { <" + NS + "Ada> a <" + NS + "Person> }"));

        Process<RDFNode> composite = new OwlsSparqlPlanningConverter<RDFNode>().convertToOWLS(plan, kb);

        // Bob before Ada shows that the Performs keep the plan's order and that each one gets its
        // own node's binding.
        assertEquals(List.of(NS + "Bob", NS + "Ada"), boundValues(((CompositeProcess<RDFNode>) composite).getComposedOf()));

        // The written model holds the composition, service and list included.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        kb.writeAll(out);
        // Reparsing the written bytes checks that everything needed was serialized, not only held
        // in memory.
        OwlModel written = new OwlModel(new ByteArrayInputStream(out.toByteArray()));
        CompositeProcess<RDFNode> readBack = null;
        // The composite is found among the services by its process URI; if nothing matches,
        // readBack stays null.
        for (Service<RDFNode> service : new OWLSModelExtractorJena().extractOwlsModel(written).getServices()) {
            if (composite.getURI().equals(service.getProcess().getURI())) {
                readBack = (CompositeProcess<RDFNode>) service.getProcess();
            }
        }
        // The whole serialization is the failure message, so the output can be inspected when no
        // process is found.
        assertNotNull(out.toString(), readBack);
        assertEquals(List.of(NS + "Bob", NS + "Ada"), boundValues(readBack.getComposedOf()));
        assertTrue(out.toString().contains("ASK"));
        // The components are an anonymous list of the list class that the Sequence names.
        Resource list = readBack.getComposedOf().getLowerLevelObject().asResource()
                .getPropertyResourceValue(OWLS_1_2.Process.COMPONENTS_PROPERTY);
        assertTrue(list.isAnon());
        assertTrue(list.hasProperty(RDF.type, OWLS_1_2.Process.CONTROL_CONSTRUCT_LIST_CLASS));
    }

    @Test
    public void removeAllKeepsTheOtherMappings() {
        // Rules are the map keys and sources the values, so getRuleForSource answers the reverse
        // lookup.
        ConversionResultMappings mappings = new ConversionResultMappings(Map.of("rule1", "source1", "rule2", "source2"));
        assertEquals("rule1", mappings.getRuleForSource("source1"));
        // Removing by rule must drop both directions of that pair and leave rule2 and source2
        // untouched.
        mappings.removeAll(List.of("rule1"));
        assertNull(mappings.getSourceForRule("rule1"));
        assertNull(mappings.getRuleForSource("source1"));
        assertEquals("source2", mappings.getSourceForRule("rule2"));
        assertEquals("rule2", mappings.getRuleForSource("source2"));
    }

    private static List<String> boundValues(ControlConstruct<RDFNode> construct) {
        List<String> values = new ArrayList<>();
        // The casts require a Sequence whose components are all Performs; anything else fails with
        // a ClassCastException.
        for (ControlConstruct<RDFNode> component : ((Sequence<RDFNode>) construct).getComponents()) {
            Perform<RDFNode> perform = (Perform<RDFNode>) component;
            assertEquals(NS + "Greet", perform.getProcess().getURI());
            // Only the first data binding of each Perform is read, which is the person input in
            // this plan.
            values.add(perform.getHasDataFroms().get(0).getValueObject().getURI());
        }
        return values;
    }
}
