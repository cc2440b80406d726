/*
 * Contract for process parameters, exposing a parameter type that can be read and set.
 */
package fi.dalviria.pe.fast.owls.model.process;

import fi.dalviria.pe.fast.owls.model.OWLObject;
import fi.dalviria.pe.fast.owls.model.OWLType;

public interface Parameter<O> extends OWLObject<O> {
	public OWLType<O> getParameterType();
	public void setParameterType(OWLType<O> type);
}
