package fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process;

import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.engine.ConstructInstance;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.engine.Context;

import java.util.List;

/**
 * Class that represents the compensateScope activity.
 * 
 */
public class CompensateScope extends Activity {

    /** Identifier of the scope to be compensated. */
    private String target;

    /**
     * Create a new compensateScope activity.
     * 
     * @param identifier
     *            Identifier of the compensateScope activity.
     * @param target
     *            Identifier of the scope to be compensated.
     * @summary Create a new compensateScope activity.
     */
    public CompensateScope(String identifier, String target) {
        super(identifier);
        this.target = target;
    }

    public String getTarget() {
        return target;
    }

    @Override
    public ActivityType getActivityType() {
        return ActivityType.COMPENSATE_SCOPE;
    }

    @Override
    public void accept(BPELVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public ConstructInstance createInstance() {
        return new ConstructInstance() {

            /** Has this activity been stopped, used for termination handling. */
            private boolean stopped;

            @Override
            public void execute(Context context) throws Fault {
                // Get the scope with which this activity is associated to.
                Context outerScope = context.getOuterScope();

                List<Context> enclosedScopes = outerScope.getEnclosedScopes();

                // Every enclosed scope whose name equals the target is compensated, in completion
                // order. The cast assumes that every enclosed context runs a Scope; any other
                // construct throws ClassCastException.
                for (int i = 0; i < enclosedScopes.size() && !stopped; i++) {
                    Context enclosed = enclosedScopes.get(i);

                    // A null target throws NullPointerException here, but only when there is at
                    // least one enclosed scope.
                    if (target
                            .equals(((Scope) enclosed.getConstruct()
                                    .getContextConstruct()).getName())) {
                        enclosed.compensate();
                    }
                }
            }

            @Override
            public void stop(boolean terminationHandling) {
                stopped = true;
            }

            @Override
            public ContextConstruct getContextConstruct() {
                return CompensateScope.this;
            }

            @Override
            public void halt() {
            }

            @Override
            public void resume() {
            }
        };
    }
}
