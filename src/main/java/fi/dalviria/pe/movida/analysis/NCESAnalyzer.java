/*
 * Provides the main analyzer window for an NCES model: it loads the model, obtains a state space,
 * draws it as a reachability graph and shows each selected state's marking in the model view. A
 * state space comes from an ARC file parsed in the background, from a StateSpaceConstructor run in
 * a SwingWorker, or from a Bounds run. Either way it passes through setStateSpace, which prepares
 * coordinates and draws the graph. Clicks, formula results, the time diagram, the go-to dialog and
 * the state browser all reach setSelectedState. That method marks one state, scrolls to it, writes
 * its marking into the NCES places and notifies observers. The class both observes Bounds and
 * TimeDiagram and is observed through its Event values. Shared fields such as stateSpace, nces,
 * parsed and cycleComputer tie the menus together, so a model must be set before a state space is
 * computed or browsed.
 */
package fi.dalviria.pe.movida.analysis;

import fi.dalviria.pe.movida.DrawArea;
import fi.dalviria.pe.movida.Drawable;
import fi.dalviria.pe.movida.Help;
import fi.dalviria.pe.movida.InternalFrame;
import fi.dalviria.pe.movida.MovidaGen;
import fi.dalviria.pe.movida.PropTreeNode;
import fi.dalviria.pe.movida.analysis.guha.Hypotheses;
import fi.dalviria.pe.movida.analysis.hybrid.HybridAnalyzerGUI;
import fi.dalviria.pe.movida.analysis.modelchecking.ComputationMode;
import fi.dalviria.pe.movida.analysis.modelchecking.MC_GUI;
import fi.dalviria.pe.movida.analysis.modelchecking.StateSpaceConstructor;
import fi.dalviria.pe.movida.nces.NCES;
import fi.dalviria.pe.movida.nces.NCESLoaderDOM;
import fi.dalviria.pe.movida.nces.Place;
import fi.dalviria.pe.movida.nces.Transition;
import fi.dalviria.pe.movida.sesa.RGParser;
import fi.dalviria.pe.movida.simulator.Simulator;
import fi.dalviria.pe.movida.util.FileFilter;
import fi.dalviria.pe.movida.util.Observable;
import fi.dalviria.pe.movida.util.Observer;
import fi.dalviria.pe.movida.util.TaskMonitor;
import fi.dalviria.pe.structure.Project;
import fi.dalviria.pe.structure.gui.StructuralReasonerGUI;
import fi.dalviria.pe.structure.network.Property;
import fi.dalviria.pe.structure.xml.StateSpaceParser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.ToolTipManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * The main application class for the tool. Contains functions for importing
 * the model from an ARC and XML files as well as searching inside the
 * reachability graph and displaying the corresponding states in the original
 * model.
 */
