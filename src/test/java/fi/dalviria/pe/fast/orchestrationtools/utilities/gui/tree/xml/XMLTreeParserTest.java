/*
 * Parses a namespaced XML string into tree nodes and checks each child's kind and local name in
 * order. It then writes the tree back into a namespace-aware DOM document. The check on the
 * written elements covers the attribute value and the text of the second repeated element.
 */
package fi.dalviria.pe.fast.orchestrationtools.utilities.gui.tree.xml;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.tree.TreeNode;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLTreeParserTest {

    @Test
    public void parsedTreeHoldsElementsAttributesAndTextAndWritesThemBack() throws Exception {
        XMLTreeNode root = new XMLTreeParser().parseTree(
                "<a:order xmlns:a='urn:a' id='7'><a:item>tea</a:item><a:item>milk</a:item></a:order>");
        // The root QName carries the namespace URI bound to the a prefix; the prefix is not part
        // of the equality.
        assertEquals(new QName("urn:a", "order"), root.getQName());

        List<String> names = new ArrayList<>();
        for (TreeNode child : Collections.list(root.children())) {
            XMLTreeNode node = (XMLTreeNode) child;
            names.add(node.getXmlObjectType() + " " + node.getQName().getLocalPart());
            // An attribute node lists its value as its only child.
            if (node instanceof XMLAttributeNode) {
                assertEquals(1, Collections.list(node.children()).size());
            }
        }
        // The attribute comes before the element children, and both item elements are kept as
        // separate nodes.
        assertEquals(List.of("XML_ATTRIBUTE id", "XML_ELEMENT item", "XML_ELEMENT item"), names);

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed so that getElementsByTagNameNS can match on urn:a below.
        factory.setNamespaceAware(true);
        Document document = factory.newDocumentBuilder().newDocument();
        List<Element> elements = new ArrayList<>();
        // getXML appends the built elements to the list, and the first entry is the rebuilt order
        // element.
        root.getXML(document, elements);
        Element order = elements.get(0);
        assertEquals("7", order.getAttribute("id"));
        // item(1) is the second item element, so milk confirms that the two children kept their
        // order.
        assertEquals("milk", order.getElementsByTagNameNS("urn:a", "item").item(1).getTextContent());
    }
}
