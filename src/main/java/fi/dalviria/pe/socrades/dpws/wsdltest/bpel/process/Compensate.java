package fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process;

import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.engine.ConstructInstance;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.engine.Context;

import java.util.List;

/**
 * Class that represents the compensate activity.
 * 
 */
public class Compensate extends Activity {

    /**
     * Create a new compensate activity.
     * 
     * @param identifier
     *            Identifier of the compensate activity.
     * @summary Create a new compensation activity.
     */
    public Compensate(String identifier) {
        super(identifier);
    }

    @Override
    public ActivityType getActivityType() {
        return ActivityType.COMPENSATE;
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

                // Scopes are compensated newest first, which undoes the work in the reverse of its
                // completion order. The stopped flag is checked before each scope, so a stop takes
                // effect between scopes.
                for (int i = enclosedScopes.size() - 1; i >= 0 && !stopped; i--) {
                    // Compensate the enclosed scopes in reverse order.
                    Context enclosed = enclosedScopes.get(i);
                    enclosed.compensate();
                }
            }

            @Override
            public void stop(boolean terminationHandling) {
                stopped = true;
            }

            @Override
            public ContextConstruct getContextConstruct() {
                return Compensate.this;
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
