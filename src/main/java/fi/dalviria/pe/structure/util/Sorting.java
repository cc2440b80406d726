package fi.dalviria.pe.structure.util;

import java.util.List;

/** Sorting
 * This class sorts objects in place by the length of their string form,
 * and by name (ignoring case) among equally long ones.
 *
 */
public class Sorting {


    public static void insertionSortByName(List vector) {
        String min;
        int j;
        int i;
        for (i=0; i<vector.size(); i++) {
            min = vector.get(i).toString();

            int found = i;
            for (j=i+1; j<vector.size(); j++) {
                String unity = vector.get(j).toString();
                // A shorter string always wins. When the lengths are equal, case-insensitive order
                // decides, so "b" comes before "aa". Each pass swaps the smallest remaining
                // element into place, which is O(n²) and not stable.
                if (unity.length() < min.length() || (unity.length() <= min.length()) && unity.compareToIgnoreCase(min) < 0) {
                    min = unity;
                    found = j;
                }
            }

            // swap the position of min and the element at index i
            Object temp = vector.get(i);
            vector.set(i, vector.get(found));
            vector.set(found, temp);

        }

    }




}
