/*
 * Runs an XSLT stylesheet over one element and returns the transformed tree as the value of the
 * BPEL doXslTransform XPath function. evaluate checks the arguments, then climbs from the
 * executing construct to the outermost process to resolve the stylesheet location against the
 * process file URL. It then applies any trailing name/value pairs as stylesheet parameters and
 * returns the first child of the DOM result. Transformation failures surface as
 * XPathFunctionException.
 */
package fi.dalviria.pe.socrades.dpws.wsdltest.bpel.function;

import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.engine.Context;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.parser.BPELReader;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.BPEL;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.ContextConstruct;

import java.util.List;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xpath.XPathFunction;
import javax.xml.xpath.XPathFunctionException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An implementation of the BPEL 2.0 transformation function for the
 * execution engine.
 * 
 */
public class XslTransformFunction implements XPathFunction {
    private Context context;
    
    public XslTransformFunction(Context context) {
        this.context = context;
    }
    
    @Override
    public Object evaluate(List args) throws XPathFunctionException {
        // Arguments are the stylesheet location, then the source, then name/value pairs, so an odd
        // count such as 3 is rejected; only the parity of the count is checked.
        if (args.size() % 2 != 0) {
            throw new XPathFunctionException(
                    "At least the stylesheet location and source node are "
                    + "required as parameters, and "
                    + "the number of parameters must be even!");
        }
        Object styleSheetLoc = args.get(0);
        Object sourceObject = args.get(1);
        
        Object output = null;
        
        Node sourceNode = null;
        
        if (!(styleSheetLoc instanceof String)) {
            throw new XPathFunctionException(
                "The first argument must be a URL indicating "
                + "the location of the stylesheet!");
        }
        
        // The source may be a lone Element or a NodeList holding exactly one element node;
        // anything else is rejected.
        if (sourceObject instanceof Element) {
            sourceNode = (Node) sourceObject;
        } else if (!(sourceObject instanceof NodeList)) {
            throw new XPathFunctionException(
                "The second argument must be the Node to transform.");
        } else {
            NodeList nodeList = (NodeList) sourceObject;
            // For an empty list item(0) returns null, but the length test short-circuits before
            // getNodeType is called.
            sourceNode = nodeList.item(0);
            if (nodeList.getLength() != 1
                    || sourceNode.getNodeType() != Node.ELEMENT_NODE) {
                throw new XPathFunctionException("The second argument "
                        + "must contain a single EII to transform!");
            }
        }
        
        // Walks each enclosing construct up to the top one, and the cast below requires that top
        // to be a BPEL, so relative stylesheet locations resolve against that process file.
        ContextConstruct outerConstruct = context.getConstruct()
                .getContextConstruct();
        while (outerConstruct.getEnclosingConstruct() != null) {
            outerConstruct = outerConstruct.getEnclosingConstruct();
        }
        BPEL bpel = (BPEL) outerConstruct;
        
        String styleSheetURI = BPELReader.resolveAuxiliaryFileURI(
                (String)styleSheetLoc, bpel.getFileUrl());
        
        Source source = new DOMSource(sourceNode);
        
        TransformerFactory tFactory = TransformerFactory.newInstance();
        
        try {
            DOMResult result = new DOMResult();
            Transformer transformer = tFactory.newTransformer(
                    new StreamSource(styleSheetURI));
            // Remaining arguments are stylesheet parameter name/value pairs
            boolean isValue = false;
            String parameterName = null;
            // Pairs start at index 2 and the flag alternates, so arguments [loc, node, "a", x,
            // "b", y] set parameter a to x and b to y.
            for (int i = 2; i < args.size(); i++) {
                if (!isValue) {
                    parameterName = args.get(i).toString();
                } else {
                    Object parameterValue = args.get(i);
                    transformer.setParameter(parameterName, parameterValue);
                }
                isValue = !isValue;
            }
            transformer.transform(source, result);
            // DOMResult was created without a node, so the transformer builds a new document; its
            // first child, normally the root element, is returned.
            output = result.getNode().getFirstChild();
        } catch (TransformerConfigurationException e) {
            throw new XPathFunctionException(e);
        } catch (TransformerException e) {
            e.printStackTrace();
            throw new XPathFunctionException(e);
        }
        
        return output;
    }

}
