package fi.dalviria.pe.fast.planning.sparql;

import java.util.List;

/**
 * 
 * OperatorEffect connects together list of EffectExpressions into one logical entity, connecting them
 * with conjunction (AND).
 * 
 * As the OperatorEffect is implementation agnostic, then concrete implementation must provide a
 * translator for the OperatorEffect to know its effect to the planningState model.
 */
public interface OperatorEffect<Model, QuerySolution>{
    /**
     * Returns the conditions that effect this operator.
     */
    List<Condition<Model, QuerySolution>> getConditions();
    
    /**
     * Returns the model that results from applying this effect under the given bindings.
     */
    Model resultsIn(Model model, QuerySolution querySolution);
    
    /**
     * Variant that writes the consequences into the caller-supplied returnValue model instead of
     * returning a new one.
     */
    void resultsIn(Model model, QuerySolution querySolution, Model returnValue);
    
    /**
     * Tells whether this effect takes place for the given model and bindings.
     */
    public boolean occurs(Model model,QuerySolution querySolution);
}
