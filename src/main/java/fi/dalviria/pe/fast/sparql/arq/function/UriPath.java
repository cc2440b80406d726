/*
 * Turns one URI into a regular expression for a path step. It writes a bracketed prefixed name
 * when the prefix mapping knows the URI's namespace, otherwise the full URI in angle brackets.
 */
package fi.dalviria.pe.fast.sparql.arq.function;

import com.hp.hpl.jena.shared.PrefixMapping;

import fi.dalviria.pe.fast.ontologyexplorer.util.OWLUtility;

/**
 * Represents uri path.
 */
public class UriPath extends PathExpressionBase {

    private String uri;

    // Constructors.
    /**
     * Initializes a uri path.
     * @param uri The uri.
     * @param prefixMapping
     */
    public UriPath( String uri, PrefixMapping prefixMapping ) {
        super( prefixMapping );
        this.uri = uri;
    }

    // Inherited methods.
    @Override
    public String getRegularExpression( boolean isTopLevel ) {
        StringBuilder builder = new StringBuilder();

        // The namespace alone decides which form is written; isTopLevel plays no part.
        String namespace = OWLUtility.getNamespace( uri );

        // Check prefix mapping for suitable prefix.
        String prefix = getPrefixMapping().getNsURIPrefix( namespace );

        if( prefix != null ) {
            // Append part.
            String localName = OWLUtility.getLocalName( uri );

            // Escaped brackets match literal "[" and "]", so prefix ex with local name Person
            // gives \[ex:Person\].
            builder.append( "\\" );
            builder.append( "[" );
            builder.append( prefix );
            builder.append( ":" );
            builder.append( localName );
            builder.append( "\\" );
            builder.append( "]" );
        } else {
            // Without a prefix the URI goes in as written between literal angle brackets.
            builder.append( "\\" );
            builder.append( "<" );
            builder.append( uri );
            builder.append( "\\" );
            builder.append( ">" );
        }

        return builder.toString();
    }

    @Override
    public boolean matchesPartially( String path ) {
        // A single step has no shorter part, so a partial match is a full match.
        return this.matches( path );
    }
}
