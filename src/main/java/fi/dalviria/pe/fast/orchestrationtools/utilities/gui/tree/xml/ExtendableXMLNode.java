package fi.dalviria.pe.fast.orchestrationtools.utilities.gui.tree.xml;

import fi.dalviria.pe.fast.orchestrationtools.utilities.StringBuilderPool;
import fi.dalviria.pe.fast.orchestrationtools.utilities.dom.NamespaceContextImpl;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDAll;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDAny;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDAttribute;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDChoice;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDComplexContentExtension;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDComplexContentRestriction;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDComplexType;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDContent;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDElement;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDElementVisitor;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDEnumeration;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDObject;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDPattern;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDSequence;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDSimpleContentExtension;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDSimpleContentRestriction;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDSimpleType;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDSimpleTypeRestriction;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDType;
import fi.dalviria.pe.fast.orchestrationtools.xsd.parser.XSDKnowledgeBase;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.tree.TreeNode;
import javax.xml.namespace.QName;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Base implementation for extendable XML structures.
 */
public abstract class ExtendableXMLNode implements XMLTreeNode, XSDElementVisitor {

    /** Represents unbounded occurrence count values. */
    public static final int UNBOUNDED_VALUE = -1;
    /** The prefix used for generated namespace prefixes. */
    protected static final String ELEMENT_PREFIX = "ns";
    /** Names of allowed children with restriction on amount of items. */
    private Map<QName, Integer> allowedChildNames = new HashMap<QName, Integer>();
    /** Minimum amount of child nodes allowed. */
    private int minChildCount;
    /** Maximum amount of child nodes allowed. */
    private int maxChildCount;
    /** Child nodes created. */
    private List<XMLTreeNode> children = new ArrayList<XMLTreeNode>();
    /** The XML schema collection containing all related schemas. */
    private XSDKnowledgeBase xmlSchemaCollection;
    /** Pool for retaining StringBuilder objects. */
    private StringBuilderPool builderPool = new StringBuilderPool();
    /** Indicates that processing is in progress. */
    private boolean processing = false;
    /** Current attribute being processed. */
    private XSDAttribute currentAttribute;
    /** Current element being processed. */
    private XSDElement currentElement;
    /** Content as parsed from XML document. Can be {@code null} value. */
    private String initialContent;
    /** Namespace context used when parsing. */
    private NamespaceContextImpl nsContext;
    /** XPath evaluator to use on the document. */
    private XPath xPath;
    /** Indicates the depth of choices. */
    private int choiceDepth;
    /** Name of element searched for. Can be {@code null} if no search. */
    private QName searchedName;
    /** Node added as the result of child node creation. */
    private XMLTreeNode addedChildNode;
    /** Indicates that the searched element is being processed. */
    private boolean inSearchElement;
    
    /**
     * Initializes new extendable XML node based on given XML schema collection.
     * @param xmlSchemaCollection the XML schema collection.
     */
    public ExtendableXMLNode(XSDKnowledgeBase xmlSchemaCollection) {
        // Visitor state is kept in fields, so one node must not run two schema traversals at the
        // same time.
        this.xmlSchemaCollection = xmlSchemaCollection;
    }
    
    /**
     * Returns the XML schema collection used with this element node hierarchy.
     * @return the XML schema collection used.
     */
    public synchronized XSDKnowledgeBase getXmlSchemaCollection() {
        return xmlSchemaCollection;
    }

    @Override
    public int getMaxChildCount() {
        return maxChildCount;
    }
    
    @Override
    public int getMinChildCount() {
        return minChildCount;
    }
    
    /**
     * Removes a child element identified by given index value.
     * Note that the new element should be added using {@code addChildElement} -
     * method so that required parent relationships are set to the new node.
     * @param index the index of the element to remove.
     * @see #addChildElement(fi.dalviria.pe.fast.orchestrationtools.utilities.gui.tree.xml.XMLElementNode) 
     */
    public void removeChildElement(int index) {
        // Only the list entry is removed; the tree model is not notified here, so callers must
        // fire the matching model event.
        children.remove(index);
    }
    
    @Override
    public XMLTreeNode getChildAt(int childIndex) {
        return children.get(childIndex);
    }

