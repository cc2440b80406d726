package fi.dalviria.pe.socrades.dpws.wsdltest.bpel.data;

import org.w3c.dom.Document;

/**
 * One part of a message variable; the document element of its document is
 * the value of the part, named like the WSDL part's element (or like the part
 * when the part is declared by a type).
 */
public class VariablePart {

    /** Name of the WSDL message part. */
    private String name;

    /** The document holding the value of the part. */
    private Document document;

    /**
     * Creates a new variable part.
     * 
     * @param name the name of the WSDL message part.
     * @param document the document holding the value.
     */
    public VariablePart(String name, Document document) {
        // The document is kept as given. MessageVariable writes values into it in place, so the
        // part's value is whatever its document element currently holds.
        this.name = name;
        this.document = document;
    }

    /**
     * MessageVariable.getPart compares this name with equals.
     */
    public String getName() {
        return this.name;
    }

    public Document getDocument() {
        return this.document;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
