package fi.dalviria.pe.movida.util;

import java.util.TreeSet;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class for doing all possible pickings from a sorted vector of n TreeSets and 
 * returning a vector with all possible union-sets unmatched by previous tuples and
 * valid (keeping in mind the relation between the TreeSets: whether or not they are distinct)
 */
public class Bin<E> {
	private final static Logger logger = Logger.getLogger("Bin");


	/**
	 * A Vector holding all elements belonging to this Bin
	 */
	private Vector<E> elements = new Vector<E>();
	
	/**
	 * Bins that have at least one element in common with this bin
	 */
	private Vector<Bin> sharedBins = new Vector<Bin>();
	
	/**
	 * The index pointing to the next element that will be picked
	 */
	private int pickIndex = -1;
	
	/**
	 * Bin that is next in the succession that will get used only after this bin has been fully picked<br>
	 * !!! Notice, objects of this class are used both to form the single bins and
	 * form the list of these elements!
	 */
	private Bin nextBin;

	/**
	 * Holds information on whether this bin has been fully picked..
	 */
	private boolean fullyPicked;
	
	static {
		logger.setLevel(Level.OFF);
	}
	
	public Bin(){}

	/**
	 * Create a list of bins from a Vector of TreeSets
	 */
	public Bin(Vector<TreeSet<E>> treeSets) {
		TreeSet<E> nextLargest;
		// if empty, do nothing
		while(!treeSets.isEmpty()) {
			// Take the first largest TreeSet from vector and use its elements in this bin
			nextLargest = null;
			for(TreeSet<E> set : treeSets) {
				// The strict comparison keeps the earliest set when several have the same size.
				if(nextLargest == null || nextLargest.size() < set.size()) {
					nextLargest = set;
				}
			}
			treeSets.remove(nextLargest);
			this.setElements(new Vector<E>(nextLargest));
			// The remaining sets form the following bins
			if(!treeSets.isEmpty()) {
				this.setNextBin(new Bin<E>(treeSets));
			}
		}
		// The nested constructors call findSharedBins as well, so inner bins get their shared
		// links more than once and duplicates can end up in sharedBins.
		findSharedBins();
	}

	public boolean isEmpty() {
		return this.elements.isEmpty();
	}
	
	/**
	 * elements-vector getter
	 */
	public Vector<E> getElements() {
		return elements;
	}

	/**
	 * elements-vector setter
	 */
	public void setElements(Vector<E> elements) {
		this.elements = elements;
	}
	
	/**
	 * pickIndex getter
	 */
	public int getPickIndex() {
		return pickIndex;
	}

	/**
	 * pickIndex setter
	 */
	public void setPickIndex(int pickIndex) {
		this.pickIndex = pickIndex;
	}

	/**
	 * nextBin getter
	 */
	public Bin getNextBin() {
		return nextBin;
	}

	/**
	 * nextBin setter
	 */
	public void setNextBin(Bin nextBin) {
		this.nextBin = nextBin;
	}

	/**
	 * fullyPicked getter
	 */
	public boolean isFullyPicked() {
		return fullyPicked;
	}

	/**
	 * fullyPicked setter
	 */
	public void setFullyPicked(boolean fullyPicked) {
		this.fullyPicked = fullyPicked;
	}

	/**
	 * The first call on a fresh bin only moves pickIndex from -1 to 0 and adds nothing. After
	 * that, each call adds this bin's current element and moves on to the next element only once
	 * every later bin is fully picked, much like an odometer.
	 */
	protected void pick(Vector<E> pickedNums) {
		if(!fullyPicked) {
			// No picks yet
			if(pickIndex == -1) {
				pickIndex++;	
			} else {
				// Do the picks first
				Object obj = elements.elementAt(pickIndex);
				// Add if it's not there yet
				if(!pickedNums.contains(obj)) {
					pickedNums.addElement((E) obj);
				}
				// If next bins are fully picked, move on.
				// The next bins are restarted, therefore their index is set to -1..
				// Recursive loop starts invoked from this and goes forward to every next bin,
				// the graph is very similar to cons list.
				if(allNextFullyPicked()) {
					pickIndex++;
					resetAllNextBins();
				}
				// If the index overlaps, this bin is fully picked
				if(pickIndex >= elements.size()) {
					fullyPicked = true;
				}
			}
			
		}
		// Go forward when necessary..
		if(getNextBin() != null && !allNextFullyPicked()) {
			getNextBin().pick(pickedNums);
		}
	}
	
	
	/**
	 * This keeps going until startBin and every bin after it are fully picked. A pick is dropped
	 * when it contains, or is contained in, an earlier tuple, or when isValidTuple rejects it.
	 */
	public Vector<Vector<E>> pickAllTuples(Bin startBin) {
		Vector<Vector<E>> combinations = new Vector<Vector<E>>();
		logger.info("Picking all tuples from " + this);
		while(!startBin.allNextFullyPicked() || !startBin.isFullyPicked()) {
			Vector<E> pickedNums = new Vector<E>();
			startBin.pick(pickedNums);
			if(!hasTuple(combinations, pickedNums) && isValidTuple(pickedNums)) {
				combinations.add(pickedNums);
			}
		}
		logger.info("picked " + combinations.size() + " tuples");
		return combinations;
	}
		
