package fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process;

import fi.dalviria.pe.fast.ws.soap.SOAPMessageBuilder;
import fi.dalviria.pe.fast.ws.soap.SOAPMessageBuilderDOM;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.data.Variable;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.data.VariablePart;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.engine.ConstructInstance;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.engine.Context;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.engine.ExecutionEngine;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.parser.BPELConstants;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.MessagePart;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Operation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.soap.Detail;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;

/**
 * The reply activity: answers the request the process was started with,
 * either with the operation's response or, when a fault name is given, with a
 * SOAP fault.
 */
public class Reply extends Activity implements BPELConstants {

    /** The operation replied to. */
    private Operation operation;

    /** The variable holding the whole reply, or null. */
    private Variable variable;

    /** Variables holding single parts, by part name; empty if none. */
    private Map<String, Variable> toParts;

    /** The fault replied with, or null for a normal response. */
    private QName faultName;

    /**
     * Creates a reply without content.
     * 
     * @param identifier the identifier of the activity.
     * @param operation the operation replied to.
     * @param faultName the fault replied with, or null.
     */
    public Reply(String identifier, Operation operation, QName faultName) {
        // An empty map is passed rather than null, so toParts is never null and execute can call
        // isEmpty on it.
        this(identifier, operation, null, new HashMap<String, Variable>(), faultName);
    }

    /**
     * Creates a reply with the content of one variable.
     * 
     * @param identifier the identifier of the activity.
     * @param operation the operation replied to.
     * @param variable the variable holding the reply.
     * @param faultName the fault replied with, or null.
     */
    public Reply(String identifier, Operation operation, Variable variable, QName faultName) {
        this(identifier, operation, variable, new HashMap<String, Variable>(), faultName);
    }

    /**
     * Creates a reply whose parts come from variables.
     * 
     * @param identifier the identifier of the activity.
     * @param operation the operation replied to.
     * @param toParts the variables by part name; the map is copied.
     * @param faultName the fault replied with, or null.
     */
    public Reply(String identifier, Operation operation, Map<String, Variable> toParts,
            QName faultName) {
        this(identifier, operation, null, toParts, faultName);
    }

    /**
     * Every public constructor ends here. At most one of variable and toParts carries content,
     * because each caller passes either a null variable or an empty map.
     */
    private Reply(String identifier, Operation operation, Variable variable,
            Map<String, Variable> toParts, QName faultName) {
        super(identifier);
        this.operation = operation;
        this.variable = variable;
        // The parser reuses and clears its map, so a copy is kept.
        this.toParts = new HashMap<String, Variable>(toParts);
        this.faultName = faultName;
    }

    public Operation getOperation() {
        return this.operation;
    }

    public Variable getVariable() {
        return this.variable;
    }

    public Map<String, Variable> getToParts() {
        // Callers get a read-only view, so the parts can only be set through the constructor.
        return Collections.unmodifiableMap(this.toParts);
    }

    public QName getFaultName() {
        return this.faultName;
    }

    @Override
    public ActivityType getActivityType() {
        return ActivityType.REPLY;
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
                ExecutionEngine engine = context.getExecutionEngine();
                SOAPMessage request = engine.getRequest();
                SOAPMessageBuilder<SOAPMessage> builder = engine.getSOAPMessageBuilder();

                // Copies are sent, as Invoke does, so the message cannot change the variables.
                List<Element> content = new ArrayList<Element>();
                // A whole variable takes precedence over parts. With neither, the reply carries no
                // content.
                if (variable != null) {
                    addContent(context.getVariable(variable.getName()), content);
                } else if (!toParts.isEmpty()) {
                    // Parts are taken in the order of the output message's parts, not the map's
                    // order. A part with no variable is left out, and a map entry naming no part
                    // of the message is never used. The output message is consulted even for a
                    // fault reply.
                    for (MessagePart part : operation.getOutputMessage().getMessageType().getParts()) {
                        Variable partVariable = toParts.get(part.getName());
                        if (partVariable != null) {
                            addContent(context.getVariable(partVariable.getName()), content);
                        }
                    }
                }

                if (faultName == null) {
                    // The normal response ends the activity here, so nothing below runs for it.
                    engine.setResponse(builder.createOperationResponse(operation, null, request, content));
                    return;
                }
                // A fault reply carries the content in the fault detail; the engine returns it
                // as the fault of the run.
                SOAPMessage message = builder.createFaultMessage(request, faultName, null);
                try {
                    // A detail element is added only when there is content, so a fault reply
                    // without data has no detail.
                    if (!content.isEmpty()) {
                        // The factory follows the request's SOAP version, so the detail children
                        // match the fault message.
                        SOAPFactory factory = SOAPMessageBuilderDOM.getSoapFactory(
                                request.getSOAPPart().getEnvelope().getNamespaceURI());
                        Detail detail = message.getSOAPBody().getFault().addDetail();
                        for (Element element : content) {
                            detail.addChildElement(factory.createElement(element));
                        }
                    }
                } catch (SOAPException e) {
                    // A failure while filling the detail is thrown from this activity as an
                    // internal fault, and no reply fault is set.
                    throw new Fault(FAST_BPEL_NS_URI, INTERNAL_FAULT, e);
                }
                // The fault is handed to the engine and execute returns normally. Unlike Throw, a
                // fault reply does not throw.
                engine.setFault(new Fault(faultName, message));
            }

            /**
             * Adds copies of the parts of a message variable, or of the value of
             * another variable.
             */
            private void addContent(Variable value, List<Element> content) {
                // A message variable contributes one element per part, in the variable's part
                // order. Any other variable contributes its single document element.
                if (value.getVariableType() == Variable.VariableType.MESSAGE_TYPE) {
                    for (VariablePart part : value.getVariableParts()) {
                        content.add((Element) part.getDocument().getDocumentElement().cloneNode(true));
                    }
                } else {
                    content.add((Element) value.getDocument().getDocumentElement().cloneNode(true));
                }
            }

            @Override
            public ContextConstruct getContextConstruct() {
                return Reply.this;
            }

            // Stop, halt and resume do nothing. The reply runs to completion once started.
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
