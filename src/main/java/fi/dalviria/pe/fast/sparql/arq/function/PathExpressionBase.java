package fi.dalviria.pe.fast.sparql.arq.function;

import com.hp.hpl.jena.shared.PrefixMapping;

import java.util.regex.Pattern;

/**
 * Implements the minimum level of support for the path expressions. This includes caching the regular expression and
 * prefix mapping. It also provides a means for matching paths.
 */
public abstract class PathExpressionBase implements PathExpression {
    /** The pattern used for matching the paths. */
    private Pattern pattern;
    /** The prefix mapping that will be used to resolve the QName-based nodes in the path. */
    private PrefixMapping prefixMapping;
    
    /**
     * Creates a new path expression.
     * 
     * @param prefixMapping A set of prefix mappings used to expand the prefix mapping nodes.
     */
    public PathExpressionBase(PrefixMapping prefixMapping) {
        this.prefixMapping = prefixMapping;
    }
    
    /** {@inheritDoc} */
    @Override
    public final boolean matches(String path) {
        if(pattern == null) {
            // The regular expression is compiled on first use and cached, so the expression tree
            // must not change after the first match.
            pattern = Pattern.compile(getRegularExpression(true));
        }
        
        // The whole path must match, not just a prefix; partial matching is left to
        // matchesPartially.
        return pattern.matcher(path).matches();
    }
    
    /**
     * Gets the prefix mapping used to resolve QNames to expanded URIs.
     * 
     * @return The prefix mapping resolving prefixes to their full names.
     */
    protected PrefixMapping getPrefixMapping() {
        return prefixMapping;
    }
}
