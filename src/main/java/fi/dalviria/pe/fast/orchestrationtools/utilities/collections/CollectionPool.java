package fi.dalviria.pe.fast.orchestrationtools.utilities.collections;

import java.util.Collection;

/**
 * A generic pool to hold instances of collections {@code C<O>}. Please note
 * that while it is possible to implement pooling colletions that have a type
 * parameter (i.e.{@code C<O>}), this is not allowed here.
 * 
 * @param <C>
 *            Type of the collection to hold (implements {@code C<O>}).
 * @param <O>
 *            Type of the objectst to hold.
 * 
 */
public interface CollectionPool<C extends Collection<O>, O> {

	/**
	 * Used to reserve a collection from the pool.
	 * 
	 * @return
	 */
	public abstract C reserveCollection();

	/**
	 * Used to release a collection that's been reserved. This is not allowed to
	 * happen without a reference to the object that was reserved for use.
	 * 
	 * @param collection
	 */
	public abstract void releaseCollection(C collection);

	/**
	 * Get the number of reserved objects.
	 * 
	 * @return The number of objects that has been reserved but not yet
	 *         released.
	 */
	public abstract int getReservedCount();

}
