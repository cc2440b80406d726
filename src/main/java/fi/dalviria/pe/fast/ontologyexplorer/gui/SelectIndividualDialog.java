package fi.dalviria.pe.fast.ontologyexplorer.gui;

import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.rdf.model.Resource;

import fi.dalviria.pe.fast.ontologyexplorer.gui.list.IndividualListModel;
import fi.dalviria.pe.fast.ontologyexplorer.gui.list.OntologyListCellRenderer;
import fi.dalviria.pe.fast.ontologyexplorer.gui.tree.OntologyClassTreeModel;
import fi.dalviria.pe.fast.ontologyexplorer.gui.tree.OntologyTreeModel;
import fi.dalviria.pe.fast.ontologyexplorer.gui.tree.OntologyTreeRenderer;
import fi.dalviria.pe.fast.ontologyexplorer.util.OWLUtility;
import fi.dalviria.pe.fast.ontologyexplorer.util.OwlModel;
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

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Dialog box for selecting individual resources from the ontology model
 *
 */
public class SelectIndividualDialog extends JDialog implements ActionListener, TreeSelectionListener {

	/**
	 * The Ontology model
	 */
	private OwlModel model;

	/**
	 * The set of class resources from which the user can select
	 */
	private List<OntClass> allowedClasses;

	/**
	 * The set of individual resources that the user has selected
	 */
	private List<Individual> selections;

	/**
	 * The Class Tree to which the user can select any class defined in the ontology model
	 */
	private JTree classTree;

	/**
	 * The list of individuals based on the selection in the classTree
	 */
	private JList<Resource> instanceList;

	/**
	 * The Individual List model - given the selected class, it will populate the instanceList with all the individuals which are members of the selected class
	 */
	private IndividualListModel individualListModel;

	/**
	 * The individual selection button
	 */
	private JButton selectButton;

	/**
	 * The cancel selection button
	 */
	private JButton cancelButton;

	/**
	 * The expand tree action to fully expand the class tree
	 */
	private ExpandCollapseTreeAction expandTreeAction;

	/**
	 * The collapse tree action to fully collapse the class tree
	 */
	private ExpandCollapseTreeAction collapseTreeAction;

	/**
	 * The popup menu for expanding and collapsing the class tree
	 */
	private JPopupMenu popupMenu;

	/**
	 * <code>true</code> if the user can select multiple individuals, else <code>false</code>
	 */
	private boolean allowMultipleSelection;

	/**
	 *
	 * @param parentFrame the parent frame of this dialog
	 * @param title the title of the element for which this selection dialog has been called
	 * @param model the model containing the ontological classes and individuals
	 * @param allowedClasses the set of allowed classes from which the user can select individuals
	 * @param allowMultipleSelection <code>true</code> if the user can select multiple individuals, else <code>false</code>
	 */
	public SelectIndividualDialog(Frame parentFrame, String title, OwlModel model, List<OntClass> allowedClasses, boolean allowMultipleSelection) {
		// The dialog is modal, so setVisible(true) in showSelectionDialog blocks until the user
		// presses Select or Cancel.
		super(parentFrame, title, true);
		this.model = model;

		// Starts empty so that Cancel, or closing the window, returns an empty list and never
		// null.
		selections = new ArrayList<Individual>();

		// A null list means the user may browse every class; a non-null list is copied, so later
		// changes by the caller do not alter the tree.
		if (allowedClasses != null) {
			this.allowedClasses = new ArrayList<OntClass>(allowedClasses);
		}

		this.allowMultipleSelection = allowMultipleSelection;

		initializeComponents();
	}

