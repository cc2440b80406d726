/*
 * Pools LinkedLists through AbstractCollectionPool, which calls createCollection for a new list
 * when every pooled list is reserved.
 */
package fi.dalviria.pe.fast.orchestrationtools.utilities.collections;

import java.util.LinkedList;

public class LinkedListPool<O> extends AbstractCollectionPool<LinkedList<O>, O> {

	public LinkedListPool() {
		super();
	}

	public LinkedListPool(int size) {
		super(size);
	}

	@Override
	protected LinkedList<O> createCollection() {
		return new LinkedList<O>();
	}

}
