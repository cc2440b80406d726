/*
 * An ontology individual that records each import in a sorted set and also writes it as an
 * owl:imports property.
 */
package fi.dalviria.pe.fast.owls.model.impl;

import fi.dalviria.pe.fast.owls.model.OWLSOntology;
import fi.dalviria.pe.fast.owls.model.OWLVisitor;

import java.util.Collection;
import java.util.TreeSet;

/**
 * OWLS ontology
 */
public class DefaultOwlsOntology<O> extends OWLSIndividual<O> implements OWLSOntology<O> {
	/**
	 * A TreeSet without a comparator needs imported ontologies that are mutually Comparable.
	 */
	private Collection<OWLSOntology<O>> importedOntologies = new TreeSet<OWLSOntology<O>>();

	public DefaultOwlsOntology(String ontologyUri, O lowerLevelObject) {
		super(ontologyUri, lowerLevelObject);
	}

	@Override
	public void addImport(OWLSOntology<O> importedOntology) {
		importedOntologies.add(importedOntology);
		addProperty("http://www.w3.org/2002/07/owl#imports", importedOntology);
	}
	
	@Override
	public void accept(OWLVisitor<O> visitor) {
		visitor.visit(this);
	}
}
