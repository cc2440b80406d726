package fi.dalviria.pe.fast.orchestrationtools.utilities.gui.tree.xml;

import fi.dalviria.pe.fast.orchestrationtools.utilities.dom.NamespaceContextImpl;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDObject;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.MessagePart;

import java.util.List;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Class for describing message parts.
 */
public class MessagePartNode extends ExtendableXMLNode {
    
    /** The part described. */
    private MessagePart part;
    /** Parent node of this part. */
    private XMLTreeNode parent;

    /**
     * Initializes new message part node.
     * @param part the part described.
     * @param parent the parent of this node.
     */
    public MessagePartNode(MessagePart part, XMLTreeNode parent) {
        this(part, parent, null);
    }
    
    /**
     * Initializes new message part node according to given XML content.
     * @param part the part described.
     * @param parent the parent of this node.
     * @param xmlContent the previous XML representation.
     */
    public MessagePartNode(MessagePart part, XMLTreeNode parent, String xmlContent) {
        super(part.getSchemaCollection());
        this.part = part;
        this.parent = parent;
        NamespaceContextImpl nsContext = null;
        if (xmlContent != null) {
            // A namespace context is created only when there is content to parse; the null XPath
            // makes the base class create one.
            nsContext = new NamespaceContextImpl();
        }
        // This runs the schema traversal from within the constructor, after part is set, because
        // getXSDObject reads part.
        initializeElementTree(xmlContent, nsContext, null);
    }
    
    @Override
    public XMLTreeNode getParent() {
        return parent;
    }

    @Override
    public String toString() {
        return part.getName();
    }

    /**
     * Returns the XML document content of this part as DOM elements.
     * @param doc the document containing this element.
     * @param elements the list in which to add elements.
     */
    public void getElement(Document doc, List<Element> elements) {
        // Part children write themselves into the shared list in child order.
        for (int i = 0; i < getChildCount(); i++) {
            XMLTreeNode child = getChildAt(i);
            child.getXML(doc, elements);
        }
    }
    
    @Override
    public void getXML(Document doc, List<Element> elements) {
        throw new UnsupportedOperationException();
    }
    
    @Override
    public void getXML(Document doc, Element parent) {
        throw new UnsupportedOperationException();
    }

    @Override
    public QName getQName() {
        return new QName("", part.getName());
    }

    @Override
    public XmlObjectType getXmlObjectType() {
        return XmlObjectType.MESSAGE_PART;
    }

    @Override
    public String getXPath(NamespaceContext nsContext) {
        return "/";
    }

    @Override
    public void accept(XMLTreeNodeVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    protected XSDObject getXSDObject() {
        // The part's type is preferred; the element declaration is used when no type is set. The
        // cast assumes whichever one is present is an XSDObject.
        Object type = part.getType();
        if (type == null) {
            type = part.getSchemaElement();
        }
        return (XSDObject)type;
    }
}
