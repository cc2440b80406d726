package fi.dalviria.pe.fast.orchestrationtools.utilities;

import java.util.Deque;
import java.util.LinkedList;

/**
 * Pool that trusts its callers: release does not check where an object came from, so releasing one
 * twice lets two later reserve calls hand out the same instance.
 */
public abstract class AbstractNoncheckingObjectPool<E> implements ObjectPool<E> {

	Deque<E> objects = new LinkedList<>();

	@Override
	public synchronized E reserve() {
		if (objects.isEmpty()) {
			return createNewObject();
		} else {
			// Takes from the tail that release appends to, so the most recently returned object is
			// reused first.
			return objects.removeLast();
		}
	}

	/**
	 * Creates a new instance of the object after checking there are no unused
	 * available.
	 * 
	 * @return
	 */
	protected abstract E createNewObject();

	/**
	 * Clears the object such that it can be safely reused.
	 */
	protected abstract void resetObject(E object);

	@Override
	public synchronized void release(E object) {
		if (object == null) {
			return;
		}
		resetObject(object);
		objects.addLast(object);
	}

	@Override
	public synchronized void clearPool() {
		// Like reserve and release this is synchronized.
		objects.clear();
	}

}
