package fi.dalviria.pe.fast.sparql.arq.function;

import fi.dalviria.pe.fast.orchestrationtools.utilities.string.StringUtility;

/**
 * Represents a token source.
 */
public class TokenSource {

    private String[] tokens;
    private int pointer;

    /**
     * Initializes token source.
     */
    public TokenSource() {
        // Starts empty, so peekToken and nextToken return null until initialize is called.
        tokens = new String[0];
        pointer = 0;
    }

    // Public methods.
    /**
     * Peeks a token.
     * @return The next token.
     */
    public String peekToken() {
        // Returns null past the end instead of throwing.
        if( pointer >= tokens.length ) {
            return null;
        }

        return tokens[ pointer ];
    }

    /**
     * Moves pointer forward and returns the next token.
     * @return The old token.
     */
    public String nextToken() {
        if( pointer >= tokens.length ) {
            return null;
        }

        // The finally block advances the pointer after the current token is read, so the caller
        // gets the old token.
        try {
            return tokens[ pointer ];
        } finally {
            pointer++;
        }
    }

    /**
     * Initializes pointer and tokens with data.
     * @param string The string.
     */
    public void initialize( String string ) {
        // Replaces any earlier tokens and rewinds to the first token.
        tokens = StringUtility.getTokens( string );
        pointer = 0;
    }
}
