package fi.dalviria.pe.fast.orchestrationtools.utilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.WatchEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public class ObjectUtility {

	public static boolean equal(Object a, Object b) {
		// Null-safe equality: two nulls are equal, null never equals a non-null.
		return (a == b) || (a != null && a.equals(b));
	}

	/**
	 * Converts a BitSet to an int[] such that each element corresponds to one
	 * set bit's index in <code>bitSet</code>.
	 * 
	 * @param bitSet
	 * @return
	 */
	public static int[] bitSetToIntArray(BitSet bitSet) {
		int[] array = new int[bitSet.cardinality()];
		int index = 0;
		// Indexes come out ascending, e.g. bits {1,4,7} give [1, 4, 7].
		for (int i = bitSet.nextSetBit(0); i >= 0; i = bitSet.nextSetBit(i + 1)) array[index++] = i;
		return array;
	}

	/**
	 * Tells whether a set of array objects and <code>bitset</code>'s elements
	 * have any common elements.
	 * 
	 * @param array
	 * @param bitset
	 * @return true iff there is at least one of <code>bitset</code>'s elements
	 *         contained in <code>array</code>.
	 */
	public static boolean intersects(int[] array, BitSet bitset) {
		for (int i = 0; i < array.length; i++)
			if (bitset.get(array[i])) return true;
		return false;
	}

	/**
	 * Or operation for bitset and array of integers
	 * 
	 * @param bitset
	 * @param array
	 */
	public static void or(BitSet bitset, int[] array) {
		// Each element is boxed and unboxed; negatives make set throw, possibly after earlier bits
		// were set.
		for (Integer i : array) {
			bitset.set(i);
		}
	}
	
	/**
	 * Determines whether or not <code>superset</code> contains every bit set in <code>subset</code>. 
	 * @param superset
	 * @param subset 
	 * @return true iff every bit in <code>subset</code> is also set in <code>superset</code>
	 */
	public static boolean isSuperSet(BitSet superset, BitSet subset) {
		// An empty subset is contained in every set, so this returns true.
		for (int proposition=subset.nextSetBit(0);proposition>=0;proposition=subset.nextSetBit(proposition+1)) {
			if (!superset.get(proposition)) return false;
		}
		
		return true;
	}

	/**
	 * Reports whether or not <code>subSet</code> is a subset of
	 * <code>superSet</code>
	 * 
	 * @param subSet
	 * @param superSet
	 * @return
	 */
	public static boolean isSubSet(int[] subSet, BitSet superSet) {
		for (int i = 0; i < subSet.length; i++) {
			// An empty array counts as a subset.
			if (!superSet.get(subSet[i])) return false;
		}
		return true;
	}

	/**
	 * And not operation for bitset and array of integers
	 * 
	 * @param bitset
	 * @param array
	 */
	public static void andNot(BitSet bitset, int[] array) {
		for (Integer i : array) {
			// The get check is redundant with clear but keeps behavior identical; negatives throw.
			if (bitset.get(i)) bitset.clear(i);

		}
	}

	public static int[] concatenate(int[] array1, int[] array2) {
		int[] result = new int[array1.length + array2.length];
		System.arraycopy(array1, 0, result, 0, array1.length);
		System.arraycopy(array2, 0, result, array1.length, array2.length);
		return result;
	}
	
	public static Object[] concatenate(Object[] array1, Object[] array2) {
		Object[] result = new Object[array1.length + array2.length];
		System.arraycopy(array1, 0, result, 0, array1.length);
		System.arraycopy(array2, 0, result, array1.length, array2.length);
		return result;
	}

	public static boolean contains(Iterator<?> iterator, Object searchedItem) {
		while (iterator.hasNext()) {
			Object next = iterator.next();
			if (equal(next, searchedItem)) return true;
		}
		return false;
	}

	public static <T> List<T> convertToList(Iterator<T> iterator) {
		List<T> list = new ArrayList<>();
		convertToList(iterator, list);
		return list;
	}

	public static <T extends X, X> void convertToList(Iterator<T> iterator, List<X> list) {
		while (iterator.hasNext()) {
			list.add(iterator.next());
		}
	}

	public static byte[] readBytes(InputStream stream) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int byteCount = 0;
		// read returns -1 only at end of stream, so zero-length reads loop again. A read failure
		// is reported to the caller instead of returning partial bytes.
		while ((byteCount = stream.read(buffer)) >= 0) {
			output.write(buffer, 0, byteCount);
		}
		return output.toByteArray();
	}

	/**
	 * Tells if a sorted array arr1 intersects a sorted array arr2.
	 * @param arr1
	 * @param arr2
	 * @return
	 */
	public static boolean intersects(int[] arr1, int[] arr2) {
		for (int i = 0; i < arr1.length; i++) {
			// Requires arr2 to be sorted ascending; arr1 need not be, so only arr2's order
			// matters.
			int result = Arrays.binarySearch(arr2, arr1[i]);
			if (result >= 0) return true;
		}
		return false;
	}

	 /** Returns an ImageIcon, or null if the path was invalid. */
    public static Icon createImageIcon(String iconPath, Class<?> clazz) {
        URL url = clazz.getResource(iconPath);
        if (url != null) {
            // Resource lookup is relative to clazz unless iconPath starts with a slash.
            return new ImageIcon(url);
        } else {
            System.err.println("Unable to find file '" + iconPath + "'!");
            return null;
        }
    }
    
    public static <T> WatchEvent<T> castWatchEvent(WatchEvent<?> event) {
    	// Unchecked: a wrong T fails only later, where context() is used as T.
    	@SuppressWarnings("unchecked")
		WatchEvent<T> result = (WatchEvent<T>) event;
    	return result;
    }
    /**
     * Returns a string array of image formats as registered in {@link ImageIO} sorted in alphabetical order in lowercase. 
     * @return
     */
    public static String[] getImageFormatNames() {    	
    	String[] names = ImageIO.getWriterFormatNames();
    	Set<String> sortedNames = new TreeSet<>();
    	for (String name: names) {
    		// The TreeSet both sorts and drops duplicates that differ only in case, e.g. JPG and
    		// jpg become one jpg.
    		sortedNames.add(name.toLowerCase());
    	}
    	return sortedNames.toArray(new String[0]);
    }
}
