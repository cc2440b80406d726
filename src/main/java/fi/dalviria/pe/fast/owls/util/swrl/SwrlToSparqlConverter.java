package fi.dalviria.pe.fast.owls.util.swrl;

import java.util.Map;

/**
 * Interface for generating SPARQL queries based SWRL effects and conditions.
 */
public interface SwrlToSparqlConverter<T, I> {

    /**
     * <p>Convert SWRL effect into a SPARQL UPDATE query. The WHERE section is built based on the
     * given condition.</p>
     *
     * <p>Invoking this method during the conversion discards any state used in a previous conversion.
     * The conversions override any previous conversion results.</p>
     *
     * @param effect Effect to be converted.
     * @param condition Condition to be converted.
     * @return SPARQL UPDATE query based on the effect and condition.
     *         {@code null} if the effect could not be converted.
     */
    String convertEffect(T effect, T condition);

    /**
     * <p>Convert SWRL effect into a SPARQL ASK query. This query has the same WHERE clauses as the effect
     * but does not include any UPDATE sections.</p>
     *
     * <p>Invoking this method during the conversion discards any state used in a previous conversion.
     * The conversions override any previous conversion results.</p>
     *
     * @param effect Effect to be converted.
     * @param condition Condition to be converted.
     * @return SPARQL ASK query version of the given effect and condition.
     *         {@code null} if the effect could not be converted.
     */
    String convertEffectToAsk(T effect, T condition);

    /**
     * <p>Convert SWRL effect into a SPARQL ASK query. This query has the same WHERE clauses as the effect
     * but does not include any UPDATE sections.</p>
     * <p>Variables are mapped using the given {@code variableMapping}.</p>
     *
     * <p>Invoking this method during the conversion discards any state used in a previous conversion.
     * The conversions override any previous conversion results.</p>
     *
     * @param effect Effect to be converted.
     * @param condition Condition to be converted.
     * @param variableMapping Mapping of variable names used in the conversion.
     * @return SPARQL ASK query version of the given effect and condition.
     *         {@code null} if the effect could not be converted.
     */
    String convertEffectToAsk(T effect, T condition, Map<String, I> variableMapping);

    /**
     * <p>Convert SWRL condition into a SPARQL ASK query.</p>
     *
     * <p>Invoking this method during the conversion discards any state used in a previous conversion.
     * The conversions override any previous conversion results.</p>
     *
     * @param condition Condition to be converted.
     * @return SPARQL ASK query version of the given condition.
     *         {@code null} if the condition could not be converted.
     */
    String convertCondition(T condition);

    /**
     * Convert SWRL condition into a SPARQL ASK query.
     * Variables are mapped using the given {@code variableMapping}.
     *
     * <p>Invoking this method during the conversion discards any state used in a previous conversion.
     * The conversions override any previous conversion results.</p>
     *
     * @param condition Condition to be converted.
     * @param variableMapping Mapping of variable names used in the conversion.
     * @return SPARQL ASK query version of the given condition.
     *         {@code null} if the condition could not be converted.
     */
    String convertCondition(T condition, Map<String, I> variableMapping);

    /**
     * <p>Convert SWRL condition into a SPARQL SELECT query.</p>
     *
     * <p>Invoking this method during the conversion discards any state used in a previous conversion.
     * The conversions override any previous conversion results.</p>
     *
     * @param condition Condition to be converted.
     * @return SPARQL SELECT query version of the given condition.
     *         {@code null} if the condition could not be converted.
     */
    String convertConditionToSelect(T condition);
}
