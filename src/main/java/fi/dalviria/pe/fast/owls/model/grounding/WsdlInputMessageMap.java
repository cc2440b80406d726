/*
 * A WSDL message map that links to a collection of process inputs.
 */
package fi.dalviria.pe.fast.owls.model.grounding;

import fi.dalviria.pe.fast.owls.model.process.Input;

import java.util.Collection;

public interface WsdlInputMessageMap<O> extends WsdlMessageMap<O> {
	Collection<Input<O>> getInputs();
}
