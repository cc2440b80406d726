/*
 * Property hierarchy tree whose root node is the OwlModel object itself. A property goes directly
 * under the root when it has no superproperty, reports itself as its superproperty, or sits under
 * owl:topObjectProperty or owl:topDataProperty. Otherwise it goes under the superproperty it
 * reports. Top-level children are found by testing every property in the union model with
 * getParent, deeper children are direct subproperties minus ignored resources, and all are sorted
 * by string form.
 */
package fi.dalviria.pe.fast.ontologyexplorer.gui.tree;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntProperty;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.OWL2;

import fi.dalviria.pe.fast.ontologyexplorer.util.OWLUtility;
import fi.dalviria.pe.fast.ontologyexplorer.util.OwlModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public class OntologyPropertyTreeModel extends OntologyTreeModel {
	
	private static Comparator<Object> COMPARATOR = new Comparator<Object>() {
		@Override
		public int compare(Object o1, Object o2) {
			return o1.toString().compareTo(o2.toString());
		}
	};
	
	/**
	 * The OwlModel serves as the invisible root node, so getParent returning this object means top
	 * level.
	 */
	private OwlModel root;

	public OntologyPropertyTreeModel(OwlModel model) {
		this.root = model;
	}

	@Override
	public Object getRoot() {
		return root;
	}

	@Override
	public void setModel(OwlModel model) {
		this.root = model;
		fireTreeStructureChanged();
	}

	@Override
	public Object getParent(Object node) {
		Resource np = (Resource)node;
		// Nodes that are not properties, including the root, get no parent.
		if (np.canAs(OntProperty.class)) {
			OntProperty p = np.as(OntProperty.class);
			OntProperty superproperty = p.getSuperProperty();
			
			// Example: a property whose only superproperty is owl:topObjectProperty is shown at
			// top level rather than under that top property, which itself never appears as a node.
			if (superproperty == null || 
					p.getURI().equals(superproperty.getURI()) 
					|| OWL2.topObjectProperty.equals(superproperty)
					|| OWL2.topDataProperty.equals(superproperty)) 
				return root;
			
			return superproperty;
		}
		return null;
	}

	@Override
	public List<Object> getChildren(Object parent) {

		List<Object> children = new ArrayList<Object>();

		// the parent class selected, head to model to get children
		if (parent == root) 
		{
			OntModel om = root.getUnionModel();
			Set<OntProperty> props = OWLUtility.getAllOntProperties(om);
			
			for (OntProperty p : props) 
			{
				// Identity comparison works because getParent returns this same root object for
				// top-level properties; each call scans all properties.
				if (this.getParent(p) == parent) {
					children.add(p);
				}
			}

		} 
		else if (parent instanceof OntProperty)
		{
			OntProperty p = (OntProperty)parent;
			// Direct subproperties only, so each property appears one level below its own parent.
			List<? extends OntProperty> subProperties = p.listSubProperties(true).toList();
			
			for (OntProperty subProp : subProperties) 
			{
				if (OWLUtility.isIgnoredResource(subProp)) {
					continue;
				}
				children.add(subProp);
			}				
		}

		Collections.sort(children, COMPARATOR);
		return children;
	}
}
