package fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process;

import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDElement;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.data.Variable;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.engine.ConstructInstance;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.engine.Context;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.MessageType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;

/**
 * Class that represents a fault handler of a scope.
 * 
 */
public class FaultHandler extends FCTHandler {

    /** Name of the fault handled by this fault handler. */
    private QName faultName;

    /** Variable representing the fault caught by this fault handler. */
    private Variable faultVariable;

    /** The variables defined by this FCT Handler. */
    private Map<String, Variable> variables;

    /** Message type used to describe the fault caught by this fault handler. */
    private MessageType messageType;

    /** Element used to describe the fault caught by this fault handler. */
    private XSDElement element;

    /**
     * Create a new FaultHandler without a fault name or fault variable.
     * 
     * @param activity
     *            The activity of the fault handler.
     * @summary Create a new fault handler.
     */
    public FaultHandler(Activity activity) {
        super(activity);
        // Every constructor chains through here, so the variables map is never null.
        this.variables = new HashMap<String, Variable>();
    }

    /**
     * Create a new FaultHandler. This constructor is used in cases where the
     * handler does not use a variable to access the data of the fault.
     * 
     * @param faultLocalName
     *            Local name of the fault caught by this fault handler.
     * @param faultNamespace
     *            Namespace URI of the fault caught by this fault handler.
     * @param activity
     *            The activity of the fault handler.
     * @summary Create a new fault handler.
     */
    public FaultHandler(String faultLocalName, String faultNamespace,
            Activity activity) {
        this(activity);
        this.faultName = new QName(faultNamespace, faultLocalName);
    }

    /**
     * Create a new FaultHandler. This constructor is used in cases where the
     * handler catches a fault and uses a variable to access the data of the
     * fault.
     * 
     * @param faultLocalName
     *            Local name of the fault caught by this fault handler.
     * @param faultNamespace
     *            Namespace URI of the fault caught by this fault handler.
     * @param faultVariable
     *            The variable of the fault caught by this fault handler.
     * @param messageType
     *            The message type used by the fault.
     * @param activity
     *            The activity of the fault handler.
     * @summary Create a new fault handler.
     */
    public FaultHandler(String faultLocalName, String faultNamespace,
            Variable faultVariable, MessageType messageType, Activity activity) {
        this(activity);
        this.faultName = new QName(faultNamespace, faultLocalName);
        this.faultVariable = faultVariable;
        this.messageType = messageType;
        // A null faultVariable throws NullPointerException here. The variable is registered in
        // this handler's own scope so that lookups made from its activity find it.
        this.variables.put(this.faultVariable.getName(), this.faultVariable);
    }

    /**
     * Create a new FaultHandler. This constructor is used in cases where the
     * handler catches a fault and uses a variable to access the data of the
     * fault.
     * 
     * @param faultLocalName
     *            Local name of the fault caught by this fault handler.
     * @param faultNameSpace
     *            Namespace of the fault caught by this fault handler.
     * @param faultVariable
     *            The variable of the fault caught by this fault handler.
     * @param element
     *            The XSD Element used by the fault.
     * @param activity
     *            The activity of the fault handler.
     * @summary Create a new fault handler.
     */
    public FaultHandler(String faultLocalName, String faultNameSpace,
            Variable faultVariable, XSDElement element, Activity activity) {
        this(activity);
        this.faultName = new QName(faultNameSpace, faultLocalName);
        this.faultVariable = faultVariable;
        this.element = element;
        this.variables.put(this.faultVariable.getName(), this.faultVariable);
    }

    /**
     * Get the QName of the fault caught by this fault handler.
     * 
     * @return QName of the fault caught by this fault handler.
     * @summary Get the QName of the fault caught by this fault handler.
     */
    public QName getFaultName() {
        return faultName;
    }

    /**
     * Get the message type used to describe the fault caught by this fault
     * handler.
     * 
     * @return Message type of the fault.
     * @summary Get the message type used to describe the fault caught by this
     *          fault handler.
     */
    public MessageType getMessageType() {
        return messageType;
    }

    /**
     * Get the XSD element used to describe the fault caught by this fault
     * handler.
     * 
     * @return XSD element of the fault.
     * @summary Get the XSD element used to describe the fault caught by this
     *          fault handler.
     */
    public XSDElement getElement() {
        return element;
    }

    /**
     * Get the fault variable of the fault caught by this fault handler.
     * 
     * @return The fault variable caught.
     * @summary Get the fault variable of the fault caught by this fault
     *          handler.
     */
    public Variable getFaultVariable() {
        return faultVariable;
    }

    @Override
    public Map<String, Variable> getVariables() {
        return Collections.unmodifiableMap(variables);
    }

    @Override
    public String toString() {
        return "Fault Handler";
    }

    @Override
    public void accept(BPELVisitor visitor) {
        visitor.visit(this);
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

                // The fault that is being handled is read from the enclosing scope context, which
                // must have recorded it before this handler ran.
                Fault currentFault = context.getOuterScope().getFault();
                SOAPMessage faultData = currentFault.getFaultData();

                // Data is copied only when both sides have it; a fault carrying data that is
                // caught by a handler without a variable simply drops the data.
                if (faultData != null && faultVariable != null) {
                    // The fault thrown includes data and the handler uses
                    // a variable to catch it, so copy the contents of the
                    // fault data to the fault variable.
                    try {
                        Element child = faultData.getSOAPBody();
                        // The variable is looked up through the context, so the copy goes to this
                        // handler's variable and not to one of the same name in an outer scope.
                        context.getVariable(faultVariable.getName()).copyContents(child);
                    } catch (SOAPException e) {
                        // A failure while reading the SOAP body is raised as the same
                        // internalFault that Fault.createFault produces.
                        throw new Fault("http://www.pe.dalviria.fi/fast/bpel/",
                                "internalFault", e);
                    }
                }

                // The handler activity runs only after the fault variable has been filled in.
                subContext = context.getExecutionEngine().createContextFor(
                        getActivity(), context);
                subContext.start();
            }

            @Override
            public ContextConstruct getContextConstruct() {
                return FaultHandler.this;
            }

            @Override
            public void stop(boolean terminationHandling) {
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
