/*
 * Cardinality restriction that also limits the counted values to a qualifying class expression, as
 * in "ex:hasPart min 2 ex:Wheel".
 */
package fi.dalviria.pe.fast.ontologyexplorer.util.classexpression;

public class QuantifiedCardinalityRestriction extends CardinalityRestrictionExpression {
    private ClassExpression qualifier;

    public QuantifiedCardinalityRestriction(String propertyString, CardinalityType type, int cardinality, ClassExpression qualifier) {
        super(propertyString, type, cardinality);
        this.qualifier = qualifier;
    }

    public ClassExpression getQualifier() {
        return qualifier;
    }

    /**
     * Overridden again so visitors receive this type's own overload rather than the parent's.
     */
    @Override
    public void accept(ClassExpressionVisitor visitor) {
        visitor.visit(this);
    }
}
