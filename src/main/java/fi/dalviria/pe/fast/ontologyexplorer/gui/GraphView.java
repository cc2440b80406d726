package fi.dalviria.pe.fast.ontologyexplorer.gui;

import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntResource;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;

import fi.dalviria.pe.fast.ontologyexplorer.gui.list.IndividualListModel;
import fi.dalviria.pe.fast.ontologyexplorer.gui.list.OntologyListCellRenderer;
import fi.dalviria.pe.fast.ontologyexplorer.gui.tree.IndividualClassTree;
import fi.dalviria.pe.fast.ontologyexplorer.gui.tree.OntologyClassTreeModel;
import fi.dalviria.pe.fast.ontologyexplorer.gui.tree.OntologyTreeRenderer;
import fi.dalviria.pe.fast.ontologyexplorer.util.OWLUtility;
import fi.dalviria.pe.fast.ontologyexplorer.util.OwlModel;
import fi.dalviria.pe.fast.orchestrationtools.util.graph.impl.graphical.GraphicalGraph;
import fi.dalviria.pe.fast.orchestrationtools.util.graph.impl.graphical.GraphicalGraphElement;
import fi.dalviria.pe.fast.orchestrationtools.util.graph.impl.graphical.GraphicalLink;
import fi.dalviria.pe.fast.orchestrationtools.util.graph.impl.graphical.GraphicalNode;
import fi.dalviria.pe.fast.orchestrationtools.utilities.ObjectUtility;
import fi.dalviria.pe.fast.orchestrationtools.utilities.graphics.OCanvas;
import fi.dalviria.pe.fast.orchestrationtools.utilities.graphics.Paintable;
import fi.dalviria.pe.fast.orchestrationtools.utilities.graphics.mouse.OCanvasMouseListener;
import fi.dalviria.pe.fast.orchestrationtools.utilities.gui.dialog.ExecuteDialog;
import fi.dalviria.pe.fast.orchestrationtools.utilities.gui.tree.ExpandCollapseTreeAction;
import fi.dalviria.pe.fast.orchestrationtools.utilities.string.StringUtility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingWorker;
import javax.swing.ToolTipManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.PlainDocument;
import javax.swing.tree.TreePath;

/**
 * Tab that draws the statements around one chosen individual as a graph. The user picks a class,
 * then an individual of it, then a range. The graph is built level by level, up to that many
 * property hops from the individual.
 */
