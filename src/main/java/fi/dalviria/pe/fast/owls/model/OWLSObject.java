/*
 * Marker for OWL-S objects, adding nothing to OWLObject.
 */
package fi.dalviria.pe.fast.owls.model;

public interface OWLSObject<O> extends OWLObject<O> {
		
}
