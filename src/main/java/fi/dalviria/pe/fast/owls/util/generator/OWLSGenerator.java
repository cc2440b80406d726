package fi.dalviria.pe.fast.owls.util.generator;

import java.util.List;
import java.util.Map;

/**
 * Simple interface for generating OWL-S for given service and resource definitions.
 * The generic parameters refer to the service and resource definition types, respectively.
 */
public interface OWLSGenerator<O, I> {
    /**
     * Generate an OWL-S service definition for the given resource definitions.
     */
    O generateOwls(String name, List<I> individuals);

    /**
     * Generate OWL-S service definitions for the services containing the given service individuals.
     *
     * @param baseOWLSOntology Base OWL-S service that is used as a template for the service definitions.
     * @param individuals      Service individuals that are included in the service definitions.
     * @return An associative array with keys specifying the service individuals and values
     *         containing the actual service definitions as strings.
     */
    Map<I, String> generateOwls(O baseOWLSOntology, List<I> individuals);

    /**
     * Sets the expression language to be used.
     *
     * @param languageName Expression language to be used. Must be one of language names listed by
     *                     {@link #getSupportedExpressionLanguages}
     * @return True if language is supported and was set, false otherwise.
     */
    boolean setExpressionLanguage(String languageName);

    /**
     * Get a list of supported expression languages
     */
    List<String> getSupportedExpressionLanguages();
}
