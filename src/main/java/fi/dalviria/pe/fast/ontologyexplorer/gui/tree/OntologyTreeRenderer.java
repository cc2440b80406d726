package fi.dalviria.pe.fast.ontologyexplorer.gui.tree;

import com.hp.hpl.jena.rdf.model.Resource;

import fi.dalviria.pe.fast.ontologyexplorer.gui.Olingvo;
import fi.dalviria.pe.fast.ontologyexplorer.util.OwlModel;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renders the ontology resources of a tree with an icon of their kind and their URI as tooltip.
 * The text comes from the tree, which converts the values itself.
 */
public class OntologyTreeRenderer extends DefaultTreeCellRenderer {

	private OwlModel model;

	public OntologyTreeRenderer(OwlModel model) {
		this.model = model;
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		// The superclass sets the text from the tree, the selection colours and the default leaf
		// or folder icon.
		super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

		if (value instanceof Resource) {
			Resource resource = (Resource) value;
			Icon icon = Olingvo.getResourceIcon(resource, model);
			// With no icon for the resource, the default icon from the superclass stays.
			if (icon != null)
				setIcon(icon);
			// Anonymous resources have no URI, so the cell text is used as their tooltip.
			setToolTipText(resource.isAnon() ? getText() : resource.getURI());
		} else {
			// The renderer is reused for every cell, so a tooltip left from an earlier resource
			// must be cleared.
			setToolTipText(null);
		}
		return this;
	}
}
