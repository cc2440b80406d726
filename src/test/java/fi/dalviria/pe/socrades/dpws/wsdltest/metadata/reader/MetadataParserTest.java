/*
 * Parses SOAP 1.2 envelopes with MetadataParser and checks the sections it returns: a location, a
 * metadata reference, and an inline section kept as bytes that can be parsed on their own. It also
 * checks the results for bodies without sections, and that a DeviceMetadata tree survives Java
 * serialization. envelope declares every prefix the bodies use on the Envelope element, not on the
 * body content.
 */
package fi.dalviria.pe.socrades.dpws.wsdltest.metadata.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fi.dalviria.pe.socrades.dpws.wsdltest.metadata.DeviceInfo;
import fi.dalviria.pe.socrades.dpws.wsdltest.metadata.DeviceMetadata;
import fi.dalviria.pe.socrades.dpws.wsdltest.metadata.HostedServiceMetadata;
import fi.dalviria.pe.socrades.dpws.wsdltest.metadata.Metadata;
import fi.dalviria.pe.socrades.dpws.wsdltest.metadata.MetadataSection;
import fi.dalviria.pe.socrades.dpws.wsdltest.metadata.ModelInfo;
import fi.dalviria.pe.socrades.dpws.wsdltest.util.EndpointReference;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPEnvelope;

import org.junit.Test;
import org.w3c.dom.Element;

public class MetadataParserTest {

    private static SOAPEnvelope envelope(String body) throws Exception {
        String xml = "<s:Envelope xmlns:s='http://www.w3.org/2003/05/soap-envelope'"
                + " xmlns:mex='http://schemas.xmlsoap.org/ws/2004/09/mex'"
                + " xmlns:wsa='http://www.w3.org/2005/08/addressing'"
                + " xmlns:dpws='http://docs.oasis-open.org/ws-dd/ns/dpws/2009/01' xmlns:t='urn:types'>"
                + "<s:Body>" + body + "</s:Body></s:Envelope>";
        // The text is parsed as a SOAP 1.2 message with empty MIME headers, and only its envelope
        // is used.
        return MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL)
                .createMessage(new MimeHeaders(), new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)))
                .getSOAPPart().getEnvelope();
    }

    @Test
    public void sectionsGiveLocationReferenceOrInlineData() throws Exception {
        Metadata metadata = MetadataParser.processMetadataResponse(envelope("<mex:Metadata>"
                + "<mex:MetadataSection Dialect='http://schemas.xmlsoap.org/wsdl/'>"
                + "<mex:Location> http://127.0.0.1:1/a.wsdl </mex:Location></mex:MetadataSection>"
                + "<mex:MetadataSection Dialect='urn:ref'><mex:MetadataReference>"
                + "<wsa:Address>http://127.0.0.1:1/mex</wsa:Address></mex:MetadataReference></mex:MetadataSection>"
                + "<mex:MetadataSection Dialect='http://docs.oasis-open.org/ws-dd/ns/dpws/2009/01/Relationship'>"
                + "<dpws:Relationship><dpws:Hosted><dpws:Types>t:Printer</dpws:Types></dpws:Hosted>"
                + "</dpws:Relationship></mex:MetadataSection></mex:Metadata>"));

        List<MetadataSection> sections = metadata.getMetadataSections();
        assertEquals(3, sections.size());
        // The location is written with spaces around it, so this equality shows that the parser
        // trims it.
        assertEquals("http://127.0.0.1:1/a.wsdl", sections.get(0).getLocation());
        assertEquals("http://127.0.0.1:1/mex", sections.get(1).getMetadataReference().getAddress());

        // The inline section is read on its own later, so the prefixes of its QName text stay bound.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // The factory is not namespace aware by default, and getLocalName and lookupNamespaceURI
        // need that.
        factory.setNamespaceAware(true);
        Element relationship = factory.newDocumentBuilder()
                .parse(new ByteArrayInputStream(sections.get(2).getInlineData())).getDocumentElement();
        assertEquals("Relationship", relationship.getLocalName());
        Element types = (Element) relationship.getElementsByTagNameNS("*", "Types").item(0);
        // t is declared only on the Envelope, so this holds only if the inline bytes carry that
        // declaration.
        assertEquals("urn:types", types.lookupNamespaceURI("t"));
    }

    @Test
    public void responseWithoutMetadataGivesNull() throws Exception {
        // A body without a Metadata element gives null, while an empty Metadata element gives a
        // result whose section list is empty.
        assertNull(MetadataParser.processMetadataResponse(envelope("<mex:GetMetadata/>")));
        assertTrue(MetadataParser.processMetadataResponse(envelope("<mex:Metadata/>")).getMetadataSections().isEmpty());
    }

    @Test
    public void deviceMetadataWithAHostedServiceSerializes() throws Exception {
        // The same one-entry map fills several name arguments below.
        Map<String, String> names = Collections.singletonMap("en", "printer");
        HostedServiceMetadata hosted = new HostedServiceMetadata(
                Collections.singletonList(new EndpointReference("http://127.0.0.1:1/print", null)),
                Collections.singletonList(new QName("urn:types", "Printer")), "print");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream at the end of the try flushes its buffer before the bytes are read
        // back.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(new DeviceMetadata(new ModelInfo(names, null, "1", null, null, names),
                    new DeviceInfo("1.0", "1", names), Collections.singletonList(hosted)));
        }
        DeviceMetadata copy = (DeviceMetadata) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();
        // The round trip passes only if every non-null, non-transient object reached from the
        // device metadata is serializable, including the hosted service and its endpoint
        // reference.
        assertEquals("http://127.0.0.1:1/print",
                copy.getHostedServices().get(0).getEndpoints().get(0).getAddress());
    }
}