    @Override
    public int getChildCount() {
        return children.size();
    }

    @Override
    public boolean isLeaf() {
        return getChildCount() == 0;
    }

    @Override
    public int getIndex(TreeNode node) {
        return children.indexOf(node);
    }

    @Override
    public Enumeration<TreeNode> children() {
        return new Enumeration<TreeNode>() {
            
            /** Current index in the child collection. */
            private int index = 0;

            @Override
            public boolean hasMoreElements() {
                // A null children list is treated as having no more elements.
                return ExtendableXMLNode.this.children != null &&
                        index < ExtendableXMLNode.this.children.size();
            }

            @Override
            public TreeNode nextElement() {
                if (!hasMoreElements()) {
                    // The enumeration returns null when exhausted instead of throwing
                    // NoSuchElementException, which differs from the Enumeration contract.
                    return null;
                }
                return (TreeNode)ExtendableXMLNode.this.children.get(index++);
            }
        };
    }
    
    @Override
    public boolean getAllowsChildren() {
        // A node without a schema object never accepts children, whatever its counts say.
        if (getXSDObject() == null) {
            // No XSD object set - no children allowed
            return false;
        }
        int maxChildCount = getMaxChildCount();
        // For example, with maxChildCount 3 and 3 children this returns false, while
        // UNBOUNDED_VALUE (-1) always allows more.
        return maxChildCount == UNBOUNDED_VALUE || getChildCount() < maxChildCount;
    }
    
    /**
     * Creates a new child element node based on given qualified name.
     * @param elementName the element name to create.
     * @return the node that was created, or {@code null} if none.
     */
    public XMLTreeNode createChildNode(QName elementName) {
        // This reuses the visitor traversal in search mode: searchedName makes the visit methods
        // skip everything except the named element or attribute, which is appended and then
        // recorded in addedChildNode.
        if (!getAllowsChildren()) {
            return null;
        }
        try {
            // Search the schema for the named child
            searchedName = elementName;
            processing = true;
            getXSDObject().accept(this);
            return addedChildNode;
        } finally {
            // The search fields are reset even if the traversal throws, so later traversals run in
            // normal mode; processing itself is left as the visit methods set it.
            searchedName = null;
            inSearchElement = false;
            addedChildNode = null;
        }
    }
    
    /**
     * Method for subclasses to get the XSD object to process.
     * @return the object process.
     */
    protected abstract XSDObject getXSDObject();
    
    /**
     * Initializes this element using XSD object-based source instances.
     * @param xmlContent the optional XML content to use as a base template.
     * @param nsContext namespace context to use.
     * @param xPath XPath evaluator to use.
     */
    protected void initializeElementTree(String xmlContent, NamespaceContextImpl nsContext, XPath xPath) {
        // xmlContent may be null, and then no nodes are restored from content and only
        // schema-required nodes are created.
        try {
            initialContent = xmlContent;
            this.nsContext = nsContext;
            // Create XPath evaluator if not provided
            if (initialContent != null && xPath == null) {
                XPathFactory xPathFactory = XPathFactory.newInstance();
                xPath = xPathFactory.newXPath();
                xPath.setNamespaceContext(nsContext);
            }
            this.xPath = xPath;
            processing = true;
            if (getXSDObject() != null) {
                getXSDObject().accept(this);
            }
        } finally {
            // Parse-time state is cleared in finally, so later createChildNode calls do not read
            // the initial content again.
            initialContent = null;
            this.nsContext = null;
            processing = false;
            currentAttribute = null;
            currentElement = null;
            choiceDepth = 0;
        }
    }

