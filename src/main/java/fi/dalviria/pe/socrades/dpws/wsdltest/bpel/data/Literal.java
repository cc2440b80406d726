package fi.dalviria.pe.socrades.dpws.wsdltest.bpel.data;

import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.engine.Context;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.Fault;

import org.w3c.dom.Node;

/**
 * A literal value of a from-spec: an element or a text node; it is a source
 * only.
 */
public class Literal implements CopyPoint {

    /** The content of the literal. */
    private Node literal;

    /**
     * Creates a new literal.
     * 
     * @param literal the element or text node of the literal.
     */
    public Literal(Node literal) {
        this.literal = literal;
    }

    /** The element or text node of the literal. */
    public Node getLiteral() {
        return this.literal;
    }

    @Override
    public Object getValue(boolean asNode, Context context) throws Fault {
        if (asNode) {
            // The node itself is returned, so a receiver that changes it changes this literal.
            return this.literal;
        }
        // For an element literal this is the concatenated text of all its descendant text nodes.
        return this.literal.getTextContent();
    }

    @Override
    public void setValue(CopyPoint source, Context context) throws Fault {
        // Literals are only ever sources; this throws an unchecked exception, not a BPEL Fault.
        throw new UnsupportedOperationException("Cannot assign to a literal.");
    }
}
