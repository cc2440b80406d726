/*
 * Tree of the owl:imports graph rooted at the base ontology of an OwlModel. A node's children are
 * the objects of its owl:imports statements in the union model, and its parent is the first
 * resource found that imports it. setModel swaps the model, resets the root and fires a structure
 * change.
 */
package fi.dalviria.pe.fast.ontologyexplorer.gui.tree;

import com.hp.hpl.jena.ontology.Ontology;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.OWL;

import fi.dalviria.pe.fast.ontologyexplorer.util.OwlModel;

import java.util.ArrayList;
import java.util.List;

public class OntologiesTreeModel extends OntologyTreeModel {

	private OwlModel model;
	private Resource root;

	/**
	 * Leaves model and root null until setModel is called.
	 */
	public OntologiesTreeModel() {

	};

	public Resource getRoot() {
		return root;
	}

	public OntologiesTreeModel(OwlModel model) {
		setModel(model);
	}

	@Override
	public void setModel(OwlModel model) {

		this.model = model;
		this.root = null;

		if (model != null) {
			this.root = model.getBaseOntology();
		}


		fireTreeStructureChanged();
	}

	@Override
	public List<Object> getChildren(Object parent) {

		List<Object> children = new ArrayList<Object>();


		Resource node = (Resource)parent;

		// Every owl:imports object is listed, so an imported document that cannot be viewed as an
		// Ontology still appears as a node.
		NodeIterator nit = model.getUnionModel().listObjectsOfProperty(node, OWL.imports);
		while (nit.hasNext()) {

			RDFNode rn = nit.next();

			if (!(rn.canAs(Ontology.class))) {
				children.add(rn);
				continue;
			}

			children.add(rn);
		}

		return children;
	}

	@Override
	public Object getParent(Object node) {

		// Identity check, so the root only matches the exact object taken from getBaseOntology.
		if (node == root) return null;

		ResIterator rit = model.getUnionModel().listResourcesWithProperty(OWL.imports,
						(RDFNode)node);

		// If several ontologies import the node, only the first found is treated as its parent,
		// and getPathToRoot follows that one.
		if (rit.hasNext()) return rit.next();

		return null;
	}
}
