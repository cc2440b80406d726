package fi.dalviria.pe.fast.sparql.arq.function;

import com.hp.hpl.jena.shared.PrefixMapping;

/**
 * Matches the given pattern one or more times.
 */
public class OneOrMore extends PathExpressionQuantified {
    /**
     * Creates a new quantifier.
     * 
     * @param expression The expression that has the number of occurences described by this expression.
     * @param prefixMapping A set of prefix mappings used to expand the prefix mapping nodes.
     */
    public OneOrMore(PathExpression expression, PrefixMapping prefixMapping) {
        super(expression, prefixMapping);
    }
    
    /** {@inheritDoc} */
    @Override
    public String getRegularExpression(boolean isTopLevel) {
        // A+ becomes A(/A)*: one required occurrence, then zero or more further occurrences, each
        // preceded by the separator.
        StringBuilder builder = new StringBuilder();
        // The inner expression is rendered as top level, so the only grouping added here is around
        // the repeated part.
        builder.append(getExpression().getRegularExpression(true));
        builder.append("(");
        builder.append(SEGMENT_SEPARATOR);
        builder.append(getExpression().getRegularExpression(true));
        builder.append(")");
        builder.append(ZERO_OR_MORE);
        return builder.toString();
    }
}
