/*
 * Keeps the current project and draws either its network or a Venn diagram on a scrollable canvas,
 * which sits above a read-only message area. Every menu and pop-up choice goes through one
 * actionPerformed dispatch. setProject is the single path for replacing the project: it unhooks
 * the old network and diagram, keeps a copy for Reset, arranges and observes the new network,
 * shows it, and tells this window's observers. Loading and saving run the XML work on SwingWorker
 * threads under a TaskMonitor and finish on the event thread. The window redraws when the network
 * or the shown diagram reports a change, and two canvas listeners open a node pop-up and keep the
 * network's visible area in step with scrolling.
 */
package fi.dalviria.pe.structure.gui;

import fi.dalviria.pe.movida.Help;
import fi.dalviria.pe.movida.util.Observable;
import fi.dalviria.pe.movida.util.Observer;
import fi.dalviria.pe.movida.util.TaskMonitor;
import fi.dalviria.pe.structure.Project;
import fi.dalviria.pe.structure.graphics.DrawPanel;
import fi.dalviria.pe.structure.graphics.property.DistGraph;
import fi.dalviria.pe.structure.graphics.venn.VennDiagram;
import fi.dalviria.pe.structure.network.Connection;
import fi.dalviria.pe.structure.network.Network;
import fi.dalviria.pe.structure.network.NetworkElement;
import fi.dalviria.pe.structure.network.Node;
import fi.dalviria.pe.structure.network.Property;
import fi.dalviria.pe.structure.reasoner.StructuralReasoner;
import fi.dalviria.pe.structure.util.GUIConfig;
import fi.dalviria.pe.structure.xml.XMLLoader;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.AbstractTableModel;

/**
 * Main window of the structural reasoner: holds one project (a network of nodes and the
 * attributes assigned to them), shows its network or a Venn diagram of its attributes, and opens
 * the distribution, history, attribute graph and reasoning tools. The menu entries are those
 * switched on in {@link GUIConfig}.
 * 
 * Observers are told {@link Event#NEW_PROJECT} whenever another project is set.
 */
public class StructuralReasonerGUI extends JFrame implements Observable, Observer, ActionListener {

    private static final Logger logger = Logger.getLogger("StructuralReasonerGUI");

    static {
        // Turns off all output of this logger, so the failure records written by openProject and
        // saveProject are dropped unless the level is raised.
        logger.setLevel(Level.OFF);
    }

    /**
     * Centre of the Venn diagrams: the third circle and the Venn-Edwards bands and curves reach
     * one and a half radii from the centre, which the default centre leaves outside the picture.
     */
    private static final int VENN_CENTRE = VennDiagram.DEFAULT_RADIUS * 5 / 3;

    /** Class-path location of the help page. */
    private static final String HELP_PAGE = "/help/structure/indexSR.html";

    /** Events this window sends to its observers. */
    public enum Event {
        /**
         * The constructor's own setProject call sends this before any observer can register, so
         * observers hear only of later projects.
         */
        NEW_PROJECT
    }

    /** What the drawing area shows. */
    private enum View {
        /**
         * Only NETWORK enables the node pop-up menu and the syncing of the visible area on scroll.
         */
        NETWORK, VENN
    }

    // project and its helpers
    private Project project;
    /** The project as it was set; Reset returns to a copy of it. */
    private Project originalProject;
    /**
     * Observers of this window; addObserver keeps out duplicates.
     */
    private Vector<Observer> observers = new Vector<Observer>();
    private StructuralReasoner reasoner;
    private PropDistributionGUI distributionGUI;
    private PropGraphGUI graphGUI;
    /**
     * Provides the reused node-list frame that the attributes table opens.
     */
    private NonEditableGUIContainer listFrames = new NonEditableGUIContainer();

