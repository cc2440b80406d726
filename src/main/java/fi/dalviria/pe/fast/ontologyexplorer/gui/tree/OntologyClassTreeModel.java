/*
 * Class hierarchy tree rooted at owl:Thing, or at a class passed in, as found in the union model.
 * OWLUtility supplies each node's child classes and its superclass. Children are sorted by string
 * form, so indices stay stable between the repeated getChildren calls that the base class makes
 * for getChild and getIndexOfChild. setModel looks the root up again by URI in the new model, so a
 * tree rooted at some class stays rooted at that class.
 */
package fi.dalviria.pe.fast.ontologyexplorer.gui.tree;

import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.OWL;

import fi.dalviria.pe.fast.ontologyexplorer.util.OWLUtility;
import fi.dalviria.pe.fast.ontologyexplorer.util.OwlModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Logger;

public class OntologyClassTreeModel extends OntologyTreeModel {

	private static final Logger logger = Logger.getLogger(OntologyClassTreeModel.class.getPackage().getName());

	private OWLUtility jenaUtil;

	private OntClass root;

	/**
	 * Orders nodes by their string form.
	 */
	private static final Comparator<Object> COMPARATOR = new Comparator<Object>()
	{
		@Override
		public int compare(Object o1, Object o2)
		{
			return o1.toString().compareTo(o2.toString());
		}
	};


	public OntologyClassTreeModel() {
		this(null);
	}

	public OntologyClassTreeModel(OwlModel model) {
		jenaUtil = new OWLUtility(model);

		if (model == null) {
			this.root = null;
			return;
		}

		// The default root is owl:Thing as seen through the union of the active model and its
		// imports.
		root = model.getUnionModel().getOntClass(OWL.Thing.getURI());

	}

	/**
	 * Lets a caller root the tree at any class instead of owl:Thing.
	 */
	public OntologyClassTreeModel(OwlModel model, OntClass root) {
		this.root = root;
		jenaUtil = new OWLUtility(model);
	}

	@Override
	public OntClass getRoot() {
		return root;
	}

	@Override
	public void setModel(OwlModel model) {

		jenaUtil.setModel(model);

		if (model == null) {
			this.root = null;
		} else if (this.root == null) {
			this.root = model.getUnionModel().getOntClass(OWL.Thing.getURI());
		} else {
			// Resolving by URI ties the root to the new model instead of keeping a resource from
			// the old one.
			this.root = model.getUnionModel().getOntClass(this.root.getURI());
		}

		fireTreeStructureChanged();
	}

	@Override
	public Object getParent(Object child) {

		Resource r = (Resource) child;
		logger.fine("Getting the parent of " + r);

		// Compares URIs rather than objects, so a root-class resource from another model still
		// stops the walk up.
		if (child == null || this.root.getURI().equals(r.getURI())) return null;

		return jenaUtil.getSuperClass(r);
	}

	@Override
	public List<Object> getChildren(Object parent) {

		Resource parentClass = (Resource)parent;
		// Copied into a fresh list so sorting never touches the collection OWLUtility returns.
		List<Object> children = new ArrayList<Object>(jenaUtil.getAllChildClasses(parentClass));
		Collections.sort(children, COMPARATOR);

		return children;
	}

}
