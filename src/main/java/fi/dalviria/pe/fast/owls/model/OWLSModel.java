/*
 * Contract for a model over lower-level objects of type O. It holds ontologies, services,
 * processes, individuals, classes and nested sub-models, each looked up by URI.
 */
package fi.dalviria.pe.fast.owls.model;

import fi.dalviria.pe.fast.owls.model.service.Service;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.List;

public interface OWLSModel<O> {
	public Collection<OWLSOntology<O>> getOntologies();
	
	public OWLSOntology<O> getOntology(String uri);
	
	public boolean removeOntology(String uri);
	
	public boolean addOntology(OWLSOntology<O> ontology);

	public fi.dalviria.pe.fast.owls.model.process.Process<O> getProcess(String uri);

	public Individual<O> getIndividual(String uri);

	public void clear();

	public void read(String path);

	public void accept(OWLVisitor<O> visitor);
	
	public OWLSOntology<O> createRootOntology(String uri);
	
	public Collection<Service<O>> getServices();
	
	public void addService(Service<O> service);
	
	public void addProcess(fi.dalviria.pe.fast.owls.model.process.Process<O> process);
	
	public Collection<Individual<O>> getIndividuals();
	
	public Individual<O> addIndividual(Individual<O> individual);
	
	/**
	 * OWLIndividual's constructors that take a model call this while the object is still being
	 * built, so implementations receive objects whose subclass fields are not yet set.
	 */
	public OWLObject<O> addObject(OWLObject<O> object, String classUri);
	
	public OWLClass<O> getClass(String uri);
	
	public OWLClass<O> addClass(OWLClass<O> owlClass);
	
	public OWLList<O> createList(String classUri, String individualUri, List<OWLObject<O>> items);
	
	/**
	 * OWLIndividual.addProperty calls this only after checking the subject's ontology and both
	 * lower-level objects. QuotedExpression calls it directly with a freshly created literal.
	 */
	public void addPropertyLink(OWLObject<O> subject, String uri, OWLObject<O> object);
	
	void writeAll(OutputStream out);
	
	/**
	 * QuotedExpression calls this with the XML Schema string type URI to wrap its expression text.
	 */
	public Literal<O> createLiteral(Object literal, String uri);

	public void addSubModel(OWLSModel<O> subModel);
	
	public boolean removeSubModel(String uri);
	
	public Collection<OWLSModel<O>> getSubModels(); 
	
	public OWLSModel<O> getSubModel(String uri);
	
	public String getUrl();
	
	public void clear(boolean deep);

	public void write(File file) throws IOException;
	
}
