/*
 * Shared base for bindings, holding the value object, value type and value source that a binding
 * carries. One constructor fills the object and type directly. The other takes a model and a class
 * URI and leaves all three unset until the setters run. Each setter both stores its value and
 * passes it to addProperty under its OWL-S property URI.
 */
package fi.dalviria.pe.fast.owls.model.process;

import fi.dalviria.pe.fast.owls.model.OWLIndividual;
import fi.dalviria.pe.fast.owls.model.OWLSModel;
import fi.dalviria.pe.fast.owls.model.impl.OWLSIndividual;

public abstract class AbstractBinding<O> extends OWLSIndividual<O> implements Binding<O> {

	private OWLIndividual<O> valueObject;
	private String valueType;
	private ValueOf<O> valueSource;

	public AbstractBinding(String uri, O lowerLevelObject, OWLIndividual<O> valueObject, String valueType) {
		super(uri, lowerLevelObject);
		this.valueObject = valueObject;
		this.valueType = valueType;
	}
	
	public AbstractBinding(OWLSModel<O> composeOnt, String classUri) {
		super(composeOnt, classUri);
	}
	
	@Override
	public OWLIndividual<O> getValueObject() {
		return this.valueObject;
	}
	
	@Override
	public String getValueType() {
		return this.valueType;
	}
	
	@Override
	public void setValueObject(OWLIndividual<O> value) {
		this.valueObject = value;
		addProperty("http://www.daml.org/services/owl-s/1.2/Process.owl#valueObject", value);
	}
		
	@Override
	public ValueOf<O> getValueSource() {
		return valueSource;
	}
	
	@Override
	public void setValueSource(ValueOf<O> valueOf) {
		valueSource = valueOf;
		addProperty("http://www.daml.org/services/owl-s/1.2/Process.owl#valueSource", valueOf);
	}
	
}
