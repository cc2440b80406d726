package fi.dalviria.pe.socrades.dpws.wsdltest.bpel.data;

import fi.dalviria.pe.fast.orchestrationtools.utilities.DocumentBuilderPool;
import fi.dalviria.pe.fast.orchestrationtools.utilities.ObjectPool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.soap.SOAPConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A BPEL variable. Its value is kept as DOM: one document for an element or
 * type variable, one document per part for a message variable. The parsed
 * process holds the declared variables; each execution context works on its
 * own copies made with {@link #createCopy()}.
 */
public abstract class Variable {

    /**
     * The three ways of declaring a variable: by WSDL message type, by
     * schema element or by schema type.
     */
    public enum VariableType {
        MESSAGE_TYPE,
        ELEMENT,
        TYPE
    }

    /** Builders for the documents holding the values. */
    private static final ObjectPool<DocumentBuilder> builderPool = new DocumentBuilderPool();

    /** Name of the variable. */
    private String name;

    /** How the variable was declared. */
    private VariableType variableType;

    /**
     * Creates a new variable.
     * 
     * @param name the name of the variable.
     * @param variableType how the variable was declared.
     */
    protected Variable(String name, VariableType variableType) {
        this.name = name;
        this.variableType = variableType;
    }

    public String getName() {
        return this.name;
    }

    public VariableType getVariableType() {
        return this.variableType;
    }

    /**
     * Only message variables have parts; the others return an empty list.
     */
    public List<VariablePart> getVariableParts() {
        // Message variables override this; all other kinds never have parts.
        return Collections.emptyList();
    }

    /**
     * Gets the part with the given name.
     * 
     * @param partName the name of the part.
     * @return the part or null if the variable has no such part.
     */
    public VariablePart getPart(String partName) {
        // Only message variables override this, so naming a part of any other variable gives null.
        return null;
    }

    /**
     * The document holding the value of the variable; its document element
     * is the value. Message variables keep their value in the parts.
     */
    public abstract Document getDocument();

    /**
     * Fills the variable from the child elements of the given node, for
     * example a SOAP body: a message variable takes one child per part, an
     * element or type variable takes one child.
     * 
     * @param container the node whose children give the value.
     */
    public abstract void copyContents(Node container);

    /**
     * Creates a copy of this variable with a copy of its value, for one
     * execution context.
     */
    public abstract Variable createCopy();

    @Override
    public String toString() {
        return this.name;
    }

    /**
     * Gets the node holding the value of a variable or of one of its parts:
     * the document element of the part or of the variable, or for a whole
     * message variable an element holding copies of the parts.
     * 
     * @param variable the variable.
     * @param partName the name of the part, or null for the whole variable.
     * @return the node, or null if the variable has no such part.
     */
    static Node getValueNode(Variable variable, String partName) {
        if (partName != null) {
            VariablePart part = variable.getPart(partName);
            // With a part name, a non-message variable always gives null here.
            return part == null ? null : part.getDocument().getDocumentElement();
        }
        // The whole message is built anew on each call, so two calls give two distinct elements.
        if (variable instanceof MessageVariable) {
            return ((MessageVariable) variable).createMessageElement();
        }
        // Element and type variables always have a document with a document element.
        return variable.getDocument().getDocumentElement();
    }

    /**
     * Creates a new empty document.
     */
    protected static Document createDocument() {
        DocumentBuilder builder = builderPool.reserve();
        try {
            return builder.newDocument();
        } finally {
            // The builder goes back to the pool even when newDocument throws.
            builderPool.release(builder);
        }
    }

    /**
     * Creates a copy of a value document.
     */
    protected static Document copyDocument(Document document) {
        Document copy = createDocument();
        // Only the document element is copied; other top-level nodes such as comments are not.
        copy.appendChild(copy.importNode(document.getDocumentElement(), true));
        return copy;
    }

    /**
     * Puts a copy of the given element in place of the document element of
     * the document.
     */
    protected static void replaceDocumentElement(Document document, Element element) {
        // The element is imported as a deep copy because DOM refuses a node owned by another
        // document, and the source must stay unchanged.
        Node copy = document.importNode(element, true);
        document.replaceChild(copy, document.getDocumentElement());
    }

    /**
     * Gets the child elements that can carry a value: the SOAP envelope
     * elements, such as a Fault in a body, are left out.
     */
    protected static List<Element> getContentElements(Node container) {
        List<Element> elements = new ArrayList<Element>();
        for (Node child = container.getFirstChild(); child != null; child = child.getNextSibling()) {
            // Text, comments and other non-element children are skipped.
            if (child.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            // Only direct children are examined. Elements in either the SOAP 1.1 or 1.2 envelope
            // namespace are dropped, so the list can be empty.
            String namespace = child.getNamespaceURI();
            if (SOAPConstants.URI_NS_SOAP_1_1_ENVELOPE.equals(namespace)
                    || SOAPConstants.URI_NS_SOAP_1_2_ENVELOPE.equals(namespace)) {
                continue;
            }
            elements.add((Element) child);
        }
        return elements;
    }

    /**
     * Gets from the elements the one with the same name as the given
     * element, or else the first one; null if the list is empty.
     */
    protected static Element findMatchingElement(List<Element> elements, Element named) {
        // The first name match in document order wins.
        for (Element element : elements) {
            if (sameName(element, named)) {
                return element;
            }
        }
        return elements.isEmpty() ? null : elements.get(0);
    }

    /**
     * Tells whether two nodes have the same namespace URI and local name.
     */
    protected static boolean sameName(Node a, Node b) {
        // A null namespace and an empty one compare equal.
        String nsA = a.getNamespaceURI() == null ? "" : a.getNamespaceURI();
        String nsB = b.getNamespaceURI() == null ? "" : b.getNamespaceURI();
        // A node without a local name, such as one created without namespace support, never
        // matches.
        return nsA.equals(nsB) && a.getLocalName() != null && a.getLocalName().equals(b.getLocalName());
    }
}
