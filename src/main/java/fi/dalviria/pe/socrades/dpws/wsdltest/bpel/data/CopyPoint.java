package fi.dalviria.pe.socrades.dpws.wsdltest.bpel.data;

import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.engine.Context;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.Fault;

/**
 * The source (from-spec) or target (to-spec) of a copy in an assign activity.
 */
public interface CopyPoint {

    /**
     * Gets the value at this point.
     * 
     * @param asNode true to get a DOM node, false to get a string (or another
     *            object, such as an endpoint reference).
     * @param context the execution context the copy runs in.
     * @return the value.
     * @throws Fault if the value cannot be read.
     */
    Object getValue(boolean asNode, Context context) throws Fault;

    /**
     * Sets the value at this point from the given source.
     * 
     * @param source the point the value is read from.
     * @param context the execution context the copy runs in.
     * @throws Fault if the value cannot be read or written.
     */
    void setValue(CopyPoint source, Context context) throws Fault;
}
