/*
 * Wraps the textual name of a class, possibly prefixed as in "ex:Person", which the parser checks
 * against the model before building this object.
 */
package fi.dalviria.pe.fast.ontologyexplorer.util.classexpression;

public class NamedClassExpression implements ClassExpression {

    private String classExpression;

    public NamedClassExpression(String expression) {
        classExpression = expression;
    }

    public String getClassExpression() {
        return classExpression;
    }

    @Override
    public void accept(ClassExpressionVisitor visitor) {
        visitor.visit(this);
    }
}
