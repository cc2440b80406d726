package fi.dalviria.pe.fast.planning.sparql;

/**
 * 
 * Single part of OperatorEffect. 
 */
public interface EffectExpression<Model, QuerySolution> {
    /**
     * Resolves EffectExpression's consequences into resultModel. Uses the fromModel and querySolution.
     * 
     * @param fromModel  resolve context from the call by value data
     * @param resultModel model that receives the consequences
     * @param querySolution Provides the variable bindings
     */
    void execute(Model fromModel, Model resultModel, QuerySolution querySolution);
}
