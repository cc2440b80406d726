/*
 * Contract for a binding: the parameter it targets through getToVar, and its value as an
 * individual, a type string and a ValueOf source, where the individual and the source can be set.
 */
package fi.dalviria.pe.fast.owls.model.process;

import fi.dalviria.pe.fast.owls.model.OWLIndividual;
import fi.dalviria.pe.fast.owls.model.OWLSObject;

public interface Binding<O> extends OWLSObject<O> {
	
	public Parameter<O> getToVar();
	public OWLIndividual<O> getValueObject();
	public void setValueObject(OWLIndividual<O> individual);
	public String getValueType();
	public ValueOf<O> getValueSource();
	public void setValueSource(ValueOf<O> value);
	
}
