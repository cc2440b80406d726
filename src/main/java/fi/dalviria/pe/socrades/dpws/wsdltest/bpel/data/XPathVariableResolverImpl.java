package fi.dalviria.pe.socrades.dpws.wsdltest.bpel.data;

import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.engine.Context;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPathVariableResolver;

/**
 * Resolves the XPath variable references of BPEL expressions in an execution
 * context: $variable gives the value of the variable, $variable.part the
 * value of one part of a message variable.
 */
public class XPathVariableResolverImpl implements XPathVariableResolver {

    /** The context the variables are looked up in. */
    private Context context;

    /**
     * Creates a new resolver for the given context.
     * 
     * @param context the execution context.
     */
    public XPathVariableResolverImpl(Context context) {
        this.context = context;
    }

    /**
     * BPEL variable names contain no dots, so the first dot separates the
     * part name. Returns null for an unknown variable or part.
     */
    @Override
    public Object resolveVariable(QName variableName) {
        // The QName's namespace is ignored; only the local part names the variable.
        String name = variableName.getLocalPart();
        String partName = null;
        int dot = name.indexOf('.');
        // For example, "order.item" gives variable "order" and part "item"; "a.b.c" gives part
        // "b.c".
        if (dot >= 0) {
            partName = name.substring(dot + 1);
            name = name.substring(0, dot);
        }
        Variable variable = this.context.getVariable(name);
        if (variable == null) {
            return null;
        }
        // An unknown part gives null; a whole message variable gives a new element with copies of
        // the parts.
        return Variable.getValueNode(variable, partName);
    }
}
