package fi.dalviria.pe.fast.ontologyexplorer.gui;

import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntResource;
import com.hp.hpl.jena.rdf.model.Resource;

import fi.dalviria.pe.fast.ontologyexplorer.gui.tree.OntologyClassTreeModel;
import fi.dalviria.pe.fast.ontologyexplorer.gui.tree.OntologyTreeRenderer;
import fi.dalviria.pe.fast.ontologyexplorer.util.OWLUtility;
import fi.dalviria.pe.fast.ontologyexplorer.util.OwlModel;
import fi.dalviria.pe.fast.orchestrationtools.utilities.eventing.Observable;
import fi.dalviria.pe.fast.orchestrationtools.utilities.eventing.Observer;
import fi.dalviria.pe.fast.orchestrationtools.utilities.gui.tree.ExpandCollapseTreeAction;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * A dialog for selecting ontology classes from an ontology model.
 * 
 */
public class SelectClassDialog extends JDialog implements ActionListener, TreeSelectionListener, ChangeListener, Observer {

	/** Tree component for selecting classes. */
	private JTree selectionTree;

	/** Button for confirming the selected items. */
	private JButton selectButton;

	/** Button for cancelling the selected items. */
	private JButton cancelButton;

	/** Contains a tree for choosing classes and an expression editor for forming new classes. */
	private JTabbedPane tabs;

	/** Panel for editing ontology class expressions. */
	private ExpressionEditor.ExpressionEditPanel expressionEditor;

	/** The tree model for selectionTree component. */
	private OntologyClassTreeModel treeModel;

	/** Popup menu for the class tree panel. */
	private JPopupMenu popupMenu;

	/** Action for expanding all nodes in the tree. */
	private ExpandCollapseTreeAction expandTreeAction;

	/** Action for collapsing all nodes in the tree. */
	private ExpandCollapseTreeAction collapseTreeAction;

	/** The ontology model from which to select the class. */
	private OwlModel model;

	/** Is the user allowed to select multiple classes. */
	private boolean allowsMultipleSelection;

	/** The classes selected by the user. */
	private List<Resource> selectedClasses;

	
	/**
	 * Creates a new selection dialog which lets the user to select ontology classes in the given
	 * ontology model. The parameter allowMultipleSelection ensures that either one or multiple
	 * classes can be selected from the dialog. If the parameter allowExpressionInput is true,
	 * a tree component for selecting the ontology classes is complemented with a tab that contains
	 * an expression editor for forming more complex ontology classes. 
	 * @param owner           the owner of this dialog
	 * @param title           the title of this dialog
	 * @param model           the ontology model from which to select the class
	 * @param allowMultipleSelection is the user allowed to select multiple classes
	 * @param allowExpressionInput   whether an expression editor should be added
	 */
	public SelectClassDialog(Frame owner, String title, OwlModel model, boolean allowMultipleSelection, boolean allowExpressionInput) {
		super(owner, title, true);
		this.model = model;
		this.allowsMultipleSelection = allowMultipleSelection;
		initializeComponents(allowExpressionInput);
	}

