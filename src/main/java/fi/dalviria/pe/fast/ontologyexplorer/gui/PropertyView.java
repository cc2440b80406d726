/*
 * A Swing tab for browsing and editing the properties of an OWL ontology held in Jena models: a
 * property tree on the left and, on the right, the name, annotations, domain, range, inverse and
 * characteristics of the selected property. Tree selection, popup clicks and programmatic calls
 * all funnel into selectProperty, which stores the shared selectedProperty and decides, from
 * whether the property is defined in the active model, which controls are enabled. Edits are
 * written straight to the Jena resource and then reported to the tree or list models so the views
 * recompute. The right panel is rebuilt in place when switching between the object-property and
 * datatype-property layouts, tracked by inObjectPropertyView. refreshAll must run before editing,
 * because it creates owlUtil, which the range list, renaming and name validation need.
 */
package fi.dalviria.pe.fast.ontologyexplorer.gui;

import com.hp.hpl.jena.ontology.DataRange;
import com.hp.hpl.jena.ontology.ObjectProperty;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntProperty;
import com.hp.hpl.jena.ontology.OntResource;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFList;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;
import com.hp.hpl.jena.vocabulary.XSD;

import fi.dalviria.pe.fast.ontologyexplorer.gui.list.ListPopupListener;
import fi.dalviria.pe.fast.ontologyexplorer.gui.list.OntologyListCellRenderer;
import fi.dalviria.pe.fast.ontologyexplorer.gui.tree.OntologyPropertyTreeModel;
import fi.dalviria.pe.fast.ontologyexplorer.gui.tree.OntologyTreeRenderer;
import fi.dalviria.pe.fast.ontologyexplorer.gui.tree.PropertyTreeTransferHandler;
import fi.dalviria.pe.fast.ontologyexplorer.util.OWLUtility;
import fi.dalviria.pe.fast.ontologyexplorer.util.OwlModel;
import fi.dalviria.pe.fast.orchestrationtools.utilities.ObjectUtility;
import fi.dalviria.pe.fast.orchestrationtools.utilities.gui.list.ComputableListModel;
import fi.dalviria.pe.fast.orchestrationtools.utilities.gui.tree.TreeUtility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DropMode;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.ToolTipManager;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.Document;
import javax.swing.tree.TreePath;

/**
 * The class acts as its own listener for buttons, tree selection, list selection and list data
 * changes. Each handler dispatches by comparing the event source with the component fields by
 * identity.
 */
class PropertyView extends AbstractOlingvoTab implements ActionListener, TreeSelectionListener, ListSelectionListener, ListDataListener {
    
    /**
     * The logger is named after the package rather than the class, so it shares configuration with
     * the other classes in this package.
     */
    private static final Logger logger = Logger.getLogger(PropertyView.class.getPackage().getName());
    private static final Color ERROR_COLOR = Color.RED;
    /**
     * Sentinel first entry of the datatype combo box meaning "no range". The code checks for it
     * with equals against the combo selection, never by index.
     */
    private static final String ANY_SELECTION = "Any";
    public static final String TAB_NAME = "Properties";
    /**
     * Written only by selectProperty, and read by nearly every edit method. When the property is
     * defined in the active model, it holds the active model's view of the resource rather than
     * the union-model node taken from the tree.
     */
    private OntProperty selectedProperty;
    private Action deletePropertyAction;
    private Action addSubPropertyAction;
    private OntologyPropertyTreeModel propertyTreeModel;
    private JTree propertyTree;
    private JButton createObjPropButton;
    private JButton createDataPropButton;
    private JMenuItem addSubPropertyMI;
    private JMenuItem removePropertyMI;
    private JPanel propertyPanel;
    /**
     * Starts false, so the first call to goToObjectPropertyView builds the layout. Each layout
     * method returns early when this flag already matches its layout.
     */
    private boolean inObjectPropertyView;
    private DomainListModel domainListModel;
    private JList<Resource> domainList;
    private ObjectRangeListModel objectRangeListModel;
    private JList<OntClass> rangeList;
    /**
     * The combo mixes the ANY_SELECTION string with datatype Resources, hence the Object element
     * type.
     */
    private JComboBox<Object> dataTypeRangeSelection;
    private JList<Literal> dataRangeList;
    private DataRangeListModel dataRangeListModel;
    private JButton addRangeLiteralButton;
    private JButton removeRangeLiteralButton;
    private JButton addDomainClassButton;
    private JButton removeDomainClassButton;
    private JSplitPane propertySplitPane;
    private JButton addRangeClassButton;
    private JButton removeRangeClassButton;
    private JCheckBox functionalObjectBox;
    private JCheckBox functionalDataBox;
    private JCheckBox inverseFunctionalBox;
    private JCheckBox symmetricBox;
    private JCheckBox transitiveBox;
    private JButton setInverseButton;
    private JButton removeInverseButton;
    private JTextField inverseField;
    private JTextField nameField;
    /**
     * The text field's original background, captured before any validation colouring, so a valid
     * name can restore it.
     */
    private Color nameFieldColor;
    private OwlModel model;
    /**
     * Stays null until refreshAll runs. ObjectRangeListModel, renameProperty and NameFieldListener
     * all dereference it.
     */
    private OWLUtility owlUtil;
    private Action removeDomainAction;
    private Action editDomainAction;
    private Action removeRangeClassAction;
    private Action editRangeClassAction;
    private Action functionalAction;
    private Action renamePropertyAction;
    private AnnotationPanel annotationPanel;
    
    
    /**
     * The constructor builds the tree model from the application's current model before any widget
     * exists, because the JTree below is created around it.
     */
    PropertyView(Olingvo mainApplication) {
        super(TAB_NAME, new BorderLayout(), mainApplication);
        
        model = mainApplication.getModel();
        propertyTreeModel = new OntologyPropertyTreeModel(model);
        initializeComponents();
    }

