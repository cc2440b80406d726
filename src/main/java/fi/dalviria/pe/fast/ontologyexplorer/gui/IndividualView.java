/*
 * Builds the Swing tab for browsing and editing the individuals of an OWL model held in an
 * OwlModel. The tab has a class tree, an instance list for the chosen class, and an editor for the
 * chosen individual's name, annotations and property assertions. Tree selection repopulates the
 * instance list, and list selection feeds selectIndividual, which fills the editor and, when
 * needed, moves the tree to the individual's direct class. All edits go to the model's active
 * model, while lookups and displays read the union model. Dragging instances onto another tree
 * class changes their class, and refreshAll must run after the whole model is replaced.
 */
package fi.dalviria.pe.fast.ontologyexplorer.gui;

import com.hp.hpl.jena.ontology.DataRange;
import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntProperty;
import com.hp.hpl.jena.ontology.OntResource;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFList;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Selector;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;

import fi.dalviria.pe.fast.ontologyexplorer.gui.list.IndividualListModel;
import fi.dalviria.pe.fast.ontologyexplorer.gui.list.ListPopupListener;
import fi.dalviria.pe.fast.ontologyexplorer.gui.list.OntologyListCellRenderer;
import fi.dalviria.pe.fast.ontologyexplorer.gui.tree.IndividualClassTree;
import fi.dalviria.pe.fast.ontologyexplorer.gui.tree.OntologyClassTreeModel;
import fi.dalviria.pe.fast.ontologyexplorer.gui.tree.OntologyTreeRenderer;
import fi.dalviria.pe.fast.ontologyexplorer.util.OWLUtility;
import fi.dalviria.pe.fast.ontologyexplorer.util.OwlModel;
import fi.dalviria.pe.fast.ontologyexplorer.util.PropertyStatementSelector;
import fi.dalviria.pe.fast.orchestrationtools.utilities.ObjectUtility;
import fi.dalviria.pe.fast.orchestrationtools.utilities.gui.dialog.SelectionDialog;
import fi.dalviria.pe.fast.orchestrationtools.utilities.gui.list.ComputableListModel;
import fi.dalviria.pe.fast.orchestrationtools.utilities.gui.tree.ExpandCollapseTreeAction;
import fi.dalviria.pe.fast.orchestrationtools.utilities.gui.tree.TreeUtility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DropMode;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.ToolTipManager;
import javax.swing.TransferHandler;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.Document;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Shared state ties the three panes together: selectedClass follows the tree, selectedIndividual
 * follows the list, and selectedProperty follows the property combo box. The listener methods on
 * this class keep those fields in step.
 */
