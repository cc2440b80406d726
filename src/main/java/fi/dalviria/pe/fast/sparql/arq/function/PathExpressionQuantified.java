package fi.dalviria.pe.fast.sparql.arq.function;

import com.hp.hpl.jena.shared.PrefixMapping;

/**
 * A base class for logic elements that quantify the occurrences of an expression.
 */
public abstract class PathExpressionQuantified extends PathExpressionBase {
    /** The expression of which the ocurrences are quantified. */
    private PathExpression expression; 
    
    /**
     * Creates a new quantifier.
     * 
     * @param expression The expression that has the number of occurences described by this expression.
     * @param prefixMapping A set of prefix mappings used to expand the prefix mapping nodes.
     */
    public PathExpressionQuantified(PathExpression expression, PrefixMapping prefixMapping) {
        super(prefixMapping);
        
        this.expression = expression;
    }
    
    /**
     * Gets the quantified expression.
     * 
     * @return The expression that is quantified.
     */
    protected PathExpression getExpression() {
        return expression;
    }
    
    /** {@inheritDoc} */
    @Override
    public boolean matchesPartially(String path) {
        // If the whole path or a prefix of one occurrence matches, the path can still grow into a
        // match.
        if(matches(path) || expression.matchesPartially(path)) return true;
        
        // Test every possible sub-path.
        for(int i=path.lastIndexOf(PathExpression.SEGMENT_SEPARATOR); i>0;
                i=path.lastIndexOf(PathExpression.SEGMENT_SEPARATOR, i-1)) {
            
            String path1 = path.substring(0, i);
            String path2 = path.substring(i + PathExpression.SEGMENT_SEPARATOR.length());
            
            if(matches(path1) && matchesPartially(path2)) return true;
        }
        
        return false;
    }
}
