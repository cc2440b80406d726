/*
 * Builds the metadata tab: a tree of the application's ontologies on the left and, on the right,
 * editors for the selected ontology's URI, its annotations, the default namespace and the
 * namespace prefix table. refreshAll pulls the current OwlModel from the main application and
 * feeds it to the tree, the table and the default namespace field. Tree selections go through
 * selectOntology, which enables or disables the URI field and the import, activate and save
 * actions by comparing the selection with the active and base ontologies. Edits made by pressing
 * Enter in the text fields or by editing table cells write directly into the union model. Most of
 * them then ask the main application to update its tabs. The model and selectedOntology fields are
 * shared by the listeners and the inner action classes, and model stays null until refreshAll has
 * run.
 */
package fi.dalviria.pe.fast.ontologyexplorer.gui;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntResource;
import com.hp.hpl.jena.ontology.Ontology;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.shared.PrefixMapping;
import com.hp.hpl.jena.util.ResourceUtils;
import com.hp.hpl.jena.vocabulary.OWL;

import fi.dalviria.pe.fast.ontologyexplorer.gui.tree.OntologiesTreeModel;
import fi.dalviria.pe.fast.ontologyexplorer.gui.tree.OntologyTreeModel;
import fi.dalviria.pe.fast.ontologyexplorer.gui.tree.OntologyTreeRenderer;
import fi.dalviria.pe.fast.ontologyexplorer.util.OWLUtility;
import fi.dalviria.pe.fast.ontologyexplorer.util.OwlModel;
import fi.dalviria.pe.fast.orchestrationtools.utilities.gui.tree.ExpandCollapseTreeAction;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;
import javax.swing.ToolTipManager;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreePath;

/**
 * The metadata view allows the user to manipulate information pertaining to the ontology as a whole
 * such as ontology imports, annotations and the namespace prefix mappings.
 */
@SuppressWarnings("serial")
class MetadataView extends AbstractOlingvoTab implements ActionListener, TreeSelectionListener, ListSelectionListener {

    public static final String ADD_IMPORT_ICON_LOC = "/img/owl_add_import_icon.png";
    public static final String REMOVE_IMPORT_ICON_LOC = "/img/owl_remove_import_icon.png";
    public static final String SET_ACTIVE_ICON_LOC = "/img/edit_icon.png";

    public static final String TAB_NAME = "Metadata";

    // Ontology URI fields
    private JTextField ontologyURIField;

    /**
     * Shows and edits the annotations of the selected ontology; it is editable only when that
     * ontology is the active one.
     */
    private AnnotationPanel annotationPanel;

    private JTextField defaultNamespaceField;

    // actions for the namespace prefix context menu
	private JPopupMenu prefixTablePopup;
	private Action addPrefixAction;
	private Action removePrefixAction;

    private Action expandTreeAction;
    private Action collapseTreeAction;
    private Action addImportAction;
    private Action removeImportAction;
    private Action setActiveAction;
    private Action saveOntologyAction;

    private JTree ontologiesTree;
    private OntologyTreeModel ontologiesTreeModel;
    private NamespaceTableModel namespaceTableModel;
    private JTable namespaceTable;

    private JPopupMenu ontologyTreePopup;
	/**
	 * The ontology last chosen in the tree, or null. selectOntology compares it by reference, and
	 * the URI, import, activate and save actions act on it.
	 */
	private Resource selectedOntology;

    private Olingvo mainApplication;
    
    /**
     * Assigned only in refreshAll, so it is null until the first refresh; the tree text, the table
     * edits and the prefix actions all read it.
     */
    private OwlModel model;
    
    private static final Logger logger = Logger.getLogger(MetadataView.class.getPackage().getName());

    /**
     * Namespace bound to each new prefix created by the Add action, for the user to overwrite in
     * the table.
     */
    public static final String SAMPLE_URI = "http://www.example.com/ontologies/Ontology.owl#";

    /**
     * The main application is kept so the view can read its model and ask it to update tabs, add
     * or remove imports and save.
     */
    MetadataView(Olingvo mainApplication) {
        super(TAB_NAME, new BorderLayout(), mainApplication);
        this.mainApplication = mainApplication;
        
        initializeComponents();
    }


