package fi.dalviria.pe.socrades.dpws.wsdltest.bpel.data;

import fi.dalviria.pe.fast.orchestrationtools.utilities.dom.XMLUtility;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDElement;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.MessagePart;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.MessageType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A variable declared by a WSDL message type; its value is held part by part.
 */
public class MessageVariable extends Variable {

    /** The message type of the variable. */
    private MessageType messageType;

    /** The parts, in the order of the message type's parts. */
    private List<VariablePart> parts;

    /**
     * Creates a new message variable with an empty value for each part.
     * 
     * @param name the name of the variable.
     * @param messageType the WSDL message type of the variable.
     */
    public MessageVariable(String name, MessageType messageType) {
        super(name, VariableType.MESSAGE_TYPE);
        this.messageType = messageType;
        // Parts are kept in the order of the message type's parts; setMessageType and createCopy
        // rely on that order.
        this.parts = createParts(messageType);
    }

    public MessageType getMessageType() {
        return this.messageType;
    }

    /**
     * Changes the message type. The parts are made anew for the new type; the
     * value of each old part is kept in the new part at the same position.
     * 
     * @param messageType the new message type.
     */
    public void setMessageType(MessageType messageType) {
        List<VariablePart> newParts = createParts(messageType);
        // Old and new parts are matched by position, not by name. Extra new parts stay empty, and
        // extra old values are dropped.
        for (int i = 0; i < newParts.size() && i < this.parts.size(); i++) {
            XMLUtility.copyTree(newParts.get(i).getDocument().getDocumentElement(),
                    this.parts.get(i).getDocument().getDocumentElement());
        }
        this.messageType = messageType;
        this.parts = newParts;
    }

    @Override
    public List<VariablePart> getVariableParts() {
        // The list cannot be changed, but each part's document is still live and is written in
        // place.
        return Collections.unmodifiableList(this.parts);
    }

    @Override
    public VariablePart getPart(String partName) {
        // The first part with the name wins; an unknown or null name gives null.
        for (VariablePart part : this.parts) {
            if (part.getName().equals(partName)) {
                return part;
            }
        }
        return null;
    }

    /**
     * A message variable keeps its value in the parts, so it has no document
     * of its own.
     */
    @Override
    public Document getDocument() {
        return null;
    }

    /**
     * Each part takes the child element named like it; the parts no child is
     * named like take the remaining children in order.
     */
    @Override
    public void copyContents(Node container) {
        List<Element> elements = getContentElements(container);
        Element[] sources = new Element[this.parts.size()];
        // First pass: each part takes the first element with its own name.
        for (int i = 0; i < sources.length; i++) {
            Element partElement = this.parts.get(i).getDocument().getDocumentElement();
            for (Element element : elements) {
                if (sameName(element, partElement)) {
                    sources[i] = element;
                    break;
                }
            }
            if (sources[i] != null) {
                // A claimed element is removed so that no two parts get the same element.
                elements.remove(sources[i]);
            }
        }
        // Second pass: unclaimed parts take the leftovers in document order. For example, with
        // parts a and b and children b and x, a takes x and b takes b.
        for (int i = 0; i < sources.length; i++) {
            if (sources[i] == null && !elements.isEmpty()) {
                sources[i] = elements.remove(0);
            }
            // A part that gets no element keeps its previous value.
            if (sources[i] != null) {
                replaceDocumentElement(this.parts.get(i).getDocument(), sources[i]);
            }
        }
    }

    @Override
    public Variable createCopy() {
        // The new variable starts with empty parts; each is then replaced by an imported deep
        // copy, so no nodes are shared.
        MessageVariable copy = new MessageVariable(getName(), this.messageType);
        for (int i = 0; i < this.parts.size(); i++) {
            replaceDocumentElement(copy.parts.get(i).getDocument(),
                    this.parts.get(i).getDocument().getDocumentElement());
        }
        return copy;
    }

    /**
     * Creates an element named like the message type holding a copy of each
     * part; this is the value of the whole variable in copies and XPath
     * expressions.
     */
    Element createMessageElement() {
        // A new document is made on each call, so the result is a copy: changing it does not
        // change the parts.
        Document document = createDocument();
        QName typeName = this.messageType.getName();
        Element message = document.createElementNS(typeName.getNamespaceURI(), typeName.getLocalPart());
        document.appendChild(message);
        for (VariablePart part : this.parts) {
            message.appendChild(document.importNode(part.getDocument().getDocumentElement(), true));
        }
        return message;
    }

    /**
     * Creates one part for each part of the message type, its document
     * element named like the part's element, or like the part itself when the
     * part is declared by a type.
     */
    private static List<VariablePart> createParts(MessageType messageType) {
        List<VariablePart> parts = new ArrayList<VariablePart>();
        for (MessagePart messagePart : messageType.getParts()) {
            Document document = createDocument();
            XSDElement schemaElement = messagePart.getSchemaElement();
            Element root;
            if (schemaElement != null) {
                QName elementName = schemaElement.getName();
                root = document.createElementNS(elementName.getNamespaceURI(), elementName.getLocalPart());
            } else {
                // A part declared by a type gets an element with no namespace, named like the
                // part.
                root = document.createElementNS(null, messagePart.getName());
            }
            document.appendChild(root);
            parts.add(new VariablePart(messagePart.getName(), document));
        }
        return parts;
    }
}