	/**
	 * Initialize the subcomponents of this dialog.
	 * This creates a <code>JTree</code> that shows the ontology classes of the given model.
	 * An expression editor is included if expression input is allowed.
	 * @param allowExpressionInput  whether an expression editor should be added
	 */
	private void initializeComponents(boolean allowExpressionInput) {
		// buttons for confirming and cancelling the selection
		selectButton = new JButton("Select");
		// The button stays disabled until valueChanged, stateChanged or update sees a valid tree
		// selection or expression.
		selectButton.setEnabled(false);
		selectButton.addActionListener(this);
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(this);
		
		treeModel = new OntologyClassTreeModel(model);
		selectionTree = new JTree(treeModel){
			
			// (non-Javadoc)
			// @see javax.swing.JTree#convertValueToText(java.lang.Object, boolean, boolean, boolean, int, boolean)
			public String convertValueToText(Object value,boolean isSelected,boolean expanded,boolean leaf,int row,boolean hasFocus) {
				
				// The default text is kept for nodes that are neither a model nor an ontology
				// resource.
				String result = super.convertValueToText(value,isSelected,expanded,leaf,row,hasFocus);

				// OntModel is checked first because a model node would otherwise fall through to
				// the default text.
				if (value instanceof OntModel)
					result = "Model";
				else if (value instanceof OntResource)
					result = OWLUtility.convertToString((OntResource)value, model.getUnionModel());

				return result;
			}
		};
		selectionTree.setCellRenderer(new OntologyTreeRenderer(model));
		
		// restrict the selection to a single class if multiple selection is not allowed
		if (!allowsMultipleSelection) {
			// Without this the tree default allows several selected paths, and
			// determineSelectedClasses would then return all of them.
			selectionTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		}
		selectionTree.addTreeSelectionListener(this);
		// The tree is registered so that tooltips supplied by the cell renderer are shown.
		javax.swing.ToolTipManager.sharedInstance().registerComponent(selectionTree);
		JScrollPane selectionPane = new JScrollPane(selectionTree);
		Component centerComponent = selectionPane;

		// if the creation of new expressions should be allowed, create an expression editing
		// panel and a tabbed pane for the expression editor and the tree view
		if (allowExpressionInput) {
			tabs = new JTabbedPane();
			tabs.addChangeListener(this);
			// The tree must be tab 0 and the editor tab 1, because valueChanged, stateChanged,
			// update and determineSelectedClasses all decide by these indexes.
			tabs.insertTab("Named class", null, selectionPane, "Select named classes", 0);
			expressionEditor = new ExpressionEditor.ExpressionEditPanel(model);
			// Editor changes reach update(), which keeps the Select button in step with whether
			// the expression is valid.
			expressionEditor.registerObserver(this);
			tabs.insertTab("Expression", null, expressionEditor, "Specify a class expression", 1);
			centerComponent = tabs;
		}
		add(centerComponent, BorderLayout.CENTER);

		expandTreeAction = new ExpandCollapseTreeAction(selectionTree, "Expand All", true);
		collapseTreeAction = new ExpandCollapseTreeAction(selectionTree, "Collapse All", false);
		popupMenu = new JPopupMenu();
		popupMenu.add(expandTreeAction);
		popupMenu.add(collapseTreeAction);

		selectionTree.addMouseListener(new ClassTreeMouseListener());

		// add a panel at the bottom of the window that contains the buttons for confirming or cancelling the selection
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(selectButton);
		buttonPanel.add(cancelButton);
		add(buttonPanel, BorderLayout.SOUTH);

		Dimension size = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
		// The dialog takes a quarter of the screen width and a third of its height; on 1920x1080
		// that is 480x360.
		setSize(size.width / 4, (size.height / 3));
		// The location is set after the size so the centering uses the final dimensions.
		setLocationRelativeTo(getOwner());
	}

