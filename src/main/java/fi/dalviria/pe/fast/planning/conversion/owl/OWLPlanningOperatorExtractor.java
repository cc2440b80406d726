/*
 * Declares conversion of a model into operators with bindings, plus rule extraction.
 */
package fi.dalviria.pe.fast.planning.conversion.owl;

public interface OWLPlanningOperatorExtractor<M, O> {
    OperatorConversionResult<O> convertToPlanningOperators(M model);

    void extractRules(M model, OperatorConversionResult<O> result);
}
