package fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process;

import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.data.Variable;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.engine.ConstructInstance;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.engine.Context;

import java.util.Collections;
import java.util.Map;

/**
 * Class that represents a compensation handler of a scope.
 * 
 */
public class CompensationHandler extends FCTHandler {

    /**
     * Create a new compensation handler for a scope.
     * 
     * @param activity
     *            The activity of the compensation handler scope
     */
    public CompensationHandler(Activity activity) {
        super(activity);
    }

    @Override
    public Map<String, Variable> getVariables() {
        /*
         * Compensation handler doesn't define any variables.
         */
        return Collections.<String, Variable> emptyMap();
    }

    @Override
    public String toString() {
        return "Compensation Handler";
    }

    @Override
    public ConstructInstance createInstance() {
        return new ConstructInstance() {
            /**
             * Context where the subprocess of this BPEL activity is executed.
             */
            private Context subContext;

            @Override
            public void execute(Context context) throws Fault {
                // A new child context is created for each execution; stop terminates only the most
                // recent one.
                subContext = context.getExecutionEngine().createContextFor(
                        getActivity(), context);
                subContext.start();
            }

            @Override
            public ContextConstruct getContextConstruct() {
                return CompensationHandler.this;
            }

            @Override
            public void stop(boolean terminationHandling) {
                // If execute has not run yet, there is nothing to terminate.
                if (subContext != null) {
                    subContext.terminate(terminationHandling);
                }
            }

            @Override
            public void halt() {
            }

            @Override
            public void resume() {
            }
        };
    }

    @Override
    public void accept(BPELVisitor visitor) {
        visitor.visit(this);
    }
}