    /**
     * Creates every widget and wires the listeners. Order matters: the domain and range lists and
     * their buttons must exist before goToObjectPropertyView lays them out. That call also creates
     * inverseField and propertyPanel, which selectProperty and the split pane need.
     */
    private void initializeComponents() {
        annotationPanel = new AnnotationPanel(getMainApplication());
        editRangeClassAction = new EditRangeClassAction();
        functionalAction = new SwitchFunctionalPropertyAction();
        // Both functional check boxes share one Action, so enabling or disabling functionalAction
        // affects both. Only one of them is placed in each layout.
        functionalObjectBox = new JCheckBox(functionalAction);
        functionalDataBox = new JCheckBox(functionalAction);
        inverseFunctionalBox = new JCheckBox("Inverse Functional");
        symmetricBox = new JCheckBox("Symmetric");
        transitiveBox = new JCheckBox("Transitive");
        
        // These three boxes stay disabled until selectProperty finds an editable property. The two
        // functional boxes are controlled through functionalAction instead.
        inverseFunctionalBox.setEnabled(false);
        symmetricBox.setEnabled(false);
        transitiveBox.setEnabled(false);
        
        // Clicks reach actionPerformed, which toggles the matching rdf:type statement.
        inverseFunctionalBox.addActionListener(this);
        symmetricBox.addActionListener(this);
        transitiveBox.addActionListener(this);
        
        deletePropertyAction = new DeletePropertyAction();
        addSubPropertyAction = new AddSubPropertyAction();
        
        
        JPanel propertyTreePanel = new JPanel(new BorderLayout());
        JPanel buttonPanel = new JPanel(new GridLayout(1, 0, 2, 2));
        createObjPropButton = new JButton(Olingvo.ADD_OBJECT_PROPERTY_ICON);
        createObjPropButton.setToolTipText("Create object property");
        createObjPropButton.addActionListener(this);
        createObjPropButton.setContentAreaFilled(false);
        createDataPropButton = new JButton(Olingvo.ADD_DATATYPE_PROPERTY_ICON);
        createDataPropButton.setToolTipText("Create datatype property");
        createDataPropButton.addActionListener(this);
        createDataPropButton.setContentAreaFilled(false);
        buttonPanel.add(createObjPropButton);
        buttonPanel.add(createDataPropButton);
        
        
        // The button is built from the Action to share its enabled state. The Action's text is
        // then cleared so only the icon shows.
        JButton createSubPropButton = new JButton(addSubPropertyAction);
        createSubPropButton.setContentAreaFilled(false);
        createSubPropButton.setIcon(Olingvo.ADD_SUBPROPERTY_ICON);
        createSubPropButton.setText(null);
        createSubPropButton.setToolTipText("Create subproperty");
            
        buttonPanel.add(createSubPropButton);
        
        JButton deletePropButton = new JButton(deletePropertyAction);
        deletePropButton.setContentAreaFilled(false);
        deletePropButton.setIcon(Olingvo.DELETE_PROPERTY_ICON);
        deletePropButton.setText(null);
        deletePropButton.setToolTipText("Remove property");
        buttonPanel.add(deletePropButton);
        
        
        propertyTreePanel.add(buttonPanel, BorderLayout.NORTH);
        
        JPopupMenu propertyPopup = new JPopupMenu();
        addSubPropertyMI = new JMenuItem(addSubPropertyAction);
        propertyPopup.add(addSubPropertyMI);
        removePropertyMI = new JMenuItem(deletePropertyAction);
        removePropertyMI.setText("Remove property");
        removePropertyMI.addActionListener(this);
        propertyPopup.add(removePropertyMI);
        
        
        // The JTree subclass overrides the node text. The hidden root OntModel reads "Model", and
        // a property with an inverse shows both names joined by a double arrow, e.g. "hasParent ↔
        // hasChild". Other nodes keep the default text.
        propertyTree = new JTree(propertyTreeModel) {
            
            @Override
            public String convertValueToText(Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
                String result = super.convertValueToText(value, selected, expanded, leaf, row, hasFocus);
                if(value instanceof OntModel) {
                    result = "Model";
                } else if(value instanceof OntProperty) {
                    OntProperty property = (OntProperty) value;
                    OntProperty inverse = property.getInverse();
                    result = OWLUtility.convertToString(property, model.getUnionModel());
                    if(inverse != null) {
                        result += " \u2194 " + OWLUtility.convertToString(inverse, model.getUnionModel());
                    }
                }
                return result;
            }
        };
        
        // This is the same model object already stored in the model field; it is used for the
        // drag-and-drop handler and the renderers.
        OwlModel owlModel = getMainApplication().getModel();
        
        propertyTree.setDragEnabled(true);
        propertyTree.setDropMode(DropMode.ON_OR_INSERT);
        // Drag and drop onto or between nodes is handled by PropertyTreeTransferHandler, which
        // works on the OwlModel.
        propertyTree.setTransferHandler(new PropertyTreeTransferHandler(owlModel));
        // With the root hidden, top-level properties look like roots, and the root handles let
        // them be expanded.
        propertyTree.setRootVisible(false);
        propertyTree.setShowsRootHandles(true);
        propertyTree.putClientProperty("JTree.lineStyle", "None");
        propertyTree.setCellRenderer(new OntologyTreeRenderer(owlModel));
        
        // Registering with the shared ToolTipManager is required for JTree to show tooltips
        // supplied by its cell renderer.
        ToolTipManager.sharedInstance().registerComponent(propertyTree);
        
        propertyTree.addTreeSelectionListener(this);
        propertyTree.addMouseListener(new PropertyTreePopupListener(propertyTree, propertyPopup));
        
        JScrollPane propertyTreePane = new JScrollPane(propertyTree);
        propertyTreePanel.add(propertyTreePane, BorderLayout.CENTER);
                
        // Add border and title to the tree panel
        Border lineBorder = BorderFactory.createLineBorder(Color.BLACK);
        propertyTreePanel.setBorder(
                BorderFactory.createTitledBorder(lineBorder, "Properties") );
        propertySplitPane = new JSplitPane();
        propertySplitPane.setLeftComponent(propertyTreePanel);
        
        domainListModel = new DomainListModel();
        // The view listens to the domain model so that recomputing its contents re-runs
        // checkDomainClassEditingAllowed through contentsChanged.
        domainListModel.addListDataListener(this);
        domainList = new JList<>(domainListModel);
        domainList.setCellRenderer(new OntologyListCellRenderer(owlModel));
        domainList.addListSelectionListener(this);
        
        
        ToolTipManager.sharedInstance().registerComponent(domainList);
        
        addDomainClassButton = new JButton("Add");
        addDomainClassButton.setEnabled(false);
        addDomainClassButton.addActionListener(this);
        
        // Remove and edit start disabled; checkDomainClassEditingAllowed enables them only for
        // selections backed by statements in the active model.
        removeDomainAction = new RemovePropertyDomainClassAction();
        removeDomainAction.setEnabled(false);
        editDomainAction = new EditDomainAction();
        editDomainAction.setEnabled(false);
        
        removeDomainClassButton = new JButton(removeDomainAction);
        
        JPopupMenu domainPopup = new JPopupMenu();
        domainPopup.add(removeDomainAction);
        domainPopup.add(editDomainAction);
        
        domainList.addMouseListener(new ListPopupListener<>(domainList, domainPopup));
        
        objectRangeListModel = new ObjectRangeListModel();
        rangeList = new JList<>(objectRangeListModel);
        rangeList.setCellRenderer(new OntologyListCellRenderer(owlModel));
        rangeList.addListSelectionListener(this);
        // Registering here routes range-list recomputations to checkRangeClassEditingAllowed
        // through contentsChanged.
        objectRangeListModel.addListDataListener(this);
        
        
        ToolTipManager.sharedInstance().registerComponent(rangeList);
        
        addRangeClassButton = new JButton("Add");
        addRangeClassButton.setEnabled(false);
        addRangeClassButton.addActionListener(this);
        
        removeRangeClassAction = new RemoveRangeClassAction();
        removeRangeClassAction.setEnabled(false);
        removeRangeClassButton = new JButton(removeRangeClassAction);
        
        renamePropertyAction = new RenamePropertyAction();
        
        JPopupMenu rangePopup = new JPopupMenu();
        rangePopup.add(removeRangeClassAction);
        rangePopup.add(editRangeClassAction);
        
        rangeList.addMouseListener(new ListPopupListener<>(rangeList, rangePopup));
        
        // Create property name field
        DocumentListener nameFieldDocListener = new NameFieldListener();
        // Pressing Enter in the field fires renamePropertyAction. The document listener only
        // recolours the field while typing and does not rename.
        nameField = new JTextField(20);
        nameField.addActionListener(renamePropertyAction);
        nameField.getDocument().addDocumentListener(nameFieldDocListener);
        // The background is captured here, before any document event can recolour it.
        nameFieldColor = nameField.getBackground();
        nameField.setEnabled(false);
        nameField.setEditable(false);
        
        setInverseButton = new JButton("Change");
        setInverseButton.addActionListener(this);
        setInverseButton.setEnabled(false);
        
        removeInverseButton = new JButton("Remove");
        removeInverseButton.addActionListener(this);
        removeInverseButton.setEnabled(false);
        
        
        JPanel propertyMainPanel = new JPanel(new BorderLayout());
        
        JPanel propertyNamePanel = new JPanel(new BorderLayout());
        propertyNamePanel.setBorder(
                BorderFactory.createTitledBorder(lineBorder, "Name") );
        propertyNamePanel.add(nameField, BorderLayout.CENTER);
        propertyMainPanel.add(propertyNamePanel, BorderLayout.NORTH);
        
        JSplitPane selectedPropertySplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        selectedPropertySplit.setLeftComponent(annotationPanel);
        // This call must come before setRightComponent, because propertyPanel is created here. It
        // also creates inverseField.
        goToObjectPropertyView();
        selectedPropertySplit.setRightComponent(propertyPanel);
        // Gives the annotation panel about a third of any extra vertical space and the property
        // panel the rest.
        selectedPropertySplit.setResizeWeight(0.333);
        propertyMainPanel.add(selectedPropertySplit, BorderLayout.CENTER);
        
        propertySplitPane.setRightComponent(propertyMainPanel);
        
        add(propertySplitPane, BorderLayout.CENTER);
        
        propertySplitPane.setDividerLocation(200);
        
        // The combo items are ANY_SELECTION followed by the supported datatypes. For example, with
        // three supported types the array has four slots, and index 0 is "Any".
        Object[] dataTypes = new Object[OWLUtility.SUPPORTED_DATA_TYPES.length + 1];
        dataTypes[0] = ANY_SELECTION;
        System.arraycopy(OWLUtility.SUPPORTED_DATA_TYPES, 0, dataTypes, 1,
                OWLUtility.SUPPORTED_DATA_TYPES.length);
        dataTypeRangeSelection = new JComboBox<>(dataTypes);
        dataTypeRangeSelection.setRenderer(new OntologyListCellRenderer(owlModel));
        // Programmatic selection changes in selectProperty and addNewRangeLiteral detach this
        // listener first, so that only user choices reach setDataTypeRange.
        dataTypeRangeSelection.addActionListener(this);
        
        dataRangeListModel = new DataRangeListModel();
        dataRangeList = new JList<>(dataRangeListModel);
        // Single selection matches removeSelectedRangeLiteral, which removes exactly one selected
        // literal.
        dataRangeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        dataRangeList.setCellRenderer(new OntologyListCellRenderer(owlModel));
        dataRangeList.addListSelectionListener(this);
        
        addRangeLiteralButton = new JButton("Add");
        addRangeLiteralButton.setToolTipText("Create value...");
        addRangeLiteralButton.addActionListener(this);
        removeRangeLiteralButton = new JButton("Delete");
        removeRangeLiteralButton.setToolTipText("Delete selected value");
        removeRangeLiteralButton.addActionListener(this);
        
    }
    
