/*
 * Common type of every parsed class expression node, dispatched to visitors through accept.
 */
package fi.dalviria.pe.fast.ontologyexplorer.util.classexpression;

public interface ClassExpression {
    void accept(ClassExpressionVisitor visitor);
}
