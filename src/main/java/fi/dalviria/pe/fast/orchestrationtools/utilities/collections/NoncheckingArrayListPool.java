/*
 * Supplies empty ArrayLists to the nonchecking pool; the inherited resetObject clears lists.
 */
package fi.dalviria.pe.fast.orchestrationtools.utilities.collections;

import java.util.ArrayList;

public class NoncheckingArrayListPool<O> extends AbstractNoncheckingCollectionPool<ArrayList<O>, O> {

	@Override
	protected ArrayList<O> createNewObject() {
		return new ArrayList<O>();
	}
}
