/*
 * Keeps in-memory indexes of services, processes, individuals, classes, ontologies and submodels,
 * keyed by URI, and leaves creating and linking backing nodes of type O to subclasses through
 * abstract hooks. Process and individual lookups check local data first and then each submodel,
 * whose own lookups recurse the same way, so a tree of submodels is searched depth first.
 * getIndividual creates a backing node on demand, and createList chains nodes into an RDF list
 * through addPropertyLink.
 */
package fi.dalviria.pe.fast.owls.model.impl;

import fi.dalviria.pe.fast.owls.model.Individual;
import fi.dalviria.pe.fast.owls.model.OWLClass;
import fi.dalviria.pe.fast.owls.model.OWLList;
import fi.dalviria.pe.fast.owls.model.OWLObject;
import fi.dalviria.pe.fast.owls.model.OWLSModel;
import fi.dalviria.pe.fast.owls.model.OWLSOntology;
import fi.dalviria.pe.fast.owls.model.OWLVisitor;
import fi.dalviria.pe.fast.owls.model.process.Process;
import fi.dalviria.pe.fast.owls.model.service.Service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation of OWLS model that uses given OWL model facility instance. The facility instance is used
 * to back the actual data.
 */
public abstract class AbstractOwlsModel<O> implements OWLSModel<O> {
	/**
	 * A list rather than a map, so adding the same service twice keeps both entries.
	 */
	private List<Service<O>> services = new ArrayList<Service<O>>();
	private Map<String, Individual<O>> individuals = new HashMap<String, Individual<O>>();
	private Map<String, OWLClass<O>> classes = new HashMap<String, OWLClass<O>>();
	/**
	 * Keyed by each submodel's getUrl; removeOntology removes from this map by ontology URI, so
	 * both share one key space.
	 */
	private Map<String, OWLSModel<O>> submodels = new HashMap<String, OWLSModel<O>>();
	private Map<String, OWLSOntology<O>> ontologies = new HashMap<String, OWLSOntology<O>>();
	private String url;
	/**
	 * Holds only processes given to addProcess; processes reached through services are found by
	 * scanning instead.
	 */
	private Map<String, Process<O>> processes = new HashMap<String, Process<O>>();