    // drawing area and the user information area
    private DrawPanel canvas = new DrawPanel();
    private JScrollPane canvasPane = new JScrollPane(canvas);
    /**
     * Six rows by forty columns; it is made read-only in initializeComponents and written only
     * through infoToUser.
     */
    private JTextArea userInfo = new JTextArea(6, 40);
    private JScrollPane userInfoPane = new JScrollPane(userInfo);
    /**
     * Read by both canvas listeners to decide whether they act.
     */
    private View view = View.NETWORK;
    /**
     * Set only while a Venn diagram is shown and registered as an observer; detachVenn unhooks it
     * and sets it back to null.
     */
    private VennDiagram venn;

    // File menu
    private JMenuItem mnuOpenProject = new JMenuItem("Open Project...");
    private JMenuItem mnuSaveProject = new JMenuItem("Save Project...");
    private JMenuItem mnuExit = new JMenuItem("Exit");
    // Edit menu
    private JMenuItem mnuResetProject = new JMenuItem("Reset Project");
    private JMenuItem mnuCreateNetwork = new JMenuItem("Create Network...");
    private JMenuItem mnuCreateProperty = new JMenuItem("Create Attribute...");
    private JMenuItem mnuAssignProperties = new JMenuItem("Distribute Attributes...");
    // View menu
    private JMenuItem mnuDispNetwork = new JMenuItem("Network");
    private JMenuItem mnuDispVenn = new JMenuItem("Venn Diagram...");
    private JMenuItem mnuDispVennEdwards = new JMenuItem("Venn-Edwards Diagram...");
    private JMenuItem mnuShowNodes = new JMenuItem("Nodes");
    private JMenuItem mnuShowConnections = new JMenuItem("Connections");
    private JMenuItem mnuShowProperties = new JMenuItem("Attributes");
    private JMenuItem mnuPropGraph = new JMenuItem("Attribute Graph...");
    // Reasoning menu
    private JMenuItem mnuKeyProperties = new JMenuItem("Key Attributes...");
    private JMenuItem mnuDensity = new JMenuItem("Density...");
    private JMenuItem mnuDistGraph = new JMenuItem("Distribution Graph...");
    // Help menu
    private JMenuItem mnuContentHelp = new JMenuItem("Contents");

    // pop-up menu of the network view
    private JPopupMenu networkPopup = new JPopupMenu();
    /**
     * Acts on popupNode, the node the pop-up was opened on.
     */
    private JMenuItem mnuRemoveNode = new JMenuItem("Remove Node");
    /** The node a pop-up menu of the network view was opened on. */
    private Node popupNode;

    public StructuralReasonerGUI() {
        super("Structural Reasoner");
        // When the window is run on its own, main replaces this with EXIT_ON_CLOSE.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        initializeComponents();
        reasoner = new StructuralReasoner(this);
        distributionGUI = new PropDistributionGUI(this);
        graphGUI = new PropGraphGUI(this);
        // Runs after the components are set up, because showNetwork reads the canvas viewport and
        // draws on the canvas.
        setProject(new Project());
        setSize(900, 700);
    }

