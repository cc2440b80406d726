package fi.dalviria.pe.movida.analysis;

import java.util.Arrays;

/**
 * The clock vector of a state: for every place of the NCES the time its tokens have spent in
 * it. Places are numbered from 1, the same as in {@link Marking}.
 */
public class Clocks {

	/** The clock value of every place */
	private float clocks[];
	/** Contains the indices of the places whose clock is running */
	private int[] indices;

	/**
	 * Constructs a clock vector from an array of clock values
	 * @param clk - The clock values
	 */
	public Clocks(float[] clk) {
		// The values are copied, so this vector and the caller's array can be changed
		// independently.
		clocks = new float[clk.length];
		System.arraycopy(clk, 0, clocks, 0, clk.length);
	}

	/**
	 * Constructs a clock vector from another one
	 * @param clk - The other clock vector
	 */
	public Clocks(Clocks clk) {
		// Goes through the array constructor, so the two clock vectors never share their array.
		this(clk.clocks);
	}

	/**
	 * @return the clock values; changes to the array change this clock vector
	 */
	public float[] getClocks() {
		return clocks;
	}

	/**
	 * @param placeIndex - Index of the place, starting at 1
	 * @return the clock of the place or 0.0f if it is out of range
	 */
	public float getPlaceClock(int placeIndex) {
		float clock = 0.0f;
		// Index 0, a negative index or one past the last place gives 0.0f instead of throwing.
		if (placeIndex > 0 && placeIndex <= clocks.length) {
			clock = clocks[placeIndex - 1];
		}
		return clock;
	}

	/**
	 * Sets the clock of a place
	 * @param placeIndex - Index of the place, starting at 1
	 * @param clock - The clock value
	 */
	public void setPlaceClock(int placeIndex, float clock) {
		// Unlike getPlaceClock there is no range check: index 0 or above the number of places
		// throws ArrayIndexOutOfBoundsException.
		clocks[placeIndex - 1] = clock;
	}

	/**
	 * Calculates the indices of the places whose clock is running
	 */
	public void completeInfo() {
		// The first pass counts the running clocks so that indices is sized exactly. indices holds
		// 0-based array positions, not place numbers: clocks {0, 2.5, 0, 1} give indices {1, 3}.
		int length = 0;
		for (int i = 0; i < clocks.length; i++) {
			if (clocks[i] != 0) {
				length++;
			}
		}
		indices = new int[length];
		int j = 0;
		for (int i = 0; i < clocks.length && j < length; i++) {
			if (clocks[i] != 0) {
				indices[j++] = i;
			}
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || !(o instanceof Clocks))
			return false;
		// Only the clock values count, not indices, so calling completeInfo never changes equality
		// or the hash code.
		return Arrays.equals(clocks, ((Clocks) o).clocks);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(clocks);
	}
}
