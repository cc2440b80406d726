/*
 * Holds a goal as an identifier plus positive and negative condition atoms; its effect lists are
 * always empty, since the constructor takes no effects and no method sets them.
 */
package fi.dalviria.pe.fast.planning.planner.impl;

import fi.dalviria.pe.fast.planning.planner.Goal;
import fi.dalviria.pe.fast.planning.planner.OperatorAtom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @see Goal
 * 
 * 
 */
public class GoalImpl implements Goal {

    private String identifier;
    private List<OperatorAtom> positiveConditions;
    private List<OperatorAtom> negativeConditions;
    private List<OperatorAtom> positiveEffects;
    private List<OperatorAtom> negativeEffects;

    public GoalImpl(String identifier, List<OperatorAtom> positiveConditions, List<OperatorAtom> negativeConditions) {

        this.identifier = identifier;

        // A null condition list becomes an empty immutable list, so getters never return null; a
        // non-null list is copied, so later changes to the caller's list do not reach this goal.
        if (positiveConditions == null) {
            this.positiveConditions = Collections.emptyList();
        } else {
            this.positiveConditions = new ArrayList<OperatorAtom>(positiveConditions);
        }

        if (negativeConditions == null) {
            this.negativeConditions = Collections.emptyList();
        } else {
            this.negativeConditions = new ArrayList<OperatorAtom>(negativeConditions);
        }

        // Both effect lists are empty and immutable, so adding to what getPositiveEffects or
        // getNegativeEffects returns throws UnsupportedOperationException.
        this.positiveEffects = Collections.emptyList();
        this.negativeEffects = Collections.emptyList();
    }

    @Override
    public List<OperatorAtom> getPositiveConditions() {

        return positiveConditions;
    }

    @Override
    public List<OperatorAtom> getNegativeConditions() {

        return negativeConditions;
    }

    @Override
    public List<OperatorAtom> getPositiveEffects() {

        return positiveEffects;
    }

    @Override
    public List<OperatorAtom> getNegativeEffects() {

        return negativeEffects;
    }

    @Override
    public String getIdentifier() {

        return identifier;
    }
}
