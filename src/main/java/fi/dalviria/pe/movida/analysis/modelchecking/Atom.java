package fi.dalviria.pe.movida.analysis.modelchecking;

/**
 * A <code>Atom</code> object represents a atomic predicate,
 * which can be represented in the form 'm(p3)=2'.
 */
class Atom
{
    /**
     * a place number
     */
    private int placeNo;
    
    /**
     * a number of tokens
     */
    private float tokens;
    
    /**
     * Constructs a new <code>Atom</code> object.
     * 
     * @param placeNo number of place
     * @param tokens number of tokens
     */
    Atom(int placeNo, int tokens)
    {
        this.placeNo = placeNo;
        this.tokens = tokens;
    }
    
    /**
     * Constructs a new <code>Atom</code> object.
     * 
     * @param atomString string representation of the atom
     */
    Atom(String atomString)
    {
        // Expects the exact form "m(pN)=K": offset 3 skips "m(p", and the place number runs up to
        // the first ')'. Any other prefix or a missing ')' throws.
        placeNo = Integer.parseInt(atomString.substring(3, atomString.indexOf(')')));
        // Token count is parsed as an int, so "m(p3)=2.5" throws NumberFormatException even though
        // the field is a float.
        tokens = Integer.parseInt(atomString.substring(atomString.indexOf('=') + 1, atomString.length()));
    }
    
    /**
     * Constructs a new <code>Atom</code> object.
     * 
     * @param atom an atom
     */
    Atom(Atom atom)
    {
        // Copies by round-tripping through toString, which truncates tokens to an int; fractional
        // counts do not survive.
        this(atom.toString());
    }
    
    /**
     * Returns a place number.
     * 
     * @return a place number
     */
    public int getPlaceNo()
    {
        return placeNo;
    }
    
    /**
     * Returns the number of tokens.
     * 
     * @return the number of tokens
     */
    public float getTokens()
    {
        return tokens;
    }
    
    /**
     * hashCode is not overridden, so equal atoms may hash differently in hash-based collections.
     */
    public boolean equals(Object obj)
    {
        boolean isEqual = false;
        
        if (obj != null && obj instanceof Atom)
        {
            Atom atom = (Atom) obj;
            
            isEqual = placeNo == atom.placeNo && 
                tokens == atom.tokens;
        }
        
        return isEqual;
    }
    
    /**
     * Returns a string representation of the atom.
     * 
     * @return a string representation of the atom
     */
    public String toString()
    {
        int tokensInt = (int) tokens;
        return ("m(p" + placeNo + ")=" + tokensInt);
    }
}
