package fi.dalviria.pe.fast.orchestrationtools.utilities.collections;

import fi.dalviria.pe.fast.orchestrationtools.utilities.ObjectPool;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

/**
 * A pooling class for collections. This class offers a partial implementation
 * of the {@link CollectionPool} interface. Reserved objects are tracked using a
 * bit set, where each set bit marks the pool index of a reserved collection.
 * The count of reserved objects is fetched using the BitSet counter (which
 * basically is a field-encoded integer).
 * 
 * @param <C>
 *            The type of the collections to be stored (implements
 *            {@code C<O>}).
 * @param <O>
 *            The type of the objects hold by the {@code C}s.
 * 
 */
public abstract class AbstractCollectionPool<C extends Collection<O>, O>
		implements CollectionPool<C, O>, ObjectPool<C> {

	/** Class-level logger */
	private static final Logger logger = Logger
			.getLogger(AbstractCollectionPool.class.getPackage().getName());
	/** A list of reusable objects for reservation by users */
	private List<C> pool;
	/** The bitmap (well bit set actually) for the objects in use */
	private BitSet inUse;

	/**
	 * Constructs a new collection pool.
	 */
	public AbstractCollectionPool() {
		// Starts with room for ten collections; the pool still grows past that on demand.
		this(10);
	}

	/**
	 * Constructs a new collection pool.
	 * 
	 * @param size
	 *            The initial size (latest index) of the pool.
	 */
	public AbstractCollectionPool(int size) {
		// The size is only a capacity hint, so the pool starts empty and getReservedCount() starts
		// at zero.
		pool = new ArrayList<C>(size);
		inUse = new BitSet(size);
	}

	@Override
	public synchronized C reserveCollection() {
		// The lowest clear bit is the first free slot. When every slot is taken it equals
		// pool.size(), so a new collection is made.
		int index = inUse.nextClearBit(0);
		C newCollection;
		if (index < pool.size()) {
			inUse.set(index);
			newCollection = pool.get(index);
		} else {
			// The new collection goes to index pool.size(), which is also the index nextClearBit
			// returned, so bit and list slot stay aligned.
			newCollection = createCollection();
			int newIndex = pool.size();
			pool.add(newCollection);
			inUse.set(newIndex);
		}
		return newCollection;
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * The released collection must be the very same instance that was
	 * reserved from this pool.
	 */
	@Override
	public synchronized void releaseCollection(C collection) {
		// release the collection if it can be found from the in-use area
		// of the pool
		if (collection != null) {
			// Walks the reserved indices from highest to lowest. length() - 1 is the highest set
			// bit, or -1 when nothing is reserved, and then the loop does not run.
			for (int i = inUse.previousSetBit(inUse.length() - 1); i >= 0; i = inUse
					.previousSetBit(i - 1)) {
				// the instances must be identical (not just equal)
				if (pool.get(i) == collection) {
					// empty and return to pool
					resetObject(collection);
					// Clearing the bit makes this slot the first choice for the next reservation
					// if it is the lowest free one.
					inUse.clear(i);
					return;
				}
			}
			// Reached for an instance never reserved here or already released, so a double release
			// is rejected too.
			throw new IllegalArgumentException("The specified collection has not been reserved from this pool!");
		} else {
		    // TODO: consider an error exception here
			logger.warning("Releasing a null object has no effect.");
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getReservedCount() {
		// Not synchronized, so a call made during a reserve or release may see a count from just
		// before it.
		return inUse.cardinality();
	}

	/**
	 * Creates a new collection to be hold in the pool.
	 * <p>
	 *  Subclasses should override this method to provide the
	 * kind of collection they are pooling.
	 * 
	 * @return A new collection.
	 */
	protected abstract C createCollection();

    @Override
    public synchronized C reserve() {
        return reserveCollection();
    }

    protected C createNewObject() {
        return createCollection();
    }

    /**
     * Clears the contents so the next user gets an empty collection; capacity is kept, depending
     * on the collection type.
     */
    protected void resetObject(C object) {
        object.clear();
    }

    @Override
    public synchronized void release(C object) {
        releaseCollection(object);
    }

    @Override
    public synchronized void clearPool() {
        // Drops all collections and reservation bits; collections still held by callers can no
        // longer be released here and will throw.
        pool.clear();
        inUse.clear();
    }
}
