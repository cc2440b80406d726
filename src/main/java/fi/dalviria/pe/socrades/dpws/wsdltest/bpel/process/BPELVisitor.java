/*
 * Defines one visit overload per construct kind so that a walk over a process can act on each
 * kind. Each construct's accept method calls visitor.visit(this), and the static type of this
 * picks the overload.
 */
package fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process;

public interface BPELVisitor {

    /**
     * BPEL.accept visits only the process itself and not its root activity, so any descent into
     * children is up to the implementation.
     */
    void visit(BPEL bpel);

    void visit(CompensationHandler compensationHandler);

    void visit(FaultHandler faultHandler);

    void visit(TerminationHandler terminationHandler);

    void visit(Assign assign);

    void visit(Compensate compensate);

    void visit(CompensateScope compensateScope);

    void visit(Empty empty);

    void visit(Exit exit);

    void visit(Flow flow);

    void visit(ForEach forEach);

    void visit(If if1);

    void visit(Invoke invoke);

    void visit(Pick pick);

    void visit(Receive receive);

    void visit(RepeatUntil repeatUntil);

    void visit(Reply reply);

    void visit(Rethrow rethrow);

    void visit(Scope scope);

    void visit(Sequence sequence);

    void visit(Throw throw1);

    void visit(Wait wait);

    void visit(While while1);
}
