/*
 * Reads greeting.owl into an OwlModel that OwlsUtility has initialized first, then turns it into
 * planning rules in two ways. One goes through the OWL-S object model and OwlsModelRuleExtractor,
 * the other reads the OWL model directly through RuleProcessExtractor. Both must give one rule
 * from Person to GreetedPerson on ?person, written with full URIs. The bindings of the first
 * result map the Greet process to a rule name and back to Greet.
 */
package fi.dalviria.pe.fast.ontologyexplorer.util.swrl.model.impl;

import static org.junit.Assert.assertEquals;

import fi.dalviria.pe.fast.ontologyexplorer.util.OwlModel;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.model.Rule;
import fi.dalviria.pe.fast.owls.model.impl.OWLSModelExtractorJena;
import fi.dalviria.pe.fast.owls.util.OwlsUtility;
import fi.dalviria.pe.fast.planning.conversion.owl.OperatorConversionResult;

import java.io.File;

import org.junit.Test;

/**
 * Planning rules from the OWL-S processes of examples/owls/greeting.owl: Greet's SPARQL condition
 * and effect make one rule, whether it is read from the OWL-S object model or from the OWL model.
 */
public class OwlsRuleExtractorsTest {

    private static final String NS = "http://example.org/greeting.owl#";

    @Test
    public void bothExtractorsMakeARuleOfTheGreetResult() {
        OwlModel source = new OwlModel();
        OwlsUtility.initializeKB(source);
        // The path is relative, so the test finds the file only when run from the directory that
        // holds examples.
        source.read(new File("examples/owls/greeting.owl").toURI().toString());

        OperatorConversionResult<Rule> fromOwls =
                new OwlsModelRuleExtractor().convertToPlanningOperators(new OWLSModelExtractorJena().extractOwlsModel(source));
        OperatorConversionResult<Rule> fromOwl = new RuleProcessExtractor().convertToPlanningOperators(source);

        String rule = NS + "Person ?person → " + NS + "GreetedPerson ?person";
        assertEquals("[" + rule + "]", fromOwls.getOperators().toString());
        assertEquals("[" + rule + "]", fromOwl.getOperators().toString());
        // Looks up the rule made for Greet, then checks that the reverse lookup leads back to
        // Greet.
        String ruleName = fromOwls.getOperatorBindings().getRuleForSource(NS + "Greet");
        assertEquals(NS + "Greet", fromOwls.getOperatorBindings().getSourceForRule(ruleName));
    }
}
