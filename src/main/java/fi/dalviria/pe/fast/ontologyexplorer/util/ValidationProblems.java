/*
 * Holds a Jena ValidityReport together with an explanation string. The report can be replaced
 * later through its setter, while the explanation is fixed at construction.
 */
package fi.dalviria.pe.fast.ontologyexplorer.util;

import com.hp.hpl.jena.reasoner.ValidityReport;

public class ValidationProblems {
    private String explanation;
    private ValidityReport validityReport;

    public ValidationProblems(ValidityReport validityReport, String explanation) {
        this.validityReport = validityReport;
        this.explanation = explanation;
    }

    public String getExplanation() {
        return explanation;
    }

    public ValidityReport getValidityReport() {
        return validityReport;
    }

    /**
     * Replaces only the report; the explanation given to the constructor stays unchanged.
     */
    public void setValidityReport(ValidityReport validityReport) {
        this.validityReport = validityReport;
    }
}
