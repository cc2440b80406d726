package fi.dalviria.pe.fast.planning.planner;

/**
 * Represents a variable in the intermediate representation. Variables are equal and ordered by
 * their names.
 */
public class Variable implements Term, Comparable<Variable> {
    /**
     * Renaming a variable that is already a key in a hash-based set or map makes it unreachable
     * there, because equals, hashCode and compareTo all read this mutable name.
     */
    private String name;

    public Variable(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The identifier of a variable is its name.
     */
    @Override
    public String getIdentifier() {
        return name;
    }

    /**
     * A variable is never grounded.
     */
    @Override
    public boolean isGrounded() {
        return false;
    }

    @Override
    public String toString() {
        // The name is printed with a leading question mark, so a variable named x prints as ?x.
        return "?" + name;
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof Variable)) {
            return false;
        }
        Variable other = (Variable)obj;
        return name.equals(other.name);
    }

    @Override
    public int compareTo(Variable other) {
        return name.compareTo(other.name);
    }

    @Override
    public Variable clone() {
        return new Variable(name);
    }

    @Override
    public void accept(TermVisitor visitor) {
        visitor.visit(this);
    }
}
