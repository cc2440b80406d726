package fi.dalviria.pe.fast.sparql.arq.function;

import com.hp.hpl.jena.shared.PrefixMapping;

/**
 * Zero-or-more.
 */
public class ZeroOrMore extends PathExpressionQuantified {

    // Constructors.
    /**
     * Constructs Zero-or-more quantifier.
     * @param quantified
     * @param prefixMapping
     */
    public ZeroOrMore( PathExpression quantified, PrefixMapping prefixMapping ) {
        super( quantified, prefixMapping );
    }

    // Inherited methods.
    @Override
    public String getRegularExpression( boolean isTopLevel ) {
        StringBuilder builder = new StringBuilder();

        // Builds "(e(/e)*)?": the whole group is optional, and the inner group is repeated
        // zero or more times.
        builder.append( "(" );
        builder.append( getExpression().getRegularExpression( false ) );

        builder.append( "(" );
        builder.append( "/" );
        builder.append( getExpression().getRegularExpression( false ) );
        builder.append( ")" );

        // The star acts as a regex quantifier on the preceding group.
        builder.append( "*" );

        builder.append( ")?" );

        return builder.toString();
    }

}
