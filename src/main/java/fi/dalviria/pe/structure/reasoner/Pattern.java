package fi.dalviria.pe.structure.reasoner;

/** Pattern
 * This class is used for creating patterns, rules to infer unknown property distributions for nodes based
 * on what is known about them.
 *
 */
public class Pattern {
}