	public AbstractOwlsModel(String url) {
		this.url = url;
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public Collection<OWLSOntology<O>> getOntologies() {
		return ontologies.values();
	}

	@Override
	public OWLSOntology<O> getOntology(String ontologyUri) {
		return ontologies.get(ontologyUri);
	}

	@Override
	public synchronized boolean removeOntology(String ontologyUri) {
		// Drops a submodel under the same key without clearing it, unlike removeSubModel.
		submodels.remove(ontologyUri);
		return ontologies.remove(ontologyUri) != null;
	}

	@Override
	public boolean addOntology(OWLSOntology<O> ontology) {
		OWLSOntology<O> oldValue = ontologies.put(ontology.getURI(), ontology);
		// True when the URI was new or held an unequal ontology; replacing an equal one returns
		// false, yet the new instance is still stored.
		return oldValue == null || !oldValue.equals(ontology);
	}

	@Override
	public void clear() {
		clear(false);
	}

	/**
	 * Only local indexes are emptied unless eraseSubmodels is true, in which case each submodel is
	 * also cleared recursively before the map is emptied.
	 */
	@Override
	public void clear(boolean eraseSubmodels) {
		classes.clear();
		ontologies.clear();
		individuals.clear();
		services.clear();
		processes.clear();
		if (eraseSubmodels) {
			for (OWLSModel<O> submodel : submodels.values()) {
				submodel.clear(true);
			}
			submodels.clear();
		}
	}

	@Override
	public Process<O> getProcess(String processUri) {
		// Order is the process map, then each service's process, then submodels; the first match
		// wins. The service scan calls equals on processUri, so it must not be null when any
		// service exists.
		Process<O> process = processes.get(processUri);
		if (process == null) {
			for (Service<O> service : services) {
				Process<O> aProcess = service.getProcess();
				if (aProcess != null && processUri.equals(aProcess.getURI())) {
					process = aProcess;
					break;
				}
			}
		}
		if (process == null) {
			for (OWLSModel<O> subModel : submodels.values()) {
				process = subModel.getProcess(processUri);
				if (process != null) {
					break;
				}
			}
		}
		return process;
	}

	@Override
	public Individual<O> getIndividual(String individualUri) {
		// On a cache miss the backing store is asked for the node; if none exists one typed
		// owl:Thing is created, wrapped and cached.
		Individual<O> result = individuals.get(individualUri);
		if (result == null) {
			O object = getLowerLevelObject(individualUri);
			if (object == null) {
				object = createIndividual(individualUri, "http://www.w3.org/2002/07/owl#Thing");
			}
			if (object != null) {
				result = new Individual<O>(individualUri, object);
				addIndividual(result);
			}
		}
		// Submodels are searched only when both subclass hooks returned null.
		if (result == null) {
			for (OWLSModel<O> submodel : getSubModels()) {
				result = submodel.getIndividual(individualUri);
				if (result != null) {
					break;
				}
			}
		}
		return result;
	}

	@Override
	public synchronized Collection<Service<O>> getServices() {
		// Read-only view over the live list, so later additions show through it.
		return Collections.unmodifiableCollection(services);
	}

	@Override
	public synchronized void addService(Service<O> service) {
		service.setOntology(this);
		services.add(service);
	}

	@Override
	public void addProcess(Process<O> process) {
		process.setOntology(this);
		processes.put(process.getURI(), process);
	}

	@Override
	public Collection<Individual<O>> getIndividuals() {
		return Collections.unmodifiableCollection(individuals.values());
	}

	@Override
	public synchronized Individual<O> addIndividual(Individual<O> individual) {
		individual.setOntology(this);
		// Returns the individual previously stored under the same URI, or null.
		return individuals.put(individual.getURI(), individual);
	}

	@Override
	public OWLObject<O> addObject(OWLObject<O> object, String classUri) {
		String individualUri = object.getURI();
		// The subclass creates the backing node and it is attached to the wrapper, but the object
		// is not put into the individuals map.
		O lowerLevelObject = createObject(classUri, individualUri, object);
		object.setLowerLevelObject(lowerLevelObject);
		object.setOntology(this);
		return object;
	}

	@Override
	public OWLClass<O> getClass(String uri) {
		return classes.get(uri);
	}

	@Override
	public OWLClass<O> addClass(OWLClass<O> clazz) {
		return classes.put(clazz.getURI(), clazz);
	}

	@Override
	public void addSubModel(OWLSModel<O> serviceOntology) {
		submodels.put(serviceOntology.getUrl(), serviceOntology);
	}

	@Override
	public boolean removeSubModel(String subModelUrl) {
		// The removed submodel is cleared recursively, so callers holding it see it empty.
		OWLSModel<O> model = submodels.remove(subModelUrl);
		if (model == null) {
			return false;
		} else {
			model.clear(true);
			return true;
		}
	}

	@Override
	public Collection<OWLSModel<O>> getSubModels() {
		return Collections.unmodifiableCollection(submodels.values());
	}

	@Override
	public void accept(OWLVisitor<O> visitor) {
		// Visits ontologies, classes, individuals, then services; processes and submodels are not
		// visited.
		for (OWLSOntology<O> ontology : ontologies.values()) {
			ontology.accept(visitor);
		}
		for (OWLClass<O> clazz : classes.values()) {
			clazz.accept(visitor);
		}
		for (Individual<O> individual : individuals.values()) {
			individual.accept(visitor);
		}
		for (Service<O> service : services) {
			service.accept(visitor);
		}
	}

	@Override
	public OWLList<O> createList(String classUri, String individualUri, List<OWLObject<O>> components) {
		// The wrapper's own node is the head cell. Each component becomes rdf:first of the current
		// cell; every cell except the last gets a new blank node of classUri as rdf:rest, and the
		// last cell's rest is rdf:nil. Three components give the head plus two blank cells. An
		// empty list adds no triples, leaving the head without first or rest.
		OWLList<O> result = new OWLList<O>(this, classUri, individualUri);
		O list = result.getLowerLevelObject();
		O tail = list;
		for (int i = 0; i < components.size(); i++) {
			OWLObject<O> component = components.get(i);
			addPropertyLink(tail, "http://www.w3.org/1999/02/22-rdf-syntax-ns#first", component.getLowerLevelObject());
			if (i < components.size() - 1) {
				O rest = createIndividual(null, classUri);
				addPropertyLink(tail, "http://www.w3.org/1999/02/22-rdf-syntax-ns#rest", rest);
				tail = rest;
			} else {
				O nil = createIndividual("http://www.w3.org/1999/02/22-rdf-syntax-ns#nil",
						"http://www.w3.org/1999/02/22-rdf-syntax-ns#List");
				addPropertyLink(tail, "http://www.w3.org/1999/02/22-rdf-syntax-ns#rest", nil);
			}
		}
		result.setLowerLevelObject(list);
		return result;
	}

	protected abstract void addPropertyLink(O subject, String predicate, O object);

	@Override
	public OWLSModel<O> getSubModel(String subModelUri) {
		return submodels.get(subModelUri);
	}

	protected abstract O getLowerLevelObject(String uri);

	/**
	 * individualUri may be null to get a blank node, as createList uses; getIndividual treats a
	 * null return as no node.
	 */
	protected abstract O createIndividual(String individualUri, String classUri);

	protected abstract O createObject(String classUri, String individualUri, OWLObject<O> object);
}
