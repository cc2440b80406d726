package fi.dalviria.pe.structure.util;

import java.util.Collection;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Subsets
 * This class creates all non-empty subsets of a collection
 * by counting through the bit patterns of its elements.
 *
 */
public class Subsets<E> {
    // logger of this class
    private static final Logger logger = Logger.getLogger("Subsets");

    // logging is switched off
    static {
        logger.setLevel(Level.OFF);
    }

    // variables
    private List<E> elements;

    /**
     * With n elements this holds 2^n - 1 subsets, so the size grows exponentially.
     */
    private Vector<Vector<E>> subsets = new Vector<Vector<E>>();


    public Subsets(Collection<E> c) {
        if (logger.isLoggable(Level.INFO)) {
            logger.info("Creating subsets out of "+c.size()+" elements");
        }

        // The elements are copied into a list, so that bit position i always stands for
        // elements.get(i).
        elements = new Vector<E>(c);

        // calculate
        createAllSubsets();

        if (logger.isLoggable(Level.INFO)) {
            logger.info("Created "+subsets.size()+" subsets");
        }

    }

    // get the subsets found
    public Vector<Vector<E>> getSubsets() {
        return subsets;
    }


    private boolean[] getFirstSubset(int size) {
        // the empty subset
        return new boolean[size];
    }

    /**
     * This works as a binary increment with the last index as the lowest bit. Example: [F,T,T]
     * becomes [T,F,F]. The array is changed in place and also returned.
     */
    private boolean[] getNextSubset(boolean[] cur) {
        int i = cur.length-1;
        // search for the last position with 0
        // positions with 1 are changed to 0
        while (i >=0 && cur[i]) {
            cur[i] = false;
            i--;
        }

        // check if the whole vector had 1 values: the subset including all was the last one
        if (i<0) {
            // All positions were true, so the full set was the last subset. Null ends the
            // enumeration.
            return null;
        }

        // set that position to 1
        cur[i] = true;

        return cur;
    }

    private void createNewSubset(boolean[] xorValue) {
        Vector<E> subset = new Vector<E>();
        for (int i=0; i < xorValue.length; i++) {
            if (xorValue[i]) {
                subset.add(elements.get(i));
            }
        }
        subsets.add(subset);
    }

    private void createAllSubsets() {
        // the empty subset is skipped
        boolean[] cur = getNextSubset(getFirstSubset(elements.size()));
        while (cur != null) {
            // use cur to calculate a new subset
            createNewSubset(cur);

            // get new cur value
            cur = getNextSubset(cur);
        }


    }

}
