/*
 * Declares one visit overload per concrete expression class; because each class's accept passes
 * itself, Java picks the overload from that class's static type, so a visitor handles every node
 * kind separately.
 */
package fi.dalviria.pe.fast.ontologyexplorer.util.classexpression;

public interface ClassExpressionVisitor {


    void visit(QuantifierExpression expression);

    void visit(CardinalityRestrictionExpression expression);

    void visit(QuantifiedCardinalityRestriction expression);

    void visit(HasValueRestriction expression);

    void visit(UnionExpression expression);

    void visit(IntersectionExpression expression);

    void visit(ComplementExpression expression);

    void visit(EnumerationExpression expression);

    void visit(NamedClassExpression expression);

    void visit(DataRangeExpression expression);

}
