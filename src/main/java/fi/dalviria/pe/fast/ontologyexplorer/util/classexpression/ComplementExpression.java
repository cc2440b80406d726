/*
 * Represents the negation of a single nested class expression.
 */
package fi.dalviria.pe.fast.ontologyexplorer.util.classexpression;

public class ComplementExpression implements ClassExpression {
    /**
     * Keyword the parser looks for to start a complement, as in "not ex:Person", where the text
     * after it becomes the complemented operand.
     */
    public static final String PREFIX = "not";

    private ClassExpression complementOf;

    public ComplementExpression(ClassExpression complementOf) {
        this.complementOf = complementOf;
    }

    public ClassExpression getComplementOf() {
        return complementOf;
    }

    public void setComplementOf(ClassExpression complementOf) {
        this.complementOf = complementOf;
    }

    @Override
    public void accept(ClassExpressionVisitor visitor) {
        visitor.visit(this);
    }
}
