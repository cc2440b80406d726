package fi.dalviria.pe.fast.orchestrationtools.utilities.collections;

import java.util.HashSet;

/**
 * Pool for hash sets.
 * 
 * @param <O>
 *            The type of the objects to be stored in the sets.
 * 
 * @see AbstractCollectionPool
 */
public class HashSetPool<O> extends AbstractCollectionPool<HashSet<O>, O> {

	/**
	 * Only a sized constructor is offered; the size is an initial capacity hint.
	 */
	public HashSetPool(int size) {
		super(size);
	}

	@Override
	protected HashSet<O> createCollection() {
		return new HashSet<O>();
	}
}
