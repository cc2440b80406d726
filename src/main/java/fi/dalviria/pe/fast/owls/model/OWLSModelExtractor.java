/*
 * Converts a source of type S into an OWLSModel over objects O.
 */
package fi.dalviria.pe.fast.owls.model;

public interface OWLSModelExtractor<S, O> {
	OWLSModel<O> extractOwlsModel(S source);
}