    private void initializeComponents() {
        setJMenuBar(createMenuBar());

        canvas.addMouseListener(new CanvasMouseListener());
        // Keeps the network's visible rectangle current as the user scrolls.
        canvasPane.getViewport().addChangeListener(new CanvasViewportListener());

        networkPopup.add(mnuRemoveNode);
        mnuRemoveNode.addActionListener(this);

        userInfo.setEditable(false);
        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, canvasPane, userInfoPane);
        // The canvas takes 80% of any extra height, and the message area takes the rest.
        splitPane.setResizeWeight(0.8);
        add(BorderLayout.CENTER, splitPane);
    }

    private JMenuBar createMenuBar() {
        JMenuBar menuBar = new JMenuBar();

        // Each menu and each of its items appear only when their GUIConfig flags are on.
        if (GUIConfig.FILE_MENU) {
            JMenu mnuFile = new JMenu("File");
            addItem(mnuFile, mnuOpenProject, GUIConfig.OPEN_PROJECT);
            addItem(mnuFile, mnuSaveProject, GUIConfig.SAVE_PROJECT);
            // The separator is added only with Exit, so no stray separator ends the menu.
            if (GUIConfig.EXIT) {
                mnuFile.addSeparator();
            }
            addItem(mnuFile, mnuExit, GUIConfig.EXIT);
            menuBar.add(mnuFile);
        }
        if (GUIConfig.EDIT_MENU) {
            JMenu mnuEdit = new JMenu("Edit");
            addItem(mnuEdit, mnuResetProject, GUIConfig.RESET_PROJECT);
            addItem(mnuEdit, mnuCreateNetwork, GUIConfig.CREATE_NET);
            addItem(mnuEdit, mnuCreateProperty, GUIConfig.CREATE_PROP);
            addItem(mnuEdit, mnuAssignProperties, GUIConfig.ASSIGN_PROP);
            menuBar.add(mnuEdit);
        }
        if (GUIConfig.VIEW_MENU) {
            JMenu mnuView = new JMenu("View");
            addItem(mnuView, mnuDispNetwork, GUIConfig.DISP_NETWORK);
            addItem(mnuView, mnuDispVenn, GUIConfig.DISP_VENN);
            addItem(mnuView, mnuDispVennEdwards, GUIConfig.DISP_VENN_EDWARDS);
            mnuView.addSeparator();
            addItem(mnuView, mnuShowNodes, GUIConfig.SHOW_NODES);
            addItem(mnuView, mnuShowConnections, GUIConfig.SHOW_CONNECTIONS);
            addItem(mnuView, mnuShowProperties, GUIConfig.SHOW_PROPERTIES);
            mnuView.addSeparator();
            addItem(mnuView, mnuPropGraph, true);
            menuBar.add(mnuView);
        }
        // The Reasoning menu and its three items are always present, whatever GUIConfig says.
        JMenu mnuReasoning = new JMenu("Reasoning");
        addItem(mnuReasoning, mnuKeyProperties, true);
        addItem(mnuReasoning, mnuDensity, true);
        addItem(mnuReasoning, mnuDistGraph, true);
        menuBar.add(mnuReasoning);
        if (GUIConfig.HELP_MENU) {
            JMenu mnuHelp = new JMenu("Help");
            addItem(mnuHelp, mnuContentHelp, GUIConfig.CONTENT_HELP);
            menuBar.add(mnuHelp);
        }
        return menuBar;
    }

    /**
     * Only added items get this window as listener; actionPerformed tells them apart by identity.
     */
    private void addItem(JMenu menu, JMenuItem item, boolean included) {
        if (included) {
            menu.add(item);
            item.addActionListener(this);
        }
    }

    // ------------------------------------------------------------------
    // project

    public Project getProject() {
        return project;
    }

    /**
     * Makes the given project the one this window works on, shows its network and tells the
     * observers {@link Event#NEW_PROJECT}.
     */
    public void setProject(Project project) {
        // Stops the old network's changes from triggering redraws here.
        if (this.project != null) {
            this.project.getNetwork().deleteObserver(this);
        }
        // Must run before the project field changes, because detachVenn unregisters the diagram
        // from the current project's network.
        detachVenn();
        this.project = project;
        // Reset passes this copy back into setProject, which then takes a new copy of it as the
        // next original.
        this.originalProject = project.copy();
        Network network = project.getNetwork();
        // loaded nodes all sit at (0, 0) until they are arranged
        network.arrangeContents();
        network.addObserver(this);
        setTitle("Structural Reasoner - " + network.getName());
        // Always switches back to the network view, even if a Venn diagram was showing.
        showNetwork();
        notifyObservers(Event.NEW_PROJECT);
    }

    /** Appends text to the information text area. */
    public void infoToUser(String text) {
        // Each message starts on a new line with a leading space.
        userInfo.append("\n " + text);
        // Moving the caret to the end scrolls the area to the newest message.
        userInfo.setCaretPosition(userInfo.getDocument().getLength());
    }

    // ------------------------------------------------------------------
    // menu actions

    public void actionPerformed(ActionEvent e) {
        Object src = e.getSource();
        if (src == mnuOpenProject) {
            openProject();
        } else if (src == mnuSaveProject) {
            saveProject();
        } else if (src == mnuExit) {
            // A synthetic closing event goes through the default close operation, so Exit disposes
            // or quits the program depending on how the window was started.
            dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
        } else if (src == mnuResetProject) {
            resetProject();
        } else if (src == mnuCreateNetwork) {
            createNetwork();
        } else if (src == mnuCreateProperty) {
            createProperty();
        } else if (src == mnuAssignProperties) {
            distributionGUI.showGUI(project);
        } else if (src == mnuDispNetwork) {
            showNetwork();
        } else if (src == mnuDispVenn) {
            showVenn(false);
        } else if (src == mnuDispVennEdwards) {
            showVenn(true);
        } else if (src == mnuShowNodes) {
            showNodes();
        } else if (src == mnuShowConnections) {
            showConnections();
        } else if (src == mnuShowProperties) {
            showProperties();
        } else if (src == mnuPropGraph) {
            showPropGraph();
        } else if (src == mnuKeyProperties) {
            findKeyProperties();
        } else if (src == mnuDensity) {
            computeDensity();
        } else if (src == mnuDistGraph) {
            showDistGraph();
        } else if (src == mnuContentHelp) {
            showHelp();
        } else if (src == mnuRemoveNode) {
            removeNode();
        }
    }

    private void openProject() {
        JFileChooser fileChooser = new JFileChooser(new File("."));
        fileChooser.setFileFilter(new FileNameExtensionFilter("Project files (*.xml)", "xml"));
        if (fileChooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        final File file = fileChooser.getSelectedFile();
        final XMLLoader loader = new XMLLoader();
        // The monitor is started before the background work and stopped first thing in done.
        final TaskMonitor monitor = new TaskMonitor(this, loader);
        monitor.start();
        new SwingWorker<Project, Void>() {
            protected Project doInBackground() {
                // Runs off the event thread, so it touches no Swing component.
                return loader.loadProject(file);
            }

            // done runs on the event thread, so it may call setProject and update the message
            // area.
            protected void done() {
                monitor.stop();
                Project loaded = null;
                try {
                    // get rethrows any failure from loadProject wrapped in an exception; it is
                    // logged and then handled like a null result.
                    loaded = get();
                } catch (Exception e) {
                    logger.log(Level.INFO, "loading failed", e);
                }
                // Whether the load failed or returned null, the current project stays in place and
                // the user is told.
                if (loaded == null) {
                    infoToUser("Could not load a project from " + file + ".");
                    return;
                }
                setProject(loaded);
                infoToUser("Project loaded from " + file + ": network " + loaded.getNetwork().getName()
                        + " with " + loaded.getNetwork().numberOfNodes() + " nodes, "
                        + loaded.numberOfProperties() + " attributes.");
            }
        }.execute();
    }

    private void saveProject() {
        // Captures the project at the time of the call, so a project switch during the save does
        // not change what is written.
        final Project saved = project;
        final TaskMonitor monitor = new TaskMonitor(this, saved);
        monitor.start();
        new SwingWorker<String, Void>() {
            protected String doInBackground() {
                return saved.toXML();
            }

            protected void done() {
                monitor.stop();
                String xml = null;
                try {
                    xml = get();
                } catch (Exception e) {
                    logger.log(Level.INFO, "saving failed", e);
                }
                if (xml == null) {
                    infoToUser("Project was not saved.");
                    return;
                }
                // The file is chosen only after the XML has been built; cancelling throws the XML
                // away.
                JFileChooser fileChooser = new JFileChooser(new File("."));
                fileChooser.setFileFilter(new FileNameExtensionFilter("Project files (*.xml)", "xml"));
                if (fileChooser.showSaveDialog(StructuralReasonerGUI.this) != JFileChooser.APPROVE_OPTION) {
                    infoToUser("Project was not saved.");
                    return;
                }
                File file = fileChooser.getSelectedFile();
                // .xml is added only when the name has no dot at all: "net" becomes "net.xml",
                // while "net.v2" is kept as typed.
                if (file.getName().indexOf('.') == -1) {
                    file = new File(file.getAbsolutePath() + ".xml");
                }
                // Try-with-resources closes the stream on every path; FileOutputStream replaces
                // any existing file of that name.
                try (OutputStream out = new FileOutputStream(file)) {
                    out.write(xml.getBytes(StandardCharsets.UTF_8));
                    infoToUser("Project saved to file " + file + ".");
                } catch (IOException e) {
                    infoToUser("Could not save project to file " + file + ": " + e.getMessage());
                }
            }
        }.execute();
    }

    private void resetProject() {
        if (JOptionPane.showConfirmDialog(this,
                "Return the project to the state it was set or loaded in?",
                "Reset Project", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
        }
        // The project returns to the state it was in when last set, whether by loading, creating a
        // network or an earlier reset.
        setProject(originalProject);
        infoToUser("Project reset.");
    }

    /**
     * Creates a random network; the new project keeps the attributes of the current one, with no
     * nodes assigned.
     */
    private void createNetwork() {
        JTextField nameField = new JTextField("network");
        JTextField nodesField = new JTextField("20");
        JTextField minField = new JTextField("1");
        JTextField maxField = new JTextField("2");
        JPanel panel = new JPanel(new GridLayout(4, 2, 5, 5));
        panel.add(new JLabel("Name:"));
        panel.add(nameField);
        panel.add(new JLabel("Number of nodes:"));
        panel.add(nodesField);
        panel.add(new JLabel("Minimal outdegree:"));
        panel.add(minField);
        panel.add(new JLabel("Maximal outdegree:"));
        panel.add(maxField);
        if (JOptionPane.showConfirmDialog(this, panel, "Create Network",
                JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
            return;
        }
        int n, min, max;
        try {
            // The values are only parsed; the Network constructor gets whatever whole numbers the
            // user typed, with no range check here.
            n = Integer.parseInt(nodesField.getText().trim());
            min = Integer.parseInt(minField.getText().trim());
            max = Integer.parseInt(maxField.getText().trim());
        } catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(this, "Give whole numbers for the nodes and outdegrees.",
                    "Create Network", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Arguments in order: node count, minimal outdegree, maximal outdegree, name.
        Network network = new Network(n, min, max, nameField.getText().trim());
        Project newProject = new Project();
        newProject.setNetwork(network);
        // Fresh Property objects keep the number and name of each attribute, while the old objects
        // stay with the old project.
        for (Property property : project.getProperties()) {
            newProject.addProperty(new Property(property.getNumber(), property.getName()));
        }
        setProject(newProject);
        infoToUser("Network " + network.getName() + " created with " + network.numberOfNodes()
                + " nodes and " + network.getConnections(false).size() + " connections.");
    }

    private void createProperty() {
        // Numbers run on from the current count: with three attributes the new one is offered as
        // A4, named "attribute4".
        int number = project.numberOfProperties() + 1;
        String name = JOptionPane.showInputDialog(this, "Name of attribute A" + number + ":",
                "attribute" + number);
        // A null name means the dialog was cancelled.
        if (name == null) {
            return;
        }
        // A blank name falls back to the number-only constructor.
        Property property = name.trim().length() > 0
                ? new Property(number, name.trim()) : new Property(number);
        project.addProperty(property);
        infoToUser("Attribute " + property + " (" + property.getName() + ") created.");
    }

    // ------------------------------------------------------------------
    // views

    private void showNetwork() {
        // The network view has no diagram, so a shown diagram stops following the network.
        detachVenn();
        view = View.NETWORK;
        Network network = project.getNetwork();
        // The visible area is set before drawing so the network starts from the current scroll
        // position.
        network.setVisibleArea(canvasPane.getViewport().getViewRect());
        canvas.setDrawItem(network);
        canvas.repaint();
    }

    /**
     * Shows a Venn diagram of chosen attributes. Up to three attributes are drawn as circles;
     * for more, the plain entry draws a circle and bands before the curves, the Venn-Edwards entry
     * draws every attribute as a curve.
     */
    private void showVenn(boolean edwards) {
        // Null covers a project with no attributes, a cancelled dialog, and an empty selection.
        Vector<Property> chosen = chooseProperties(edwards ? "Venn-Edwards Diagram" : "Venn Diagram");
        if (chosen == null) {
            return;
        }
        // Without this, the previous diagram would stay registered and keep reacting to network
        // changes.
        detachVenn();
        venn = createVenn(chosen, edwards);
        // This window redraws when the diagram reports a change.
        venn.addObserver(this);
        view = View.VENN;
        canvas.setDrawItem(venn);
        canvas.repaint();
        infoToUser((edwards ? "Venn-Edwards" : "Venn") + " diagram of " + chosen + ".");
    }

    /**
     * Both centre coordinates are VENN_CENTRE, and the diagram is registered on the network so it
     * follows later node changes.
     */
    private VennDiagram createVenn(Vector<Property> properties, boolean onlyCurves) {
        VennDiagram diagram = new VennDiagram(properties, project.getNetwork(),
                VENN_CENTRE, VENN_CENTRE, VennDiagram.DEFAULT_RADIUS, true, onlyCurves);
        project.getNetwork().addObserver(diagram);
        return diagram;
    }

    /** Stops the shown diagram from following the network. */
    private void detachVenn() {
        if (venn != null) {
            project.getNetwork().deleteObserver(venn);
            venn.deleteObserver(this);
            venn = null;
        }
    }

    private void showPropGraph() {
        // Reuses the shown diagram if there is one; otherwise it builds a diagram that is not
        // registered on the network, so it does not follow later changes.
        VennDiagram diagram = venn;
        if (diagram == null) {
            Vector<Property> chosen = chooseProperties("Attribute Graph");
            if (chosen == null) {
                return;
            }
            diagram = new VennDiagram(chosen, project.getNetwork(),
                    VENN_CENTRE, VENN_CENTRE, VennDiagram.DEFAULT_RADIUS, true, false);
        }
        graphGUI.showGraph(diagram);
    }

    private void showNodes() {
        Vector<Node> nodes = project.getNetwork().getNodes();
        // One row per node, in network order. The attribute column holds the string form of the
        // node's attributes, and the connection count is boxed as an Integer, which RowTableModel
        // reports as the column class.
        Object[][] rows = new Object[nodes.size()][];
        for (int i = 0; i < rows.length; i++) {
            Node node = nodes.get(i);
            rows[i] = new Object[] {node, node.getName(), node.getProperties().toString(),
                    node.getConnections().size()};
        }
        showTable("Nodes of " + project.getNetwork().getName(),
                new String[] {"Node", "Name", "Attributes", "Connections"}, rows);
    }

    private void showConnections() {
        Vector<Connection> connections = project.getNetwork().getConnections();
        Object[][] rows = new Object[connections.size()][];
        for (int i = 0; i < rows.length; i++) {
            Connection connection = connections.get(i);
            // One row per connection: its two ends and its type.
            rows[i] = new Object[] {connection.getFrom(), connection.getTo(), connection.getType()};
        }
        showTable("Connections of " + project.getNetwork().getName(),
                new String[] {"From", "To", "Type"}, rows);
    }

    /** Lists the attributes; the button of a row lists the nodes of that attribute. */
    private void showProperties() {
        // Final so the anonymous table can map a clicked row back to its attribute; rows are built
        // in this vector's order, so the indexes line up.
        final Vector<Property> properties = project.getProperties();
        Object[][] rows = new Object[properties.size()][];
        for (int i = 0; i < rows.length; i++) {
            Property property = properties.get(i);
            // The button sits in column 3, so getColumnClass reports JButton there, and the
            // renderer registered below draws it.
            rows[i] = new Object[] {property, property.getName(), property.numberOfNodes(),
                    new JButton("...")};
        }
        final RowTableModel model = new RowTableModel(
                new String[] {"Attribute", "Name", "Nodes", "Node list"}, rows);
        ButtonTable table = new ButtonTable(model) {
            public void performAction(int row, int column) {
                // Only the button column acts; a click in any other column does nothing.
                if (column == 3) {
                    listFrames.getNodeGUI().showNodesFor(properties.get(row));
                }
            }
        };
        table.setDefaultRenderer(JButton.class, new TableButtonRenderer());
        table.addMouseListener(new TableButtonListener(table));
        showTableFrame("Attributes of the project", table);
    }

    private void showTable(String title, String[] columns, Object[][] rows) {
        showTableFrame(title, new JTable(new RowTableModel(columns, rows)));
    }

    private void showTableFrame(String title, JTable table) {
        // Each request opens a new frame; unlike the list frames, tables are not reused.
        JFrame frame = new JFrame(title);
        frame.add(BorderLayout.CENTER, new JScrollPane(table));
        frame.setSize(450, 350);
        frame.setLocationRelativeTo(this);
        frame.setVisible(true);
    }

    // ------------------------------------------------------------------
    // reasoning

    private void findKeyProperties() {
        Vector<Property> chosen = chooseProperties("Key Attributes");
        if (chosen == null) {
            return;
        }
        // The density reported is that of the key attributes found, not of the whole choice.
        List<Property> key = reasoner.findKeyProperties(chosen);
        infoToUser("Key attributes of " + chosen + ": " + key + " (density "
                + reasoner.computeDensity(key) + ")");
    }

    private void computeDensity() {
        Vector<Property> chosen = chooseProperties("Density");
        if (chosen == null) {
            return;
        }
        infoToUser("Density of " + chosen + ": " + reasoner.computeDensity(chosen));
    }

    private void showDistGraph() {
        Vector<Property> chosen = chooseProperties("Distribution Graph");
        if (chosen == null) {
            return;
        }
        DistGraph graph = reasoner.createDistGraph(chosen);
        JFrame frame = new JFrame("Distribution of " + chosen);
        DrawPanel panel = new DrawPanel();
        panel.setDrawItem(graph);
        frame.add(BorderLayout.CENTER, panel);
        frame.pack();
        frame.setLocationRelativeTo(this);
        frame.setVisible(true);
        // This runs after pack and setVisible because getGraphics returns null for a component
        // that is not yet displayable; the second pack then fits the frame to the updated panel.
        graph.assignPoints(panel.getGraphics());
        panel.updatePanel(true);
        frame.pack();
        infoToUser("Distribution of " + chosen + " (share of nodes with 0.."
                + chosen.size() + " of them): " + graph.getValues().values());
    }

    /**
     * Asks the user for attributes of the project, all selected at first.
     * 
     * @return the chosen attributes, or null if cancelled or none were chosen
     */
    private Vector<Property> chooseProperties(String title) {
        Vector<Property> properties = project.getProperties();
        if (properties.isEmpty()) {
            infoToUser("The project has no attributes; create or load some first.");
            return null;
        }
        Vector<String> labels = new Vector<String>();
        for (Property property : properties) {
            labels.add(property + " - " + property.getName());
        }
        JList<String> list = new JList<String>(labels);
        // Everything starts selected: with four attributes, indexes 0 to 3.
        list.setSelectionInterval(0, labels.size() - 1);
        JScrollPane listPane = new JScrollPane(list);
        listPane.setPreferredSize(new Dimension(250, 150));
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(BorderLayout.NORTH, new JLabel("Attributes:"));
        panel.add(BorderLayout.CENTER, listPane);
        if (JOptionPane.showConfirmDialog(this, panel, title,
                JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
            return null;
        }
        Vector<Property> chosen = new Vector<Property>();
        for (int index : list.getSelectedIndices()) {
            // Selected indexes map straight back to properties, because the labels were built in
            // the same order.
            chosen.add(properties.get(index));
        }
        // This is reached when the user deselects every entry and still presses OK.
        if (chosen.isEmpty()) {
            infoToUser("No attributes chosen.");
            return null;
        }
        return chosen;
    }

    private void removeNode() {
        // popupNode is null when no node pop-up was opened or its node was already removed.
        if (popupNode != null) {
            // The label is read before removal so the message can still name the node.
            String label = popupNode.getFullLabel();
            project.getNetwork().removeNode(popupNode);
            // Cleared so that a second Remove cannot act on the same node.
            popupNode = null;
            infoToUser("Node " + label + " removed.");
        }
    }

    private void showHelp() {
        // Looked up on the class path; null when the resource is not bundled.
        URL page = getClass().getResource(HELP_PAGE);
        if (page == null) {
            infoToUser("Help page " + HELP_PAGE + " not found.");
            return;
        }
        Help contentHelp = new Help(page.toString());
        contentHelp.setSize(640, 480);
        contentHelp.setVisible(true);
    }

    // ------------------------------------------------------------------
    // Observer and Observable

    /** The network or the shown diagram changed: redraw. */
    public void update(Observable o, Object arg) {
        // The redraw is posted to the event thread, whichever thread sent the update.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                canvas.updatePanel(false);
                canvas.repaint();
            }
        });
    }

    public void addObserver(Observer o) {
        // Adding an observer twice has no effect, so it is notified once per event.
        if (!observers.contains(o)) {
            observers.add(o);
        }
    }

    public void deleteObserver(Observer o) {
        observers.remove(o);
    }

    public void notifyObservers(Object arg) {
        // Iterates over a copy so an observer can add or remove observers while being notified,
        // without upsetting the loop.
        for (Observer o : new Vector<Observer>(observers)) {
            o.update(this, arg);
        }
    }

    // ------------------------------------------------------------------
    // drawing area

    /** Opens the pop-up menu on a node of the network view. */
    class CanvasMouseListener extends MouseAdapter {
        /**
         * Both press and release are checked because platforms differ in which of them is the
         * pop-up trigger.
         */
        public void mousePressed(MouseEvent e) {
            showPopup(e);
        }

        public void mouseReleased(MouseEvent e) {
            showPopup(e);
        }

        private void showPopup(MouseEvent e) {
            // The pop-up is only offered in the network view; in the Venn view the canvas ignores
            // it.
            if (!e.isPopupTrigger() || view != View.NETWORK) {
                return;
            }
            NetworkElement element = project.getNetwork().getElementAt(e.getX(), e.getY());
            // Only nodes open the menu; a click on a connection or on empty space does nothing.
            if (element instanceof Node) {
                popupNode = (Node) element;
                networkPopup.show(canvas, e.getX(), e.getY());
            }
        }
    }

    /** Keeps the network's visible area in step with the scrolled view, so drawing culls right. */
    class CanvasViewportListener implements ChangeListener {
        public void stateChanged(ChangeEvent e) {
            JViewport viewport = canvasPane.getViewport();
            // The project check matters because this listener is attached in initializeComponents,
            // before the constructor sets the first project.
            if (view == View.NETWORK && project != null) {
                project.getNetwork().setVisibleArea(viewport.getViewRect());
                canvas.repaint();
            }
        }
    }

    /** A read-only table model over fixed rows. */
    static class RowTableModel extends AbstractTableModel {
        private final String[] columns;
        private final Object[][] rows;

        RowTableModel(String[] columns, Object[][] rows) {
            this.columns = columns;
            this.rows = rows;
        }

        public int getRowCount() {
            return rows.length;
        }

        public int getColumnCount() {
            return columns.length;
        }

        public String getColumnName(int column) {
            return columns[column];
        }

        public Object getValueAt(int row, int column) {
            // Out-of-range requests return null instead of throwing.
            if (row < 0 || row >= rows.length || column < 0 || column >= columns.length) {
                return null;
            }
            return rows[row][column];
        }

        public Class<?> getColumnClass(int column) {
            // The column type comes from the first row alone; an empty table reports Object for
            // every column.
            Object value = rows.length > 0 ? rows[0][column] : null;
            return value == null ? Object.class : value.getClass();
        }
    }

    /**
     * Starts the structural reasoner on its own, with an empty project.
     */
    public static void main(String[] args) {
        // The window is built and shown on the event thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                StructuralReasonerGUI gui = new StructuralReasonerGUI();
                // Overrides the constructor's DISPOSE_ON_CLOSE, so closing the window ends the
                // program when it runs on its own.
                gui.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
                gui.setVisible(true);
            }
        });
    }
}
