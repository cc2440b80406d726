package fi.dalviria.pe.fast.planning.planner;

/**
 * An interface for the terms in the intermediate representation used by the planners.
 */
public interface Term extends Cloneable {

    /**
     * Checks whether this term is grounded or not. The term is grounded if and only if it does not have any variables associated with it.
     * @return {@code true} if this term is grounded, {@code false} otherwise.
     */
    boolean isGrounded();

    /**
     * Gets the identifier associated with this term.
     * @return the identifier.
     */
    String getIdentifier();

    /**
     * Creates and returns a copy of this term.
     * @return a new term whose values are equal to those of this term.
     */
    Term clone();

    /**
     * Double dispatch: the implementation calls the visit overload for its own concrete type.
     */
    void accept(TermVisitor visitor);
}