    /**
     * Re-reads the model from the application, because the model object may have been replaced. It
     * rebuilds owlUtil for it, repoints the tree, then restores the selection by URI.
     */
    @Override
    public void refreshAll() {
        model = getMainApplication().getModel();
        owlUtil = new OWLUtility(model);
        propertyTreeModel.setModel(model);
        updateSelection();
    }

    /**
     * The stored property may belong to a closed or replaced model, so it is looked up again by
     * URI in the current union model. For example, after a reload, a selected ex#hasPart is found
     * afresh; a missing model, no selection or a closed model clears the selection.
     */
    private void updateSelection() {
        OntModel model = this.model.getUnionModel();
        if(selectedProperty == null || model == null || selectedProperty.getModel().isClosed()) {
            selectProperty(null);
        } else {
            selectProperty(model.getOntProperty(selectedProperty.getURI()));
        }
    }

    /**
     * Returns false without changing the selection when the resource has no path in the property
     * tree. Otherwise it selects and scrolls to the node, and the tree selection event then drives
     * selectProperty.
     */
    @Override
    public boolean showOntologyResource(Resource resource) {
        refresh();
        Object[] path = propertyTreeModel.getPathToRoot(resource);
        if(!TreeUtility.pathExists(path, propertyTreeModel)) {
            return false;
        }
        TreePath pathToProperty = new TreePath(path);
        propertyTree.setSelectionPath(pathToProperty);
        propertyTree.scrollPathToVisible(pathToProperty);
        return true;
    }
    
    
    /**
     * Only resources viewable as a Jena Property concern this tab. A label-only change refreshes
     * the single node; a node without a parent is reported with index 0. A change that affects
     * children reloads the whole tree structure. The selection is re-resolved in either case.
     */
    @Override
    public void refreshResource(Resource ontResource, boolean childrenAffected) {
        if(ontResource.canAs(Property.class)) {
            if(!childrenAffected) {
                Object parent = propertyTreeModel.getParent(ontResource);
                int[] changedIndices = {0};
                if(parent != null) {
                    changedIndices[0] = propertyTreeModel.getIndexOfChild(parent, ontResource);
                }
                propertyTreeModel.nodesWereChanged(parent, changedIndices);
            } else {
                propertyTreeModel.fireTreeStructureChanged();
            }
        }
        updateSelection();
    }
    
    /**
     * Dispatches by source identity. Every branch except the last three returns; those three
     * compare against distinct check boxes, so at most one of them runs.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if(source == createObjPropButton) {
            // A null super-property makes the new object property a top-level node.
            createProperty(null, true);
            return;
        }
        if(source == createDataPropButton) {
            // The selected property is passed as a possible parent. createProperty links the new
            // datatype property under it only if it is itself a datatype property; otherwise the
            // new property is top-level.
            createProperty(selectedProperty, false);
            return;
        }
        if(source == addDomainClassButton) {
            addDomainClass();
            return;
        }
        if(source == addRangeClassButton) {
            addRangeClass();
            return;
        }
        if(source == dataTypeRangeSelection) {
            setDataTypeRange();
            return;
        }
        if(source == addRangeLiteralButton) {
            addNewRangeLiteral();
            return;
        }
        if(source == removeRangeLiteralButton) {
            removeSelectedRangeLiteral();
            return;
        }
        if(source == setInverseButton) {
            setInverseProperty();
            return;
        }
        if(source == removeInverseButton) {
            removeInverseProperty();
            return;
        }
        if(source == inverseFunctionalBox) {
            switchInverseFunctionalPropertyState();
        }
        if(source == symmetricBox) {
            switchSymmetricPropertyState();
        }
        if(source == transitiveBox) {
            switchTransitivePropertyState();
        }
    }

    /**
     * Any selected node that is not an OntProperty, such as the model root, or an empty selection,
     * results in selectProperty(null).
     */
    @Override
    public void valueChanged(TreeSelectionEvent e) {
        if(e.getSource() != propertyTree) {
            return;
        }
        OntProperty property = null;
        Object selected = propertyTree.getLastSelectedPathComponent();
        if(selected instanceof OntProperty) {
            property = (OntProperty) selected;
        }
        selectProperty(property);
    }

    /**
     * The data-range remove button needs both a selected literal and a property that is not
     * imported. With no property selected, imported is false, so only the literal selection
     * decides.
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {
        Object source = e.getSource();
        OntModel model = this.model.getActiveModel();
        if(source == domainList) {
            checkDomainClassEditingAllowed();
        } else if(source == rangeList) {
            checkRangeClassEditingAllowed();
        } else if(source == dataRangeList) {
            Object selected = dataRangeList.getSelectedValue();
            boolean imported = selectedProperty != null && !OWLUtility.isDefinedIn(selectedProperty, model);
            removeRangeLiteralButton.setEnabled(!imported && selected != null);
        }
    }
    
    
    /**
     * Remove and Edit are allowed only when every selected domain class is asserted directly in
     * the active model's base graph. Imported, inferred or fallback owl:Thing entries block them.
     * With an empty selection the flag stays true, but numSelected 0 keeps Remove off; Edit needs
     * exactly one item.
     */
    private void checkDomainClassEditingAllowed() {
        List<Resource> selectedValues = domainList.getSelectedValuesList();
        int numSelected = selectedValues.size();
        boolean statementsContained = true;
        OntModel model = this.model.getActiveModel();
        for(Resource domainClass : selectedValues) {
            if(!model.getBaseModel().contains(selectedProperty, RDFS.domain, domainClass)) {
                statementsContained = false;
                break;
            }
        }
        removeDomainAction.setEnabled(statementsContained && numSelected > 0);
        editDomainAction.setEnabled(statementsContained && numSelected  == 1);
    }

    /**
     * The same rule as for the domain list, applied to rdfs:range statements of the selected
     * classes.
     */
    private void checkRangeClassEditingAllowed() {
        OntModel model = this.model.getActiveModel();
        List<OntClass> selectedValues = rangeList.getSelectedValuesList();
        int numSelected = selectedValues.size();
        boolean statementsContained = true;
        for(OntClass rangeClass : selectedValues) {
            if(!model.getBaseModel().contains(selectedProperty, RDFS.range, rangeClass)) {
                statementsContained = false;
                break;
            }
        }
        removeRangeClassAction.setEnabled(statementsContained && numSelected > 0);
        editRangeClassAction.setEnabled(statementsContained && numSelected  == 1);
    }

