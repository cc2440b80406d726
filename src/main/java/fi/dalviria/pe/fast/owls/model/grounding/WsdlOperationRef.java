/*
 * An OWL object naming a WSDL operation and its port type as strings.
 */
package fi.dalviria.pe.fast.owls.model.grounding;

import fi.dalviria.pe.fast.owls.model.OWLObject;

public interface WsdlOperationRef<O> extends OWLObject<O> {
	String getOperation();
	String getPortType();
}
