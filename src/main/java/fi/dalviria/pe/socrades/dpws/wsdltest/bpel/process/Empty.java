/*
 * Models the no-op activity. Its instance's execute returns at once without touching the context,
 * and stop, halt and resume do nothing, so running it neither changes state nor throws a Fault.
 */
package fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process;

import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.engine.ConstructInstance;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.engine.Context;

public class Empty extends Activity {

    /**
     * Create a new empty activity.
     * 
     * @param identifier
     *            Identifier of the activity.
     * @summary Create a new empty activity.
     */
    public Empty(String identifier) {
        super(identifier);
    }

    @Override
    public ActivityType getActivityType() {
        return ActivityType.EMPTY;
    }

    @Override
    public void accept(BPELVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public ConstructInstance createInstance() {
        // Each call returns a new anonymous instance that keeps no state.
        return new ConstructInstance() {

            @Override
            public void execute(Context context) throws Fault {
                // Nothing happens, the empty activity is empty.
            }

            @Override
            public ContextConstruct getContextConstruct() {
                // Links the instance back to its Empty definition, the enclosing object of this
                // anonymous class.
                return Empty.this;
            }

            // There is no running work to interrupt, so terminationHandling is ignored.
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
