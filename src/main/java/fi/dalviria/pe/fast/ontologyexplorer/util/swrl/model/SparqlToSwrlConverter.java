/*
 * Contract for turning a query string into a Rule with the given name.
 */
package fi.dalviria.pe.fast.ontologyexplorer.util.swrl.model;

public interface SparqlToSwrlConverter {

	public Rule convertSparqlToSwrl(String sparqlQuery, String ruleName);

}
