/*
 * Turns a two-step path into a regular expression that joins the left and right parts with a
 * slash. A path counts as a partial match when the whole sequence or the left part alone matches
 * it.
 */
package fi.dalviria.pe.fast.sparql.arq.function;

import com.hp.hpl.jena.shared.PrefixMapping;

/**
 * Represents a sequence in a path.
 */
public class Sequence extends PathExpressionBase {

    private PathExpression left;
    private PathExpression right;

    // Constructors.
    /**
     * Initializes a sequence.
     * @param left
     * @param right
     * @param prefixMapping
     */
    public Sequence( PathExpression left, PathExpression right, PrefixMapping prefixMapping ) {
        super( prefixMapping );

        this.left = left;
        this.right = right;
    }

    // Inherited methods.
    @Override
    public String getRegularExpression( boolean isTopLevel ) {
        StringBuilder builder = new StringBuilder();
        // Each escaped bracket matches a literal parenthesis. "+" requires at least one, and the
        // top-level "*" lets it be absent, e.g. left a and right b give \(*a/b\)* at top level and
        // \(+a/b\)+ nested.
        String bracketQuantifier = "+";

        if( isTopLevel ) {
            bracketQuantifier = "*";
        }

        builder.append( "\\" );
        builder.append( "(" );
        builder.append( bracketQuantifier );

        builder.append( left.getRegularExpression( true ) );

        builder.append( "/" );

        builder.append( right.getRegularExpression( true ) );

        builder.append( "\\" );
        builder.append( ")" );
        builder.append( bracketQuantifier );

        return builder.toString();
    }

    @Override
    public boolean matchesPartially( String path ) {
        // A path that only the left part matches still counts as partial.
        return this.matches( path ) || left.matchesPartially( path );
    }
}
