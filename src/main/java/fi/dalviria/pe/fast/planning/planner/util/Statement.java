package fi.dalviria.pe.fast.planning.planner.util;

/**
 * A statement is a predicate with a subject and an object. This type of predicate is similar to that used
 * by Resource Description Framework.
 * 
 * @param <S> Type of the subject. 
 * @param <P> Type of the predicate.
 * @param <O> Type of the object.
 * 
 */
public interface Statement<S, P, O> {
    /**
     * Accessor for the subject.
     * 
     * @return The subject.
     */
    S getSubject();

    /**
     * Accessor for the predicate.
     * 
     * @return The predicate.
     */
    P getPredicate();

    /**
     * Accessor for the object.
     * 
     * @return The object.
     */
    O getObject();

    /**
     * Accessor for the statement.
     * 
     * @return The statement.
     */
    String getStatement();
}
