/*
 * Lets the superclass set colours and default text, then gives a Resource cell its converted name
 * and a tooltip of its URI, or of that name when anonymous.
 */
package fi.dalviria.pe.fast.ontologyexplorer.gui.list;

import com.hp.hpl.jena.rdf.model.Resource;

import fi.dalviria.pe.fast.ontologyexplorer.util.OWLUtility;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders ontology resources in a table by their short names, with the URI as tooltip.
 */
public class OntologyTableCellRenderer extends DefaultTableCellRenderer {

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		if (value instanceof Resource) {
			Resource resource = (Resource) value;
			String text = OWLUtility.convertToString(resource, resource.getModel());
			setText(text);
			setToolTipText(resource.isAnon() ? text : resource.getURI());
		} else {
			// The renderer is one reused component, so without this a non-resource cell keeps the
			// last resource's tooltip.
			setToolTipText(null);
		}
		return this;
	}
}
