/*
 * Implements the BPEL assign activity as an ordered list of copy operations, each of which asks
 * its target CopyPoint to pull a value from its source CopyPoint. Four copy point kinds are
 * defined: XPath expressions that read and write DOM data, a literal endpoint reference, a
 * sub-process reference and a partner link. The endpoint reference and sub-process points can only
 * be read. An AssignInstance runs the copies in list order when executed. Expressions borrow a
 * pooled XPath from the engine through the Context and hand it back in every case.
 */
package fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process;

import fi.dalviria.pe.fast.orchestrationtools.utilities.dom.XMLUtility;
import fi.dalviria.pe.socrades.dpws.wsdltest.ServiceData;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.data.CopyPoint;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.data.PartnerLink;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.engine.ConstructInstance;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.engine.Context;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.parser.BPELConstants;
import fi.dalviria.pe.socrades.dpws.wsdltest.util.EndpointReference;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Port;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * An assignment activity for a BPEL process.
 * 
 */
public class Assign extends Activity implements BPELConstants {
    
    private static final Logger logger =
        Logger.getLogger(Assign.class.getPackage().getName());
    
    /**
     * An empty DOM node used as a context node for XPath contexts
     */
    protected static final Node EMPTY_NODE;
    
    static {
        // Builds one namespace-aware empty Document at class load and shares it as the context
        // node for every expression; if parser configuration fails, the trace is printed and
        // EMPTY_NODE stays null.
        DocumentBuilderFactory builderFactory =
            DocumentBuilderFactory.newInstance();
        Node document = null;
        builderFactory.setNamespaceAware(true);
        builderFactory.setValidating(false);
        try {
            DocumentBuilder builder = builderFactory.newDocumentBuilder();
            document = builder.newDocument();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        EMPTY_NODE = document;
    }
    
    /**
     * The copy operations within this assign.
     */
    private List<Copy> copyOperations;
    
    /**
     * Constructs a new assign activity with the given copy operations
     * and identifier.
     * 
     * @param copyOperations the copy operations.
     * @param identifier the identifier of the activity.
     */
    public Assign(List<Copy> copyOperations, String identifier) {
        super(identifier);
        // Copies the list, so later changes to the caller's list do not alter this activity; a
        // null list throws NullPointerException here.
        this.copyOperations = new ArrayList<Copy>(copyOperations);
    }

    @Override
    public ActivityType getActivityType() {
        return ActivityType.ASSIGN;
    }
    
    /**
     * Gets the copy operations of the assignment.
     * 
     * @return the list of copy operations.
     */
    public List<Copy> getCopyOperations() {
        // A read-only view over the internal copy, so callers cannot add or remove operations.
        return Collections.unmodifiableList(this.copyOperations);
    }

    @Override
    public void accept(BPELVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public ConstructInstance createInstance() {
        // A fresh instance on each call; instances hold no state of their own and read
        // copyOperations from this Assign.
        return new AssignInstance();
    }

    public static class Copy {
        private CopyPoint source;
        
        private CopyPoint target;
        
        public Copy(CopyPoint source, CopyPoint target) {
            this.source = source;
            this.target = target;
        }
        
        public CopyPoint getSource() {
            return this.source;
        }
        
        public CopyPoint getTarget() {
            return this.target;
        }
        
        /**
         * The target drives the copy: it decides whether it needs a node or a string and pulls
         * that from the source, so behaviour depends on the target's CopyPoint type.
         */
        public void execute(Context context) throws Fault {
            this.target.setValue(this.source, context);
        }
    }
    
    /**
     * A class representing an XPath expression based copy point
     * in a BPEL process.
     * 
     */
    public static class Expression implements CopyPoint {
        
        /**
         * The expression.
         */
        private String expression;
        
        /**
         * The namespace context for the expression.
         */
        private NamespaceContext nsContext;
        
        /**
         * Constructs a new expression for the given query and
         * namespace context.
         * 
         * @param query the expression.
         * @param nsContext the namespace context.
         */
        public Expression(String query, NamespaceContext nsContext) {
            this.expression = query;
            this.nsContext = nsContext;
        }

        public String getExpression() {
            return this.expression;
        }

        public NamespaceContext getNamespaceContext() {
            return this.nsContext;
        }

        @Override
        public Object getValue(boolean asNode, Context context) throws Fault {
            Object value = null;
            XPath xpath = context.getExecutionEngine()
                    .getXPath(context, this.nsContext);
            try {
                // The expression is compiled anew on each call, against the XPath the engine hands
                // out for this Context and namespace context.
                XPathExpression compiled = xpath.compile(this.expression);
                // In node mode the result is the first selected node in document order, or null if
                // none is selected; otherwise it is the expression's string value.
                if (asNode) {
                    value = compiled.evaluate(EMPTY_NODE, XPathConstants.NODE);
                } else {
                    value = compiled.evaluate(EMPTY_NODE);
                }
            } catch (XPathExpressionException e) {
                e.printStackTrace();
                throw new Fault(BPEL_NS_URI, SUB_LANGUAGE_EXECUTION_FAULT);
            } finally {
                // Runs on success and on failure alike, so each borrowed XPath returns to the
                // engine.
                context.getExecutionEngine().releaseXPath(xpath);
            }
            return value;
        }

        @Override
        public void setValue(CopyPoint source, Context context)
        throws Fault {
            Node container = null;
            XPath xpath = context.getExecutionEngine()
                    .getXPath(context, this.nsContext);
            try {
                XPathExpression compiled = xpath.compile(this.expression);
                // The target expression must select an existing node; this method writes into that
                // node and never creates it.
                container = (Node) compiled.evaluate(EMPTY_NODE,
                        XPathConstants.NODE);
            } catch (XPathExpressionException e) {
                e.printStackTrace();
                throw new Fault(BPEL_NS_URI, SUB_LANGUAGE_EXECUTION_FAULT);
            } finally {
                // Release XPath pooled object in all cases;
                context.getExecutionEngine().releaseXPath(xpath);
                xpath = null;
            }
            boolean asNode;
            // Text mode applies only when the container's first child is a text node. For <a>5</a>
            // the source is read as a string and replaces "5"; for <a/> or <a><b/></a> the source
            // is read as a node and its tree is copied in.
            asNode = container.getFirstChild() == null
                || container.getFirstChild().getNodeType() != Node.TEXT_NODE;
            // The target's XPath is already released here, so this copy never holds two pooled
            // XPath objects at once.
            Object value = source.getValue(asNode, context);
            // If copying from a node, copy its tree into the container
            if (asNode) {
                Node sourceNode = (Node) value;
                // How the source tree is merged into the container is decided by
                // XMLUtility.copyTree.
                XMLUtility.copyTree(container, sourceNode);
            } else {
                // Change text of node
                String valueString = value.toString();
                Text textNode = (Text) container.getFirstChild();
                // An endpoint reference written as text contributes its address rather than its
                // toString form.
                if (value instanceof EndpointReference) {
                    EndpointReference reference = (EndpointReference) value;
                    valueString = reference.getAddress();
                }
                textNode.setData(valueString);
            }
        }
        
    }
    
    public static class ServiceReference implements CopyPoint {
        private EndpointReference serviceReference;
        
        public ServiceReference(EndpointReference serviceReference) {
            this.serviceReference = serviceReference;
        }

        public EndpointReference getServiceReference() {
            return this.serviceReference;
        }

        @Override
        public Object getValue(boolean asNode, Context context) {
            // Ignores asNode and returns the reference object itself, which
            // PartnerLinkCopyPoint.setValue recognises.
            return this.serviceReference;
        }

        @Override
        public void setValue(CopyPoint source, Context context) throws Fault {
            // Throws an unchecked exception, so this misuse is not reported as a BPEL Fault.
            throw new UnsupportedOperationException(
                    "Cannot assign to literal service reference.");
        }
    }

    public static class BPELCopyPoint implements CopyPoint {
        private BPEL bpel;
        
        public BPELCopyPoint(BPEL subBpel) {
            this.bpel = subBpel;
        }
        
        public BPEL getBPEL() {
            return this.bpel;
        }

        @Override
        public Object getValue(boolean asNode, Context context) throws Fault {
            // Returns the process object, so a partner link target can be bound to that
            // sub-process.
            return this.bpel;
        }

        @Override
        public void setValue(CopyPoint source, Context context) throws Fault {
            throw new UnsupportedOperationException(
                    "Cannot assign to a BPEL file.");
        }
    }
    
    public static class PartnerLinkCopyPoint implements CopyPoint {
        
        private PartnerLink partnerLink;
        
        public PartnerLinkCopyPoint(PartnerLink partnerLink) {
            this.partnerLink = partnerLink;
        }
        
        public PartnerLink getPartnerLink() {
            return this.partnerLink;
        }

        @Override
        public Object getValue(boolean asNode, Context context)
        throws Fault {
            // Only the stored link's name is used; the live link is looked up in the running
            // Context, so the value reflects the current bindings.
            PartnerLink link = context.getPartnerLink(this.partnerLink.getName());
            // Reading a partner link that was never bound raises the standard BPEL
            // uninitializedPartnerRole fault.
            if (!link.isInitialized()) {
                Fault fault = new Fault(BPEL_NS_URI,
                        "uninitializedPartnerRole");
                throw fault;
            }
            // The link serves either a sub-process or a service endpoint, chosen by its useBPEL
            // flag.
            if (link.getUseBPEL()) {
                return link.getBPEL();
            }
            return link.getService();
        }

        @Override
        public void setValue(CopyPoint source, Context context)
        throws Fault {
            PartnerLink link = context.getPartnerLink(this.partnerLink.getName());
            
            // The source is read in string mode, so an Expression source yields its string value,
            // while the other sources return their own objects.
            Object value = source.getValue(false, context);
            if (value instanceof BPEL) {
                link.setBPEL((BPEL) value);
                link.setUseBPEL(true);
                return;
            } else if (value instanceof EndpointReference) {
                EndpointReference serviceReference = (EndpointReference) value;
                link.setService(serviceReference.createCopy());
                link.setUseBPEL(false);
                return;
            }
            // Value can be a service reference in string form
            String address = value.toString();
            // Any other value is taken as an address: a string as it stands, or the text content
            // of a DOM node.
            if (value instanceof Node) {
                Node addressNode = (Node) value;
                address = addressNode.getTextContent();
            }
            if (address == null) {
                throw new Fault(FAST_BPEL_NS_URI,
                        "NoServiceForAddressFault");
            }
            // Find service data for address
            ServiceData data = context.getExecutionEngine().getService(address);
            if (data == null) {
                throw new Fault(FAST_BPEL_NS_URI,
                        "NoServiceForAddressFault");
            }
            
            Service wsdlService = data.getService();
            
            if (wsdlService == null) {
                throw new Fault(FAST_BPEL_NS_URI, "UnreadWSDLFault");
            }
            
            Port wsdlPort = null;
            // Looks for a port whose port type equals the link's partner role; if several match,
            // the last one wins.
            for (Port port : wsdlService.getPorts().values()) {
                if (port.getPortType().equals(link.getPartnerRole())) {
                    wsdlPort = port;
                }
            }

            // With no matching port, the engine is notified with the link and the service data,
            // and the same search runs once more before the copy gives up.
            if (wsdlPort == null) {
                context.getExecutionEngine().notifyProcessModificationRequired(link, data);
            }
            
            for (Port port : wsdlService.getPorts().values()) {
                if (port.getPortType().equals(link.getPartnerRole())) {
                    wsdlPort = port;
                }
            }
            if (wsdlPort == null) {
                logger.severe("No WSDL port for port type " + link.getPartnerRole() + " found!");
                throw new Fault(FAST_BPEL_NS_URI,
                        "IncompatibleService");
            }
            
            // The new reference pairs the given address with the matched port, and the link is
            // switched to service mode.
            EndpointReference epr = new EndpointReference(address, wsdlPort);
            link.setService(epr.createCopy());
            link.setUseBPEL(false);
        }
    }
    
    /**
     * An activity instance that executes an assign activity
     * for a process.
     * 
     */
    private class AssignInstance implements ConstructInstance {

        @Override
        public void execute(Context context) throws Fault {
            // Copies run in list order against the same Context; a Fault from one stops the rest,
            // while earlier copies keep their effects.
            for (Copy copy : copyOperations) {
                copy.execute(context);
            }
        }

        @Override
        public ContextConstruct getContextConstruct() {
            // Gives back the owning Assign; XslTransformFunction starts from the construct reached
            // this way when it climbs the enclosing constructs.
            return Assign.this;
        }

        @Override
        public void stop(boolean terminationHandling) {}

        @Override
        public void halt() {}

        @Override
        public void resume() {}
    }
}
