package fi.dalviria.pe.fast.owls.model.process;

import fi.dalviria.pe.fast.owls.model.OWLObject;
import fi.dalviria.pe.fast.owls.model.OWLSModel;
import fi.dalviria.pe.fast.owls.model.OWLList;
import fi.dalviria.pe.fast.owls.model.impl.OWLSIndividual;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Shared state of Sequence and Split-Join: the component constructs, kept as a copy.
 */
public abstract class AbstractControlConstructCollection<O> extends OWLSIndividual<O>
		implements ControlConstructCollection<O> {

	private List<ControlConstruct<O>> components = new ArrayList<>();
	private String listClassUri;

	public AbstractControlConstructCollection(String uri, O lowerLevelObject,
			List<ControlConstruct<O>> components) {
		super(uri, lowerLevelObject);
		// Copies the list, so later changes to the caller's list don't reach this construct. A
		// construct built this way keeps listClassUri null.
		this.components.addAll(components);
	}

	/**
	 * Creates an anonymous construct in the given model; its components are written as a list of
	 * the given list class.
	 */
	public AbstractControlConstructCollection(OWLSModel<O> ontology, String classUri, String listClassUri) {
		super(ontology, classUri);
		this.listClassUri = listClassUri;
	}

	@Override
	public Collection<ControlConstruct<O>> getComponents() {
		// Read-only view of the current list. setComponents swaps in a new list, so a view taken
		// earlier keeps showing the old components.
		return Collections.unmodifiableList(components);
	}

	/**
	 * Copies the given components, so the caller may reuse its collection. In a model, the
	 * components property is written as an RDF list.
	 */
	@Override
	public void setComponents(Collection<ControlConstruct<O>> components) {
		this.components = new ArrayList<>(components);
		OWLSModel<O> ontology = getOntology();
		// Without a model and an underlying object, nothing is written to the model and only the
		// Java list changes.
		if (ontology != null && getLowerLevelObject() != null) {
			OWLList<O> list = ontology.createList(listClassUri, null,
					new ArrayList<OWLObject<O>>(this.components));
			addProperty("http://www.daml.org/services/owl-s/1.2/Process.owl#components", list);
		}
	}

}
