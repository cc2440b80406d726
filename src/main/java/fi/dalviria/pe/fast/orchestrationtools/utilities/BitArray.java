package fi.dalviria.pe.fast.orchestrationtools.utilities;

import java.util.BitSet;

/**
 * Two dimensional BitSet.
 * 
 *
 */
public class BitArray {

	/**
	 * Rows are created lazily on the first true write; a null row reads as all false.
	 */
	private BitSet[] rows;
	private int rowCount;
	private int columnCount;

	/**
	 * Creates a <code>BitArray</code> that is <code>rows</code> x
	 * <code>columns</code> in size at the maximum.
	 * 
	 * @param rowCount
	 *            number of rows in the array
	 * @param columnCount
	 *            the maximum number of columns in the array (determines the
	 *            maximum size of an internal {@link java.util.BitSet}. See that
	 *            for more details.
	 */
	public BitArray(int rowCount, int columnCount) {
		this.rowCount = rowCount;
		this.columnCount = columnCount;
		// A negative rowCount makes this throw NegativeArraySizeException.
		rows = new BitSet[rowCount];

	}

	public boolean get(int row, int column) {
		checkBounds(row, column);
		BitSet bitRow = rows[row];
		if (bitRow == null) {
			// all elements as zeroes
			return false;
		} else {
			return bitRow.get(column);
		}
	}

	private void checkBounds(int row, int column) {
		// Column limits are enforced here, because a BitSet would otherwise grow past columnCount.
		if (row < 0 || row >= rowCount || column < 0 || column >= columnCount) {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Equivalent to {@link #set(int, int, boolean) set(row, column, true)}.
	 * 
	 * @param row
	 * @param column
	 * @return
	 */
	public boolean set(int row, int column) {
		return set(row, column, true);
	}

	/**
	 * Sets the <code>row</code>, <code>column</code> to <code>value</code>.
	 * 
	 * @param row
	 * @param column
	 * @param value
	 * @return
	 */
	public boolean set(int row, int column, boolean value) {
		checkBounds(row, column);
		boolean oldValue = false;
		BitSet bitRow = rows[row];

		// Writing false into a missing row allocates nothing and reports the old value false.
		if (bitRow == null && value) {
			bitRow = new BitSet(columnCount);
			rows[row] = bitRow;
		}
		if (bitRow != null) {
			oldValue = bitRow.get(column);
			bitRow.set(column, value);
		}

		return oldValue;
	}

	public int getCardinality() {
		int cardinality = 0;
		for (int i = 0; i < rowCount; i++) {
			BitSet row = rows[i];
			if (row != null) {
				cardinality += row.cardinality();
			}
		}
		return cardinality;
	}

	protected int getRowCount() {
		return rowCount;
	}

	protected int getColumnCount() {
		return columnCount;
	}

	public int hashCode() {
		// Empty rows are skipped so an allocated but empty row hashes the same as a null row,
		// matching equals.
		int hash = rowCount ^ columnCount;
		for (int i = 0; i < rowCount; i++) {
			BitSet row = rows[i];
			if (row != null && row.cardinality() != 0) {
				hash ^= row.hashCode();
			}
		}
		return hash;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof BitArray)) {
			return false;
		}
		BitArray other = (BitArray) obj;

		if (this.rowCount != other.rowCount || this.columnCount != other.columnCount) {
			return false;
		}

		for (int i = 0; i < rowCount; i++) {
			// A null row and an allocated row with no set bits count as equal.
			if (rows[i] == null && other.rows[i] != null && other.rows[i].cardinality() == 0
					|| rows[i] != null && rows[i].cardinality() == 0 && other.rows[i] == null) {
				// an uninitialized row equals an empty row
				continue;
			} else if (!ObjectUtility.equal(rows[i], other.rows[i])) {
				return false;
			}
		}
		return true;
	}

	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("[");
		BitSet bitSet;
		boolean first = true;
		for (int i = 0; i < rowCount; i++) {
			bitSet = rows[i];
			if (bitSet != null) {
				// Output lists set cells as {row,column}, e.g. a 2x3 array with (0,2) and (1,0)
				// set prints [{0,2}, {1,0}].
				for (int j = bitSet.nextSetBit(0); j >= 0; j = bitSet.nextSetBit(j + 1)) {
					if (!first) {
						builder.append(", ");
					}
					first = false;
					builder.append("{");
					builder.append(i);
					builder.append(",");
					builder.append(j);
					builder.append("}");
				}

			}
		}
		builder.append("]");
		return builder.toString();
	}
}
