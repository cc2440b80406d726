/*
 * Common contract for model elements: an optional URI, a wrapped lower-level object, an owning
 * model, visitor dispatch and ordering.
 */
package fi.dalviria.pe.fast.owls.model;

public interface OWLObject<O> extends Comparable<OWLObject<O>> {
	
	public String getURI();
		
	public O getLowerLevelObject();
	
	public void setLowerLevelObject(O object);
	
	OWLSModel<O> getOntology();
	
	void setOntology(OWLSModel<O> ontology);
	
	public void accept(OWLVisitor<O> visitor);
	
}
