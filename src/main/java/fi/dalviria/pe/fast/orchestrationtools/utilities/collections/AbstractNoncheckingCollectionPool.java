package fi.dalviria.pe.fast.orchestrationtools.utilities.collections;

import fi.dalviria.pe.fast.orchestrationtools.utilities.AbstractNoncheckingObjectPool;

import java.util.Collection;

/**
 * An abstract, noncheckingextension of an abstract objects pool for
 * collections.
 * 
 * @param <E>
 * @param <O>
 * 
 * @see AbstractNoncheckingObjectPool
 * @see ObjectPool
 * 
 */
public abstract class AbstractNoncheckingCollectionPool<E extends Collection<O>, O>
		extends AbstractNoncheckingObjectPool<E> {

	@Override
	protected void resetObject(E object) {
		// Empties the collection on release so the next reservation starts with no leftover
		// elements.
		object.clear();
	}
}
