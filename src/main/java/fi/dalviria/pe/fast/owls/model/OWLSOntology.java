/*
 * Ontology object of the model that can import other ontologies.
 */
package fi.dalviria.pe.fast.owls.model;

public interface OWLSOntology<O> extends OWLSObject<O> {
	
	void addImport(OWLSOntology<O> importedOntology);

}
