/*
 * Backs the OWL-S model with a Jena ontology model held by OwlModel: lookups go through the union
 * model, while new resources and statements go into the active model. Without a URL a random one
 * is built from a UUID. createRootOntology stacks a new root over an existing one by building a
 * new union that imports the old content. clear also erases the backing model, and write and
 * writeAll serialize it to a file or a stream.
 */
package fi.dalviria.pe.fast.owls.model.impl;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.Ontology;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.RDFWriter;
import com.hp.hpl.jena.rdf.model.Resource;

import fi.dalviria.pe.fast.ontologyexplorer.util.OWLUtility;
import fi.dalviria.pe.fast.ontologyexplorer.util.OwlModel;
import fi.dalviria.pe.fast.owls.model.Literal;
import fi.dalviria.pe.fast.owls.model.OWLObject;
import fi.dalviria.pe.fast.owls.model.OWLSOntology;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

public class OwlsModelJena extends AbstractOwlsModel<RDFNode> {
	private static final String RANDOM_MODEL_URL = "http://generated.url/%s.owl";
	private OwlModel model;

	public OwlsModelJena(String url) {
		this(url, new OwlModel());
	}

	public OwlsModelJena() {
		this(new OwlModel());
	}

	public OwlsModelJena(OwlModel sourceModel) {
		this(String.format(RANDOM_MODEL_URL, UUID.randomUUID()), sourceModel);
	}

	public OwlsModelJena(String url, OwlModel sourceModel) {
		super(url);
		this.model = sourceModel;
	}

	/**
	 * creates a root ontology but pushes the existing root down to a submodel.
	 */
	@Override
	public synchronized OWLSOntology<RDFNode> createRootOntology(String ontologyURI) {
		// An ontology already known under this URI is returned unchanged; a newly built one is not
		// passed to addOntology, so getOntology still returns null for it.
		OWLSOntology<RDFNode> ontology = getOntology(ontologyURI);
		if (ontology == null) {
			Resource activeOntology = model.getActiveOntology();
			// The current union's base is captured before the new ontology is created, so the old
			// content can become a submodel of the new union.
			Model oldUnion = model.getUnionModel().getBaseModel();
			OntModel newUnion = model.getUnionModel();
			Ontology ontologyInstance = newUnion.createOntology(ontologyURI);
			// If there already is an active ontology then we need to push that one low.
			if (activeOntology != null) {
				// Registers the old base with the document manager under the previous root URI so
				// the import resolves in memory, then maps that URI to a relative path built from
				// its local name, e.g. a root ending in #Base becomes ./Base.
				newUnion = ModelFactory.createOntologyModel(OWLUtility.DEFAULT_MODEL_SPEC);
				String previousRootUri = activeOntology.getURI();
				newUnion.addSubModel(oldUnion);
				ontologyInstance.addImport(activeOntology);
				newUnion.getDocumentManager().addModel(previousRootUri, oldUnion, true);
				model.setUnionModel(newUnion);
				String localUri = "./" + activeOntology.getLocalName();
				model.getImportRepository().addEntry(activeOntology.getURI(), localUri);
			}
			ontology = new DefaultOwlsOntology<RDFNode>(ontologyURI, ontologyInstance);
			// Back reference to this model, needed like the one addService sets.
			ontology.setOntology(this);
		}
		return ontology;
	}

	@Override
	public RDFNode createObject(String classUri, String individualUri, OWLObject<RDFNode> object) {
		Resource cls = model.getUnionModel().getResource(classUri);
		// The class is resolved in the union so imported classes are found; the individual itself
		// goes into the active model.
		return model.getActiveModel().createIndividual(individualUri, cls);
	}

	@Override
	public RDFNode createIndividual(String individualUri, String classUri) {
		Resource type = null;
		Resource resource = null;
		// Four cases: blank or named, each typed when classUri is given; createList's null URI
		// with a class gives a typed blank node.
		if (classUri != null) {
			type = model.getUnionModel().getResource(classUri);
		}
		if (individualUri == null) {
			if (type != null) {
				resource = model.getActiveModel().createResource(type);
			} else {
				resource = model.getActiveModel().createResource();
			}
		} else if (type != null) {
			resource = model.getActiveModel().createResource(individualUri, type);
		} else {
			resource = model.getActiveModel().createResource(individualUri);
		}
		return resource;
	}

	@Override
	public void addPropertyLink(OWLObject<RDFNode> subject, String predicate, OWLObject<RDFNode> object) {
		Property property = model.getUnionModel().getProperty(predicate);
		// The subject wrapper's node must be a resource, since asResource is called on it.
		model.getActiveModel().add(subject.getLowerLevelObject().asResource(), property, object.getLowerLevelObject());
	}

	@Override
	protected RDFNode getLowerLevelObject(String uri) {
		return model.getUnionModel().getOntResource(uri);
	}

	@Override
	public void read(String ontologyUrl) {
	}

	@Override
	public void writeAll(OutputStream baos) {
		// Serializes the whole union, imported submodels included, as abbreviated RDF/XML with an
		// XML declaration; the null base leaves URIs absolute.
		RDFWriter writer = model.getUnionModel().getWriter("RDF/XML-ABBREV");
		writer.setProperty("showXmlDeclaration", "true");
		writer.write(model.getUnionModel(), baos, null);
	}

	@Override
	public void addPropertyLink(RDFNode subject, String predicate, RDFNode object) {
		Property property = model.getUnionModel().getProperty(predicate);
		model.getActiveModel().add(subject.asResource(), property, object);
	}

	@Override
	public Literal<RDFNode> createLiteral(Object value, String typeUri) {
		// The literal is created in the active model; the wrapper keeps the raw value and type URI
		// beside it.
		com.hp.hpl.jena.rdf.model.Literal literal = model.getActiveModel().createTypedLiteral(value, typeUri);
		return new Literal<RDFNode>(value, typeUri, literal);
	}

	@Override
	public void clear(boolean eraseSubmodels) {
		super.clear(eraseSubmodels);
		// Runs after the indexes are cleared and erases the backing model even when eraseSubmodels
		// is false.
		model.eraseAll();
	}

	@Override
	public void write(File selectedFile) throws IOException {
		model.save(selectedFile);
	}
}