class IndividualView extends AbstractOlingvoTab
		implements ActionListener, TreeSelectionListener, ListSelectionListener, DocumentListener {

	/**
	 * The drag flavor is keyed on the Individual class, so only transferables offering this exact
	 * flavor can be dropped on the class tree.
	 */
	private static final DataFlavor SUPPORTED_DRAG_FLAVOR = new DataFlavor(Individual.class, null);
	public static final String TAB_NAME = "Individuals";
	private static final String ADD_INSTANCE_ICON_PATH = "/img/addIndividual.png";
	private static final String DELETE_INSTANCE_ICON_PATH = "/img/deleteIndividual.png";

	private OwlModel model;
	/**
	 * Starts without a model and receives one in refreshAll, so calls that rely on its model need
	 * refreshAll to have run first.
	 */
	private OWLUtility owlUtil = new OWLUtility(null);
	private AnnotationPanel annotationPanel;
	private JSplitPane splitPane;
	private TransferHandler dragAndDropHandler;
	private JTree classTree;
	private OntologyClassTreeModel ontologyTreeModel;
	private JList<Resource> individualList;
	private IndividualListModel individualListModel;
	private JButton addIndividualButton;
	private JButton deleteIndividualButton;
	private JTextField nameField;
	/**
	 * Background colour of the name field as first built, restored once an invalid name has been
	 * corrected or another individual is selected.
	 */
	private Color nameFieldColor;
	private JComboBox<Object> propertySelection;
	private JButton addObjectButton;
	/**
	 * One action object serves both the Remove button and the assertion list's context menu, so
	 * enabling or disabling it updates both at once.
	 */
	private RemoveAssertionAction removeObjectsAction;
	private JList<Statement> assertionList;
	private AssertionListModel assertionListModel;
	private ExpandCollapseTreeAction expandClassTreeAction = new ExpandCollapseTreeAction("Expand All", true);
	private ExpandCollapseTreeAction collapseClassTreeAction = new ExpandCollapseTreeAction("Collapse All", false);
	private JPopupMenu classTreePopup;
	/**
	 * Remembered across individual changes so the same property can be reselected in the combo box
	 * when the next individual also has it.
	 */
	private OntProperty selectedProperty;
	private Resource selectedClass;
	private Resource selectedIndividual;
	/**
	 * This flag allows ignoring individual selection to avoid loops. If false,
	 * then {@link #selectIndividual(Resource)} does nothing. It is cleared while
	 * {@link #selectIndividual(Resource)} updates the interface so that the
	 * updates do not trigger it again.
	 */
	private boolean listenToIndividualSelection = true;

	/**
	 * The tree model must exist before initializeComponents, because the class tree is built on it
	 * there.
	 */
	IndividualView(Olingvo mainApplication) {
		super(TAB_NAME, new BorderLayout(), mainApplication);
		model = mainApplication.getModel();
		ontologyTreeModel = new OntologyClassTreeModel(model);
		initializeComponents(mainApplication);
	}

	/**
	 * Wires every widget to this view's listener methods and sets the starting enabled states. The
	 * add and delete buttons, the name field and the Add value button all start disabled until a
	 * class or individual is selected.
	 */
	private void initializeComponents(Window mainApplication) {
		Border lineBorder = BorderFactory.createLineBorder(Color.BLACK);
		splitPane = new JSplitPane();
		JSplitPane selectPane = new JSplitPane();
		
		// One handler instance serves both the tree, as the drop target, and the instance list, as
		// the drag source.
		dragAndDropHandler = new IndividualTransferHandler();

		// Left panel for class hierarchy
		classTree = new IndividualClassTree(ontologyTreeModel,model);
		classTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		classTree.setCellRenderer(new OntologyTreeRenderer(model));
		classTree.addTreeSelectionListener(this);
		classTree.addMouseListener(new ClassHierarchyTreeListener());
		classTree.setDragEnabled(true);
		// DropMode.ON makes a drop land on a tree node, which getClassAtLocation then turns into
		// the target class.
		classTree.setDropMode(DropMode.ON);
		classTree.setTransferHandler(dragAndDropHandler);
		ToolTipManager.sharedInstance().registerComponent(classTree);
		/// Initialize the popup for expand/collapse all
		expandClassTreeAction.setTree(classTree);
		collapseClassTreeAction.setTree(classTree);
		classTreePopup = new JPopupMenu();
		classTreePopup.add(expandClassTreeAction);
		classTreePopup.add(collapseClassTreeAction);
		
		JScrollPane treePane = new JScrollPane(classTree);
		treePane.setBorder(BorderFactory.createTitledBorder(lineBorder, "Class Hierarchy"));
		selectPane.setLeftComponent(treePane);

		// Middle panel for instance list, with buttons on top
		JPanel individualListPanel = new JPanel(new BorderLayout());
		individualListPanel.setBorder(BorderFactory.createTitledBorder(lineBorder, "Instances"));
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
		Icon addIndividualIcon = ObjectUtility.createImageIcon(ADD_INSTANCE_ICON_PATH, this.getClass());
		addIndividualButton = new JButton(addIndividualIcon);
		addIndividualButton.setContentAreaFilled(false);
		addIndividualButton.setToolTipText("Add Individual");
		addIndividualButton.addActionListener(this);
		addIndividualButton.setEnabled(false);
		Icon deleteIndividualIcon = ObjectUtility.createImageIcon(DELETE_INSTANCE_ICON_PATH, this.getClass());
		deleteIndividualButton = new JButton(deleteIndividualIcon);
		deleteIndividualButton.addActionListener(this);
		deleteIndividualButton.setContentAreaFilled(false);
		deleteIndividualButton.setToolTipText("Delete Individual");
		deleteIndividualButton.setEnabled(false);
		buttonPanel.add(addIndividualButton);
		buttonPanel.add(deleteIndividualButton);
		individualListPanel.add("North", buttonPanel);

		individualListModel = new IndividualListModel();
		individualList = new JList<>(individualListModel);
		individualList.addListSelectionListener(this);
		individualList.setCellRenderer(new OntologyListCellRenderer(model));
		individualList.setDragEnabled(true);
		individualList.setTransferHandler(dragAndDropHandler);
		ToolTipManager.sharedInstance().registerComponent(individualList);
		JScrollPane listPane = new JScrollPane(individualList);
		individualListPanel.add("Center", listPane);
		selectPane.setRightComponent(individualListPanel);

		// Panel for the individual editor
		JPanel editPanel = new JPanel(new BorderLayout());
		JSplitPane editMainSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		// Name panel
		JPanel namePanel = new JPanel(new BorderLayout());
		nameField = new JTextField(20);
		// Read before any error colour is applied, so this is the field's normal background.
		nameFieldColor = nameField.getBackground();
		nameField.setEnabled(false);
		nameField.setEditable(false);
		nameField.addActionListener(this);
		// Each keystroke in the name field reaches insertUpdate or removeUpdate, which recolour
		// the field while the user types. Pressing Enter fires actionPerformed and only then
		// renames.
		nameField.getDocument().addDocumentListener(this);
		namePanel.add(nameField, BorderLayout.CENTER);
		namePanel.setBorder(BorderFactory.createTitledBorder(lineBorder, "Name", TitledBorder.LEFT, TitledBorder.BELOW_TOP));
		editPanel.add(namePanel, "North");
		// Annotation panel in the editor part
		annotationPanel = new AnnotationPanel(getMainApplication());
		editMainSplit.setLeftComponent(annotationPanel);
		editPanel.setBorder(BorderFactory.createTitledBorder(lineBorder, "Individual Editor"));

		// Panel containing the property assertion editor
		JPanel propertyPanel = new JPanel();
		propertyPanel.setLayout(new BoxLayout(propertyPanel, BoxLayout.Y_AXIS));
		propertyPanel.setBorder(BorderFactory.createTitledBorder(lineBorder, "Property Assertions"));
		// Property selection box
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints gc = new GridBagConstraints();
		gc.weightx = 1.0;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.gridx = 0;
		JPanel panel = new JPanel(gridbag);
		propertySelection = new JComboBox<Object>();
		propertySelection.addActionListener(this);
		propertySelection.setRenderer(new OntologyListCellRenderer(model));
		gridbag.setConstraints(propertySelection, gc);
		panel.add(propertySelection);
		panel.setBorder(BorderFactory.createTitledBorder("Property"));
		propertyPanel.add(panel);
		// Buttons to add/remove property values
		removeObjectsAction = new RemoveAssertionAction();
		buttonPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		addObjectButton = new JButton("Add");
		addObjectButton.setToolTipText("Add Property Value");
		JButton removeObjectButton = new JButton(removeObjectsAction);
		removeObjectButton.setToolTipText("Delete Selected Assertions");
		addObjectButton.addActionListener(this);
		removeObjectButton.addActionListener(this);
		addObjectButton.setEnabled(false);
		// From here on the enabled state of the Remove button follows removeObjectsAction, whose
		// updateEnabledStatus sets it from the assertion list selection.
		removeObjectButton.setEnabled(false);
		buttonPanel.add(addObjectButton);
		buttonPanel.add(removeObjectButton);
		propertyPanel.add(Box.createVerticalGlue());
		propertyPanel.add(buttonPanel);
		// List
		ListCellRenderer<Object> assertionListRenderer = new AssertionListRenderer();
		assertionListModel = new AssertionListModel();
		assertionList = new JList<Statement>(assertionListModel);
		assertionList.setCellRenderer(assertionListRenderer);
		assertionList.addListSelectionListener(this);
		// Context menu
		JPopupMenu assertionListPopup = new JPopupMenu();
		assertionListPopup.add(removeObjectsAction);
		assertionList.addMouseListener(new AssertionListMouseListener(assertionList, assertionListPopup));
		// Several assertions can be selected at once so they can be removed together. The property
		// combo only follows the selection when all of them share one predicate.
		assertionList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		JScrollPane assertionListScroller = new JScrollPane(assertionList);
		assertionListScroller.setPreferredSize(new Dimension(120, 100));
		JPanel assertionListScrollPane = new JPanel(new BorderLayout());
		assertionListScrollPane.setBorder(BorderFactory.createTitledBorder("All Property Assertions"));
		assertionListScrollPane.add(assertionListScroller, BorderLayout.CENTER);
		// Put buttons and list in same panel
		JPanel propertyAssertionPanel = new JPanel(new BorderLayout());
		propertyAssertionPanel.add(propertyPanel, BorderLayout.NORTH);
		propertyAssertionPanel.add(assertionListScrollPane, BorderLayout.CENTER);
		// Lower part of the main part of the editor
		editMainSplit.setRightComponent(propertyAssertionPanel);
		// Gives the annotation panel about a third of the editor's height and the assertion area
		// the rest, including any extra space on resize.
		editMainSplit.setResizeWeight(0.333);

		// Put editor panel inside main editor split pane
		editPanel.add(editMainSplit, BorderLayout.CENTER);

		// Overall layout: put the two main parts in split pane
		splitPane.setLeftComponent(selectPane);
		splitPane.setRightComponent(editPanel);
		add(splitPane, BorderLayout.CENTER);
		// Set splitter locations based on window size
		int windowWidth = mainApplication.getSize().width;
		splitPane.setDividerLocation((int) (0.6 * windowWidth));
		selectPane.setDividerLocation((int) (0.5 * splitPane.getDividerLocation()));
	}

	@Override
	public void refreshAll() {
		/// This method is called when the model is reset completely.
		model = getMainApplication().getModel();
		// Every model-bound helper is pointed at the new model before the tree is expanded, so the
		// tree and renderers never read a stale model.
		owlUtil.setModel(model);
		ontologyTreeModel.setModel(model);
		// Expand the first level nodes of tree and update selection
		classTree.expandRow(0);
		// Rows 0 and 1 are expanded in turn, so the root opens first and then its first child row.
		classTree.expandRow(1);
		updateSelection();
	}

	/**
	 * Refreshes the selected class, instance list, selected individual, and all
	 * dependent objects (such as property selection box and annotation table).
	 */
	private void updateSelection() {
		// Any class or individual picked in the earlier model has to be looked up again in the
		// current one, because the old resource objects may belong to a model that has been
		// replaced.
		if(model == null) {
			selectedClass = null;
			selectedIndividual = null;
		}
		else if(selectedClass != null) {
			String uri = selectedClass.getURI();
			// An anonymous class has no URI, so it cannot be found again and the class selection
			// is dropped. A named class that no longer exists comes back as null from getOntClass.
			if(uri == null)
				selectedClass = null;
			else
				selectedClass = model.getUnionModel().getOntClass(selectedClass.getURI());
		}
		individualListModel.setOntologyClass(selectedClass, model);
		// See if we can select the individual back even if its class is not
		// selected
		if (selectedIndividual != null && !selectedIndividual.isAnon()) {
			selectIndividual(model.getUnionModel().getIndividual(selectedIndividual.getURI()));
		}
	}

	@Override
	public void refreshResource(Resource ontResource, boolean childrenAffected) {
		// Only class changes touch the tree. With childrenAffected false, just the node is
		// repainted, through its parent and its index there; a node without a parent passes null
		// indices. With true, the whole subtree below the class is rebuilt.
		if (ontResource != null && ontResource.canAs(OntClass.class)) {
			if (!childrenAffected) {
				Object parent = ontologyTreeModel.getParent(ontResource);
				int[] changedIndices = null;
				if (parent != null) {
					changedIndices = new int[] { ontologyTreeModel.getIndexOfChild(parent, ontResource) };
				}
				ontologyTreeModel.nodesWereChanged(parent, changedIndices);
			} else
				ontologyTreeModel.fireTreeStructureChanged(ontResource);
		}
		updateSelection();
	}

	/**
	 * Selecting the tree path fires valueChanged and repopulates the list for that class, so the
	 * individual can then be selected in the list. Always returns true.
	 */
	public boolean showIndividual(Resource individual, Object[] pathToRoot) {
		// Scroll to the individual's class and then to the instance
		TreePath treePath = new TreePath(pathToRoot);
		classTree.setSelectionPath(treePath);
		classTree.scrollPathToVisible(treePath);
		individualList.setSelectedValue(individual, true);
		return true;
	}

	/**
	 * Needs a selected named class, which holds whenever the add button is enabled, because
	 * valueChanged enables it only for a non-null class. Example: for class Person and no existing
	 * individuals the URI is the active ontology URI plus "#person_1". If person_1 is already
	 * taken the loop tries person_2 and so on. Uniqueness is checked in the union model, so names
	 * used in imported ontologies are skipped too.
	 */
	private void addIndividual() {
		// Generate a name for the individual (e.g. thingy_1) and create it
		// inside selected class
		int number = 1;
		String ontologyUri = model.getActiveOntologyURI();
		String className = selectedClass.getLocalName();
		String firstCharacter = className.substring(0, 1);
		String prefix = firstCharacter.toLowerCase() + className.substring(1);
		String uri = ontologyUri + "#" + prefix + "_" + number;
		while (model.getUnionModel().getIndividual(uri) != null) {
			number++;
			uri = ontologyUri + "#" + prefix + "_" + number;
		}
		Individual individual = model.getActiveModel().createIndividual(uri, selectedClass);
		// Set selection so new individual will be visible
		individualListModel.elementWasAdded(individual);
		// Repaints the class node so that any instance count or icon shown for it is refreshed.
		ontologyTreeModel.nodeChanged(selectedClass);
		individualList.clearSelection();
		individualList.setSelectedValue(individual, true);
	}

	/**
	 * Delete all selected individuals from the model.
	 */
	private void deleteIndividual() {
		// Indices are processed from first to last. After each removal every later index is
		// lowered by one, because the list has shrunk. Example: selecting rows 2 and 5 removes row
		// 2, the second index becomes 4, and that row is what was row 5.
		int[] indices = individualList.getSelectedIndices();
		/// This variable keeps track of the lowest selection index so that
		/// we can adjust the new selection to the corresponding position.
		int minIndex = individualList.getModel().getSize();
		for(int i=0; i<indices.length; ++i) {
			int index = indices[i];
			Resource selected = individualListModel.getElementAt(index);
			minIndex = Math.min(minIndex, index);
			/// Remove the individual from the model.
			model.remove(selected);
			individualListModel.elementWasRemoved(index);
			/// We need to adjust the following indices.
			for(int j=i; j<indices.length; ++j) {
				indices[j]--;
			}
		}
		nameField.setText("");
		// The row just above the first deleted one is selected, clamped at 0. Example: deleting
		// rows 2 and 5 leaves row 1 selected.
		individualList.setSelectedIndex(Math.max(minIndex-1, 0));
		ontologyTreeModel.nodeChanged(selectedClass);
	}

	private void renameIndividual(String name) {
		if (selectedIndividual == null)
			return;
		// The new name is taken as typed in the name field and resolved to a full URI against the
		// model. The model's renameIndividual returns the URI actually in use afterwards.
		String oldURI = selectedIndividual.getURI();
		String newQName = nameField.getText();
		OwlModel owlModel = getMainApplication().getModel();
		String newURI = OWLUtility.getURI(newQName, model);
		String resultURI = owlModel.renameIndividual(oldURI, newURI);
		// A result equal to the old URI means no rename took place, so the list and selection are
		// left as they were.
		if (resultURI.equals(oldURI))
			return;
		// The renamed individual is fetched again under its new URI so the list entry and the
		// selection refer to the current resource.
		selectedIndividual = model.getActiveModel().getIndividual(newURI);
		individualListModel.elementWasChanged(selectedIndividual);
		individualList.setSelectedValue(selectedIndividual, true);
	}

	/**
	 * Central update path for the editor, reached from list selection, tree selection,
	 * updateSelection and double clicks on assertions. A null argument empties the editor.
	 * Otherwise the tree is moved to the individual's direct class when the current class does not
	 * contain it, and then the name, property combo, annotations and buttons are filled in while
	 * the flag stops the resulting list events from coming back here.
	 */
	private void selectIndividual(Resource selected) {
		if (!listenToIndividualSelection)
			return;

		// The assertion list is reloaded before the early exits below, so it always shows the
		// statements of the individual passed in.
		assertionListModel.setIndividual(selected);

		// If class selection is not null, we have to find the class of new
		// selection
		TreePath classPath = classTree.getSelectionPath();
		Resource selectedClass = null;
		if (classPath != null) {
			selectedClass = (Resource) classPath.getLastPathComponent();
		}

		if (selected == null) {
			nameField.setText("");
			propertySelection.setModel(new DefaultComboBoxModel<Object>());
		} else if ((classPath == null) || !OWLUtility.isInstanceOf(selectedClass, selected, model, true)) {

			// We have to make new the selection on the tree by scrolling and
			// then updating selection
			Resource directClass = OWLUtility.getDirectClass(selected, model.getUnionModel());
			Object[] newPathObjects = ontologyTreeModel.getPathToRoot(directClass);
			TreePath newPath = new TreePath(newPathObjects);
			classTree.scrollPathToVisible(newPath);
			classTree.setSelectionPath(newPath);
		}
		// Now update the rest of the interface
		listenToIndividualSelection = false;
		try {
			selectedIndividual = selected;
			// Only individuals that the isDefinedIn check places in the active model can be
			// renamed or have their annotations edited; imported ones are shown read-only.
			boolean editable = ((selected != null) && OWLUtility.isDefinedIn(selected, model.getActiveModel()));
			individualList.setSelectedValue(selected, true);
			if (selected != null) {
				List<OntProperty> properties = owlUtil.getDomainProperties(selected, model);
				String qname = OWLUtility.convertToString(selected, model.getUnionModel());
				// Sorting uses the same comparator as the instance list, so properties show up in
				// the same order as list entries.
				Collections.sort(properties, IndividualListModel.COMPARATOR);
				nameField.setText(qname);
				propertySelection.setModel(new DefaultComboBoxModel<Object>(properties.toArray(new Object[0])));
			}
			assertionListModel.elementsWereChanged(0, assertionListModel.getSize() - 1);
			// A non-editable JComboBox only selects an item that is in its list. If the earlier
			// property is not offered for this individual, the fresh model keeps its own first
			// element, or null when the list is empty, and that is read back as the new
			// selectedProperty.
			propertySelection.setSelectedItem(selectedProperty);
			selectedProperty = (OntProperty) propertySelection.getSelectedItem();
			// Values can only be added to an individual whose container model is the active model,
			// even when a property is available.
			addObjectButton.setEnabled((selectedProperty != null)
					&& (this.model.getContainerModel(selectedIndividual) == model.getActiveModel()));
			nameField.setBackground(this.nameFieldColor);
			nameField.setEnabled(editable);
			nameField.setEditable(editable);
			annotationPanel.setSubject(selected, model, editable);
			// Use the active model's view of an editable individual
			if (editable)
				selectedIndividual = model.getActiveModel().getOntResource(selected).asIndividual();
			removeObjectsAction.updateEnabledStatus();
		} finally {
			// Restored in finally so that an exception while filling the editor does not leave
			// individual selection permanently ignored.
			listenToIndividualSelection = true;
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == addIndividualButton) {
			addIndividual();
		} else if (source == deleteIndividualButton) {
			deleteIndividual();
		} else if (source == nameField) {
			renameIndividual(nameField.getText());
		} else if (source == propertySelection) {
			getSelectedProperty();
		} else if (source == addObjectButton) {
			addPropertyObject();
		}
	}

	/**
	 * Runs on every combo box action event. Re-selecting the same property returns at once,
	 * otherwise the field and the Add button's enabled state are updated with the same rule used
	 * in selectIndividual.
	 */
	private void getSelectedProperty() {
		OntProperty property = (OntProperty) this.propertySelection.getSelectedItem();
		if (ObjectUtility.equal(property, selectedProperty))
			return;
		selectedProperty = (OntProperty) propertySelection.getSelectedItem();
		addObjectButton.setEnabled((selectedProperty != null)
				&& (this.model.getContainerModel(selectedIndividual) == model.getActiveModel()));
	}

	/**
	 * Statements are removed from the active model only. Afterwards the list is recomputed from
	 * the union model, so a statement that still exists outside the active model stays listed.
	 */
	private void removePropertyObjects() {
		for (Statement assertion : assertionList.getSelectedValuesList()) {
			this.model.getActiveModel().remove(assertion);
		}
		assertionListModel.contentsWereChanged();
	}

	/**
	 * For object properties the user picks individuals limited to the property's named range
	 * classes. For datatype properties a literal is typed in, or chosen from an enumerated data
	 * range. Each chosen value becomes one statement about selectedIndividual in the active model,
	 * and the assertion list is then recomputed.
	 */
	private void addPropertyObject() {
		boolean functional = this.selectedProperty.isFunctionalProperty();
		if (this.selectedProperty.isObjectProperty()) {
			List<OntClass> allowedClasses = OWLUtility.getNamedRangeClasses(selectedProperty);
			List<Individual> newObjects = SelectIndividualDialog.showSelectionDialog(this, "Select objects",
					this.getMainApplication().getModel(), allowedClasses);

			for (Individual newObject : newObjects) {
				this.model.getActiveModel().add(selectedIndividual, selectedProperty, newObject);
			}
		} else if (this.selectedProperty.isDatatypeProperty()) {
			OntResource range = this.selectedProperty.getRange();
			boolean isTyped = (range != null);
			// No range, or a named range, leads to a free-text prompt: a named range supplies the
			// datatype URI, no range gives a null type. The enumeration branch is taken only for
			// an anonymous range that can be viewed as a DataRange.
			String typeURI = isTyped ? range.getURI() : null;
			List<Literal> values = new ArrayList<Literal>();
			OntModel activeModel = this.model.getActiveModel();
			if (typeURI != null || !isTyped || !range.canAs(DataRange.class)) {
				String literalValue = JOptionPane.showInputDialog(this, "Enter the data literal to be added.",
						"Data value", JOptionPane.DEFAULT_OPTION);
				// Nothing is added if the dialog was cancelled
				if (literalValue != null) {
					values.add(activeModel.createTypedLiteral(literalValue, typeURI));
				}
			} else {
				// Enumerated data range: let the user pick from the allowed values
				DataRange dataRange = range.asDataRange();
				RDFList list = dataRange.getOneOf();
				// A one-value enumeration leaves nothing to choose, so that value is added without
				// showing a dialog.
				if (list.size() == 1) {
					values.add(list.getHead().asLiteral());
				} else {
					List<RDFNode> literalList = list.asJavaList();
					RDFNode initialSelection = list.getHead();
					// A functional property takes a single value, so a single-choice dialog is
					// used. Otherwise a multi-choice dialog opens with the first enumerated value
					// preselected, and a null result adds nothing.
					if (functional) {
						RDFNode rdfNode = SelectionDialog.showSingleSelectionDialog(
								getMainApplication().getWindow(), "Select Value", initialSelection, literalList);
						if (rdfNode != null) {
							values.add(rdfNode.asLiteral());
						}
					} else {
						Collection<RDFNode> selected = SelectionDialog.showSelectionDialog(
								getMainApplication().getWindow(), "Select Values", Arrays.asList(initialSelection),
								literalList);
						if (selected != null) {
							for (RDFNode node : selected)
								values.add(node.asLiteral());
						}
					}
				}
			}
			for (Literal literal : values) {
				activeModel.add(selectedIndividual, selectedProperty, literal);
			}
		}
		assertionListModel.contentsWereChanged();
	}

	/**
	 * Only edits to the name field of a selected individual are checked. The typed text is turned
	 * into a URI with owlUtil and checked against the selected individual, and the field turns
	 * ERROR_COLOR while the name is invalid.
	 */
	private void handleNameChange(DocumentEvent e) {
		Document source = e.getDocument();
		/// If we're changing the name of the individual, check if the new
		/// name is valid and change box color accordingly.
		if (source == this.nameField.getDocument() && this.selectedIndividual != null) {
			String newName = this.nameField.getText();
			newName = owlUtil.getURI(newName);
			boolean valid = OWLUtility.isValidNameForResource(newName, selectedIndividual);
			Color background = valid ? this.nameFieldColor : Olingvo.ERROR_COLOR;
			this.nameField.setBackground(background);
		}
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		this.handleNameChange(e);
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		this.handleNameChange(e);
	}

	/**
	 * For a plain text field this event carries only attribute changes, which do not alter the
	 * name, so it is ignored.
	 */
	@Override
	public void changedUpdate(DocumentEvent e) {
	}

	/**
	 * Implementation of the TreeSelectionListener interface to listen to
	 * changes in the class tree selection. In particular, this refreshes the
	 * individual list underneath when a different class is selected.
	 */
	@Override
	public void valueChanged(TreeSelectionEvent e) {
		TreePath path = e.getPath();
		// A cleared tree selection leaves selectedClass null, and the list model is then given a
		// null class.
		selectedClass = null;
		if (path != null) {
			Object selected = path.getLastPathComponent();
			selectedClass = (Resource) selected;
		}
		individualListModel.setOntologyClass(selectedClass, model);

		// Try to keep the same instance index, if possible
		int selectedIndex = 0;
		for (int i = 0; i < individualListModel.getSize(); i++) {
			Resource individual = individualListModel.getElementAt(i);
			if (individual.equals(selectedIndividual)) {
				selectedIndex = i;
				break;
			}
		}

		int oldSelectedIndex = individualList.getSelectedIndex();
		// JList fires no selection event when the selected index does not change, so in that case
		// the editor is updated directly. Example: the old individual was on row 0 and is on row 0
		// again in the new class list, so only the direct call refreshes the editor for the new
		// list contents.
		if (oldSelectedIndex == selectedIndex) {
			Resource newSelected = null;
			if (individualListModel.getSize() > 0) {
				newSelected = individualListModel.getElementAt(selectedIndex);
			}
			selectIndividual(newSelected);
		} else
			individualList.setSelectedIndex(selectedIndex);
		addIndividualButton.setEnabled(selectedClass != null);
	}

	/**
	 * Implementation of the {@link ListSelectionListener} interface to listen to
	 * changes in the individual list and in the assertion list. This updates the
	 * selected individual when its list is changed, and handles the selected
	 * assertions when the assertion list is selected.
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {
		Object source = e.getSource();

		// Ignore events while change is still in progress
		if (e.getValueIsAdjusting())
			return;

		// Handle individual list
		if (source == individualList) {
			List<Resource> allSelected = individualList.getSelectedValuesList();
			boolean containsImported = false;
			Resource selected = null;
			/// We cannot delete things outside the active model.
			OntModel activeModel = model.getActiveModel();
			for(Resource individual : allSelected) {
				if(!OWLUtility.isDefinedIn(individual, activeModel)) {
					containsImported = true;
					break;
				}
			}
			// Only a single selection is opened in the editor. Selecting several individuals, or
			// none, passes null and clears it, although several can still be deleted together.
			if(allSelected.size() == 1) {
				selected = allSelected.get(0);
			}
			deleteIndividualButton.setEnabled( !allSelected.isEmpty() && !containsImported );
			selectIndividual(selected);
		} 

		// Handle assertion list
		else if (source == assertionList) {
			OntProperty newSelectedProperty = null;
			List<RDFNode> newSelectedObjects = null;
			List<Statement> selectedValues = assertionList.getSelectedValuesList();
			// The Remove action's enabled state is updated before the empty check, so it is
			// disabled when the selection is cleared.
			this.removeObjectsAction.updateEnabledStatus();
			if (selectedValues.isEmpty())
				return;
			for (Object statementObj : selectedValues) {
				Statement statement = (Statement) statementObj;
				OntProperty predicate = statement.getPredicate().as(OntProperty.class);
				// The first selected statement sets the property. Any statement with a different
				// predicate resets it to null and stops the loop.
				if (newSelectedProperty == null) {
					newSelectedProperty = predicate;
					newSelectedObjects = new ArrayList<RDFNode>();
				} else if (!newSelectedProperty.equals(predicate)) {
					newSelectedProperty = null;
					break;
				}
				newSelectedObjects.add(statement.getObject());
			}
			// Shows the shared predicate in the property combo. With mixed predicates, null clears
			// the combo's selection; its action event then reaches getSelectedProperty, which
			// clears selectedProperty and disables Add.
			propertySelection.setSelectedItem(newSelectedProperty);
		} 
	}

	/* ==============================================================
	 * Helper classes 
	 * ================================================================
	 */
	
	/**
	 * Subclass of the {@link ComputableListModel} to support sorting the
	 * assertion list.
	 */
	class AssertionListModel extends ComputableListModel<Statement> {

		/**
		 * Orders statements by subject, then predicate, then object. At each level an anonymous
		 * node sorts before a named one, two named nodes compare by URI and two anonymous ones by
		 * their blank node id text. Literal objects compare by lexical form alone and end the
		 * comparison right there. Example: two statements with the same subject and predicate and
		 * values "b" and "a" sort "a" first.
		 */
		private final Comparator<Statement> COMPARATOR = new Comparator<Statement>() {
			@Override
			public int compare(Statement o1, Statement o2) {
				Resource subject1 = o1.getSubject();
				Property predicate1 = o1.getPredicate();
				RDFNode object1 = o1.getObject();

				Resource subject2 = o2.getSubject();
				Property predicate2 = o2.getPredicate();
				RDFNode object2 = o2.getObject();
				
				int subjectComparison = 0;
				if(subject1.isAnon() && !subject2.isAnon())
					return -1;
				else if(!subject1.isAnon() && subject2.isAnon())
					return 1;
				else if(!subject1.isAnon() && !subject2.isAnon())
					subjectComparison = subject1.getURI().compareTo(subject2.getURI());
				else 
					subjectComparison = subject1.getId().toString().compareTo(subject2.getId().toString());
				if(subjectComparison != 0)
					return subjectComparison;
				
				int predicateComparison = 0;
				if(predicate1.isAnon() && !predicate2.isAnon())
					return -1;
				else if(!predicate1.isAnon() && predicate2.isAnon())
					return 1;
				else if(!predicate1.isAnon() && !predicate2.isAnon())
					predicateComparison = predicate1.getURI().compareTo(predicate2.getURI());
				else 
					predicateComparison = predicate1.getId().toString().compareTo(predicate2.getId().toString());
				if(predicateComparison != 0)
					return predicateComparison;
				
				int objectComparison = 0;
				if(object1.isAnon() && !object2.isAnon())
					return -1;
				else if(!object1.isAnon() && object2.isAnon())
					return 1;
				else if(!object1.isAnon() && !object2.isAnon()) {
					if(object1.isLiteral()) {
						Literal literal1 = object1.asLiteral();
						Literal literal2 = object2.asLiteral();
						return literal1.getLexicalForm().compareTo(literal2.getLexicalForm());
					}
					else {
						Resource resource1 = object1.asResource();
						Resource resource2 = object2.asResource();
						objectComparison = resource1.getURI().compareTo(resource2.getURI());
					}
				}
				else {
					Resource resource1 = object1.asResource();
					Resource resource2 = object2.asResource();
					objectComparison = resource1.getId().toString().compareTo(resource2.getId().toString());
				}
				if(objectComparison != 0)
					return objectComparison;
				
				return 0;
			}
		};

		private Resource individual;

		/**
		 * With no individual the list stays empty. Otherwise every statement in the union model
		 * whose subject is the individual and whose predicate passes PropertyValueSelector is
		 * collected and sorted with COMPARATOR.
		 */
		protected void computeElements(List<Statement> elements) {
			if(individual == null)
				return;
			Selector objectPropertyStatementSelector = new PropertyValueSelector(individual);
			StmtIterator statements = IndividualView.this.model.getUnionModel().listStatements(objectPropertyStatementSelector);
			ObjectUtility.convertToList(statements, elements);
			Collections.sort(elements, COMPARATOR);
		}

		/**
		 * Setting the individual triggers contentsWereChanged, which calls computeElements again
		 * for the new individual.
		 */
		public void setIndividual(Resource selected) {
			this.individual = selected;
			this.contentsWereChanged();
		}
	}

	/**
	 * Class for indicating the model statements (individual, property, value)
	 * corresponding to the selected individual. Used in filtering model statements
	 * when constructing the list of all assertions of an individual.
	 */
	public class PropertyValueSelector extends PropertyStatementSelector {
		/**
		 * Fixes the subject and leaves predicate and object open, so every statement about the
		 * individual is a candidate before test is applied.
		 */
		public PropertyValueSelector(Resource individual) {
			super(individual, null, null);
		}

		/**
		 * Drops statements whose predicate is a built-in resource according to OWLUtility, so only
		 * the individual's own property assertions are listed.
		 */
		public boolean test(Statement s) {
			return !OWLUtility.isBuiltinResource(s.getPredicate());
		}

		/**
		 * Returning false makes Jena call test for each candidate statement instead of only
		 * matching subject, predicate and object.
		 */
		public boolean isSimple() {
			return false;
		}
	}

	/**
	 * Listener class for handling mouse clicks on the assertion list. 
	 */
	class AssertionListMouseListener extends ListPopupListener<Statement> {
		public AssertionListMouseListener(JList<Statement> list, JPopupMenu popup) {
			super(list, popup);
		}

		@Override
		public void mousePressed(MouseEvent e) {
			// Only a double click navigates. The context menu behaviour comes from
			// ListPopupListener.
			if (e.getClickCount() != 2)
				return;

			Point point = e.getPoint();
			Individual individual = null;
			int i = 0;
			/// Find the clicked cell
			for (i = 0; i < assertionListModel.getSize(); ++i) {
				// The clicked row is found by testing each cell's bounds against the mouse point.
				// A row whose object is a literal or any other non-individual ends the handler
				// without navigating.
				if (getList().getCellBounds(i, i).contains(point)) {
					JList<Statement> list = getList();
					ListModel<Statement> model = list.getModel();
					Statement element = model.getElementAt(i);
					RDFNode object = element.getObject();
					if (!object.canAs(Individual.class))
						return;

					individual = object.as(Individual.class);
					break;
				}
			}
			/// Select the individual that was double clicked
			if (individual != null) {
				// Opens the assertion's object individual in the editor, and selectIndividual
				// moves the tree to its class when needed.
				selectIndividual(individual);
			}
		}
	}

	/**
	 * Helper class to show context menu in class tree. Triggered by the
	 * popup trigger mouse events.
	 */
	class ClassHierarchyTreeListener extends MouseAdapter {
		@Override
		public void mousePressed(MouseEvent e) {
			// The popup trigger arrives on press on some platforms and on release on others, so
			// both handlers check for it.
			if (e.isPopupTrigger()) {
				showPopupMenu(e);
			}
		}

		// The tree node under the mouse is selected here before the popup
		// is shown
		@Override
		public void mouseReleased(MouseEvent e) {
			TreePath path = classTree.getPathForLocation(e.getX(), e.getY());
			if (path != null)
				classTree.setSelectionPath(path);
			if (e.isPopupTrigger()) {
				showPopupMenu(e);
			}
		}

		private void showPopupMenu(MouseEvent e) {
			classTreePopup.show(classTree, e.getX(), e.getY());
		}
	}

	/**
	 * Implements drag and drop on the individual list, particularly so that the
	 * individual can be dropped onto another class in the tree.
	 */
	private class IndividualTransferHandler extends TransferHandler {

		@Override
		public int getSourceActions(JComponent c) {
			// Only the instance list can start a drag. The class tree has dragging enabled but
			// gets NONE here, so it acts only as a drop target.
			if (c == individualList) {
				return MOVE;
			}
			return NONE;
		}

		@Override
		protected Transferable createTransferable(JComponent c) {
			List<Resource> selectedValues = individualList.getSelectedValuesList();
			// The selected list entries are handed over as an Individual array, which is what
			// importData reads back under the same flavor.
			return new IndividualTransferable(selectedValues.toArray(new Individual[0]));
		}

		@Override
		public boolean canImport(TransferSupport support) {
			if (!support.isDataFlavorSupported(SUPPORTED_DRAG_FLAVOR)) {
				return false;
			}
			// Need to look on which class the mouse is
			OntClass targetClass = getClassAtLocation(support.getDropLocation());
			// A drop is accepted only on a class node other than the currently selected class,
			// because dropping instances on the class they were listed under would change nothing.
			if (targetClass != null && !targetClass.equals(selectedClass))
				return true;
			return false;
		}

		private OntClass getClassAtLocation(TransferHandler.DropLocation location) {
			Point dropPoint = location.getDropPoint();
			// The closest path is found for any point, so the bounds check stops drops in empty
			// tree space from counting as a drop on the nearest row.
			TreePath path = classTree.getClosestPathForLocation(dropPoint.x, dropPoint.y);
			if (path == null)
				return null;
			if (!classTree.getPathBounds(path).contains(dropPoint))
				return null;
			return (OntClass) path.getLastPathComponent();
		}

		@Override
		public boolean importData(TransferSupport support) {
			// Rejects drops on any component other than the class tree, and checks again that the
			// flavor and target class are still acceptable.
			if (support.getComponent() != classTree || !canImport(support))
				return false;
			// Extract the instances
			Transferable transferable = support.getTransferable();
			Individual[] individuals = null;
			try {
				individuals = (Individual[]) transferable.getTransferData(SUPPORTED_DRAG_FLAVOR);
			} catch (UnsupportedFlavorException e) {
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			DropLocation dropLocation = support.getDropLocation();
			OntClass newClass = getClassAtLocation(dropLocation);
			int oldListSize = individualListModel.getSize();
			// Each individual is given the target class through owlUtil. The list size is taken
			// first so elementsWereRemoved can report the old rows as the list is refreshed.
			for (Individual individual : individuals)
				owlUtil.setClass(individual, newClass);
			// Refresh the list and the source and target class nodes
			individualListModel.elementsWereRemoved(oldListSize);
			// Both the source and the target class nodes are repainted, since both now have
			// different instances.
			ontologyTreeModel.nodeChanged(selectedClass);
			ontologyTreeModel.nodeChanged(newClass);
			return true;
		}
	}

	/**
	 * Transferable plugin for individuals, allowing them to be dragged over to
	 * the class tree.
	 */
	private class IndividualTransferable implements Transferable {

		private final DataFlavor[] dataFlavors = { SUPPORTED_DRAG_FLAVOR };
		private Individual[] transferredIndividuals;

		public IndividualTransferable(Individual[] selectedIndividuals) {
			transferredIndividuals = selectedIndividuals;
		}

		@Override
		public DataFlavor[] getTransferDataFlavors() {
			return dataFlavors;
		}

		@Override
		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return SUPPORTED_DRAG_FLAVOR.equals(flavor);
		}

		@Override
		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
			// Returns the same array for any requested flavor, since only one flavor is offered.
			return transferredIndividuals;
		}

	}

	/**
	 * Renderer for the assertion list.
	 */
	private class AssertionListRenderer extends DefaultListCellRenderer {
		@Override
		public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			// The superclass call sets up selection colours, font and border, and the HTML text
			// below replaces its plain text.
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			if (value instanceof Statement) {
				Statement statement = (Statement) value;
				Resource subject = statement.getSubject();
				OntProperty predicate = statement.getPredicate().as(OntProperty.class);
				RDFNode object = statement.getObject();
				StringBuilder stringBuilder = new StringBuilder();
				StringBuilder tooltipBuilder = new StringBuilder();

				// Create colored predicate name in html
				String predicateString = OWLUtility.convertToString(predicate, predicate.getModel());
				Color predicateColor = getForeground();
				// Unselected rows colour the predicate by kind: object properties get one colour,
				// datatype properties another. Selected rows keep the selection foreground for
				// both parts so the text stays readable on the selection background.
				if (!isSelected) {
					predicateColor = Olingvo.OBJECT_PROPERTY_COLOR;
					if (predicate.isDatatypeProperty())
						predicateColor = Olingvo.DATATYPE_PROPERTY_COLOR;
				}
				// The mask drops the alpha byte so only the red, green and blue parts go into the
				// HTML colour.
				String predicateColorString = Integer.toHexString((predicateColor.getRGB() & 0x00FFFFFF));
				stringBuilder
						.append(String.format("<html><font color=#%s>%s</font>", predicateColorString, predicateString));

				// Create object name in html
				String objectString = OWLUtility.convertToString(object, object.getModel());
				Color objectColor = predicateColor;
				if (!isSelected) {
					objectColor = Olingvo.INDIVIDUAL_COLOR;
					// The object is coloured as an individual when it can be viewed as one, and as
					// a literal otherwise.
					if (!object.canAs(Individual.class))
						objectColor = Olingvo.LITERAL_COLOR;
				}
				String objectColorString = Integer.toHexString((objectColor.getRGB() & 0x00FFFFFF));
				stringBuilder.append(" ");
				stringBuilder.append(String.format("<html><font color=#%s>%s</font>", objectColorString, objectString));

				this.setText(stringBuilder.toString());
				// The tooltip adds the subject, giving the full statement as plain text without
				// colours.
				tooltipBuilder.append(OWLUtility.convertToString(subject, subject.getModel()));
				tooltipBuilder.append(" ");
				tooltipBuilder.append(predicateString);
				tooltipBuilder.append(" ");
				tooltipBuilder.append(objectString);
				this.setToolTipText(tooltipBuilder.toString());
			}
			return this;
		}
	}
	
	@Override
	public boolean showOntologyResource(Resource resource) {
		Resource directClass = OWLUtility.getDirectClass(resource, model.getUnionModel());
		/// Does the direct class exist?
		Object[] toRoot = ontologyTreeModel.getPathToRoot(directClass);
		if(TreeUtility.pathExists(toRoot, ontologyTreeModel)) {
			// The direct class can be found in the class tree, so check
			// that the individual is listed under it
			if(OWLUtility.listAllIndividuals(directClass, model).contains(resource)) {
				// Display the individual
				refresh();
				return showIndividual(resource, toRoot);
			}
		}
		return false;
	}

	/**
	 * Action class for removing the selected assertions of the individual.
	 */
	private class RemoveAssertionAction extends AbstractAction {
		public RemoveAssertionAction() {
			super("Remove");
			this.putValue(SHORT_DESCRIPTION, "Remove Selected Assertion(s)");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			removePropertyObjects();
		}

		/**
		 * Enables removal only when there is a selection and every selected statement is in the
		 * active model's base model. Statements that appear only through imports or other
		 * sub-models of the union cannot be removed here.
		 */
		public void updateEnabledStatus() {
			List<Statement> selectedValues = assertionList.getSelectedValuesList();
			boolean canRemove = !selectedValues.isEmpty();
			for (Statement assertion : selectedValues) {
				if (!model.getActiveModel().getBaseModel().contains(assertion)) {
					canRemove = false;
					break;
				}
			}
			setEnabled(canRemove);
		}
	}
}
