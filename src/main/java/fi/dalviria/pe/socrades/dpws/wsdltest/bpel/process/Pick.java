package fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process;

import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.data.Variable;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.engine.ConstructInstance;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.engine.Context;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.parser.BPELConstants;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Operation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import javax.xml.soap.SOAPException;

/**
 * The pick activity with onMessage branches. Only picks that start the
 * process are supported, so the branch run is the one for the operation of
 * the request the engine runs the process for.
 */
public class Pick extends Activity implements BPELConstants {

    private static final Logger logger = Logger.getLogger(Pick.class.getPackage().getName());

    /** The operation of each onMessage branch. */
    private List<Operation> operations;

    /** The variable of each branch, null where the branch has none. */
    private List<Variable> variables;

    /** The activity of each branch. */
    private List<Activity> activities;

    /**
     * Creates a new pick activity. The three lists are index-aligned, one
     * entry per onMessage branch.
     * 
     * @param operations the operation of each branch.
     * @param variables the variable of each branch, or null entries.
     * @param activities the activity of each branch.
     * @param identifier the identifier of the activity.
     */
    public Pick(List<Operation> operations, List<Variable> variables,
            List<Activity> activities, String identifier) {
        super(identifier);
        // The lists are copied and must stay index-aligned; their sizes are not checked against
        // each other.
        this.operations = new ArrayList<Operation>(operations);
        this.variables = new ArrayList<Variable>(variables);
        this.activities = new ArrayList<Activity>(activities);
        for (Activity activity : activities) {
            activity.setEnclosingConstruct(this);
        }
    }

    public List<Operation> getOperations() {
        return Collections.unmodifiableList(this.operations);
    }

    /** The variable of each onMessage branch, with null entries where a branch has none. */
    public List<Variable> getOnMessageVariables() {
        return Collections.unmodifiableList(this.variables);
    }

    @Override
    public ActivityType getActivityType() {
        return ActivityType.PICK;
    }

    @Override
    public List<Activity> getActivities() {
        return Collections.unmodifiableList(this.activities);
    }

    @Override
    public void accept(BPELVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public ConstructInstance createInstance() {
        return new ConstructInstance() {

            private Context subContext;

            @Override
            public void execute(Context context) throws Fault {
                // Branches are compared with the requested operation by equals, in list order, and
                // only the first match runs.
                Operation requested = context.getExecutionEngine().getOperation();
                for (int i = 0; i < operations.size(); i++) {
                    if (!operations.get(i).equals(requested)) {
                        continue;
                    }
                    Variable variable = variables.get(i);
                    // A branch without a variable runs without receiving the message body.
                    if (variable != null) {
                        try {
                            context.getVariable(variable.getName()).copyContents(
                                    context.getExecutionEngine().getRequest().getSOAPBody());
                        } catch (SOAPException e) {
                            // A SOAP error while reading the body becomes an internal fault, and
                            // the branch activity is not started.
                            throw new Fault(FAST_BPEL_NS_URI, INTERNAL_FAULT, e);
                        }
                    }
                    subContext = context.getExecutionEngine().createContextFor(activities.get(i), context);
                    subContext.start();
                    return;
                }
                // A missing branch is only logged and raises no fault, so the pick completes
                // without running any activity.
                logger.severe(getName() + ": no onMessage branch for operation " + requested + ".");
            }

            @Override
            public ContextConstruct getContextConstruct() {
                return Pick.this;
            }

            @Override
            public void stop(boolean terminationHandling) {
                // There is nothing to end if no branch has been started.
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
}
