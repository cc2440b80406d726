/*
 * Maps each quantifier to its keyword; the universal quantifier ALL is written "only".
 */
package fi.dalviria.pe.fast.ontologyexplorer.util.classexpression;

public enum QuantifierType {
    SOME("some"),
    ALL("only");
    private String string;

    private QuantifierType(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }
}
