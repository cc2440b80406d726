/*
 * Two outcomes of a visit step: CONTINUE or TERMINATE.
 */
package fi.dalviria.pe.fast.owls.model;

public enum OWLVisitResult {

	CONTINUE,
	TERMINATE;
	
}