    /**
     * Central selection routine, called from the tree listener, the refresh paths and every
     * create, remove or rename operation. It stores the property, derives editable (selected and
     * defined in the active model), pushes the property into all list models and the annotation
     * panel, switches the layout to the property's kind, and finally syncs the tree selection.
     */
    private void selectProperty(OntProperty property) {
        
        this.selectedProperty = property;
        OntModel model = this.model.getUnionModel();
        // A property counts as imported when OWLUtility finds it is not defined in the active
        // model; imported properties are shown read-only.
        boolean imported = property != null && !OWLUtility.isDefinedIn(property, this.model.getActiveModel());
        String inverseName = "";
        boolean propertySelected = selectedProperty != null;
        boolean isObjectProperty = false;
        boolean isDatatypeProperty = false;
        boolean editable = propertySelected && !imported;
        if(property != null && !imported) {
            // Editable properties are swapped for their active-model view so that later edits land
            // in the active model. The local parameter property still refers to the union-model
            // node used for display.
            selectedProperty = this.model.getActiveModel().getOntResource(selectedProperty).asProperty();
        }
        nameField.setBackground(nameFieldColor);
        
        domainListModel.setProperty(property);
        addDomainClassButton.setEnabled(editable);
        addRangeClassButton.setEnabled(editable);
        nameField.setEditable(editable);
        nameField.setEnabled(editable);
        inverseFunctionalBox.setEnabled(editable);
        symmetricBox.setEnabled(editable);
        transitiveBox.setEnabled(editable);
        functionalAction.setEnabled(editable);
        annotationPanel.setSubject(property, this.model, editable);
        
        // Clearing the list selections fires selection events that re-run the editing checks for
        // the new property.
        domainList.clearSelection();
        rangeList.clearSelection();
        if(propertySelected) {
            nameField.setText(OWLUtility.convertToString(property, this.model.getUnionModel()));
            isObjectProperty = property.isObjectProperty();
            // Datatype is checked only when the property is not an object property. A property
            // that is neither, such as an annotation property, leaves the current layout untouched
            // and both range models are cleared below.
            isDatatypeProperty = !isObjectProperty && property.isDatatypeProperty();
            if(isObjectProperty) {
                ObjectProperty objectProperty = null;
                if(selectedProperty != null) {
                    objectProperty = selectedProperty.asObjectProperty();
                }
                objectRangeListModel.setProperty(objectProperty);
                goToObjectPropertyView();
                
            } else if(isDatatypeProperty) {
                // The combo item is chosen from the range. No range gives "Any". An enumerated
                // data range gives the datatype of its first literal, e.g. an xsd:int literal
                // selects xsd:int; an empty enumeration gives "Any". Any other range is looked up
                // as a datatype resource by URI.
                OntResource range = property.getRange(); // returns null if range is not set
                isDatatypeProperty = true;
                Object rangeSelectionItem = range;
                if(range == null) {
                    rangeSelectionItem = ANY_SELECTION;
                } else if(range.isDataRange()) {
                    ExtendedIterator<Literal> iter = range.asDataRange().listOneOf();
                    if(iter.hasNext()) {
                        Literal first = iter.next();
                        String dataURI = first.getDatatypeURI();
                        logger.info("DataRange type is " + dataURI);
                        rangeSelectionItem = model.getResource(dataURI);
                    } else {
                        rangeSelectionItem = ANY_SELECTION;
                    }
                } else {
                    rangeSelectionItem = OWLUtility.getDataTypeResource(range.getURI(), model);
                }
                // The listener is detached around setSelectedItem; otherwise setDataTypeRange
                // would run and overwrite an enumerated range with a plain datatype.
                dataTypeRangeSelection.removeActionListener(PropertyView.this);
                dataTypeRangeSelection.setSelectedItem(rangeSelectionItem);
                dataTypeRangeSelection.addActionListener(PropertyView.this);
                dataRangeListModel.setProperty(property);
                goToDataTypePropertyView();
            }
            // selectedProperty is non-null here because propertySelected is true; only the
            // inverse's local name is shown.
            OntProperty inverse = selectedProperty.getInverse();
            if(inverse != null) {
                inverseName = inverse.getLocalName();
            }
        } else {
            nameField.setText("");
        }
        
        // The list model of the kind not being shown is emptied, so a stale range from the
        // previous property cannot linger.
        if(!isObjectProperty) {
            objectRangeListModel.setProperty(null);
        }
        if(!isDatatypeProperty) {
            dataRangeListModel.setProperty(null);
        }
        
        // Each flag is guarded by propertySelected, so a null selection simply unticks all boxes.
        boolean isFunctional = propertySelected && selectedProperty.isFunctionalProperty();
        functionalObjectBox.setSelected(isFunctional);
        functionalDataBox.setSelected(isFunctional);
        inverseFunctionalBox.setSelected(propertySelected && selectedProperty.isInverseFunctionalProperty());
        symmetricBox.setSelected(propertySelected && selectedProperty.isSymmetricProperty());
        transitiveBox.setSelected(propertySelected && selectedProperty.isTransitiveProperty());
        
        addRangeLiteralButton.setEnabled(isDatatypeProperty);
        
        setInverseButton.setEnabled(editable);
        // The && short-circuits on editable, which is false whenever nothing is selected, so
        // getInverse is never called on null.
        removeInverseButton.setEnabled(editable && selectedProperty.getInverse() != null);
        // inverseField always exists here because goToObjectPropertyView ran during
        // initializeComponents. A layout rebuild in this same call creates a fresh field, which
        // receives the text on this line.
        inverseField.setText(inverseName);
        
        deletePropertyAction.setEnabled(editable);
        // Adding a subproperty is allowed even for imported properties, since the child is created
        // in the active model; annotation properties are excluded.
        addSubPropertyAction.setEnabled(propertySelected && !selectedProperty.isAnnotationProperty());
        
        // The tree is synced to the selection: the path is cleared when nothing is selected,
        // otherwise the path to the root is selected and expanded. The selection change can
        // re-enter selectProperty through the tree listener with the same property.
        TreePath oldSelectionPath = propertyTree.getSelectionPath();
        if(!propertySelected && oldSelectionPath != null) {
            propertyTree.setSelectionPath(null);
        } else if(propertySelected) {
            // select the correct row in the tree
            Object[] newSelectionPathParts = propertyTreeModel.getPathToRoot(selectedProperty);
            TreePath newSelectionPath = new TreePath(newSelectionPathParts);
            logger.info("Property should become visible in tree: " + propertyTree.getExpandsSelectedPaths());
            propertyTree.setSelectionPath(newSelectionPath);
            propertyTree.makeVisible(newSelectionPath);
            boolean expanded = propertyTree.isVisible(newSelectionPath);
            logger.info("New selection path expanded: " + expanded);
        }
        
    }
    
