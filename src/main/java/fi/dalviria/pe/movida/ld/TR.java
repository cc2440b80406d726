package fi.dalviria.pe.movida.ld;

/**
 * This interface shall be implemented by the datastructures
 * that support TR-register.
 * 
 */
public interface TR {
    /**
     * Implementations with no registers return -1.
     */
    public int getTR(int index);
    public void setTRs(int[] trs);
}
