/*
 * An OWL object that exposes a collection of atomic groundings.
 */
package fi.dalviria.pe.fast.owls.model.grounding;

import fi.dalviria.pe.fast.owls.model.OWLObject;

import java.util.Collection;

public interface Grounding<O> extends OWLObject<O> {
	Collection<AtomicGrounding<O>> getAtomicGroundings();
}
