/*
 * Tests the DOM helpers on small documents built by parse. Covered are XPath lookups through the
 * default context and through a custom NamespaceContextImpl, the wildcard descendant search, and
 * offline resolution of schema files by LocalDTDResolver and LocalEntityResolver. Also covered are
 * SOAP version detection and message building, XML validity checks and XSLT application. The tests
 * share no state; each one parses its own input.
 */
package fi.dalviria.pe.fast.orchestrationtools.utilities.dom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fi.dalviria.pe.fast.orchestrationtools.utilities.dom.soap.SOAPUtility;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPMessage;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.ls.LSInput;

/**
 * DOM helpers: XPath lookups through a namespace context, the offline copies of the W3C schema
 * files, and SOAP message building.
 */
public class XMLUtilityTest {

    /**
     * Namespace awareness is required: without it, getLocalName returns null for parsed elements
     * and prefixed XPath steps cannot match.
     */
    private static Element parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        // Returns the document element, so the XPath expressions in the tests are relative to the
        // root element.
        return factory.newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
    }

    @Test
    public void findsNodesByPrefixedXPath() throws Exception {
        Element schema = parse("<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'>"
                + "<xs:element name='a'/><xs:element name='b'/></xs:schema>");

        // Without a context of its own the XPath gets the default one, which binds xsd.
        XPath xpath = XPathFactory.newInstance().newXPath();
        // The document binds xs, but the lookup uses xsd and still matches, so prefixes are
        // resolved through the XPath's context, not through the document's declarations.
        assertEquals("b", XMLUtility.getNode("xsd:element[@name='b']", schema, xpath).getAttribute("name"));

        XPath own = XPathFactory.newInstance().newXPath();
        // This new context binds only the prefix s.
        NamespaceContextImpl context = new NamespaceContextImpl();
        context.addNamespaceMapping("s", "http://www.w3.org/2001/XMLSchema");
        own.setNamespaceContext(context);
        assertNotNull(XMLUtility.getNode("s:element[@name='a']", schema, own));
        // When nothing matches, getNode returns null rather than throwing.
        assertNull(XMLUtility.getNode("s:element[@name='c']", schema, own));
        // An unbound prefix maps to the empty namespace, as the XML tree editor's prefix search
        // expects.
        assertEquals("", context.getNamespaceURI("ns0"));
        // The reverse lookup gives the bound prefix; a URI that was never mapped gives null.
        assertEquals("s", context.getPrefix("http://www.w3.org/2001/XMLSchema"));
        assertNull(context.getPrefix("urn:unbound"));
    }

    @Test
    public void wildcardSearchReturnsTheDescendantsNotTheStartNode() throws Exception {
        Element root = parse("<r><x/><y/></r>");
        // With wildcards for both name parts, every descendant element matches, in document order,
        // and the root r is left out.
        List<Element> found = XMLUtility.getDescendantElementsByName(root, "*", "*");
        assertEquals(2, found.size());
        assertEquals("x", found.get(0).getLocalName());
        assertEquals("y", found.get(1).getLocalName());
    }

    @Test
    public void servesTheW3cSchemaFilesFromTheClasspath() throws Exception {
        LocalDTDResolver resolver = LocalDTDResolver.sharedInstance();
        // The public XML Schema URL is passed as the system id, and the resolver must answer it
        // from the classpath.
        LSInput xmlSchema = resolver.resolveResource(null, null, null, LocalDTDResolver.PUBLIC_XML_SCHEMA_FILE_URL, null);
        // The datatypes DTD is looked up with the public schema DTD location as base URI, as a
        // relative reference inside that DTD would be.
        LSInput datatypes = resolver.resolveResource(null, null, null, LocalDTDResolver.DATATYPES_DTD,
                LocalDTDResolver.PUBLIC_XML_SCHEMA_DTD_LOCATION);
        LSInput partnerLinks = resolver.resolveResource(null, null, null,
                LocalDTDResolver.PUBLIC_PARTNER_LINK_TYPE_SCHEMA_FILE_URL, null);
        // Each stream is opened and closed to show that its classpath copy exists.
        for (LSInput input : new LSInput[] {xmlSchema, datatypes, partnerLinks}) {
            try (InputStream stream = input.getByteStream()) {
                assertNotNull(stream);
            }
        }
        // The returned input keeps the public URL as its system id.
        assertEquals(LocalDTDResolver.PUBLIC_XML_SCHEMA_FILE_URL, xmlSchema.getSystemId());
        // An unknown URL returns null, which under the LSResourceResolver contract leaves
        // resolution to the parser's default behaviour.
        assertNull(resolver.resolveResource(null, null, null, "http://example.org/other.xsd", null));

        // The entity resolver matches on the public id together with a relative system id.
        assertNotNull(LocalEntityResolver.sharedInstance()
                .resolveEntity(LocalDTDResolver.XML_SCHEMA_DTD_PUBLIC_ID, "XMLSchema.dtd").getByteStream());
    }

    @Test
    public void buildsSoapMessagesOfTheVersionTheEnvelopeNames() throws Exception {
        String soap12 = "<s:Envelope xmlns:s='http://www.w3.org/2003/05/soap-envelope'><s:Body><x xmlns='urn:x'/></s:Body></s:Envelope>";
        Element envelope = parse(soap12);
        // The version is detected from the envelope element, whose namespace is the SOAP 1.2 one.
        String protocol = SOAPUtility.identifySoapVersion(envelope);
        assertEquals(SOAPConstants.SOAP_1_2_PROTOCOL, protocol);

        SOAPMessage message = SOAPUtility.buildSoapMessage(protocol,
                new ByteArrayInputStream(soap12.getBytes(StandardCharsets.UTF_8)));
        // The body's first child must be the payload element x; this input has no whitespace
        // before it.
        assertEquals("x", message.getSOAPBody().getFirstChild().getLocalName());

        // From headers alone, a text/xml content type is expected to mean SOAP 1.1, whose media
        // type that is.
        assertEquals(SOAPConstants.SOAP_1_1_PROTOCOL,
                SOAPUtility.identifySoapVersion(java.util.Map.of("Content-Type", "text/xml; charset=utf-8")));
        assertTrue(new XMLUtility().isValidXml(soap12));
        // An unclosed element with an unbound prefix must fail the check.
        assertFalse(new XMLUtility().isValidXml("<s:Envelope>"));
    }

    @Test
    public void transformsBytesIntoTheResultRootElement() throws Exception {
        String xslt = "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
                + "<xsl:template match='/'><out><xsl:value-of select='in'/></out></xsl:template>"
                + "</xsl:stylesheet>";
        // The input is given as bytes and the stylesheet as a string; the document element of the
        // result is returned, here out holding the text of in.
        Element result = XMLUtility.applyXslt("<in>hi</in>".getBytes(StandardCharsets.UTF_8), xslt);
        assertEquals("out", result.getNodeName());
        assertEquals("hi", result.getTextContent());
    }
}
