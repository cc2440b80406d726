package fi.dalviria.pe.socrades.dpws.wsdltest.bpel.data;

import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDElement;

import javax.xml.namespace.QName;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A variable declared by a schema element; its value is one element.
 */
public class ElementVariable extends Variable {

    /** The schema element of the variable. */
    private XSDElement element;

    /** The document whose document element is the value. */
    private Document document;

    /**
     * Creates a new element variable whose value is an empty element of the
     * declared name.
     * 
     * @param name the name of the variable.
     * @param element the schema element of the variable.
     */
    public ElementVariable(String name, XSDElement element) {
        super(name, VariableType.ELEMENT);
        this.element = element;
        // The empty element named like the schema element is the starting value, and copyContents
        // matches incoming children against that name.
        this.document = createDocument();
        QName elementName = element.getName();
        this.document.appendChild(this.document.createElementNS(
                elementName.getNamespaceURI(), elementName.getLocalPart()));
    }

    public XSDElement getElement() {
        return this.element;
    }

    @Override
    public Document getDocument() {
        return this.document;
    }

    /**
     * The value becomes a copy of the child element named like the variable's
     * element, or else of the first child element.
     */
    @Override
    public void copyContents(Node container) {
        // With no matching name the first content element is taken; with no content elements at
        // all the value stays unchanged.
        Element source = findMatchingElement(getContentElements(container),
                this.document.getDocumentElement());
        if (source != null) {
            replaceDocumentElement(this.document, source);
        }
    }

    @Override
    public Variable createCopy() {
        ElementVariable copy = new ElementVariable(getName(), this.element);
        // The constructor's empty value is replaced by a deep copy, so the two variables never
        // share DOM nodes.
        copy.document = copyDocument(this.document);
        return copy;
    }
}
