/*
 * Concatenates the text content of XPath function arguments into one string. A Node adds its text
 * content, a NodeList adds each item's text, and arguments of any other type, such as strings or
 * numbers, are skipped. getSharedInstance lazily creates one instance held by the class.
 */
package fi.dalviria.pe.fast.orchestrationtools.utilities.xpath;

import java.util.List;

import javax.xml.xpath.XPathFunction;
import javax.xml.xpath.XPathFunctionException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * String function for XPath 1.0.
 *
 *
 */
public class XPathStringFunction implements XPathFunction {

    private static XPathStringFunction sharedInstance;

    @Override
    public Object evaluate(List args) throws XPathFunctionException {

        StringBuilder builder = new StringBuilder();

        for (Object arg : args) {

            if (arg instanceof Node) {
                builder.append(((Node) arg).getTextContent());

            } else if (arg instanceof NodeList) {

                NodeList nodeList = (NodeList) arg;
                // Items are appended in list order with no separator, so nodes with text "a" and
                // "b" give "ab".
                for (int i = 0 ; i < nodeList.getLength() ; i++ ) {

                    Node sourceNode = nodeList.item(i);
                    builder.append(sourceNode.getTextContent());
                }
            }
        }

        return builder.toString();
    }

    public static XPathStringFunction getSharedInstance() {

        synchronized (XPathStringFunction.class) {

            if (sharedInstance == null) {
                sharedInstance = new XPathStringFunction();
            }

        }

        return sharedInstance;
    }
}
