package fi.dalviria.pe.fast.planning.sparql;

import java.util.List;

/**
 * 
 * Condition is high level interface for operator's preconditions. Via Condition it is possible to get variables
 * from the underlying storage. 
 */
public interface Condition<Model, QuerySolution> {
    /**
     * Is the condition true or false. From the perspective of variables QuerySolution is
     * truth value for the total condition.
     */
    public abstract boolean evaluate(Model model, QuerySolution querySolution);
    /**
     * Fills the caller's solutions list with bindings for the given variables that satisfy this
     * condition in the model; results arrive through the list, not a return value.
     */
    public abstract void getSolutions(Model model, String[] variables, List<QuerySolution> solutions);
}
