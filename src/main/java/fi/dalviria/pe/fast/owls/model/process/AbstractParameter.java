/*
 * Shared base for process parameters that stores a parameter type. The value-based constructor
 * sets the type directly. The model-based constructor leaves it null until setParameterType, which
 * also passes it to addProperty.
 */
package fi.dalviria.pe.fast.owls.model.process;

import fi.dalviria.pe.fast.owls.model.OWLSModel;
import fi.dalviria.pe.fast.owls.model.OWLType;
import fi.dalviria.pe.fast.owls.model.impl.OWLSIndividual;

public abstract class AbstractParameter<O> extends OWLSIndividual<O> implements Parameter<O>{

	private OWLType<O> parameterType;
	
	public AbstractParameter(String uri, O lowerLevelObject, OWLType<O> parameterType) {
		super(uri, lowerLevelObject);
		this.parameterType = parameterType;
	}
	
	/**
	 * Takes the class URI first but hands the model to the superclass first, so the argument order
	 * differs between the two calls.
	 */
	public AbstractParameter(String classUri, String individualUriString, OWLSModel<O> composeOnt) {
		super(composeOnt, classUri, individualUriString);
	}
	
	@Override
	public OWLType<O> getParameterType() {
		return parameterType;
	}

	@Override
	public void setParameterType(OWLType<O> parameterType) {
		this.parameterType = parameterType;
		addProperty("http://www.daml.org/services/owl-s/1.2/Process.owl#parameterType", parameterType);
	}

}
