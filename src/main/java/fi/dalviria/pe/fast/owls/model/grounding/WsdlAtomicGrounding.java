/*
 * Extends atomic groundings with a WSDL document URI, an operation reference, and input and output
 * message maps.
 */
package fi.dalviria.pe.fast.owls.model.grounding;

import java.util.Collection;

public interface WsdlAtomicGrounding<O> extends AtomicGrounding<O> {
	String getWsdlDocumentUri();
	WsdlOperationRef<O> getWsdlOperation();
	Collection<WsdlInputMessageMap<O>> getWsdlInputs();
	Collection<WsdlOutputMessageMap<O>> getWsdlOutputs();
}
