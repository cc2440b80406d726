/*
 * Compound expression whose operands must all hold, written with "and" between operands.
 */
package fi.dalviria.pe.fast.ontologyexplorer.util.classexpression;

public class IntersectionExpression extends CompoundClassExpression {
    public static final String CONNECTIVE = "and";

    public IntersectionExpression() {
        super();
    }

    @Override
    public void accept(ClassExpressionVisitor visitor) {
        visitor.visit(this);
    }
}
