package fi.dalviria.pe.socrades.dpws.wsdltest.metadata.reader;

import fi.dalviria.pe.fast.orchestrationtools.utilities.dom.XMLUtility;
import fi.dalviria.pe.fast.ws.constants.MetadataExchangeWsdlConstants;
import fi.dalviria.pe.socrades.dpws.wsdltest.metadata.Metadata;
import fi.dalviria.pe.socrades.dpws.wsdltest.metadata.MetadataSection;
import fi.dalviria.pe.socrades.dpws.wsdltest.util.EndpointReferenceParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import javax.xml.XMLConstants;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Reads the WS-MetadataExchange Metadata element of a GetMetadata or WS-Transfer Get response.
 */
public class MetadataParser {

    private static final Logger LOGGER = Logger.getLogger(MetadataParser.class.getPackage().getName());

    /**
     * Turns each mex:MetadataSection of the response body into a MetadataSection: a mex:Location
     * child gives the location, a mex:MetadataReference child an endpoint reference, and any
     * other child element (a DPWS ThisModel, ThisDevice or Relationship, an inline
     * wsdl:definitions) is kept as its serialized bytes.
     *
     * @param envelope the response envelope
     * @return the metadata, or null when the body holds no mex:Metadata element
     */
    public static Metadata processMetadataResponse(SOAPEnvelope envelope) {
        SOAPBody body;
        try {
            body = envelope.getBody();
        } catch (SOAPException e) {
            LOGGER.severe("Cannot read the body of the metadata response: " + e);
            return null;
        }
        // A response without a body, or whose body has no mex:Metadata child, gives null rather
        // than an empty Metadata, so callers must check for null.
        Element metadataElement = body == null ? null
                : XMLUtility.getChildElementByName(body, MetadataExchangeWsdlConstants.Schema2.METADATA_ELEM);
        if (metadataElement == null) {
            return null;
        }
        List<MetadataSection> sections = new ArrayList<MetadataSection>();
        for (Element sectionElement : XMLUtility.getChildElementsByName(metadataElement,
                MetadataExchangeWsdlConstants.Schema2.METADATA_SECTION_ELEM)) {
            // A section without a Dialect attribute gets the empty string here, as DOM
            // getAttribute never returns null.
            String dialect = sectionElement.getAttribute(MetadataExchangeWsdlConstants.Schema2.DIALECT_ATTR);
            Iterator<Element> children = XMLUtility.getChildElements(sectionElement);
            if (!children.hasNext()) {
                LOGGER.warning("Ignoring an empty metadata section of dialect '" + dialect + "'.");
                continue;
            }
            // Only the first child element of a section is read; any further children are ignored.
            Element content = children.next();
            if (isElement(content, MetadataExchangeWsdlConstants.Schema2.LOCATION_ELEM.getLocalPart())) {
                // The location text is trimmed, so white space from indented XML around the URL is
                // not kept.
                sections.add(new MetadataSection(dialect, content.getTextContent().trim()));
            } else if (isElement(content, MetadataExchangeWsdlConstants.Schema2.METADATA_REFERENCE_ELEM.getLocalPart())) {
                sections.add(new MetadataSection(dialect, EndpointReferenceParser.parseFromDOM(content)));
            } else {
                // Inline content is serialized on its own, so the namespace declarations from the
                // envelope and body must be copied onto it first.
                sections.add(new MetadataSection(dialect, XMLUtility.getNodeAsBytes(withInScopeNamespaces(content))));
            }
        }
        // The list is empty, not null, when mex:Metadata has no sections.
        return new Metadata(sections);
    }

    /**
     * Returns a copy of the element that declares the namespaces of its ancestors, so that the
     * prefixes used in its text (such as the QNames of dpws:Types) stay bound when it is
     * serialized on its own.
     */
    private static Element withInScopeNamespaces(Element element) {
        // The deep clone gets the added declarations, so the response DOM itself is never changed.
        Element copy = (Element) element.cloneNode(true);
        // Ancestors are walked from the nearest outward. Because an existing declaration is never
        // replaced, the nearest one wins: with xmlns:d="A" on the body and xmlns:d="B" on the
        // envelope, the copy gets "A".
        for (Node ancestor = element.getParentNode(); ancestor instanceof Element; ancestor = ancestor.getParentNode()) {
            NamedNodeMap attributes = ancestor.getAttributes();
            for (int i = 0; i < attributes.getLength(); i++) {
                Node attribute = attributes.item(i);
                // This also matches a default namespace declaration, whose local name is "xmlns".
                if (XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(attribute.getNamespaceURI())
                        && !copy.hasAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, attribute.getLocalName())) {
                    // The qualified name, such as "xmlns:d", is needed here; the local name alone
                    // would be "d".
                    copy.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, attribute.getNodeName(), attribute.getNodeValue());
                }
            }
        }
        return copy;
    }

    /**
     * Only the Schema2 namespace matches, so a Location or MetadataReference in any other
     * namespace is kept as raw bytes.
     */
    private static boolean isElement(Element element, String localName) {
        return MetadataExchangeWsdlConstants.Schema2.NS_URI.equals(element.getNamespaceURI())
                && localName.equals(element.getLocalName());
    }
}
