package fi.dalviria.pe.movida.util;

/**
 * Class for holding a set of integer numbers with float weights.
 */
public class FloatWeightNumberSet extends NumberSet {

	/**
	 * weights[i] belongs to the number at index i of the parent storage, so both arrays have to be
	 * shifted together.
	 */
	private float[] weights;
	
	public FloatWeightNumberSet(int capacity) {
		super(capacity);
		weights = new float[capacity];
	}

	public FloatWeightNumberSet(float[] weightsArr) {
		this(weightsArr.length);
		for(int i = 0; i<weightsArr.length; i++) {
			// Only weights above zero are stored, and index i itself is used as the number; for
			// example {0, 2.5, 0} gives the set {1} with weight 2.5.
			if(weightsArr[i] > 0) {
				this.uncheckedAdd(i, weightsArr[i]);
			}
		}
	}

	public FloatWeightNumberSet(FloatWeightNumberSet source) {
		super(source);
		this.weights = new float[super.capacity()];
		// Only the first size() weights are copied; slots beyond size are not meaningful.
		System.arraycopy(source.weights, 0, this.weights, 0, this.size());
	}

	public float getWeight(int index) {
		return this.weights[index];
	}

	/**
	 * Return the weight of a certain number.
	 * When the number is not in the set, return 0
	 */
	public float getWeightOfNumber(int num) {
		float weight = 0;
		for(int i = 0; i<this.size(); i++) {
			if(super.get(i) == num) {
				weight = this.getWeight(i);
				break;
			}
		}
		return weight;
	}

	/**
	 * This writes to the last added slot, so it is only meaningful right after an add; on an empty
	 * set it throws.
	 */
	public void setWeight(float weight) {
		this.weights[this.size() - 1] = weight;
	}

	public void add(int num, float weight) {
		if(weight!= 0 && super.add(num)) {
			this.weights[this.size() - 1] = weight;
		}
	}

	/**
	 * A zero weight removes the number when it is present and does nothing when it is absent, so
	 * stored weights are never zero.
	 */
	public void set(int num, float weight) {
		// set it into the vector only when weight is non-zero
		int index = this.indexOf(num);
		if(index != NOT_FOUND) {
			if(weight != 0) {
				this.weights[index] = weight;
			} else {
				// Remove zero weight places
				if(weight == 0) {
					this.removeNumberAt(index);	
				}
			}
		} else {
			this.add(num, weight);
		}	
	}

	@Override
	public void removeNumberAt(int index) {
		// Number of elements after the removed one
		int numsLeft = this.size() - (index + 1);
		super.removeNumberAt(index);
		System.arraycopy(weights, index + 1, weights, index, numsLeft);
	}
		
	public void uncheckedAdd(int num, float weight) {
		super.uncheckedAdd(num);
		this.setWeight(weight);
	}
	
	public String toString() {
		String str = "(";
		for(int i = 0; i<this.capacity(); i++) {
			// This walks every number from 0 to capacity-1 and prints its weight cut to an int,
			// with 0 for absent numbers; it does not list the stored entries.
			str += (int) this.getWeightOfNumber(i);
			if(i < this.capacity() - 1) {
				str += " ";
			}
		}
		return str + ")";
	}
	
	public boolean equals(Object o) {
		boolean eq = o != null && o instanceof FloatWeightNumberSet;
		if(eq) {
			FloatWeightNumberSet weightSet = (FloatWeightNumberSet) o;
			// Order matters: the same numbers added in a different order compare as unequal.
			// hashCode is not overridden.
			eq = this.capacity() == weightSet.capacity() && this.size() == weightSet.size();
			for(int i = 0; i<this.size() && eq; i++) {
				eq = this.get(i) == weightSet.get(i) && this.getWeight(i) == weightSet.getWeight(i);
			}
		}
		return eq;
	}
}
