/*
 * Pools int arrays of a fixed length, filled with a configured cell value; with no arguments the
 * length is 3 and the value 0. Released arrays are refilled with that value before being pooled
 * again.
 */
package fi.dalviria.pe.fast.orchestrationtools.utilities;

import java.util.Arrays;

public class IntArrayPool extends AbstractNoncheckingObjectPool<int[]> {

	private static final int DEFAULT_CAPACITY = 3;
	private static final int DEFAULT_VALUE = 0;

	private int defaultArrayCapacity;
	private int defaultCellValue;

	public IntArrayPool() {
		this(DEFAULT_CAPACITY, DEFAULT_VALUE);
	}

	public IntArrayPool(int defaultArrayCapacity) {
		this(defaultArrayCapacity, DEFAULT_VALUE);
	}

	public IntArrayPool(int defaultArrayCapacity, int defaultCellValue) {
		this.defaultArrayCapacity = defaultArrayCapacity;
		this.defaultCellValue = defaultCellValue;
	}

	@Override
	protected int[] createNewObject() {
		int[] object = new int[defaultArrayCapacity];
		// New Java arrays already hold zeros, so filling is needed only for a non-zero cell value.
		if (defaultCellValue != DEFAULT_VALUE) {
			resetObject(object);
		}
		return object;
	}

	@Override
	protected void resetObject(int[] object) {
		Arrays.fill(object, defaultCellValue);
	}

}
