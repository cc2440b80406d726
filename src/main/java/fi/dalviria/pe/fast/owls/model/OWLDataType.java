/*
 * Marker for OWL data types, with its own visitor overload.
 */
package fi.dalviria.pe.fast.owls.model;

public interface OWLDataType<O> extends OWLType<O> {

}