    /**
     * Returns the list of XML element QName instances that may be added
     * as child nodes.
     * @return the list of elements allowed as children.
     */
    @Override
    public List<QName> getAllowedChildElements() {
        List<QName> elements = new ArrayList<QName>();
        // The map is a HashMap, so the order of the returned names, and of the add dialog's
        // choices, is not defined.
        l1: for (Map.Entry<QName, Integer> entry : allowedChildNames.entrySet()) {
            int maxCount = entry.getValue();
            int instanceCount = 0;
            QName itemName = entry.getKey();
            if (maxCount != UNBOUNDED_VALUE) {
                // Check against current count of new items
                for (int j = 0; j < getChildCount(); j++) {
                    XMLTreeNode node = getChildAt(j);
                    if (node.getQName().equals(itemName)) {
                        // For example, with maxOccurs 2 the name is dropped as soon as a second
                        // existing child has that name.
                        if (++instanceCount >= maxCount) {
                            // Maximum count reached - skip this name
                            continue l1;
                        }
                    }
                }
            }
            elements.add(itemName);
        }
        return elements;
    }

    /**
     * Looks up (or registers) the namespace prefix required by the
     * element argument.
     * @param xsdElement element to inspect.
     * @return the namespace prefix used.
     */
    private String ensureNamespacePrefixed(XSDElement xsdElement) {
        String prefix = null;
        if (nsContext != null) {
            QName name = xsdElement.getName();
            String myNamespace = name.getNamespaceURI();
            // Names without a namespace need no prefix, and null is returned for them.
            if (!myNamespace.equals("")) {
                // Use the current prefix
                prefix = nsContext.getPrefix(myNamespace);
                if (prefix == null) {
                    // Namespace is missing - find unused prefix name
                    int number = 0;
                    prefix = ELEMENT_PREFIX;
                    // This tries "ns", then "ns0", "ns1", and so on until a prefix maps to the
                    // empty namespace, which is the unbound result of NamespaceContext.
                    while (!nsContext.getNamespaceURI(prefix).equals("")) {
                        prefix = ELEMENT_PREFIX + (number++);
                    }
                    // Add the non-existing namespace prefix mapping
                    nsContext.addNamespaceMapping(prefix, name.getNamespaceURI());
                }
            }
        }
        return prefix;
    }
    
    /**
     * Each pass queries the next position of this element in the stored content; the index is the
     * count of same-named element children already present, plus one, because XPath positions
     * start at 1.
     */
    private int restoreNodesFromContent(XSDElement xsdElement, String prefix) {
        QName elementName = xsdElement.getName();
        StringBuilder builder = null;
        int numCreated = 0;
        if (initialContent != null) {
            try {
                Node originalContent = null;
                builder = builderPool.reserve();
                do {
                    int index = 0;
                    originalContent = null;
                    // The builder is reset at the end of each pass, so the path is rebuilt from
                    // the parent path every time.
                    builder.append(getXPath(nsContext));
                    for (XMLTreeNode child : children) {
                        if (child.getXmlObjectType() == XmlObjectType.XML_ELEMENT &&
                                child.getQName().equals(elementName)) {
                            index++;
                        }
                    }
                    builder.append("/");
                    if (prefix != null) {                                
                        builder.append(prefix);
                        builder.append(":");
                    }
                    builder.append(elementName.getLocalPart());
                    builder.append("[");
                    builder.append(index + 1);
                    builder.append("]");
                    String path = builder.toString();
                    // The content is parsed again for every query, because each evaluation uses a
                    // fresh InputSource.
                    InputSource source = getInputSource(initialContent);
                    try {
                        originalContent = (Node)xPath.evaluate(path, source,
                                XPathConstants.NODE);
                    } catch (XPathExpressionException e) {
                        e.printStackTrace();
                    }
                    if (originalContent != null) {
                        // Content available - create static content
                        XMLElementNode child = new XMLElementNode(this,
                            xsdElement, xmlSchemaCollection, initialContent,
                            nsContext, xPath);
                        children.add(child);
                        // Only stored elements found in the content are counted.
                        numCreated++;
                    }
                    builder.setLength(0);
                } while (originalContent != null);
            } finally {
                // The builder is returned to the pool even when evaluation throws.
                builderPool.release(builder);
            }
        }
        return numCreated;
    }
    
    /**
     * Creates an XML input source for given source text.
     * @param xmlText the XML source.
     * @return an XML input source.
     */
    private InputSource getInputSource(String xmlText) {
        StringReader reader = new StringReader(xmlText);
        return new InputSource(reader);
    }
    
