/*
 * Tests marking formulae: parsing text made of m(pN)=value operands joined by AND and OR,
 * evaluating it against a marking, editing it operand by operand, renaming places, and loading Phi
 * and Psi formula lists from a GUHA formula file through FormulaParser. Place numbers start at 1
 * and are tied to model place names through the TreeMap that names builds.
 */
package fi.dalviria.pe.movida.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.util.TreeMap;
import java.util.Vector;

import fi.dalviria.pe.movida.util.Pair;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The marking formulae of the analyzer's formula field, the bounds editor and the GUHA formula
 * files.
 */
public class FormulaTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Maps 1 to the first name, 2 to the second, and so on; names("M.a", "M.b") gives {1=M.a,
     * 2=M.b}.
     */
    private static TreeMap<Integer, String> names(String... names) {
        TreeMap<Integer, String> map = new TreeMap<Integer, String>();
        for (int i = 0; i < names.length; i++) {
            map.put(i + 1, names[i]);
        }
        return map;
    }

    @Test
    public void evaluatesConjunctionsJoinedByOr() {
        // AND binds tighter than OR, so this is (p1=1 AND p2=0) OR p3=1: marking {1,0,0} meets the
        // first conjunction, {0,1,1} the second, and {1,1,0} neither.
        Formula f = Formula.parse("m(p1)=1 AND m(p2)=0 OR m(p3)=1");
        assertNotNull(f);
        assertTrue(f.evaluate(new Marking(new float[] {1, 0, 0})));
        assertTrue(f.evaluate(new Marking(new float[] {0, 1, 1})));
        assertFalse(f.evaluate(new Marking(new float[] {1, 1, 0})));
        // no operands: no bounds
        assertTrue(new Formula().evaluate(new Marking(new float[] {0, 0, 0})));
    }

    @Test
    public void invalidTextIsASyntaxError() {
        // parse returns null on each of these syntax errors instead of throwing.
        assertNull(Formula.parse("m(p1)=1 AND AND m(p2)=0"));
        assertNull(Formula.parse("m(p1)=1 m(p2)=0"));
        assertNull(Formula.parse("OR m(p1)=1"));
        assertNull(Formula.parse("p1=1"));
        Formula f = Formula.parse("m(p1)=1");
        try {
            // Unlike parse, parseFromString throws on bad text.
            f.parseFromString("m(p1)=1 AND x");
            fail("SyntaxException expected");
        } catch (SyntaxException e) {
            // the formula keeps its contents
            assertEquals("m(p1)=1.0", f.toString());
        }
    }

    @Test
    public void connectiveButtonsBuildTheFormulaThroughItsText() {
        // the GUHA window appends AND to the text, and OR adds an empty conjunction
        Formula f = Formula.parse("m(p1)=1.0 AND");
        // A formula whose text ends in AND takes the next operand into the same conjunction.
        f.addOperand(new Operand(2, 0f));
        assertEquals("m(p1)=1.0 AND m(p2)=0.0", f.toString());
        f.addEmptyConjunction();
        assertEquals("m(p1)=1.0 AND m(p2)=0.0 OR", f.toString());
        // Reparsing the text that ends in OR lets the next operand start the new conjunction.
        f = Formula.parse(f.toString());
        f.addOperand(new Operand(3, 1f));
        assertEquals("m(p1)=1.0 AND m(p2)=0.0 OR m(p3)=1.0", f.toString());
        // the bounds editor replaces and removes the operand of a place
        f.replaceOperand(new Operand(2, 0f), new Operand(2, 1f));
        f.removeOperand(new Operand(3, 1f));
        // Removing p3 leaves the second conjunction empty, and removeEmptyConjunctions drops it
        // together with its OR.
        f.removeEmptyConjunctions();
        assertEquals("m(p1)=1.0 AND m(p2)=1.0", f.toString());
        f.setPlaceNames(names("M.a", "M.b", "M.c"));
        // With both operands at 1, the name form is just the place names joined by AND.
        assertEquals("M.a AND M.b", f.getPlaceNameForm());
        try {
            // Place 4 has no entry in a one-name map, so renaming is rejected.
            Formula.parse("m(p4)=1").setPlaceNames(names("M.a"));
            fail("IllegalArgumentException expected");
        } catch (IllegalArgumentException e) {
        }
    }

    @Test
    public void guhaFormulaFileRoundTrip() throws Exception {
        Formula phi = Formula.parse("m(p1)=1 OR m(p2)=0");
        // The description holds characters that need XML escaping, to show they survive toXML and
        // loading.
        phi.setDescription("first & <only>");
        Formula psi = Formula.parse("m(p2)=1");
        File file = tmp.newFile("f.fff");
        FileWriter w = new FileWriter(file);
        // the form Hypotheses writes
        w.write("<GuhaFormulae fileVersion=\"1.0\" date=\"01/01/2026\">\n<Phi>\n" + phi.toXML()
                + "\n</Phi>\n<Psi>\n" + psi.toXML() + "\n</Psi>\n<PlaceNames>\n"
                + "<Place number=\"1\" name=\"M.a\" />\n<Place number=\"2\" name=\"M.b\" />\n"
                + "</PlaceNames>\n</GuhaFormulae>\n");
        w.close();

        // getFirst holds the Phi formulas and getSecond the Psi formulas; place numbers in the
        // file are matched through the file's PlaceNames to this model's numbering.
        Pair<Vector<Formula>> loaded = new FormulaParser(names("M.a", "M.b")).loadFormulas(file);
        assertEquals("m(p1)=1.0 OR m(p2)=0.0", loaded.getFirst().get(0).toString());
        assertEquals("first & <only>", loaded.getFirst().get(0).getDescription());
        assertEquals("M.b", loaded.getSecond().get(0).getPlaceNameForm());

        // a model whose places are numbered the other way round
        loaded = new FormulaParser(names("M.b", "M.a")).loadFormulas(file);
        // With the names swapped, M.a is place 2 in this model, so the file's p1 becomes p2 and
        // its p2 becomes p1.
        assertEquals("m(p2)=1.0 OR m(p1)=0.0", loaded.getFirst().get(0).toString());

        // a place the model does not have
        assertNull(new FormulaParser(names("X.y")).loadFormulas(file));
        // A file with an incomplete formula text makes the whole load return null.
        File broken = tmp.newFile("broken.fff");
        w = new FileWriter(broken);
        w.write("<GuhaFormulae><Phi><Formula>m(p1)=1 AND</Formula><Formula>m(p1)=</Formula></Phi></GuhaFormulae>");
        w.close();
        assertNull(new FormulaParser(names("M.a")).loadFormulas(broken));
    }
}
