/*
 * Represents a constant term named by a string. It is always grounded, and two Values are equal
 * when their identifiers are equal. clone builds a new Value with the same identifier, and accept
 * dispatches to the visitor's Value overload.
 */
package fi.dalviria.pe.fast.planning.planner;

/**
 * Represents a constant in the intermediate representation.
 */
public class Value implements Term {
    private String identifier;

    public Value(String identifier) {
        this.identifier = identifier;
    }

    @Override
    public String getIdentifier() {
        return identifier;
    }

    @Override
    public boolean isGrounded() {
        return true;
    }

    @Override
    public String toString() {
        return getIdentifier();
    }

    @Override
    public int hashCode() {
        // Hashes only the identifier, which keeps it consistent with equals; a null identifier
        // makes both this method and equals throw.
        return identifier.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof Value)) {
            return false;
        }
        Value other = (Value)obj;
        return identifier.equals(other.identifier);
    }

    @Override
    public Value clone() {
        return new Value(identifier);
    }

    @Override
    public void accept(TermVisitor visitor) {
        visitor.visit(this);
    }
}
