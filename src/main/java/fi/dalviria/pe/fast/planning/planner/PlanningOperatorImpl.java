/*
 * Stores an operator as an identifier plus four lists of atoms: positive conditions, negative
 * conditions, positive effects and negative effects. The constructor copies each list and turns
 * null into an empty list. toString renders the conditions, an arrow, then the effects, with
 * negated atoms prefixed by "not".
 */
package fi.dalviria.pe.fast.planning.planner;

import java.util.ArrayList;
import java.util.List;

/**
 * A generic operator definition used in the intermediate stage of the conversion process.
 */
public class PlanningOperatorImpl<A> implements PlanningOperator<A> {
    private String identifier;

    private List<A> positiveConditions;
    private List<A> negativeConditions;
    private List<A> positiveEffects;
    private List<A> negativeEffects;

    public PlanningOperatorImpl(String identifier, List<A> positiveConditions, List<A> negativeConditions, List<A> positiveEffects, List<A> negativeEffects) {
        this.identifier = identifier;
        this.positiveConditions = initialize(positiveConditions);
        this.negativeConditions = initialize(negativeConditions);
        this.positiveEffects = initialize(positiveEffects);
        this.negativeEffects = initialize(negativeEffects);
    }

    /**
     * Copying keeps later changes to the caller's lists out of this operator, and the null case
     * means every getter returns a non-null list.
     */
    private List<A> initialize(List<A> value) {
        if(value != null) {
            return new ArrayList<>(value);
        }
        return new ArrayList<>();
    }

    @Override
    public List<A> getPositiveConditions() {
        // Returns the internal list itself, so a caller that modifies it changes this operator.
        return positiveConditions;
    }

    @Override
    public List<A> getNegativeConditions() {
        return negativeConditions;
    }

    @Override
    public List<A> getPositiveEffects() {
        return positiveEffects;
    }

    @Override
    public List<A> getNegativeEffects() {
        return negativeEffects;
    }

    @Override
    public String getIdentifier() {
        return identifier;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        appendAtoms(builder, positiveConditions, false);
        appendAtoms(builder, negativeConditions, true);
        // Example: positive condition a and positive effect c, with both negative lists empty,
        // gives "a -> c".
        builder.append(" -> ");
        appendAtoms(builder, positiveEffects, false);
        appendAtoms(builder, negativeEffects, true);
        return builder.toString();
    }

    private void appendAtoms(StringBuilder builder, List<A> atoms, boolean negated) {
        // The flag is reset on each call, so " and " is written only between atoms of the same
        // list; an empty list writes nothing.
        boolean first = true;
        for(A atom : atoms) {
            if(!first) {
                builder.append(" and ");
            }
            first = false;
            if(negated) {
                builder.append("not ");
            }
            builder.append(atom);
        }
    }

}
