package fi.dalviria.pe.movida.analysis.hybrid;

import fi.dalviria.pe.movida.DrawArea;
import fi.dalviria.pe.movida.Drawable;
import fi.dalviria.pe.movida.analysis.Marking;
import fi.dalviria.pe.movida.analysis.NCESAnalyzer;
import fi.dalviria.pe.movida.analysis.hybrid.HybridAnalyzer.UnconnectedType;
import fi.dalviria.pe.movida.nces.NCES;
import fi.dalviria.pe.movida.nces.NCESElement;
import fi.dalviria.pe.movida.nces.NCESLoaderDOM;
import fi.dalviria.pe.movida.nces.Place;
import fi.dalviria.pe.movida.nces.Transition;
import fi.dalviria.pe.movida.util.FileFilter;
import fi.dalviria.pe.movida.util.Observable;
import fi.dalviria.pe.movida.util.Observer;
import fi.dalviria.pe.movida.util.TaskMonitor;
import fi.dalviria.pe.structure.graphics.venn.ColorPool;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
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
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.ToolTipManager;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class HybridAnalyzerGUI extends JFrame implements ActionListener,
                                                         ChangeListener,
                                                         Observer {

    // The NCES analyzer from which the user can open this GUI
    private NCESAnalyzer ncesAnalyzer;
    
    // The hybrid system that will be simulated. NOTE: This is a copy of
    // the NCES connected to the NCES analyzer
    private NCES nces;
    // Simulation model that has filtered information required for simulating
    // this hybrid system
    private HybridModel model = new HybridModel();
    
    // The actual analysis engine that does the simulation
    private HybridAnalyzer analyzer = new HybridAnalyzer();
    
    // Table model of the places
    private PlaceTableModel tableModel = new PlaceTableModel();
    // Table model of the transitions
    private TransitionTableModel transitionModel = new TransitionTableModel();
    
    // Canvas that draws the simulated NCES
    private NCESCanvas ncesCanvas = new NCESCanvas();

    // List containing references to the draw areas of the marking graphs
    private Vector<DrawArea> markingGraphs = new Vector<DrawArea>();
    // List containing references to the draw areas of the evolution graphs
    private Vector<DrawArea> speedGraphs = new Vector<DrawArea>();

    // The simulation results container
    private SimulationResults results = new SimulationResults();
    
    // Attribute storing the current state of the simulation
    private IBState simulationState = new IBState();
    
    // The IB-state selected by the user
    private IBState selectedState = null;
    
    // The result frame
    private SimulationGraphFrame resultFrame = new SimulationGraphFrame();
    
    // The evolution graph frame
    private EvGraphGUI evGraphFrame = new EvGraphGUI(this);

    // The tabbed pane container for the simulation controls
    JTabbedPane simulationPanes = new JTabbedPane();

    // Panel for the finite server simulation controls
    private JPanel finitePanel = new JPanel();
    
    // The textfield used for specifying the simulation stop time
    private JTextField stopTimeField = new JTextField(6);
    
    // Textfield indicating the current simulation time
    private JTextField currentTimeField = new JTextField(6);
    
    // Start/continue simulation button
    private JButton simulateButton = new JButton("Simulate");
    
    // Button for taking one simulation step
    private JButton stepButton = new JButton("Step");
    
    // Reset the simulation
    private JButton resetButton = new JButton("Reset");
 
    // Checkbox used for selecting whether the simulation should be subject
    // to capacity constraints or not
    private JCheckBox capacitySelection;
    
    // The jslider used for selecting the simulation state
    private JSlider ibStateSlider = new JSlider(0, 100, 0);
    
    // Panel for the infinite server simulation controls
    private JPanel infinitePanel = new JPanel();
    
    // Textfield used to define the simulation end time
    private JTextField infStopTimeField = new JTextField(6);
    
    // Indicates the current simulation time
    private JTextField infCurrentTimeField = new JTextField(6);
        
    // Start/continue simulation using infinite server semantics
    private JButton infSimulateButton = new JButton("Simulate");
        
    // Reset simulation results
    private JButton infResetButton = new JButton("Reset");
    
    // Slider to select from the simulated IB-states
    private JSlider infStateSlider = new JSlider(0, 100, 0);
    
    // Checkbox used for selecting whether the simulation should be subject
    // to capacity constraints or not
    private JCheckBox infCapacitySelection;
        
    // Checkbox used to select whether conflicts are to be considered or not
    private JCheckBox conflictSelection;
    
    // Text field for specifying the step duration
    private JTextField infiniteStepField = new JTextField(6);
    
    // Menuitem for loading an NCES
    private JMenuItem mnuLoad = new JMenuItem("Load NCES");
    // Menuitem for exiting the GUI
    private JMenuItem mnuExit = new JMenuItem("Exit");
    
    // Menuitem used for resolving conflicts among discrete transitions
    private JMenuItem mnuConflicts = new JMenuItem("Conflicts...");
    
    // Menuitem for specifying unconnected transitions (i.e. unconnected
    // input places and events)
    private JMenuItem mnuUnconnected = new JMenuItem("Unconnected Inputs...");
    
    // Generates an evolution graph
    private JMenuItem mnuEvGraph = new JMenuItem("Create Evolution Graph");
    
    // Checkbox menu item indicating whether the clocks of the IB-states
    // are to be compared (<=) or checked to be equal
    private JCheckBoxMenuItem mnuCompareClocks =
            new JCheckBoxMenuItem("Compare the clocks of IB-states");
    
    // The GUI for resolving conflicts among discrete transitions
    private PriorityGUI priorityGUI = new PriorityGUI();
    
    // This dialog set can be used to manage unconnected inputs of the system
    private UnconnectedDialog unconnectedFrame = new UnconnectedDialog();
    
    // The infinity string
    public static final String INFINITY_STRING = "\u221E";
    
    // Right arrow symbol
    public static final String RIGHT_ARROW_SYMBOL = "\u2192";
    
    // The logger for this GUI
    private static final Logger logger =
            Logger.getLogger("HybridAnalyzerGUI");
    
    static {
        // Logging from this GUI is switched off by default. Change the level here to see the info
        // messages.
        logger.setLevel(Level.OFF);
    }
    
    /** Creates a new instance of HybridAnalyzerGUI */
    public HybridAnalyzerGUI() {
        initComponents();
        // The standalone constructor exits the application when the window closes. The constructor
        // taking an NCESAnalyzer keeps the default close behaviour.
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
    }
    
    public HybridAnalyzerGUI(NCESAnalyzer analyzer) {
        this.ncesAnalyzer = analyzer;
        initComponents();
    }
    
    /** Initializes the GUI components */
    private void initComponents() {
        setTitle("Hybrid Analyzer");
        createMenuBar();
        setSize(600, 700);
        
        // Create the main splitpane
        JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        
        // Construct the scroller for NCES canvas
        JScrollPane ncesScroller = new JScrollPane(ncesCanvas);
        // The canvas must be registered with the tooltip manager, or its getToolTipText override
        // is never called.
        ToolTipManager.sharedInstance().registerComponent(ncesCanvas);
        
        // Create container for simulation components
        JPanel simulationContainer = new JPanel(new BorderLayout());
        
        // Add tabbed pane to top of the container
        JPanel graphContainer = new JPanel(new BorderLayout());
        
        // Construct the place table
        JTable placeTable = new JTable(tableModel);
        // Each table gets its own popup listener, bound to that table's model, for select-all and
        // deselect-all on column 0.
        placeTable.addMouseListener(new TablePopupListener(placeTable));
        JScrollPane placeView = new JScrollPane(placeTable);
        
        // Construct the transition table
        JTable transitionTable = new JTable(transitionModel);
        transitionTable.addMouseListener(new TablePopupListener(transitionTable));
        JScrollPane transitionView = new JScrollPane(transitionTable);
        
        // This tabbed pane contains tables of the places and the transitions
        JTabbedPane systemPane = new JTabbedPane();
        systemPane.addTab("Markings", placeView);
        systemPane.setMnemonicAt(0, KeyEvent.VK_M);
        systemPane.addTab("Transition firings", transitionView);
        systemPane.setMnemonicAt(1, KeyEvent.VK_T);
        
        // Checkboxes for selecting different modes of evolution analyzing
                
        // JCheckBox for selecting whether or not to consider the capacities
        boolean value = analyzer.getConsiderCapacities();
        // Both capacity checkboxes start from the analyzer's current setting.
        capacitySelection = new JCheckBox("Consider capacities", value);
        
        // Container for the state slider
        JPanel timePanel = new JPanel();
        // Container for the stop time text field
        JPanel stopTimePanel = new JPanel();
        
        // Create labels
        JLabel simulationTimeLabel = new JLabel("Stop time: ");
        
        // Build simulation tab container
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        
        // Add the current time field to the time container
        timePanel.add(currentTimeField);
        
        // Create the borders for containers
        Border border = BorderFactory.createLineBorder(Color.BLACK);
        TitledBorder title = BorderFactory.createTitledBorder(border, "Time");
        TitledBorder title2 = BorderFactory.createTitledBorder(border, "State");
        timePanel.setBorder(title);
        ibStateSlider.setBorder(title2);
        // Slider labels come from updateIBStateSlider, which places the total time at tick 100.
        ibStateSlider.setPaintLabels(true);
        
        // Add the text field to the stop time container
        stopTimePanel.add(stopTimeField);
        stopTimePanel.setBorder(BorderFactory.createTitledBorder(border, "Stop time"));
        
        layout = new GridBagLayout();
        gbc = new GridBagConstraints();
        finitePanel.setLayout(layout);
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(5, 5, 5, 5);
        
        // Add the stop time field
        gbc.gridheight = 1;
        gbc.gridwidth = 1;
        layout.setConstraints(stopTimePanel, gbc);
        finitePanel.add(stopTimePanel);
        
        // Add the simulate button
        layout.setConstraints(simulateButton, gbc);
        finitePanel.add(simulateButton);
        
        // Add the step button
        layout.setConstraints(stepButton, gbc);
        finitePanel.add(stepButton);
                
        // Add the reset button
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        layout.setConstraints(resetButton, gbc);
        finitePanel.add(resetButton);
        
        // Add the capacity selection
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        layout.setConstraints(capacitySelection, gbc);
        finitePanel.add(capacitySelection);
        
        // Add the state slider
        gbc.anchor = GridBagConstraints.EAST;
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        gbc.gridheight = 2;
        layout.setConstraints(ibStateSlider, gbc);
        finitePanel.add(ibStateSlider);
        
        // Add the current time field
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        layout.setConstraints(currentTimeField, gbc);
        // The constraints are registered for currentTimeField but the component added is
        // timePanel, so timePanel gets the layout's default constraints.
        finitePanel.add(timePanel);
        
        // Register the listeners
        currentTimeField.addActionListener(this);
        simulateButton.addActionListener(this);
        resetButton.addActionListener(this);
        stepButton.addActionListener(this);
        // The slider reacts only when adjustment ends, as filtered in stateChanged.
        ibStateSlider.addChangeListener(this);
        capacitySelection.addActionListener(this);
                        
        //
        // INFINITE SERVER SEMANTICS SIMULATION CONTROLS
        //
        infCapacitySelection = new JCheckBox("Consider capacities", value);
        conflictSelection = new JCheckBox("Consider VHPN conflicts",
                analyzer.getConsiderVHPNConflicts());
        // The default infinite-server step is 0.001 time units.
        infiniteStepField.setText(Float.toString(HybridAnalyzer.DEFAULT_STEP));
                
        layout = new GridBagLayout();
        gbc = new GridBagConstraints();
        infinitePanel.setLayout(layout);
        
        // Add the borders to all containers
        JPanel container = new JPanel();
        TitledBorder border2 =
                BorderFactory.createTitledBorder(border, "Stop time");
        container.add(infStopTimeField);
        container.setBorder(border2);
        
        // Create container for the simulation time container
        JPanel container2 = new JPanel();
        TitledBorder title3 = BorderFactory.createTitledBorder(border, "Time");
        container2.add(infCurrentTimeField);
        container2.setBorder(title3);
        
        // Create container for the step duration field
        JPanel container3 = new JPanel();
        container3.add(infiniteStepField);
        container3.setBorder(BorderFactory.createTitledBorder(border, "Step length"));
        
        // Create the border for the simulation state slider
        infStateSlider.setPaintLabels(true);
        JPanel container4 = new JPanel();
        TitledBorder title4 = BorderFactory.createTitledBorder(border, "Simulation state");
        container4.add(infStateSlider);
        container4.setBorder(title4);
        
        // Add the stop time container
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(5, 5, 5, 5);
        gbc.gridheight = 2;
        gbc.gridwidth = 1;
        layout.setConstraints(container, gbc);
        infinitePanel.add(container);
        
        // Add the step duration container
        layout.setConstraints(container3, gbc);
        infinitePanel.add(container3);
        
        // Add the simulate button
        layout.setConstraints(infSimulateButton, gbc);
        infinitePanel.add(infSimulateButton);
        
        // Add the reset button
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        layout.setConstraints(infResetButton, gbc);
        infinitePanel.add(infResetButton);
                
        // Add the capacity selection and conflict selection
        gbc.gridheight = 1;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        layout.setConstraints(infCapacitySelection, gbc);
        infinitePanel.add(infCapacitySelection);
        layout.setConstraints(conflictSelection, gbc);
        infinitePanel.add(conflictSelection);
        
        // Add the state slider
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        layout.setConstraints(container4, gbc);
        infinitePanel.add(container4);
        
        // Add the current time field
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        layout.setConstraints(container2, gbc);
        infinitePanel.add(container2);
                
        // Register the listeners
        infSimulateButton.addActionListener(this);
        infResetButton.addActionListener(this);
        infCurrentTimeField.addActionListener(this);
        infStateSlider.addChangeListener(this);
        infCapacitySelection.addActionListener(this);
        conflictSelection.addActionListener(this);
                        
        // Tabbed pane for finite and infinite server semantics
        simulationPanes.addTab("Finite Servers", finitePanel);
        simulationPanes.addTab("Infinite Servers", infinitePanel);
        simulationPanes.setMnemonicAt(0, KeyEvent.VK_F);
        simulationPanes.setMnemonicAt(1, KeyEvent.VK_I);
        
        // Add the simulation panels to container
        simulationContainer.add(simulationPanes, BorderLayout.CENTER);
        
        // Add all containers to the graph container panel
        graphContainer.add(systemPane, BorderLayout.CENTER);
        graphContainer.add(simulationContainer, BorderLayout.SOUTH);
        
        splitter.setTopComponent(ncesScroller);
        splitter.setBottomComponent(graphContainer);
        splitter.setDividerLocation(300);
        add(splitter, BorderLayout.CENTER);
        // The resize weight of 1.0 gives all extra vertical space to the NCES canvas, above the
        // tables and controls.
        splitter.setResizeWeight(1.0);
    }
    
    /**
     * Creates the menu bar of the GUI.
     */
    private void createMenuBar() {
        JMenuBar menuBar = new JMenuBar();
        JMenu fileMenu = new JMenu("File");
        JMenu analysisMenu = new JMenu("Tools");
        
        // Add all menu items to menu
        fileMenu.add(mnuLoad);
        fileMenu.addSeparator();
        fileMenu.add(mnuExit);
        mnuLoad.addActionListener(this);
        mnuExit.addActionListener(this);
        menuBar.add(fileMenu);
        
        analysisMenu.add(mnuConflicts);
        analysisMenu.add(mnuUnconnected);
        analysisMenu.add(mnuEvGraph);
        analysisMenu.add(mnuCompareClocks);
        // Clock comparison starts selected, and the analyzer is told only when the item is
        // toggled.
        mnuCompareClocks.setSelected(true);
        
        mnuConflicts.addActionListener(this);
        mnuUnconnected.addActionListener(this);
        mnuCompareClocks.addActionListener(this);
        mnuEvGraph.addActionListener(this);
        menuBar.add(analysisMenu);
        
        setJMenuBar(menuBar);
    }
    
    /**
     * The NCES to be simulated
     */
    private void setNCES(NCES nces) {
        // The canvas, model, analyzer and tables must all see the same NCES instance. The model is
        // set before the tables are rebuilt and before reset, because both read from it.
        this.nces = nces;        
        
        // Connect the NCES to the NCESCanvas
        ncesCanvas.setDrawable(this.nces);
        
        // Construct a simulation model from the hybrid system
        model.setNces(this.nces);
        analyzer.setModel(model);
        
        // Update the table models
        tableModel.rebuildTable();
        transitionModel.rebuildTable();
        
        // Reset the simulation
        resetSimulation();
        
        // An invalid system is still loaded and displayed. The error list is shown, and any run
        // attempt shows it again.
        if(!model.isValidSystem()) {
            // The hybrid system is not valid
            showStructuralErrors();
        }
        
        // Show the initial state
        showSimulationState(analyzer.getMarking(),
                analyzer.getFiringSpeeds(),
                analyzer.getTime());
        
        // Update the conflict container
        priorityGUI.updateData();
        // The conflict and unconnected-input dialogs derive their rows from the new NCES, so they
        // are refreshed on every load.
        unconnectedFrame.updateData();
        
        // Finally, update the evolution graph
        evGraphFrame.setGraph(null);
        evGraphFrame.setVisible(false);
    }
    
    /**
     * This method returns the clean, flat-file NCES to be simulated
     * @return The NCES loaded into the GUI.
     */
    public NCES getNCES() {
        return this.nces;
    }
    
    public HybridAnalyzer getAnalyzer() {
    	return analyzer;
    }
    
    /**
     * If the GUI is opened from an NCES analyzer, a copy of the analyzer's
     * NCES is simulated.
     */
    public void setVisible(boolean show) {
        // Each time the window is shown from the NCES analyzer, a fresh copy of that analyzer's
        // NCES is loaded. This resets the simulation and keeps markings written during simulation
        // out of the analyzer's NCES.
        if(show && ncesAnalyzer != null) {
            NCES originalNCES = ncesAnalyzer.getNCES();
            if(originalNCES != null) {
                // With no NCES in the analyzer, the previously loaded system stays.
                setNCES(originalNCES.copy());
            }
        }
        super.setVisible(show);
    }
    
    /**
     * Iterates through the tables and initializes the places and transitions to
     * simulate.
     *
     * @return              <code>true</code> if places or transitions were
     *                      selected to simulate.
     */
    private boolean formResultContainers() {
        // Create a set of selected places
        TreeSet<Integer> placeSet = new TreeSet<Integer>();
        
        // Create a set of selected transitions
        TreeSet<Integer> evolutionSet = new TreeSet<Integer>();
        
        // Find all places to plot
        for(int i = 0; i < tableModel.getRowCount(); i++) {
            // Is the place selected?
            if ((Boolean)tableModel.getValueAt(i, 0))
                // Add the row to the set of selected places
                placeSet.add(i);
        }
        
        // Find all transitions to plot
        for(int i = 0; i < transitionModel.getRowCount(); i++) {
            // Is the transition selected?
            if ((Boolean)transitionModel.getValueAt(i, 0))
                // Add the row to the set of selected transitions
                evolutionSet.add(i);
        }
        
        // See if we actually have something to plot
        if (placeSet.isEmpty() && evolutionSet.isEmpty()) {
            // A run needs at least one selected place or transition, because graphs are created
            // only for selected rows.
            JOptionPane.showMessageDialog(this, "No places or transitions are selected yet.",
                "No places or transitions selected",
                JOptionPane.ERROR_MESSAGE);
            
            return false;
        }
        
        // Un-register the old graph areas from tooltip-manager
        for(DrawArea area : markingGraphs) {
            ToolTipManager.sharedInstance().unregisterComponent(area);
        }
        
        // Un-register the old graph areas from tooltip-manager
        for(DrawArea area : speedGraphs) {
            ToolTipManager.sharedInstance().unregisterComponent(area);
        }
        
        // Dispose the old draw areas
        markingGraphs.clear();
        speedGraphs.clear();
        
        // Clear the old results
        results.clear();
        
        // Remove the SimulationGraphFrame
        resultFrame.setVisible(false);
        // The old result frame is disposed and replaced. The new frame creates graphs only for the
        // selected row indices and appends them to results.
        resultFrame.dispose();
        resultFrame = new SimulationGraphFrame(placeSet, evolutionSet);
        // Placement is left to the platform, so the result frame does not cover this window at a
        // fixed location.
        resultFrame.setLocationByPlatform(true);
        
        return true;
    }
    
    /**
     * Starts the computation of the evolution graph
     */
    private void computeEvolutionGraph() {
    	// The evolution graph is computed off the event thread. The monitor shows progress from
    	// the analyzer in the meantime.
    	TaskMonitor evMonitor =
                new TaskMonitor(this, analyzer);
    	evGraphFrame.setVisible(false);
        evMonitor.start();
        
        // Create a new SwingWorker to compute the evolution graph
        new SwingWorker<HybridEvolution, Object>() {
            public HybridEvolution doInBackground() {
            	// The evolution graph uses the finite-server capacity checkbox, whichever tab is
            	// active.
            	analyzer.setConsiderCapacities(
            			capacitySelection.isSelected());
        		
            	HybridEvolution evGraph =
            			analyzer.computeEvolutionGraph();
            	
            	return evGraph;
            }
            
            
            // done() runs on the event dispatch thread. get() returns the graph computed in
            // doInBackground, and any exception there is reported to the user.
            protected void done() {
            	HybridEvolution evGraph = null;
            	try {
					evGraph = get();
				} catch (Exception e) {
					evMonitor.stop();
					JOptionPane.showMessageDialog(HybridAnalyzerGUI.this,
							"The evolution graph could not be computed.",
							"Evolution graph failed",
							JOptionPane.ERROR_MESSAGE);
					return;
					
				}
				logger.info("Computed an Evolution Graph with "
						+ evGraph.getStates().size() + " states");
            	
            	// The graph is laid out before it is handed to the frame, so the frame shows
            	// positioned states.
            	evGraph.arrangeGraph();
            	evGraphFrame.setGraph(evGraph);
            	evGraphFrame.setVisible(true);
            	// The monitor is stopped only after the frame is shown.
            	evMonitor.stop();
            }
            
        }.execute();
    }
    
    /**
     * Lets the user to select what infinite server state is to be transformed
     * into a simulation state, i.e. what marking is displayed and what firing
     * speeds are used for showing the markings and firing speeds.
     * 
     * @param ibState The information block state that is chosen by the user.
     */
    public void setSelectedState(IBState ibState) {
    	// First deselect any previously selected state
    	if(selectedState != null) {
    		selectedState.setSelected(false);
    	}
    	
    	// Select the given state
    	this.selectedState = ibState;
    	// Only one IB-state is marked selected at a time. The previous one is unmarked first.
    	// ibState must not be null.
    	this.selectedState.setSelected(true);
    	
    	// Update the firing speeds and initial marking
    	simulationState.setFiringSpeeds(this.selectedState.getFiringSpeeds());
    	
    	// The selected state's initial marking is written into the displayed NCES, so the canvas
    	// and tables show that state.
    	this.nces.setAllPlaces(this.selectedState.getInitialMarking());
    	ncesCanvas.update();
    }
    
    /**
     * Starts the computation of evolution graphs of the initial places and transitions.
     */
    private void runSimulation() {
        
    	if(!model.isValidSystem()) {
    		// The system is invalid. Show errors to the user
    		showStructuralErrors();
    		return;
    	}
    	
    	// At first, make sure that the stop time is valid
        final float stopTime = getStopTime();
        // getStopTime returns -1 only on a parse failure, and it has already shown an error then.
        // A typed negative value also stops the run here, but without a message.
        if(stopTime < 0) {
            return;
        }
        
        // Initialize the container for places and transitions to plot
        if (!formResultContainers())
            // No places or transitions; user notified in method
            return;
        
        // Disable all controls while computing the evolution graphs
        setControlsEnabled(false);
        
        // Create TaskMonitor to inform the user about task progress
        final TaskMonitor analyzerMonitor =
                new TaskMonitor(this, analyzer);
        // Closing the progress window asks the analyzer to stop. done() still runs afterwards and
        // shows whatever results were produced.
        analyzerMonitor.addWindowListener(new WindowAdapter() {
            
            public void windowClosing(WindowEvent e) {
                analyzer.stopTask();
            }
            
        });
        analyzerMonitor.start();
        
        // Create a new SwingWorker to run the simulation
        class SimulationRunner extends SwingWorker<Void, Void> {
            public Void doInBackground() {
            	
            	// The tab selected when the run starts decides between infinite-server and
            	// finite-server semantics.
            	if(simulationPanes.getSelectedComponent() ==
                    infinitePanel) {
            		// Run the simulation using infinite server semantics
            		if(runInfiniteServerSemantics(stopTime)) {
                        // The results are shown to the user
                        resultFrame.setVisible(true);
                        resultFrame.validate();
            		}
            	}
            	else {
                	// Set if the analyzer is to consider capacities or not
                    analyzer.setConsiderCapacities(
                    		capacitySelection.isSelected());

                    // Then, compute the evolution
        			analyzer.computeEvolution(stopTime, results);
        		
        			// The results are shown to the user
        			resultFrame.setVisible(true);
        			resultFrame.validate();
            	}
            	return null;
            }
            
            /**
             * done() runs on the event dispatch thread. It stops the monitor, redraws the results
             * and re-enables the controls in that order. An exception here is reported to the
             * user and the controls are re-enabled.
             */
            protected void done() {
                try{
                    analyzerMonitor.stop();
                    showNewResults();
                    setControlsEnabled(true);
                }
                catch(Exception e) {
                    setControlsEnabled(true);
                    JOptionPane.showMessageDialog(HybridAnalyzerGUI.this,
                            "The simulation results could not be shown.",
                            "Showing results failed",
                            JOptionPane.ERROR_MESSAGE);
                }
            }
        }
        
        new SimulationRunner().execute();
    }
    
    /**
     * Executes the analyzer until an event occurs
     */
    private void runStep() {
        // At first, make sure that the stop time is valid
    	float stopTime = getStopTime();
    	
    	if(!model.isValidSystem()) {
    		// The system is invalid. Show errors to the user
    		showStructuralErrors();
    		return;
    	}
        
    	if(stopTime < 0) {
            return;
        }
        
        // Allocate evolution graphs for all the places and transitions,
        // if not done yet
    	if(results.getMarkingEvolution().isEmpty() &&
    			results.getSpeedEvolution().isEmpty() &&
    			results.getDiscreteFirings().isEmpty()) {
    		if (!formResultContainers()) {
    			// No places or transitions; user notified in method
    			return;
    		}
    	}    	
    	
    	// One step advances the analyzer up to the next event, bounded by the stop time, and
    	// appends to the existing results.
    	analyzer.takeStep(stopTime, results);
    	showNewResults();
    }
    
    /**
     * Computes and shows the evolution of marking state using infinite
     * server semantics with a fixed step length.
     * 
     * @param stopTime The time when the computation stops.
     * @return <code>true</code> if the parameters are valid.
     */
    private boolean runInfiniteServerSemantics(float stopTime) {
    	// At first, we check that the duration of the discrete firing
        // duration is valid
        float stepDuration = 0f;
        
        try {
            stepDuration =
                    Float.parseFloat(infiniteStepField.getText());
        }
        catch(NumberFormatException nfe) {
            JOptionPane.showMessageDialog(this,
                    "The step duration must be a valid real value.",
                    "Invalid step duration", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        
        // The step must be positive and no longer than the stop time. For example, a stop time of
        // 2.0 accepts a step of 0.001 but rejects 0 or 3.0.
        if(stepDuration <= 0 || stepDuration > stopTime) {
            JOptionPane.showMessageDialog(this,
                    "The step duration must be positive and less or equal than the stop time.");
            return false;
        }
        
        // Parameters validated. Start the computation
        analyzer.setConsiderCapacities(infCapacitySelection.isSelected());
        // Compute the evolution using the given step length and show all
        // graphs
        analyzer.computeInfiniteServers(stopTime, stepDuration, results);

        return true;
    }
    
    /**
     * Enables/disables all controls that can launch or change the simulation
     */
    private void setControlsEnabled(boolean enabled) {
    	// Menu items
    	mnuLoad.setEnabled(enabled);
    	mnuEvGraph.setEnabled(enabled);
    	
        // Finite server simulation controls
        resetButton.setEnabled(enabled);
        simulateButton.setEnabled(enabled);
        stepButton.setEnabled(enabled);
        ibStateSlider.setEnabled(enabled);
        currentTimeField.setEnabled(enabled);
        capacitySelection.setEnabled(enabled);
        
        // Infinite server semantics simulation controls
        infResetButton.setEnabled(enabled);
        infSimulateButton.setEnabled(enabled);
        infStateSlider.setEnabled(enabled);
        infCurrentTimeField.setEnabled(enabled);
        infCapacitySelection.setEnabled(enabled);
        conflictSelection.setEnabled(enabled);
        
        // The mode tabs are disabled too, so the tab checked by the background task cannot change
        // during a run.
        for(int i = 0; i < simulationPanes.getTabCount(); i++) {
        	simulationPanes.setEnabledAt(i, enabled);
        }
    }
    
    /**
     * Shows the structural errors of the loaded NCES to the user, if one
     * exist.
     */
    private void showStructuralErrors() {
    	JTextArea errorArea = new JTextArea();
		JScrollPane scroller = new JScrollPane(errorArea,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		
		// Set the contents
		String errorString = "The loaded hybrid NCES is not valid.\n" +
				"It contains the following errors:";
		// Errors are listed one per line and numbered from 1, for example "1. ..." then "2. ...".
		for(int i = 0; i < model.getStructuralErrors().size(); i++) {
			errorString += "\n" + (i + 1) + ". " + model.getStructuralErrors().get(i);
		}
		errorString += "\n\nThe behaviour of this model cannot be simulated.";
		errorArea.setEditable(false);
		errorArea.setText(errorString);
		// The maximum size keeps a long error list scrollable instead of growing the dialog
		// without bound.
		scroller.setMaximumSize(new Dimension(800, 400));
		
		JOptionPane.showMessageDialog(this, scroller,
				"Invalid system",
                JOptionPane.ERROR_MESSAGE);
	}

	/**
     * updates the slider tick labels to show total duration of the simulation
     */
    private void updateIBStateSlider() {
		results.getMarkingEvolution();
		results.getSpeedEvolution();
		// The label table has only two entries: 0 at tick 0 and the total simulated time at tick
		// 100. For example, after simulating 12.5 the right label reads 12.5.
		List<IBState> ibStates = results.getIBStates();
		
		
		// Set the labels
		Dictionary<Integer, JLabel> labelTable =
                new Hashtable<Integer, JLabel>();
		labelTable.put(0, new JLabel("0"));
        labelTable.put(100, new JLabel(Float.toString(analyzer.getTime())));
        
        ibStateSlider.setLabelTable(labelTable);
        // Both sliders share one label table, so both show the same total time.
        infStateSlider.setLabelTable(labelTable);
    }
    
    /**
     * Parses the stop time and returns the number
     * @return The stop time or <code>-1</code> if the given stop time is
     * not valid.
     */
    private float getStopTime() {
    	float stopTime = 0f;
    	String text = stopTimeField.getText();
    	// The stop time is read from the field of the active tab.
    	if(simulationPanes.getSelectedComponent() ==
    		infinitePanel) {
    		text = infStopTimeField.getText();
    	}
    	
    	try {
            // Read the stop time
            stopTime = Float.parseFloat(text);
        }
        catch(NumberFormatException nfe) {
            JOptionPane.showMessageDialog(this,
                    "The simulation stop time must be a positive real.",
                    "Invalid stop time", JOptionPane.ERROR_MESSAGE);
            return -1f;
        }
        return stopTime;
    }
    
    /**
     * Resets the evolution analyzer and clears the simulation results.
     */
    private void resetSimulation() {
        // Remove the sim result frame (or set it invisible at least)
        if(resultFrame != null) {
            resultFrame.setVisible(false);
        }
        
        // All computed evolutions are removed to save memory
        markingGraphs.clear();
        speedGraphs.clear();
        results.clear();
        
        // We reset the analyzer
        analyzer.reset();
        
        // Update the current time to zero
        showSimulationState(analyzer.getMarking(),
        		analyzer.getFiringSpeeds(),
        		analyzer.getTime());
        // After reset the analyzer time is 0, so the right slider label becomes "0.0".
        updateIBStateSlider();
    }
    
    /** Loads an NCES from file */
    private void loadNCES() {
        // Ask the user which file to load
        JFileChooser chooser = new JFileChooser();
        FileFilter filter = new FileFilter();
        filter.addExtension("xml");
        filter.setDescription("NCES xml files");
        chooser.setFileFilter(filter);
        
        if(chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = chooser.getSelectedFile();
        String fileName = file.getName();
        String filePath = file.getAbsolutePath();
        // The directory part keeps its trailing separator. For example, "/a/b/x.xml" with name
        // "x.xml" gives "/a/b/".
        loadNCESFrom(fileName, filePath.substring(0,
        		filePath.length() - fileName.length()));
    }
    
    /**
     * Loads an NCES based on the given file name and file path
     *
     * @param fileName      The name of the XML file where the NCES is stored
     * @param path          The absolute path to the xml file
     */
    private void loadNCESFrom(String fileName, String path) {
        
        // We need to load in the new file and remake the XML Document
        NCESLoaderDOM loader = new NCESLoaderDOM();
        NCES nces = loader.load(fileName, path);
        // The loader returns null when the file does not hold a valid NCES. The current system is
        // then kept unchanged.
        if(nces == null) {
            // Show error that the NCES was not valid
            JOptionPane.showMessageDialog(this,
                    "The specified file does not contain a valid NCES representation.",
                    "Bad file",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Set the NCES as the system to simulate
        setNCES(nces);
 
        // Re-initialise the variables
        resetSimulation();
        
        ncesCanvas.update();
    }
    
    /**
     * The user has specified a new simulation state using the simulation
     * state slider.
     *
     */
    private void goToSliderTime() {
        // The slider of the currently selected tab drives the time. The two tabs keep separate
        // sliders with the same label table.
        JSlider slider = ibStateSlider;
        if(simulationPanes.getSelectedComponent() ==
                infinitePanel) {
            slider = infStateSlider;
        }
        
        // We find the correct time by dividing the number of ticks with
        // maximum
        float newTime = analyzer.getTime() * slider.getValue() /
                slider.getMaximum();
        
        goToTime(newTime);
    }
    
    /**
     * The user has specified a new simulation state by typing in the text
     * field showing the current time.
     */
    private void goToTextFieldTime() {
        float newTime = 0f;
        float stopTime = analyzer.getTime();

        // The field is chosen by the active tab, so typing in the hidden tab's field cannot apply.
        JTextField field = null;
        if(simulationPanes.getSelectedComponent() == finitePanel) {
            field = currentTimeField;
        }
        else {
            field = infCurrentTimeField;
        }
        
        try {
            newTime = Float.parseFloat(field.getText());
        }
        catch(NumberFormatException nfe) {
            JOptionPane.showMessageDialog(this,
                    "The time must be real value.",
                    "Invalid time",
                    JOptionPane.ERROR_MESSAGE);
            // On bad input the text field is restored by re-applying the slider time, which
            // rewrites the field through showSimulationState.
            goToSliderTime();
            return;
        }
        
        // Only times already simulated can be shown. Out-of-range input is rejected, and the view
        // snaps back to the slider's time.
        if(newTime < 0 || newTime > stopTime) {
            JOptionPane.showMessageDialog(this,
                    "Only the time interval between 0 and " + stopTime +
                    " has been simulated.");
            goToSliderTime();
            return;
        }
        
        // Parameters valid. Go to the new time
        goToTime(newTime);
    }
    
    /**
     * A curve point in the graphs was pressed by the user. The simulation
     * results are to be displayed at the given time.
     *
     * @param newTime       The time chosen by the user
     */
    private void goToTime(float newTime) {
        // Find the IB-state that covers the given time
    	
        IBState currentState = null;
    	float stateStartTime = 0f;
    	float timeRelativeToState = 0f;
    	Marking initialMarking = null;
        
        // Every IB-state that covers the time overwrites the earlier match, so the last covering
        // state wins. At a boundary shared by two states, the later state is used. The last state
        // and any state with duration -2 are treated as open-ended, so times past their nominal
        // end still resolve to them.
        for(IBState state : results.getIBStates()) {
            if(state.getStartTime() <= newTime &&
            		((state.getStartTime() + state.getDuration() >=
            		newTime) || state ==
            		results.getIBStates().get(results.getIBStates().size() - 1) ||
            		state.getDuration() == -2f)) {
                currentState = state;
                stateStartTime = state.getStartTime();
        		initialMarking = state.getInitialMarking();
            }
        }
        if(currentState == null) {
            // Nothing has been simulated yet, so the analyzer's state is shown
            showSimulationState(analyzer.getMarking(),
                    analyzer.getFiringSpeeds(),
                    analyzer.getTime());
            return;
        }
        // The time relative to the chosen state's start is what the analyzer uses to interpolate
        // inside that state. For example, a state starting at 3.0 and a request for 3.4 give 0.4.
        timeRelativeToState = newTime - stateStartTime;
        int size = initialMarking.getMarking().length;
        
        // The current marking in the simulation is not the initial marking
        // of the current IB-state
        Marking currentMarking = analyzer.getIntermediateMarking(currentState, timeRelativeToState);
        
        boolean showRunner = false;
        // The runner line is drawn only strictly inside the simulated interval. At 0 and at the
        // end time it is hidden.
        if(newTime > 0f && newTime < analyzer.getTime()) {
            showRunner = true;
        }
        
        // Runners are moved before the state is shown, because showSimulationState redraws the
        // result graphs.
        resultFrame.setRunners(newTime, showRunner);
        
        // We actually do not need to show the whole evolution for the user
        // but only the runner or the lines indicating the simulation time,
        // so we use no evolution dependent state
        showSimulationState(currentMarking,
                currentState.getFiringSpeeds(),
                newTime);
    }
    
    /**
     * Shows the state of the simulation as it has proceeded to specified time.
     * The current time slider, firing speeds, and markings of places are shown
     * to the user.
     *
     * @param currentMarking
     *                          The current marking in the simulation
     * @param currentSpeeds
     *                          The firing speeds at the current state of the
     *                          simulation
     * @param currentTime       The current time of the simulation
     */
    private void showSimulationState(Marking currentMarking, float[] currentSpeeds,
    		float currentTime) {
        // Get the maximum for the slider
        int maxTicks = ibStateSlider.getMaximum();
        
        // The slider position is the current time as a fraction of the total simulated time,
        // scaled to the slider range. For example, 2.5 of 10.0 simulated seconds on a 0..100
        // slider gives 25. When nothing has been simulated yet, both times are 0, 0/0 gives NaN,
        // and the int cast of NaN is 0, so the slider sits at the start.
        int time = (int)(currentTime / analyzer.getTime() * maxTicks);
        
        JTextField time2 = currentTimeField;
        JSlider slider = ibStateSlider;
        if(simulationPanes.getSelectedComponent() ==
                infinitePanel) {
            time2 = infCurrentTimeField;
            slider = infStateSlider;
        }
        
        // Use the simulation state to store firing speeds and markings,
        // time of the simulation state, and initial marking of the simulation
        // into the same place
        simulationState.setInitialMarking(currentMarking);
        simulationState.setFiringSpeeds(currentSpeeds);
        simulationState.setStartTime(currentTime);
        
        nces.setAllPlaces(currentMarking);
        resultFrame.updateResultGraphs();
        
        ncesCanvas.update();
        
        // We also need to change the slider ticks
        time2.removeActionListener(this);
        slider.removeChangeListener(this);
        time2.setText(Float.toString(currentTime));
        slider.setValue(time);
        // Listeners are re-attached only after both values are set, so the user's next edit is
        // handled normally.
        time2.addActionListener(this);
        slider.addChangeListener(this);
        
        // Result frame will be visible only if there are some results
        resultFrame.setVisible(!(markingGraphs.isEmpty() && 
                speedGraphs.isEmpty()));
    }

    private String getImageFileFormat(Component parent) {
        // Only JPG and PNG are offered. The chosen string is passed straight to ImageIO as the
        // format name and used as the file extension.
        String[] formats = { "JPG", "PNG" };
        
        String result = (String)JOptionPane.showInputDialog(parent,
                "Please select the image file format:",
                "Select file format",
                JOptionPane.QUESTION_MESSAGE, null, formats, formats[0]);
        return result;
    }
    
    public boolean saveDrawableAsImage(DrawArea drawArea) {
        String result = getImageFileFormat(drawArea);

        // A null result means the format dialog was cancelled or closed.
        if (result == null) {
            // The user canceled the dialog
            return false;
        }
        
        // Let user to select destination directory
        JFileChooser fc = new JFileChooser();
        // Only a directory is chosen. File names are generated from the plotted element.
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int picked = fc.showSaveDialog(this);
        
        if (picked != JFileChooser.APPROVE_OPTION) {
            // The user has not selected anything
            return false;
        }
        
        // Get the selected directory
        File baseDirectory = fc.getSelectedFile();

        EvolutionChart drawable
                = (EvolutionChart)drawArea.getDrawable();
        NCESElement element = (NCESElement)drawable.getElement();
        // The file name combines the element and its module, for example a place "p1" in module
        // "M" saved as PNG gives "p1_in_M.PNG".
        String imageFileName = element + "_in_" + element.getOwner() + "." + result;
        File imageFile = new File(baseDirectory, imageFileName);
	// saveDrawableAsImage already shows a message when ImageIO throws. This second message appears
	// on any false return.
	if(!saveDrawableAsImage(drawable, result, imageFile)) {
            JOptionPane.showMessageDialog(this,
                    "Could not save the image to file.",
                    "Saving failed",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }
    
    public boolean saveDrawableAsImage(Drawable drawable, String format, File file) {
        // Create the buffered image where to draw the stuff
        BufferedImage image =
                new BufferedImage(drawable.getWidth(), drawable.getHeight(), 
                BufferedImage.TYPE_INT_RGB);
        
        // Set the background of the image
        Graphics gImage = image.getGraphics();
        gImage.setColor(Color.WHITE);
        // A new TYPE_INT_RGB image starts black, so it is filled white before drawing.
        gImage.fillRect(0, 0, image.getWidth(), image.getHeight());
        
        // Let the drawable draw itself to image
        drawable.draw(image.getGraphics());
        
        // Save the actual image
        try {
            // ImageIO.write returns false when no writer exists for the format, and that return
            // value is not checked here. Only an IOException is reported as a failure.
            ImageIO.write(image, format, file);
        }
        // ImageIO may throw IOException
        catch (IOException ioe) {
            JOptionPane.showMessageDialog(this,
                    "Image saving failed.",
                    "Failed to save an image",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }
    
    public void saveAllGraphs() {
        String result = getImageFileFormat(this);

        if (result == null) {
            // The user canceled the dialog
            return;
        }

        // Let user to select destination directory
        JFileChooser fc = new JFileChooser();
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int picked = fc.showSaveDialog(this);
        
        if (picked != JFileChooser.APPROVE_OPTION) {
            // The user has not selected anything
            return;
        }
        
        // Get the selected directory
        File baseDirectory = fc.getSelectedFile();
                
        // Draw the marking evolutions
        Iterator it = markingGraphs.iterator();
        
        while (it.hasNext()) {
            DrawArea area = (DrawArea)it.next();
            EvolutionChart drawable
                    = (EvolutionChart)area.getDrawable();
            Place place = (Place)drawable.getElement();
            String imageFileName = place + "_in_" + place.getOwner() + "." + result;
            File imageFile = new File(baseDirectory, imageFileName);
            if(!saveDrawableAsImage(drawable, result, imageFile)) {
                // The options are ordered so that "Continue" maps to YES_OPTION. "Quit saving", or
                // closing the dialog, stops the whole save.
                Object[] options = { "Continue", "Quit saving" };

                int save = JOptionPane.showOptionDialog(this,
                        "The graph  of place " + place + " in the module " +
                        place.getOwner() + " could not be saved.\n" +
                        "Do you want to continue saving the rest of the graphs?",
                        "Error saving graph",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.ERROR_MESSAGE,
                        null, options, options[0]);
                if (save != JOptionPane.YES_OPTION) {
                    return;
                }
            }
        }
        
        // Draw the delta-evolutions
        it = speedGraphs.iterator();
        
        while (it.hasNext()) {
            DrawArea area = (DrawArea)it.next();
            EvolutionChart drawable
                    = (EvolutionChart)area.getDrawable();
            Transition transition = (Transition)drawable.getElement();
            String imageFileName =
                    transition + "_in_" + transition.getOwner() + "." + result;
            File imageFile = new File(baseDirectory, imageFileName);
            if(!saveDrawableAsImage(drawable, result, imageFile)) {
                Object[] options = { "Continue", "Quit saving" };

                int save = JOptionPane.showOptionDialog(this,
                        "The graph  of transition " + transition + " in the module " +
                        transition.getOwner() + " could not be saved.\n" +
                        "Do you want to continue saving the rest of the graphs?",
                        "Error saving graph",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.ERROR_MESSAGE,
                        null, options, options[0]);
                if (save != JOptionPane.YES_OPTION) {
                    return;
                }
            }
        }
    }
    
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        
        if (source == mnuLoad) {
            loadNCES();
        }
        else if(source == mnuExit) {
            // Exit only hides the window. In standalone mode, exit on close applies to the window
            // close button, not to this menu item.
            this.setVisible(false);
        }
        else if (source == mnuConflicts) {
            priorityGUI.setVisible(true);
        }
        else if(source == mnuUnconnected) {
            unconnectedFrame.setVisible(true);
        }
        else if(source == mnuCompareClocks) {
            analyzer.setCompareClocks(mnuCompareClocks.isSelected());
        }
        else if(source == mnuEvGraph) {
            computeEvolutionGraph();
        }
        else if(source == simulateButton
                || source == infSimulateButton) {
            runSimulation();
        }
        else if(source == resetButton
                || source == infResetButton) {
            resetSimulation();
        }
        else if (source == stepButton) {
            runStep();
        }
        else if(source == currentTimeField
                || source == infCurrentTimeField) {
            goToTextFieldTime();
        }
        else if(source == capacitySelection) {
            boolean considerCapacities = capacitySelection.isSelected();
            // The two capacity checkboxes mirror each other, so both tabs always show the same
            // setting that the analyzer holds.
            infCapacitySelection.setSelected(considerCapacities);
            
            analyzer.setConsiderCapacities(considerCapacities);
        }
        else if(source == infCapacitySelection) {
            boolean considerCapacities = infCapacitySelection.isSelected();
            capacitySelection.setSelected(considerCapacities);
            
            analyzer.setConsiderCapacities(considerCapacities);
        }
        else if(source == conflictSelection) {
            boolean considerConflicts =
                    conflictSelection.isSelected();
            analyzer.setConsiderVHPNConflicts(considerConflicts);
        }
    }
    
    public void stateChanged(ChangeEvent e) {
        Object source = e.getSource();
        
        if(source == ibStateSlider) {
            // While the knob is being dragged, the simulation state is not recomputed. Only the
            // final value moves the time.
            if(ibStateSlider.getValueIsAdjusting()) {
                // The change button is pressed down and thus the simulation
                // state is not changed while the button is pressed
                return;
            }
            goToSliderTime();
        }
        else if(source == infStateSlider) {
            if(infStateSlider.getValueIsAdjusting()) {
                return;
            }
            goToSliderTime();
        }
    }
    
    /**
     * Prepares the graphs and shows the results to the user
     */
    private void showNewResults() {
        // Graph preparation needs this frame's Graphics, for example for text measurement. The
        // frame must be displayable at this point.
        results.prepareGraphs(getGraphics());
        resultFrame.setVisible(true);
        
        showSimulationState(analyzer.getMarking(),
                analyzer.getFiringSpeeds(),
                analyzer.getTime());
        // The slider labels are updated after the state is shown, so they reflect the new total
        // time.
        updateIBStateSlider();
    }

    /**
     * This is the callback method when the observed object has made update
     * calls. Currently does nothing.
     */
    public void update(Observable o, Object arg) {
        // Both branches are empty. Updates from either observed object have no effect.
        if(o == ncesAnalyzer) {
        }
        else if(o == analyzer) {    
        }
    }
    
    public static void main(String args[]) {
    	SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // load a file from disk!
                final String fileName = "plant_and_controller.xml";
                final String filePath = "C:\\USERNAME\\thesis\\util\\NCESEditor_files"
                        + "\\tank_hybrid\\xml_modular\\";
                HybridAnalyzerGUI gui = new HybridAnalyzerGUI();
                gui.setVisible(true);
                gui.loadNCESFrom(fileName, filePath);
            }
        });
    }
    
    public void setSimulationState(IBState simulationState) {
        // The table and canvas tooltips read firing speeds from this object, so replacing it
        // changes what they show.
        this.simulationState = simulationState;
    }
    
    public IBState getSimulationState() {
        return simulationState;
    }
    
    class PlaceTableModel extends AbstractTableModel {
        private final String[] COLUMN_NAMES = {
                "Graph", "Place", "Module", "Capacity", "Marking"
        };
                
        private Vector<Vector<Object> > data = new Vector<Vector<Object> >();
        
        public String getColumnName(int column) {
            return COLUMN_NAMES[column];
        }
        
        public Class getColumnClass(int column) {
            // The column class is taken from the first row. The table needs at least one row
            // whenever JTable asks for column classes.
            return getValueAt(0, column).getClass();
        }
        
        public int getColumnCount() {
            return COLUMN_NAMES.length;
        }
        
        public int getRowCount() {
            return data.size();
        }
        
        public boolean isCellEditable(int row, int column) {
            // Only the "Graph" checkbox column is editable. The other columns are read live from
            // the Place.
            return (column == 0);
        }
        
        public void setValueAt(Object value, int row, int column) {
            data.get(row).setElementAt(value, column);
            fireTableCellUpdated(row, column);
        }
        
        /**
         * Row vectors hold only the selection flag and the Place. Module, capacity and marking are
         * read from the Place on every call, so they follow the current marking.
         */
        public Object getValueAt(int row, int col) {
            Vector<Object> rowVector = data.get(row);
            Place place = (Place)rowVector.get(1);
            switch (col) {
                case 0:
                case 1:
                    return rowVector.get(col);
                case 2:
                    return place.getOwner();
                case 3:
                    return place.getCapacity();
                case 4:
                    return place.getMarking();
            }
            return null;
        }
        
        /*********************************************************************
         * This method copies the information from the NCES to the table rows
         *********************************************************************/
        public void rebuildTable() {
            // Wipe clean the data array
            data.clear();
            // Without an NCES the table stays empty.
            if (nces == null)
                // This system does not have a model
                return;
            
            Vector<Place> systemPlaces = nces.getAllNCESPlaces();
            
            for (Place place : systemPlaces) {
                Vector<Object> newRow = new Vector<Object>();
                // Every rebuild starts with all places unselected, so selections do not survive a
                // reload.
                newRow.add(false);
                newRow.add(place);
                data.add(newRow);
            }
            
            fireTableDataChanged();
        }
    }
    
    class TransitionTableModel extends AbstractTableModel {
        private final String[] COLUMN_NAMES = {
                null,
                "Transition",
                "Flatfile #",
                "Module",
                "Speed"};
        
        private Vector<Vector<Object> > data = new Vector<Vector<Object> >();
        
        public String getColumnName(int column) {
            return COLUMN_NAMES[column];
        }
        
        public int getColumnCount() {
            return COLUMN_NAMES.length;
        }
        
        public int getRowCount() {
            return data.size();
        }
        
        public boolean isCellEditable(int row, int column) {
            return (column == 0);
        }
        
        public void setValueAt(Object value, int row, int column) {
            data.get(row).setElementAt(value, column);
            fireTableCellUpdated(row, column);
        }
        
        public Object getValueAt(int row, int col) {
            Vector<Object> rowVector = data.get(row);
            Transition transition = (Transition)rowVector.get(1);
            int transNumber = transition.getNumberInFlatfile();
            switch (col) {
                case 2:
                    return transNumber;
                case 3:
                    return transition.getOwner();
                case 4:
                    // Firing speeds are stored by flat-file number minus one. Flat-file numbers
                    // start at 1, so transition 3 reads index 2.
                    return simulationState.getFiringSpeeds()[transNumber - 1];
                default:
                    return rowVector.get(col);
            }
        }
        
        public Class getColumnClass(int column) {
            // As in the place table, the column class depends on row 0 existing.
            return getValueAt(0, column).getClass();
        }
        
        /*********************************************************************
         * This method copies the information from the NCES to the table rows
         *********************************************************************/
        public void rebuildTable() {
            // Wipe clean the data array
            data.clear();
            if (nces == null)
                // This system does not have a model
                return;
            
            Vector<Transition> ncesTransitions = nces.getALLNCESTransitions();
            
            for (Transition transition : ncesTransitions) {
                Vector<Object> newRow = new Vector<Object>();
                newRow.add(false);
                newRow.add(transition);
                data.add(newRow);
            }
            
            fireTableDataChanged();
        }
    }
    
    /**
     * Popup menu for selecting or deselecting all rows of a table.
     */
    class TablePopupListener extends MouseAdapter implements ActionListener {
        
        private JTable table;
        private JPopupMenu tablePopup = new JPopupMenu();
        private JMenuItem selectAll = new JMenuItem("Select all");
        private JMenuItem deselectAll = new JMenuItem("Deselect all");
        
        /**
         * The popup acts on whatever model the table holds. Select-all writes column 0 of every
         * row.
         */
        TablePopupListener(JTable table) {
            this.table = table;
            tablePopup.add(selectAll);
            tablePopup.add(deselectAll);
            selectAll.addActionListener(this);
            deselectAll.addActionListener(this);
        }
        
        public void mousePressed(MouseEvent me) {
            // The popup trigger is checked on both press and release, because platforms differ on
            // which event carries it.
            checkIfPopupTrigger(me);
        }
        
        public void mouseReleased(MouseEvent me) {
            checkIfPopupTrigger(me);
        }
        
        private void checkIfPopupTrigger(MouseEvent me) {
            if(me.isPopupTrigger()) {
                tablePopup.show(table, me.getX(), me.getY());
            }
        }
        
        // Sets the selection column of every row
        private void selectAll(boolean selected) {
            for(int i = 0; i < table.getModel().getRowCount(); i++) {
                // Each row is set through setValueAt, so an update event fires per cell.
                table.getModel().setValueAt(selected, i, 0);
            }
        }
        
        public void actionPerformed(ActionEvent ae) {
            Object source = ae.getSource();
            if(source == selectAll) {
                selectAll(true);
            }
            else if(source == deselectAll) {
                selectAll(false);
            }
        }
    }
    
    /**
     * Canvas showing the simulated NCES. The tooltips show the markings of
     * the places and the firing speeds of the continuous transitions.
     */
    class NCESCanvas extends DrawArea {
        
        public String getToolTipText(MouseEvent me) {
            String tip = "";
            
            // Convert the mouse location to the coordinates of the drawable
            Point drawableXY = getDrawableXY();
            // Mouse coordinates are shifted from component space into the drawable's coordinate
            // space. The drawable's own origin is added back before the element lookup.
            int x = me.getX() - drawableXY.x;
            int y = me.getY() - drawableXY.y;
            if(getDrawable() != null) {
                x += getDrawable().getX();
                y += getDrawable().getY();
            }
            drawableXY.setLocation(x, y);
            
            NCESElement element = getNCESElement(drawableXY);
            if(element instanceof Place) {
                Place place = (Place)element;
                return tip + "Marking value: " + Float.toString(place.getToken());
            }
            if(element instanceof Transition) {
                Transition transition = (Transition)element;
                // The speed array is indexed by flat-file number minus one.
                int transIndex = transition.getNumberInFlatfile() - 1;
                String speedTip = tip + "Instantaneous firing speed: "
                        + simulationState.getFiringSpeeds()[transIndex];
                // Only continuous transitions get the speed tooltip. Discrete transitions and
                // empty space fall through to the component's default tooltip.
                if(transition.isContinuous()) {
                    return speedTip;
                }
            }
            return getToolTipText();
        }
    }
    
    /**
     * Dialog showing the conflicts among discrete transitions and letting the
     * user define the transition priorities.
     */
    class PriorityGUI extends JDialog implements ActionListener {
        
        private JButton closeButton = new JButton("Close");
        private ConflictTableModel conflictTableModel = new ConflictTableModel();
        private PriorityTableModel priorityTableModel = new PriorityTableModel();
        
        // Priorities keyed by the transition number in the flat file
        private TreeMap<Integer, Integer> priorities = new TreeMap<Integer, Integer>();
        
        PriorityGUI() {
            // The dialog is modal and owned by the main window.
            super(HybridAnalyzerGUI.this, "Conflict resolution", true);
            initializeComponents();
        }
        
        public void setVisible(boolean show) {
            // The priorities are given to the analyzer when the dialog is hidden
            if(!show && isVisible()) {
                applyPrioritySettings();
            }
            super.setVisible(show);
        }
        
        private void initializeComponents() {
            JPanel mainPanel = new JPanel(new GridLayout(2, 1));
            JPanel conflictPanel = new JPanel(new BorderLayout());
            JPanel priorityPanel = new JPanel(new BorderLayout());
            Dimension tableSize = new Dimension(250, 100);
            
            final JTable conflictTable = new JTable(conflictTableModel);
            conflictTable.setPreferredScrollableViewportSize(tableSize);
            JTable priorityTable = new JTable(priorityTableModel);
            priorityTable.setPreferredScrollableViewportSize(tableSize);
            
            JScrollPane conflictScroller = new JScrollPane(conflictTable);
            JScrollPane priorityScroller = new JScrollPane(priorityTable);
            conflictPanel.add(conflictScroller, BorderLayout.CENTER);
            priorityPanel.add(priorityScroller, BorderLayout.CENTER);
            
            String conflictTitle = "Conflicts among discrete transitions";
            String priorityTitle = "Define transition priorities";
            Border border = BorderFactory.createEmptyBorder();
            conflictPanel.setBorder(BorderFactory.createTitledBorder(border, conflictTitle));
            priorityPanel.setBorder(BorderFactory.createTitledBorder(border, priorityTitle));
            mainPanel.add(conflictPanel);
            mainPanel.add(priorityPanel);
            
            setLayout(new BorderLayout());
            add(BorderLayout.CENTER, mainPanel);
            
            JPanel buttonPanel = new JPanel();
            buttonPanel.add(closeButton);
            closeButton.addActionListener(this);
            add(BorderLayout.SOUTH, buttonPanel);
            
            // Show the transitions of the selected conflicts in the priority table
            conflictTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    // Only the final selection is handled. Intermediate adjusting events are
                    // skipped.
                    if(e.getValueIsAdjusting()) {
                        return;
                    }
                    // A TreeSet merges transitions shared by several selected conflicts, so each
                    // appears once in the priority table.
                    TreeSet<Transition> transitions = new TreeSet<Transition>();
                    int[] selectedRows = conflictTable.getSelectedRows();
                    for(int row : selectedRows) {
                        transitions.addAll(conflictTableModel.getConflicts().get(row)
                                .getTransitions());
                    }
                    priorityTableModel.setData(transitions);
                }
            });
            
            pack();
        }
        
        private void applyPrioritySettings() {
            logger.info("Saving priority settings");
            analyzer.setPriorities(priorities);
        }
        
        public void updateData() {
            // Hiding first applies any pending edits to the analyzer before the local priority
            // copy is rebuilt.
            setVisible(false);
            
            Vector<Place> places = nces.getAllNCESPlaces();
            nces.getALLNCESTransitions();
            
            // A conflict exists when a place has several discrete post-transitions
            Vector<Conflict> conflicts = new Vector<Conflict>();
            for(Place place : places) {
                TreeSet<Transition> discreteTransitions = new TreeSet<Transition>();
                for(Transition transition : place.getPostTransitions()) {
                    if(!transition.isContinuous()) {
                        discreteTransitions.add(transition);
                    }
                }
                // A place is a conflict only when it has two or more discrete post-transitions.
                // Continuous post-transitions are ignored.
                if(discreteTransitions.size() > 1) {
                    conflicts.add(new Conflict(place, discreteTransitions));
                }
            }
            conflictTableModel.setData(conflicts);
            
            // Copy the priorities stored in the analyzer
            priorities.clear();
            // The priorities are copied, so table edits do not change the analyzer's map until the
            // dialog closes.
            for(Map.Entry entry : analyzer.getPriorities().entrySet()) {
                int transNumber = (Integer)entry.getKey();
                int priority = (Integer)entry.getValue();
                priorities.put(transNumber, priority);
            }
        }
        
        public void actionPerformed(ActionEvent ae) {
            if(ae.getSource() == closeButton) {
                setVisible(false);
            }
        }
        
        class Conflict {
            private Place place;
            private Collection<Transition> transitions;
            
            Conflict(Place place, Collection<Transition> transitions) {
                this.place = place;
                this.transitions = transitions;
            }
            
            public Place getPlace() {
                return place;
            }
            
            public Collection<Transition> getTransitions() {
                return transitions;
            }
        }
        
        class ConflictTableModel extends AbstractTableModel {
            private final String[] columnHeaders = {
                "Place", "Module", "Transitions"
            };
            private Vector<Conflict> conflicts = new Vector<Conflict>();
            
            public String getColumnName(int col) {
                return columnHeaders[col];
            }
            
            public int getColumnCount() {
                return columnHeaders.length;
            }
            
            public int getRowCount() {
                return conflicts.size();
            }
            
            public Object getValueAt(int row, int col) {
                Conflict conflict = conflicts.get(row);
                switch(col) {
                    case 0:
                        return conflict.getPlace();
                    case 1:
                        return conflict.getPlace().getOwner();
                    case 2: {
                        // Comma separated list of the conflicting transitions
                        String transitionList = "";
                        int remaining = conflict.getTransitions().size();
                        for(Transition transition : conflict.getTransitions()) {
                            transitionList += transition;
                            // The transitions are joined with ", " and no trailing separator. For
                            // example, t1, t2, t3 give "t1, t2, t3".
                            if(--remaining > 0) {
                                transitionList += ", ";
                            }
                        }
                        return transitionList;
                    }
                    default:
                        return null;
                }
            }
            
            public Vector<Conflict> getConflicts() {
                return conflicts;
            }
            
            public void setData(Collection<Conflict> data) {
                conflicts.clear();
                conflicts.addAll(data);
                fireTableDataChanged();
            }
        }
        
        class PriorityTableModel extends AbstractTableModel {
            private final String[] COLUMN_HEADERS = {
                "Transition", "Module", "Priority"
            };
            private Vector<Transition> transitions = new Vector<Transition>();
            
            public String getColumnName(int col) {
                return COLUMN_HEADERS[col];
            }
            
            public int getColumnCount() {
                return COLUMN_HEADERS.length;
            }
            
            public Class getColumnClass(int col) {
                if(col == 2) {
                    return Integer.class;
                }
                return String.class;
            }
            
            public int getRowCount() {
                return transitions.size();
            }
            
            public boolean isCellEditable(int row, int col) {
                return col == 2;
            }
            
            public Object getValueAt(int row, int col) {
                Transition transition = transitions.get(row);
                if(col == 0) {
                    return transition;
                }
                if(col == 1) {
                    return transition.getOwner();
                }
                // The priority is looked up by flat-file number. A transition without an entry
                // shows null.
                return priorities.get(transition.getNumberInFlatfile());
            }
            
            /*
             * The new priority must be one of the listed priorities. The
             * priorities of the edited transition and the transition having
             * the new priority are swapped.
             */
            public void setValueAt(Object value, int row, int col) {
                if(col != 2) {
                    return;
                }
                if(!(value instanceof Integer)) {
                    JOptionPane.showMessageDialog(PriorityGUI.this,
                            "The specified priority number is not an \u00ednteger.",
                            "Invalid priority number",
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }
                Transition transition = (Transition)getValueAt(row, 0);
                // The edited row must already have a priority, because it is unboxed to int.
                int oldPriority = (Integer)getValueAt(row, col);
                int newPriority = (Integer)value;
                if(oldPriority == newPriority) {
                    return;
                }
                
                Transition other = null;
                // A new priority is accepted only if another listed row already holds it. The two
                // values are then swapped, so the set of priorities never changes. For example,
                // with t1=1 and t2=2, setting t1 to 2 gives t1=2 and t2=1.
                for(int i = 0; i < getRowCount(); i++) {
                    int priority = (Integer)getValueAt(i, 2);
                    if(i != row && priority == newPriority) {
                        other = (Transition)getValueAt(i, 0);
                        break;
                    }
                }
                if(other == null) {
                    JOptionPane.showMessageDialog(PriorityGUI.this,
                            "The specified priority number is not on the list.",
                            "Invalid priority number",
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }
                priorities.put(other.getNumberInFlatfile(), oldPriority);
                priorities.put(transition.getNumberInFlatfile(), newPriority);
                fireTableDataChanged();
            }
            
            public void setData(Collection<Transition> data) {
                transitions.clear();
                transitions.addAll(data);
                fireTableDataChanged();
            }
        }
    }
    
    class TableComboBoxRenderer extends JComboBox implements TableCellRenderer {
        public Component getTableCellRendererComponent(JTable table,
                Object value,
                boolean isSelected,
                boolean hasFocus,
                int row,
                int column) {
            ComboBoxModel model = ((JComboBox)value).getModel();
            setModel(model);
            return this;
        }
    }
    
    class TableColorRenderer extends JLabel
            implements TableCellRenderer {
        
        Border unselectedBorder = null;
        Border selectedBorder = null;
        
        TableColorRenderer() {
            super();
            setOpaque(true);
        }
        
        public Component getTableCellRendererComponent(JTable table,
                Object value,
                boolean isSelected,
                boolean hasFocus,
                int row,
                int column) {
            // The cell value must be a Color.
            setBackground((Color)value);
            if (isSelected) {
                // Each border is created once, lazily, and reused for later cells, taking its
                // colour from the table at that first call.
                if (selectedBorder == null) {
                    selectedBorder =
                            BorderFactory.createMatteBorder(2, 5, 2, 5,
                            table.getSelectionBackground());
                }
                setBorder(selectedBorder);
            } else {
                if (unselectedBorder == null) {
                    unselectedBorder =
                            BorderFactory.createMatteBorder(2, 5, 2, 5,
                            table.getBackground());
                }
                setBorder(unselectedBorder);
            }
            return this;
        }
    }
    
    class TableColorEditor extends AbstractCellEditor
            implements TableCellEditor,
            ActionListener {
        
        private JButton button;
        private JColorChooser colorChooser;
        private JDialog dialog;
        private Color currentColor;
        
        private final String EDIT_COMMAND = "edit";
        
        TableColorEditor() {
            button = new JButton();
            button.setActionCommand(EDIT_COMMAND);
            button.addActionListener(this);
            button.setBorderPainted(false);
            colorChooser = new JColorChooser();
            // The OK button of the colour dialog calls back into actionPerformed with a command
            // other than EDIT_COMMAND. Cancel has no listener, so currentColor is kept.
            dialog = JColorChooser.createDialog(button,
                    "Choose line colour",
                    true, //modal
                    colorChooser,
                    this, //OK button listener
                    null); //no CANCEL button listener
        }
        
        /**
         * Handles button presses. The <code>EDIT_COMMAND</code> button opens
         * the color chooser dialog and the OK button of the dialog stores the
         * chosen color.
         */
        public void actionPerformed(ActionEvent e) {
            if(EDIT_COMMAND.equals(e.getActionCommand())) {
                // Make the color chooser dialog appear on to the column
                button.setBackground(currentColor);
                colorChooser.setColor(currentColor);
                // The dialog is modal, so this call returns only after OK or Cancel. Editing is
                // stopped afterwards, and the table then reads currentColor.
                dialog.setVisible(true);
                fireEditingStopped();
            }
            else {
                currentColor = colorChooser.getColor();
            }
        }
        
        public Object getCellEditorValue() {
            return currentColor;
        }
        
        public Component getTableCellEditorComponent(JTable table,
                Object value, boolean isSelected, int row, int column) {
            currentColor = (Color)value;
            return button;
        }
    }
        
    class UnconnectedDialog extends JDialog
            implements ActionListener {
        
        // Menu to contain different selection tools
        private JMenuItem mnuSelectE;
        private JMenuItem mnuUnselectE;
        private JMenuItem mnuSelectC;
        private JMenuItem mnuUnselectC;
        
        // Apply button
        private JButton applyButton;
        // Close button
        private JButton closeButton;
        
        // Table model containing the unconnected transitions
        private UnconnectedTableModel tableModel = new UnconnectedTableModel();
        
        UnconnectedDialog() {
            // Create the dialog
            super(HybridAnalyzerGUI.this, true);
            
            // Initialize items
            mnuSelectE = new JMenuItem("Select All Type E");
            mnuUnselectE = new JMenuItem("Unselect All Type E");
            mnuSelectC = new JMenuItem("Select All Type C");
            mnuUnselectC = new JMenuItem("Unselect All Type C");
            applyButton = new JButton("Apply");
            closeButton = new JButton("Close");
            
            initializeDialog();
        }
        
        private void initializeDialog() {
            setTitle("Unconnected Inputs");
            // Apply stays disabled until a checkbox actually changes.
            applyButton.setEnabled(false);
            
            applyButton.addActionListener(this);
            closeButton.addActionListener(this);
            
            createMenuBar();
            
            JTable table = new JTable(tableModel) {
                public String getToolTipText(MouseEvent e) {
                    String tip = null;
                    Point p = e.getPoint();
                    int columnIndex = columnAtPoint(p);
                    int rowIndex = rowAtPoint(p);
                    
                    int realColumnIndex = convertColumnIndexToModel(columnIndex);
                    // A tooltip is shown only over the type column. It is converted to model
                    // index, so column reordering does not matter.
                    if(realColumnIndex == 1) {
                        Transition transition = (Transition)getModel().getValueAt(rowIndex, 2);
                        if((UnconnectedType)getModel().
                                getValueAt(rowIndex, realColumnIndex) ==
                                UnconnectedType.EVENT) {
                            tip  = "Transition " + transition + " has unconnected "
                            + "event inputs";
                        }
                        else {
                            tip  = "Transition " + transition + " has unconnected "
                            + "condition inputs";
                        }
                    }
                    return tip;
                }
            };
                        
            table.setPreferredScrollableViewportSize(new Dimension(500, 200));
            add(BorderLayout.CENTER, new JScrollPane(table));
            
            // Create button panel
            JPanel buttonPanel = new JPanel();
            buttonPanel.add(applyButton);
            buttonPanel.add(closeButton);
            add(BorderLayout.SOUTH, buttonPanel);
            
            pack();
        }
        
        /**
         * Creates the menu bar of the GUI.
         */
        private void createMenuBar() {
            JMenuBar menuBar = new JMenuBar();
            JMenu selectionMenu = new JMenu("Select");
            
            menuBar.add(selectionMenu);
            
            selectionMenu.add(mnuSelectC);
            selectionMenu.add(mnuUnselectC);
            selectionMenu.add(mnuSelectE);
            selectionMenu.add(mnuUnselectE);
            
            mnuSelectE.addActionListener(this);
            mnuUnselectE.addActionListener(this);
            mnuSelectC.addActionListener(this);
            mnuUnselectC.addActionListener(this);
            
            setJMenuBar(menuBar);
        }
        
        public void actionPerformed(ActionEvent ae) {
            Object source = ae.getSource();
            if(source == mnuSelectE) {
                setSelected(UnconnectedType.EVENT, true);
            }
            else if(source == mnuUnselectE) {
                setSelected(UnconnectedType.EVENT, false);
            }
            else if(source == mnuSelectC) {
                setSelected(UnconnectedType.CONDITION, true);
            }
            else if(source == mnuUnselectC) {
                setSelected(UnconnectedType.CONDITION, false);
            }
            else if(source == applyButton) {
                applyChanges();
            }
            else if(source == closeButton) {
                // Close discards unapplied checkbox changes by reloading the flags from the
                // analyzer.
                tableModel.eraseChanges();
                setVisible(false);
            }
        }

        private void applyChanges() {
            // Iterate through the data vector and access the disable status
            for(int i = 0; i < tableModel.getRowCount(); i++) {
                boolean disabled = (Boolean)tableModel.getValueAt(i, 0);
                Transition transition =
                        (Transition)tableModel.getValueAt(i, 2);
                UnconnectedType unType =
                        (UnconnectedType)tableModel.getValueAt(i, 1);
                
                // Each row is applied by flat-file number and type. A transition with both kinds
                // of unconnected input gets two independent settings.
                analyzer.setDisableTransition(transition.getNumberInFlatfile(),
                        unType, disabled);
            }
            applyButton.setEnabled(false);
        }
        
        private void setSelected(UnconnectedType unType, boolean enabled) {
            for(int i = 0; i < tableModel.getRowCount(); i++) {
                // Rows are matched to the enum type by reference, which is exact for enum
                // constants.
                if(tableModel.getValueAt(i, 1) == unType) {
                    tableModel.setValueAt(enabled, i, 0);
                }
            }
        }
        
        public void updateData() {
            tableModel.rebuildTable();
        }
        
        class UnconnectedTableModel extends AbstractTableModel {
            private final String[] COLUMN_HEADERS = {
                "Disabled", "Type", "Transition", "Module"
            };
            private Vector<Vector<Object> > data =
                    new Vector<Vector<Object> >();
            
            UnconnectedTableModel() {
                
            }
            
            public int getColumnCount() {
                return COLUMN_HEADERS.length;
            }
            
            public String getColumnName(int col) {
                return COLUMN_HEADERS[col];
            }
            
            public Class getColumnClass(int col) {
                return getValueAt(0, col).getClass();
            }
            
            public int getRowCount() {
                return data.size();
            }
            
            public Object getValueAt(int rowIndex, int columnIndex) {
                Vector<Object> rowVector = data.get(rowIndex);
                
                if(columnIndex == 0) {
                    return rowVector.get(0);
                }
                else if(columnIndex == 1) {
                    return rowVector.get(1);
                }
                else if(columnIndex == 2) {
                    return rowVector.get(2);
                }
                // The module of the transition
                return ((Transition)rowVector.get(2)).getOwner();
            }
            
            public boolean isCellEditable(int row, int col) {
                return col == 0;
            }
            
            public void setValueAt(Object value, int row, int col) {
                // Values are compared by reference. Autoboxed booleans are the shared Boolean
                // constants, so setting the same flag again does not enable Apply.
                if(value == getValueAt(row, col)) {
                    return;
                }
                
                data.get(row).setElementAt(value, col);
                
                // We have made changes
                applyButton.setEnabled(true);
                fireTableDataChanged();
            }
            
            /**
             * The rows reflect the analyzer's current disable flags at rebuild time.
             */
            public void rebuildTable() {
                Vector<Transition> transitions
                        = nces.getALLNCESTransitions();
                
                // Clear old data
                data.clear();
                
                for(Transition trans : transitions) {
                    // Get the transition number in flat file
                    int number = trans.getNumberInFlatfile();
                    
                    int transIndex = number - 1;
                    
                    // The model's unconnected sets hold zero-based indices. The analyzer is
                    // queried with the one-based flat-file number.
                    if(model.getConditionUnconnected().contains(transIndex)) {
                        // This is a transition with unconnected input conditions
                        Vector<Object> rowVector = new Vector<Object>();
                        UnconnectedType type = UnconnectedType.CONDITION;
                        rowVector.add(analyzer.getDisableTransition(number,
                                type));
                        rowVector.add(type);
                        rowVector.add(trans);
                        data.add(rowVector);
                    }
                    // This is not an else branch. A transition with both unconnected conditions
                    // and events gets two rows.
                    if(model.getEventUnconnected().contains(transIndex)) {
                        // This is a transition with unconnected input events
                        Vector<Object> rowVector = new Vector<Object>();
                        UnconnectedType type = UnconnectedType.EVENT;
                        rowVector.add(analyzer.getDisableTransition(number,
                                type));
                        rowVector.add(type);
                        rowVector.add(trans);
                        data.add(rowVector);
                    }
                }
                fireTableDataChanged();
            }
            
            private void eraseChanges() {
                for(int i = 0; i < tableModel.getRowCount(); i++) {
                    int number =
                            ((Transition)tableModel.getValueAt(i, 2)).
                            getNumberInFlatfile();
                    UnconnectedType type =
                            (UnconnectedType)tableModel.getValueAt(i, 1);
                    boolean disabled =
                            analyzer.getDisableTransition(number, type);
                    // Flags are rewritten without firing a table event.
                    data.get(i).setElementAt(disabled, 0);
                }
                applyButton.setEnabled(false);
            }
        }
    }
    
    /**
     * This frame is used to select which graphs are intersected in the
     * results frame.
     */
    class ChartIntersectionCreator extends JDialog
            implements ActionListener {
        
        private JButton okButton;
        private JButton cancelButton;
        
        private ChartSelectTableModel tableModel;
        
        ChartIntersectionCreator() {
            super(HybridAnalyzerGUI.this, "Intersect Graphs", true);
            
            okButton = new JButton("OK");
            cancelButton = new JButton("Cancel");
            tableModel = new ChartSelectTableModel();
            
            initComponents();
        }
        
        private void initComponents() {
            // Use a table to contain the selections
            JTable selectTable = new JTable(tableModel) {
                
            };
            TableColorRenderer colorRenderer = new TableColorRenderer();
            // The colour renderer and editor apply to columns whose class is Color, as reported
            // from row 0.
            selectTable.setDefaultRenderer(Color.class, colorRenderer);
            selectTable.setDefaultEditor(Color.class,
                    new TableColorEditor());
            selectTable.setPreferredScrollableViewportSize(new Dimension(500, 200));
            
            JScrollPane tableScroller = new JScrollPane(selectTable);
            Border border = BorderFactory.createLineBorder(Color.BLACK);
            Border tableBorder = BorderFactory.createTitledBorder(border,
                    "Select the graphs to intersect:",
                    TitledBorder.DEFAULT_JUSTIFICATION,
                    TitledBorder.ABOVE_TOP);
            
            tableScroller.setBorder(tableBorder);
            
            JPanel buttonPanel = new JPanel();
            buttonPanel.add(okButton);
            buttonPanel.add(cancelButton);
            
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);
            
            add(BorderLayout.CENTER, tableScroller);
            add(BorderLayout.SOUTH, buttonPanel);
            
            pack();
        }
        
        public void setData(List<EvolutionChart> data,
                EvolutionChart selectedChart) {
            tableModel.setData(data, selectedChart);
        }
        
        private void intersectGraphs() {
            // We form a new window ONLY containing the intersected graphs
            // (i.e. the DrawArea does not try to draw the whole chart).
            // Now, we need to get the selections from the table model
            Vector<EvolutionChart> selectedCharts = new Vector<EvolutionChart>();
            Vector<Color> selectedColors = new Vector<Color>();
            
            tableModel.getSelections(selectedCharts, selectedColors);
            
            // At least one chart has to be selected
            if(selectedCharts.isEmpty()) {
                // At least one chart is required to build an intersection.
                JOptionPane.showMessageDialog(this,
                        "At least one chart has to be selected!",
                        "No Charts Selected",
                        JOptionPane.ERROR_MESSAGE);
                return;
            }

            // Construct the graph
            MultiVariableChart graph =
                    new MultiVariableChart(selectedCharts, selectedColors);
            
            // Now, we can construct a GUI to contain the evolution graph
            IntersectionFrame intersectionFrame = new IntersectionFrame(graph);
            
            // Register the intersection frame to the result frame so that its
            // runner is updated
            resultFrame.addIntersectionFrame(intersectionFrame);
            
            setVisible(false);
            
            intersectionFrame.setVisible(true);
            intersectionFrame.toFront();
        }
        
        public void actionPerformed(ActionEvent ae) {
            if(ae.getSource() == okButton) {
                intersectGraphs();
            }
            else if(ae.getSource() == cancelButton){
                setVisible(false);
            }
        }
        
        public class ChartSelectTableModel extends AbstractTableModel {
            
            private final String[] columnHeaders = {
                "Intersect", "Graph Variable", "Module", "Line Color"
            };
            private Vector<Vector<Object> > data = new Vector<Vector<Object> >();
            
            public int getColumnCount() {
                return columnHeaders.length;
            }
            
            public int getRowCount() {
                return data.size();
            }
            
            public boolean isCellEditable(int row, int col) {
                return col == 0 || col == 3;
            }
            
            /**
             * Model column 3 (colour) is stored at vector index 2. The row vector holds [selected,
             * chart, colour], while the table shows four columns.
             */
            public void setValueAt(Object value, int row, int col) {
                if(col == 0) {
                    // The selection of a curve has been changed
                    data.get(row).setElementAt(value, 0);
                    fireTableCellUpdated(row, col);
                }
                else if(col == 3) {
                    // The color of the curve has been changed
                    data.get(row).setElementAt(value, 2);
                    fireTableCellUpdated(row, col);
                }
            }
            
            public String getColumnName(int col) {
                return columnHeaders[col];
            }
            
            public Class getColumnClass(int col) {
                return getValueAt(0, col).getClass();
            }
            
            public Object getValueAt(int row, int col) {
                Vector<Object> rowVector = data.get(row);
                EvolutionChart chart = (EvolutionChart)rowVector.get(1);
                
                // Get the variable plotted in the graph
                NCESElement element = (NCESElement)chart.getElement();
                
                switch(col) {
                    case 0:
                        return rowVector.firstElement();
                    case 1:
                        return element;
                    case 2:
                        return element.getOwner();
                    case 3:
                        // The last element of the row vector is the colour.
                        return rowVector.lastElement();
                    default:
                        return null;
                }
            }
            
            /**
             * This method forms the contents of the table. The given selected
             * chart is initially marked to be intersected.
             */
            public void setData(List<EvolutionChart> data,
                    EvolutionChart selectedChart) {
                this.data.clear();
                
                // We use this to generate the line colors
                ColorPool colorPool = new ColorPool(data.size(), 1f);
                
                Vector<String> plottedVariables = new Vector<String>();
                
                for(EvolutionChart chart : data) {
                    Vector<Object> rowVector = new Vector<Object>();
                    JComboBox varBox = new JComboBox(plottedVariables);
                    
                    // The selected chart is always intersected
                    rowVector.add(chart == selectedChart);
                    rowVector.add(chart);
                    
                    // Give a color from the pool to the curve
                    rowVector.add(colorPool.nextColor());
                    
                    this.data.add(rowVector);
                }
                
                fireTableDataChanged();
            }
            
            /**
             * Fills the given chart vector with the selected chart objects. The
             * given color vector storing the selected line colors of the
             * intersected charts is also filled.
             */
            public void getSelections(Vector<EvolutionChart> charts,
                    Vector<Color> lineColors) {
                for(Vector<Object> chartVector : data) {
                    if((Boolean)chartVector.firstElement()) {
                        charts.add((EvolutionChart)chartVector.get(1));
                        lineColors.add((Color)chartVector.get(2));
                    }
                }
            }
        }
    }
    
    class IntersectionFrame extends JFrame {
        
        private MultiVariableChart chart;
        private GraphArea graphArea;
        private JDialog legendFrame;
        
        public IntersectionFrame(MultiVariableChart chart) {
            this.chart = chart;
            initComponents();
            
            this.legendFrame = new LegendFrame();
        }
        
        private void initComponents() {
            // Create a title for the frame
            setTitle(chart.toString());
            
            // Construct the draw area for the chart
            GraphArea evArea = new GraphArea();
            evArea.setDrawable(chart);

            add(BorderLayout.CENTER, new JScrollPane(evArea));
            JPanel closePane = new JPanel();
            JButton closeButton = new JButton("Close");
            closePane.add(closeButton);
            add(BorderLayout.SOUTH, closePane);
            
            // Set preferred size
            setSize(new Dimension(400, 300));
            
            // Store the evolution area
            graphArea = evArea;            
            
            // Register mouselisteners
            GraphMouseListener mouseListener = new GraphMouseListener(evArea);
            evArea.addMouseListener(mouseListener);
            evArea.addMouseMotionListener(mouseListener);
            
            // Add popup listener
            evArea.addMouseListener(new IntersectionPopupListener());
            
            // Destroy the window on close
            closeButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    dispose();
                }
            });
            
            // Set the result graph to be destroyed when the GUI is closed
            addWindowListener(new WindowAdapter() {
                
                // Removal runs on both closing and closed. Removing a frame that is already gone
                // leaves the list unchanged.
                public void windowClosing(WindowEvent we) {
                    // Let to result GUI know that this GUI does not exist
                    // anymore
                    resultFrame.removeIntersectionFrame(IntersectionFrame.this);
                }

                public void windowClosed(WindowEvent we) {
                    // Let to result GUI know that this GUI does not exist
                    // anymore
                    resultFrame.removeIntersectionFrame(IntersectionFrame.this);
                }
                
            });
        }
        
        /**
         * Hiding this frame also unregisters it, so it stops receiving runner updates.
         */
        public void setVisible(boolean value) {
            super.setVisible(value);
            if(value == false) {
                // Let the results frame to know that this frame does not
                // exist anymore
                resultFrame.removeIntersectionFrame(this);
            }
        }
        
        public MultiVariableChart getChart() {
            return chart;
        }
        
        public GraphArea getGraphArea() {
            return graphArea;
        }
        
        class LegendFrame extends JDialog {
            
            LegendFrame() {
                super(IntersectionFrame.this, "Legend");
                initComponents();
            }
            
            private void initComponents() {
                JTable variableTable = new JTable(new LegendTableModel());            
                variableTable.setPreferredScrollableViewportSize(new Dimension(300, 100));
                
                TableColorRenderer colorRenderer = new TableColorRenderer();
                variableTable.setDefaultRenderer(Color.class, colorRenderer);
                variableTable.setDefaultEditor(Color.class,
                        new TableColorEditor());
                
                JScrollPane tableView = new JScrollPane(variableTable);
                
                JPanel buttonPanel = new JPanel();
                JButton closeButton = new JButton("Close");
                
                closeButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        setVisible(false);
                    }
                });
                buttonPanel.add(closeButton);
                
                add(BorderLayout.CENTER, tableView);
                add(BorderLayout.SOUTH, buttonPanel);
                
                pack();
            }
        }
        
        class LegendTableModel extends AbstractTableModel {
            public final String[] COLUMN_HEADERS = {
                "Variable", "Module", "Colour", "Show"
            };
            
            public int getRowCount() {
                return chart.getVariableCount();
            }
            
            public int getColumnCount() {
                return COLUMN_HEADERS.length;
            }
            
            public Class getColumnClass(int col) {
                return getValueAt(0, col).getClass();
            }
            
            public String getColumnName(int col) {
                return COLUMN_HEADERS[col];
            }
            
            public boolean isCellEditable(int row, int col) {
                // Colour and visibility columns are editable. Edits go straight to the chart and
                // redraw it.
                return col > 1;
            }
            
            public Object getValueAt(int row, int col) {
                NCESElement element = (NCESElement)chart.getVariableAt(row);
                switch(col) {
                    case 0:
                        return element;
                    case 1:
                        return element.getOwner();
                    case 2:
                        return chart.getColorAt(row);
                    case 3:
                        return chart.isVisible(row);
                    default:
                        return null;
                }
            }
            
            /*
             * This method is used to override the colour and visible properties
             * of a selected variable graph
             */
            public void setValueAt(Object value, int row, int col) {
                switch(col) {
                    case 2:
                        chart.setColorAt((Color)value, row);
                        graphArea.update();
                        break;
                    case 3:
                        chart.setVisible((Boolean)value, row);
                        graphArea.update();
                        break;
                }
                fireTableCellUpdated(row, col);
            }
        }
        
        class IntersectionPopupListener extends MouseAdapter
                implements ActionListener {
            
            private JPopupMenu popup;
            private JMenuItem mnuSaveImage;
            private JMenuItem mnuLegend;
            
            IntersectionPopupListener() {
                popup = new JPopupMenu();
                mnuSaveImage = new JMenuItem("Save As Image...");
                mnuLegend = new JMenuItem("Show Legend...");
                popup.add(mnuSaveImage);
                popup.add(mnuLegend);
                mnuSaveImage.addActionListener(this);
                mnuLegend.addActionListener(this);
            }
            
            public void mousePressed(MouseEvent me) {
                maybeShowPopup(me);
            }
            
            public void mouseReleased(MouseEvent me) {
                maybeShowPopup(me);
            }
            
            private void maybeShowPopup(MouseEvent me) {
                if (me.isPopupTrigger()) {
                    // The popup is shown over the graph area, whichever component produced the
                    // event.
                    popup.show(graphArea, me.getX(), me.getY());
                }
            }
            
            public void actionPerformed(ActionEvent ae) {
                if(ae.getSource() == mnuSaveImage) {
                    saveDrawableAsImage(graphArea);
                }
                else if(ae.getSource() == mnuLegend) {
                    legendFrame.setVisible(true);
                    legendFrame.toFront();
                }
            }
        }
    }

    class SimulationGraphFrame extends JFrame implements ActionListener {
        
        private JMenuItem saveAllGraphsMI;
        private JMenuItem intersectMarkingMI;
        private JMenuItem intersectSpeedMI;
        private JMenuItem intersectFiringMI;
        
        // This vector references to the created graph intersections to notify
        // them about changes in the position of the runners
        private Vector<IntersectionFrame> intersectionFrames = new Vector<IntersectionFrame>();
        
        // This is the frame used by the user to select graphs to intersect
        private ChartIntersectionCreator chartIntersectionCreator;
        
        /*********************************************************************
         * EMPTY CONSTRUCTOR
         *********************************************************************/
        public SimulationGraphFrame() {
            super("No Simulation Results Available");
            
            // Initialize the subframes
            saveAllGraphsMI = new JMenuItem("Save All Graphs");
            intersectMarkingMI = new JMenuItem("Intersect Place Marking Graphs...");
            intersectSpeedMI = new JMenuItem("Intersect Firing Speed Graphs...");
            intersectFiringMI = new JMenuItem("Intersect Discrete Firing Graphs...");
            chartIntersectionCreator = new ChartIntersectionCreator();
            
        }
        
        /*********************************************************************
         * CONSTRUCTOR THAT GENERATES THE RESULT GRAPHS
         *********************************************************************/
        public SimulationGraphFrame(TreeSet<Integer> placeSet,
                TreeSet<Integer> transitionSet) {
            super("Simulation Results");
            
            // Initialize the subframes
            saveAllGraphsMI = new JMenuItem("Save All Graphs");
            intersectMarkingMI = new JMenuItem("Intersect Place Marking Graphs...");
            intersectSpeedMI = new JMenuItem("Intersect Firing Speed Graphs...");
            intersectFiringMI = new JMenuItem("Intersect Discrete Firing Graphs...");
            chartIntersectionCreator = new ChartIntersectionCreator();
            
            initComponents(placeSet, transitionSet);
        }
        
        /*********************************************************************
         * This method draws all the evolution graphs.
         *********************************************************************/
        private void initComponents(TreeSet<Integer> placeSet,
                TreeSet<Integer> evolutionSet) {
            // Create the menu bar for result graphs
            JMenuBar menuBar = new JMenuBar();
            JMenu menu = new JMenu("File");
            menu.add(saveAllGraphsMI);
            menuBar.add(menu);
            
            menu = new JMenu("View");
            menu.add(intersectMarkingMI);
            menu.add(intersectSpeedMI);
            menu.add(intersectFiringMI);
            menuBar.add(menu);
            
            setJMenuBar(menuBar);
            
            saveAllGraphsMI.addActionListener(this);
            intersectMarkingMI.addActionListener(this);
            intersectSpeedMI.addActionListener(this);
            intersectFiringMI.addActionListener(this);
            
            // Calculate the columns needed to show places
            int totalPlaces = (int)Math.ceil(Math.sqrt(placeSet.size()));
            // Construct the graph container
            JPanel graphArea = new JPanel();
            // GridLayout with 0 columns is invalid, so the grid is set only when there is
            // something to place.
            if(!placeSet.isEmpty()) {
                graphArea.setLayout(new GridLayout(0, totalPlaces));
            }
            
            // Calculate the columns needed to show transitions
            int totalTrans = (int)Math.ceil(Math.sqrt(evolutionSet.size()));
            // Construct the graph container
            JPanel speedGraphArea = new JPanel();
            if(!evolutionSet.isEmpty()) {
                speedGraphArea.setLayout(new GridLayout(0, totalTrans));
            }
            
            // Place a graph of every selected place in NCES into "graphArea"
            for (Integer i : placeSet) {
                // Place-set entries are table row indices, resolved through the place table model.
                // The chart index is the flat-file number minus one.
                Place place = (Place)tableModel.getValueAt(i.intValue(), 1);
                int place_id = place.getNumberInFlatfile() - 1;
                
                // First create the evolution graph and add it to the results
                EvolutionChart graph = new EvolutionChart(place_id, "t", "m" + place.getNumber());
                graph.setElement(place);
                results.getMarkingEvolution().add(graph);
                
                JInternalFrame graphPane = new JInternalFrame();
                graphPane.setTitle(place.toString()
                        + " (" + place.getOwner().toString() + ")");
                GraphArea evArea = new GraphArea();
                // We add mouselisteners to the graph area
                GraphMouseListener mouseListener = 
                        new GraphMouseListener(evArea);
                SimGraphPopupListener popupListener =
                        new SimGraphPopupListener(evArea);
                
                // Set the drawable
                evArea.setDrawable(graph);

                // Register mouselisteners, one for handling clicking on the
                // graph
                evArea.addMouseListener(mouseListener);
                // another for drawing the time-line marker
                evArea.addMouseMotionListener(mouseListener);
                // and finally one for a popup menu on right clicking
                evArea.addMouseListener(popupListener);
                markingGraphs.add(evArea);
                
                graphPane.add(evArea, BorderLayout.CENTER);
                graphPane.pack();
                graphPane.setVisible(true);
                
                graphArea.add(graphPane);
                
                // Enable tooltipping to the evolution area
                ToolTipManager.sharedInstance().registerComponent(evArea);
            }
            
            // Position the delta graphs similarly
            for (Integer val : evolutionSet) {
                Transition transition =
                        (Transition)transitionModel.getValueAt(val.intValue(), 1);
                int transNum = transition.getNumberInFlatfile() - 1;
                
                EvolutionChart evGraph = null;
                
                // First create the evolution graph and add it to the results
                if(transition.isContinuous()) {
                    // This is a continuous/delay transition
                    evGraph =
                        new EvolutionChart(transNum, "t", "v" + transition.getNumber());
                    evGraph.setElement(transition);
                    evGraph.setLineColor(Color.BLUE);
                    results.getSpeedEvolution().add(evGraph);
                }
                else {
                    // This is a discrete transition and only the discrete firings
                    // are drawn to the graph
                    evGraph =
                            new EvolutionChart(transNum, "t", "Firings of t" +
                            transition.getNumber());
                    evGraph.setElement(transition);
                    evGraph.setLineColor(Color.blue);
                    evGraph.setDiscrete(true);
                    results.getDiscreteFirings().add(evGraph);
                }
                
                JInternalFrame graphPane = new JInternalFrame();
                graphPane.setTitle(transition.toString()
                        + " (" + transition.getOwner().toString() + ")");
                GraphArea evArea = new GraphArea();
                // We add mouselisteners to the graph area
                GraphMouseListener mouseListener = 
                        new GraphMouseListener(evArea);
                SimGraphPopupListener popupListener =
                        new SimGraphPopupListener(evArea);
                
                // Set the drawable
                evArea.setDrawable(evGraph);

                // Register mouselisteners, one for handling clicking on the
                // graph
                evArea.addMouseListener(mouseListener);
                // another for drawing the time-line marker
                evArea.addMouseMotionListener(mouseListener);
                // and finally one for a popup menu on right clicking
                evArea.addMouseListener(popupListener);
                speedGraphs.add(evArea);

                graphPane.add(evArea, BorderLayout.CENTER);
                graphPane.pack();
                graphPane.setVisible(true);
                
                speedGraphArea.add(graphPane);
                
                // Enable tooltipping to the evolution area
                ToolTipManager.sharedInstance().registerComponent(evArea);            
            }
            
            // Construct the borders for the panels
            Border invisBorder = BorderFactory.createEmptyBorder();
            Border markingTitle = BorderFactory.createTitledBorder(invisBorder,
                    "Marking Evolution");
            
            JScrollPane placePane = new JScrollPane(graphArea);
            placePane.setBorder(markingTitle);
            
            Border speedTitle = BorderFactory.createTitledBorder(invisBorder,
                    "Instantaneous Firing Speeds");
            JScrollPane transPane = new JScrollPane(speedGraphArea);
            transPane.setBorder(speedTitle);
            
            JSplitPane splitter = null;
            
            // The panel whose preferred size defines the frame size
            JPanel visGraph = graphArea;

            // With only one kind of graph, that scroll pane fills the frame. With both, they share
            // a vertical split.
            if(placeSet.isEmpty()) {
                visGraph = speedGraphArea;
                add(transPane, BorderLayout.CENTER);
            }
            else if(evolutionSet.isEmpty()) {
                visGraph = graphArea;
                add(placePane, BorderLayout.CENTER);
            }
            else {
                splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                        placePane, transPane);
                add(splitter, BorderLayout.CENTER);
            }
            
            // The frame follows the preferred size of the place grid, or the transition grid when
            // no place is selected, capped at 800 by 700.
            setSize(Math.min(800, visGraph.getPreferredSize().width),
                    Math.min(700, visGraph.getPreferredSize().height));            
        }
        
        /**
         * Adds a new intersection frame. The result frame has a reference to
         * all intersection frames in order to notify the to update their
         * runner positions when the user moves the runner.
         * 
         * @param intersectionFrame The new intersection frame to add.
         */
        public void addIntersectionFrame(IntersectionFrame intersectionFrame) {
            intersectionFrames.add(intersectionFrame);
        }
        
        /**
         * Removes the given intersection frame from the list of created
         * intersection frames.
         * 
         * @param intersectionFrame The frame to remove.
         */
        public void removeIntersectionFrame(IntersectionFrame intersectionFrame) {
            intersectionFrames.remove(intersectionFrame);
        }
        
        /**
         * Every chart kind and every open intersection gets the same runner time and visibility.
         */
        public void setRunners(float time, boolean show) {
            // Update the time of the runner in the evolutions
            for(EvolutionChart evolution :
                results.getMarkingEvolution()) {
                evolution.setDrawRunner(show);
                evolution.setRunnerLocation(time);
            }
            
            // Update the time of the runner in the delta-evolutions
            for(EvolutionChart evolution :
                results.getSpeedEvolution()) {
                evolution.setDrawRunner(show);
                evolution.setRunnerLocation(time);
            }
            
            // Update the discrete firings
            for(EvolutionChart evolution :
                results.getDiscreteFirings()) {
                evolution.setDrawRunner(show);
                evolution.setRunnerLocation(time);
            }
            
            for(IntersectionFrame frame : intersectionFrames) {
                Chart chart = frame.getChart();
                chart.setDrawRunner(show);
                chart.setRunnerLocation(time);
            }
        }
        
        /**
         * Draws the latest values to the evolution graphs
         */
        private synchronized void updateResultGraphs() {
            for (Iterator it = markingGraphs.iterator(); it.hasNext(); ) {
                ((DrawArea)it.next()).update();
            }
            
            for (Iterator it = speedGraphs.iterator(); it.hasNext(); ) {
                ((DrawArea)it.next()).update();
            }
            
            for(IntersectionFrame frame : intersectionFrames) {
                frame.getGraphArea().update();
            }
        } 
                
        /**
         * Hiding the result frame disposes all open intersection frames. They hold charts from the
         * results that are about to be replaced.
         */
        public void setVisible(boolean value) {
            super.setVisible(value);
            if(value == false) {
                // We dispose the open intersection frames
                for(IntersectionFrame frame : intersectionFrames) {
                    frame.dispose();
                }
                intersectionFrames.clear();
            }
        }
        
        public void actionPerformed(ActionEvent ae) {
            Object source = ae.getSource();
            if(source == saveAllGraphsMI) {
                saveAllGraphs();
            }
            else if(source == intersectMarkingMI) {
                chartIntersectionCreator.setData(results.getMarkingEvolution(), null);
                chartIntersectionCreator.setVisible(true);
            }
            else if(source == intersectSpeedMI) {
                chartIntersectionCreator.setData(results.getSpeedEvolution(), null);
                chartIntersectionCreator.setVisible(true);
            }
            else if(source == intersectFiringMI) {
                chartIntersectionCreator.setData(results.getDiscreteFirings(), null);
                chartIntersectionCreator.setVisible(true);
            }
        }
        
        class SimGraphPopupListener extends MouseAdapter implements ActionListener {

            private GraphArea drawArea;

            private JPopupMenu popup;
            private JPopupMenu intersectionPopup;
            private JMenuItem saveMI;
            private JMenuItem intersectMI;

            SimGraphPopupListener(GraphArea area) {
                drawArea = area;

                popup = new JPopupMenu();
                intersectionPopup = new JPopupMenu();
                saveMI = new JMenuItem("Save an Image");
                intersectMI = new JMenuItem("Intersect Graphs...");
                popup.add(saveMI);
                popup.add(intersectMI);

                saveMI.addActionListener(this);
                intersectMI.addActionListener(this);
            }

            public void mousePressed(MouseEvent me) {
                maybeShowPopup(me);
            }

            public void mouseReleased(MouseEvent me) {
                maybeShowPopup(me);
            }

            private void maybeShowPopup(MouseEvent me) {
                if (me.isPopupTrigger()) {
                    popup.show(drawArea, me.getX(), me.getY());
                }
            }

            public void actionPerformed(ActionEvent e) {
                if (e.getSource() == saveMI) {
                    // Save the drawable
                    saveDrawableAsImage(drawArea);
                }
                else if(e.getSource() == intersectMI) {
                    // Clicking intersect on a graph lists only charts of the same kind, with this
                    // chart preselected.
                    EvolutionChart drawable
                            = (EvolutionChart)drawArea.getGraph();
                    NCESElement element = (NCESElement)drawable.getElement();
                    
                    if(element instanceof Transition) {
                        if(element.isContinuous()) {
                            chartIntersectionCreator.setData(results.getSpeedEvolution(),
                                    drawable);
                        }
                        else {
                            chartIntersectionCreator.setData(results.getDiscreteFirings(),
                                    drawable);
                        }
                    }
                    else {
                        chartIntersectionCreator.setData(results.getMarkingEvolution(),
                                    drawable);
                    }
                        
                    chartIntersectionCreator.setVisible(true);
                }
            }
        }
    }
    
    /**
     * This class is used to draw graphs representing the evolution of
     * hybrid systems.
     */
    class GraphArea extends DrawArea {
        
        private Chart graph;
        
        public void setDrawable(Chart chart) {
            super.setDrawable(chart);
            this.graph = chart;
        }
        
        public Chart getGraph() {
            return graph;
        }

        /* The tooltip text identifies the curve-point in question */
        public String getToolTipText(MouseEvent me) {
            Point p = me.getPoint();
            String tipString = new String("Point (");

            // A null graph point means the mouse is not over a curve point, so the default tooltip
            // is used.
            Point2D.Float graphPoint = graph.getGraphPoint(p);
            if(graphPoint == null) {
                return getToolTipText();
            }
            
            // Add coordinates to string
            tipString += graphPoint.x + "; " + graphPoint.y + ")";

            return tipString;
        }
    }
    
    /**
     * Implementation of a mouseAdapter to handle GUI-component related events.
     */
    class GraphMouseListener extends MouseInputAdapter {
        
        private GraphArea drawArea;
        
        private JMenuItem showLegendMI;
        
        // Boolean to store if the user is dragging the runner or not
        private boolean dragRunner = false;
        // Remember the original x-location of the runner when the user
        // selected its position
        private int runnerOriginalX;
        
        // The x-pixel where the mouse was pressed. The runner is dragged in
        // pixels, not in graph-space coordinates.
        private int pressedX;
        
        GraphMouseListener(DrawArea area) {
            drawArea = (GraphArea)area;
            showLegendMI = new JMenuItem("Show Legend");
        }
        
        /* When the user presses mouse button down, the only courtesy to do
         * is to remember the mouse pointers location so that it's easy to
         * determine what the user wants to do later on.
         */
        public void mousePressed(MouseEvent me) {
            // Popup-trigger presses belong to the popup listener and do not start a runner drag.
            if(me.isPopupTrigger()) {
                return;
            }
            runnerOriginalX = drawArea.getGraph().getRunnerXPixels();
            pressedX = me.getX();
            
            /*
             * In order to interpret if the user wants to drag the runner or
             * to show simulation stats in the graph, we first check if the
             * user has pressed down the mouse near the runner.
             */
            if(Math.abs(pressedX - runnerOriginalX) < 3) {
                dragRunner = true;
            }
            
        }
        
        /*
         * This method is called when the user has pressed the mouse button
         * down and the cursor is moved while the key is still pressed.
         */
        public void mouseDragged(MouseEvent me) {
            // If the user has not pressed near the runner, ignore dragging
            // events
            if(!dragRunner) {
                return;
            }
            
            // We need to choose a location of the runner in graph space
            Chart drawable = drawArea.getGraph();
            // The drag is applied in pixels relative to the runner's original position, then
            // converted to graph time. This keeps the runner from jumping to the exact cursor
            // spot.
            int pixelsMoved = me.getX() - pressedX;
            drawable.setRunnerLocation(
                    drawable.getGraphX(runnerOriginalX + pixelsMoved));
            drawArea.update();
        }
        
        /* This is called whenever the user releases the button. If the runner
         * has been dragged, the simulation is moved to the runner's time.
         */
        public void mouseReleased(MouseEvent me) {
            if(me.isPopupTrigger()) {
                // No end points to consider
                return;
            }
            // We only set the runner when the user has dragged it
            if(dragRunner && me.getX() != pressedX) {
                float runnerPos = drawArea.getGraph().getRunnerLocation();
                // The dragged time is clamped to the simulated interval. For example, dragging to
                // -1 or to 15 of a 10.0 run gives 0 or 10.0.
                runnerPos = Math.max(0, runnerPos);
                runnerPos = Math.min(analyzer.getTime(), runnerPos);
                goToTime(runnerPos);
            }
            dragRunner = false;
        }
        
        /**
         * This is used to set the simulation time to the selected point if
         * the user has double clicked on the graph.
         */
        public void mouseClicked(MouseEvent me) {
            // A double click jumps to the x coordinate of the curve point under the cursor. Points
            // off the curve are ignored.
            if(me.getClickCount() == 2) {
                Point2D.Float curvePoint = drawArea.getGraph().getGraphPoint(me.getPoint());
                if(curvePoint != null) {
                    goToTime(curvePoint.x);
                }
            }
        }
    }
}
