package fi.dalviria.pe.fast.orchestrationtools.utilities.string;

import java.util.Map;

import javax.xml.namespace.QName;

/**
 * An interface for an XML stream handler.
 * <p>
 * Defines methods for writing an XML file/stream in a stream fashion.
 *
 */
public interface XMLWriter {

    /**
     * Starts an XML tag.
     * <p>
     * The tag is not closed.
     *
     * @param namespaceUri The namespace URI of the tag.
     * @param tagname The tag name.
     */
    void openStartTag(String namespaceUri, String tagname);

    /**
     * Opens a new pair of XML tags.
     * <p>
     * The tags are not closed.
     *
     * @param namespaceUri The namespace URI of the tag, or null.
     * @param tagname The tag name.
     */
    void openTag(String namespaceUri, String tagname);

    /**
     * Opens a new pair of XML tags and writes attributes to it.
     * <p>
     * The tags are not closed.
     *
     * @param namespaceUri  The namespace URI of the tag, or null.
     * @param tagname   The tag name. The closing tag will have "/" before the tag name.
     * @param attributes    The attributes to write to the tag.
     */
    void openTag(String namespaceUri, String tagname, Map<QName, String> attributes);

    /**
     *  Closes the most recent tag.
     *
     *  @return boolean Returns true, if the opening tag was the first tag on its line.
     */
    boolean closeStartTag();

    /**
     * Closes most recently opened XML tag.
     *
     * @return The name of the tag that was closed.
     */
    QName closeTag();

    /**
     * Writes a single XML element, or an empty tag.
     * <p>
     * An empty tag is a pair of tags without content.
     *
     * @param namespaceUri The namespace URI of the element.
     * @param tagname The name of the element.
     */
    void writeEmptyTag(String namespaceUri, String tagname);

    /**
     * Writes a single XML element with possible attributes, or an empty tag.
     * <p>
     * An empty tag is a pair of tags without content.
     *
     * @param namespaceUri  The namespace URI of the element
     * @param tagname       The name of the element
     * @param attributes    The attributes written to the element
     */
    void writeEmptyTag(String namespaceUri, String tagname, Map<QName, String> attributes);

    /**
     * Writes an attribute inside an open XML tag.
     *
     * @param namespaceUri  The attribute's namespace URI.
     * @param name          The name of the attribute.
     * @param value         The value of the attribute.
     */
    void writeAttribute(String namespaceUri, String name, String value);

    /**
     * Sets whether multiple tags and attributes written consecutively should be written on the same line.
     *
     * @param enable True to enable the one line mode.
     * @return Returns the previous value of the mode.
     */
    boolean setOneLineMode(boolean enable);

    /**
     * Resets the XMLWriter.
     * <p>
     * After reset, the writer should restart writing fresh.
     * <p>
     * All pending tags are assumed to be finished properly and all namespace declarations and prefix assignments
     * are cleared.
     */
    void reset();

    /**
     * Writes an XML header to the beginning of the stream.
     */
    void writeXmlHeader();

    /**
     * Writes a namespace declaration.
     *
     * @param prefix The prefix of the namespace.
     * @param namespaceUri The namespace to declare.
     */
    void writeNamespaceDeclaration(String prefix, String namespaceUri);

    /**
     * For writing text node content.
     *
     * @param content The text node content.
     */
    void writeTextNode(String content);

    /**
     * Flushes the stream.
     */
    void flush();

    /**
     * Assigns a prefix to a namespace.
     *
     * @param namespaceUri The namespace the prefix is assigned to.
     * @param prefix The prefix to assign.
     */
    void assignNameSpacePrefix(String namespaceUri, String prefix);

    /**
     * Writes an XML element with text content.
     *
     * @param name The name of the element to write.
     * @param text The text content for the element.
     */
    void writeTextElement(QName name, String text);
}
