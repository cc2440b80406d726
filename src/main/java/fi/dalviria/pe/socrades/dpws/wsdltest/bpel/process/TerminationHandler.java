/*
 * Wraps the activity run as a termination handler. It declares no variables of its own, so
 * getVariables is always empty. Its instance runs the activity in a child context from the
 * execution engine and prints, rather than propagates, any Fault the activity raises. stop
 * terminates that child context once one exists.
 */
package fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process;

import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.data.Variable;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.engine.ConstructInstance;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.engine.Context;

import java.util.Collections;
import java.util.Map;

public class TerminationHandler extends FCTHandler {

    public TerminationHandler(Activity activity) {
        super(activity);
    }

    @Override
    public Map<String, Variable> getVariables() {
        return Collections.emptyMap();
    }

    @Override
    public String toString() {
        return "Termination Handler";
    }

    @Override
    public void accept(BPELVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public ConstructInstance createInstance() {
        return new ConstructInstance() {
            Context subContext;
            @Override
            public void execute(Context context) {
                try {
                    // The child context is kept in subContext so that stop can terminate the
                    // handler's activity while it runs.
                    subContext = context.getExecutionEngine().createContextFor(getActivity(), context);
                    subContext.start();
                } catch (Fault e) {
                    // The Fault is printed and swallowed here, so callers of execute never see it.
                    e.printStackTrace();
                }

            }
            @Override
            public ContextConstruct getContextConstruct() {
                return TerminationHandler.this;
            }
            @Override
            public void stop(boolean terminationHandling) {
                if (subContext!=null)
                    subContext.terminate(terminationHandling);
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
