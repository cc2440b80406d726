package fi.dalviria.pe.fast.orchestrationtools.utilities.gui.tree.xml;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.CellEditorListener;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

/**
 * A specialized {@link TreeCellEditor} for input tree editing.
 */
public class XMLTreeEditor implements TreeCellEditor {
	/** Text editor for most nodes. */
	private DefaultCellEditor textEditor = new DefaultCellEditor(new JTextField(20));
	/** Combo box editor for nodes that have enumeration facets. */
	private DefaultCellEditor comboEditor = new DefaultCellEditor(new JComboBox());
	/** Current cell editor being used. */
	private TreeCellEditor currentEditor;
	/** The input tree that is being edited. */
	private JTree inputTree;

	/**
	 * Class constructor.
	 * @param inputTree Tree to edit.
	 */
	public XMLTreeEditor(JTree inputTree) {
		this.inputTree = inputTree;
	}

	@Override
	public void addCellEditorListener(CellEditorListener l) {
		// Both delegates get the same listener because either one may be current when editing
		// stops or is cancelled.
		textEditor.addCellEditorListener(l);
		comboEditor.addCellEditorListener(l);
	}

	@Override
	public void cancelCellEditing() {
		// currentEditor is set only in getTreeCellEditorComponent, so this and the other
		// delegating calls require that method to have run first.
		currentEditor.cancelCellEditing();
	}

	@Override
	public Object getCellEditorValue() {
		return currentEditor.getCellEditorValue();
	}

	@Override
	public boolean isCellEditable(EventObject anEvent) {
		// Mouse events use the clicked location; other requests use the lead selection path.
		TreePath path;
		if (anEvent instanceof MouseEvent) {
			MouseEvent me = (MouseEvent)anEvent;
			path = this.inputTree.getPathForLocation(me.getX(), me.getY());
		} else {
			path = this.inputTree.getLeadSelectionPath();
		}
		// Only literal nodes are editable; element, attribute and message nodes give false here.
		return path != null && (path.getLastPathComponent() instanceof XMLLiteralNode);
	}

	@Override
	public void removeCellEditorListener(CellEditorListener l) {
		textEditor.removeCellEditorListener(l);
		comboEditor.removeCellEditorListener(l);
	}

	@Override
	public boolean shouldSelectCell(EventObject anEvent) {
		return currentEditor.shouldSelectCell(anEvent);
	}

	@Override
	public boolean stopCellEditing() {
		return currentEditor.stopCellEditing();
	}

	@Override
	public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row) {
		// The node is looked up by row, not taken from value, and must be an XMLLiteralNode, which
		// isCellEditable ensures for mouse-started edits.
		TreePath path = tree.getPathForRow(row);
		XMLLiteralNode node = (XMLLiteralNode)path.getLastPathComponent();
		String[] options = node.getOptions();

		// A null option array selects free text; a non-null one, even if empty, selects the combo
		// box.
		if (options == null) {
			// This input takes general inputs.
			currentEditor = textEditor;
			return textEditor.getTreeCellEditorComponent(tree, value, isSelected, expanded, leaf, row);

		} else {
			// This input has an enumerated set of different values.
			currentEditor = comboEditor;
			@SuppressWarnings("unchecked")
			JComboBox<String> combobox = (JComboBox<String>)comboEditor.getTreeCellEditorComponent(tree, value, isSelected, expanded, leaf, row);
			// The model is replaced on each edit so the list always holds the options of the node
			// being edited.
			combobox.setModel(new DefaultComboBoxModel<String>(options));
			combobox.setSelectedItem(String.valueOf(value));
			return combobox;
		}
	}
}
