package fi.dalviria.pe.movida.analysis.modelchecking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * CTL checking on the state space of choice.xml: from p1 the net either loops p1 -> p2 -> p1 or
 * moves p1 -> p3 -> p4 and deadlocks there.
 */
public class ModelCheckerTest {

    /**
     * Built once and shared by all tests; the tests only read it.
     */
    private static ModelChecker checker;

    @BeforeClass
    public static void buildStateSpace() {
        File file = new File(ModelCheckerTest.class.getResource("/fi/dalviria/pe/movida/analysis/choice.xml").getFile());
        Model model = new Model();
        model.loadNces(file.getName(), file.getParent() + File.separator);
        checker = new ModelChecker(new StateSpaceConstructor(model).computeStateSpace());
    }

    private static boolean check(String formula) {
        CTLFormula f = CTLFormula.parseFormula(formula);
        // Each formula must be consistent with the state space before it is checked.
        assertTrue(checker.isConsistent(f));
        return checker.checkFormula(f);
    }

    @Test
    public void trueFormulae() {
        assertTrue(check("EF(m(p4)=1)"));
        // The p1 <-> p2 loop keeps p1 or p2 marked forever.
        assertTrue(check("EG(m(p1)=1 OR m(p2)=1)"));
        assertTrue(check("AG(m(p1)=1 OR m(p2)=1 OR m(p3)=1 OR m(p4)=1)"));
    }

    @Test
    public void falseFormulae() {
        // the loop through p2 never reaches p4, and the deadlock leaves p4 marked
        assertFalse(check("AF(m(p4)=1)"));
        assertFalse(check("AG(m(p4)=0)"));
        // The net holds a single token, so p1 and p2 are never marked together.
        assertFalse(check("EF(m(p1)=1 AND m(p2)=1)"));
    }

    @Test
    public void counterExampleToAXStartsAtTheInitialStateAndGoesToASuccessor() {
        // AX(m(p1)=1) fails in the initial state: both successors leave p1
        assertFalse(check("AX(m(p1)=1)"));
        String witness = checker.writeCounterExample(CTLFormula.parseFormula("AX(m(p1)=1)"));
        // The witness starts at initial state 1; states 2 and 3 are its successors, and neither
        // has p1 marked.
        assertEquals("1, 2, 3", witness);
    }
}
