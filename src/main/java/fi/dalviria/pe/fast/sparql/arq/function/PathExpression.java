package fi.dalviria.pe.fast.sparql.arq.function;

/**
 * A complete path expression that can be used in property path matching.
 */
public interface PathExpression {
    /** The symbol representing the separation of hierarcical elements in the path. */
    public static final String SEGMENT_SEPARATOR = "/";
    
    /** Defines the opening symbol for a group. */
    public static final String GROUP_START = "(";
    /** Defines the closing symbol for a opening group. */
    public static final String GROUP_END = ")";
    /** Defines the symbol denoting a quantifier of one or more. */
    public static final String ONE_OR_MORE = "+";
    /** Defines the symbol denoting a quantifier of zero or more. */
    public static final String ZERO_OR_MORE = "*";
    
    /** Defines the opening symbol for a QName "token". */
    public static final String QNAME_START = "[";
    /** Defines the closing symbol for a QName. */
    public static final String QNAME_END = "]";

    /** The opening symbol of an URI. */
    public static final String URI_START = "<";
    /** The closing symbol of an URI. */
    public static final String URI_END = ">";
    
    /**
     * Tests whether the given path matches this expression.
     * 
     * @param path The path to match.
     * @return True if the expression matches the path, false otherwise.
     */
    public boolean matches(String path);
    
    /**
     * Tests whether the beginning of the given path matches this expression.
     * 
     * @param path The path to match.
     * @return True if the expression matches the beginning of the path, false otherwise.
     */
    public boolean matchesPartially(String path);
    
    /**
     * Gets the regular expression corresponding to this path expression elements. These can be used to match this path
     * expression against a full RDF path.
     * 
     * @param isTopLevel true if this expression is the top-level expression, false otherwise.
     * @return A regular expression corresponding to this path expression element.
     */
    public String getRegularExpression(boolean isTopLevel);
}
