/*
 * Unchecked exception for failures while turning SWRL or SPARQL source into a rule; because it
 * extends RuntimeException, callers need not declare it, and each constructor hands its arguments
 * unchanged to the superclass.
 */
package fi.dalviria.pe.fast.ontologyexplorer.util.swrl.model.impl;

/**
 * Represents an exception which can occur while parsing a SWRL rule.
 * 
 */
public class RuleExtractionException extends RuntimeException {

    public RuleExtractionException() {
        super();
    }

    /**
     * Passing false for enableSuppression stops suppressed exceptions from being recorded, and
     * false for writableStackTrace leaves the stack trace unfilled.
     */
    public RuleExtractionException(final String message, final Throwable cause,
            final boolean enableSuppression, final boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    public RuleExtractionException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public RuleExtractionException(final String message) {
        super(message);
    }

    public RuleExtractionException(final Throwable cause) {
        super(cause);
    }
}
