/*
 * Raises a named fault and can carry fault data in a SOAP fault message. Its instance always ends
 * execute by throwing a Fault. It reads the current value of the fault variable from the context
 * and builds a fault message against the execution engine's current request. It then copies the
 * variable's content into the body and throws a Fault with the configured code and that message. A
 * SOAPException raised while doing this becomes an internal fault instead.
 */
package fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process;

import fi.dalviria.pe.fast.ws.soap.SOAPMessageBuilder;
import fi.dalviria.pe.fast.ws.soap.SOAPMessageBuilderDOM;
import fi.dalviria.pe.fast.ws.soap.SOAPMessageBuilderDOMFactory;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.data.Variable;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.data.VariablePart;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.engine.ConstructInstance;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.engine.Context;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.parser.BPELConstants;

import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;

public class Throw extends Activity {

    /** Namespace of the local name of the fault code */
    private String faultNamespace;

    /** Local name of the fault code */
    private String faultLocalName;

    /** Variable for the fault data */
    private Variable faultVariable;

    /**
     * Constructor for Throw
     * 
     * @param faultNamespace Namespace of the local name of the fault code
     * @param faultLocalName Local name of the fault code
     * @param faultVariable Variable for the fault data
     */
    public Throw(String faultNamespace, String faultLocalName,
            Variable faultVariable, String identifier) {
        super(identifier);
        this.faultNamespace = faultNamespace;
        this.faultLocalName = faultLocalName;
        this.faultVariable = faultVariable;
    }

    public String getFaultNamespace() {
        return faultNamespace;
    }

    public String getFaultLocalName() {
        return faultLocalName;
    }

    public Variable getFaultVariable() {
        return faultVariable;
    }

    @Override
    public ActivityType getActivityType() {
        return ActivityType.THROW;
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
                Fault fault;
                try {
                    Variable faultData = null;
                    if (faultVariable != null) {
                        // Looked up by name through the context, so the value used is the one the
                        // context holds at run time, not the Variable object stored in this
                        // activity.
                        faultData = context.getVariable(faultVariable.getName());
                    }
                    SOAPMessageBuilder<SOAPMessage> builder = SOAPMessageBuilderDOMFactory.getSharedInstance().getBuilder(
                            BPELConstants.wsaVersion);
                    QName faultCode = new QName(faultNamespace, faultLocalName);
                    SOAPMessage request = context.getExecutionEngine().getRequest();
                    // The fault message is created in relation to the engine's current request,
                    // with the configured code and null as the third argument.
                    SOAPMessage message = builder.createFaultMessage(request,
                            faultCode, null);
                    SOAPBody body = message.getSOAPBody();
                    /* A fault without a fault variable carries no data */
                    if (faultData != null) {
                        List<VariablePart> variableParts = faultData.getVariableParts();
                        // The request envelope's namespace URI selects the SOAP factory, so the
                        // fault data elements are created for the same SOAP version as the
                        // request.
                        String bindingType = request.getSOAPPart().getEnvelope().getNamespaceURI();
                        SOAPFactory factory = SOAPMessageBuilderDOM.getSoapFactory(bindingType);
                        // Each message part contributes its document element as a separate body
                        // child; only a variable with no parts falls back to its whole document,
                        // and a null document adds nothing.
                        if (!variableParts.isEmpty()) {
                            for (VariablePart part : variableParts) {
                                SOAPElement soapElement = (factory.createElement(part.getDocument().getDocumentElement()));
                                body.addChildElement(soapElement);
                            }
                        } else {
                            Document document = faultData.getDocument();
                            if (document != null) {
                                SOAPElement soapElement = (factory.createElement(document.getDocumentElement()));
                                body.addChildElement(soapElement);
                            }
                        }
                    }
                    // Built only when message construction succeeded; the catch below supplies an
                    // internal fault instead.
                    fault = new Fault(faultNamespace, faultLocalName, message);

                } catch (SOAPException e) {
                    // Any SOAPException while reading the request or building the message becomes
                    // internalFault in this namespace, wrapping the exception, so execute still
                    // ends with a Fault.
                    fault = new Fault("http://www.pe.dalviria.fi/fast/bpel/",
                            "internalFault", e);
                }
                // Reached on both paths, so execute never returns normally.
                throw fault;

            }

            @Override
            public ContextConstruct getContextConstruct() {
                return Throw.this;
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