public class NCESAnalyzer implements ActionListener, ItemListener, Observer,
        Observable {

    /**
     * The static block further down switches this logger off, so its info and severe messages stay
     * silent unless the level is raised elsewhere.
     */
    private static final Logger logger = Logger.getLogger("NCESAnalyzer");

    /** The url for the application's help files */
    private static final String HELP_URL = "file:." + File.separatorChar + "help"
            + File.separatorChar + "ncesanalyzer" + File.separatorChar + "indexNA.html";

    /**
     * Sentinel typed into the formula field; checkFormula compares it exactly and
     * case-sensitively, so "DEADLOCKS" runs findDeadlocks while "deadlocks" goes to the formula
     * parser.
     */
    private static final String DEADLOCK_OPTION = "DEADLOCKS";

    /**
     * Threshold for the "large state space" question in setStateSpace: 10001 states triggers the
     * dialog, while 10000 states are drawn without asking.
     */
    private static final int LARGE_STATE_SPACE = 10000;
    /**
     * The state last accepted by setSelectedState; it is compared by reference there, so
     * re-selecting the same object does nothing.
     */
    private State selectedState;
    private Bounds bounds;
    /**
     * Stays null until callRGWalker first runs; every start, stop and step path checks both null
     * and isStopped before using it.
     */
    private RGWalker rgWalker;
    /**
     * Starts as an empty space so that listeners, getters and findDeadlocks have an object to work
     * on before any ARC file is loaded or a state space is computed.
     */
    private StateSpace stateSpace = new StateSpace();
    private NCES nces;
    /**
     * rgParser is replaced on each ARC load; parsed is true after an ARC load and false after a
     * constructed space, and updateNCESCanvas uses it to choose where a state's marking comes
     * from.
     */
    private RGParser rgParser;
    private boolean parsed = false;
    private JFrame mainFrame;
    /**
     * ncesCanvas holds one internal frame per shown NCES module, while rgCanvas draws the state
     * space inside rgPane.
     */
    private JDesktopPane ncesCanvas;
    private DrawArea rgCanvas;
    private JScrollPane rgPane;
    /**
     * Viewport of rgPane; ViewportChangeListener copies its position into the state space on every
     * scroll so drawing can follow the visible area.
     */
    private JViewport viewport;
    private JMenuBar menu;
    // "File" menu
    private JMenu mnuFile;
    /**
     * Each menu item is matched by identity in actionPerformed, which calls the method or tool for
     * that item.
     */
    private JMenuItem mnuLoadNCES;
    private JMenuItem mnuLoadARCFile;
    private JMenuItem mnuComputeMaximal;
    private JMenuItem mnuComputeCombined;
    private JMenuItem mnuComputeInterleaving;
    private JMenuItem mnuComputeMarkings;
    private JMenuItem mnuSimulator;
    private JMenuItem mnuTimeDiagram;
    // "Help" menu
    private JMenuItem mnuAbout;
    private JMenuItem mnuContentHelp;
    private JMenuItem mnuCompCyclesTree;
    private JMenuItem mnuComputeCyclesForOneState;
    // structural reasoner
    private JMenuItem mnuFindDeadlocks;
    private JMenuItem mnuStructuralReasoner;
    /* tools menu */
    private JMenu mnuTools;
    private JMenuItem mnuCallRGWalker;
    private JMenuItem mnuStopRGWalker;
    private JMenuItem mnuBoundedAnalysis;
    private JMenuItem mnuHybridAnalysis;
    private JMenuItem mnuGUHAModels;
    private JMenuItem mnuInvokeMMC;
    private JMenuItem mnuCheckCTL;
    // help menu
    private JMenu mnuHelp;
    private JButton buttCheckFormula;
    private JTextArea userInfo;
    private JScrollPane theUserInfo;
    private JTextField tfFormula;
    private JComboBox cbFoundStates;
    private JTree elemTree;
    private JScrollPane ncesTreeView;
    private JSplitPane mainSplitPane;
    private JSplitPane inSplitPane;
    private JSplitPane hSplitPane;
    /**
     * Raw list of InternalFrame objects; it is replaced by an empty Vector whenever a model is
     * displayed, so frames of an earlier model are never reused.
     */
    private Vector internalFrames = new Vector();
    /**
     * These helper windows are built together with the analyzer; TimeDiagram and HybridAnalyzerGUI
     * receive this instance so they can reach the current model and state space.
     */
    private StateBrowser stateBrowser = new StateBrowser();
    private TimeDiagram timeDiagram = new TimeDiagram(this);
    private SRDataFrame startSRFrame = new SRDataFrame();
    private HybridAnalyzerGUI hybridAnalyzer = new HybridAnalyzerGUI(this);
    /**
     * Listeners for Event values; addObserver skips duplicates and notifyObservers calls them in
     * registration order.
     */
    private Vector<Observer> observers = new Vector<Observer>();
    /**
     * Shared by the press, drag and release handlers of StateCanvasListener: the state under the
     * pressed point and where the press happened.
     */
    private State draggedState;
    private int mousePressedX;
    private int mousePressedY;

    /** Creates a new instance of NCESAnalyzer */
    public NCESAnalyzer() {
        // initComponents builds and shows the frame first; a fresh Bounds is then installed, and
        // setBounds registers this analyzer with it.
        initComponents();
        setBounds(new Bounds(false));
    }

    /**
     * The entry point for the analyzer.
     */
    public static void main(String[] args) {
        // The GUI is created on the event dispatch thread, as Swing requires.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {

                // for testing
                String nxmlFileName = "plant_and_controller.xml";
                String nxmlDirName = "C:\\USER\\Experiments\\traffic_light\\xml\\";

                // Construction already shows the frame, because initComponents ends with
                // setVisible(true).
                NCESAnalyzer ncesAnalyzer = new NCESAnalyzer();
                // Started on its own, closing the window ends the program.
                ncesAnalyzer.getMainFrame().setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

            }
        });
    }

    /** <p>Initializes the GUI components of the main frame.</p> <p>The main
    frame contains a menu bar, a state space display panel, an NCES display
    panel and a status line.</p>
     */
    private void initComponents() {


        // The time diagram and the analyzer register with each other. A selection made in the
        // diagram arrives through update, and because setSelectedState notifies observers, the
        // diagram then hears the same selection back.
        timeDiagram.addObserver(this);
        this.addObserver(timeDiagram);

        mainFrame = new JFrame("NCES Analyzer");

        JPanel mainTool = new JPanel();
        JLabel label = new JLabel("Formula:");
        tfFormula = new JTextField("", 30);
        buttCheckFormula = new JButton("?");
        cbFoundStates = new JComboBox();
        // The combo box lists the states found by the last formula or deadlock check;
        // itemStateChanged turns a chosen entry into the selected state.
        cbFoundStates.addItemListener(this);

        mainTool.add(label);
        mainTool.add(tfFormula);
        mainTool.add(buttCheckFormula);
        mainTool.add(cbFoundStates);
        // The string constraint places the formula toolbar at the top of the frame's BorderLayout.
        mainFrame.add("North", mainTool);

        mainSplitPane = new JSplitPane();
        inSplitPane = new JSplitPane();


        createMenuBar();

        userInfo = new JTextArea(10, 50);
        userInfo.setText("User info ... test phase");
        userInfo.setEditable(false);
        theUserInfo = new JScrollPane(userInfo);
        userInfo.setBorder(BorderFactory.createLineBorder(Color.black));

        mainSplitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);

        // Left of the inner split: a desktop pane for the model frames. Right: the scrollable
        // state-space canvas.
        ncesCanvas = new JDesktopPane();
        rgCanvas = new DrawArea();

        rgPane = new JScrollPane(rgCanvas);
        rgPane.setPreferredSize(new Dimension(100, 100));
        viewport = rgPane.getViewport();
        // Without this listener the state space would keep stale viewport coordinates after
        // scrolling.
        viewport.addChangeListener(new ViewportChangeListener());
        inSplitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
        // A resize weight of 1.0 gives all extra width to the left component, the NCES canvas,
        // when the window grows.
        inSplitPane.setResizeWeight(1.0);
        inSplitPane.setLeftComponent(ncesCanvas);
        inSplitPane.setRightComponent(rgPane);
        inSplitPane.setDividerLocation(250);

        mainSplitPane.setRightComponent(inSplitPane);

        DefaultMutableTreeNode mutableNode = new DefaultMutableTreeNode("Empty");
        elemTree = new JTree(mutableNode);
        ncesTreeView = new JScrollPane(elemTree);
        mainSplitPane.setLeftComponent(ncesTreeView);
        // The vertical split puts the tree and both canvases above the message area; its weight of
        // 1.0 lets the upper part take any added height.
        hSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                mainSplitPane, theUserInfo);
        hSplitPane.setDividerLocation(450);
        hSplitPane.setResizeWeight(1.0);

        // Closing the main window only hides it
        mainFrame.addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent e) {
                NCESAnalyzer.this.getMainFrame().setVisible(false);
            }
        });

        // One instance serves both mouse and motion events, so the drag start coordinates stored
        // at press time are available while dragging.
        StateCanvasListener stateCanvasListener =
                new StateCanvasListener(rgCanvas);
        rgCanvas.addMouseListener(stateCanvasListener);
        rgCanvas.addMouseMotionListener(stateCanvasListener);

        buttCheckFormula.addActionListener(this);



        mainFrame.add("Center", hSplitPane);

        mainFrame.add(hSplitPane);

        // pack sizes the frame from the preferred sizes, including the 100x100 preferred size
        // given to rgPane.
        mainFrame.pack();
        mainFrame.setVisible(true);
    }

    /** Creates the menu bar. */
    private void createMenuBar() {
        menu = new JMenuBar();
        mnuFile = new JMenu("File");
        mnuHelp = new JMenu("Help");
        // Submenu holding the three construction modes, which actionPerformed maps to
        // ComputationMode.MAXIMAL, INTERLEAVING_MAX and INTERLEAVING.
        JMenu menu1 = new JMenu("Generate State Space");

        mnuLoadNCES = new JMenuItem("Load NCES (XML or FBT files)");
        mnuLoadARCFile = new JMenuItem("Load ARC File");
        mnuComputeMaximal = new JMenuItem("Maximal");
        mnuComputeCombined = new JMenuItem("Interleaving Max");
        mnuComputeInterleaving = new JMenuItem("Interleaving");
        mnuComputeMarkings = new JMenuItem("Compute all markings");
        mnuCompCyclesTree = new JMenuItem("Compute cycles for a state (fill a tree)...");
        mnuComputeCyclesForOneState = new JMenuItem("Compute cycles for a state...");
        mnuFindDeadlocks = new JMenuItem("Find deadlocks");
        mnuFindDeadlocks.addActionListener(this);
        mnuStructuralReasoner = new JMenuItem("Structural Reasoner...");
        mnuStructuralReasoner.addActionListener(this);
        mnuSimulator = new JMenuItem("Start Simulator");

        mnuTools = new JMenu("Tools");
        mnuCallRGWalker = new JMenuItem("Setup RG Walk");
        mnuStopRGWalker = new JMenuItem("Stop RG Walk");
        mnuTimeDiagram = new JMenuItem("Time diagram");
        mnuInvokeMMC = new JMenuItem("Model-checker...");
        mnuCheckCTL = new JMenuItem("Check CTL formulae...");
        mnuBoundedAnalysis = new JMenuItem("Bounded Analysis...");
        mnuHybridAnalysis = new JMenuItem("Hybrid Analysis...");
        mnuGUHAModels = new JMenuItem("GUHA Models...");

        mnuAbout = new JMenuItem("About");
        mnuContentHelp = new JMenuItem("Content Help...");

        mnuComputeMaximal.addActionListener(this);
        mnuComputeCombined.addActionListener(this);
        mnuComputeInterleaving.addActionListener(this);
        menu1.add(mnuComputeMaximal);
        menu1.add(mnuComputeCombined);
        menu1.add(mnuComputeInterleaving);
        mnuFile.add(mnuLoadNCES);
        mnuFile.add(new JSeparator());
        mnuFile.add(mnuLoadARCFile);
        mnuFile.add(menu1);
        mnuFile.add(new JSeparator());
        mnuFile.add(mnuComputeMarkings);
        mnuFile.add(mnuComputeCyclesForOneState);

        // Mnemonics open the menus with Alt+F, Alt+T and Alt+H.
        mnuFile.setMnemonic('F');
        menu.add(mnuFile);

        /* Tools menu */
        mnuTools.add(mnuCallRGWalker);
        mnuTools.add(mnuStopRGWalker);
        mnuTools.add(mnuSimulator);
        mnuTools.addSeparator();
        mnuTools.add(mnuTimeDiagram);
        mnuTools.add(mnuBoundedAnalysis);
        mnuTools.add(mnuHybridAnalysis);
        mnuTools.add(mnuGUHAModels);
        mnuTools.addSeparator();
        mnuTools.add(mnuInvokeMMC);
        mnuTools.add(mnuCheckCTL);
        mnuTools.add(mnuFindDeadlocks);
        mnuTools.add(mnuStructuralReasoner);

        mnuTools.setMnemonic('T');
        menu.add(mnuTools);

        mnuHelp.add(mnuContentHelp);
        mnuHelp.add(mnuAbout);
        mnuHelp.setMnemonic('H');
        menu.add(mnuHelp);

        mnuLoadNCES.addActionListener(this);
        mnuLoadARCFile.addActionListener(this);
        menu1.addActionListener(this);
        mnuComputeMarkings.addActionListener(this);
        mnuCompCyclesTree.addActionListener(this);
        mnuComputeCyclesForOneState.addActionListener(this);
        mnuCallRGWalker.addActionListener(this);
        mnuStopRGWalker.addActionListener(this);
        mnuBoundedAnalysis.addActionListener(this);
        mnuHybridAnalysis.addActionListener(this);
        mnuGUHAModels.addActionListener(this);
        mnuAbout.addActionListener(this);
        mnuContentHelp.addActionListener(this);
        mnuSimulator.addActionListener(this);
        mnuTimeDiagram.addActionListener(this);
        mnuInvokeMMC.addActionListener(this);
        mnuCheckCTL.addActionListener(this);

        // Installing the bar here is why initComponents creates mainFrame before calling
        // createMenuBar.
        mainFrame.setJMenuBar(menu);

    }

    /** Called when the selection in the NCES tree changes.
     * 
     *  @param tse The Tree Selection Event.
     */
    public void elemTreeSelection(TreeSelectionEvent tse) {
        // The last path component is the tree node itself. PropTreeNode entries are ignored, and
        // every other node is cast to Drawable, so the tree must contain only those two kinds.
        Object userObject = tse.getPath().getLastPathComponent();
        if (userObject instanceof PropTreeNode) {
            return;
        }

        // createInternalFrame returns null for anything that is not an NCES, so only module nodes
        // open a frame.
        InternalFrame f = createInternalFrame((Drawable) userObject);
        if (f == null) {
            return;
        }
        
        // A frame handed back by createInternalFrame may already sit on the desktop; scanning the
        // desktop's frames keeps it from being added a second time.
        boolean iContains = false;

        JInternalFrame[] f0 = ncesCanvas.getAllFrames();
        int i = 0;
        while (i < f0.length) {
            if (f0[i].equals(f)) {
                iContains = true;
            }
            i++;
        }
        if (!iContains) {
            ncesCanvas.add(f);
        }
        f.show();
        f.getDrawArea().update();
        try {
            // A vetoed maximise is only printed; the frame stays shown at its current size.
            f.setMaximum(true);
            f.setLayer(0);
        } catch (PropertyVetoException e) {
            System.out.println("Exception while maximizing internal frame: " +
                    e.getMessage());
        }

    }

    /** Returns a new InternalFrame for the specified element. If the
     * specified element is not an NCES, null is returned.
     *
     *  @param element The element to be displayed in the frame.
     *  @return The new frame.
     */
    private InternalFrame createInternalFrame(Drawable element) {
        // Reuses an open frame for the same element or builds a new one, and registers every new
        // frame in internalFrames so later calls find it.
        if (!(element instanceof NCES)) {
            return null;
        }
        NCES ncesEl = (NCES) element;

        InternalFrame f;
        int internalFrameSize = internalFrames.size();

        for (int v = 0; v < internalFrameSize; v++) {
            f = (InternalFrame) internalFrames.get(v);
            // Frames are matched by identity of the element they draw, not by equals.
            if (element != f.getDrawable()) {
                continue;
            }
            // An open frame is maximised, raised and returned; a vetoed maximise is ignored and
            // the frame is still returned.
            if (!f.isClosed()) { // found a frame for the element
                try {
                    f.setMaximum(true);
                } catch (PropertyVetoException e) {
                }
                f.moveToFront();
                return f;
            } else { // frame is closed, drop it
                // A closed frame is removed from the list and the loop ends. This break is needed
                // because the loop bound was fixed before the removal shifted the vector.
                internalFrames.removeElement(f);
                f = null;
                break; // and go to creating a new frame
            }
        }
        // no frame exists -> create a new one
        f = new InternalFrame("", true, true, true, true);
        // Registered before returning, so selecting the same module again reuses this frame while
        // it stays open.
        internalFrames.add(f);
        f.setSize(100, 100);
        f.setLocation(100, 100);
        DrawArea da = new DrawArea();
        JScrollPane scrollablePane = new JScrollPane(da);
        f.getContentPane().add(scrollablePane);
        da.setDrawable(element);
        f.setDrawArea(da);
        f.setDrawable(element);
        f.setTitle(element.toString());

        // The listener receives the scroll pane as well, because "Go to module..." needs it to
        // move the view.
        da.addMouseListener(new NCESMouseListener(da, scrollablePane));

        return f;
    }

    /** Updates the NCES frames based on the marking in the specified state. */
    private void updateNCESCanvas(State selectedState) {
        // State 1 of a space without the bounded flag shows the model's initial marking. Every
        // other state, and state 1 when the flag is set, takes the marking lookup. For example,
        // state 1 after a constructed run gets the initial marking, while state 7 is always looked
        // up.
        if ((selectedState.getStateNo() != 1) || (stateSpace.isBounded())) {
            boolean bindingWasChecked = false;
            // The bounded flag is cleared for the duration of the lookup; bindingWasChecked holds
            // its old value so the flag can be restored afterwards.
            if (stateSpace.isBounded()) {
                stateSpace.setBounded(false);
                bindingWasChecked = true;
            }

            // get the marking of the state and display it
            try {
                Marking marking = null;
                // After an ARC load the marking comes from the parser's own state space, looked up
                // by state number and built against nces. Otherwise the state carries its marking
                // itself.
                if (parsed) {
                    marking = rgParser.getStateSpace().getState(selectedState.
                            getStateNo()).getMarking(nces);
                } else if (!parsed) {
                    // assume markings here
                    marking = selectedState.getMarking();
                }
                // A missing marking raises an exception here or in setAllPlaces; the catch only
                // prints it, and the places keep their previous tokens.
                marking.getMarking();
                nces.setAllPlaces(marking);
            } catch (Exception e) {
                System.out.println("Cannot get marking of state " +
                        selectedState.getStateNo() + ". " + e.getMessage());
            }

            // Restores the flag to the value it had on entry, whether true or false.
            stateSpace.setBounded(bindingWasChecked);
        } else if ((selectedState.getStateNo() == 1) && (!stateSpace.isBounded())) {

            Marking tempMarking = nces.getInitialMarking();
            nces.setAllPlaces(tempMarking);
        }
        // updateUI makes the desktop and its frames repaint with the tokens just written into the
        // places.
        ncesCanvas.updateUI();
    }

    /** Sets the specified state space as the current one and displays it on the
     * screen.
     */
    public void setStateSpace(StateSpace stateSpace) {
        // Installs a state space: it builds a matching CycleComputer, asks before enabling drawing
        // of a large space, then prepares and draws it.
        this.stateSpace = stateSpace;
        cycleComputer = new CycleComputer(stateSpace);
        int numberOfStates = stateSpace.getStates().size();
        if (numberOfStates > LARGE_STATE_SPACE) {
            String message = "The computed state space is large (" +
                    numberOfStates + " states). Drawing it in the 'state space' pane may\n"
                    + "downgrade the performance of the tool. Are you sure you "
                    + "want to draw it anyway? (You\ncan draw it at any time by "
                    + "clicking mouse right button on the pane and selecting the\n"
                    + "'Draw state space' menu item.)";
            String title = "Large state space";
            int optionType = JOptionPane.YES_NO_OPTION;
            int messageType = JOptionPane.QUESTION_MESSAGE;
            // The buttons are "Yes" and "Not", with "Not" as default. Choosing "Yes" returns index
            // 0, which equals YES_OPTION, while "Not" or closing the dialog turns drawing off;
            // spaces of at most 10000 states keep the previous draw status.
            String[] options = new String[]{"Yes", "Not"};
            int option = JOptionPane.showOptionDialog(mainFrame, message, title, optionType, messageType,
                    null, options, options[1]);
            rgCanvas.setDrawStatus(option == JOptionPane.YES_OPTION);
        }
        // Must come after the field is assigned, because prepareStateSpace works on
        // this.stateSpace.
        prepareStateSpace();
        System.out.println("New state space has " + numberOfStates + " states.");
    }

    /** Opens a dialog from which the user can load an NCES from an XML file and
     * create all the GUI elements related to it accordingly. */
    private void mnuLoadNCES() {
        // The AWT FileDialog is modal, and getFile returns null when the user cancels, which ends
        // the load.
        infoToUser("Loading NCES model from XML files ... \n");
        FileDialog fd = new FileDialog(mainFrame, "Select XML file to load...",
                FileDialog.LOAD);
        fd.setVisible(true);
        if (fd.getFile() == null) {
            return;
        }
        fd.dispose();
        String xmlDirectory = fd.getDirectory().intern();
        String xmlFile = fd.getFile().toString();
        String nxmlFileName = fd.getDirectory().intern() + xmlFile;
        infoToUser("Main XML file representing NCES model: " + nxmlFileName + "\n");
        // The chosen file name and its directory are passed separately to loadNCESFromFile, which
        // hands both to the DOM loader.
        loadNCESFromFile(xmlFile, xmlDirectory);

    }

    /**
     * Loads a model without a dialog, installs it through setNCES, and clears everything derived
     * from an earlier model: frames, state space and the graph canvas.
     */
    public void loadNCESFromFile(String xmlFile, String xmlDirectory) {
        NCESLoaderDOM loader = new NCESLoaderDOM();
        setNCES(loader.load(xmlFile, xmlDirectory));
        nces.computeInitialMarking();
        internalFrames = new Vector();

        // The field is replaced directly rather than through setStateSpace, so nothing is prepared
        // or drawn for the empty space here.
        stateSpace = new StateSpace();

        DefaultTreeModel etModel = new DefaultTreeModel(this.nces);
        elemTree.setModel(etModel);
        elemTree.revalidate();
        elemTree.addTreeSelectionListener(new TreeSelectionListener() {

            public void valueChanged(TreeSelectionEvent tse) {
                elemTreeSelection(tse);
            }
        });
        ncesCanvas.revalidate();

        InternalFrame f = createInternalFrame(nces);
        ncesCanvas.add(f);
        f.show();
        f.getDrawArea().update();
        try {
            f.setMaximum(true);
            f.setLayer(0);
        } catch (PropertyVetoException e) {
            System.out.println("Exception while maximizing internal frame: " +
                    e.getMessage());
        }

        // The graph canvas is emptied and disabled until a state space exists for the new model,
        // and observers receive NO_STATESPACE so they drop their old data.
        rgCanvas.setEnabled(false);
        infoToUser("ARC file not loaded yet for this nces...");
        rgCanvas.removeAll();
        rgCanvas.invalidate();
        rgCanvas.setDrawable(null);
        rgCanvas.update();
        notifyObservers(Event.NO_STATESPACE);
    }

    /** Opens a dialog from which the user can load an ARC file and display it
     * as a state space according to the previously loaded NCES.
     */
    private void mnuLoadARCFile() {
        // An auxiliary Frame serves as owner of the file dialog; it is disposed once a file has
        // been chosen.
        Frame auxFrame = new Frame();
        infoToUser("Loading state space from NCES model and ARC file (the output of SESA) ... ");
        FileDialog fdARC = new FileDialog(auxFrame,
                "Select ARC file (info regarding state space) ...", FileDialog.LOAD);
        fdARC.setVisible(true);
        if (fdARC.getFile() == null) {
            return;
        }

        String arcDirectory = fdARC.getDirectory().intern();
        String arcFile = fdARC.getFile().toString();
        final String arcPath = arcDirectory + arcFile;
        fdARC.dispose();
        auxFrame.dispose();
        infoToUser("starting computations for state space ... ");
        rgParser = new RGParser();
        // monitors the parsing progress
        final TaskMonitor tm = new TaskMonitor(mainFrame, rgParser);

        new SwingWorker<StateSpace, Void>() {

            protected StateSpace doInBackground() {
                tm.start();
                try {
                    // The path and the file's directory are passed separately to the parser.
                    rgParser.parseARCFile(arcPath, fdARC.getDirectory().intern());
                } finally {
                    tm.stop();
                }
                return rgParser.getStateSpace();
            }

            // done runs on the event thread. get rethrows any parsing failure wrapped in an
            // ExecutionException, which is shown in an error dialog before returning.
            protected void done() {
                StateSpace newStateSpace = null;
                try {
                    newStateSpace = get();
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(mainFrame, "The ARC file could not be loaded: " + e.getMessage(),
                            "Loading failed", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                if (newStateSpace == null) {
                    return;
                }
                // setStateSpace also draws the space. parsed is set only after it, so
                // updateNCESCanvas then reads markings from the parser; observers hear
                // STATESPACE_CONSTRUCTED last.
                setStateSpace(newStateSpace);
                cycleComputer = new CycleComputer(newStateSpace);
                parsed = true;
                notifyObservers(Event.STATESPACE_CONSTRUCTED);
            }
        }.execute();

    }

    /**
     * Puts the space on the canvas and sizes the canvas to the states' extent, so the scroll pane
     * can reach every state.
     */
    private void setStateSpaceDisplay(StateSpace stateSpace) {
        rgCanvas.removeAll();
        rgCanvas.setDrawable(stateSpace);

        Vector stateSpaceStates = stateSpace.getStates();
        // Copying the viewport coordinates before update lets the first repaint use the current
        // scroll position.
        stateSpace.setViewportCoordinates(viewport);

        rgCanvas.update();
        rgCanvas.setEnabled(true);
        menu.updateUI();

        // The extent is updated only when a state starts beyond the current maximum, and it is
        // then set to that state's far edge. For example, states at x=10 and x=100, each 40 wide,
        // give maxX=50 and then 140.
        int maxX = 0, maxY = 0;

        for (int s = 0, ssSize = stateSpaceStates.size(); s < ssSize; s++) {
            State state = (State) stateSpaceStates.get(s);
            if (state.getX() > maxX) {
                maxX = state.getX() + state.getWidth();
            }
            if (state.getY() > maxY) {
                maxY = state.getY() + state.getHeight();
            }
        }

        // The computed extent becomes both the space's own size and the canvas preferred size, so
        // the scroll bars cover the graph.
        stateSpace.setHeight(maxY);
        stateSpace.setWidth(maxX);
        rgCanvas.setDrawable(stateSpace);
        rgCanvas.setPreferredSize(new Dimension(maxX, maxY));
        infoToUser("State space loaded. Number of states: " +
                stateSpace.getStates().size());
    }

    /** Computes markings for the state space. */
    public void mnuComputeMarkings() {
        if (stateSpace != null) {
            TaskMonitor tm = new TaskMonitor(mainFrame, stateSpace);
            tm.start();
            stateSpace.computeAllMarkings(nces);
            tm.stop();
            // The flag is recorded here, but areMarkingsComputed checks each state's marking
            // itself rather than this flag.
            stateSpace.setAllMarkingsComputed(true);
            infoToUser("Computed all markings ...");
        } else {
            infoToUser("No statespace loaded yet ...");
        }
    }

    /** Tests whether all the states in the state space have a marking. */
    private boolean areMarkingsComputed() {
        if (stateSpace == null) {
            return false;
        }
        Vector stateSpaceStates = stateSpace.getStates();
        for (int i = 0, s = stateSpaceStates.size(); i < s; i++) {
            State currentState = (State) stateSpaceStates.get(i);
            if (currentState.getStateMarking() == null) {
                return false;
            }
        }
        // if false wasn't returned yet, all markings must be computed
        return true;
    }

    /** Appends text to the information text area.
     * @param text String to add to the information area of the user
     */
    public void infoToUser(String text) {
        // Each message starts on a new line with a leading space. The view is then moved down by
        // the full height of the text area so the newest line is visible.
        userInfo.append("\n " + text);
        Point p = theUserInfo.getViewport().getViewPosition();
        p.setLocation(p.getX(), p.getY() + userInfo.getHeight());
        theUserInfo.getViewport().setViewPosition(p);
    }
    /**
     * Rebuilt for every state space in setStateSpace and cleared by reset, so the cycle features
     * report "no state space" while a construction is still running.
     */
    private CycleComputer cycleComputer;
    /**
     * Chosen when the cycle window opens: 1 when crosspoints were found, 0 otherwise; the
     * state-number dialog reads it to pick the codec or the tree computation.
     */
    private int cycleCompMode = 0; //0: tree mode; 1: compact codec approach
    /* radio buttons to activate a particular path option */
    private JRadioButton[] rbtnPaths;
    /* scroll pane with radio buttons */
    private JScrollPane chSP;
    /**
     * These widgets are recreated each time the cycle window opens, so the handlers always update
     * the most recently opened window.
     */
    private JSplitPane splitPane;
    private JTextArea ta;
    /* panel to be displayed by the scroll pane with choice options */
    private JPanel choicePanel;

    static {
        // Runs once when the class is loaded and silences every message of the class logger.
        logger.setLevel(Level.OFF);
    }

    /** Handles the computation of the cycles for a certain state. Input is
     * the state ID. */
    private void mnuComputeCyclesForOneState() {
        Date d = new Date();

        if (nces == null) {
            JOptionPane.showMessageDialog(mainFrame, "Please load an NCES before using this feature.",
                    "No NCES loaded", JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (cycleComputer == null) {
            JOptionPane.showMessageDialog(mainFrame, "Please load or compute a state space before using this feature.",
                    "No state space", JOptionPane.ERROR_MESSAGE);
            return;
        }
        System.out.println("Start crosspoint comp:"); System.out.println(d);
        // IO variables are collected before the crosspoint steps; the codec branch then passes
        // nces.getFlatfileIOPlaces() into the affected-variable calculation.
        nces.retrieveAllIOVariables();
        cycleComputer.calculateAllCrosspoints();
        cycleComputer.cleanupUnnecessaryCrosspoints();
        // Mode 1 is chosen only when a crosspoint space exists and holds at least one crosspoint;
        // an empty or missing crosspoint space falls back to tree mode 0.
        if (cycleComputer.getCrosspointSpace() != null &&
                cycleComputer.getCrosspointSpace().getCrosspoints().size() > 0) {
            cycleCompMode = 1;
            cycleComputer.calculateAffectedVariablesForAllValidCrosspoints(nces.getFlatfileIOPlaces(),nces);
        } else {
            cycleCompMode = 0;
        }

        Date d2 = new Date();
        System.out.println("Selection of the computing modality: done.");
        System.out.println(d2);



        // This local frame shadows the analyzer's mainFrame field. JFrame hides on close by
        // default, so closing it only hides this window.
        JFrame mainFrame = new JFrame("Compute the cycles for the state...");

        JMenuBar menuBar = new JMenuBar();
        JMenu menu = new JMenu("Select state");
        choicePanel = new JPanel();
        ta = new JTextArea();
        chSP = new JScrollPane(choicePanel);
        splitPane = new JSplitPane();
        // Left side: radio buttons, one per computed cycle. Right side: the text area showing the
        // affected variables of the chosen cycle.
        splitPane.setLeftComponent(chSP);
        splitPane.setRightComponent(ta);

        JMenuItem mnuDisplayAffectedVars = new JMenuItem("Display affected variables");
        mnuDisplayAffectedVars.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                mnuDisplayAffectedVars();
            }
        });
        JMenuItem mnuSelectState = new JMenuItem("Select state...");
        mnuSelectState.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                mnuSelectState();
            }
        });
        menu.add(mnuSelectState);
        menu.add(mnuDisplayAffectedVars);

        menuBar.add(menu);
        mainFrame.setJMenuBar(menuBar);
        mainFrame.add(splitPane);
        mainFrame.setSize(600, 600);

        mainFrame.setVisible(true);

    }

    /**
     * Builds one radio button per complete cycle read back from the CycleComputer, using the cycle
     * text as the button label.
     */
    private void mnuDisplayAffectedVars() {
        int ccLength = cycleComputer.readAllCompleteCyclesFromFile();
        System.out.println("Affected variables ..");
        rbtnPaths = new JRadioButton[ccLength];

        // GridLayout ignores the column count when the row count is non-zero, so the buttons stack
        // in one column; with zero cycles there are no rows and the panel stays empty.
        choicePanel.setLayout(new GridLayout(ccLength, 30, 10, 10));
        for (int j = 0; j < rbtnPaths.length; j++) {
            rbtnPaths[j] = new JRadioButton(cycleComputer.readCompleteCyclesFromFile(j));
            final JRadioButton jRadioButton = rbtnPaths[j];
            jRadioButton.addMouseListener(new MouseAdapter() {

                // There is no ButtonGroup, so the handler selects the pressed button itself,
                // computes the affected variables from its text into the text area, and clears
                // every other button.
                public void mousePressed(MouseEvent me) {
                    jRadioButton.setSelected(true);
                    for (int i = 0; i < ccLength; i++) {
                        if (rbtnPaths[i] == jRadioButton) {
                            String pathString = cycleComputer.calculateAffectedVariablesForCrosspointCycle(rbtnPaths[i].getText());
                            System.out.println("Computed the affected for selection " + i);
                            ta.setText(pathString);
                            ta.repaint();
                            ta.updateUI();
                        }
                        if (rbtnPaths[i] != null && rbtnPaths[i] != jRadioButton) {
                            // deselect the other buttons
                            rbtnPaths[i].setSelected(false);
                        }
                    }
                }
            });
            choicePanel.add(rbtnPaths[j]);
        }
        choicePanel.repaint();
        choicePanel.updateUI();
    }

    /**
     * Opens a modal dialog asking for a state number and runs the cycle computation for that state
     * in the mode chosen when the window opened.
     */
    private void mnuSelectState() {
        // The invisible frame serves as owner of the dialog and supplies its 150x200 size.
        Frame pathFrame = new Frame();
        pathFrame.setSize(150, 200);

        JLabel text1 = new JLabel("Enter the state number:");
        JLabel text2 = new JLabel("State:");

        final JTextField txtSourceState = new JTextField(6);
        txtSourceState.setText((new Integer(1)).toString());

        // Pressing Enter computes and refreshes the list but leaves the dialog open, so several
        // states can be tried in turn.
        txtSourceState.addKeyListener(new KeyAdapter() {

            public void keyPressed(KeyEvent ke) {
                if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
                    try {
                        // Auxiliary crosspoint data from an earlier run is cleared before each
                        // computation, but only when a crosspoint list exists.
                        if (cycleComputer.getCrosspointSpace() != null &&
                                cycleComputer.getCrosspointSpace().getCrosspoints() != null) {
                            cycleComputer.resetCrosspointAuxiliaryParameters();
                        }
                        // Text that is not an integer, such as "12a", throws
                        // NumberFormatException; the catch prints it and no cycles are computed.
                        Integer sourceStateNo = new Integer(txtSourceState.getText());


                        if (cycleCompMode == 1) {
                            // codec mode
                            cycleComputer.codec_computeAllCyclesForState(sourceStateNo);
                        } else if (cycleCompMode == 0) {
                            cycleComputer.tree_computeAllCyclesForState(sourceStateNo);
                        }
                        updateCycleChoicePanel();

                        System.out.println("_________________________ display similarly affected");
                    } catch (NumberFormatException e) {
                        System.out.println("Exception in TimeDiagram, when setting sourceStateNo:" + e.getMessage());
                    }
                }
            }
        });
        final JDialog dial = new JDialog(pathFrame, true);
        dial.setLayout(new FlowLayout());

        JButton btnOK = new JButton("OK");
        btnOK.addMouseListener(new MouseAdapter() {

            // OK computes the same way as Enter, then closes the dialog and refreshes the list
            // even after a parse failure, showing whatever cycles the computer reads back.
            public void mouseClicked(MouseEvent me) {
                try {
                    if (cycleComputer.getCrosspointSpace() != null &&
                            cycleComputer.getCrosspointSpace().getCrosspoints() != null) {
                        cycleComputer.resetCrosspointAuxiliaryParameters();
                    }
                    Integer sourceStateNo = new Integer(txtSourceState.getText());

                    if (cycleCompMode == 1) {
                        // codec mode
                        cycleComputer.codec_computeAllCyclesForState(sourceStateNo);
                    } else if (cycleCompMode == 0) {
                        cycleComputer.tree_computeAllCyclesForState(sourceStateNo);
                    }
                } catch (NumberFormatException e) {
                    System.out.println("Exception caught when parsing text for source: " +
                            e.getMessage());
                }
                dial.dispose();
                updateCycleChoicePanel();
            }
        });
        btnOK.setSize(20, 20);

        JButton btnCANCEL = new JButton("CANCEL");
        btnCANCEL.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent me) {
                // Cancel closes the dialog and its owner frame without computing.
                dial.dispose();
                pathFrame.dispose();

            }
        });
        btnCANCEL.setSize(20, 20);
        dial.add(text1);
        dial.add(text2);

        dial.add(txtSourceState);

        dial.add(btnOK);
        dial.add(btnCANCEL);

        dial.setSize(new Dimension(pathFrame.getWidth(), pathFrame.getHeight()));
        dial.setTitle("Setup parameters for Time Diagram:");
        // The dialog is modal, so this call blocks until OK or Cancel disposes it.
        dial.setVisible(true);
    }

    /**
     * Rebuilds the radio-button list from the complete cycles the CycleComputer reads back; with
     * no cycles the panel is left cleared.
     */
    private void updateCycleChoicePanel() {
        if (choicePanel == null || choicePanel.equals(null)) {
            choicePanel = new JPanel();
        } else {
            choicePanel.removeAll();
        }

        int ccLength = cycleComputer.readAllCompleteCyclesFromFile();
        System.out.println("Number of complete cycles : " + ccLength);
        if (ccLength == 0) {
            return;
        }


        rbtnPaths = new JRadioButton[cycleComputer.readAllCompleteCyclesFromFile()];
        choicePanel.setLayout(new GridLayout(ccLength, 30, 10, 10));
        for (int j = 0; j < rbtnPaths.length; j++) {
            rbtnPaths[j] = new JRadioButton(cycleComputer.readCompleteCyclesFromFile(j));
            final JRadioButton jRadioButton = rbtnPaths[j];
            jRadioButton.addMouseListener(new MouseAdapter() {

                // Same manual radio behaviour as in mnuDisplayAffectedVars: select the pressed
                // button, show its affected variables, deselect the others.
                public void mousePressed(MouseEvent me) {
                    jRadioButton.setSelected(true);
                    for (int i = 0; i < ccLength; i++) {
                        if (rbtnPaths[i] == jRadioButton) {
                            String pathString = cycleComputer.calculateAffectedVariablesForCrosspointCycle(rbtnPaths[i].getText());
                            System.out.println("Computed  the affected variables for selection " + i);
                            ta.setText(pathString);
                            ta.repaint();
                            ta.updateUI();
                        }
                        if (rbtnPaths[i] != null && rbtnPaths[i] != jRadioButton) {
                            // deselect the other buttons
                            rbtnPaths[i].setSelected(false);
                        }
                    }
                }
            });
            choicePanel.add(rbtnPaths[j]);
        }
        choicePanel.repaint();
        choicePanel.updateUI();
    }

    /** Computes the cycles of state 34 with the tree approach. */
    private void mnuCompCyclesTree() {
        if (stateSpace != null) {
            Date d = new Date();
            System.out.println(d);
            System.out.println("Cycle computation started...");
            stateSpace.getState(34).calculateCyclesT();
            infoToUser("Computed all cycles for state 1 ...");
            Date d1 = new Date();
            System.out.println(d1);
            System.out.println("Cycle computation ended...");
        } else {
            infoToUser("No statespace loaded yet ...");
        }

    }

    /** Returns the main frame of the application. */
    public JFrame getMainFrame() {
        return mainFrame;
    }

    /** Returns the state space. */
    public StateSpace getStateSpace() {
        return stateSpace;
    }

    /** Returns the current NCES model. */
    public NCES getNCES() {
        return nces;
    }

    /** Returns the internal-frame NCES canvas. */
    public JDesktopPane getNCESCanvas() {
        return ncesCanvas;
    }

    /** Returns the Reachability Graph Canvas. */
    public DrawArea getRGCanvas() {
        return rgCanvas;
    }

    /** Sets the specified NCES model as the current model and displays its
     * structure on the screen. */
    public void setNCES(NCES nces) {
        nces.addAdditionalArcs(nces);

        this.nces = nces;
        displayNCESCanvas();
        notifyObservers(Event.NEW_NCES);
    }

    /** Displays the structure of the current NCES model. */
    private void displayNCESCanvas() {
        nces.computeInitialMarking();
        internalFrames = new Vector();
        // The model itself is the tree root; selecting nodes below it goes through
        // elemTreeSelection.
        DefaultTreeModel etModel = new DefaultTreeModel(this.nces);
        elemTree.setModel(etModel);
        elemTree.revalidate();
        elemTree.addTreeSelectionListener(new TreeSelectionListener() {

            public void valueChanged(TreeSelectionEvent tse) {
                elemTreeSelection(tse);
            }
        });
        ncesCanvas.revalidate();

        // The frame list was just replaced with an empty one, so createInternalFrame always builds
        // a fresh frame here rather than reusing one.
        InternalFrame f = createInternalFrame(nces);
        ncesCanvas.add(f);
        f.show();
        f.getDrawArea().update();
        try {
            f.setMaximum(true);
            f.setLayer(0);
        } catch (PropertyVetoException e) {
            System.out.println("Exception while maximizing internal frame: " +
                    e.getMessage());
        }
    }

    /** Returns the current Bounds process of the tool. */
    public Bounds getBounds() {
        return bounds;
    }

    /** Sets the Bounds process. */
    public void setBounds(Bounds bounds) {
        if (this.bounds == bounds) {
            return;
        }

        this.bounds = bounds;
        if (bounds != null) {
            // The new Bounds gets a back reference and this analyzer as observer. A previous
            // Bounds keeps its registration, but update ignores its events because it compares
            // against the current getBounds().
            bounds.setNcesAnalyzer(this);
            bounds.addObserver(this);
        }
    }

    /** Returns the RGWalker of the tool. */
    public RGWalker getRGWalker() {
        return rgWalker;
    }

    /**
     * Dispatches every menu item and the "?" button by source identity; each branch either opens a
     * tool window or calls the matching method.
     */
    public void actionPerformed(ActionEvent ae) {
        Object src = ae.getSource();

        if (src == mnuSimulator) {
            Simulator s = Simulator.getInstance(true);
            s.setSize(640, 480);
            s.setVisible(true);
            // and let's feed the current model to it
            if (nces != null) {
                nces.setExhaustiveTreeMode(true);
                s.getAnimator().getAnimationRules().setSourceModel(nces);
            }
        } else if (src == mnuTimeDiagram) {
            timeDiagram.setVisible(true);
        } else if (src == mnuComputeMarkings) {
            mnuComputeMarkings();
        } else if (src == mnuLoadNCES) {
            mnuLoadNCES();
        } else if (src == mnuLoadARCFile) {
            mnuLoadARCFile();
        } else if (src == mnuComputeMaximal) {
            computeStateSpace(ComputationMode.MAXIMAL);
        } else if (src == mnuComputeCombined) {
            computeStateSpace(ComputationMode.INTERLEAVING_MAX);
        } else if (src == mnuComputeInterleaving) {
            computeStateSpace(ComputationMode.INTERLEAVING);
        } else if (src == mnuCallRGWalker) {
            callRGWalker();
        } else if (src == mnuStopRGWalker) {
            // Stopping is only requested while a walker exists and is still running.
            if (rgWalker != null) {
                if (!rgWalker.isStopped()) {
                    rgWalker.stop();
                }
            }
        }else if(src==mnuCompCyclesTree){
            mnuCompCyclesTree();
        } else if(src==mnuComputeCyclesForOneState){
            mnuComputeCyclesForOneState();
        } else if (src == mnuBoundedAnalysis) {
            startBoundedAnalysis();
        } else if (src == mnuHybridAnalysis) {
            hybridAnalyzer.setVisible(true);
        } else if (src == mnuGUHAModels) {
            new Hypotheses(this);
        } else if (src == mnuInvokeMMC) {
            // Each choice opens a fresh MC_GUI; the CTL variant also receives the current state
            // space before its formula window opens.
            MC_GUI mmc = new MC_GUI(false);
            System.out.println("Invoking MMC...");
            mmc.setVisible(true);
        } else if (src == mnuCheckCTL) {
            MC_GUI mmc = new MC_GUI(false);
            mmc.setStateSpace(stateSpace);
            System.out.println("Opening the Formulae GUI...");
            mmc.showFormulaGUI();
        } else if (src == mnuContentHelp) {
            Help contentHelp = new Help(HELP_URL);
            contentHelp.setSize(640, 480);
            contentHelp.setVisible(true);
        } else if (src == mnuFindDeadlocks) {
            // The sentinel is written into the field so the check follows the normal formula path
            // and the field shows what was searched.
            tfFormula.setText(DEADLOCK_OPTION);
            checkFormula();
        } else if (src == mnuStructuralReasoner) {
            startSRFrame.showDataFrame();
        } else if (src == buttCheckFormula) {
            checkFormula();
        }
    }

    /**
     * Reacts to a finished Bounds run by installing its state space, and to a time-diagram
     * selection by selecting the same state here with scrolling.
     */
    public void update(Observable observable, Object arg) {
        if (observable == this.getBounds()) {
            if (arg == Bounds.Event.STATESPACE_BUILT) {
                setStateSpace(this.getBounds().getStateSpace());
            }
        } else if (observable == timeDiagram) {
            if (arg == TimeDiagram.Event.STATE_SELECTED) {
                setSelectedState(timeDiagram.getSelectedState());
            }
        }
    }

    /**
     * Evaluates the formula field and lists the matching states in the combo box. An empty field
     * does nothing and leaves the previous results in place.
     */
    private void checkFormula() {
        String text = tfFormula.getText();
        Vector results = null;
        if ("".equals(text)) {
            return;
        }
        if (text.equals(DEADLOCK_OPTION)) {
            results = findDeadlocks();
        } else {
            Formula formula = new Formula();
            try {
                // A syntax error shows a dialog and leaves both the field text and the previous
                // results unchanged.
                formula.parseFromString(text);
            } catch (SyntaxException e) {
                JOptionPane.showMessageDialog(mainFrame,
                        "The formula is not valid. Please check its syntax and try again.",
                        "Syntax error", JOptionPane.ERROR_MESSAGE);
                return;
            }

            // The field is rewritten with the parsed formula's own text form, so the user sees how
            // the input was read.
            tfFormula.setText(formula.toString());
            if (nces == null) {
                return;
            }

            // The static Bounds helper tests the formula against every state of the current space
            // using the current model.
            results = Bounds.getBoundedStates(nces, formula, stateSpace.getStates());

        }

        displayFormulaResults(results);

    }

    /**
     * Selects the chosen result in the graph. Only SELECTED events count, because the combo box
     * also fires DESELECTED for the previous item.
     */
    public void itemStateChanged(ItemEvent ie) {
        if (ie.getSource() == cbFoundStates) {
            if (ie.getStateChange() == ItemEvent.SELECTED) {
                Object item = cbFoundStates.getSelectedItem();
                // The "Found states:" header is a String, so choosing it is ignored.
                if (!(item instanceof State)) {
                    return;
                }
                setSelectedState((State) item);
            }
        }
    }

    /**
     * The header is added first. The first item added to an empty combo box becomes selected and
     * fires an event, and that event is ignored because the item is not a State; the results are
     * then added without changing the selection. Every element of results must be a State.
     */
    @SuppressWarnings(value = "unchecked")
    private void displayFormulaResults(Vector results) {
        cbFoundStates.removeAllItems();
        cbFoundStates.addItem("Found states:");
        System.out.println("States found: " + results.size());
        for (int i = 0, s = results.size(); i < s; i++) {
            cbFoundStates.addItem((State) results.get(i));
        }
    }

    /**
     * A deadlock is a state with no outgoing states. Each state's verdict is printed, and an empty
     * space returns an empty list.
     */
    private Vector<State> findDeadlocks() {
        // deadlock states are those without any outgoing states
        Vector deadlocks = new Vector();
        Vector stateSpaceStates = stateSpace.getStates();
        System.out.println("Searching deadlocks from " + stateSpaceStates.size() + " states");
        for (int i = 0, s = stateSpaceStates.size(); i < s; i++) {
            State currentState = (State) stateSpaceStates.get(i);
            if (currentState.getOutgoingStates().isEmpty()) {
                deadlocks.add(currentState);
                System.out.println(currentState + " is a deadlock");
            } else {
                System.out.println(currentState + " is not a deadlock");
            }
        }
        return deadlocks;
    }

    /**
     * Stops any walker before showing the Bounds window.
     */
    public void startBoundedAnalysis() {
        if (rgWalker != null) {
            rgWalker.stop();
        }
        bounds.setVisible(true);
    }

    /**
     * Starts the walker from the selected state. It requires a selection and a non-empty state
     * space, and does nothing while a walker is already running.
     */
    public void callRGWalker() {
        if (getSelectedState() == null) {
            JOptionPane.showMessageDialog(mainFrame, "A state must first be selected before the Walker can be started.",
                    "No state selected", JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (rgWalker != null) {
            if (!rgWalker.isStopped()) {
                return;
            }
        }
        if (stateSpace != null) {
            if (stateSpace.getNumberOfStates() <= 0) {
                JOptionPane.showMessageDialog(mainFrame,
                        "A state space must be ready before the Reachability Graph Walker can be started.",
                        "Not enough data", JOptionPane.ERROR_MESSAGE);
                return;
            }
        }

        // A new walker is built for each start and started only when setInterval() returns true.
        rgWalker = new RGWalker(this);
        if (rgWalker.setInterval()) {
            rgWalker.start();
        }

    }

    /**
     * Installs an empty state space (which clears the drawing), drops the CycleComputer and tells
     * observers that no state space exists.
     */
    public void reset() {
        setStateSpace(new StateSpace());
        cycleComputer = null;
        notifyObservers(Event.NO_STATESPACE);
    }

    public void computeStateSpace() {
        computeStateSpace(ComputationMode.MAXIMAL);
    }

    /**
     * Builds a state space from the current model in the given mode on a background thread. reset
     * runs first, so the old space disappears while the new one is computed.
     */
    @SuppressWarnings(value = "unchecked")
    public void computeStateSpace(ComputationMode computationMode) {
        if (getNCES() == null) {
            return;
        }
        // The model's places are set back to the initial marking before the constructor receives
        // the model.
        getNCES().setAllPlaces(getNCES().getInitialMarking());
        reset();

        // create the state space constructor
        final StateSpaceConstructor constructor = new StateSpaceConstructor(getNCES());
        constructor.setComputationMode(computationMode);
        TaskMonitor constructorMonitor = new TaskMonitor(mainFrame, constructor);

        // The monitor is started on the event thread and stopped in done on both the failure and
        // the success paths.
        constructorMonitor.start();

        new SwingWorker<StateSpace, Integer>() {

            protected StateSpace doInBackground() {
                return constructor.computeStateSpace();
            }

            protected void done() {
                try {
                    // If the computation fails, the user is told and the empty space set
                    // by reset remains.
                    setStateSpace(get());
                } catch (Exception e) {
                    constructorMonitor.stop();
                    JOptionPane.showMessageDialog(mainFrame, "The state space could not be constructed: " + e.getMessage(),
                            "Construction failed", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                constructorMonitor.stop();
                // parsed is cleared so updateNCESCanvas takes markings from the constructed states
                // rather than from an earlier ARC parse.
                parsed = false;
                notifyObservers(Event.STATESPACE_CONSTRUCTED);
            }
        }.execute();

    }

    /**
     * The order matters: coordinates must be initialised before setStateSpaceDisplay reads each
     * state's position and size to size the canvas.
     */
    private void prepareStateSpace() {
        stateSpace.completeInfoInStates();
        stateSpace.initializeIncidenceMatrix(nces);
        stateSpace.initializeStateCoordinates();
        infoToUser("computations for state space ...done ");
        setStateSpaceDisplay(stateSpace);
    }

    /** Returns the state at the specified (x,y) coordinates in the
     * Reachability Graph canvas or null if the coordinates are not inside any
     * state.
     *
     * @param x The x-coordinate at screen.
     * @param y The y-coordinate at screen.
     * @return State at clicked coordinates or null if not inside a state.
     */
    private State findStateAt(int x, int y) {
        // The canvas only ever holds a StateSpace or null, so the cast holds; with no space drawn,
        // nothing is found.
        StateSpace s = (StateSpace) rgCanvas.getDrawable();

        if (s == null) {
            return null;
        }


        Vector stateSpaceStates = s.getStates();
        State clickedState = null;
        // Transform to absolute coordinates
        int clickedX = s.getX() + x;
        int clickedY = s.getY() + y;

        // Search if clicked point is in any of the existing states

        for (int v = 0, ssSize = stateSpaceStates.size(); v < ssSize; v++) {
            State state = (State) stateSpaceStates.get(v);

            if (state.hasXY(clickedX, clickedY)) {
                clickedState = state;
                break;
            }
        }

        return clickedState;
    }

    /** Sets the specified state as the currently selected one. If the new
     * selected state is not visible in the view, the view is centered on it.
     *
     * @param state The new state to select; null is ignored.
     */
    void setSelectedState(State state) {
        setSelectedState(state, true);
    }

    /** Sets the specified state as the currently selected one. If the new
     * selected state is not visible in the view and specified
     * <code>scrollToState</code> is true, the view is centered on the new
     * state.
     *
     * @param selectedState The new state to select; null is ignored.
     * @param scrollToState If true, scroll the new state to view if necessary.
     */
    private void setSelectedState(State selectedState, boolean scrollToState) {
        Rectangle viewRect = rgPane.getViewport().getViewRect();

        // set 'selected' to true (and scroll to view if necessary) for the selected state
        // only, set false for the rest
        Vector stateSpaceStates = stateSpace.getStates();

        if (selectedState != null && this.selectedState != selectedState) {
            for (int i = 0, s = stateSpaceStates.size(); i < s; i++) {
                State currentState = (State) stateSpaceStates.get(i);
                // States are matched with equals, and the parameter is replaced by the matching
                // instance of the current space, so a state passed in by the time diagram or the
                // browser maps onto the drawn object.
                if (currentState.equals(selectedState)) {
                    selectedState = currentState;
                    currentState.setSelected(true);
                } else {
                    currentState.setSelected(false);
                }
                // Each state is redrawn at once on the canvas graphics so its selected flag shows
                // before the full update.
                currentState.draw(rgCanvas.getGraphics());
            }
            this.selectedState = selectedState;
            rgCanvas.update();
            // if necessary, scroll to view
            if (scrollToState
                    && (viewRect.x > selectedState.getX()
                    || viewRect.x + viewRect.width <
                    selectedState.getX() + selectedState.getWidth()
                    || viewRect.y > selectedState.getY()
                    || viewRect.y + viewRect.getHeight() <
                    selectedState.getY() + selectedState.getHeight())) {
                centerViewOnState(this.selectedState);
            }
            // The model view and the observers are updated only after the selection and the scroll
            // are done.
            updateNCESCanvas(selectedState);
            notifyObservers(Event.STATE_SELECTED);
        }
    }

    @SuppressWarnings(value = "unchecked")
    private void goToState() {
        Vector states = stateSpace.getStates();
        Object[] selectionValues = new Object[states.size()];
        states.copyInto(selectionValues);
        Object goToState =
                JOptionPane.showInputDialog(mainFrame, "Select the state to go to:",
                "Select state", JOptionPane.PLAIN_MESSAGE, null,
                selectionValues, getSelectedState());
        // A cancelled dialog returns null, which ends the method.
        if (goToState == null) {
            return;
        }

        setSelectedState((State) goToState);
        centerViewOnState((State) goToState);
    }

    /** Centers the view of the Reachability Graph on a given state. */
    private void centerViewOnState(State state) {
        // if the state space is not drawn, no state can be viewed
        if (!rgCanvas.getDrawStatus()) {
            return;
        }

        JViewport jViewport = rgPane.getViewport();
        Rectangle viewRect = jViewport.getViewRect();
        int canvasY =
                state.getY();

        // For example, a state at x=500 and 40 wide in a 400-wide view gives 500-180=320; a state
        // at x=100 would give -80, which is clamped to 0.
        int canvasX = Math.max(0, state.getX() -
                (int) (viewRect.getWidth() - state.getWidth()) / 2);

        jViewport.setViewPosition(new Point(canvasX, canvasY));

    }

    /** Returns the state that is currently selected. If there is no selected
     * state, null is returned.
     *
     * @return The selected state (having 'selected' == true) or null is there
     *         is none.
     */
    private State findSelectedState() {
        // Scans the states for the first one whose selected flag is set, returning null if none
        // is; getSelectedState instead returns the remembered field.
        Vector stateSpaceStates = stateSpace.getStates();
        State selected = null;

        for (int v = 0, ssSize = stateSpaceStates.size(); v < ssSize; v++) {
            State state = (State) stateSpaceStates.get(v);
            if (!state.getSelected()) {
                continue;
            }
            selected = state;
            break;
        }

        return selected;
    }

    /** Returns the currently selected state or null if there is no selected
     * state.
     *
     * @return The selected state or null if none.
     */
    public State getSelectedState() {
        return selectedState;
    }

    /** Takes one step forward or backwards in the Reachability Graph according
     * to the selected state. If no states are selected, no step is taken.
     *
     * @param forward If true, the step is taken forward. If false, the step
     *                is taken backwards.
     */
    private void takeStep(boolean forward) {

        // A step is taken only while no walker is running. A temporary walker with the current
        // space searches one state forward or backward from the selection, and the running walker
        // object is left alone.
        if (rgWalker == null || rgWalker.isStopped()) {
            State selected = getSelectedState();

            if (selected == null) {
                return;
            }

            RGWalker walker = new RGWalker(this);

            walker.setStateSpace(stateSpace);
            if (forward) {
                walker.searchForNextWalkState(selected);
            } else {
                walker.searchForPastWalkState(selected);
            }
        }
    }

    /**
     * Observers must not register or unregister during update, because notifyObservers iterates
     * the same Vector with an iterator.
     */
    public void addObserver(Observer observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void deleteObserver(Observer observer) {
        observers.remove(observer);
    }

    public void notifyObservers(Object event) {
        for (Observer observer : observers) {
            observer.update(this, event);
        }
    }

    class ViewportChangeListener implements ChangeListener {

        /**
         * Runs on every scroll or resize of the graph viewport: the new position goes into the
         * state space and the canvas redraws.
         */
        public void stateChanged(ChangeEvent ce) {
            JViewport viewport = (JViewport) ce.getSource();
            if (!stateSpace.equals(null)) {
                stateSpace.setViewportCoordinates(viewport);
            }
            rgCanvas.update();
        }
    }

    // Mouse listener for the Reachability Graph canvas

    class StateCanvasListener extends MouseInputAdapter {

        /**
         * Position of the dragged state at press time; each drag moves the state relative to it.
         */
        private int x;
        private int y;
        private DrawArea da;

        public StateCanvasListener(DrawArea da) {
            this.da = da;
        }

        /**
         * Any click gives the canvas keyboard focus.
         */
        public void mouseClicked(MouseEvent me) {

            da.requestFocusInWindow();
        }

        /**
         * A drag moves the pressed state only while a state space is drawn. The new position is
         * start minus (press point minus current point): pressing at (100,50) on a state at
         * (90,40) and dragging to (130,45) moves it to (120,35).
         */
        public void mouseDragged(MouseEvent me) {
            if (da.getDrawable() instanceof StateSpace) {
                if (da.getDrawStatus() && draggedState != null) {
                    int offsetX = mousePressedX - me.getX();
                    int offsetY = mousePressedY - me.getY();
                    draggedState.moveXY(x - offsetX, y - offsetY);

                    // adjust canvas dimensions if necessary
                    int newCanvasWidth = stateSpace.getWidth();
                    int newCanvasHeight = stateSpace.getHeight();

                    // When the state passes the right or bottom edge, that dimension grows to the
                    // state's position plus twice its size. For example, a canvas width of 800
                    // with a 40-wide state at x=810 becomes 890.
                    if (draggedState.getX() > stateSpace.getWidth()) {
                        newCanvasWidth = draggedState.getX() + 2 * draggedState.getWidth();
                        stateSpace.setWidth(newCanvasWidth);
                    }

                    if (draggedState.getY() > stateSpace.getHeight()) {
                        newCanvasHeight = draggedState.getY() + 2 * draggedState.getHeight();
                        stateSpace.setHeight(newCanvasHeight);
                    }

                    da.setPreferredSize(new Dimension(newCanvasWidth, newCanvasHeight));
                    da.update();
                }
            }
        }

        /**
         * With drawing on, any button selects the state under the cursor without scrolling and
         * records the press point; a press on empty canvas leaves the old selection.
         */
        public void mousePressed(MouseEvent me) {
            if (da.getDrawStatus()) {
                State clickedState = findStateAt(me.getX(), me.getY());

                setSelectedState(clickedState, false);
                draggedState = clickedState;
                mousePressedX = me.getX();
                mousePressedY = me.getY();

                // Only a left press on a state records its start position for dragging.
                if (me.getButton() == MouseEvent.BUTTON1) {
                    if (rgCanvas.getDrawable() instanceof StateSpace) {
                        if (clickedState != null) {
                            // remember the start position for dragging
                            x = draggedState.getX();
                            y = draggedState.getY();
                        }
                    }
                }
            }

            // A right press cancels dragging and opens the popup, even when drawing is off.
            if (me.getButton() == MouseEvent.BUTTON3) {
                draggedState = null;
                // show popup menu
                new RGPopupMenu(me);
            }
        }

        /**
         * A left release over a state shows that state's marking in the model view, or redirects a
         * running walker to continue from the dragged state.
         */
        public void mouseReleased(MouseEvent me) {

            if (me.getButton() == MouseEvent.BUTTON1 && da.getDrawStatus()) {

                if (rgCanvas.getDrawable() instanceof StateSpace) {
                    // This local variable shadows the field and uses the space currently on the
                    // canvas; the release point is tested after the origin shift, as in
                    // findStateAt.
                    StateSpace stateSpace = (StateSpace) rgCanvas.getDrawable();
                    int stSpLen = stateSpace.getStates().size();
                    for (int state = 0; state < stSpLen; state++) {
                        State st = stateSpace.getStates().get(state);
                        if (st.hasXY(stateSpace.getX() + me.getX(),
                                stateSpace.getY() + me.getY())) {
                            // Read as (walker present and stopped) or no walker, so the marking is
                            // shown only while no walker is running.
                            if (rgWalker != null && rgWalker.isStopped() || rgWalker == null) {
                                try {
                                    updateNCESCanvas(st);
                                } catch (Exception e) {
                                    System.out.println("Exception in mouseReleased " + e.getMessage());
                                }
                            }
                            // if the walker is running, restart it from the dragged state
                            if (rgWalker != null && !rgWalker.isStopped()) {
                                rgWalker.stop();
                                // Waits in 200 ms sleeps until the walker reports stopped; the
                                // loop blocks the event thread while it waits.
                                while (!rgWalker.isStopped()) {
                                    try {
                                        Thread.sleep(200);
                                    } catch (Exception e) {
                                    }
                                }
                                rgWalker.setNextWalkState(draggedState);
                                rgWalker.start();
                            }
                        }

                    }
                }
                rgCanvas.update();
            }
        }
    }

    // Popup menu for the Reachability Graph canvas

    class RGPopupMenu implements ActionListener, ItemListener {

        /**
         * Built anew on every right press, so each menu has fresh item listeners and captures the
         * state under that click.
         */
        private JPopupMenu popup;
        private JMenuItem mnuStart = new JMenuItem("Start");
        private JMenuItem mnuStop = new JMenuItem("Stop");
        private JMenuItem mnuStepFwd = new JMenuItem("Step forward");
        private JMenuItem mnuStepBwd = new JMenuItem("Step backwards");
        private JMenuItem mnuGoToState = new JMenuItem("Go to state...");
        private JMenuItem mnuStateBrsr = new JMenuItem("State Browser");
        private JCheckBoxMenuItem mnuDraw =
                new JCheckBoxMenuItem("Draw state space");
        private State clickedState;

        RGPopupMenu(MouseEvent me) {
            // pop up the menu only when the canvas has something to draw
            if (rgCanvas.getDrawable() == null) {
                // With no space on the canvas, no menu opens.
                return;
            }

            clickedState = findStateAt(me.getX(), me.getY());
            // With drawing off no state is visible, so the click position is discarded and the
            // State Browser later asks for a start state.
            if (!rgCanvas.getDrawStatus()) {
                clickedState = null;
            }
            initializePopupMenu();
            popup.show(rgCanvas, me.getX(), me.getY());
        }

        private void initializePopupMenu() {
            popup = new JPopupMenu();
            popup.add(mnuStart);
            popup.add(mnuStop);
            popup.add(mnuStepFwd);
            popup.add(mnuStepBwd);
            popup.add(mnuGoToState);
            popup.add(mnuStateBrsr);
            mnuStart.addActionListener(this);
            mnuStop.addActionListener(this);
            mnuStepFwd.addActionListener(this);
            mnuStepBwd.addActionListener(this);
            mnuGoToState.addActionListener(this);
            mnuStateBrsr.addActionListener(this);
            popup.addSeparator();
            popup.add(mnuDraw);
            // The checkbox is set before its listener is added, so setting its initial value does
            // not trigger a change.
            mnuDraw.setState(rgCanvas.getDrawStatus());
            mnuDraw.addItemListener(this);
        }

        public void actionPerformed(ActionEvent ae) {
            Object src = ae.getSource();

            if (src == mnuStart) {
                callRGWalker();
            } else if (src == mnuStop) {
                if (rgWalker != null) {
                    if (!rgWalker.isStopped()) {
                        rgWalker.stop();
                    }
                }
            } else if (src == mnuStepFwd) {
                takeStep(true);
            } else if (src == mnuStepBwd) {
                takeStep(false);
            } else if (src == mnuGoToState) {
                goToState();
            } else if (src == mnuStateBrsr) {
                // A null clickedState makes the browser open its start-state chooser first.
                stateBrowser.browseFromState(clickedState);
            }
        }

        public void itemStateChanged(ItemEvent ie) {
            if (ie.getSource() == mnuDraw) {
                rgCanvas.setDrawStatus(ie.getStateChange() == ItemEvent.SELECTED);
            }
        }
    }

    // Mouse listener for the internal-frame NCES canvas

    class NCESMouseListener extends MouseAdapter implements ActionListener {

        /**
         * One listener per model frame; its popup items are created once and reused, and the
         * hide/show text is renamed for each module.
         */
        private JMenuItem mnuHideShow = new JMenuItem();
        private JMenuItem mnuShowHideArcs =
                new JMenuItem("Show/Hide condition and event arcs");
        private JMenuItem mnuGoToModule = new JMenuItem("Go to module...");
        private DrawArea area;
        private JScrollPane scrollPane;
        private NCES module;

        NCESMouseListener(DrawArea da, JScrollPane scrollPane) {
            area = da;
            this.scrollPane = scrollPane;
            initializePopup();
        }

        private void initializePopup() {
            mnuHideShow.addActionListener(this);
            mnuShowHideArcs.addActionListener(this);
            mnuGoToModule.addActionListener(this);
        }

        public void mousePressed(MouseEvent me) {
            if (me.getButton() == MouseEvent.BUTTON3) {
                // A right press records the module under the cursor; on empty space no popup
                // opens.
                module = area.getNCESModule(me.getX(), me.getY());
                if (module == null) {
                    return;
                }
                showPopupMenu(me);
            }
        }

        private void showPopupMenu(MouseEvent me) {
            String hideShowMessage = "Hide/Show content (" + module.getName() +
                    ")";
            JPopupMenu popup = new JPopupMenu();
            mnuHideShow.setText(hideShowMessage);
            popup.add(mnuHideShow);
            popup.add(mnuShowHideArcs);
            // "Go to module..." is offered only for modules that contain internal modules.
            if (module.hasInternalModules()) {
                popup.add(mnuGoToModule);
            }
            popup.show(area, me.getX(), me.getY());
        }

        public void actionPerformed(ActionEvent ae) {
            Object src = ae.getSource();

            if (ae.getSource() == mnuHideShow) {
                // Both toggles flip the module's own flag and redraw the area, so the change shows
                // at once.
                module.setDrawInterface(!module.isDrawInterface());
                area.update();
            } else if (ae.getSource() == mnuShowHideArcs) {
                module.showArcs(!module.isShowArcs());
                area.update();
            } else if (ae.getSource() == mnuGoToModule) {
                MovidaGen.goToNCESModule(mainFrame, module, area, scrollPane);
            }
        }
    }

    // 'State Browser' tool

    class StateBrowser extends JFrame {

        /**
         * Separate window showing the cluster of states and transitions around a centre state;
         * closing it only hides it.
         */
        private DrawArea canvas;
        private JScrollPane canvasPane;
        private JViewport viewport;
        private RGTransitionDialog transitionInfo = new RGTransitionDialog();
        private StartStateChooser startChooser = new StartStateChooser();
        private StateCluster stateCluster = new StateCluster();

        public StateBrowser() {
            initializeComponents();
            setTitle("State Browser");
            setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
            pack();
        }

        private void initializeComponents() {
            final int verticalScroll = JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED;
            final int horizontalScroll = JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED;

            canvas = new DrawArea() {

                // Returning null for the location keeps Swing's default tooltip placement.
                @Override
                public Point getToolTipLocation(MouseEvent me) {
                    return null;
                }

                // Together these make the tooltip the number of the state under the cursor and
                // show no tooltip elsewhere; registering with ToolTipManager is needed because no
                // tooltip text is ever set.
                @Override
                public String getToolTipText() {
                    return null;
                }

                @Override
                public String getToolTipText(MouseEvent me) {
                    String toolTip = getToolTipText();
                    State state = stateCluster.findStateInCoordinates(me.getX(),
                            me.getY());
                    if (state != null) {
                        toolTip = Integer.toString(state.getStateNo());
                    }
                    return toolTip;
                }
            };
            ToolTipManager.sharedInstance().registerComponent(canvas);
            canvas.addMouseListener(new BrowserMouseListener());
            canvas.addMouseListener(new BrowserPopupMenuListener());
            canvas.setDrawable(stateCluster);
            canvasPane = new JScrollPane(canvas, verticalScroll, horizontalScroll);
            canvasPane.setPreferredSize(new Dimension(200, 200));
            viewport = canvasPane.getViewport();
            add("Center", canvasPane);
        }

        /**
         * Hiding the browser also hides its transition info window.
         */
        public void setVisible(boolean visible) {
            super.setVisible(visible);
            if (!visible) {
                transitionInfo.setVisible(false);
            }
        }

        /** Let the user browse the graph beginning from the specified state.
         * If the state is null, let the user select a state to start from.
         *
         * @param state The state to start browsing from or null.
         */
        public void browseFromState(State state) {
            // Select the state to center browsing to, unless it is defined
            if (state == null) {
                state = startChooser.getStartState();
            }
            if (state == null) {
                return;
            }

            setCenterState(state);

            setVisible(true);
        }

        /** Set the specified state as the 'center state' of the browser.
         * Shows the cluster of states and transitions related to the state.
         *
         * @param state The center state of the browser.
         */
        public void setCenterState(State state) {
            // setSelectedState skips a state that is already selected, so the model view is
            // refreshed here directly to cover re-centring on the same state.
            stateCluster.setCenterState(state);
            canvas.update();
            setSelectedState(state);
            updateNCESCanvas(state);
            centerOnCenterState();
        }

        /** Centers the view of the state browser on the center state of the
         * state cluster.
         */
        public void centerOnCenterState() {
            // The frame is resized first so the viewport extent used below matches the new window
            // size.
            resizeToFitCluster();

            Dimension viewSize = canvasPane.getViewport().getExtentSize();
            fi.dalviria.pe.movida.Dimension clusterDim = stateCluster.getDimension();
            int viewWidth = (int) viewSize.getWidth();
            int viewHeight = (int) viewSize.getHeight();
            int clusterWidth = clusterDim.getX();
            int clusterHeight = clusterDim.getY();

            // The view is placed so the cluster's middle meets the view's middle. For example, a
            // cluster 600 wide in a 400-wide view gives viewX=100.
            int viewX = clusterWidth / 2 - viewWidth / 2;
            int viewY = clusterHeight / 2 - viewHeight / 2;

            Point viewPosition = new Point(viewX, viewY);
            canvasPane.getViewport().setViewPosition(viewPosition);
        }

        /** Resize the visible size of the browser to fit the cluster of
         * states and transitions.
         */
        public void resizeToFitCluster() {
            // Grows the browser to fit the cluster but never shrinks it; a cluster larger than the
            // maximum size less the margins maximises the frame instead.
            fi.dalviria.pe.movida.Dimension clusterDim = stateCluster.getDimension();

            Dimension clusterSize = new Dimension(clusterDim.getX(),
                    clusterDim.getY());
            Dimension userMaxSize = getMaximumSize();

            // Make sure frame is not too large for the screen
            int sizeReduce = 40;
            // With sizeReduce=40 the limit is 60 pixels narrower and 120 pixels shorter than
            // getMaximumSize().
            userMaxSize.setSize((int) userMaxSize.getWidth() - sizeReduce * 3 / 2,
                    (int) userMaxSize.getHeight() - sizeReduce * 3);
            if (userMaxSize.getWidth() < clusterSize.getWidth()
                    || userMaxSize.getHeight() < clusterSize.getHeight()) {
                setExtendedState(JFrame.MAXIMIZED_BOTH);
            } else if (clusterSize.getWidth() > getSize().getWidth()
                    || clusterSize.getHeight() > getSize().getHeight()) {
                setSize(clusterSize);
                canvasPane.setSize(clusterSize);
            }
            // A resize event is sent by hand so component listeners lay the browser out for its
            // new size.
            dispatchEvent(new ComponentEvent(this, ComponentEvent.COMPONENT_RESIZED));
        }

        /**
         * Renders the whole drawable, not just the visible part, into an image and saves it as
         * PNG; all messages go to the main window's text area.
         */
        private void saveAsPNG() {
            final String extension = "png";
            String errorMessage = "";
            Drawable d = canvas.getDrawable();
            int w = d.getDimension().getX();
            int h = d.getDimension().getY();
            BufferedImage bi = null;
            final JFileChooser fc = new JFileChooser();
            FileFilter newFilter = new FileFilter();
            File outputFile = null;
            newFilter.addExtension(extension);
            fc.setFileFilter(newFilter);
            infoToUser("Image size: " + w + " x " + h);

            try {
                // The image is allocated before the file dialog, so a size that runs out of memory
                // is reported without asking for a file; TYPE_USHORT_555_RGB stores 5 bits per
                // colour channel.
                bi = new BufferedImage(w, h, BufferedImage.TYPE_USHORT_555_RGB);

            } catch (OutOfMemoryError e) {

                infoToUser("Image too large."
                        + " Not enough memory to handle the image."
                        + " Image is not saved");
                return;
            }

            //Show the file save dialog
            if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
                // Get the chosen file
                File file = fc.getSelectedFile();
                String fileName = file.getName();
                String extension_with_period =
                        "." + extension;
                // ".png" is added only when the name has no period at all. For example, "graph"
                // becomes "graph.png", but "graph.v2" is written unchanged.
                if (fileName.indexOf(".") == -1) { // if no period found

                    String path = file.getPath();
                    String filewithExtension = path + "." + extension;
                    file = new File(filewithExtension);
                }
                // Create an image for saving
                Graphics graphics = bi.getGraphics();

                // Draw the view in the image
                graphics.setColor(Color.white);
                // The white fill gives the image a background; the drawable then draws itself at
                // the origin in black.
                graphics.fillRect(0, 0, w, h);
                graphics.setColor(Color.black);

                d.draw(graphics, 0, 0);

                graphics.dispose();


                // save the image

                try {
                    ImageIO.write(bi, extension, file);

                    infoToUser("File " + file.getPath() + " saved succesfully.");
                } catch (IOException e) {
                    infoToUser("File saving failed.");
                }
            } else {
                infoToUser("Image saving cancelled.");
            }
        }

        /** This method displays information about a transition from a state to
         * another state. The clicked point is used to search for an outgoing
         * transition in RGTransitionDrawInfo.
         *
         * @param clickedX x-coordinate in DrawArea for a click when searching
         *        for a state transition (an outgoing arc of the center state).
         * @param clickedY y-coordinate in DrawArea for a click when searching
         *        for a state transition (an outgoing arc of the center state).
         */
        private void displayTransitionInfo(int clickedX, int clickedY) {
            // Opens the info window only when the clicked point lies on a transition of the
            // cluster.
            RGTransition transition =
                    stateCluster.findTransitionInCoordinates(clickedX, clickedY);
            if (transition == null) {
                return;
            }
            transitionInfo.setTransition(transition);
            transitionInfo.setVisible(true);
        }

        /** Mouse listener for the state browser canvas.
         *
         */
        class BrowserMouseListener extends MouseAdapter {

            /**
             * A left double click shows transition info; a single left click re-centres on the
             * state under the cursor. The first click of a double click also arrives with count 1,
             * so it re-centres first.
             */
            public void mouseClicked(MouseEvent me) {
                boolean doubleClick = me.getClickCount() == 2;

                if (me.getButton() == MouseEvent.BUTTON1 && doubleClick) { // doubleclick
                    displayTransitionInfo(me.getX(), me.getY());
                } else if (me.getButton() == MouseEvent.BUTTON1 && !doubleClick) { // single clicked

                    State state = stateCluster.findStateInCoordinates(me.getX(), me.getY());
                    if (state == null) {
                        return;
                    }
                    setCenterState(state);
                }
            }
        }

        /** Popup menu listener for the state browser canvas. */
        class BrowserPopupMenuListener extends MouseAdapter implements ActionListener {

            /** The popup menu. */
            private JPopupMenu menu;
            private JMenuItem mnuShowIC;
            private JMenuItem mnuShowOG;
            private JMenuItem mnuShowAll;
            private JMenuItem mnuSavePNG;

            public void mousePressed(MouseEvent me) {
                checkIfPopupMenuTrigger(me);
            }

            public void mouserReleased(MouseEvent me) {
                checkIfPopupMenuTrigger(me);
            }

            /**
             * Any right press rebuilds the whole menu with fresh items.
             */
            private void checkIfPopupMenuTrigger(MouseEvent me) {
                if (me.getButton() != MouseEvent.BUTTON3) {
                    return;
                }
                menu = new JPopupMenu();

                mnuShowIC = new JMenuItem("Show incoming transitions");
                mnuShowIC.addActionListener(this);
                menu.add(mnuShowIC);

                mnuShowOG = new JMenuItem("Show outgoing transitions");
                mnuShowOG.addActionListener(this);
                menu.add(mnuShowOG);

                mnuShowAll = new JMenuItem("Show all state transitions");
                mnuShowAll.addActionListener(this);
                menu.add(mnuShowAll);

                menu.addSeparator();

                mnuSavePNG = new JMenuItem("Save as png file");
                mnuSavePNG.addActionListener(this);
                menu.add(mnuSavePNG);

                menu.show(StateBrowser.this, me.getX(), me.getY());
            }

            /**
             * Every choice, including saving, ends with a redraw so a new draw mode shows at once.
             */
            public void actionPerformed(ActionEvent ae) {
                Object src = ae.getSource();
                if (src == mnuShowIC) {
                    stateCluster.setDrawMode(StateCluster.DrawMode.SHOW_INCOMING_ARCS);
                } else if (src == mnuShowOG) {
                    stateCluster.setDrawMode(StateCluster.DrawMode.SHOW_OUTGOING_ARCS);
                } else if (src == mnuShowAll) {
                    stateCluster.setDrawMode(StateCluster.DrawMode.SHOW_ALL_ARCS);
                } else if (src == mnuSavePNG) {
                    saveAsPNG();
                }
                canvas.update();
            }
        }

        // Dialog for selecting the start state

        class StartStateChooser extends JDialog implements ActionListener {

            /**
             * Modal chooser: the combo box lists state numbers, Select looks up the state by
             * number, and Cancel or closing leaves the result null.
             */
            private JButton selectButton = new JButton("Select");
            private JButton cancelButton = new JButton("Cancel");
            private JComboBox stateBox;
            private JDialog dialog;
            private State startState;

            StartStateChooser() {
                stateBox = new JComboBox();
                // The inner modal dialog owned by mainFrame is what the user sees, not this
                // JDialog itself.
                dialog = new JDialog(mainFrame, true);
                initializeComponents();
            }

            private void initializeComponents() {
                JLabel selectText = new JLabel(
                        "Select a state to browse the state space:");
                dialog.add("North", selectText);
                JPanel statePanel = new JPanel();
                statePanel.add(new JLabel("State number: "));
                statePanel.add(stateBox);
                dialog.add("Center", statePanel);
                JPanel buttonPanel = new JPanel();
                buttonPanel.add(selectButton);
                buttonPanel.add(cancelButton);
                dialog.add("South", buttonPanel);
                selectButton.addActionListener(this);
                cancelButton.addActionListener(this);
                dialog.pack();
                dialog.setTitle("Select a state");
            }

            /**
             * The list is refilled from the current space on every call, and the result is reset
             * to null before the modal dialog blocks until Select or Cancel hides it.
             */
            public State getStartState() {
                stateBox.removeAllItems();
                startState = null;
                for (State currentState : stateSpace.getStates()) {
                    stateBox.addItem(currentState.getStateNo());
                }
                dialog.setVisible(true);
                return startState;
            }

            // Takes the state chosen in the combo box
            private void selectState() {
                // The items are Integer state numbers, so the selected item is unboxed and looked
                // up in the current space.
                int stateNumber = (Integer) stateBox.getSelectedItem();
                startState = stateSpace.getState(stateNumber);
            }

            public void actionPerformed(ActionEvent ae) {
                Object source = ae.getSource();
                if (source == selectButton) {
                    selectState();
                    dialog.setVisible(false);
                } else if (source == cancelButton) {
                    dialog.setVisible(false);
                }
            }
        }

        /** Dialog for browsing NCES transitions from an RG transition. */
        class RGTransitionDialog extends JFrame implements ActionListener {

            /**
             * Frame listing the NCES transitions that one graph transition is made of.
             */
            JButton closeButton = new JButton("Close");
            JLabel text = new JLabel();
            TransitionTableModel tableModel = new TransitionTableModel();
            JTable transitionTable = new JTable(tableModel);

            RGTransitionDialog() {
                initializeDialog();
            }

            private void initializeDialog() {
                setTitle("RG Transition Info");
                this.add(text, BorderLayout.NORTH);
                this.add(transitionTable, BorderLayout.CENTER);
                transitionTable.setPreferredScrollableViewportSize(new Dimension(300, 100));
                JScrollPane centerScrollPane = new JScrollPane(transitionTable);
                String tableName = "Included NCES transitions:";
                int newPadding = 20;
                TitledBorder titleBorder =
                        BorderFactory.createTitledBorder(
                        BorderFactory.createEmptyBorder(newPadding, 0, 0, 0),
                        tableName, TitledBorder.LEFT, TitledBorder.BELOW_TOP);

                centerScrollPane.setBorder(titleBorder);
                this.add(centerScrollPane, BorderLayout.CENTER);
                JPanel buttonPane = new JPanel();
                buttonPane.add(closeButton);
                this.add(buttonPane, BorderLayout.SOUTH);
                closeButton.addActionListener(this);
                pack();
            }

            /** Setup the dialog to show the specific transition.
             *
             * @param transition The state transition to show.
             */
            public void setTransition(RGTransition transition) {
                // The label shows both state numbers as HTML. Each transition number is looked up
                // in the current model, and a number unknown to the model is logged and left out
                // of the table.
                Vector transitions = new Vector();
                String info = "<html>From state: " + transition.getFromState().getStateNo() +
                        "<br>" + "To state: " + transition.getToState().getStateNo() +
                        "</html>";
                text.setText(info);
                for (int i : transition.getRGTransitionsSet()) {
                    Transition t = nces.getTransition(i);
                    if (t != null) {
                        transitions.add(t);
                    } else {
                        logger.severe("No transition with number " + i);
                    }
                }
                tableModel.setData(transitions);
            }

            public void actionPerformed(ActionEvent ae) {
                Object source = ae.getSource();
                if (source == closeButton) {
                    setVisible(false);
                }
            }

            /**
             * Three columns: the transition's global number, the transition itself shown through
             * its toString, and its owner.
             */
            class TransitionTableModel extends AbstractTableModel {

                /** Column names for the transition table.  */
                private final String[] COLUMN_NAMES = {
                    "Global #", "Local #", "Module"
                };
                private Vector<Transition> transitions = new Vector<Transition>();

                public String getColumnName(int column) {
                    return COLUMN_NAMES[column];
                }

                public int getColumnCount() {
                    return COLUMN_NAMES.length;
                }

                public int getRowCount() {
                    return transitions.size();
                }

                public Object getValueAt(int row, int column) {
                    Transition transition = transitions.get(row);
                    switch (column) {
                        case 0:
                            // the global number
                            return transition.getNumberInFlatfile();
                        case 1:
                            return transition;
                        case 2:
                            return transition.getOwner();
                    }
                    return null;
                }

                /**
                 * Replaces the rows wholesale and tells the table to reload them.
                 */
                public void setData(Vector<Transition> data) {
                    transitions = data;
                    this.fireTableDataChanged();
                }
            }
        }
    }

    /** Enumeration of possible events in the analyzer. */
    enum Event {

        /**
         * Events sent to observers by identity; toString gives a readable label.
         */
        STATESPACE_CONSTRUCTED("constructed"),
        NO_STATESPACE("no statespace"),
        NEW_NCES("new NCES"),
        STATE_SELECTED("state selected");
        private String string;

        Event(String string) {
            this.string = string;
        }

        public String toString() {
            return string;
        }
    }

    // Panel for SR data

    class SRDataFrame extends JFrame implements ActionListener {

        /**
         * Frame for choosing places as properties for the Structural Reasoner, then saving the
         * network or opening it in the reasoner.
         */
        private JButton saveNWButton = new JButton("Save network");
        private JButton invokeSRButton = new JButton("Invoke SR");
        private JButton closeButton = new JButton("Close");
        private SRDataTableModel tableModel = new SRDataTableModel();

        SRDataFrame() {
            initializeComponents();
        }

        private void initializeComponents() {
            JTable table = new JTable(tableModel);
            JScrollPane scroller = new JScrollPane(table);
            TitledBorder tableBorder =
                    BorderFactory.createTitledBorder(
                    BorderFactory.createEmptyBorder(),
                    "Select properties:", TitledBorder.LEFT, TitledBorder.ABOVE_TOP);
            JPanel buttonPanel = new JPanel();

            // The visible area is six table rows high.
            table.setPreferredScrollableViewportSize(new Dimension(500,
                    6 * table.getRowHeight()));
            scroller.setBorder(tableBorder);
            add("Center", scroller);
            buttonPanel.add(saveNWButton);
            buttonPanel.add(invokeSRButton);
            buttonPanel.add(closeButton);
            saveNWButton.addActionListener(this);
            invokeSRButton.addActionListener(this);
            closeButton.addActionListener(this);
            saveNWButton.setToolTipText("Save network with selected properties");
            invokeSRButton.setToolTipText("Invoke Structural Reasoner");
            closeButton.setToolTipText("Hide this window");
            add("South", buttonPanel);
            setTitle("Data for Structural Reasoner");
            pack();
        }

        /**
         * Requires every state to have a marking. The table is rebuilt from the current model each
         * time, so earlier selections and markings are discarded.
         */
        public void showDataFrame() {
            if (!areMarkingsComputed()) {
                JOptionPane.showMessageDialog(getMainFrame(),
                        "You must compute the state markings before using this feature!",
                        "Markings are not yet computed",
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
            tableModel.populateTable(nces);
            this.setVisible(true);
        }

        /**
         * Builds a project from the state space and the selected properties in the background,
         * then hands it to saveSRProject; any failure is swallowed and nothing is saved.
         */
        private void createNWFromStateSpace() {
            final Vector properties = new Vector();
            final Vector conditions = new Vector();
            tableModel.getProperties(properties, conditions);
            final StateSpaceParser projectCreator = new StateSpaceParser();
            final TaskMonitor parserMonitor = new TaskMonitor(this, projectCreator);

            parserMonitor.start();

            new SwingWorker<Project, Void>() {

                protected Project doInBackground() {
                    logger.info("Creating project");
                    // Here the project is read through getParsedProject after parsing, rather than
                    // taken from the parse call.
                    projectCreator.parseStateSpace(stateSpace, properties, conditions);
                    logger.info("Project created");
                    return projectCreator.getParsedProject();
                }

                protected void done() {
                    Project savedProject = null;
                    parserMonitor.stop();
                    try {
                        savedProject = get();
                    } catch (Exception e) {
                    }
                    if (savedProject != null) {
                        saveSRProject(savedProject);
                    }
                }
            }.execute();
        }

        /**
         * Turns the project into XML in the background, then asks for a file on the event thread;
         * a failed conversion ends without a dialog.
         */
        private void saveSRProject(final Project savedProject) {
            final TaskMonitor xmlMonitor = new TaskMonitor(this, savedProject);

            xmlMonitor.start();

            new SwingWorker<String, Void>() {

                protected String doInBackground() {
                    logger.info("Creating project xml content");
                    String xml = savedProject.toXML();
                    logger.info("Project xml content created");
                    return xml;
                }

                protected void done() {
                    final JFileChooser fileChooser = new JFileChooser();
                    FileFilter newFilter = new FileFilter();
                    File file = null;
                    String xml = null;
                    final String extension = "xml";

                    xmlMonitor.stop();
                    try {
                        xml = get();
                    } catch (Exception e) {
                    }
                    if (xml == null) {
                        return;
                    }
                    newFilter.addExtension(extension);
                    fileChooser.setFileFilter(newFilter);
                    if (fileChooser.showSaveDialog(getMainFrame()) == JFileChooser.APPROVE_OPTION) {
                        file = fileChooser.getSelectedFile();
                        // ".xml" is added only when the chosen name contains no period.
                        if (file.getName().indexOf(".") == -1) {
                            file = new File(file.getAbsolutePath() +
                                    "." + extension);
                        }
                        // write the xml to the disk
                        logger.info("Writing xml to disk");
                        try {
                            FileOutputStream out = new FileOutputStream(file);
                            // The XML is written with the platform default charset, because
                            // String.getBytes() is called without an encoding.
                            out.write(xml.getBytes());
                            out.flush();
                            out.close();
                        } catch (IOException e) {
                            System.err.println("Exception while saving project: " + e);
                            infoToUser("Could not save network to file.");
                        }
                        logger.info("xml was written to disk");
                    }
                    infoToUser("Network created and saved to file " +
                            file);
                }
            }.execute();
        }

        /**
         * With no property selected the reasoner opens empty at once; otherwise it opens only
         * after the project was built, and it stays closed if building fails.
         */
        private void createAndOpenSRProject() {
            final Vector properties = new Vector();
            final Vector conditions = new Vector();
            final StructuralReasonerGUI structuralReasoner =
                    new StructuralReasonerGUI();

            tableModel.getProperties(properties, conditions);
            if (!properties.isEmpty()) {

                final StateSpaceParser projectCreator = new StateSpaceParser();
                final TaskMonitor creatorMonitor = new TaskMonitor(this,
                        projectCreator);

                creatorMonitor.start();

                new SwingWorker<Project, Void>() {

                    protected Project doInBackground() {
                        logger.info("Creating project");
                        Project savedProject = projectCreator.parseStateSpace(stateSpace, properties, conditions);
                        logger.info("Project created");
                        return savedProject;
                    }

                    public void done() {
                        Project savedProject = null;
                        creatorMonitor.stop();
                        try {
                            savedProject = get();
                        } catch (Exception e) {
                        }
                        if (savedProject != null) {
                            structuralReasoner.setProject(savedProject);
                            structuralReasoner.setVisible(true);
                        }
                    }
                }.execute();
            } else {
                structuralReasoner.setVisible(true);
            }
        }

        /**
         * Routes the three buttons; Close only hides the frame and keeps the table data.
         */
        public void actionPerformed(ActionEvent ae) {
            Object source = ae.getSource();
            if (source == saveNWButton) {
                createNWFromStateSpace();
            } else if (source == invokeSRButton) {
                createAndOpenSRProject();
            } else if (source == closeButton) {
                this.setVisible(false);
            }
        }

        /**
         * Rows hold, in order: Boolean selected, the Place, its label, its owner and a Float
         * marking, starting as false and 0.
         */
        class SRDataTableModel extends AbstractTableModel {

            /** Column names for the table.  */
            private final String[] columnNames = {
                null, "Place nr.", "Place name", "Module name", "Marking"
            };
            /** Includes the property data. */
            private Vector<Vector<Object>> data =
                    new Vector<Vector<Object>>();

            public int getColumnCount() {
                return columnNames.length;
            }

            public int getRowCount() {
                return data.size();
            }

            public String getColumnName(int col) {
                return columnNames[col];
            }

            public Object getValueAt(int row, int col) {
                // Out-of-range cells yield null instead of throwing.
                if (row < 0 || row >= getRowCount()
                        || col < 0 || col >= getColumnCount()) {
                    return null;
                }
                Object element = data.get(row).get(col);
                switch (col) {
                    case 1:
                        Place p = (Place) element;
                        // The place column shows "p" plus the flat-file number, for example "p12";
                        // other columns return the stored object.
                        return "p" + p.getNumberInFlatfile();
                    default:
                        return element;
                }
            }

            /** Set the value of the specified cell */
            public void setValueAt(Object value, int row, int col) {
                // Ticking a row sets its marking to 1.0 through a nested call, which fires its own
                // update; unticking keeps the marking.
                data.get(row).setElementAt(value, col);
                if (col == 0) { // selected
                    if (Boolean.TRUE.equals(value)) {
                        setValueAt(new Float(1.0F), row, 4); // set marking = 1
                    }
                }
                fireTableCellUpdated(row, col);
            }

            public Class getColumnClass(int col) {
                // The class is taken from row 0, so a Boolean checkbox shows in column 0 and a
                // Float editor in column 4; this relies on at least one row existing.
                return getValueAt(0, col).getClass();
            }

            public boolean isCellEditable(int row, int col) {
                // Editable cells are the selection, the place name and, only for a ticked row, the
                // marking.
                if (col == 0 || // either the selection..
                        col == 2 || // the place name
                        (col == 4 && Boolean.TRUE.equals(getValueAt(row, 0)))) { // or the marking of a selected place
                    return true;
                } else {
                    return false;
                }
            }

            /**
             * With a null model the table is emptied.
             */
            public void populateTable(NCES nces) {
                Vector ncesPlaces = new Vector();

                if (nces != null) {
                    ncesPlaces = nces.getAllNCESPlaces();
                }

                data.clear();  // clears the current data in the table
                for (Iterator pi = ncesPlaces.iterator(); pi.hasNext();) {
                    Place place = (Place) pi.next();
                    Vector row = new Vector();
                    row.add(Boolean.FALSE); // selected
                    row.add(place);
                    row.add(place.getLabel());
                    row.add(place.getOwner());
                    row.add(new Float(0));
                    data.add(row);
                }
                fireTableDataChanged();
            }

            /**
             * Clears both lists and adds one Property and one Operand per ticked row, in table
             * order. Properties are numbered from 1 with the possibly edited name, so ticking rows
             * 2 and 5 gives properties 1 and 2.
             */
            public void getProperties(Vector<Property> propVec, Vector<Operand> opVec) {
                propVec.clear();
                opVec.clear();

                for (int v = 0; v < getRowCount(); v++) {
                    int ncesPlaceNumber =
                            ((Place) data.get(v).get(1)).getNumberInFlatfile();
                    float marking = (Float) getValueAt(v, 4);
                    // Create Property
                    String variableName = (String) getValueAt(v, 2);
                    if (Boolean.TRUE.equals(getValueAt(v, 0))) {
                        Property prop = new Property(propVec.size() + 1, variableName);
                        // Create Operand
                        Operand operand = new Operand(ncesPlaceNumber, marking);
                        propVec.add(prop);
                        opVec.add(operand);
                    }
                }
            }
        }
    }
}
