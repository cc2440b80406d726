package fi.dalviria.pe.fast.planning.planner.util;

import fi.dalviria.pe.fast.orchestrationtools.utilities.ObjectUtility;

/**
 * The default implementation of Statement.
 * 
 * @param <S>
 *            Subject type.
 * @param <P>
 *            Predicate type.
 * @param <O>
 *            Object type.
 */
public class DefaultStatement<S, P, O> implements Statement<S, P, O> {
    /** The subject. */
    private S subject;

    /** The predicate. */
    private P predicate;

    /** The object. */
    private O object;

    /**
     * Cached text form. The setters set it to null, and getStatement builds it again when needed.
     */
    private String statementString;

    /**
     * Instantiates a new default statement.
     * 
     * @param subject
     *            Subject for the statement.
     * @param predicate
     *            Predicate for the statement.
     * @param object
     *            Object for the statement.
     */
    public DefaultStatement(S subject, P predicate, O object) {
        this.subject = subject;
        this.predicate = predicate;
        this.object = object;
        buildStatementString();
    }

    /**
     * Null parts are written as "null", so (a, p, null) gives "a p null".
     */
    private void buildStatementString() {
        StringBuilder builder = new StringBuilder();
        builder.append(subject);
        builder.append(" ");
        builder.append(predicate);
        builder.append(" ");
        builder.append(object);

        statementString = builder.toString();
    }

    /**
     * <p>
     * Accessor for subject.
     * </p>
     * 
     * @return the subject
     */
    @Override
    public S getSubject() {
        return subject;
    }

    /**
     * <p>
     * Accessor for predicate.
     * </p>
     * 
     * @return the predicate
     */
    @Override
    public P getPredicate() {
        return predicate;
    }

    /**
     * <p>
     * Accessor for object.
     * </p>
     * 
     * @return the object
     */
    @Override
    public O getObject() {
        return object;
    }

    /**
     * <p>
     * Sets the subject value.
     * </p>
     * 
     * @param subject
     *            the subject to set
     */
    public void setSubject(S subject) {
        this.subject = subject;
        statementString = null;
    }

    /**
     * <p>
     * Sets the predicate value.
     * </p>
     * 
     * @param predicate
     *            the predicate to set
     */
    public void setPredicate(P predicate) {
        this.predicate = predicate;
        statementString = null;
    }

    /**
     * <p>
     * Sets the object value.
     * </p>
     * 
     * @param object
     *            the object to set
     */
    public void setObject(O object) {
        this.object = object;
        statementString = null;
    }

    /**
     * <p>
     * Accessor for statement.
     * </p>
     * 
     * @return the statement
     */
    @Override
    public String getStatement() {
        // Rebuilt lazily after any setter has cleared the cache.
        if (statementString == null) {
            buildStatementString();
        }
        return statementString;
    }

    @Override
    public String toString() {
        return getStatement();
    }

    @Override
    public int hashCode() {
        // A null predicate throws here, while a null subject or object is skipped. XOR makes
        // swapping the subject and object give the same hash.
        int hash = predicate.hashCode();

        if (subject != null) {
            hash = hash ^ subject.hashCode();
        }

        if (object != null) {
            hash = hash ^ object.hashCode();
        }

        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        // Any Statement implementation can be equal to this one, but its hashCode must agree with
        // the one used here.
        if (!(obj instanceof Statement<?, ?, ?>)) {
            return false;
        }

        Statement<?, ?, ?> other = (Statement<?, ?, ?>) obj;

        return ObjectUtility.equal(predicate, other.getPredicate()) && ObjectUtility.equal(subject, other.getSubject())
            && ObjectUtility.equal(object, other.getObject());
    }

}
