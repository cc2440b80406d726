package fi.dalviria.pe.socrades.dpws.wsdltest.util;

import fi.dalviria.pe.fast.ws.constants.WSAddressingRecommendation;
import fi.dalviria.pe.fast.ws.constants.WSAddressingSubmission;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads an EndpointReference from its DOM element. Both WS-Addressing versions are accepted.
 */
public class EndpointReferenceParser {

    /**
     * @param eprElement a wsa:EndpointReference element (or any element of that type)
     * @return the reference with the trimmed text of its wsa:Address child and no WSDL port, or
     *         null when the element is null or has no Address
     */
    public static EndpointReference parseFromDOM(Element eprElement) {
        if (eprElement == null) {
            return null;
        }
        // Only direct children are searched, and the first Address in either namespace wins; a
        // later Address is ignored.
        for (Node child = eprElement.getFirstChild(); child != null; child = child.getNextSibling()) {
            // In a DOM built without namespace awareness the local name is null, so no Address
            // matches and null is returned.
            if (child.getNodeType() == Node.ELEMENT_NODE
                    && WSAddressingRecommendation.ADDRESS_ELEM.getLocalPart().equals(child.getLocalName())
                    && (WSAddressingRecommendation.NS_URI.equals(child.getNamespaceURI())
                        || WSAddressingSubmission.NS_URI.equals(child.getNamespaceURI()))) {
                return new EndpointReference(child.getTextContent().trim(), null);
            }
        }
        return null;
    }
}
