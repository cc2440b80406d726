/*
 * Gives each supported expression language its OWL-S URI, which getLanguageUri returns for
 * matching or output.
 */
package fi.dalviria.pe.fast.owls.vocabulary;

public enum ExpressionLanguage {

    SWRL("http://www.daml.org/services/owl-s/1.2/generic/Expression.owl#SWRL"),
    SPARQL("http://www.daml.org/services/owl-s/1.2/generic/Expression.owl#SPARQL");

    private String languageUri;

    private ExpressionLanguage(String languageUri) {
        this.languageUri = languageUri;
    }

    public String getLanguageUri() {
        return languageUri;
    }
}
