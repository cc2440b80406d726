package fi.dalviria.pe.fast.planning.sparql;

import java.util.List;

/**
 * This is a high-level interface for high level planner.
 * 
 * Operator connects together preconditions, effects, AND costs.
 * 
 * This is all done by conjunction (AND)
 */
public interface Operator<Model, QuerySolution>{
    /**
     * Preconditions are joined by conjunction, so every one must hold for the operator to apply.
     */
    public List<Condition<Model, QuerySolution>> getPreconditions();
    public List<OperatorEffect<Model, QuerySolution>> getEffects();
    /**
     * Cost is a plain int.
     */
    public int getCost();
    public String[] getVariables(); // returns set of variables
    public String getIdentifierURI();
}
