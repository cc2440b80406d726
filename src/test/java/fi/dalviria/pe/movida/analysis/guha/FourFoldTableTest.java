/*
 * Builds the state space of the choice net, fills a four-fold table from two formulas, then parses
 * quantifier expressions and evaluates them against the table. Every test builds the same table
 * (a=1, b=1, c=0, d=2), so the checks turn on precedence, parentheses and parameters rather than
 * on the counts.
 */
package fi.dalviria.pe.movida.analysis.guha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fi.dalviria.pe.movida.analysis.Formula;
import fi.dalviria.pe.movida.analysis.StateSpace;
import fi.dalviria.pe.movida.analysis.modelchecking.Model;
import fi.dalviria.pe.movida.analysis.modelchecking.StateSpaceConstructor;

import java.io.File;

import org.junit.Test;

public class FourFoldTableTest {

    /**
     * The model is loaded from the file name plus its directory with a trailing separator, and
     * each call recomputes the state space.
     */
    private static StateSpace choiceNet() {
        File file = new File(FourFoldTableTest.class.getResource("/fi/dalviria/pe/movida/analysis/choice.xml").getFile());
        Model model = new Model();
        model.loadNces(file.getName(), file.getParent() + File.separator);
        return new StateSpaceConstructor(model).computeStateSpace();
    }

    @Test
    public void countsStatesByBothFormulasAndEvaluatesQuantifiers() {
        // states: (1 0 0 0), (0 1 0 0), (0 0 1 0), (0 0 0 1)
        FourFoldTable table = new FourFoldTable();
        // The first formula holds in the first two states and the second only in the second, so
        // a=1 (both), b=1 (first only), c=0 (second only) and d=2 (neither).
        table.calculateTableValues(Formula.parse("m(p1)=1 OR m(p2)=1"), Formula.parse("m(p2)=1"), choiceNet());
        assertEquals("1 1 0 2", table.toString());
        assertEquals(2, table.getValueOf("r"));
        assertEquals(4, table.getValueOf("m"));

        assertFalse(Quantifier.parse("b=0").evaluate(table));
        assertTrue(Quantifier.parse("a*d>c*b").evaluate(table));
        assertTrue(Quantifier.parse("b=0 OR c=0 AND d>=2").evaluate(table));
        assertFalse(Quantifier.parse("(b=0 OR c=0) AND d>2").evaluate(table));
        // A dangling operator makes parse return null instead of throwing.
        assertNull(Quantifier.parse("b=0 AND"));
    }

    /**
     * Grouping left to right would give (c=0 OR b=0) AND d>2, which is false here, so this passes
     * only when AND binds tighter.
     */
    @Test
    public void orBeforeParenthesisedPartBindsLooserThanAnd() {
        FourFoldTable table = new FourFoldTable();
        table.calculateTableValues(Formula.parse("m(p1)=1 OR m(p2)=1"), Formula.parse("m(p2)=1"), choiceNet());
        // a=1 b=1 c=0 d=2: c=0 OR ((b=0) AND d>2) holds
        assertTrue(Quantifier.parse("c=0 OR (b=0) AND d>2").evaluate(table));
    }

    @Test
    public void parameterUsedTwiceTakesTheSetValueAtBothPlaces() {
        FourFoldTable table = new FourFoldTable();
        table.calculateTableValues(Formula.parse("m(p1)=1 OR m(p2)=1"), Formula.parse("m(p2)=1"), choiceNet());
        // a=1 d=2: with p=2, d>=2 and 1<2 both hold
        Quantifier q = Quantifier.parse("d>=p AND a<p");
        q.setParameterValue("p", 2);
        assertTrue(q.evaluate(table));
    }

    /**
     * Without the parentheses taking precedence, the sum would be (1+1)*2 = 4 and the check would
     * fail.
     */
    @Test
    public void parenthesisedSumKeepsProductPrecedence() {
        FourFoldTable table = new FourFoldTable();
        table.calculateTableValues(Formula.parse("m(p1)=1 OR m(p2)=1"), Formula.parse("m(p2)=1"), choiceNet());
        // a + b*d = 1 + 1*2 = 3
        assertTrue(Quantifier.parse("(a+b*d)=3").evaluate(table));
    }
}