public class GraphView extends AbstractOlingvoTab implements ActionListener,
		TreeSelectionListener, ListSelectionListener, FocusListener {
	/**
	 * Default property range to construct initially.
	 */
	private static final int DEFAULT_RANGE = 3;
	/**
	 * Maximum range limit for property traversal.
	 */
	public static final int MAX_RANGE = 1000;
	/**
	 * Name of the tab.
	 */
	public static final String TAB_NAME = "Graph";
	/**
	 * UI component for editing individual class hierarchy.
	 */
	private JTree classTree;
	private JPopupMenu classTreePopup;
	/**
	 * Popup menu item for clearing graph.
	 */
	private JMenuItem clearItem;
	/**
	 * UI component for picking individuals.
	 */
	private JList<Resource> individualList;
	/**
	 * Graph view that displays the graph.
	 */
	private GraphicalGraph<RDFNode, Property> graph = new GraphicalGraph<RDFNode, Property>();
	/**
	 * Model class for list component responsible for picking an individual.
	 */
	private IndividualListModel individualListModel;
	/**
	 * UI component for specifying the property traversal depth for graph.
	 */
	private JTextField rangeField;
	/**
	 * Button that generates the graph when pressed.
	 */
	private JButton generateButton;
	/**
	 * Action to export the graph as image.
	 */
	private ExportGraphAction exportAction;
	/**
	 * Previous image directory used when the graph was exported to file.
	 */
	private File previousDirectory;
	/**
	 * Previous image format when graph was exported to file
	 */
	private String previousFormat;
	/**
	 * Property range from the root node to create the elements.
	 */
	private int propertyRange = DEFAULT_RANGE;
	/**
	 * Class selected in the class tree. This class determines for which
	 * individual the graph is calculated for.
	 */
	private OntClass selectedClass;
	/**
	 * The individual selected in the individual list. This individual represents
	 * the root of graph.
	 */
	private Resource selectedInstance;
	/**
	 * Model class for the tree component that is responsible for editing
	 * individual class hierarchy.
	 */
	private OntologyClassTreeModel classTreeModel;
	/**
	 * Scroll pane containing the canvas.
	 */
	private JScrollPane canvasScroller;
	/**
	 * Checkbox determining if incoming arcs are taken into account.
	 */
	private JCheckBox incomingBox;
	/**
	 * Checkbox determining if outgoing arcs are taken into account.
	 */
	private JCheckBox outgoingBox;
	/**
	 * Component drawing arcs between the nodes.
	 */
	private OWLModelCanvas canvas;
	/**
	 * Flag determining if incoming arcs are taken into account.
	 */
	private boolean constructIncoming = false;
	/**
	 * Flag determining if outgoing arcs are taken into account.
	 */
	private boolean constructOutgoing = true;
	/**
	 * Model for the domain ontology that is to be visualized.
	 */
	private OwlModel owlModel;
	/**
	 * Checkbox determining if arc labels are shown or not.
	 */
	private JCheckBox arcLabelsBox;

	/**
	 * @param tabName
	 *            Tab name to identify this canvas (can be changed later).
	 * @param mainApplication
	 *            Olingvo core class.
	 */
	public GraphView(String tabName, OlingvoCore mainApplication) {
		super(tabName, new BorderLayout(), mainApplication);
		initializeComponents();
	}

	/**
	 * @param mainApplication
	 *            Olingvo core class.
	 */
	public GraphView(Olingvo mainApplication) {
		this(TAB_NAME, mainApplication);
	}

	/**
	 * Creates input components and adds them to this component.
	 */
	private void initializeComponents() {
		// Instantiate class tree
		classTreeModel = new OntologyClassTreeModel();
		classTree = new IndividualClassTree(classTreeModel, this.owlModel);
		classTree.addTreeSelectionListener(this);
		OwlModel model = getMainApplication().getModel();
		classTree.setCellRenderer(new OntologyTreeRenderer(model));
		classTree.addMouseListener(new ClassTreeMouseListener());
		// Instantiate popup menu for the tree
		classTreePopup = new JPopupMenu();
		classTreePopup.add(new ExpandCollapseTreeAction(classTree, "Expand All",
				true));
		classTreePopup.add(new ExpandCollapseTreeAction(classTree,
				"Collapse All", false));
		// Instantiate list for selecting individual
		individualListModel = new IndividualListModel();
		individualList = new JList<>(individualListModel);
		individualList.setCellRenderer(new OntologyListCellRenderer(model));
		individualList.getSelectionModel().addListSelectionListener(this);
		// Instantiate canvas and its action
		canvas = new OWLModelCanvas();
		ToolTipManager.sharedInstance().registerComponent(canvas);
		canvas.setPaintable(graph);
		// Define popup menu for canvas
		exportAction = new ExportGraphAction();
		JPopupMenu canvasPopup = new JPopupMenu();
		clearItem = new JMenuItem("Clear");
		clearItem.addActionListener(this);
		canvasPopup.add(exportAction);
		canvasPopup.addSeparator();
		canvasPopup.add(clearItem);
		// Instantiate mouse listener for the canvas
		OCanvasMouseListener<GraphicalGraphElement<RDFNode, Property>> canvasMouseListener = new OCanvasMouseListener<GraphicalGraphElement<RDFNode, Property>>(
				canvas, canvasPopup);
		canvas.addMouseListener(canvasMouseListener);
		canvas.addMouseMotionListener(canvasMouseListener);
		canvasScroller = new JScrollPane(canvas);
		// Panel holding the graph controls
		JPanel controlPanel = new JPanel(new BorderLayout());
		// Draw labels checkbox
		arcLabelsBox = new JCheckBox("Property Names");
		arcLabelsBox.addActionListener(this);
		arcLabelsBox.setToolTipText("Show Property Names");
		arcLabelsBox.setSelected(true);
		ToolTipManager.sharedInstance().registerComponent(arcLabelsBox);
		// Incoming arc checkbox
		incomingBox = new JCheckBox("Incoming Arcs");
		incomingBox.addActionListener(this);
		incomingBox.setToolTipText("Construct Incoming Arcs");
		incomingBox.setSelected(constructIncoming);
		ToolTipManager.sharedInstance().registerComponent(incomingBox);
		// Outgoing arc checkbox
		outgoingBox = new JCheckBox("Outgoing Arcs");
		outgoingBox.addActionListener(this);
		outgoingBox.setToolTipText("Construct Outgoing Arcs");
		outgoingBox.setSelected(constructOutgoing);
		ToolTipManager.sharedInstance().registerComponent(outgoingBox);
		// Property range field
		JLabel rangeLabel = new JLabel("Range");
		rangeField = new JTextField(Integer.toString(propertyRange), 3);
		rangeField.setToolTipText("Specify Property Range from Graph Root");
		// Monitor field edits
		PlainDocument plainDoc = (PlainDocument) rangeField.getDocument();
		plainDoc.addDocumentListener(new RangeFieldListener(rangeField));
		rangeField.addFocusListener(this);
		// Organize checkboxes vertically
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints gc = new GridBagConstraints();
		gc.anchor = GridBagConstraints.LINE_START;
		gc.insets = new Insets(10, 5, 5, 5);
		gc.fill = GridBagConstraints.BOTH;
		gc.gridheight = 1;
		gc.gridwidth = GridBagConstraints.REMAINDER;
		JPanel inputPanel = new JPanel(gridbag);
		gridbag.setConstraints(arcLabelsBox, gc);
		inputPanel.add(arcLabelsBox);
		gc.gridwidth = 1;
		gc.insets.set(0, 5, 5, 5);
		gridbag.setConstraints(incomingBox, gc);
		inputPanel.add(incomingBox);
		gc.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.setConstraints(outgoingBox, gc);
		inputPanel.add(outgoingBox);
		// Add Generate button
		generateButton = new JButton("Generate");
		generateButton.addActionListener(this);
		gc.gridwidth = 1;
		gc.gridheight = GridBagConstraints.RELATIVE;
		gridbag.setConstraints(rangeLabel, gc);
		inputPanel.add(rangeLabel);
		gc.gridwidth = GridBagConstraints.RELATIVE;
		gridbag.setConstraints(rangeField, gc);
		inputPanel.add(rangeField);
		gc.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.setConstraints(generateButton, gc);
		inputPanel.add(generateButton);
		// Add export graph button
		JButton exportButton = new JButton(exportAction);
		gc.gridheight = GridBagConstraints.REMAINDER;
		gc.gridwidth = GridBagConstraints.REMAINDER;
		gc.fill = GridBagConstraints.NONE;
		gc.anchor = GridBagConstraints.LINE_START;
		gridbag.setConstraints(exportButton, gc);
		inputPanel.add(exportButton);
		// Add tree and list
		JScrollPane classTreeScroller = new JScrollPane(classTree);
		JScrollPane individualListScroller = new JScrollPane(individualList);
		JPanel classPanel = new JPanel(new BorderLayout());
		classPanel.add(classTreeScroller, BorderLayout.CENTER);
		classPanel.setBorder(BorderFactory.createTitledBorder("Classes"));
		JPanel individualPanel = new JPanel(new BorderLayout());
		individualPanel.setBorder(BorderFactory
				.createTitledBorder("Individuals"));
		individualPanel.add(individualListScroller, BorderLayout.CENTER);
		JSplitPane verticalSplit = new JSplitPane(
				JSplitPane.VERTICAL_SPLIT, classPanel, individualPanel);
		Rectangle windowBounds = getMainApplication().getWindow().getBounds();
		int dividerLocation = (int) (windowBounds.getHeight() / 2.0);
		verticalSplit.setDividerLocation(dividerLocation);
		controlPanel.add(verticalSplit, BorderLayout.CENTER);
		controlPanel.add(inputPanel, BorderLayout.SOUTH);
		// Create the split pane to divide the input panel and swing canvas
		JSplitPane mainSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
				controlPanel, canvasScroller);
		add(mainSplit, BorderLayout.CENTER);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == generateButton) {
			generateGraph();
		} else if (source == arcLabelsBox) {
			toggleArcLabels(arcLabelsBox.isSelected());
		} else if (source == incomingBox) {
			constructIncoming = incomingBox.isSelected();
		} else if (source == outgoingBox) {
			constructOutgoing = outgoingBox.isSelected();
		} else if (source == clearItem) {
			clearGraph();
		}
	}

	/**
	 * Clears the current graph after asking for confirmation from the user.
	 */
	private void clearGraph() {
		int selection = JOptionPane.showConfirmDialog(canvas,
				"OK to erase the current graph?", "Erasing Graph",
				JOptionPane.OK_CANCEL_OPTION);
		if (selection == JOptionPane.OK_OPTION) {
			graph.clear();
			canvas.repaint();
			canvasScroller.revalidate();
			canvasScroller.repaint();
		}
	}

	/**
	 * Sets arc labels on the graph shown or hidden.
	 * 
	 * @param selected
	 *            Flag determining if arc labels are enabled or disabled.
	 */
	private void toggleArcLabels(final boolean selected) {
		SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {

			@Override
			protected Void doInBackground() throws Exception {
				// Toggle tags for all arcs
				synchronized (graph) {
					if (graph != null) {
						for (GraphicalLink<RDFNode, Property> link : graph
								.getLinks()) {
							link.setShowTag(selected);
						}
					}
				}
				return null;
			}

			@Override
			protected void done() {
				canvas.repaint();
			}
		};
		worker.execute();
	}

	/**
	 * Visualizes the graph according to the current parameters.
	 */
	private void generateGraph() {
		// The graph is rebuilt from scratch on a worker thread. done() then runs on the event
		// thread, so the repaint happens only after the build has finished.
		SwingWorker<Void, Void> generator = new SwingWorker<Void, Void>() {
			@Override
			protected Void doInBackground() throws Exception {
				// Clearing first means that a second press of Generate replaces the old graph
				// instead of adding to it.
				graph.clear();
				// Get the range
				propertyRange = Integer.parseInt(rangeField.getText());
				// Create a deque for keeping track of current last level nodes
				Deque<GraphicalNode<RDFNode, Property>> currentLevel = new LinkedList<GraphicalNode<RDFNode, Property>>();
				Deque<GraphicalNode<RDFNode, Property>> nextLevel = new LinkedList<GraphicalNode<RDFNode, Property>>();
				// Create a map for symbolized individuals
				Map<RDFNode, GraphicalNode<RDFNode, Property>> createdNodes = new HashMap<RDFNode, GraphicalNode<RDFNode, Property>>();
				// Create a set for tracking already processed nodes
				Set<RDFNode> processedNodes = new HashSet<RDFNode>();
				// Create a node to depict the individual
				Color color = Color.GREEN;
				// The root is always drawn in green. With a range of 0 the loop below never runs,
				// and the graph holds only the root.
				GraphicalNode<RDFNode, Property> graphNode = createViewNode(
						selectedInstance, createdNodes, color);
				currentLevel.add(graphNode);
				// Keep root
				GraphicalNode<RDFNode, Property> rootNode = graphNode;
				// Draw given number of levels by iteratively walking through
				// the ontology
				for (int level = 0; level < propertyRange; level++) {
					// The colour runs from green to red by distance from the root. With a range of
					// 4, level 0 gives red 0.25 and green 0.75, and the last level gives pure red.
					// Nodes that already exist keep the colour they were first given.
					float redAmount = (float) (level + 1) / propertyRange;
					color = new Color(redAmount, 1.f - redAmount, 0.f);
					// Iterate all nodes in the current level
					for (GraphicalNode<RDFNode, Property> node : currentLevel) {
						// Follow incoming links of node if enabled
						if (constructIncoming) {
							followLinks(node, false, processedNodes,
									createdNodes, nextLevel, color);
						}
						// Follow outgoing links of node if enabled
						if (constructOutgoing) {
							followLinks(node, true, processedNodes,
									createdNodes, nextLevel, color);
						}
						// Mark the node so its children aren't processed
						// again
						processedNodes.add(node.getObject());
					}
					// Iterate the level
					Deque<GraphicalNode<RDFNode, Property>> temp = currentLevel;
					currentLevel = nextLevel;
					nextLevel = temp;
					nextLevel.clear();
				}
				// Organize the graph
				graph.organizeGraph(rootNode, 20, -1, false);
				exportAction.checkIfEnabled();
				return null;
			}

			@Override
			protected void done() {
				// The links are created with no regard to the checkbox. Applying the checkbox
				// state here makes a new graph match the Property Names setting.
				toggleArcLabels(arcLabelsBox.isSelected());
				canvas.repaint();
				canvasScroller.revalidate();
				canvasScroller.repaint();
			}
		};
		ExecuteDialog monitor = new ExecuteDialog(
				(Component) getMainApplication().getWindow(),
				"Generating Graph", generator);
		// The worker is started before the progress dialog is shown.
		generator.execute();
		monitor.setVisible(true);
	}

	/**
	 * Follows the links of the specified node and adds the linked nodes and
	 * the links to the graph.
	 * 
	 * @param graphNode
	 *            Node whose links are followed.
	 * @param outgoing
	 *            Flag determining if outgoing links are followed or incoming.
	 * @param processedNodes
	 *            Nodes that are already visited once and their children are in
	 *            graph already.
	 * @param createdNodes
	 *            Nodes that have been already constructed.
	 * @param nextLevel
	 *            Nodes in the next level of graph.
	 * @param color
	 *            The color of created nodes.
	 */
	private void followLinks(GraphicalNode<RDFNode, Property> graphNode,
			boolean outgoing, Set<RDFNode> processedNodes,
			Map<RDFNode, GraphicalNode<RDFNode, Property>> createdNodes,
			Deque<GraphicalNode<RDFNode, Property>> nextLevel, Color color) {
		// Statements come from the union model, so links from every loaded ontology are included.
		OntModel model = getMainApplication().getModel().getUnionModel();
		// Get list of outgoing or incoming statements of the given resource
		Resource rdfNode = graphNode.getObject().asResource();
		StmtIterator statements = null;
		if (outgoing) {
			// An outgoing walk lists statements where this node is the subject. An incoming walk
			// lists statements where it is the object.
			statements = model.listStatements(rdfNode, null, (RDFNode) null);
		} else {
			statements = model.listStatements(null, null, rdfNode);
		}
		while (statements.hasNext()) {
			Statement statement = statements.next();
			RDFNode object = null;
			if (outgoing) {
				object = statement.getObject();
			} else {
				object = statement.getSubject();
			}
			Property property = statement.getPredicate();
			// Check if the statement is a built-in or if the node is already
			// processed
			if (OWLUtility.isBuiltinResource(property) || object.isAnon()
					|| OWLUtility.isBuiltinResource(object)
					|| processedNodes.contains(object)) {
				continue;
			}
			GraphicalLink<RDFNode, Property> link = null;
			GraphicalNode<RDFNode, Property> node = createViewNode(object, createdNodes, color);
			if (outgoing) {
				// The link always points from subject to object, whichever direction the walk
				// took.
				link = graph.addLink(graphNode, node, property);
			} else {
				link = graph.addLink(node, graphNode, property);
			}
			link.setTag(OWLUtility.convertToString(property, model));
			// Keep unique references to next level nodes in deque
			if (object.isURIResource() && !nextLevel.contains(node)) {
				nextLevel.add(node);
			}
		}

	}

	/**
	 * Creates view node for the graph component according to specified resource
	 * object if it doesn't already exist.
	 * 
	 * @param rdfNode
	 *            Resource to convert as a node for graph.
	 * @param createdNodes
	 *            Already created nodes.
	 * @param color
	 *            The color for newly created node.
	 * @return Existing or newly created node for view component.
	 */
	private GraphicalNode<RDFNode, Property> createViewNode(RDFNode rdfNode,
			Map<RDFNode, GraphicalNode<RDFNode, Property>> createdNodes,
			Color color) {
		// Get existing node
		GraphicalNode<RDFNode, Property> node = createdNodes.get(rdfNode);
		// Create node if doesn't exist
		if (node == null) {
			node = graph.addNode(rdfNode);
			// The node's text is the resource rendered against the union model.
			String tag = OWLUtility.convertToString(rdfNode,
					getMainApplication().getModel().getUnionModel());
			// Set shortened tag if needed
			if (tag.length() > 30) {
				// Long texts are cut to 30 characters in total. For a 40-character name, the first
				// 27 characters are kept and "..." is added.
				tag = tag.substring(0, 27) + "...";
			}
			node.setTag(tag);
			// The node's size is set from its text, so it must come after setTag.
			node.autoResize(getGraphics());
			node.setFillColor(color);
			createdNodes.put(rdfNode, node);
		}
		return node;
	}

	@Override
	protected void refreshAll() {
		owlModel = getMainApplication().getModel();
		// The model may have been replaced. The selected class and individual are therefore looked
		// up again by URI in the current union model, so objects from the old model are not kept.
		OntModel model = getMainApplication().getModel().getUnionModel();
		classTreeModel.setModel(owlModel);
		OntClass selected = null;
		TreePath selectionPath = classTree.getSelectionPath();
		if (model != null && selectionPath != null) {
			selected = (OntClass) selectionPath.getLastPathComponent();
			selected = model.getOntClass(selected.getURI());
		}
		Individual individual = null;
		Resource selectedValue = individualList.getSelectedValue();
		if (model != null && selectedValue != null) {
			individual = model.getIndividual(selectedValue.getURI());
		}
		// The class is selected first because selectClass picks an individual itself. The explicit
		// individual selection that follows then overrides that choice.
		selectClass(selected);
		selectIndividual(individual);
		exportAction.checkIfEnabled();
	}

	/**
	 * Marks the individual selected in the list UI component.
	 * 
	 * @param selectedValue
	 *            Individual to select.
	 */
	private void selectIndividual(Resource selectedValue) {
		selectedInstance = selectedValue;
		individualList.setSelectedValue(selectedInstance, true);
		// Generate is enabled only while an individual is selected. generateGraph relies on this
		// to have a root.
		generateButton.setEnabled(selectedInstance != null);
	}

	/**
	 * Selects specified class in tree.
	 * 
	 * @param pSelectedClass
	 *            Class to select in tree.
	 */
	private void selectClass(OntClass pSelectedClass) {
		selectedClass = pSelectedClass;
		if (selectedClass != null) {
			// Set selection path
			Object[] pathToRoot = classTreeModel.getPathToRoot(selectedClass);
			TreePath path = new TreePath(pathToRoot);
			classTree.setSelectionPath(path);
			// Expand tree so that it is visible
			classTree.makeVisible(path);
		}
		// Set individuals list to display selected individual
		individualListModel.setOntologyClass(selectedClass,
				getMainApplication().getModel());
		// Keep the previous individual if it belongs to the class, otherwise
		// pick a new one
		Individual individual = null;
		// With no class selected, the individual becomes null, and that disables Generate.
		if (pSelectedClass != null) {
			// The current individual is kept if it is still an instance of the newly chosen class.
			// Otherwise the first named instance is used, and blank-node instances are skipped. If
			// the class has no named instance, the individual stays null.
			if (selectedInstance != null
					&& OWLUtility.isInstanceOf(pSelectedClass,
							selectedInstance, owlModel, true)) {
				individual = getMainApplication().getModel().getUnionModel()
						.getIndividual(selectedInstance.getURI());
			} else {
				ExtendedIterator<? extends OntResource> instances = pSelectedClass
						.listInstances();
				// Pick the first instance that isn't a blank node
				while (instances.hasNext() && individual == null) {
					OntResource next = instances.next();
					if (next.isURIResource()) {
						individual = next.asIndividual();
					}
				}
			}
		}
		selectIndividual(individual);
	}

	@Override
	protected void refreshResource(Resource resource, boolean refreshChildren) {
		// Make sure the resource is a class
		if (!resource.canAs(OntClass.class)) {
			return;
		}
		// The selected class is re-selected so that the individual list reflects the change.
		if (resource.equals(selectedClass)) {
			selectClass(resource.as(OntClass.class));
		}
		if (!refreshChildren) {
			Object parent = classTreeModel.getParent(resource);
			int[] changedIndices = null;
			// A resource with no parent in the tree is reported with null indices.
			if (parent != null) {
				changedIndices = new int[] { classTreeModel.getIndexOfChild(
						parent, resource) };
			}
			classTreeModel.nodesWereChanged(parent, changedIndices);
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		Object source = e.getSource();
		if (source == individualList.getSelectionModel()) {
			Resource selectedValue = individualList.getSelectedValue();
			selectIndividual(selectedValue);
		}
	}

	@Override
	public void valueChanged(TreeSelectionEvent e) {
		Object source = e.getSource();
		if (source == classTree) {
			TreePath path = classTree.getSelectionPath();
			OntClass selectedClass = null;
			if (path != null) {
				selectedClass = (OntClass) path.getLastPathComponent();
			}
			selectClass(selectedClass);
		}
	}

	/**
	 * Class for monitoring input to the property range text field.
	 */
	public class RangeFieldListener implements DocumentListener {
		/**
		 * Nominal color of the text field.
		 */
		private Color nominalColor;
		/**
		 * Monitored text field.
		 */
		private JTextField textField;

		/**
		 * 
		 * @param rangeField
		 *            Integer field to listen edits for.
		 */
		public RangeFieldListener(JTextField rangeField) {
			textField = rangeField;
			nominalColor = rangeField.getBackground();
		}

		@Override
		public void insertUpdate(DocumentEvent e) {
			reactToRangeChange(e);
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			reactToRangeChange(e);
		}

		@Override
		public void changedUpdate(DocumentEvent e) {
			reactToRangeChange(e);
		}

		/**
		 * Reacts to an update in property range field i.e. checks the value of
		 * property range.
		 * 
		 * @param e
		 *            Document event.
		 */
		private void reactToRangeChange(DocumentEvent e) {
			// Get the current input
			String text = textField.getText();
			// Alter text field's color to indicate invalid property
			if (!isAllowedRangeValue(text)) {
				textField.setBackground(Olingvo.ERROR_COLOR);
			} else {
				textField.setBackground(nominalColor);
				propertyRange = Integer.parseInt(text);
			}
		}

		/**
		 * Checks is the specified string is a legal property range value.
		 * 
		 * @param string
		 *            String to inspect.
		 */
		private boolean isAllowedRangeValue(String string) {
			int value = 0;
			try {
				value = Integer.parseInt(string);
				// A valid range is an integer from 0 to MAX_RANGE - 1, that is 0 to 999. Negative
				// numbers, empty text and non-numbers only turn the field red, and propertyRange
				// keeps its last valid value.
				return value >= 0 && value < MAX_RANGE;
			} catch (NumberFormatException e) {
				// Nothing to do
			}
			return false;
		}
	}

	/**
	 * Listener class for the tree popup menu.
	 */
	private class ClassTreeMouseListener extends MouseAdapter {
		@Override
		public void mousePressed(MouseEvent e) {
			maybeShowPopup(e);
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			maybeShowPopup(e);
		}

		/**
		 * Shows popup menu if mouse event is a popup trigger.
		 * 
		 * @param e
		 *            Mouse event from which popup is generated.
		 */
		private void maybeShowPopup(MouseEvent e) {
			// Both press and release are checked, because the popup trigger comes on a different
			// mouse event on different platforms.
			if (e.isPopupTrigger()) {
				classTreePopup.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}

	@Override
	public void focusGained(FocusEvent e) {
		// Nothing to do
	}

	@Override
	public void focusLost(FocusEvent e) {
		Component component = e.getComponent();
		if (component == rangeField) {
			// When focus leaves the field, invalid or partial text is replaced by the last valid
			// range, so the field shows the value that will be used.
			rangeField.setText(Integer.toString(propertyRange));
		}
	}

	/**
	 * Canvas that displays the OWL model graph with tooltips.
	 */
	public class OWLModelCanvas extends
			OCanvas<GraphicalGraphElement<RDFNode, Property>> {
		/**
		 * Initializes a new OWLModelCanvas.
		 */
		public OWLModelCanvas() {
			super();
		}

		@Override
		public String getToolTipText(MouseEvent event) {
			Point point = event.getPoint();
			Paintable<?> paintable = getPaintableAt(point);
			if (paintable == null) {
				return null;
			}
			return paintable.toString();
		}
	}

	/**
	 * Action that saves current graph view as an image file.
	 */
	class ExportGraphAction extends AbstractAction {
		/**
		 * Initializes a new ExportGraphAction.
		 */
		public ExportGraphAction() {
			super("Export Graphics");
			putValue(SHORT_DESCRIPTION, "Save the Graph as Image File");
			checkIfEnabled();
		}

		/**
		 * Checks if the action should be enabled.
		 * 
		 * @return True if the action was enabled.
		 */
		public boolean checkIfEnabled() {
			// Export is allowed only when the graph has a positive size. A BufferedImage cannot be
			// created with a zero width or height.
			boolean enabled = (graph != null && graph.getHeight() > 0 && graph
					.getWidth() > 0);
			setEnabled(enabled);
			return enabled;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Check which formats are available
			String[] formats = ObjectUtility.getImageFormatNames();
			if (previousFormat == null) {
				// The first export offers the first available format. Later exports offer the last
				// format used.
				previousFormat = formats[0];
			}
			Window window = getMainApplication().getWindow();
			// Ask for user to define the format
			String format = (String) JOptionPane.showInputDialog(window,
					"Select Image Format", "Image Format",
					JOptionPane.WARNING_MESSAGE, null, formats,
					previousFormat);
			if (format == null) {
				return;
			}
			// Ask user to save the buffer to file
			JFileChooser fileChooser = new JFileChooser();
			// previousDirectory is null before the first save. The file then has only the default
			// name, and the chooser starts from its default directory.
			File file = new File(previousDirectory, "savedGraph." + format);
			fileChooser.setSelectedFile(file);
			int selection = fileChooser.showSaveDialog(window);
			file = fileChooser.getSelectedFile();
			if (selection != JFileChooser.APPROVE_OPTION || file == null) {
				return;
			}
			// The directory and format are remembered only after the user approves a file.
			previousDirectory = file.getParentFile();
			previousFormat = format;
			// Create a buffered image of the graph's size
			int width = graph.getWidth();
			int height = graph.getHeight();
			BufferedImage image = new BufferedImage(width, height,
					BufferedImage.TYPE_INT_RGB);
			// Clear the image's background color
			Graphics graphics = image.getGraphics();
			// The white fill is drawn on a copy, so the colour set here does not carry over to the
			// graphics the graph paints with.
			Graphics copy = graphics.create();
			copy.setColor(Color.WHITE);
			copy.fillRect(0, 0, width, height);
			copy.dispose();
			// Paint graph over the buffered image
			graph.paint(graphics, 0, 0);
			// Try to write image to file
			try {
				// The chosen format name is passed straight to ImageIO, and the user's file name
				// is used unchanged, even if its extension differs.
				ImageIO.write(image, format, file);
			} catch (IOException ioException) {
				ioException.printStackTrace();
				// Show error message if writing failed
				JOptionPane.showMessageDialog(window,
						"Failed to save image: " + ioException.getMessage(),
						"Saving Failed", JOptionPane.ERROR_MESSAGE);
				return;
			}
			String message = StringUtility.breakIntoLines("The current graph"
					+ " was successfully saved to file '" + file + "'.", 80);
			JOptionPane.showMessageDialog(window, message, "Graph Saved",
					JOptionPane.INFORMATION_MESSAGE);
		}
	}
}
