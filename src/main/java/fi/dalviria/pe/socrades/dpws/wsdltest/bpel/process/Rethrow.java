package fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process;

import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.engine.ConstructInstance;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.engine.Context;

/**
 * The rethrow activity: throws again the fault that the enclosing fault
 * handler caught. The parser accepts it only inside a fault handler.
 */
public class Rethrow extends Activity {

    /**
     * Create a new rethrow activity.
     * 
     * @param identifier
     *            Identifier of the rethrow activity.
     */
    public Rethrow(String identifier) {
        super(identifier);
    }

    @Override
    public ActivityType getActivityType() {
        return ActivityType.RETHROW;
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
                // The nearest fault handler context; its scope context recorded the fault it
                // handles, as FaultHandler reads it.
                Context handlerContext = context;
                // Walks outward until a context whose construct is a fault handler. Nothing else
                // ends the loop, so it depends on the parser's rule that rethrow sits inside a
                // fault handler.
                while (!(handlerContext.getConstruct().getContextConstruct() instanceof FaultHandler)) {
                    handlerContext = handlerContext.getOuterContext();
                }
                // The outer scope of the handler holds the fault being handled, and that fault is
                // thrown here.
                throw handlerContext.getOuterScope().getFault();
            }

            @Override
            public ContextConstruct getContextConstruct() {
                return Rethrow.this;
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