    /**
     * Rebuilds propertyPanel for object properties: domain at top left, the characteristics and
     * inverse column spanning two rows at the right, and range below the domain. It reuses the
     * panel if it exists and returns immediately if this layout is already shown.
     */
    private void goToObjectPropertyView() {
        if(inObjectPropertyView) {
            return;
        }
        
        Border lineBorder = BorderFactory.createLineBorder(Color.BLACK);
        if(propertyPanel != null) {
            propertyPanel.removeAll();
        } else {
            GridBagLayout gridbag = new GridBagLayout();
            propertyPanel = new JPanel(gridbag);
        }
        GridBagLayout gridbag = (GridBagLayout) propertyPanel.getLayout();
        GridBagConstraints gc = new GridBagConstraints();
        
        JScrollPane domainPane = new JScrollPane(domainList);
        JPanel domainPanel = new JPanel(new BorderLayout());
        
        domainPanel.setBorder(
                BorderFactory.createTitledBorder(lineBorder, "Domain") );
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        buttonPanel.add(addDomainClassButton);
        buttonPanel.add(removeDomainClassButton);
        domainPanel.add(buttonPanel, BorderLayout.NORTH);
        domainPanel.add(domainPane, BorderLayout.CENTER);
        // RELATIVE width and height make the domain panel next-to-last in its row and column,
        // leaving room for the settings column and the range row.
        gc.gridwidth = GridBagConstraints.RELATIVE;
        gc.gridheight = GridBagConstraints.RELATIVE;
        gc.weightx = 1.0;
        gc.weighty = 1.0;
        gc.fill = GridBagConstraints.BOTH;
        gridbag.setConstraints(domainPanel, gc);
        propertyPanel.add(domainPanel);
        
        JScrollPane rangePane = new JScrollPane(rangeList);
        JPanel rangePanel = new JPanel(new BorderLayout());
        rangePanel.setBorder(
                BorderFactory.createTitledBorder(lineBorder, "Range") );
        buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        buttonPanel.add(addRangeClassButton);
        buttonPanel.add(removeRangeClassButton);
        
        rangePanel.add(buttonPanel, BorderLayout.NORTH);
        rangePanel.add(rangePane, BorderLayout.CENTER);
        
        // Reporting the preferred size as the minimum stops GridBagLayout from shrinking the check
        // boxes and the inverse field below their natural size.
        JPanel settingPanel = new JPanel() {
            @Override
            public Dimension getMinimumSize() {
                return getPreferredSize();
            }
        };
        GridBagLayout settingGridbag = new GridBagLayout();
        GridBagConstraints settingGc = new GridBagConstraints();
        settingPanel.setLayout(settingGridbag);
        
        JPanel featureSelections = new JPanel(new BorderLayout());
        JPanel checkBoxPanel = new JPanel(new GridLayout(4, 1));
        checkBoxPanel.add(functionalObjectBox);
        checkBoxPanel.add(inverseFunctionalBox);
        checkBoxPanel.add(symmetricBox);
        checkBoxPanel.add(transitiveBox);
        featureSelections.add(checkBoxPanel, BorderLayout.CENTER);
        settingGc.gridwidth = GridBagConstraints.REMAINDER;
        settingGc.insets = new Insets(5, 0, 5, 0);
        settingGc.anchor = GridBagConstraints.LINE_START;
        settingGc.fill = GridBagConstraints.NONE;
        settingGridbag.setConstraints(featureSelections, settingGc);
        settingPanel.add(featureSelections);
        
        
        JPanel inverseSettings = new JPanel(new BorderLayout());
        inverseSettings.setBorder(BorderFactory.createTitledBorder(lineBorder, "Inverse"));
        buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        buttonPanel.add(setInverseButton);
        buttonPanel.add(removeInverseButton);
        inverseSettings.add(buttonPanel, BorderLayout.NORTH);
        // A new inverse field replaces the previous one on each rebuild; selectProperty sets its
        // text after switching layouts.
        inverseField = new JTextField(20);
        inverseField.setEditable(false);
        inverseSettings.add(inverseField, BorderLayout.CENTER);
        settingGridbag.setConstraints(inverseSettings, settingGc);
        settingPanel.add(inverseSettings);
        
        gc.insets = new Insets(10, 10, 10, 10);
        gc.weightx = 0.0;
        gc.gridheight = 2;
        gc.gridwidth = GridBagConstraints.REMAINDER;
        gridbag.setConstraints(settingPanel, gc);
        propertyPanel.add(settingPanel);
        
        gc.insets = new Insets(0, 0, 0, 0);
        gc.weightx = 1.0;
        gc.gridwidth = GridBagConstraints.RELATIVE;
        // A gridheight of 0 equals GridBagConstraints.REMAINDER, so the range panel is the last
        // cell in its column.
        gc.gridheight = 0;
        gridbag.setConstraints(rangePanel, gc);
        propertyPanel.add(rangePanel);
        
        // Lays out the new children and paints the panel at once, so the swapped layout appears
        // without waiting for a later repaint.
        validate();
        propertyPanel.update(propertyPanel.getGraphics());
        inObjectPropertyView = true;
    }
    
    /**
     * Mirror of the object layout for datatype properties. The range cell holds the datatype combo
     * and the list of allowed literal values, and the settings column has only the functional box,
     * with no inverse section. It returns early if the datatype layout is already shown.
     */
    private void goToDataTypePropertyView() {
        if(!inObjectPropertyView) {
            return;
        }
        
        if(propertyPanel != null) {
            propertyPanel.removeAll();
        } else {
            GridBagLayout gridbag = new GridBagLayout();
            propertyPanel = new JPanel(gridbag);
        }
        
        GridBagLayout gridbag = (GridBagLayout) propertyPanel.getLayout();
        GridBagConstraints gc = new GridBagConstraints();
        
        Border lineBorder = BorderFactory.createLineBorder(Color.BLACK);
        
        JPanel domainPanel = new JPanel(new BorderLayout());
        domainPanel.setBorder(
                BorderFactory.createTitledBorder(lineBorder, "Domain") );
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        buttonPanel.add(addDomainClassButton);
        buttonPanel.add(removeDomainClassButton);
        JScrollPane domainPane = new JScrollPane(domainList);
        domainPanel.add(buttonPanel, BorderLayout.NORTH);
        domainPanel.add(domainPane, BorderLayout.CENTER);
        
        gc.gridwidth = GridBagConstraints.RELATIVE;
        gc.gridheight = GridBagConstraints.RELATIVE;
        gc.weightx = 1.0;
        gc.weighty = 1.0;
        gc.fill = GridBagConstraints.BOTH;
        gridbag.setConstraints(domainPanel, gc);
        propertyPanel.add(domainPanel);
        
        JPanel rangePanel = new JPanel(new BorderLayout());
        rangePanel.setBorder(
                BorderFactory.createTitledBorder(lineBorder, "Range") );
        JPanel rangeSelectionPanel = new JPanel(new BorderLayout());
        rangeSelectionPanel.add(dataTypeRangeSelection, BorderLayout.CENTER);
        rangePanel.add(rangeSelectionPanel, BorderLayout.NORTH);
        JPanel allowedValuesPanel = new JPanel(new BorderLayout());
        allowedValuesPanel.setBorder(BorderFactory.createTitledBorder("Allowed values"));
        buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        buttonPanel.add(addRangeLiteralButton);
        buttonPanel.add(removeRangeLiteralButton);
        allowedValuesPanel.add(buttonPanel, BorderLayout.NORTH);
        JScrollPane dataRangePane = new JScrollPane(dataRangeList);
        allowedValuesPanel.add(dataRangePane, BorderLayout.CENTER);
        rangePanel.add(allowedValuesPanel, BorderLayout.CENTER);
        
        JPanel settingPanel = new JPanel();
        GridBagLayout settingsGridbag = new GridBagLayout();
        GridBagConstraints settingsGc = new GridBagConstraints();
        settingsGc.fill = GridBagConstraints.BOTH;
        settingsGc.anchor = GridBagConstraints.LINE_START;
        settingsGc.gridwidth = GridBagConstraints.REMAINDER;
        settingsGc.insets = new Insets(5, 0, 5, 0);
        settingPanel.setLayout(settingsGridbag);
        
        JPanel characteristicsPanel = new JPanel(new BorderLayout());
        // A single-cell grid; the BorderLayout constraint passed on the next line has no effect
        // with GridLayout.
        JPanel checkBoxPanel = new JPanel(new GridLayout(1, 1));
        
        checkBoxPanel.add(functionalDataBox, BorderLayout.CENTER);
        characteristicsPanel.add(checkBoxPanel, BorderLayout.CENTER);
        
        settingsGc.fill = GridBagConstraints.NONE;
        settingsGridbag.setConstraints(characteristicsPanel, settingsGc);
        settingPanel.add(characteristicsPanel);
        
        gc.insets = new Insets(10, 10, 10, 10);
        gc.weightx = 0.0;
        gc.gridheight = 2;
        gc.gridwidth = GridBagConstraints.REMAINDER;
        gridbag.setConstraints(settingPanel, gc);
        propertyPanel.add(settingPanel);
        
        gc.insets = new Insets(0, 0, 0, 0);
        gc.weightx = 1.0;
        gc.gridwidth = GridBagConstraints.RELATIVE;
        gc.gridheight = 0;
        gridbag.setConstraints(rangePanel, gc);
        propertyPanel.add(rangePanel);
        
        validate();
        propertyPanel.update(propertyPanel.getGraphics());
        inObjectPropertyView = false;
    }
    
    /**
     * Opens the property popup on right-click. Both press and release are checked because the
     * popup trigger fires on different events depending on the platform.
     */
    private class PropertyTreePopupListener extends MouseAdapter {

        private JTree propertyTree;
        private JPopupMenu popup;
        
        public PropertyTreePopupListener(JTree propertyTree, JPopupMenu popup) {
            this.propertyTree = propertyTree;
            this.popup = popup;
        }
        
        @Override
        public void mousePressed(MouseEvent e) {
            maybeShowPopup(e);
        }
        