	/**
	 * Wires all components and actions. The remove, set-active and save actions start disabled,
	 * and selectOntology and the table selection listener enable them later.
	 */
	private void initializeComponents() {

        JSplitPane metadataSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true);


        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));

        addPrefixAction = new AddNamespacePrefixAction();
        removePrefixAction = new RemoveNamespacePrefixAction();
        removePrefixAction.setEnabled(false);

        addImportAction = new AddImportAction();
        removeImportAction = new RemoveImportAction();
        removeImportAction.setEnabled(false);
        setActiveAction = new SetActiveAction();
        setActiveAction.setEnabled(false);
        saveOntologyAction = new SaveOntologyAction();
        saveOntologyAction.setEnabled(false);


        JButton addImportButton = new JButton(addImportAction);
        addImportButton.setContentAreaFilled(false);
        JButton removeImportButton = new JButton(removeImportAction);
        removeImportButton.setContentAreaFilled(false);
        JButton setActiveButton = new JButton(setActiveAction);
        setActiveButton.setContentAreaFilled(false);
        JButton saveSelectedButton = new JButton(saveOntologyAction);
        saveSelectedButton.setContentAreaFilled(false);


        buttonPanel.add(addImportButton);
        buttonPanel.add(removeImportButton);
        buttonPanel.add(setActiveButton);
        buttonPanel.add(saveSelectedButton);


        // tree selection panel =========================================================

        ontologiesTreeModel = new OntologiesTreeModel(model);
        // Tree labels are computed here rather than in the model: the model root is shown as
        // "Model", and resources are converted to text against the current model field.
        ontologiesTree = new JTree(ontologiesTreeModel) {

            public String convertValueToText(Object object, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
                String result = object.getClass().getSimpleName();

                if (object instanceof OntModel) {
                    result = ("Model");
                } else if (object instanceof OntResource) {
                    OntResource ontResource = (OntResource) object;
                    result = OWLUtility.convertToString(ontResource, model);
                } else if (object instanceof Resource) {
                    Resource resource = (Resource) object;
                    result = OWLUtility.convertToString(resource, model);
                }
            	
                return result;
            }
            
        };

        ontologiesTree.setShowsRootHandles(true);
        ontologiesTree.putClientProperty("JTree.lineStyle", "None");
        // The renderer receives the model that the main application holds when this tab is built.
        ontologiesTree.setCellRenderer(new OntologyTreeRenderer(getMainApplication().getModel()));

        ToolTipManager.sharedInstance().registerComponent(ontologiesTree);
        ontologiesTree.addTreeSelectionListener(this);
        ontologiesTree.addMouseListener(new OntologyTreePopupListener());
        // Needed so that a selection set from code, as selectOntology does, also expands the path
        // to the node.
        ontologiesTree.setExpandsSelectedPaths(true);

        expandTreeAction = new ExpandCollapseTreeAction(ontologiesTree, "Expand All", true);
        collapseTreeAction = new ExpandCollapseTreeAction(ontologiesTree, "Collapse All", false);

        JScrollPane treePane = new JScrollPane(ontologiesTree);
        JPanel leftPane = new JPanel(new BorderLayout());
        leftPane.add(buttonPanel, BorderLayout.NORTH);
        leftPane.add(treePane, BorderLayout.CENTER);
        leftPane.setBorder(BorderFactory.createTitledBorder("Ontologies"));

        ontologyTreePopup = new JPopupMenu();
        ontologyTreePopup.add(expandTreeAction);
        ontologyTreePopup.add(collapseTreeAction);

        metadataSplitPane.setLeftComponent(leftPane);


        // right pane ===================================================================

        // combines the ontology URI field, the annotations and the namespace prefix table
        JPanel editPanel = new JPanel(new BorderLayout());

        Border empty = BorderFactory.createEmptyBorder(5, 5, 5, 5);


        // ontology URI panel

        ontologyURIField = new JTextField();
        ontologyURIField.setEnabled(false);
        ontologyURIField.addActionListener(this);

        JPanel ontologyURIPanel = new JPanel(new BorderLayout()) {

			// Reports the preferred height but an unbounded width as the maximum, so layouts that
			// honour maximum sizes can widen the field without making it taller.
			public Dimension getMaximumSize() {
				Dimension size = getPreferredSize();

				size.width = Short.MAX_VALUE;

				return size;
			}
        };
        ontologyURIPanel.add(ontologyURIField, BorderLayout.CENTER);
        ontologyURIPanel.setBorder(BorderFactory.createTitledBorder(empty, "Ontology URI"));
        editPanel.add(ontologyURIPanel, BorderLayout.NORTH);

        annotationPanel = new AnnotationPanel(getMainApplication());

        // namespace panel ==============================================================

        JPanel namespacePanel = new JPanel();
        LayoutManager namespaceLayout = new BoxLayout(namespacePanel, BoxLayout.Y_AXIS);

        namespacePanel.setLayout(namespaceLayout);


        // default namespace
        defaultNamespaceField = new JTextField();
        defaultNamespaceField.setEditable(true);
        defaultNamespaceField.addActionListener(this);

        JPanel defaultNsPanel = new JPanel(new BorderLayout()) {

			// Inside the vertical BoxLayout this keeps the default namespace row at its preferred
			// height while letting it fill the width; the table below takes the remaining space.
			public Dimension getMaximumSize() {
				Dimension size = getPreferredSize();

				size.width = Short.MAX_VALUE;

				return size;
			}
        };
        defaultNsPanel.add(defaultNamespaceField, BorderLayout.CENTER);
        defaultNsPanel.setBorder(BorderFactory.createTitledBorder(empty, "Default Namespace"));
        namespacePanel.add(defaultNsPanel);

        // namespace prefix table

        namespaceTableModel = new NamespaceTableModel();
        namespaceTable = new JTable(namespaceTableModel);

        namespaceTable.setCellSelectionEnabled(true);
        namespaceTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // The selection listener is registered on both the row and the column selection models,
        // because the remove action depends on which column is selected as well as which row.
        namespaceTable.getSelectionModel().addListSelectionListener(this);
        namespaceTable.getColumnModel().getSelectionModel().addListSelectionListener(this);

        namespaceTable.addMouseListener(new NamespacePrefixTableMouseListener());

        Border tableTitle = BorderFactory.createTitledBorder("Namespace prefixes");
        
        JScrollPane nsTablePane = new JScrollPane(namespaceTable);
        nsTablePane.setBorder(tableTitle);
        namespacePanel.add(nsTablePane);

        // ==============================================================================

        JSplitPane additionalSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, annotationPanel, namespacePanel);
        additionalSplit.setResizeWeight(0.5);

        // Gives both lower panels a third of the window height; for example, a 900 pixel window
        // yields 300. The same Dimension object is set on both panels.
        int windowHeight = mainApplication.getSize().height;
        Dimension preferredSize = annotationPanel.getPreferredSize();
        preferredSize.height = windowHeight / 3;
        annotationPanel.setPreferredSize(preferredSize);
        namespacePanel.setPreferredSize(preferredSize);

        editPanel.add(additionalSplit, BorderLayout.CENTER);

        JScrollPane rightPane = new JScrollPane(editPanel);

        metadataSplitPane.setRightComponent(rightPane);

        // ==============================================================================

        add(BorderLayout.CENTER, metadataSplitPane);

		prefixTablePopup = new JPopupMenu();
		prefixTablePopup.add(addPrefixAction);
		prefixTablePopup.add(removePrefixAction);
    }


    /**
     * Loads an icon from the classpath. When the resource is absent it prints an error and returns
     * null, and the action is then left without an icon.
     */
    private Icon createImageIcon(String iconPath) {
        URL url = this.getClass().getResource(iconPath);

        if (url != null) {
            return new ImageIcon(url);
        } else {
            System.err.println("Unable to find file '" + iconPath + "'!");
            return null;
        }
    }

    /**
     * Reloads everything from the main application's current model. The previous selection is
     * captured first because it is looked up again by URI in the new model.
     */
    public void refreshAll() {
    	Resource previouslySelected = selectedOntology;
        Map<String, String> nsPrefixMap = null;
        String defaultNs = "";

        model = getMainApplication().getModel();

        ontologiesTreeModel.setModel(model);
        
        if(model != null){
        	// The table and the default field show the union model's prefixes. With no model, the
        	// table gets null and becomes empty.
        	nsPrefixMap = model.getUnionModel().getNsPrefixMap();
        	defaultNs = model.getUnionModel().getNsPrefixURI("");
        }

        namespaceTableModel.setData(nsPrefixMap);
        
        // Restores the selection by URI. If the ontology no longer exists the lookup returns null
        // and the selection is cleared. If the lookup yields the same object already held,
        // selectOntology returns without refreshing the panels.
        if(model != null && previouslySelected != null){
        	String uri = previouslySelected.getURI();
        	
        	Ontology ontology = model.getUnionModel().getOntology(uri);
        	
        	selectOntology(ontology);
        }

        // getNsPrefixURI returns null when no default prefix exists, and setText treats null as an
        // empty text.
        defaultNamespaceField.setText(defaultNs);
    }


    @Override
    public void refreshResource(Resource ontResource, boolean childrenAffected) {
        // Only ontology resources appear in this tree, so changes to any other resource are
        // ignored.
        if (!ontResource.canAs(Ontology.class)) {
            return;
        }
       Object[] pathToRoot = ontologiesTreeModel.getPathToRoot(ontResource);
       // A plain change only repaints the node's path. When children are affected, the whole tree
       // structure is rebuilt.
       if (!childrenAffected) {
            ontologiesTreeModel.valueForPathChanged(new TreePath(pathToRoot), null);
        } else {
            ontologiesTreeModel.fireTreeStructureChanged();
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Both text fields fire action events when the user presses Enter, so a change takes
        // effect only on Enter.
        Object source = e.getSource();

        // event from the text edit boxes
        if(source == ontologyURIField){
            renameOntology();
        }
        // The default namespace has been changed
        else if(source == defaultNamespaceField){
            setDefaultNamespace();
        }
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        //Ignore extra messages.
        Object source = e.getSource();

        // Only the table's own row and column selection models are expected here; events from any
        // other source are logged and dropped.
        if (!((source == namespaceTable.getSelectionModel()) || (source == namespaceTable.getColumnModel().getSelectionModel())) ) {
            logger.warning("Ignoring selection event from "+source);
            return;
        }

        int selectedRow = namespaceTable.getSelectedRow();
        int selectedColumn = namespaceTable.getSelectedColumn();
        // getSelectedColumn returns -1 with no selection, and the conversion returns negative
        // indices unchanged, so an empty selection disables removal.
        selectedColumn = namespaceTable.convertColumnIndexToModel(selectedColumn);

        // Removal is offered only while a cell in the Prefix column (model column 0) is selected.
        removePrefixAction.setEnabled(selectedRow >= 0 && (selectedColumn == 0));
    }


    /**
     * Replaces the empty-prefix binding with the field text in the union model. The main
     * application's tabs are then refreshed so they show names under the new default namespace.
     */
    private void setDefaultNamespace(){
        String newDefaultNs = defaultNamespaceField.getText();

    	model.getUnionModel().removeNsPrefix("");
        model.getUnionModel().setNsPrefix("", newDefaultNs);

		mainApplication.updateTabs();

        logger.info(String.format("New default namespace %s", model.getUnionModel().getNsPrefixURI("")));

		getMainApplication().updateTabs();
    }

    private void renameOntology() {
        final OntModel ontModel = model.getUnionModel();

        // this is the old prefix but in 'namespace' form
        String oldNamespace = selectedOntology.getURI()+"#";
        // Looks up which prefix, if any, was bound to the old namespace, so that prefix can be
        // rebound after the rename.
        String oldPrefix = ontModel.getNsURIPrefix(oldNamespace);

        String ontologyURI = ontologyURIField.getText();
        String newNamespace = ontologyURI+"#";

        logger.info("Selected " + selectedOntology + ", prefix of " + oldNamespace+" was "+oldPrefix);

       	// ResourceUtils replaces the resource in every statement of its model with a resource
       	// bearing the new URI and returns the new one. The old resource object is no longer used
       	// after this point.
       	Resource renamedOntology = ResourceUtils.renameResource(selectedOntology, ontologyURI);

        // renames all occurrences of the old namespace in the ontology
        OWLUtility.renameNamespace(oldNamespace, newNamespace, ontModel);

        // The field now points at the renamed resource, viewed as an Ontology through the union
        // model.
        selectedOntology = ontModel.getOntResource(renamedOntology).asOntology();

        // If a prefix such as "o" mapped to the old namespace, it is pointed at the new namespace,
        // and the tree, default field and table are reloaded to match.
        if (oldPrefix != null) {
        	ontModel.setNsPrefix(oldPrefix, newNamespace);
		    ontologiesTreeModel.fireTreeStructureChanged();
            defaultNamespaceField.setText(ontModel.getNsPrefixURI(""));
            namespaceTableModel.setData(ontModel.getNsPrefixMap());
		}


        selectOntology(selectedOntology);

        mainApplication.updateTabs();
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        Object source = e.getSource();

        // Only selections in the ontology tree are handled here.
        if(source == ontologiesTree){
            selectOntology();
        }
    }

    /**
     * Takes the last node of the tree's selection path. The root model node and an empty selection
     * both map to null, which clears the panels.
     */
    private void selectOntology() {

        Resource ontology = null;
        TreePath path = ontologiesTree.getSelectionPath();

        if(path != null){
            Object pathComponent = path.getLastPathComponent();
            ontology = pathComponent instanceof Resource ? (Resource) pathComponent : null;
        }

        selectOntology(ontology);
    }

    /**
     * Applies a new selection and works out what may be done with it. Editable means the selection
     * equals the active ontology. Set-active and save are allowed for the base ontology or a local
     * import, and set-active only when the selection is not already the active one. Remove-import
     * is enabled when the active ontology imports the selection.
     */
    private void selectOntology(Resource selectedOntology) {

        // Checks reference identity, not equals. This early return lets the tree selection event
        // fired further down end here instead of repeating the work.
        if(this.selectedOntology == selectedOntology){
            return;
        }

        this.selectedOntology = selectedOntology;
        
        OwlModel owlModel = getMainApplication().getModel();
        
        Resource activeOntology = owlModel.getActiveOntology();
		Resource baseOntology = owlModel.getBaseOntology();
		boolean notNull = selectedOntology != null;
		String ontologyUri = notNull ? selectedOntology.getURI() : null;
	
        boolean editable = notNull && selectedOntology.equals(activeOntology);
		boolean imported = false;
        boolean isActivatable = notNull && (baseOntology.equals(selectedOntology) ||
        		owlModel.getImportRepository().isLocalImport(ontologyUri));

        // With no active ontology, a non-null selection leaves the URI text and the tree selection
        // untouched, and imported stays false.
        if (selectedOntology == null) {
			ontologyURIField.setText("");
		} else if(activeOntology != null){

			imported = activeOntology.hasProperty(OWL.imports, selectedOntology);

            ontologyURIField.setText(selectedOntology.getURI());
            
            logger.info("Can edit URI " + selectedOntology.getURI() + ": " + editable);
            
    		// Selects the node in the tree. The field was assigned first, so the resulting tree
    		// event reaches the identity check above when the node is this same object.
    		TreePath selectionPath = new TreePath(ontologiesTreeModel.getPathToRoot(selectedOntology));
            ontologiesTree.setSelectionPath(selectionPath);
		}

        annotationPanel.setSubject(selectedOntology, owlModel, editable);

        addImportAction.setEnabled(editable);
        removeImportAction.setEnabled(imported);
        ontologyURIField.setEnabled(editable);

        setActiveAction.setEnabled(isActivatable && !editable);
        saveOntologyAction.setEnabled(isActivatable);
    }

    @Override
    public boolean showOntologyResource(Resource resource) {
    	// find the path to the root of the named ontology
   		Object[] pathToRoot = ontologiesTreeModel.getPathToRoot(resource);

   		if(pathToRoot != null){
   			// we have found the path to the root of the tree, which means we can select it.
   			selectOntology(resource);
   			return true;
   		}

        return false;
    }

    /**
     * Holds a sorted snapshot of a prefix map as prefix/namespace rows. Edits go straight into the
     * union model, and the snapshot is then rebuilt from it.
     */
    class NamespaceTableModel extends AbstractTableModel {
        private final String[] COLUMN_NAMES = new String[] {"Prefix", "Namespace"};
        private Object[][] data;


        NamespaceTableModel(){
            super();
        }

        NamespaceTableModel(Map<?,?> prefixMapping){
            setData(prefixMapping);
        }

        /**
         * Copies the map into a TreeMap so rows are ordered by prefix; for example, "", "owl" and
         * "rdf" appear in that order because the empty prefix sorts first. A null map leaves no
         * rows, and listeners are told the whole table changed.
         */
        public void setData(Map<?,?> prefixMapping){
            if(prefixMapping == null){
                this.data = null;
            } else {
                // copy mapping so we can sort for the table
                Map<?,?> sortedMapping = new TreeMap<Object, Object>(prefixMapping);

                Set<?> entrySet = sortedMapping.entrySet();
                Iterator<?> entryIterator = entrySet.iterator();

                this.data = new Object[entrySet.size()][2];

                for(int i = 0; i < entrySet.size(); i++){
                    Map.Entry<?, ?> entry = (Map.Entry<?, ?>) entryIterator.next();
                    this.data[i][0] = entry.getKey();
                    this.data[i][1] = entry.getValue();
                }
            }

            fireTableDataChanged();
        }

        public int getRowCount() {
            return data == null ? 0 : data.length;
        }

        public int getColumnCount() {
            return COLUMN_NAMES.length;
        }

        @Override
        public String getColumnName(int columnIndex) {
            return COLUMN_NAMES[columnIndex];
        }

        /**
         * No null check is needed here, because getRowCount reports zero rows while data is null,
         * so the table never asks for a cell.
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            return data[rowIndex][columnIndex];
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            String oldPrefix = (String) getValueAt(rowIndex, 0);
            String oldUri = (String) getValueAt(rowIndex, 1);

            OntModel ontModel = model.getUnionModel();

            if(columnIndex == 0){
                String newPrefix = (String)aValue;

                if(newPrefix.equals(oldPrefix)){
                    return;
                }

                String uri = ontModel.getNsPrefixURI(oldPrefix);

                // The new prefix is bound before the old one is removed. If the name is rejected,
                // the dialog is shown and the old binding is still there.
                try {
                    ontModel.setNsPrefix(newPrefix, uri);
                } catch (PrefixMapping.IllegalPrefixException e) {
                    JOptionPane.showMessageDialog(namespaceTable, e.getMessage(), "Illegal Prefix", JOptionPane.ERROR_MESSAGE);
                    return;
                }

                ontModel.removeNsPrefix(oldPrefix);

            } else {
                String newURI = (String)aValue;

                if(newURI.equals(oldUri)){
                    return;
                }

                // Binding an existing prefix replaces its namespace, so no removal is needed for
                // this column.
                ontModel.setNsPrefix(oldPrefix, newURI);
            }

            setData(ontModel.getNsPrefixMap());

            getMainApplication().updateTabs();
        }

        /**
         * Every cell can be edited, including the empty default prefix.
         */
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return true;
        }
    }

    class AddNamespacePrefixAction extends AbstractAction {
        public AddNamespacePrefixAction() {
            super("Add");
            putValue(SHORT_DESCRIPTION, "Add a new namespace prefix");
        }

        /**
         * Picks the first unused name of the form nsN, counting from ns0. For example, if ns0 and
         * ns1 are bound, ns2 is created and mapped to SAMPLE_URI.
         */
        public void actionPerformed(ActionEvent e) {
        	String prefixStart = "ns";

        	int number = 0;

        	String prefix = prefixStart+number;
        	
        	OntModel ontModel = model.getUnionModel();
        	
        	while(ontModel.getNsPrefixURI(prefix) != null){
        		number++;
        		prefix = prefixStart + number;
        	}

            ontModel.setNsPrefix(prefix, SAMPLE_URI);

            namespaceTableModel.setData(ontModel.getNsPrefixMap());
        }
    }

    class RemoveNamespacePrefixAction extends AbstractAction {
        public RemoveNamespacePrefixAction() {
            super("Remove");
            putValue(SHORT_DESCRIPTION, "Remove the selected namespace prefix");
        }

        public void actionPerformed(ActionEvent e) {
            int selectedRow = namespaceTable.getSelectedRow();
            // Converts the selected view row to a model row. The action is enabled only while a
            // row is selected, which keeps the index valid.
            selectedRow = namespaceTable.convertRowIndexToModel(selectedRow);

            String prefix = (String) namespaceTableModel.getValueAt(selectedRow, 0);

            OntModel ontModel = model.getUnionModel();

            ontModel.removeNsPrefix(prefix);

            namespaceTableModel.setData(ontModel.getNsPrefixMap());
        }
    }

	class NamespacePrefixTableMouseListener extends MouseAdapter {

		/**
		 * Popup triggers arrive on press on some platforms and on release on others, so both
		 * events are checked.
		 */
		public void mousePressed(MouseEvent e) {
			showPopupIfTrigger(e);
		}

		public void mouseReleased(MouseEvent e) {
			showPopupIfTrigger(e);
		}

		public void mouseClicked(MouseEvent e) {
			logger.info("Mouse clicked.");
		}

		private void showPopupIfTrigger(MouseEvent e) {
        	if(!e.isPopupTrigger()) {
        		return;
        	}


            Point point = e.getPoint();
            int row = namespaceTable.rowAtPoint(point);
            int column = namespaceTable.columnAtPoint(point);
            // Selects the cell under the pointer before showing the menu. Remove then acts on that
            // row, and the selection listener updates whether Remove is enabled.
            namespaceTable.getColumnModel().getSelectionModel().setSelectionInterval(column, column);
            namespaceTable.getSelectionModel().setSelectionInterval(row,row);

			prefixTablePopup.show(namespaceTable, e.getX(), e.getY());
		}
	}

    public class OntologyTreePopupListener extends MouseAdapter {

        public void mousePressed(MouseEvent e) {
            maybeShowPopup(e);
        }

        public void mouseReleased(MouseEvent e) {
            maybeShowPopup(e);
        }

        private void maybeShowPopup(MouseEvent e) {
        	if(!e.isPopupTrigger()) {
        		return;
        	}
        	
	        // getClosestPathForLocation returns the nearest row even for clicks below the last
	        // node, so the bounds check makes sure the pointer is actually on a node.
	        TreePath path = ontologiesTree.getClosestPathForLocation(e.getX(), e.getY());
	        Rectangle pathBounds = ontologiesTree.getPathBounds(path);
	        if (pathBounds == null || !pathBounds.contains(e.getX(), e.getY())) {
	            return;
	        }
	        
            ontologyTreePopup.show(ontologiesTree, e.getX(), e.getY());
        }
    }

    private class AddImportAction extends AbstractAction {
        public AddImportAction() {
            putValue(SHORT_DESCRIPTION, "Import Ontology...");
            putValue(LARGE_ICON_KEY, createImageIcon(ADD_IMPORT_ICON_LOC));
        }

        public void actionPerformed(ActionEvent e) {
            mainApplication.addImport();
        }
    }

    private class SaveOntologyAction extends AbstractAction {
        public SaveOntologyAction() {
            putValue(SHORT_DESCRIPTION, "Save Selected Ontology");
            putValue(LARGE_ICON_KEY, GUIResources.SAVE_ICON);
        }

        public void actionPerformed(ActionEvent e) {

            // Saves on a background thread so the interface stays responsive. done runs back on
            // the event thread, where the result dialog is shown. selectedOntology is read when
            // the background task runs, not when the button is pressed.
            SwingWorker<Void,Void> saver = new SwingWorker<Void,Void>() {

                @Override
                protected Void doInBackground() throws Exception {
                    getMainApplication().saveOntology(selectedOntology.getURI());
                    return null;
                }

                @Override
                protected void done() {
                    Window window = getMainApplication().getWindow();
                    try {
                        // rethrows any failure from the background save
                        get();
                        JOptionPane.showMessageDialog(window, "Ontology saved successfully.", "Save Success", JOptionPane.PLAIN_MESSAGE);
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(window, "Failed to save ontology: "+ex.getMessage(), "Saving Failed", JOptionPane.ERROR_MESSAGE);
                    }
                }
            };

            saver.execute();
        }
    }

    private class RemoveImportAction extends AbstractAction {
        public RemoveImportAction() {
            putValue(SHORT_DESCRIPTION, "Remove Import");
            putValue(LARGE_ICON_KEY, createImageIcon(REMOVE_IMPORT_ICON_LOC));
        }

        public void actionPerformed(ActionEvent e) {
            mainApplication.removeImport(selectedOntology);
        }
    }
    
    public class SetActiveAction extends AbstractAction {
        public SetActiveAction() {
            putValue(SHORT_DESCRIPTION, "Set Active Ontology");
            putValue(LARGE_ICON_KEY, createImageIcon(SET_ACTIVE_ICON_LOC));
        }

		/**
		 * Makes the selected ontology the active one and notifies the model's observers so the
		 * views can react. The local variable hides the view's model field.
		 */
		public void actionPerformed(ActionEvent e) {
			OwlModel model = getMainApplication().getModel();
			
			model.setActiveOntology(selectedOntology);
			model.notifyObservers();
		}
    }
}
