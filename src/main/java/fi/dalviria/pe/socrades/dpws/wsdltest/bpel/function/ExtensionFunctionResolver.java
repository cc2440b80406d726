/*
 * Maps XPath function names used in BPEL expressions to Java implementations. The BPEL
 * doXslTransform name with at least two arguments gets a new XslTransformFunction bound to this
 * resolver's Context. The string name in the XPath functions namespace gets the shared
 * XPathStringFunction, and any other name resolves to nothing.
 */
package fi.dalviria.pe.socrades.dpws.wsdltest.bpel.function;

import fi.dalviria.pe.fast.orchestrationtools.utilities.xpath.XPathStringFunction;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.engine.Context;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.parser.BPELConstants;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPathFunction;
import javax.xml.xpath.XPathFunctionResolver;

/**
 * A resolver of XPath extension functions for the BPEL engine. Supports
 * the XSLT transformation function provided by BPEL 2.0 and the XPath
 * string conversion function.
 * 
 */
public class ExtensionFunctionResolver implements XPathFunctionResolver {
    private Context context;
    
    private static final QName XSL_TRANSFORMATION_NAME = new QName(
            BPELConstants.BPEL_NS_URI, "doXslTransform");
    
    private static final String XPATH_FUNCTIONS_NS =
        "http://www.w3.org/2005/xpath-functions";
    
    private static final QName STRING_CONVERSION_NAME = new QName(
            XPATH_FUNCTIONS_NS, "string");
    
    public ExtensionFunctionResolver(Context context) {
        this.context = context;
    }
    
    @Override
    public XPathFunction resolveFunction(QName functionName, int arity) {
        // Only a lower bound on arity is checked here; the even-count rule is enforced inside
        // XslTransformFunction.evaluate.
        if (XSL_TRANSFORMATION_NAME.equals(functionName) && arity >= 2) {
            return new XslTransformFunction(this.context);
        } else if (STRING_CONVERSION_NAME.equals(functionName)) {
            // Matched for any arity.
            return XPathStringFunction.getSharedInstance();
        }
        // Returning null tells the XPath engine that the function is unknown.
        return null;
    }
}
