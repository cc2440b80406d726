/*
 * Wraps a backing node as an OWL class that never reports being a data type and dispatches itself
 * to the visitor's class overload.
 */
package fi.dalviria.pe.fast.owls.model.impl;

import fi.dalviria.pe.fast.owls.model.OWLClass;
import fi.dalviria.pe.fast.owls.model.OWLVisitor;

/**
 * OWL Class in OWL model
 */
public class DefaultOwlClass<O> extends OWLSIndividual<O> implements OWLClass<O> {

	public DefaultOwlClass(String uri, O lowerLevelObject) {
		super(uri, lowerLevelObject);
	}

	@Override
	public boolean isDataType() {
		return false;
	}

	@Override
	public void accept(OWLVisitor<O> visitor) {
		visitor.visit(this);
	}
}
