package fi.dalviria.pe.fast.orchestrationtools.utilities.math;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Offers methods to generate lists of sequences
 * 
 *
 */
public class ListGenerator {
	
	/**
	 * Returns array of numbers [0..base-1]
	 * Each set index is calculated with divisor
	 * that is power of the base. Unless repetition is
	 * allowed, null is returned if a number appears twice.
	 * 
	 * Size of the array is determined by setLength
	 * @param value
	 * @param base
	 * @param setLength
	 * @return
	 */
	private static int[] getSet(int value, int base, int setLength, boolean allowRepetition, int[] storage){
		
		int[] set = null;
		
		// Values past base^setLength - 1 need more digits than setLength and are rejected.
		if(value > Math.pow(base, setLength)-1)
			return null;
	
		set = storage;
		// The caller's array is reused when large enough, so a returned set may be overwritten by
		// the next call that passes the same storage.
		if(set == null || set.length < setLength)
			set = new int[setLength];
		boolean[] picked = new boolean[base];
		
		int remainder = value;
		
		// Value is read as setLength digits in the given base, most significant first; base 3,
		// length 2, value 5 gives [1, 2].
		for(int i=0; i < setLength; i++){
			int indexBase = (int)Math.pow(base, setLength-i-1);
			int indexValue = remainder / indexBase;
			// Without repetition a repeated digit rejects the whole value, so only permutations of
			// distinct indices survive.
			if(picked[indexValue] && !allowRepetition)
				return null;
			else {
				remainder %= indexBase;
				set[i] = indexValue;
				picked[indexValue] = true;
			}
		}
		
		return set;
	}
	
	public static <T> List<List<T>> getUniqueSequences(List<T> values, int setLength){
		
		int valueMax = 0;
		List<List<T>> sets = new ArrayList<List<T>>();
		int base = values.size();
		int i,j;
		
		// calculate maximum value that can be used to determine
		// an unique value combination
		for(i = 0; i < setLength; i++){
			// The sum of (base-1)*base^i equals base^setLength - 1, the largest value of setLength
			// digits; base 3, length 2 gives 2 + 6 = 8.
			valueMax += ((base-1) * Math.pow(base, i));
		}
		
		// Every value up to valueMax is tried and those with repeated indices are dropped, so the
		// work grows as base^setLength.
		for(i = 0; i <= valueMax; i++){
			
			int[] set = getSet(i, base, setLength, false, null);
			
			List<T> result = new ArrayList<T>(setLength);
			
			if(set != null){
				for(j=0; j < set.length; j++){
					int index = set[j];
					result.add(values.get(index));
				}
				sets.add(result);
			}
			
		}
		
		return sets;
	}
	
	/**
	 * Returns a list of unique index sets of length setSize. Selected
	 * indexes can not repeat.
	 * @param size Size of initial sequence
	 * @param setSize Length of the index sets
	 * @return
	 */
	public static List<int[]> getUniqueIndexSets(int size, int setSize){
		return getUniqueIndexSets(size, setSize, false);
	}
	
	/**
	 * Returns a list of unique index sets of length setSize.
	 * @param size
	 * @param setSize
	 * @param allowRepetition Should already selected indexes be allowed to repeat in the set
	 * @return
	 */
	public static List<int[]> getUniqueIndexSets(int size, int setSize, boolean allowRepetition){
		
		List<int[]> sets = new ArrayList<int[]>();
		int valueMax = 0;
		int i;
		
		// calculate maximum value that can be used to determine
		// an unique value combination
		for(i = 0; i < setSize; i++){
			valueMax += ((size-1) * Math.pow(size, i));
		}
		
		for(i=0; i <= valueMax; i++){
			int[] set = getSet(i, size, setSize, allowRepetition, null);
			if(set != null)
				sets.add(set);
		}
		
		return sets;
	}
	
	/**
	 * Returns an iterator generating sets from index range [0, upperBound) of the length of setSize
	 * @param upperBound
	 * @param setSize
	 * @return
	 */
	public static Iterator<int[]> getUniqueSequenceIterator(int upperBound, int setSize){
		return getUniqueSequenceIterator(upperBound, setSize, false);
	}
	
