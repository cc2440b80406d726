/*
 * Shared supertype of OWLClass and OWLDataType, with a data-type flag.
 */
package fi.dalviria.pe.fast.owls.model;

public interface OWLType<O> extends OWLObject<O> {
	
	public boolean isDataType();

}
