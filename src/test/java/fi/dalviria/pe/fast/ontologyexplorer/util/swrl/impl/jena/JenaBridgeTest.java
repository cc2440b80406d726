/*
 * Two SWRL rules are parsed into a model read from pizza.owl, and JenaBridge then reads that
 * model. It reports both rules as imported, applies them with the Jena rule engine and writes the
 * inferences back into the same OntModel. The assertions expect margherita to meet the greaterThan
 * 10 rule and marinara to meet the pow rule, and neither to meet the other. The outcome depends on
 * the prices stored in pizza.owl.
 */
package fi.dalviria.pe.fast.ontologyexplorer.util.swrl.impl.jena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDF;

import fi.dalviria.pe.fast.ontologyexplorer.util.OwlModel;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.DataStatistics;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.impl.SWRLRuleParserImpl;

import org.junit.Test;

/**
 * SWRL rules written as text run through the Jena rule engine, and their inferences are written
 * into the model.
 */
public class JenaBridgeTest {

    private static final String NS = "http://example.org/pizza#";

    @Test
    public void rulesRunAndInferencesAreWritten() {
        OwlModel model = new OwlModel(JenaBridgeTest.class.getResourceAsStream(
                "/fi/dalviria/pe/fast/ontologyexplorer/util/swrl/pizza.owl"));
        SWRLRuleParserImpl parser = new SWRLRuleParserImpl();
        // The two-argument parseRule form is used here, and a non-null result means the rule was
        // accepted.
        assertNotNull(parser.parseRule("Pizza(?p) ∧ hasPrice(?p, ?x) ∧ swrlb:greaterThan(?x, 10) → Expensive(?p)", model));
        // 8 = 2^3: swrlb:pow is served by the project's own builtin.
        assertNotNull(parser.parseRule("hasPrice(?p, ?x) ∧ swrlb:pow(?x, 2, 3) → Tasty(?p)", model));

        OntModel ontModel = model.getUnionModel();
        JenaBridge bridge = new JenaBridge();
        DataStatistics statistics = bridge.readOWL(ontModel);
        // Exactly the two rules parsed above are found when the bridge reads the model.
        assertEquals(2, statistics.getImportedRules().size());
        bridge.applyRules();
        // writeInferences hands back the very model given to readOWL, which == checks by identity,
        // so the inferences below are read from that model.
        assertTrue(bridge.writeInferences() == ontModel);

        Resource margherita = ontModel.getResource(NS + "margherita");
        Resource marinara = ontModel.getResource(NS + "marinara");
        assertTrue(ontModel.contains(margherita, RDF.type, ontModel.getResource(NS + "Expensive")));
        assertFalse(ontModel.contains(marinara, RDF.type, ontModel.getResource(NS + "Expensive")));
        assertTrue(ontModel.contains(marinara, RDF.type, ontModel.getResource(NS + "Tasty")));
        assertFalse(ontModel.contains(margherita, RDF.type, ontModel.getResource(NS + "Tasty")));
    }
}
