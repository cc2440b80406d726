package fi.dalviria.pe.fast.orchestrationtools.utilities.gui.tree.xml;

import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Message;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.MessagePart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.TreeNode;
import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Represents a message type defined by WSDL.
 */
public class MessageNode implements XMLTreeNode {
    
    /** The message type wrapped by this node. */
    private Message message;
    /** Element's qualified name. */
    private QName qname;
    /** Message part nodes contained by this node. */
    private List<MessagePartNode> children = new ArrayList<MessagePartNode>();

    /**
     * Initializes a new message XML tree node.
     * @param message the message defined by the WSDL.
     */
    public MessageNode(Message message) {
        // Without previous content, parts are built from schema defaults only.
        this(message, null);
    }
    
    /**
     * Initializes a new message XML tree node using XML content as base for generation.
     * @param message the message defined by the WSDL.
     * @param previousXmlContent the previous XML content saved.
     */
    public MessageNode(Message message, String previousXmlContent) {
        this.message = message;
        // The message name has no namespace, so its QName uses the empty namespace URI.
        qname = new QName("", message.getName());
        for (MessagePart part : message.getMessageType().getParts()) {
            // Each part is given the same full content string and finds its own nodes by XPath.
            children.add(new MessagePartNode(part, this, previousXmlContent));
        }
    }
    
    @Override
    public int getMaxChildCount() {
        // The part count is fixed, so the min and max both equal it, and getAllowsChildren is
        // false.
        return children.size();
    }

    @Override
    public Enumeration<TreeNode> children() {
        return new Enumeration<TreeNode>() {
            
            private int index = 0;

            @Override
            public boolean hasMoreElements() {
                return index < MessageNode.this.children.size();
            }

            @Override
            public TreeNode nextElement() {
                if (!hasMoreElements()) {
                    // The enumeration returns null when exhausted instead of throwing.
                    return null;
                }
                return MessageNode.this.children.get(index++);
            }
        };
    }

    @Override
    public boolean getAllowsChildren() {
        return false;
    }

    @Override
    public XMLTreeNode getChildAt(int childIndex) {
        return children.get(childIndex);
    }

    @Override
    public int getChildCount() {
        return children.size();
    }

    @Override
    public int getIndex(TreeNode node) {
        return children.indexOf(node);
    }

    @Override
    public XMLTreeNode getParent() {
        return null;
    }

    @Override
    public boolean isLeaf() {
        return children.isEmpty();
    }

    @Override
    public String toString() {
        return message.getName();
    }
    
    /**
     * Returns the XML document elements of the message parts.
     * @param doc the document used for creating the elements.
     * @return the list of elements containing the message content.
     */
    public List<Element> getElements(Document doc) {
        List<Element> elements = new ArrayList<Element>();
        for (MessagePartNode partNode : children) {
            partNode.getElement(doc, elements);
        }
        return elements;
    }

    @Override
    public void getXML(Document doc, List<Element> elements) {
        // Each part element is added to the caller's list.
        for (Element element : getElements(doc)) {
            elements.add(element);
        }
    }
    
    @Override
    public void getXML(Document doc, Element parent) {
        throw new UnsupportedOperationException();
    }

    @Override
    public QName getQName() {
        return qname;
    }

    @Override
    public XmlObjectType getXmlObjectType() {
        return XmlObjectType.MESSAGE;
    }

    /**
     * Returns the message schema node.
     * @return the message schema node.
     */
    public Message getSchemaObject() {
        return message;
    }

    @Override
    public String getXPath(NamespaceContext nsContext) {
        // The message and part nodes both report the document root, so their children's paths
        // begin at "/".
        return "/";
    }

    @Override
    public void accept(XMLTreeNodeVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public int getMinChildCount() {
        return children.size();
    }
    
    @Override
    public List<QName> getAllowedChildElements() {
        return Collections.emptyList();
    }
}
