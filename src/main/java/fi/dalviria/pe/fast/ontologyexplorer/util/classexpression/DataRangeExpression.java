/*
 * Holds the name of a datatype, resolved by the parser as an XSD type, used where a non-object
 * property's value range stands in place of a class.
 */
package fi.dalviria.pe.fast.ontologyexplorer.util.classexpression;

public class DataRangeExpression implements ClassExpression {

    private String dataExpression;

    public DataRangeExpression(String expression) {
        setDataExpression(expression);
    }
    
    @Override
    public void accept(ClassExpressionVisitor visitor) {
        visitor.visit(this);
    }

    public String getDataExpression() {
        return dataExpression;
    }

    public void setDataExpression(String dataExpression) {
        this.dataExpression = dataExpression;
    }
}
