/*
 * Checks that CTLFormula splits a temporal formula into its path quantifier and temporal operator,
 * and that its printed form parses back to the same text. It also checks that AND binds tighter
 * than OR, and that unbalanced parentheses make parseFormula return null.
 */
package fi.dalviria.pe.movida.analysis.modelchecking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CTLFormulaTest {

  @Test
  public void parsesATemporalFormulaAndPrintsItBack() throws Exception {
    CTLFormula f = new CTLFormula("AG(m(p1)=1)");
    assertEquals("A", f.getPathQuantifier());
    assertEquals("G", f.getTemporalOperator());
    assertTrue(f.hasSubformulas());
    assertEquals(f.toString(), new CTLFormula(f.toString()).toString());
  }

  @Test
  public void disjunctionOfConjunctions() throws Exception {
    CTLFormula f = new CTLFormula("m(p1)=1 AND m(p2)=0 OR m(p3)=1");
    assertTrue(f.isDisjunction());
    assertEquals(2, f.getConjunctions().size());
    assertEquals(2, f.getConjunctions().get(0).size());
  }

  @Test
  public void unbalancedParenthesesDoNotParse() {
    assertNull(CTLFormula.parseFormula("AG((m(p1)=1)"));
  }
}
