package fi.dalviria.pe.movida.util;

import java.util.Vector;

public class NumberSet {

	/**
	 * This is public and not final, so any code can change the sentinel value that every search
	 * returns.
	 */
	public static int NOT_FOUND = -1;

	/**
	 * Only the first size entries of storage are valid. There is no growth, so adding beyond the
	 * capacity throws ArrayIndexOutOfBoundsException.
	 */
	private int[] storage;
	private int size;

	public NumberSet(int capacity) {
		this.storage = new int[capacity];
	}

	public NumberSet(NumberSet source) {
		this(source.storage.length);
		this.size = source.size();
		System.arraycopy(source.storage, 0, this.storage, 0, this.size());
	}

	public int capacity() {
		return this.storage.length;
	}
	
	public int size() {
		return this.size;
	}

	public int get(int i) {
		return this.storage[i];
	}
	
	public boolean add(int num) {
		boolean success = !this.contains(num);
		if(success) {
			this.uncheckedAdd(num);
		}
		return success;
	}
	
	public void removeNumberAt(int index) {
		// Number of elements after the removed one
		int numsLeft = this.size()- (index + 1);
		System.arraycopy(this.storage, index + 1, this.storage, index, numsLeft);
		this.size--;
	}
	
	/**
	 * There is no duplicate check; add(int) is the method that keeps values unique.
	 */
	public void uncheckedAdd(int num) {
		this.storage[this.size] = num;
		this.size++;
	}

	/**
	 * Duplicates in contents are kept as they are, and a null element throws when it is unboxed.
	 */
	public void setContents(Vector<Integer> contents) {
		this.clear();
		for(int i = 0; i<contents.size(); i++) {
			this.uncheckedAdd(contents.get(i));
		}	
	}
	
	public void setContents(NumberSet source) {
		this.clear();
		System.arraycopy(source.storage, 0, this.storage, 0, source.size);
		this.size = source.size;
	}

	
	/**
	 * This is stored in a's order. this must be a different object from a and b, because clear()
	 * would empty them first.
	 */
	public void intersect(NumberSet a, NumberSet b) {
		this.clear();
		int aContent;
		for(int i = 0; i<a.size(); i++) {
			aContent = a.get(i);
			if(b.contains(aContent)) {
				this.uncheckedAdd(aContent);
			}
		}
	}

	public boolean contains(int i) {
		return this.indexOf(i) != NOT_FOUND;
	}

	protected int indexOf(int i) {
		// A linear scan is used because the numbers are kept in insertion order, not sorted.
		return NumberSet.linearSearch(i, this.storage, 0, this.size() - 1);
	}

	public void clear() {
		this.size = 0;
	}
	
	public Vector<Integer> getContents() {
		Vector<Integer> contents = new Vector<Integer>();
		for(int i = 0; i<this.size(); i++) {
			contents.add(this.get(i));
		}
		return contents;
	}
	
	public boolean isEmpty() {
		return this.size == 0;
	}
	
	public String toString() {
		String str = "(";
		for(int i= 0; i<this.size(); i++) {
			str += this.get(i);
			if(i < this.size() -1) {
				str += " ";
			}
		}
		return str + ")";			
	}
	
	private boolean isSorted() {
		boolean sorted = true;
		for(int i= 0; i<(this.size()-1) && sorted; i++) {
			sorted = (this.storage[i] < this.storage[i+1]) ? true : false;
		}
		return sorted;
	}
		
	/**
	 * A linear search performed on numbers<br>
	 * If the number is not found, NOT_FOUND is returned,
	 * otherwise the index of the number in the array is returned.
	 * NOTE: Not to be used unless the array is proved to be unsorted, otherwise
	 * binarySearch(...) is more efficient.
	 * @param what	What element is looked for
	 * @param where	The array from which the element is searched
	 * @param from	From which place the search will start
	 * @param to	At which point the search will stop if element is not found
	 */
	public static int linearSearch(int what, int where[], int from, int to) {
		int result = NOT_FOUND;
		int i = from;
		// to is inclusive; with an empty set, to is -1 and the loop does not run.
		while(i <= to && result == NOT_FOUND) {
			if(where[i] == what) {
				result = i; 
			}
			i++;
		}
		return result;
	}

	/**
	 * A binarySearch performed on numbers.<br>
	 * NOTE: In order to work properly, the array must be sorted using some conventional
	 * sorting method included in java.util.Arrays class.
	 * @param what	What element is looked for
	 * @param where	The array from which the element is searched
	 * @param from	From which place the search will start
	 * @param to	At which point the search will stop if element is not found
	 */
	public static int binarySearch(int what, int where[], int from, int to) {
		int result = NOT_FOUND;
		int first = from;
		int last = to;
		int piv;
		while(first <= last && result == NOT_FOUND) {
			// to is inclusive. Given a sorted array such as {1,9,15}, searching for 9 checks index
			// 1 first.
			piv = (first + last) / 2;
			if(where[piv] < what){
				first = piv + 1;
			} else if (where[piv] > what) {
				last = piv - 1;
			} else {
				result = piv;
			}
		}
		return result;
	}

	
	public static void main (String args[]) {
		int i = NumberSet.NOT_FOUND;
		int[] nums = {1, 9, 15, 21, 34, 89};
		int num = 89;
		// to is inclusive here, so passing nums.length goes one past the end; 89 is found before
		// that index is reached.
		i = NumberSet.binarySearch(num, nums, 0, nums.length);
		System.out.println("Index of " + num + " is " + i);
	}
	
}
