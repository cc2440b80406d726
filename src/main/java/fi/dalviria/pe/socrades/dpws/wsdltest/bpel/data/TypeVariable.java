package fi.dalviria.pe.socrades.dpws.wsdltest.bpel.data;

import fi.dalviria.pe.fast.orchestrationtools.utilities.dom.XMLUtility;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDComplexType;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDType;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A variable declared by a schema type. Its value is the content of an
 * element named like the variable; a variable of a simple type holds a text
 * node from the start, so that values are assigned to it as text.
 */
public class TypeVariable extends Variable {

    /** The schema type of the variable; may be null when unknown. */
    private XSDType type;

    /** The document whose document element holds the value. */
    private Document document;

    /**
     * Creates a new type variable with an empty value.
     * 
     * @param name the name of the variable.
     * @param type the schema type of the variable.
     */
    public TypeVariable(String name, XSDType type) {
        super(name, VariableType.TYPE);
        this.type = type;
        this.document = createDocument();
        // The root carries no namespace and is named like the variable.
        Element root = this.document.createElementNS(null, name);
        // A null type is not an XSDComplexType, so an unknown type is treated like a simple type.
        if (!(type instanceof XSDComplexType)) {
            // Because the first child is a text node, VariableCopyPoint.setValue assigns to this
            // variable as a string, not as a copied tree.
            root.appendChild(this.document.createTextNode(""));
        }
        this.document.appendChild(root);
    }

    public XSDType getType() {
        return this.type;
    }

    @Override
    public Document getDocument() {
        return this.document;
    }

    /**
     * The value becomes the content of the first child element, or the
     * content of the container itself when it has no child element.
     */
    @Override
    public void copyContents(Node container) {
        List<Element> elements = getContentElements(container);
        // The fallback lets a container that holds only text, with no child element, give its
        // text.
        Node source = elements.isEmpty() ? container : elements.get(0);
        XMLUtility.copyTree(this.document.getDocumentElement(), source);
    }

    @Override
    public Variable createCopy() {
        TypeVariable copy = new TypeVariable(getName(), this.type);
        // The constructor's empty value is replaced by a deep copy of this one, so the two
        // variables never share nodes.
        copy.document = copyDocument(this.document);
        return copy;
    }
}
