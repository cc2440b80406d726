package fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process;

import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.engine.ConstructInstance;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.engine.Context;

/**
 * Class that represents the exit activity.
 * 
 */
public class Exit extends Activity {

    /**
     * Create a new exit activity.
     * 
     * @param identifier
     *            Identifier of the exit activity.
     * @summary Create a new exit activity.
     */
    public Exit(String identifier) {
        super(identifier);
    }

    @Override
    public ActivityType getActivityType() {
        return ActivityType.EXIT;
    }

    @Override
    public void accept(BPELVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public ConstructInstance createInstance() {
        return new ConstructInstance() {

            @Override
            public void execute(Context context) throws Fault {
                // Halt the process execution by forcing the execution engine
                // to stop.
                context.getExecutionEngine().stop(false);
            }

            @Override
            public ContextConstruct getContextConstruct() {
                return Exit.this;
            }

            @Override
            public void stop(boolean terminationHandling) {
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
