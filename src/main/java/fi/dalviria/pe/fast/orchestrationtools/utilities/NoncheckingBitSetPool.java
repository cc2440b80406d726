/*
 * Pools BitSets, clearing each one on release, and offers one lazily created instance shared by
 * callers of getSharedinstance.
 */
package fi.dalviria.pe.fast.orchestrationtools.utilities;

import java.util.BitSet;

public class NoncheckingBitSetPool extends AbstractNoncheckingObjectPool<BitSet> {

	private static NoncheckingBitSetPool sharedInstance;

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized NoncheckingBitSetPool getSharedinstance() {
		if (sharedInstance == null) {
			sharedInstance = new NoncheckingBitSetPool();
		}
		return sharedInstance;
	}

	@Override
	protected BitSet createNewObject() {
		return new BitSet();
	}

	@Override
	protected void resetObject(BitSet object) {
		object.clear();
	}
}