	/**
	 * Returns an iterator generating sets from index range [0, upperBound) of the length of setSize
	 * @param upperBound
	 * @param setSize
	 * @param allowRepetition Should already selected indexes be allowed to repeat in the set
	 * @return
	 */
	public static Iterator<int[]> getUniqueSequenceIterator(int upperBound, int setSize, boolean allowRepetition){
		return new UniqueIndexSetIterator(upperBound, setSize, allowRepetition);
	}
	
	/**
	 * Returns an iterator generating unique sequences.
	 * @param upperBounds Array containing the exclusive upper bound of the index for each item
	 * @return
	 */
	public static Iterator<int[]> getUniqueSequenceIterator(int[] upperBounds) {
		return new UniqueSequenceIterator(upperBounds);
	}
	
	private static class UniqueIndexSetIterator implements Iterator<int[]>{

		private int value;
		private int maxValue;
		private int size;
		private int setLength;
		private int[] currentSet, nextSet;
		private boolean allowRepetition;
		
		public UniqueIndexSetIterator(int upperBound, int setLength, boolean allowRepetition) {
			this.size = upperBound;
			this.setLength = setLength;
			this.allowRepetition = allowRepetition;
			
			for(int i = 0; i < setLength; i++){
				maxValue += ((upperBound-1) * Math.pow(upperBound, i));
			}
			
			findNextSet();
		}

		@Override
		public boolean hasNext() {
			return nextSet != null;
		}

		@Override
		public int[] next() {
			// The two buffers swap so the returned array is not the one findNextSet fills next; it
			// stays valid until the call after next.
			int[] temp = currentSet;
			currentSet = nextSet;
			nextSet = temp;
			findNextSet();
			return currentSet;
		}
		
		
		private void findNextSet(){
			
			if(nextSet == null)
				nextSet = new int[setLength];
			
			int[] set = null;
			while(value <= maxValue){
				set = getSet(value, size, setLength, allowRepetition, nextSet);
				value++;
				if(set != null)
					break;
			}
			// Null once the values are used up, which makes hasNext false.
			nextSet = set;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException("remove() not supported");
		}
		
	}
	
	private static class UniqueSequenceIterator implements Iterator<int[]>{
		
		private int[] sequence;
		int[] repeats;
		private int[] upperBounds;
		int round;
		int numRounds = 1;

		public UniqueSequenceIterator(int[] upperBounds) {
			this.upperBounds = upperBounds;
			this.sequence = new int[upperBounds.length];
			this.repeats = new int[upperBounds.length];
			
			for(int i=0; i < upperBounds.length; i++){
				// numRounds is the product of all bounds; a zero bound gives no sequences at all.
				numRounds *= upperBounds[i];
				repeats[i] = 1;
				for(int j=i+1; j < upperBounds.length; j++){
					// repeats[i] is the product of the bounds after i, so position i advances once
					// every repeats[i] rounds; bounds [2, 3] give repeats [3, 1].
					repeats[i] *= upperBounds[j];
				}
			}
		}

		@Override
		public boolean hasNext() {
			return round < numRounds;
		}

		@Override
		public int[] next() {
			if(!hasNext()){
				throw new NoSuchElementException();
			}
			
			for(int i=0; i < sequence.length; i++){
				int repeatCount = repeats[i];
				// The first round returns the all-zero sequence unchanged.
				if(round > 0){
					if(round % repeatCount == 0){
						modifyNextNumber(i);
					}
				}
			}
			
			round++;

			// The same array is returned every time and changed by the next call, so callers must
			// copy it to keep it.
			return sequence;
		}
		
		/**
		 * Increments the number at index <code>index</code> in the sequence array,
		 * wrapping around to zero at its upper bound.
		 * @param index
		 */
		private void modifyNextNumber(int index){
			int newNumber = sequence[index]+1;
			if(newNumber == upperBounds[index])
				newNumber = 0;
			sequence[index] = newNumber;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}
}
