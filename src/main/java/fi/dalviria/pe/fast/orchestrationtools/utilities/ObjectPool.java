package fi.dalviria.pe.fast.orchestrationtools.utilities;

/**
 * Contract shared by the pools: reserve never returns an object that has not been released or
 * freshly created.
 */
public interface ObjectPool<E> {

	/**
	 * Method to get a reference to an unreserved element.
	 * 
	 * @return
	 */
	public abstract E reserve();

	/**
	 * This method can be called to release an object back to the pool. The
	 * object needs to be in usable state i.e. contain nothing that might be
	 * dependent on previous usage.
	 * 
	 * @param object the object that needs to be returned to the pool
	 */
	public abstract void release(E object);

	/**
	 * This method cancels out all references to previously reserved objects.
	 */
	public abstract void clearPool();

}
