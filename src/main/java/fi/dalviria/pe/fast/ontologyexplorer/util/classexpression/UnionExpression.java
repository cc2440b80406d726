/*
 * Compound expression satisfied when any operand holds, written with "or" between operands.
 */
package fi.dalviria.pe.fast.ontologyexplorer.util.classexpression;

public class UnionExpression extends CompoundClassExpression {

    public static final String CONNECTIVE = "or";

    public UnionExpression() {
        super();
    }

    @Override
    public void accept(ClassExpressionVisitor visitor) {
        visitor.visit(this);
    }
}
