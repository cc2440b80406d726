/*
 * Holds a cardinality restriction on one property: the property text kept by the base class,
 * whether the count is a minimum, maximum or exact value, and the count itself.
 */
package fi.dalviria.pe.fast.ontologyexplorer.util.classexpression;

public class CardinalityRestrictionExpression extends RestrictionExpression {

    private CardinalityType type;
    private int cardinality;

    public CardinalityRestrictionExpression(String propertyString, CardinalityType type, int cardinality) {
        super(propertyString);
        this.type = type;
        this.cardinality = cardinality;
    }

    public CardinalityType getType() {
        return type;
    }

    public int getCardinality() {
        return cardinality;
    }

    @Override
    public void accept(ClassExpressionVisitor visitor) {
        visitor.visit(this);
    }
}
