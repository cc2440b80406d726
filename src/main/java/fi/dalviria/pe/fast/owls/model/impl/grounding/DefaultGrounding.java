/*
 * Holds a grounding as a list of atomic groundings and walks it for a visitor, visiting the
 * grounding itself first and then each atomic grounding in insertion order.
 */
package fi.dalviria.pe.fast.owls.model.impl.grounding;

import fi.dalviria.pe.fast.owls.model.OWLVisitor;
import fi.dalviria.pe.fast.owls.model.grounding.AtomicGrounding;
import fi.dalviria.pe.fast.owls.model.grounding.Grounding;
import fi.dalviria.pe.fast.owls.model.impl.OWLSIndividual;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DefaultGrounding<O> extends OWLSIndividual<O> implements Grounding<O> {

	/**
	 * Can only be filled through the collection that getAtomicGroundings returns, since this class
	 * has no add method.
	 */
	private List<AtomicGrounding<O>> atomicGroundings = new ArrayList<>();
	
	public DefaultGrounding(String uri, O lowerLevelObject) {
		super(uri, lowerLevelObject);
	}

	@Override
	public Collection<AtomicGrounding<O>> getAtomicGroundings() {
		return atomicGroundings;
	}

	@Override
	public void accept(OWLVisitor<O> visitor) {
		visitor.visit(this);
		for (AtomicGrounding<O> atomicGrounding : getAtomicGroundings()) {
			atomicGrounding.accept(visitor);
		}
	}

}
