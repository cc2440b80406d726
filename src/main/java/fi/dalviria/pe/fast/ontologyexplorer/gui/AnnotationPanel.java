/*
 * Shows one resource's annotations in a table backed by AnnotationTableModel, with Add and Remove
 * buttons enabled only while the panel is editable. setSubject switches the resource, the OwlModel
 * and the editable flag; additions and removals write statements into the model's active ontology,
 * then refresh the table and tell every tab of the main application that the subject changed.
 * Selection events keep the Remove button in step with the number of selected rows.
 */
package fi.dalviria.pe.fast.ontologyexplorer.gui;

import com.hp.hpl.jena.ontology.AnnotationProperty;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;

import fi.dalviria.pe.fast.ontologyexplorer.gui.table.AnnotationTableModel;
import fi.dalviria.pe.fast.ontologyexplorer.gui.table.ResourceTableRenderer;
import fi.dalviria.pe.fast.ontologyexplorer.gui.table.TableTextPopupEditor;
import fi.dalviria.pe.fast.ontologyexplorer.util.OWLUtility;
import fi.dalviria.pe.fast.ontologyexplorer.util.OwlModel;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Shows the annotations of one ontology resource in a table and lets the user add, edit and remove
 * them when the resource is defined in the active ontology.
 */
class AnnotationPanel extends JPanel implements ActionListener, ListSelectionListener {

	private OlingvoCore mainApplication;

	private AnnotationTableModel tableModel;

	/**
	 * Default renderer for Object cells; setSubject hands it the current OwlModel each time the
	 * subject changes.
	 */
	private ResourceTableRenderer renderer = new ResourceTableRenderer();

	private JTable table;

	private JButton addButton;

	private JButton removeButton;

	private Resource subject;

	private OwlModel model;

	/**
	 * True only when a subject is set and the caller allowed editing; gates both buttons.
	 */
	private boolean editable;

	AnnotationPanel(OlingvoCore app) {
		super(new BorderLayout());
		this.mainApplication = app;

		tableModel = new AnnotationTableModel(app);
		table = new JTable(tableModel);
		table.setDefaultRenderer(Object.class, renderer);
		// Column 1, the annotation value, is edited in a popup text editor.
		table.getColumnModel().getColumn(1).setCellEditor(new TableTextPopupEditor());
		table.getSelectionModel().addListSelectionListener(this);
		add(new JScrollPane(table), BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel();
		addButton = new JButton("Add");
		addButton.setToolTipText("Add an annotation");
		addButton.addActionListener(this);
		removeButton = new JButton("Remove");
		removeButton.setToolTipText("Remove the selected annotations");
		removeButton.addActionListener(this);
		buttonPanel.add(addButton);
		buttonPanel.add(removeButton);
		add(buttonPanel, BorderLayout.SOUTH);

		setBorder(BorderFactory.createTitledBorder("Annotations"));
		// Starts with no subject, so both buttons begin disabled.
		setSubject(null, null, false);
	}

	/**
	 * Shows the annotations of the given resource.
	 * 
	 * @param subject The annotated resource, or <code>null</code> for none.
	 * @param model The model the annotations are read from.
	 * @param editable Whether annotations may be added and removed.
	 */
	void setSubject(Resource subject, OwlModel model, boolean editable) {
		// Cancels any open cell edit first so its text is not committed against the new subject.
		if (table.isEditing())
			table.getCellEditor().cancelCellEditing();
		this.subject = subject;
		this.model = model;
		this.editable = editable && subject != null;
		renderer.setModel(model);
		tableModel.setSubject(subject);
		addButton.setEnabled(this.editable);
		// Remove also needs at least one selected row, the same rule valueChanged applies.
		removeButton.setEnabled(this.editable && table.getSelectedRowCount() > 0);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == addButton)
			addAnnotation();
		else if (e.getSource() == removeButton)
			removeAnnotations();
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		removeButton.setEnabled(editable && table.getSelectedRowCount() > 0);
	}

	/*
	 * Asks for the annotation property, the value and its language, and adds the annotation to
	 * the active ontology.
	 */
	private void addAnnotation() {
		// Offers the predefined annotation properties first, then every named annotation property
		// declared in the union model that is not already in the list; anonymous ones are skipped.
		List<Property> properties = new ArrayList<Property>(Arrays.asList(OWLUtility.PREDEFINED_ANNOTATION_PROPERTIES));
		ExtendedIterator<AnnotationProperty> declared = model.getUnionModel().listAnnotationProperties();
		while (declared.hasNext()) {
			AnnotationProperty property = declared.next();
			if (!property.isAnon() && !properties.contains(property))
				properties.add(property);
		}

		JComboBox<Property> propertyBox = new JComboBox<Property>(properties.toArray(new Property[0]));
		// Shows each property by its OWLUtility string form for the current model rather than its
		// default toString.
		propertyBox.setRenderer(new DefaultListCellRenderer() {
			@Override
			public java.awt.Component getListCellRendererComponent(javax.swing.JList<?> list, Object value, int index,
					boolean isSelected, boolean cellHasFocus) {
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				if (value instanceof Resource)
					setText(OWLUtility.convertToString((Resource) value, model));
				return this;
			}
		});
		JTextField valueField = new JTextField(30);
		JTextField languageField = new JTextField(5);

		JPanel form = new JPanel(new GridLayout(3, 2, 5, 5));
		form.add(new JLabel("Property"));
		form.add(propertyBox);
		form.add(new JLabel("Value"));
		form.add(valueField);
		form.add(new JLabel("Language"));
		form.add(languageField);

		int selection = JOptionPane.showConfirmDialog(this, form, "Add Annotation", JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE);
		// Cancel or an empty value adds nothing; the value is used untrimmed, while the language
		// is trimmed.
		if (selection != JOptionPane.OK_OPTION || valueField.getText().isEmpty())
			return;

		Property property = (Property) propertyBox.getSelectedItem();
		Literal literal = model.getActiveModel().createLiteral(valueField.getText(), languageField.getText().trim());
		// The statement goes into the active ontology only, even though the property list came
		// from the union model.
		model.getActiveModel().add(subject, property, literal);
		tableModel.update();
		// Passes false for childrenAffected, since only the subject's own annotations changed.
		mainApplication.updateTabs(subject, false);
	}

	/*
	 * Removes the selected annotations from the active ontology.
	 */
	private void removeAnnotations() {
		int[] rows = table.getSelectedRows();
		// Reads every selected row's property and value before removing anything; view indices are
		// converted to model indices so a sorted or filtered table still maps correctly.
		List<Object[]> removed = new ArrayList<Object[]>();
		for (int row : rows) {
			int modelRow = table.convertRowIndexToModel(row);
			removed.add(new Object[] { tableModel.getValueAt(modelRow, 0), tableModel.getValueAt(modelRow, 1) });
		}
		for (Object[] annotation : removed)
			model.getActiveModel().remove(subject, (Property) annotation[0], (RDFNode) annotation[1]);
		tableModel.update();
		mainApplication.updateTabs(subject, false);
	}
}
