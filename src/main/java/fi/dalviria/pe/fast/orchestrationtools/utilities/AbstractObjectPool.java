/*
 * Keeps every created object in a list and marks reserved ones with a bit at the same index.
 * Reserve takes the lowest unmarked index, creating and appending an object when none is free;
 * release finds the object among marked indexes by equals, unmarks it and resets it, throwing when
 * it is not found.
 */
package fi.dalviria.pe.fast.orchestrationtools.utilities;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractObjectPool<E> implements ObjectPool<E> {

	private static final Logger LOGGER = Logger.getLogger(AbstractObjectPool.class
			.getPackage().getName());

	private List<E> pool = new ArrayList<>();
	private BitSet inUse = new BitSet();

	@Override
	public synchronized E reserve() {
		E object;
		// With indexes 0 and 2 reserved out of three, this gives 1 and pool[1] is reused; with all
		// three reserved it gives 3, so a new object is appended.
		int index = inUse.nextClearBit(0);
		if (index >= pool.size()) {
			object = createObject();
			pool.add(object);
		} else {
			object = pool.get(index);
			if (object == null) {
				object = createObject();
				pool.set(index, object);
			}
		}
		inUse.set(index);
		LOGGER.log(Level.INFO, "{0}/{1} objects in use.", new Object[] {inUse.cardinality(),
				pool.size()});
		return object;
	}

	protected abstract E createObject();

	protected abstract void resetObject(E object);

	@Override
	public synchronized void release(E object) {
		if (object == null) {
			LOGGER.warning("Attempting to release null has no effect.");
			return;
		}
		for (int i = inUse.nextSetBit(0); i >= 0; i = inUse.nextSetBit(i + 1)) {
			if (pool.get(i).equals(object)) {
				inUse.clear(i);
				resetObject(object);
				return;
			}
		}
		throw new IllegalArgumentException(object + " not reserved from this pool!");

	}

	@Override
	public synchronized void clearPool() {
		pool.clear();
		inUse.clear();
	}

}
