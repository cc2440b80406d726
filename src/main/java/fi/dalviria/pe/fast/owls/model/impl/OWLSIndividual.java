/*
 * Abstract base joining OWLIndividual with the OWL-S object type; it adds no state and passes each
 * of its four constructors straight to the superclass.
 */
package fi.dalviria.pe.fast.owls.model.impl;

import fi.dalviria.pe.fast.owls.model.OWLIndividual;
import fi.dalviria.pe.fast.owls.model.OWLSModel;
import fi.dalviria.pe.fast.owls.model.OWLSObject;

public abstract class OWLSIndividual<O> extends OWLIndividual<O> implements OWLSObject<O>{
	public OWLSIndividual(O lowerLevelObject) {
		super(lowerLevelObject);
	}

	public OWLSIndividual(OWLSModel<O> composeOnt, String classUri, String individualUri) {
		super(composeOnt, classUri, individualUri);
	}

	public OWLSIndividual(OWLSModel<O> composeOnt, String uri) {
		super(composeOnt, uri);
	}
	
	public OWLSIndividual(String uri, O lowerLevelObject) {
		super(uri, lowerLevelObject);
	}
}