    /**
     * Processes the given content.
     * @param content the content to process.
     */
    private void processContent(XSDContent content) {
        // In search mode, content is handled only inside the searched element.
        if (!processing || searchedName != null && !inSearchElement) {
            return;
        }
        // Process attributes
        Collection<XSDAttribute> attributes = content.getAttributes();
        for (XSDAttribute item : attributes) {
            children.add(new XMLAttributeNode(item, this));
        }
        // Process the base type
        XSDType base = content.getBase();
        base.accept(this);
    }

    /**
     * Returns the builder pool used with this element tree.
     * @return static string builder pool.
     */
    protected StringBuilderPool getBuilderPool() {
        return builderPool;
    }
    
    public void startVisit(XSDAttribute xsdAttribute) {
        if (!processing || searchedName != null && !inSearchElement) {
            return;
        }
        QName attributeName = xsdAttribute.getName();
        if (searchedName != null) {
            if (!searchedName.equals(attributeName)) {
                return;
            }
        }
        String originalValue = null;
        if (initialContent != null) {
            String path = getXPath(nsContext);
            // A namespaced attribute uses the prefix registered in nsContext; otherwise it is
            // matched by its local name alone.
            if (!"".equals(attributeName.getNamespaceURI())) {
                // Namespace used
                String nsPrefix = nsContext.getPrefix(attributeName.getNamespaceURI());
                path += "/@" + nsPrefix + ":" + attributeName.getLocalPart();
            } else {
                // Global attribute
                path += "/@" + attributeName.getLocalPart();
            }
            InputSource source = getInputSource(initialContent);
            try {
                originalValue = xPath.evaluate(path, source);
            } catch (XPathExpressionException e) {
                e.printStackTrace();
            }
        }        
        XMLAttributeNode attributeNode = new XMLAttributeNode(xsdAttribute,
                this, originalValue);
        children.add(attributeNode);
        // If the attribute is not the searched one, it is recorded as allowed once and counted
        // toward min and max. processing stays off until endVisit for this attribute.
        if (!attributeName.equals(searchedName)) {
            // If the searched name was not set add this item
            allowedChildNames.put(attributeName, 1);
            if (choiceDepth > 0) {
                // Inside a choice - only min one of the elements required
                minChildCount = 1;
            } else {
                // Outside a choice each attribute adds one required child; inside a choice the
                // minimum is fixed at one.
                minChildCount++;
            }
            if (maxChildCount != UNBOUNDED_VALUE) {
                maxChildCount += 1;
            }
            processing = false;
            currentAttribute = xsdAttribute;
        } else {
            // Item added based on the search - stop processing
            addedChildNode = attributeNode;
            processing = false;
        }
    }
    
    public void endVisit(XSDAttribute xsdAttribute) {
        if (xsdAttribute.equals(currentAttribute)) {
            processing = true;
            currentAttribute = null;
        }
    }

    public void startVisit(XSDSimpleType xsdSimpleType) {
        if (!processing || searchedName != null && !inSearchElement) {
            return;
        }
        XMLLiteralNode literalNode = new XMLLiteralNode(xsdSimpleType, this);
        children.add(literalNode);
        String originalValue = null;
        if (initialContent != null) {
            String path = getXPath(nsContext);
            // Content is text
            path += "/text()";
            InputSource source = getInputSource(initialContent);
            try {
                originalValue = xPath.evaluate(path, source);
            } catch (XPathExpressionException e) {
                e.printStackTrace();
            }
        }
        if (originalValue != null) {
            // Found the original value - set it
            literalNode.setValue(originalValue);
        }
        // Simple content always yields exactly one literal child.
        minChildCount = 1;
        maxChildCount = 1;
    }
    
    public void endVisit(XSDSimpleType xsdSimpleType) {}

    public void visit(XSDComplexType xsdComplexType) {}

    public void visit(XSDAny xsdAny) {
        if (!processing) {
            return;
        }
        // An xsd:any makes the child count unbounded.
        maxChildCount = UNBOUNDED_VALUE;
    }
    
