package fi.dalviria.pe.socrades.dpws.wsdltest.bpel.data;

import fi.dalviria.pe.fast.orchestrationtools.utilities.dom.XMLUtility;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.engine.Context;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.parser.BPELConstants;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.Fault;
import fi.dalviria.pe.socrades.dpws.wsdltest.util.EndpointReference;

import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * A copy point in a variable: the whole variable, one part of a message
 * variable, or a node selected inside either by a query.
 */
public class VariableCopyPoint implements CopyPoint, BPELConstants {

    /** Name of the variable. */
    private String variableName;

    /** Name of the part, or null for the whole variable. */
    private String partName;

    /** Query relative to the variable or part, or null. */
    private String query;

    /** Namespace context of the query, or null. */
    private NamespaceContext nsContext;

    /**
     * Creates a new variable copy point.
     * 
     * @param variableName the name of the variable.
     * @param partName the name of the part, or null for the whole variable.
     * @param query a query relative to the variable or part, or null.
     * @param nsContext the namespace context of the query, or null.
     */
    public VariableCopyPoint(String variableName, String partName, String query,
            NamespaceContext nsContext) {
        this.variableName = variableName;
        this.partName = partName;
        this.query = query;
        this.nsContext = nsContext;
    }

    public String getVariableName() {
        return this.variableName;
    }

    /** The name of the part, or null for the whole variable. */
    public String getPartName() {
        return this.partName;
    }

    /** The query, or null. */
    public String getQuery() {
        return this.query;
    }

    public NamespaceContext getNamespaceContext() {
        return this.nsContext;
    }

    @Override
    public Object getValue(boolean asNode, Context context) throws Fault {
        // When asked for text, any node, element or not, gives its text content.
        Node node = getNode(context);
        if (asNode) {
            return node;
        }
        return node.getTextContent();
    }

    @Override
    public void setValue(CopyPoint source, Context context) throws Fault {
        Variable variable = context.getVariable(this.variableName);
        // A whole message variable is filled part by part from the children of the source node.
        if (this.partName == null && this.query == null && variable instanceof MessageVariable) {
            // The source is taken as a node, and its children, not the node itself, are spread
            // over the parts.
            Node value = (Node) source.getValue(true, context);
            variable.copyContents(value);
            return;
        }
        // A query is evaluated before anything is written, so a failed selection faults with the
        // variable unchanged.
        Node container = getNode(context);
        // As in Assign.Expression: a container starting with text takes a string, any other
        // takes a copy of the source node's tree.
        boolean asNode = container.getFirstChild() == null
            || container.getFirstChild().getNodeType() != Node.TEXT_NODE;
        Object value = source.getValue(asNode, context);
        if (asNode) {
            XMLUtility.copyTree(container, (Node) value);
        } else {
            String valueString = value.toString();
            // An endpoint reference is written as its address, not as its toString form.
            if (value instanceof EndpointReference) {
                valueString = ((EndpointReference) value).getAddress();
            }
            ((Text) container.getFirstChild()).setData(valueString);
        }
    }

    /**
     * Gets the node of the variable or part, or the node the query selects
     * in it.
     */
    private Node getNode(Context context) throws Fault {
        Variable variable = context.getVariable(this.variableName);
        // For a whole message variable this is a fresh element built from copies of the parts.
        Node node = Variable.getValueNode(variable, this.partName);
        if (this.query == null) {
            return node;
        }
        XPath xpath = context.getExecutionEngine().getXPath(context, this.nsContext);
        try {
            // The query is compiled on every call and evaluated with the variable or part node as
            // context; the first selected node in document order is used.
            Node selected = (Node) xpath.compile(this.query).evaluate(node, XPathConstants.NODE);
            // An empty selection is a BPEL selectionFailure, not a null result.
            if (selected == null) {
                throw new Fault(BPEL_NS_URI, SELECTION_FAILURE);
            }
            return selected;
        } catch (XPathExpressionException e) {
            e.printStackTrace();
            throw new Fault(BPEL_NS_URI, SUB_LANGUAGE_EXECUTION_FAULT);
        } finally {
            // The pooled XPath is returned on every path, including faults.
            context.getExecutionEngine().releaseXPath(xpath);
        }
    }
}
