package fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process;

import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.data.MessageVariable;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.data.Variable;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.engine.ConstructInstance;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.engine.Context;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.parser.BPELConstants;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Operation;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPException;

/**
 * The receive activity. Only receives that start the process are supported,
 * so the message received is the request the engine runs the process for.
 */
public class Receive extends Activity implements BPELConstants {

    /** The operation received. */
    private Operation operation;

    /** The variable taking the whole message, or null. */
    private Variable variable;

    /** Variables taking single parts, by part name; empty if none. */
    private Map<String, Variable> fromParts;

    /**
     * Creates a receive for an operation without parameters.
     * 
     * @param identifier the identifier of the activity.
     * @param operation the operation received.
     */
    public Receive(String identifier, Operation operation) {
        // With no variable and an empty map, execute copies nothing from the request.
        this(identifier, operation, null, new HashMap<String, Variable>());
    }

    /**
     * Creates a receive that puts the message in one variable.
     * 
     * @param identifier the identifier of the activity.
     * @param operation the operation received.
     * @param variable the variable for the message.
     */
    public Receive(String identifier, Operation operation, Variable variable) {
        this(identifier, operation, variable, new HashMap<String, Variable>());
    }

    /**
     * Creates a receive that puts the parts of the message in variables.
     * 
     * @param identifier the identifier of the activity.
     * @param operation the operation received.
     * @param fromParts the variables by part name; the map is copied.
     */
    public Receive(String identifier, Operation operation, Map<String, Variable> fromParts) {
        this(identifier, operation, null, fromParts);
    }

    private Receive(String identifier, Operation operation, Variable variable,
            Map<String, Variable> fromParts) {
        super(identifier);
        this.operation = operation;
        this.variable = variable;
        // The parser reuses and clears its map, so a copy is kept.
        this.fromParts = new HashMap<String, Variable>(fromParts);
    }

    public Operation getOperation() {
        return this.operation;
    }

    public Variable getVariable() {
        return this.variable;
    }

    public Map<String, Variable> getFromParts() {
        return Collections.unmodifiableMap(this.fromParts);
    }

    @Override
    public ActivityType getActivityType() {
        return ActivityType.RECEIVE;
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
                try {
                    SOAPBody body = context.getExecutionEngine().getRequest().getSOAPBody();
                    // A whole-message variable takes precedence, and fromParts is used only when
                    // no variable is set. The public constructors never set both.
                    if (variable != null) {
                        context.getVariable(variable.getName()).copyContents(body);
                    } else if (!fromParts.isEmpty()) {
                        // The message is first split into parts, then each part goes to its
                        // variable.
                        MessageVariable message = new MessageVariable(getName(),
                                operation.getInputMessage().getMessageType());
                        message.copyContents(body);
                        for (Map.Entry<String, Variable> entry : fromParts.entrySet()) {
                            // Each target variable is looked up in the current context by name,
                            // and its part is taken from the temporary message by the map key.
                            context.getVariable(entry.getValue().getName()).copyContents(
                                    message.getPart(entry.getKey()).getDocument());
                        }
                    }
                } catch (SOAPException e) {
                    // Any SOAP error ends the receive with an internal fault. Variables filled
                    // before the error keep their new contents.
                    throw new Fault(FAST_BPEL_NS_URI, INTERNAL_FAULT, e);
                }
            }

            @Override
            public ContextConstruct getContextConstruct() {
                return Receive.this;
            }

            // execute has no loop or child context, so stop, halt and resume have nothing to end
            // or pause.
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
