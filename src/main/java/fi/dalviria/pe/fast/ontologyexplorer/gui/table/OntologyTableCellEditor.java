package fi.dalviria.pe.fast.ontologyexplorer.gui.table;

import com.hp.hpl.jena.rdf.model.Resource;

import fi.dalviria.pe.fast.ontologyexplorer.util.OWLUtility;
import fi.dalviria.pe.fast.ontologyexplorer.util.OwlModel;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Edits the name of an ontology resource in a table cell. The edited value is the new name as a
 * String.
 */
public class OntologyTableCellEditor extends DefaultCellEditor {

	private OwlModel model;

	public OntologyTableCellEditor(OwlModel model) {
		// One text field is reused for every edit made with this editor.
		super(new JTextField());
		this.model = model;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		Object text = value;
		if (value instanceof Resource)
			text = OWLUtility.convertToString((Resource) value, model);
		return super.getTableCellEditorComponent(table, text, isSelected, row, column);
	}
}
