/*
 * Reads schemas with XSDKnowledgeBase and checks the model through its lookups by QName. Particle
 * members are checked for occurrences, simple type restrictions for facets, the iterator of loaded
 * schemas for namespaces, and a complex type's attributes. Two bad inputs must end in
 * ParseException. An inline schema with a target namespace must have its global declarations found
 * under that namespace. Each test makes its own knowledge base, so no schema read in one test is
 * seen by another.
 */
package fi.dalviria.pe.fast.orchestrationtools.xsd.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDAttribute;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDComplexType;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDEnumeration;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDFacet;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDGroupMember;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDPattern;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDSchema;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDSimpleType;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDSimpleTypeRestriction;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

import org.junit.Test;

/**
 * Reads an XML Schema into the XSD model: occurrences, facets, the offline xml.xsd import and
 * the validation against the bundled schema for schemas.
 */
public class XSDKnowledgeBaseTest {

    /**
     * Namespace used in every lookup QName against order.xsd.
     */
    private static final String NS = "urn:order";

    /**
     * Loads order.xsd from this class's package on the class path. The knowledge base keeps the
     * read schema for the finder methods used afterwards.
     */
    private XSDSchema read(XSDKnowledgeBase kb) throws ParseException {
        return kb.readSchema(getClass().getResourceAsStream("order.xsd"));
    }

    @Test
    public void readsOccurrencesWithDefaultOneAndUnboundedAsMinusOne() throws Exception {
        XSDKnowledgeBase kb = new XSDKnowledgeBase();
        read(kb);

        // The member list is copied so it can be read by index in declaration order, which every
        // index-based check below relies on.
        XSDComplexType orderType = (XSDComplexType) kb.findElement(new QName(NS, "order")).getType();
        List<XSDGroupMember> members = new ArrayList<>(orderType.getParticle().getMembers());
        // <item maxOccurs="unbounded"/>
        assertEquals(1, members.get(0).getMinOccurs());
        // Unbounded is stored as -1, so code comparing counts must test for -1 first.
        assertEquals(-1, members.get(0).getMaxOccurs());
        // <note minOccurs="0" maxOccurs="3"/>
        assertEquals(0, members.get(1).getMinOccurs());
        assertEquals(3, members.get(1).getMaxOccurs());

        XSDComplexType itemType = kb.findComplexType(new QName(NS, "Item"));
        List<XSDGroupMember> itemMembers = new ArrayList<>(itemType.getParticle().getMembers());
        // <code/> without occurrence attributes
        assertEquals(1, itemMembers.get(0).getMinOccurs());
        assertEquals(1, itemMembers.get(0).getMaxOccurs());
        // The second member of Item is optional, with a minimum of zero.
        assertEquals(0, itemMembers.get(1).getMinOccurs());
    }

    @Test
    public void readsEnumerationAndPatternFacets() throws Exception {
        XSDKnowledgeBase kb = new XSDKnowledgeBase();
        read(kb);

        List<String> colours = new ArrayList<>();
        // Each facet of Colour is cast to an enumeration, so a facet of any other kind there would
        // fail the cast. The values keep their declared order.
        for (XSDFacet facet : facets(kb.findSimpleType(new QName(NS, "Colour")))) {
            colours.add(((XSDEnumeration) facet).getValue());
        }
        assertEquals(List.of("red", "green"), colours);

        List<XSDFacet> codeFacets = facets(kb.findSimpleType(new QName(NS, "Code")));
        assertEquals(1, codeFacets.size());
        // The pattern facet keeps the regular expression as text.
        assertEquals("[A-Z]{3}-[0-9]+", ((XSDPattern) codeFacets.get(0)).getValue());
    }

    @Test
    public void importsTheXmlNamespaceSchemaFromTheBundledCopy() throws Exception {
        XSDKnowledgeBase kb = new XSDKnowledgeBase();
        read(kb);

        List<String> namespaces = new ArrayList<>();
        // getSchemas yields an iterator, not a collection, so the namespaces are gathered by hand.
        for (Iterator<XSDSchema> schemas = kb.getSchemas(); schemas.hasNext();) {
            namespaces.add(schemas.next().getTargetNamespace());
        }
        // On failure, the message lists the namespaces that were found.
        assertTrue(namespaces.toString(), namespaces.contains("http://www.w3.org/XML/1998/namespace"));
        // The xml:lang reference of Item resolves against the imported schema.
        XSDAttribute lang = kb.findComplexType(new QName(NS, "Item")).getAttributes().iterator().next();
        assertNotNull(lang);
        assertEquals("lang", lang.getName().getLocalPart());
    }

    @Test
    public void rejectsAnInvalidSchemaAndANonSchemaDocument() throws Exception {
        XSDKnowledgeBase kb = new XSDKnowledgeBase();
        // minOccurs='zero' is not a number, so reading must fail. The second input has no XML
        // Schema namespace at all.
        String invalid = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'>"
                + "<xs:element name='a' minOccurs='zero'/></xs:schema>";
        String notSchema = "<schema/>";
        for (String text : new String[] {invalid, notSchema}) {
            try {
                kb.readSchema(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
                // Reaching this line means the input was accepted, and the message names which
                // one.
                fail("Accepted " + text);
            } catch (ParseException expected) {
                // expected
            }
        }
    }

    private static List<XSDFacet> facets(XSDSimpleType type) {
        // Casts the content to a restriction, so this helper works only for simple types defined
        // by restriction.
        return new ArrayList<>(((XSDSimpleTypeRestriction) type.getContent()).getFacets());
    }

    @Test
    public void findsTheGlobalDeclarationsOfAnUnqualifiedSchemaInItsTargetNamespace() throws Exception {
        XSDKnowledgeBase kb = new XSDKnowledgeBase();
        // No elementFormDefault is given, yet the global T and e must still be found under urn:u.
        String schema = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:u'>"
                + "<xs:complexType name='T'><xs:sequence><xs:element name='v' type='xs:string'/></xs:sequence>"
                + "</xs:complexType><xs:element name='e' type='xs:string'/></xs:schema>";
        kb.readSchema(new ByteArrayInputStream(schema.getBytes(StandardCharsets.UTF_8)));

        assertNotNull(kb.findComplexType(new QName("urn:u", "T")));
        assertNotNull(kb.findElement(new QName("urn:u", "e")));
    }
}
