/*
 * Pools ArrayLists through AbstractCollectionPool, which calls createCollection for a new empty
 * list whenever no released list is free.
 */
package fi.dalviria.pe.fast.orchestrationtools.utilities.collections;

import java.util.ArrayList;

public class ArrayListPool <O> extends AbstractCollectionPool<ArrayList<O>, O>{

	public ArrayListPool() {
		super();
	}

	public ArrayListPool(int size) {
		super(size);
	}
	
	@Override
	protected ArrayList<O> createCollection() {
		return new ArrayList<O>();
	}
}