        @Override
        public void mouseReleased(MouseEvent e) {
            maybeShowPopup(e);
        }
        
        private void maybeShowPopup(MouseEvent e) {
            TreePath path = propertyTree.getPathForLocation(e.getX(), e.getY());
            // Every press or release moves the selection to the row under the cursor before the
            // trigger check. Clicking empty space passes a null path and so clears the selection.
            propertyTree.setSelectionPath(path);
            if(e.isPopupTrigger() && path != null) {
                Object node = path.getLastPathComponent();
                if(node instanceof OntProperty) {
                    popup.show(propertyTree, e.getX(), e.getY());
                }
                return;
            }
        }
        
    }
    
    /**
     * Turning the property on adds rdf:type Functional. Turning it off takes a snapshot of all the
     * property's statements, removes them all, then re-adds each one except that type statement.
     * For example, with types ObjectProperty and Functional plus an rdfs:label, only the
     * Functional type is dropped.
     */
    private void switchFunctionalPropertyState() {
        if(!selectedProperty.isFunctionalProperty()) {
            selectedProperty.addProperty(RDF.type, selectedProperty.getOntModel().getProfile().FUNCTIONAL_PROPERTY());
        } else {
            List<Statement> oldProperties = selectedProperty.listProperties().toList();
            selectedProperty.removeProperties();
            for(Object stmt : oldProperties) {
                Statement statement = (Statement) stmt;
                Property predicate = statement.getPredicate();
                RDFNode object = statement.getObject();
                if(predicate.equals(RDF.type) && object.equals(selectedProperty.getOntModel().getProfile().FUNCTIONAL_PROPERTY())){
                    continue;
                }
                selectedProperty.addProperty(predicate, object);
            }
            
        }
    }
    
    /**
     * Toggles the inverse-functional rdf:type statement, using the vocabulary of the active
     * model's profile.
     */
    private void switchInverseFunctionalPropertyState() {
        OntModel activeModel = model.getActiveModel();
        
        if(!selectedProperty.isInverseFunctionalProperty()) {
            selectedProperty.addProperty(RDF.type, activeModel.getProfile().INVERSE_FUNCTIONAL_PROPERTY());
        } else {
            selectedProperty.removeProperty(RDF.type, activeModel.getProfile().INVERSE_FUNCTIONAL_PROPERTY());
        }
    }
    
    /**
     * Toggles the symmetric rdf:type statement, in the same way as the inverse-functional toggle.
     */
    private void switchSymmetricPropertyState() {
        OntModel activeModel = model.getActiveModel();
        
        if(!selectedProperty.isSymmetricProperty()) {
            selectedProperty.addProperty(RDF.type, activeModel.getProfile().SYMMETRIC_PROPERTY());
        } else {
            selectedProperty.removeProperty(RDF.type, activeModel.getProfile().SYMMETRIC_PROPERTY());
        }
    }
    
    /**
     * Toggles the transitive rdf:type statement, in the same way as the other characteristic
     * toggles.
     */
    private void switchTransitivePropertyState() {
        OntModel activeModel = model.getActiveModel();
        
        if(!selectedProperty.isTransitiveProperty()) {
            selectedProperty.addProperty(RDF.type, activeModel.getProfile().TRANSITIVE_PROPERTY());
        } else {
            selectedProperty.removeProperty(RDF.type, activeModel.getProfile().TRANSITIVE_PROPERTY());
        }
    }
    
    /**
     * The sub-property kind follows the parent. With no parent, a top-level object property is
     * created.
     */
    private void createProperty(OntProperty selectedProperty) {
        boolean objectProperty = selectedProperty == null || selectedProperty.isObjectProperty();
        createProperty(selectedProperty, objectProperty);
    }
    
