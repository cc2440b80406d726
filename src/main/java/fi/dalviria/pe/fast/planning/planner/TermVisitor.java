/*
 * Receives one callback per term kind; Value.accept calls visit(Value).
 */
package fi.dalviria.pe.fast.planning.planner;

public interface TermVisitor {
    void visit(Value value);
    void visit(Variable variable);
}
