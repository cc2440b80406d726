/*
 * Holds one literal as a predicate name and a list of Term arguments, printed as predicate(a, b),
 * or predicate() when there are no arguments.
 */
package fi.dalviria.pe.fast.planning.planner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Represents a literal used in the planner model.
 */
public class OperatorAtom {
    private String predicate;
    private List<Term> arguments;

    public OperatorAtom(String predicate, Term... arguments) {
        this.predicate  =predicate;
        // Arrays.asList wraps the varargs array in a fixed-size list, so adding or removing
        // arguments later throws.
        this.arguments = Arrays.asList(arguments);
    }

    public OperatorAtom(String predicate, Collection<Term> arguments) {
        this.predicate = predicate;
        // Null or empty input gives the immutable empty list; otherwise the arguments are copied,
        // so later changes to the caller's collection are not seen.
        if(arguments == null || arguments.isEmpty()) {
            this.arguments = Collections.emptyList();
        }
        else {
            this.arguments = new ArrayList<>(arguments);
        }
    }

    public String getPredicate() {
        return predicate;
    }

    public List<Term> getArguments() {
        return arguments;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(predicate);
        boolean first = true;
        builder.append("(");
        for(Term argument : arguments) {
            if(!first) {
                builder.append(", ");
            }
            first = false;
            builder.append(argument);
        }
        builder.append(")");
        return builder.toString();
    }
}