    /**
     * Creates a property with the first free default name in the active ontology's namespace,
     * links it under superProperty when both are the same kind, refreshes all tabs and selects it.
     */
    private void createProperty(OntProperty superProperty, boolean objectProperty) {
        OntModel activeModel =  model.getActiveModel();
        String ontologyURI = model.getActiveOntologyURI();
        
        // Without an active ontology URI no property URI can be formed, so the user gets an error
        // and nothing is created.
        if(ontologyURI == null) {
            JOptionPane.showMessageDialog(PropertyView.this,
                    "Could not determine the main ontology URI.", "Error",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        int number = 1;
        boolean inUse = false;
        String defaultName = "objectProperty_";
        String propertyURI = null;
        if(!objectProperty) {
            defaultName = "datatypeProperty_";
        }
        // Candidate numbers are tried in turn against the union model, so names used by imports
        // are skipped too. For example, if objectProperty_1 and objectProperty_2 exist, the loop
        // stops at objectProperty_3.
        do{
            propertyURI = ontologyURI + "#" + defaultName + number++;
            Resource resource = activeModel.createResource(propertyURI);
            inUse = model.getUnionModel().containsResource(resource);
        } while(inUse);
        
        OntProperty property = null;
        Object o;
        
        if(objectProperty) {
            o = activeModel.createObjectProperty(propertyURI);
        } else {
            o = activeModel.createDatatypeProperty(propertyURI);
        }
        // The subproperty link is made only when the parent and child are the same kind. A
        // datatype property requested under an object property stays top-level.
        if(superProperty != null && ((superProperty.isObjectProperty() && objectProperty) ||
                (superProperty.isDatatypeProperty() && !objectProperty))) {
            superProperty.addSubProperty((Property) o);
        }
        getMainApplication().updateTabs();
        selectProperty((OntProperty) o);
    }

    /**
     * Deletes a property together with its direct subproperties, then picks a neighbour to select.
     * The parent, index, subproperties and siblings are read before OWLUtility.removeProperty
     * runs, because afterwards the tree model can no longer locate the deleted node.
     */
    private void removeProperty(OntProperty property) {
        Object parent = propertyTreeModel.getParent(property);
        int[] selectionRows = propertyTree.getSelectionRows();
        int removedIndex = propertyTreeModel.getIndexOfChild(parent, property);
        List<?> subProperties = property.listSubProperties(true).toList(); 
        List<?> siblings = propertyTreeModel.getChildren(parent);
        siblings.remove(property); 
        OWLUtility.removeProperty(property);
        propertyTreeModel.nodesWereRemoved(parent, new int[]{removedIndex}, new Object[]{property});
        for(int i = 0; i < subProperties.size(); i++) {
            OntProperty subProperty = (OntProperty) subProperties.get(i);
            OWLUtility.removeProperty(subProperty);
        }
        
        // If no siblings remain under a property parent, the parent is selected. Otherwise the
        // previous sibling is selected, or the first one when the removed index was 0; e.g.
        // removing index 3 selects sibling 2. Otherwise nothing is selected.
        OntProperty newSelectedProperty = null;
        if(siblings.isEmpty() && parent instanceof OntProperty) {
            newSelectedProperty = (OntProperty) parent;
        } else if(!siblings.isEmpty() && selectionRows != null
                && selectionRows.length > 0 && propertyTree.getRowCount() > 0) {
            int newSelectionRow = Math.max(0, removedIndex - 1);
            newSelectedProperty = (OntProperty) siblings.get(newSelectionRow);
        }
        selectProperty(newSelectedProperty);
        // The tabs are told that the removed property and its children changed, so other views
        // drop them too.
        getMainApplication().updateTabs(property, true);
    }

    /**
     * Shared by the toolbar delete button and the popup item; it deletes the current selection.
     */
    private class DeletePropertyAction extends AbstractAction{

        DeletePropertyAction() {
            super("Delete", null);
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            removeProperty(selectedProperty);
        }
        
    }
    
    /**
     * Creates a child of the selected property, of the same kind, through the one-argument
     * createProperty.
     */
    private class AddSubPropertyAction extends AbstractAction {

        AddSubPropertyAction() {
            super("Add subproperty");
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            createProperty(selectedProperty);
        }
        
    }
    
    /**
     * Backs both functional check boxes, so one handler serves both layouts.
     */
    private class SwitchFunctionalPropertyAction extends AbstractAction {

        public SwitchFunctionalPropertyAction() {
            super("Functional");
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            switchFunctionalPropertyState();
        }
        
    }
    
    /**
     * Offers every property in the union model except the selected one and those that already have
     * an inverse. A null result means the dialog was cancelled.
     */
    private void setInverseProperty() {
        List<OntProperty> candidates = new ArrayList<>();
        for(Object object : this.model.getUnionModel().listAllOntProperties().toList()) {
            OntProperty property = (OntProperty) object;
            if(property != selectedProperty && property.getInverse() == null) {
                candidates.add(property);
            }
        }
        OntProperty inverse = SelectResourceDialog.showSelectionDialog(this,
                "Select a Property", getMainApplication().getModel(), candidates);
        if(inverse != null) {
            model.setInverseProperties(selectedProperty, inverse);
            // Both tree nodes are refreshed, because each label shows its inverse after the arrow.
            inverseField.setText(selectedProperty.getInverse().getLocalName());
                
            Object parent = propertyTreeModel.getParent(selectedProperty);
            int index = propertyTreeModel.getIndexOfChild(parent, selectedProperty);
            propertyTreeModel.nodesWereChanged(parent, new int[]{index});
            parent = propertyTreeModel.getParent(inverse);
            index = propertyTreeModel.getIndexOfChild(parent, inverse);
            propertyTreeModel.nodesWereChanged(parent, new int[]{index});
        } // else do nothing
    }
    
    /**
     * Precondition: the selected property has an inverse; removeInverseButton is enabled only
     * then. The link is removed in both directions and both tree labels are refreshed.
     */
    private void removeInverseProperty() {
        OntProperty inverse = selectedProperty.getInverse();
        selectedProperty.removeInverseProperty(inverse);
        inverse.removeInverseProperty(selectedProperty);
        
        inverseField.setText("");
        removeInverseButton.setEnabled(false);
        
        Object parent = propertyTreeModel.getParent(selectedProperty);
        int index = propertyTreeModel.getIndexOfChild(parent, selectedProperty);
        propertyTreeModel.nodesWereChanged(parent, new int[]{index});
        parent = propertyTreeModel.getParent(inverse);
        index = propertyTreeModel.getIndexOfChild(parent, inverse);
        propertyTreeModel.nodesWereChanged(parent, new int[]{index});
    }
    
    /**
     * A null list means the dialog was cancelled. Classes that are already domains are skipped,
     * and the list is recomputed after each addition.
     */
    private void addDomainClass() {
        List<Resource> addedClasses = SelectClassDialog.showClassSelectionDialog(getMainApplication().getWindow(),
                "Select new domain class(es)", getMainApplication().getModel(), true);
        if(addedClasses == null) {
            return;
        }
        for(Resource added : addedClasses) {
            if(!selectedProperty.hasDomain(added)) {
                selectedProperty.addDomain(added);
                domainListModel.contentsWereChanged();
            }
        }
    }
    
    /**
     * Removes every selected domain class from the property and reports each removal to the list
     * model.
     */
    private void removeDomainClass() {
        List<Resource> domainClasses = domainList.getSelectedValuesList();
        for(int i = 0; i < domainClasses.size(); i++) {
            int index = domainList.getSelectedIndex();
            Resource domainClass = domainClasses.get(i);
            selectedProperty.removeDomain(domainClass);
            domainListModel.elementWasRemoved(index);
        }
    }

    /**
     * Opens the expression editor on the selected class. A null result means cancelled; otherwise
     * the old domain is replaced and every row is marked changed.
     */
    private void editDomainClass() {
        // get the (hopefully single) selected item
        Resource ontClass = domainList.getSelectedValue();
        Window mainWindow = getMainApplication().getWindow();
        Resource newDomain = ExpressionEditor.showEditExpressionDialog(mainWindow,
                getMainApplication().getModel(), ontClass);
        
        if(newDomain == null) {
            return;
        }
        selectedProperty.removeDomain(ontClass);
        selectedProperty.addDomain(newDomain);
        int size = domainListModel.getSize();
        domainListModel.elementsWereChanged(0, size - 1);
    }

    /**
     * Backs the domain Remove button and popup item; it is enabled by
     * checkDomainClassEditingAllowed.
     */
    private class RemovePropertyDomainClassAction extends AbstractAction {

        RemovePropertyDomainClassAction() {
            super("Remove");
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            removeDomainClass();
        }
        
    }
    
    /**
     * Popup action for editing a single asserted domain class; it is enabled only when exactly one
     * is selected.
     */
    private class EditDomainAction extends AbstractAction {

        EditDomainAction() {
            super("Edit");
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            editDomainClass();
        }
        
    }
    
    /**
     * Backs the range Remove button and popup item; it is enabled by
     * checkRangeClassEditingAllowed.
     */
    private class RemoveRangeClassAction extends AbstractAction {

        RemoveRangeClassAction() {
            super("Remove");
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            removeRangeClass();
        }
        
    }
    
    /**
     * Popup action for editing one asserted range class as an expression.
     */
    private class EditRangeClassAction extends AbstractAction{

        EditRangeClassAction() {
            super("Edit");
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            editRangeClass();
        }
        
    }

    /**
     * Range classes of an object property, filled by owlUtil. With no property the list stays
     * empty.
     */
    class ObjectRangeListModel extends PropertyFeatureListModel<OntClass> {

        public void computeElements(java.util.List<OntClass> range) {
            if(getProperty() == null) {
                return;
            }
            owlUtil.getRangeClasses(getProperty(), range);
            
        }
        
    }
    
    
    /**
     * A null list means the dialog was cancelled. Each chosen class is added as a range, and the
     * list is recomputed after each one.
     */
    private void addRangeClass() {
        Window mainWindow = getMainApplication().getWindow();
        List<Resource> addedClasses = SelectClassDialog.showClassSelectionDialog(mainWindow,
                "Select new range class(es)", getMainApplication().getModel(), true);
        if(addedClasses == null) {
            return;
        }
        for(Resource added : addedClasses) {
            selectedProperty.addRange(added);
            objectRangeListModel.contentsWereChanged();
        }
    }
    
    /**
     * Removes all selected range classes, then sends a single removal notice based on the size
     * before removal.
     */
    private void removeRangeClass() {
        List<OntClass> selectedValues = rangeList.getSelectedValuesList();
        
        int oldSize = objectRangeListModel.getSize();
        
        for(Object selected : selectedValues) {
            OntClass rangeClass = (OntClass) selected;

            selectedProperty.removeRange(rangeClass);
        }
        objectRangeListModel.elementsWereRemoved(oldSize);
    }
    
    /**
     * Replaces the selected range class with the edited expression; a null result means the editor
     * was cancelled.
     */
    private void editRangeClass() {
        OntClass ontClass = rangeList.getSelectedValue();
        Window mainApplication = getMainApplication().getWindow();
        Resource newRange = ExpressionEditor.showEditExpressionDialog(mainApplication,
                getMainApplication().getModel(), ontClass);
        if(newRange == null) {
            return;
        }
        selectedProperty.removeRange(ontClass);
        selectedProperty.addRange(newRange);
        int size = objectRangeListModel.getSize();
        objectRangeListModel.elementsWereChanged(0, size-1);
    }

    /**
     * Domain classes of the selected property. When none are declared, owl:Thing is shown; since
     * no statement backs that entry, Remove and Edit stay disabled for it.
     */
    class DomainListModel extends PropertyFeatureListModel<Resource> {

        @Override
        protected void computeElements(List<Resource> elements) {
            if(getProperty() == null) {
                return;
            }
            OWLUtility.getDomainClasses(getProperty(), elements);
            if(elements.isEmpty()) {
                elements.add(model.getUnionModel().getOntClass("http://www.w3.org/2002/07/owl#Thing"));
            }
        }
    
    }
    
    
    /**
     * "Any" removes the current range, if there is one. Choosing the current range does nothing.
     * Any other type replaces the range outright, which also discards an enumerated list of
     * allowed values.
     */
    private void setDataTypeRange() {
        Object selected = dataTypeRangeSelection.getSelectedItem();
        logger.info(selected + " selected for data type range");
        if(selected == null || selectedProperty == null) {
            return;
        }
        Resource oldRange = selectedProperty.getRange();
        if(ANY_SELECTION.equals(selected)) {
            if(oldRange != null) {
                selectedProperty.removeRange(oldRange);
            }
            return;
        }
        Resource newRange = (Resource) selected;
        if(newRange.equals(oldRange)) {
            return;
        }
        selectedProperty.setRange(newRange);
    }
    
    /**
     * Removes the selected literal from the enumeration. If literals remain, the enumeration stays
     * the range. If none remain, the range falls back to the chosen datatype, or is removed when
     * "Any" is chosen. For example, removing the last literal of an xsd:int list leaves xsd:int.
     */
    private void removeSelectedRangeLiteral() {
        Object propertyRangeType = dataTypeRangeSelection.getSelectedItem();
        DataRange allowedRange = selectedProperty.getRange().asDataRange();
        Literal selectedLiteral = dataRangeList.getSelectedValue();
        int listIndex = dataRangeList.getSelectedIndex();
        Resource newRange = null;
        allowedRange.removeOneOf(selectedLiteral);
        if(!ANY_SELECTION.equals(propertyRangeType)) {
            // fall back to the selected data type
            newRange = (Resource) propertyRangeType;
        }
        // set new list of allowed literals
        if(allowedRange.listOneOf().hasNext()) {
            newRange = allowedRange;
        } 
        if(newRange != null) {
            selectedProperty.setRange(newRange);
        } else {
            Resource oldRange = selectedProperty.getRange();
            selectedProperty.removeRange(oldRange);
        }
        dataRangeListModel.elementWasRemoved(listIndex);
        
    }
    
    /**
     * Adds a typed literal to the property's enumerated range. The type comes from the combo, or
     * xsd:string when "Any" is chosen. A cancelled input dialog returns null and stops here.
     */
    private void addNewRangeLiteral() {
        OntModel activeModel = model.getActiveModel();
        
        Object typeSelection = dataTypeRangeSelection.getSelectedItem();
        Resource literalType = XSD.xstring;
        if(!ANY_SELECTION.equals(typeSelection)) {
            // a specific type is selected
            literalType = (Resource) typeSelection;
        }
        String value = JOptionPane.showInputDialog(this,
                "Please enter a value for the new " + literalType.getLocalName() + " literal:",
                "New literal", JOptionPane.PLAIN_MESSAGE);
        if(value == null) {
            return;
        }
        Literal literal = activeModel.createTypedLiteral(value, literalType.getURI());
        // With "Any", the combo is switched to the literal's type without firing setDataTypeRange,
        // so it matches the type of the first allowed value as selectProperty would show it.
        if(ANY_SELECTION.equals(typeSelection)) {
            // Update the dataTypeRangeSelection to show the type of the first range
            dataTypeRangeSelection.removeActionListener(this);
            dataTypeRangeSelection.setSelectedItem(literalType);
            dataTypeRangeSelection.addActionListener(this);
        }
        // check for existing allowed range values
        OntResource oldRange = selectedProperty.getRange();
        DataRange dataRange = null;
        // An existing enumeration is extended, and a duplicate literal is rejected. Any other
        // range, or no range, is replaced by a new enumeration built from an empty list.
        if(oldRange != null && oldRange.isDataRange()) {
            // Get old range
            dataRange = oldRange.asDataRange();
            if(dataRange.hasOneOf(literal)) {
                JOptionPane.showMessageDialog(this, "The literal is already among the allowed values.",
                        "Old literal", JOptionPane.ERROR_MESSAGE);
                return;
            }
            
        } else {
            // Create new data range
            RDFList valueList = activeModel.createList();
            dataRange = activeModel.createDataRange(valueList);
        }
        dataRange.addOneOf(literal);
        selectedProperty.setRange(dataRange);
        dataRangeListModel.elementWasAdded(literal);        
    }
    
    /**
     * Resolves the typed text to a URI through owlUtil. An invalid name restores the current name
     * and background. An unchanged URI does nothing. Otherwise the old tree node is reported
     * removed and the renamed one inserted at its new index under the same parent, then the tabs
     * are refreshed and the new property selected.
     */
    private void renameProperty() {
        logger.info("Rename requested");
        String newName = nameField.getText();
        newName = owlUtil.getURI(newName);
        if(!OWLUtility.isValidNameForResource(newName, selectedProperty)) {
            nameField.setText(OWLUtility.convertToString(selectedProperty, model.getUnionModel()));
            nameField.setBackground(nameFieldColor);
            return;
        }
        if(selectedProperty.getURI().equals(newName)) {
            return;
        }
        // The parent and old index must be read before the rename, because afterwards the old
        // resource is no longer in the tree.
        Object parentNode = propertyTreeModel.getParent(selectedProperty);
        int oldIndex = propertyTreeModel.getIndexOfChild(parentNode, selectedProperty);
        
        // instruct model here
        model.renameProperty(selectedProperty.getURI(), newName);
        
        propertyTreeModel.nodesWereRemoved(parentNode, new int[]{oldIndex}, new Object[]{selectedProperty});
        OntProperty newSelectedProperty = model.getUnionModel().getOntProperty(newName);
        int newIndex = propertyTreeModel.getIndexOfChild(parentNode, newSelectedProperty);
        propertyTreeModel.nodesWereInserted(parentNode, new int[]{newIndex}, new Object[]{newSelectedProperty});
        
        getMainApplication().updateTabs(newSelectedProperty, false);
        selectProperty(newSelectedProperty);
        
    }
    
    /**
     * Fired by Enter in the name field.
     */
    private class RenamePropertyAction extends AbstractAction {

        public RenamePropertyAction() {
            super("Rename property");
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            renameProperty();
        }
    
    }
    
    /**
     * Base for the three side lists. Setting a property stores it and calls contentsWereChanged so
     * the subclass's computeElements refills the list for it.
     */
    abstract class PropertyFeatureListModel<E> extends ComputableListModel<E>{
    
        private OntProperty property;

        public void setProperty(OntProperty property) {
            this.property = property;
            contentsWereChanged();
        }
        
        public OntProperty getProperty() {
            return property;
        }
        
    }
    
    /**
     * Lists the enumerated literals of the range only when the range is a data range. A plain
     * datatype range or no range gives an empty list.
     */
    class DataRangeListModel extends PropertyFeatureListModel<Literal> {

        @Override
        protected void computeElements(List<Literal> elements) {
            if(getProperty() == null) {
                return;
            }
            OntResource range = getProperty().getRange();
            if(range != null && range.isDataRange()) {
                ExtendedIterator<Literal> iterator = range.asDataRange().listOneOf();
                ObjectUtility.convertToList(iterator, elements);
            }
        }
        
    }
    
    /**
     * Validates the name as the user types and paints the field red while the resolved URI is
     * invalid; the rename itself happens only on Enter.
     */
    private class NameFieldListener implements DocumentListener {
        
        @Override
        public void insertUpdate(DocumentEvent e) {
            handleNameChange(e);
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            handleNameChange(e);
        }

        /**
         * Plain-text documents report only insertions and removals for text edits; this event
         * concerns attribute changes, which carry no name change.
         */
        @Override
        public void changedUpdate(DocumentEvent e) {
            //Intentionally left blank
        }
        
        /**
         * Runs only while a property is selected, and resolves the text to a URI exactly as
         * renameProperty does, so the colour predicts whether Enter will rename.
         */
        private void handleNameChange(DocumentEvent e) {
            Document source = e.getDocument();
            if(source == nameField.getDocument()
                    && selectedProperty != null) {                         
                String name = nameField.getText();
                name = owlUtil.getURI(name);
                boolean valid = OWLUtility.isValidNameForResource(name, selectedProperty);
                Color color = valid ? nameFieldColor : ERROR_COLOR;
                nameField.setBackground(color);
            }
        }
    }

    @Override
    public void intervalAdded(ListDataEvent e) {
        //Intentionally left blank
    }

    @Override
    public void intervalRemoved(ListDataEvent e) {
        //Intentionally left blank
    }

    /**
     * Only the domain and object-range models register this listener, so any source other than the
     * range model is treated as the domain model.
     */
    @Override
    public void contentsChanged(ListDataEvent e) {
        Object source = e.getSource();
        if(source == rangeList.getModel()) {
            checkRangeClassEditingAllowed();
        } else {
            checkDomainClassEditingAllowed();
        }
    }
    
    
}
