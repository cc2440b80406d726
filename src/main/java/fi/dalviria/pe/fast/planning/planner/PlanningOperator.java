package fi.dalviria.pe.fast.planning.planner;

import java.util.List;

/**
 * Interface for describing an operator used in the process of classical planning
 *
 */
public interface PlanningOperator<A> {
    /**
     * Conditions must hold before the operator applies. Effects are added or removed afterwards.
     */
    public List<A> getPositiveConditions();

    public List<A> getNegativeConditions();

    public List<A> getPositiveEffects();

    public List<A> getNegativeEffects();

    public String getIdentifier();
}