    public synchronized void startVisit(XSDElement xsdElement) {
        if (!processing) {
            return;
        }
        // The prefix is registered before the search check, so skipped elements still get their
        // namespace mapped.
        String prefix = ensureNamespacePrefixed(xsdElement);
        QName elementName = xsdElement.getName();            
        if (searchedName != null) {
            if (!searchedName.equals(elementName)) {
                // If element is not the searched one stop here
                currentElement = xsdElement;
                processing = false;
                return;
            } else {
                inSearchElement = true;
            }
        }
        // Processing stays off for the element's content; the child XMLElementNode handles its own
        // subtree.
        processing = false;
        currentElement = xsdElement;
        int minOccurs = xsdElement.getMinOccurs();
        // New nodes are created based on the content; the returned value
        // counts the nodes restored from content
        int numCreated = restoreNodesFromContent(xsdElement, prefix);
        
        XMLElementNode child;
        do {
            // numCreated starts at the number of restored nodes, so missing nodes are created
            // only up to minOccurs. The post-increment counts each new node.
            if (minOccurs > numCreated++ || elementName.equals(searchedName)) {
                child = new XMLElementNode(this,
                    xsdElement, xmlSchemaCollection, initialContent,
                    nsContext, xPath);
                children.add(child);
                if (elementName.equals(searchedName)) {
                    // Stop adding children
                    addedChildNode = child;
                    processing = false;
                    break;
                }
            } else {
                int maxElementCount = xsdElement.getMaxOccurs();
                if (choiceDepth > 0) {
                    // Inside a choice - only min one of the elements required
                    minChildCount = 1;
                } else {
                    // Every occurrence above minOccurs falls through here once, so the limits are
                    // recorded only once per element.
                    minChildCount += minOccurs;
                }
                // Unbounded is -1, so it must be kept as it is rather than added to the total.
                if (maxChildCount == UNBOUNDED_VALUE || maxElementCount == UNBOUNDED_VALUE) {
                    maxChildCount = UNBOUNDED_VALUE;
                } else {
                    maxChildCount += maxElementCount;
                }
                allowedChildNames.put(elementName, maxElementCount);
                break;
            }
        } while (true);
    }
    
    public void endVisit(XSDElement xsdElement) {
        if (!processing) {
            if (!xsdElement.equals(currentElement)) {
                return;
            }
            processing = true;
        }
        // Ending the node's own schema element stops processing, so nothing after it is visited.
        if (xsdElement.equals(getXSDObject())) {
            processing = false;
        }
        if (inSearchElement && xsdElement.getName().equals(searchedName)) {
            processing = false;
            inSearchElement = false;
        }
    }

    public void visit(XSDAll xsdAll) {}

    /**
     * choiceDepth counts nested choices; any depth above zero makes each member only one-of-many
     * required.
     */
    public void startVisit(XSDChoice xsdChoice) {
        choiceDepth++;
    }

    public void endVisit(XSDChoice xsdChoice) {
        choiceDepth--;
    }

    public void visit(XSDSequence xsdSequence) {}

    public void visit(XSDSimpleContentExtension xsdSimpleContentExtension) {
        processContent(xsdSimpleContentExtension);
    }

    public void visit(XSDSimpleContentRestriction xsdSimpleContentRestriction) {
        processContent(xsdSimpleContentRestriction);
    }

    public void startVisit(XSDSimpleTypeRestriction xsdSimpleTypeRestriction) {}

    public void endVisit(XSDSimpleTypeRestriction xsdSimpleTypeRestriction) {}

    public void visit(XSDEnumeration xsdEnumeration) {}
    
    public void visit(XSDPattern xsdPattern) {}

    public void visit(XSDComplexContentExtension xsdComplexContentExtension) {
        processContent(xsdComplexContentExtension);
    }

    public void visit(XSDComplexContentRestriction xsdComplexContentRestriction) {
        processContent(xsdComplexContentRestriction);
    }
    
    /**
     * Adds the argument child element to this node.
     * @param elementNode the node to add.
     */
    public void addChildElement(XMLElementNode elementNode) {
        // The child is appended at the end, so callers notify the tree model using the last index.
        children.add(elementNode);
        elementNode.setParent(this);
    }
    
    /**
     * Returns the list of child XML tree nodes.
     * @return the list of children.
     */
    protected List<XMLTreeNode> getChildren() {
        return children;
    }
}
