/*
 * The SPARQL query forms, plus update.
 */
package fi.dalviria.pe.fast.ontologyexplorer.util;

public enum SparqlExpressionType {
	ASK, SELECT, CONSTRUCT, DESCRIBE, UPDATE
}