	private void initializeComponents() {
		JSplitPane centerSplitPane = new JSplitPane();

		// create the class tree model
		TreeModel classTreeModel = null;

		// Whether allowedClasses was given selects both the tree model and the border title below.
		boolean restrictedSelection = allowedClasses != null;

		if (!restrictedSelection) {
			classTreeModel = new OntologyClassTreeModel(model);
		} else {
			classTreeModel = new AllowedClassesTreeModel(model, allowedClasses);
		}

		classTree = new JTree(classTreeModel) {
			@Override
			public String convertValueToText(Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
				String result = super.convertValueToText(value, selected, expanded, leaf, row, hasFocus);
				// The unrestricted tree model may put the OntModel itself at the root, and it is
				// labelled plainly instead of with its default string.
				if (value instanceof OntModel) {
					return "Model";
				} else if (value instanceof OntClass) {
					OntClass ontologyClass = (OntClass) value;
					result = OWLUtility.convertToString(ontologyClass, model.getUnionModel());
					// The count covers only direct instances (listInstances(true)), so a class
					// whose individuals all belong to subclasses shows no count.
					int numIndividuals = ontologyClass.listInstances(true).toList().size();
					if (numIndividuals > 0) {
						result += " (" + numIndividuals + ")";
					}
				}
				return result;
			}
		};

		classTree.setCellRenderer(new OntologyTreeRenderer(model));
		ToolTipManager.sharedInstance().registerComponent(classTree);

		// create the popup action for expanding the class tree
		expandTreeAction = new ExpandCollapseTreeAction(classTree, "Expand All", true);

		// create the popup action for collapsing the class tree
		collapseTreeAction = new ExpandCollapseTreeAction(classTree, "Collapse All", false);

		// add these actions to the popup menu
		popupMenu = new JPopupMenu();

		popupMenu.add(expandTreeAction);
		popupMenu.add(collapseTreeAction);

		classTree.addMouseListener(new ClassTreeMouseListener());

		// In restricted mode the root is only the "Allowed Classes" string placeholder, so it is
		// hidden and the allowed classes appear as top-level nodes with their own handles.
		if (restrictedSelection) {
			classTree.setRootVisible(false);
			classTree.setShowsRootHandles(true);
		}

		// The listener is registered before setSelectionRow(0) below, so selecting the first row
		// immediately fills the individual list.
		classTree.addTreeSelectionListener(this);

		JScrollPane classTreePane = new JScrollPane(classTree);

		if (!restrictedSelection) {
			classTreePane.setBorder(BorderFactory.createTitledBorder("Classes"));
		} else {
			classTreePane.setBorder(BorderFactory.createTitledBorder("Allowed Classes"));
		}

		individualListModel = new IndividualListModel();

		instanceList = new JList<Resource>(individualListModel);
		instanceList.setCellRenderer(new OntologyListCellRenderer(model));

		JScrollPane instancePane = new JScrollPane(instanceList);
		instancePane.setBorder(BorderFactory.createTitledBorder("Individuals"));

		if (!allowMultipleSelection) {
			instanceList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}

		centerSplitPane.setLeftComponent(classTreePane);
		centerSplitPane.setRightComponent(instancePane);

		add(centerSplitPane, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel();

		selectButton = new JButton("Select");
		cancelButton = new JButton("Cancel");

		selectButton.addActionListener(this);
		cancelButton.addActionListener(this);

		buttonPanel.add(selectButton);
		buttonPanel.add(cancelButton);

		add(buttonPanel, BorderLayout.SOUTH);

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		setSize(screenSize.width / 4, screenSize.height / 3);

		// The divider is placed after setSize because getWidth() is still zero before then.
		centerSplitPane.setDividerLocation(getWidth() / 2);
		setLocationRelativeTo(getOwner());

		// Row 0 is the root in the unrestricted tree, or the first allowed class when the root is
		// hidden; an empty allowed list leaves nothing selected.
		classTree.setSelectionRow(0);

		// The action is invoked directly with a null event to expand the whole tree on open.
		expandTreeAction.actionPerformed(null);
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == selectButton) {
			// Cleared first so that each press of Select replaces any earlier selection instead of
			// appending to it.
			selections.clear();

			for (Object value : instanceList.getSelectedValuesList()) {
				// Every list entry is assumed to be an Individual; any other resource would throw
				// ClassCastException here.
				selections.add((Individual) value);
			}

			// Hiding the modal dialog returns control to showSelectionDialog, which then reads the
			// selections.
			setVisible(false);
		} else if (source == cancelButton) {
			setVisible(false);
		}

	}

	/* (non-Javadoc)
	 * @see javax.swing.event.TreeSelectionListener#valueChanged(javax.swing.event.TreeSelectionEvent)
	 */
	@Override
	public void valueChanged(TreeSelectionEvent e) {
		Object source = e.getSource();
		if (source == classTree) {
			TreePath selectionPath = classTree.getSelectionPath();
			OntClass selectedClass = null;

			// A null path, such as after the selection is cleared, passes a null class to the list
			// model.
			if (selectionPath != null) {
				// Every selectable node is assumed to be an OntClass; selecting an OntModel root
				// or the string root would throw ClassCastException.
				selectedClass = (OntClass) selectionPath.getLastPathComponent();
			}

			individualListModel.setOntologyClass(selectedClass, model);
		}

	}

	/**
	 * @return the user selected individuals
	 */
	public List<Individual> getSelections() {
		return selections;
	}

	/**
	 * Global function to display the select individual dialog.
	 *
	 * @param parentComponent the parent component of this dialog
	 * @param title the title of this dialog
	 * @param model the model containing the ontological classes and individuals
	 * @return the set of individual selected by the user
	 */
	public static List<Individual> showSelectionDialog(Component parentComponent, String title, OwlModel model) {
		return showSelectionDialog(parentComponent, title, model, null, true);
	}

