/*
 * Parses SWRL rule text against a model read from pizza.owl, then serializes the stored rule
 * against the model's union model and expects the same text back. The rules cover class and
 * property atoms, builtins with numeric literals, string literals, sameAs and differentFrom, and
 * named individuals as arguments. ASCII ^ and -> with full URIs are read and written back in the
 * Unicode, short-name form. Rules that fail to parse or break the variable rule give null, and the
 * same parser still works afterwards.
 */
package fi.dalviria.pe.fast.ontologyexplorer.util.swrl.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.hp.hpl.jena.ontology.OntResource;

import fi.dalviria.pe.fast.ontologyexplorer.util.OwlModel;

import org.junit.Test;

/**
 * SWRL rule text parsed into the model's swrl:Imp form (the JJTree grammar and SwrlVisitorImpl)
 * and written back by SWRLExpressionStringSerializer.
 */
public class SwrlRuleTextTest {

    /**
     * Each call reads a new model from the classpath resource.
     */
    private static OwlModel pizzaModel() {
        return new OwlModel(SwrlRuleTextTest.class.getResourceAsStream(
                "/fi/dalviria/pe/fast/ontologyexplorer/util/swrl/pizza.owl"));
    }

    private static String roundTrip(OwlModel model, String text) {
        // The second argument to parseRule is passed as null, and the returned resource is what
        // gets serialized.
        OntResource rule = new SWRLRuleParserImpl().parseRule(text, null, model);
        return SWRLExpressionStringSerializer.serializeToString(rule, model.getUnionModel());
    }

    @Test
    public void rulesReadBackAsWritten() {
        OwlModel model = pizzaModel();
        String[] rules = {
            "Pizza(?p) ∧ hasTopping(?p, ?t) → Tasty(?p)",
            "Pizza(?p) ∧ hasPrice(?p, ?x) ∧ swrlb:greaterThan(?x, 10) → Expensive(?p)",
            "hasName(?p, \"Quattro Stagioni\") ∧ sameAs(?p, margherita) → Tasty(?p)",
            "hasPrice(?p, ?x) ∧ swrlb:add(?y, ?x, 2) ∧ differentFrom(?p, marinara) → hasPrice(?p, ?y)",
            "Pizza(margherita) → Tasty(margherita)",
        };
        for (String rule : rules) {
            assertEquals(rule, roundTrip(model, rule));
        }
    }

    @Test
    public void asciiOperatorsAndFullUrisAreRead() {
        // Besides the operators and namespace, "?p,?t" comes back with a space, as "?p, ?t".
        assertEquals("Pizza(?p) ∧ hasTopping(?p, ?t) → Tasty(?p)", roundTrip(pizzaModel(),
                "Pizza(?p) ^ http://example.org/pizza#hasTopping(?p,?t) -> http://example.org/pizza#Tasty(?p)"));
    }

    @Test
    public void badRulesGiveNoRule() {
        SWRLRuleParserImpl parser = new SWRLRuleParserImpl();
        OwlModel model = pizzaModel();
        // syntax error
        assertNull(parser.parseRule("Pizza(?p) ∧ → Tasty(?p)", null, model));
        // a variable first seen in the consequents
        assertNull(parser.parseRule("Pizza(?p) → hasTopping(?p, ?t)", null, model));
        // the parser is usable again after the errors
        assertEquals("Pizza(?p) → Tasty(?p)", SWRLExpressionStringSerializer.serializeToString(
                parser.parseRule("Pizza(?p) → Tasty(?p)", null, model), model.getUnionModel()));
    }
}
