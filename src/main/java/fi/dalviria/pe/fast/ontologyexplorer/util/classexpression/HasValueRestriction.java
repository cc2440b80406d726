/*
 * Restriction requiring the property to have one given value, kept as raw text that the parser
 * checks as an individual or passes on as a literal.
 */
package fi.dalviria.pe.fast.ontologyexplorer.util.classexpression;

public class HasValueRestriction extends RestrictionExpression {

    private String valueExpression;

    public HasValueRestriction(String propertyString, String valueString) {
        super(propertyString);
        valueExpression = valueString;
    }

    public String getValueExpression() {
        return valueExpression;
    }

    @Override
    public void accept(ClassExpressionVisitor visitor) {
        visitor.visit(this);
    }
}
