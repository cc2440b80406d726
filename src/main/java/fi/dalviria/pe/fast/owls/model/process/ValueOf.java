package fi.dalviria.pe.fast.owls.model.process;

import fi.dalviria.pe.fast.owls.model.OWLVisitor;
import fi.dalviria.pe.fast.owls.model.impl.OWLSIndividual;

/**
 * Value source of a binding: the value of a parameter of another perform.
 */
public class ValueOf<O> extends OWLSIndividual<O> {

	public ValueOf(String uri, O lowerLevelObject) {
		super(uri, lowerLevelObject);
	}

	@Override
	public void accept(OWLVisitor<O> visitor) {
		// This is a leaf, so the visitor sees only this node.
		visitor.visit(this);
	}

}
