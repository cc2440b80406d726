package fi.dalviria.pe.movida.analysis;

/**
 * The connectives of the quantifier formulae; toString gives the token used in formula text
 * (for example "b=0 AND a>=5 OR d>100", as in Quantifier.main; Quantifier's XML form escapes only
 * "<", so the tokens must not be XML special characters).
 */
public enum Connective {
    /**
     * The token is also the text of the connective in formula strings, so changing it changes how
     * stored formulae read.
     */
    AND("AND") {
        public boolean evaluate(boolean left, boolean right) {
            return left && right;
        }
    },
    OR("OR") {
        public boolean evaluate(boolean left, boolean right) {
            return left || right;
        }
    };

    private final String token;

    private Connective(String token) {
        this.token = token;
    }

    /**
     * Both arguments are evaluated before the call, so neither connective skips computing its
     * right operand.
     */
    public abstract boolean evaluate(boolean left, boolean right);

    public String toString() {
        return token;
    }
}