	/**
	 * Handles the events generated by the buttons that are included in this dialog.
	 * @param event the event to be processed
	 */
	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if (source == selectButton) {
			// determine which elements were selected in order to either confirm or cancel the selection
			if (determineSelectedClasses())
				setVisible(false);
		} else if (source == cancelButton) {
			// cancel the operation
			selectionTree.setSelectionPath(null);
			if (selectedClasses != null)
				selectedClasses.clear();
			setVisible(false);
		}
	}

	/**
	 * Processes the events caused by choosing items from the selection tree.
	 * If a node is selected in the tree, the button for
	 * confirming the selection is enabled.
	 * @param event the event to be processed
	 */
	public void valueChanged(TreeSelectionEvent event) {
		// Tree events are ignored while the expression tab is shown, so a change in the hidden
		// tree cannot enable the button.
		if (tabs != null && tabs.getSelectedIndex() > 0)
			return;
		Object value = selectionTree.getLastSelectedPathComponent();
		selectButton.setEnabled(value != null);
	}

	/**
	 * Processes the events caused by changing the value of the selected tab.
	 * If the value in the tab used for creating an ontology class is valid,
	 * the button for confirming the selection is enabled.
	 * @param event  the event to be processed
	 */
	public void stateChanged(ChangeEvent event) {
		// Only the tabbed pane is handled; without tabs there is no expression tab to switch to.
		if (tabs == null || event.getSource() != tabs)
			return;
		int tabIndex = tabs.getSelectedIndex();
		if (tabIndex == 0) {
			// the selection in the class tree may contain a valid OntClass instance
			Object value = selectionTree.getLastSelectedPathComponent();
			selectButton.setEnabled(value != null);
		} else {
			// verify that the expression creation tab contains a valid expression
			selectButton.setEnabled(expressionEditor.isValidExpression());
		}
	}

	/**
	 * Determines which classes were chosen.
	 * This method extracts the selected nodes from the tree component
	 * or converts the ontology class expression to an OntClass instance
	 * to determine the classes selected by the user. The selected classes
	 * can be fetched after this method has been called.
	 * @return true if valid classes were selected in this dialog
	 */
	private boolean determineSelectedClasses() {

		// The list is reused across clicks and cleared first, so a failed attempt leaves no
		// earlier classes behind.
		if (selectedClasses == null)
			selectedClasses = new ArrayList<Resource>();
		else
			selectedClasses.clear();

		if (tabs == null || tabs.getSelectedIndex() == 0) {
			// the user has selected classes from the tree
			TreePath[] selectionPaths = selectionTree.getSelectionPaths();
			// The Select button is enabled only with a tree selection, but getSelectionPaths
			// returns null when nothing is selected, which would fail here.
			for (TreePath path : selectionPaths) {
				// Only OntClass nodes are collected; the root model node is skipped.
				Object node = path.getLastPathComponent();
				if (node instanceof OntClass)
					selectedClasses.add((OntClass) node);
			}
		} else {
			// the user has constructed an expression
			Resource expressionClass = expressionEditor.formOntologyClass();
			// A null means the expression could not be formed, which leaves the list empty, so the
			// method returns false and the dialog stays open.
			if (expressionClass != null)
				selectedClasses.add(expressionClass);
		}
		return (selectedClasses != null && !selectedClasses.isEmpty());
	}

	/**
	 * Returns the class chosen by the user.
	 * @return the class selected by the user
	 */
	public Resource getSelectedClass() {
		// In single-selection mode this returns the only class; in multiple mode it returns the
		// first one.
		if (selectedClasses != null && !selectedClasses.isEmpty())
			return selectedClasses.get(0);
		else
			return null;
	}

	/**
	 * Returns the classes chosen by the user.
	 * @return the classes selected by the user; empty or <code>null</code>
	 *         if the operation was cancelled
	 */
	public List<Resource> getSelectedClasses() {
		// Returns null if Select was never used, or an empty list after a cancel that followed an
		// earlier Select.
		return selectedClasses;
	}

	/**
	 * Shows a class selection dialog and returns the class selected by the user.
	 * @param owner the gui component that owns this dialog
	 * @param title the title for the dialog
	 * @param model the ontology model from which the class should be selected
	 * @return the class selected by the user, or <code>null</code>
	 *         if the operation was cancelled or no class was selected
	 */
	public static Resource showSingleClassSelectionDialog(Component owner, String title, OwlModel model) {
		return showSingleClassSelectionDialog(owner, title, false, model);
	}

	/**
	 * Shows a class selection dialog and returns the class selected by the user.
	 * @param owner the gui component that owns this dialog
	 * @param title the title for the dialog
	 * @param allowExpressionInput  whether an expression editor should be added
	 * @param model the ontology model from which the class should be selected
	 * @return the class selected by the user, or <code>null</code>
	 *         if the operation was cancelled or no class was selected
	 */
	public static Resource showSingleClassSelectionDialog(Component owner, String title, boolean allowExpressionInput, OwlModel model) {
		Frame parent = JOptionPane.getFrameForComponent(owner);
		SelectClassDialog dialog = new SelectClassDialog(parent, title, model, false, allowExpressionInput);
		dialog.setVisible(true);
		return dialog.getSelectedClass();
	}

	/**
	 * Updates the state of the select button when the expression editor changes.
	 */
	public void update(Observable obs) {
		// This is only reached when tabs exist, because the editor that notifies this observer is
		// created only together with the tabs.
		if (tabs.getSelectedIndex() == 1)
			selectButton.setEnabled(expressionEditor.isValidExpression());
	}

	/**
	 * Shows a class selection dialog that allows multiple selection and returns the classes selected by the user.
	 * @param owner the gui component that owns this dialog
	 * @param title the title for the dialog
	 * @param model the ontology model from which the classes should be selected
	 * @param allowExpressionInput  whether an expression editor should be added
	 * @return the classes selected by the user
	 */
	public static List<Resource> showClassSelectionDialog(Component owner, String title, OwlModel model, boolean allowExpressionInput) {
		Frame parent = JOptionPane.getFrameForComponent(owner);
		SelectClassDialog dialog = new SelectClassDialog(parent, title, model, true, allowExpressionInput);
		dialog.setVisible(true);
		return dialog.getSelectedClasses();
	}

	/**
	 * A class that handles the mouse events generated by a tree in this dialog.
	 * 
	 */
	class ClassTreeMouseListener extends MouseAdapter {

		public void mousePressed(MouseEvent event) {
			// Both press and release are checked because platforms differ in which of them
			// triggers a popup.
			if (event.isPopupTrigger())
				showPopup(event);
		}

		public void mouseReleased(MouseEvent event) {
			if (event.isPopupTrigger())
				showPopup(event);
		}

		public void showPopup(MouseEvent event) {
			popupMenu.show(selectionTree, event.getX(), event.getY());
		}
	}
}