	/**
	 * Global function to display the select individual dialog.
	 *
	 * @param parentComponent the parent component of this dialog
	 * @param title the title of this dialog
	 * @param model the model containing the ontological classes and individuals
	 * @param allowMultipleSelection <code>true</code> if the user can select multiple individuals, else <code>false</code>
	 * @return the set of individual selected by the user
	 */
	public static List<Individual> showSelectionDialog(Component parentComponent, String title, OwlModel model, boolean allowMultipleSelection) {
		return showSelectionDialog(parentComponent, title, model, null, allowMultipleSelection);
	}

	/**
	 * Global function to display the select individual dialog.
	 *
	 * @param parentComponent the parent component of this dialog
	 * @param title the title of this dialog
	 * @param model the model containing the ontological classes and individuals
	 * @param allowedClasses the set of allowed classes from which the user can select individuals
	 * @return the set of individual selected by the user
	 */
	public static List<Individual> showSelectionDialog(Component parentComponent, String title, OwlModel model, List<OntClass> allowedClasses) {
		return showSelectionDialog(parentComponent, title, model, allowedClasses, true);
	}

	/**
	 * Global function to display the select individual dialog.
	 *
	 * @param parentComponent the parent component of this dialog
	 * @param title the title of this dialog
	 * @param model the model containing the ontological classes and individuals
	 * @param allowedClasses the set of allowed classes from which the user can select individuals
	 * @param allowMultipleSelection <code>true</code> if the user can select multiple individuals, else <code>false</code>
	 * @return the set of individual selected by the user
	 */
	public static List<Individual> showSelectionDialog(Component parentComponent, String title, OwlModel model, List<OntClass> allowedClasses, boolean allowMultipleSelection) {
		Frame parentFrame = JOptionPane.getFrameForComponent(parentComponent);

		SelectIndividualDialog dialog = new SelectIndividualDialog(parentFrame, title, model, allowedClasses, allowMultipleSelection);

		dialog.setVisible(true);

		List<Individual> selections = dialog.getSelections();

		// The selections list is read before dispose() and stays usable afterwards, since it is an
		// ordinary field.
		dialog.dispose();

		return selections;
	}

	/**
	 * A simple mouse listener which shows the expand/collapse popup menu on the class tree.
	 */
	class ClassTreeMouseListener extends MouseAdapter {

		@Override
		public void mousePressed(MouseEvent e) {
			if (e.isPopupTrigger()) {
				showPopup(e);
			}
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			if (e.isPopupTrigger()) {
				showPopup(e);
			}
		}

		public void showPopup(MouseEvent e) {
			popupMenu.show(classTree, e.getX(), e.getY());
		}
	}

	/**
	 * A special tree model which only allows certain set of classes in its view.
	 *
	 */
	public static class AllowedClassesTreeModel extends OntologyTreeModel {

		/**
		 * This tree model's root.
		 */
		private Object root = "Allowed Classes";

		/**
		 * OWL Utility for obtaining the parents and children of the ontological classes.
		 */
		private OWLUtility jenaUtil;

		/**
		 * The set of allowed classes
		 */
		private List<OntClass> allowedClasses;

		/**
		 * @param model the OWL model containing all the ontological classes and individuals
		 * @param allowedClasses the list of classes visible in the class tree
		 */
		public AllowedClassesTreeModel(OwlModel model, List<OntClass> allowedClasses) {
			this.allowedClasses = new ArrayList<OntClass>(allowedClasses);
			this.jenaUtil = new OWLUtility(model);
		}

		@Override
		public List<Object> getChildren(Object parent) {

			List<Object> children = new ArrayList<Object>();

			// The root is compared by identity, which works because it is the one string instance
			// held in this model.
			if (parent == root) {
				children.addAll(allowedClasses);
			} else {
				OntClass ontClass = (OntClass) parent;
				children.addAll(jenaUtil.getAllChildClasses(ontClass));
			}
			return children;
		}

		@Override
		public Object getParent(Object object) {
			if (object.equals(root)) {
				return null;
			}

			// An allowed class reports the placeholder root as its parent even if it has a
			// superclass, so paths stay inside this tree.
			if (allowedClasses.contains(object)) {
				return root;
			}

			OntClass ontClass = (OntClass) object;

			// Classes below the allowed ones are assumed to reach an allowed class through
			// getSuperClass; with several superclasses, only the one it returns is followed.
			return jenaUtil.getSuperClass(ontClass);
		}

		@Override
		public void setModel(OwlModel model) {
			jenaUtil.setModel(model);
			// Fired so that any JTree using this model rebuilds its nodes from the new model.
			fireTreeStructureChanged();
		}

		@Override
		public Object getRoot() {
			return root;
		}

	}
}
