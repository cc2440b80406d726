/*
 * Represents an existential or universal restriction: a property, whether some or all of its
 * values are meant, and the nested class expression those values must belong to. The parser builds
 * it for the keywords "some" and "only".
 */
package fi.dalviria.pe.fast.ontologyexplorer.util.classexpression;

public class QuantifierExpression extends RestrictionExpression {


    private QuantifierType type;

    private ClassExpression expression;

    public QuantifierExpression(String propertyString, QuantifierType type, ClassExpression expression) {
        super(propertyString);
        setType(type);
        setExpression(expression);
    }

    public QuantifierType getType() {
        return type;
    }

    public void setType(QuantifierType type) {
        this.type = type;
    }

    public ClassExpression getExpression() {
        return expression;
    }

    public void setExpression(ClassExpression expression) {
        this.expression = expression;
    }

    @Override
    public void accept(ClassExpressionVisitor visitor) {
        visitor.visit(this);
    }
}