	/**
	 * Checks whether the picks form a valid tuple for this bin and all bins after it
	 */
	private boolean isValidTuple(Vector<E> picks) {
		// Initially none elements found, if two is reached, quit immediately
		int oneElemFound = 0;
		// Check that we don't have more than one single number of this bin
		for(E num : picks) {
			for(E elem : elements) {
				if(num.equals(elem)) {
					// more than one number
					if(++oneElemFound > 1) {
						return false;
					}
				}
			}
		}
		// A shared bin containing all elements of this bin counts as a found number
		if(oneElemFound == 0) {
			for(Bin<E> bin : sharedBins) {
				if(bin.elements.containsAll(elements)){
					oneElemFound = 1;
					break;
				}
			}
		}
		// Check that we have at least one single number from every shared bin
		if(oneElemFound == 0) {
			boolean containedNum;
			for(Bin<E> bin : sharedBins) {
				containedNum = false;
				for(E num : picks) {
					if(bin.elements.contains(num)) {
						oneElemFound++;
						containedNum = true;
						break;
					}
				}
				if(!containedNum) {
					return false;
				}
			}
			if(oneElemFound != sharedBins.size()) {
				return false;
			}
		}
		// Nothing found for this bin
		if(oneElemFound == 0) {
			return false;
		}
		// if everything has been ok this far, go enquire to next bin...
		return getNextBin() == null || getNextBin().isValidTuple(picks);
	}
	
	
	/**
	 * Subset is tested in both directions, so for example {1,2} blocks a later {1,2,3} as well as
	 * {1}.
	 */
	private boolean hasTuple(Vector<Vector<E>> combinations, Vector<E> pickedNums) {
		for(Vector<E> tuple : combinations) {
			if(tuple.containsAll(pickedNums) || pickedNums.containsAll(tuple)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Tells whether there is a next bin in the succession
	 */
	public boolean hasNext() {
		return nextBin != null;
	}
	
	/**
	 * Set all fullyPicked-flags to false and pick indices to 0..
	 */
	public void resetNextFlags() {
		fullyPicked = false;
		pickIndex = 0;
		if(this.getNextBin() != null) {
			getNextBin().resetNextFlags();
		}
	}
	
	private boolean allNextFullyPicked() {
		if(getNextBin() == null) {
			return true;
		}
		return getNextBin().allNextFullyPicked() && getNextBin().isFullyPicked();
	}

	private void resetAllNextBins() {
		if(getNextBin() == null) {
			return;
		}
		getNextBin().setPickIndex(-1);
		getNextBin().setFullyPicked(false);
		getNextBin().resetAllNextBins();
	}

	/**
	 * sharedBins getter
	 */
	public Vector<Bin> getSharedBins() {
		return sharedBins;
	}

	/**
	 * sharedBins setter
	 */
	public void setSharedBins(Vector<Bin> sharedBins) {
		this.sharedBins = sharedBins;
	}

	/**
	 * Checks whether there are elements that both bins have
	 * @param bin
	 */
	private void checkIfShared(Bin bin) {
		Vector binElemVec = bin.getElements();
		for(E elem : this.elements) {
			if(binElemVec.contains(elem)) {
				this.sharedBins.add(bin);
				bin.sharedBins.add(this);
				// Bins won't have anything new after this..
				return;
			}
		}
	}

	/**
	 * When succession of elements is set, from them the shared bins are made.
	 */
	public void findSharedBins() {
		Bin bin = getNextBin();
		while(bin != null) {
			this.checkIfShared(bin);
			bin = bin.getNextBin();
		}
		if(this.hasNext()) {
			nextBin.findSharedBins();
		}
	}
	
	public int length() {
		int length = 0;
		Bin bin = this;
		while(bin != null) {
			length++;
			bin = bin.getNextBin();
		}
		return length;
	}

	public String toString() {
		String str = "(";
		int oldSize = this.elements.size();
		boolean first = true;
		for(E element : elements) {
			if(!first) {
				str += " ";
			}
			first = false;
			str += element.toString();
		}
		str += ")";
		if(hasNext()) {
			str += " -> " + nextBin.toString();
		}
		return str;
	}


	/**
	 * Main for testing
	 */
	public static void main (String args[]) {
		Vector<TreeSet<Integer>> sets = new Vector<TreeSet<Integer>>();
		TreeSet<Integer> set1 = new TreeSet<Integer>();
		for(int i = 1; i<6; i++) {
			set1.add(i);
		}
		sets.add(set1);
		Bin<Integer> s = new Bin<Integer>(sets);
		System.out.println("The bin's contents: " + s);
		for(Vector<Integer> nums : s.pickAllTuples(s)) {
			System.out.println("Got " + nums);
		}
	}
	
}
