/*
 * Declares one operation that generates a Java vocabulary file from an ontology URL.
 */
package fi.dalviria.pe.fast.ontologyexplorer.util;

import java.io.File;

public interface OntologyJavaVocabularyGenerator {
    File generateJavaVocabulary(String ontologyURL, String customOutputDirectory);
}
