/*
 * Marker for OWL class types, adding no members to OWLType.
 */
package fi.dalviria.pe.fast.owls.model;

public interface OWLClass<O> extends OWLType<O> {

}
