package fi.dalviria.pe.fast.owls.model.impl;

import fi.dalviria.pe.fast.owls.model.OWLDataType;
import fi.dalviria.pe.fast.owls.model.OWLVisitor;

/**
 * OWL data type object is an individual that represents a data type.
 */
public class DefaultOwlDataType<O> extends OWLSIndividual<O> implements OWLDataType<O> {
	/**
	 * An individual standing for a data type; isDataType always returns true.
	 */
	public DefaultOwlDataType(String uri, O lowerLevelObject) {
		super(uri, lowerLevelObject);
	}

	@Override
	public boolean isDataType() {
		return true;
	}

	@Override
	public void accept(OWLVisitor<O> visitor) {
		visitor.visit(this);
	}
}
