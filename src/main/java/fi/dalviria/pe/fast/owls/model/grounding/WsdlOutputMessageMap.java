/*
 * A WSDL message map tied to a single process output.
 */
package fi.dalviria.pe.fast.owls.model.grounding;

import fi.dalviria.pe.fast.owls.model.process.Output;

public interface WsdlOutputMessageMap<O> extends WsdlMessageMap<O> {
	Output<O> getOutput();
}
