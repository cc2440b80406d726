/*
 * A Swing window for choosing places of an NCES model, giving each a marking, and shrinking the
 * state space to the states whose marking satisfies the resulting bounds formula. Edits in the
 * places table go through PlacesTableData, which keeps the Formula and the read-only formula field
 * in step. Apply and Build both end in applyBounds. It filters the state space received from the
 * analyzer when externalStateSpace is set, and otherwise constructs a new bounded state space on a
 * SwingWorker. Analyzer events reset the held state spaces and the model. Every finished result is
 * kept as the first element of stateSpaces and announced to observers with Event.STATESPACE_BUILT.
 */
package fi.dalviria.pe.movida.analysis;

import fi.dalviria.pe.movida.Help;
import fi.dalviria.pe.movida.analysis.guha.Model;
import fi.dalviria.pe.movida.analysis.modelchecking.StateSpaceConstructor;
import fi.dalviria.pe.movida.nces.NCES;
import fi.dalviria.pe.movida.nces.Place;
import fi.dalviria.pe.movida.util.Observable;
import fi.dalviria.pe.movida.util.Observer;
import fi.dalviria.pe.movida.util.TaskMonitor;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Date;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingWorker;
import javax.swing.table.AbstractTableModel;

public class Bounds extends JFrame implements ActionListener, Observer,
		Observable {
	private static final String HELP_URL = "file:./help/ncesanalyzer/boundseditor/boundsEditorIndex.html";

	// =============== Top Menu Stuff ....

	private JMenuItem mnuOpenFile = new JMenuItem("Open...");
	private JMenuItem mnuSaveFile = new JMenuItem("Save...");
	private JMenuItem mnuExit = new JMenuItem("Exit");
	private JMenuItem mnuContentHelp = new JMenuItem("Contents Help");

	private JMenu mnuOptions = new JMenu("Options");
	private JMenuItem mnuIOOption = new JMenuItem("Display I/O Modules");
	private JMenuItem mnuRestoreDefaultStateSpace = new JMenuItem(
			"Restore Default State Space");
	private JMenuItem mnuSetStepWindow = new JMenuItem("Set Step Window");
	private JMenuItem mnuConstructStateSpace = new JMenuItem("Build");

	private JMenuItem mnuSelectModulesOption = new JMenuItem("Display Modules...");
	private JMenuItem mnuAllModulesOption = new JMenuItem("Display All");

	private JTabbedPane tabbedPane;

	private PlacesTableData placesTableData = new PlacesTableData();
	private JTable placesTable = new JTable(placesTableData);
	private JScrollPane spPlacesTable;

	private ModulesSelector modulesSelector = new ModulesSelector(this);

	private JMenuItem mnuInputsOption = new JMenuItem("Display Inputs");
	private JMenuItem mnuOutputsOption = new JMenuItem("Display Outputs");

	private JMenuBar menuBar = new JMenuBar();

	private JMenu mnuFile = new JMenu("File");

	private JMenu mnuHelp = new JMenu("Help");

	// =============== Bottom TabbedPane Stuff ...

	// Displays the bounds formula
	private JTextField tfBoundsFormula;

	/**
	 * Only index 0 is read or replaced by getStateSpace and setStateSpace; each analyzer event
	 * handled in update clears the vector first.
	 */
	private Vector<StateSpace> stateSpaces = new Vector<StateSpace>();

	private NCESAnalyzer ncesAnalyzer;
	/**
	 * Set only by the STATESPACE_CONSTRUCTED event; applyBounds uses it to choose between
	 * filtering the existing states and building a new bounded state space.
	 */
	private boolean externalStateSpace = false;

	private Vector<Observer> observers = new Vector<Observer>();

	private NCES nces;
	/**
	 * Shared by setStepWindow, which sets its window size, and buildBoundedStateSpace, which runs
	 * the construction with that size.
	 */
	private StateSpaceConstructor constructor = new StateSpaceConstructor();

	private JButton cancelButton;

	private JButton applyButton;

	private Model guhaModel;

	/**
	 * exitOnClose chooses whether closing the window ends the JVM or only disposes this frame.
	 */
	public Bounds(boolean exitOnClose) {
		if (exitOnClose) {
			setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		} else {
			setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		}
		setTitle("Analysis Bounds Editor");

		initComponents();

		setSize(600, 400);
	}

	public Bounds() {
		this(true);
	}

	public void saveBounds() {
	}

	public void loadBounds() {
	}

	private void initComponents() {
		// =============== Top Menu Stuff .....

		// Adding the Item to File menu and to menu bar
		mnuFile.add(mnuOpenFile);
		mnuFile.add(mnuSaveFile);
		mnuFile.add(new JSeparator());
		mnuFile.add(mnuExit);
		menuBar.add(mnuFile);

		
		JMenu buildStateSpaceMenu = new JMenu("Build State Space");
		buildStateSpaceMenu.add(mnuSetStepWindow);
		buildStateSpaceMenu.add(mnuConstructStateSpace);
		
		// Adding Items to Options menu
		mnuOptions.add(mnuRestoreDefaultStateSpace);
		mnuOptions.add(buildStateSpaceMenu);

		// Adding listener to all Menu Items
		mnuOpenFile.addActionListener(this);
		mnuSaveFile.addActionListener(this);
		mnuExit.addActionListener(this);
		mnuRestoreDefaultStateSpace.addActionListener(this);

		mnuSetStepWindow.addActionListener(this);
		mnuConstructStateSpace.addActionListener(this);
		
		mnuIOOption.addActionListener(this);
		mnuContentHelp.addActionListener(this);

		// =============== Bottom TabbedPane Stuff ....

		tabbedPane = new JTabbedPane();

		// ============== Adding the tabbs ........

		initNCESPlacesTab();

		// ===============

		getContentPane().add("Center", tabbedPane);

		// Help menu

		mnuHelp.add(mnuContentHelp);
		menuBar.add(mnuHelp);

		setJMenuBar(menuBar);
	}

	public void setOptionsEnabled(boolean enabled) {
		mnuRestoreDefaultStateSpace.setEnabled(enabled);
	}

	/**
	 * Runs without an analyzer, so Apply does nothing, Build can still construct once a model is
	 * set, and infoToUser prints to standard output.
	 */
	public static void main(String args[]) {
		Bounds bounds = new Bounds();
		bounds.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		bounds.setVisible(true);
	}

	private void initNCESPlacesTab() {
		JPanel panel = new JPanel(new BorderLayout());

		// ========= Top Label ...
		panel
				.add(
						"North",
						new JLabel(
								"Reduce States Space to the states where the following properties hold:"));

		// ======== Center Table
		JPanel tablePanel = new JPanel(new BorderLayout());

		// Table Headers names

		String[] tableHeaders = new String[4];
		tableHeaders[0] = "";
		tableHeaders[1] = "Place Nr.";
		tableHeaders[2] = "Place name";
		tableHeaders[3] = "Marking";

		// Headers are set on the column model because the table model does not supply column
		// names.
		placesTable.getColumnModel().getColumn(0).setHeaderValue(
				tableHeaders[0]);
		placesTable.getColumnModel().getColumn(1).setHeaderValue(
				tableHeaders[1]);
		placesTable.getColumnModel().getColumn(2).setHeaderValue(
				tableHeaders[2]);
		placesTable.getColumnModel().getColumn(3).setHeaderValue(
				tableHeaders[3]);

		spPlacesTable = new JScrollPane(placesTable);
		tablePanel.add("Center", spPlacesTable);

		// ================ The formula
		JPanel formulaPanel = new JPanel();
		formulaPanel.add(new JLabel("Bounds Formula:"));
		tfBoundsFormula = new JTextField(40);
		// The text is rewritten from the formula after every row edit and after every setData, so
		// user typing here would be lost.
		tfBoundsFormula.setEditable(false);
		formulaPanel.add(tfBoundsFormula);

		tablePanel.add("South", formulaPanel);

		panel.add("Center", tablePanel);

		// =============== Bottom buttons ...
		applyButton = new JButton("Apply");
		cancelButton = new JButton("Cancel");
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(applyButton);
		buttonPanel.add(cancelButton);
		panel.add("South", buttonPanel);

		// =============== Adding to Tabbed Pane ....
		tabbedPane.addTab("NCES Places", null, panel,
				"State Space generation by Places Constrains");

		// ======================Menu Stuff
		// ..............

		mnuOptions.add(new JSeparator());

		mnuOptions.add(mnuIOOption);
		mnuOptions.add(mnuInputsOption);
		mnuOptions.add(mnuOutputsOption);
		mnuOptions.add(new JSeparator());
		mnuOptions.add(mnuSelectModulesOption);
		mnuOptions.add(mnuAllModulesOption);

		menuBar.add(mnuOptions);

		// Listener for Options menu
		mnuInputsOption.addActionListener(this);
		mnuOutputsOption.addActionListener(this);
		mnuSelectModulesOption.addActionListener(this);
		mnuAllModulesOption.addActionListener(this);

		// Listener for buttons...
		cancelButton.addActionListener(this);
		applyButton.addActionListener(this);
	}

	/**
	 * Asks until the user enters a positive integer or cancels. For example, "0" or "abc" shows an
	 * error and asks again with that same text, "25" stores 25, and cancel keeps the old size.
	 */
	private void setStepWindow() {
		// dialog Window
		int stepWindow = constructor.getStepWindowSize();
		int sigma = 0;
		String stepWindowText = Integer.toString(stepWindow);
		boolean err = false;
		do {
			err = false;
			stepWindowText = (String) JOptionPane
					.showInputDialog(this,
							"Set the number of states in the state space window:",
							"State Space Step", JOptionPane.QUESTION_MESSAGE,
							null, null, stepWindowText);
			if (stepWindowText == null) { // cancel
				return;
			}

			try {
				sigma = Integer.parseInt(stepWindowText);
			} catch (NumberFormatException nfe) {
				err = true;
			}

			if ((err) || (sigma <= 0)) {
				err = true;
				JOptionPane.showMessageDialog(this,
						"The value must be a positive integer",
						"Invalid value", JOptionPane.ERROR_MESSAGE);
			}
		} while (err);
		constructor.setStepWindowSize(sigma);
	}

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();

		if ((source == mnuOpenFile) || (source == mnuSaveFile)) {

		} else if ((source == cancelButton) || (source == mnuExit)) {
			dispose();
		} else if (source == applyButton) {
			// Apply needs an analyzer, but the Build menu item below calls applyBounds
			// unconditionally.
			if (ncesAnalyzer != null) {
				applyBounds();
			}
		} else if (source == mnuIOOption) {
			displayIOModules();
		} else if (source == mnuInputsOption) {
			displayInputs();
		} else if (source == mnuOutputsOption) {
			displayOutputs();
		} else if (source == mnuSelectModulesOption) {
			modulesSelector.show();
		} else if (source == mnuAllModulesOption) {
			displayAllModules();
			// Forces the table to redraw after the data was replaced.
			placesTable.updateUI();
		} else if (source == mnuRestoreDefaultStateSpace) {
			restoreDefaultStateSpace();
		} else if (source == mnuSetStepWindow) {
			setStepWindow();
		} else if (source == mnuConstructStateSpace) {
			applyBounds();
		} else if (source == mnuContentHelp) {
			showHelpPages();
		}
	}

	public void update(Observable o, Object arg) {
		// Only the analyzer's own events are handled; any other source or argument is ignored.
		if ((o == getNcesAnalyzer()) && (arg instanceof NCESAnalyzer.Event)) {
			if (arg == NCESAnalyzer.Event.STATESPACE_CONSTRUCTED) {
				stateSpaces.clear();
				addStateSpace(getNcesAnalyzer().getStateSpace());
				externalStateSpace = true;
			} else if (arg == NCESAnalyzer.Event.NO_STATESPACE) {
				mnuRestoreDefaultStateSpace.setEnabled(false);
				stateSpaces.clear();
				externalStateSpace = false;
			} else if (arg == NCESAnalyzer.Event.NEW_NCES) {
				// setNCES also empties the table and the formula, so bounds set for the old model
				// are discarded.
				setNCES(getNcesAnalyzer().getNCES());
				stateSpaces.clear();
				externalStateSpace = false;
			}
		}
	}

	/**
	 * A state space delivered by the analyzer is filtered in place; otherwise a new bounded one is
	 * constructed from the model.
	 */
	private void applyBounds() {
		getStateSpace();
		if (externalStateSpace) {
			rebuildStateSpace();
		} else {
			buildBoundedStateSpace();
		}
	}

	private void showHelpPages() {
		Help help = new Help(this, HELP_URL);

		help.setSize(600, 400);
		help.setVisible(true);
	}

	public void setGUHAModel(Model m) {
		computeGUHAModel = true;
		guhaModel = m;
	}

	public boolean computeGUHAModel = false;

	private void displayAllModules() {
		if (nces != null) {
			Vector allPlaces = nces.getAllNCESPlaces();
			placesTableData.setData(allPlaces);
		}
	}

	private void displayIOModules() {
		if (nces != null) {
			Vector result = new Vector();
			Bounds.getIOPlaces(nces, result);
			placesTableData.setData(result);
		}
	}

	private void displayInputs() {
		if (nces != null) {
			Vector result = new Vector();
			Vector types = new Vector();
			// Module types are matched as exact strings against NCES.getType().
			types.add("bool_input");
			Bounds.getPlacesFromModuleTypes(nces, types, result);
			placesTableData.setData(result);
		}
	}

	private void displayOutputs() {
		if (nces != null) {
			Vector result = new Vector();
			Vector types = new Vector();
			types.add("bool_output");
			types.add("bool_output2");
			Bounds.getPlacesFromModuleTypes(nces, types, result);
			placesTableData.setData(result);
		}
	}

	/**
	 * Appends the direct places of each chosen module in order; a place reached through two
	 * modules appears twice.
	 */
	public void displayModulePlaces(Vector<NCES> modules) {
		Vector places = new Vector();
		for (NCES module : modules) {
			places.addAll(module.getPlaces());
		}
		placesTableData.setData(places);
	}

	/**
	 * Appends to the caller's vector rather than replacing its contents.
	 */
	public static void getIOPlaces(NCES nces, Vector<Place> places) {
		Vector types = new Vector();
		types.add("bool_input");
		types.add("bool_output");
		types.add("bool_output2");
		getPlacesFromModuleTypes(nces, types, places);
	}

	/**
	 * Walks the module tree depth first, adding a matching module's places before those of its
	 * inner modules; a matching inner module of a matching parent contributes its places again.
	 */
	private static void getPlacesFromModuleTypes(NCES nces,
			Vector<String> types, Vector<Place> places) {
		if (types.contains(nces.getType())) {
			places.addAll(nces.getPlaces());
		}
		for (NCES module : nces.getInternalModules()) {
			getPlacesFromModuleTypes(module, types, places);
		}
	}

	/**
	 * Filters the analyzer's states with the formula, wraps each kept state in a CompositeState,
	 * computes transitions among those composites, and stores both on the same StateSpace object,
	 * marked bounded.
	 */
	private void rebuildStateSpace() {
		infoToUser("[" + new Date() + "]: State space reduction started.");
		StateSpace ss = getStateSpace();
		Vector states = getBoundedStates();
		infoToUser("[" + new Date() + "]: Number of bounded states: "
				+ states.size());
		// An empty result is still stored below, leaving a bounded state space with zero states.
		if (states.size() == 0) {
			infoToUser("None of the states passes the set bounds.");
		}

		// Creating Composite States
		Vector<CompositeState> bounded = new Vector<CompositeState>();
		for (State state : (Vector<State>) states) {
			CompositeState composite = new CompositeState(state);
			bounded.addElement(composite);
		}

		// Creating Composite Transitions
		CompositeTransition dummy = new CompositeTransition();
		// The instance exists only to call computeTransitions over the new composites.
		Vector transitions = dummy.computeTransitions(bounded);

		ss.setBoundedStates(bounded);

		ss.setCompositeTransitions(transitions);

		ss.setBounded(true);

		infoToUser("[" + new Date() + "]: State space reduction finished.\n"
				+ "Number of states: " + states.size());
		mnuRestoreDefaultStateSpace.setEnabled(true);
		notifyObservers(Event.STATESPACE_BUILT);
	}

	private void buildBoundedStateSpace() {
		if (nces == null)
			return;
		// Places are reset to the initial marking so that construction starts from it rather than
		// from a marking left by an earlier run.
		nces.setAllPlaces(nces.getInitialMarking());
		constructor.setModel(new fi.dalviria.pe.movida.analysis.modelchecking.Model(getNCES()));
		final TaskMonitor constructorMonitor = new TaskMonitor(this,constructor);
		// This is the live Formula held by the table model, not a copy.
		final Formula boundsFormula = placesTableData.getBoundsFormula();
		
		constructorMonitor.start();

		// This local shadows the field of the same name, so the background task reaches the field
		// through Bounds.this.constructor.
		SwingWorker<StateSpace, Void> constructor = new SwingWorker<StateSpace, Void>() {
			@Override
			public StateSpace doInBackground() {
				StateSpace ss = Bounds.this.constructor
						.computeStateSpace(boundsFormula);
				return ss;
			}

			@Override
			protected void done() {
				StateSpace ss = null;
				try {
					// A failed or cancelled computation is swallowed here; ss stays null and is
					// neither stored nor announced to observers.
					ss = get();
				} catch (Exception e) {
				}
				constructorMonitor.stop();
				if (ss == null) {
					return;
				}
				Bounds.this.setStateSpace(ss);
				notifyObservers(Event.STATESPACE_BUILT);
			}
		};
		constructor.execute();
	}

	/**
	 * Evaluates the formula on the marking of each state of the analyzer's state space. When a
	 * state follows its predecessor, its marking is derived from the predecessor's marking;
	 * otherwise it is computed in full. For states A, B, C where only B follows A, A and C are
	 * computed in full and B is derived from A.
	 */
	private Vector<State> getBoundedStates() {
		Vector bounded = new Vector();
		ncesAnalyzer.getStateSpace().setBounded(false);
		Vector states = ncesAnalyzer.getStateSpace().getStates();
		Formula boundsFormula = placesTableData.getBoundsFormula();
		State state;
		Marking m = null;
		for (int i = 0; i < states.size(); i++) {
			state = (State) states.elementAt(i);
			// Earlier composite links are cleared before rebuildStateSpace wraps the kept states
			// in new composites.
			state.setCompositeState(null);
			if ((i != 0)
					&& (state
							.isPreviousState((State) states.elementAt(i - 1)))) {
				// m was set by the previous iteration, which always exists here because i is not
				// 0.
				m = state.getMarking(nces, (State) states.elementAt(i - 1),
						state, m.getMarking());
			} else {
				m = state.getMarking(nces);
			}
			if (boundsFormula.evaluate(m)) {
				bounded.addElement(state);
			}
		}
		return bounded;
	}

	/**
	 * Static variant used on any state list. It unwraps composites before evaluation, returns the
	 * unwrapped states, and leaves flags and composite links untouched. The predecessor passed to
	 * isPreviousState is the raw list element, which may still be a composite.
	 */
	public static Vector<State> getBoundedStates(NCES nces, Formula boundsFormula, Vector<State> states) {
		Vector bounded = new Vector();
		State state;
		Marking m = null;
		for (int i = 0; i < states.size(); i++) {
			state = states.elementAt(i);
			if (state instanceof CompositeState) {
				state = ((CompositeState) (state)).getState();
			}
			if ((i != 0)
					&& (state
							.isPreviousState(states.elementAt(i - 1)))) {
				m = state.getMarking(nces, states.elementAt(i - 1),
						state, m.getMarking());
			} else {
				m = state.getMarking(nces);
			}
			if (boundsFormula.evaluate(m)) {
				bounded.addElement(state);
			}
		}
		return bounded;
	}

	/**
	 * Reverts to the first held state space without rebuilding it; this does nothing if none is held.
	 */
	private void restoreDefaultStateSpace() {
		StateSpace ss = getStateSpace();
		if (ss == null) {
			return;
		}
		// Clears the bounded flag on the same object and recomputes its state coordinates instead
		// of constructing anything.
		ss.setBounded(false);
		ss.initializeStateCoordinates();

		infoToUser("Unbounded state space restored.");
		mnuRestoreDefaultStateSpace.setEnabled(false);
		notifyObservers(Event.STATESPACE_BUILT);
	}

	public void setDefaultStateSpace(StateSpace ss) {

	}

	private Vector getSelectedPlaces() {
		return null;
	}

	private float getBoundsMarking(Place p) {
		return 0;
	}

	/**
	 * The only event sent to this frame's observers; toString gives its readable text.
	 */
	enum Event {
		STATESPACE_BUILT("State space built");

		private String string;

		Event(String string) {
			this.string = string;
		}

		@Override
		public String toString() {
			return string;
		}
	};

	// ========= Getters and Setters ...

	public StateSpace getStateSpace() {
		// Returns null before anything has been built or received, or after an analyzer event
		// cleared the list.
		if (stateSpaces == null || stateSpaces.isEmpty()) {
			return null;
		}
		return stateSpaces.firstElement();
	}

	/**
	 * Replaces slot 0 when present, otherwise adds it; other elements are kept.
	 */
	public void setStateSpace(StateSpace stateSpace) {
		if (!stateSpaces.isEmpty()) {
			stateSpaces.setElementAt(stateSpace, 0);
		} else {
			stateSpaces.add(stateSpace);
		}
	}

	public Collection getStateSpaces() {
		return stateSpaces;
	}

	/**
	 * A state space already held (by equals) is not added twice.
	 */
	public void addStateSpace(StateSpace stateSpace) {
		if (!stateSpaces.contains(stateSpace)) {
			stateSpaces.add(stateSpace);
		}
	}

	public void removeStateSpace(StateSpace stateSpace) {
		stateSpaces.remove(stateSpace);
	}

	public NCESAnalyzer getNcesAnalyzer() {
		return ncesAnalyzer;
	}

	/**
	 * Registers the link in both directions only when the analyzer changes, so setting the same
	 * one again adds no second observer.
	 */
	public void setNcesAnalyzer(NCESAnalyzer ncesAnalyzer) {
		if (this.ncesAnalyzer != ncesAnalyzer) {
			this.ncesAnalyzer = ncesAnalyzer;
			if (ncesAnalyzer != null) {
				ncesAnalyzer.setBounds(this);
				ncesAnalyzer.addObserver(this);
			}
		}
	}

	public JTable getPlacesTable() {
		return placesTable;
	}

	public void setPlacesTable(JTable placesTable) {
		this.placesTable = placesTable;
	}

	public JScrollPane getSpPlacesTable() {
		return spPlacesTable;
	}

	public void setSpPlacesTable(JScrollPane spPlacesTable) {
		this.spPlacesTable = spPlacesTable;
	}

	public JTextField getTfBoundsFormula() {
		return tfBoundsFormula;
	}

	public void setTfBoundsFormula(JTextField tfBoundsFormula) {
		this.tfBoundsFormula = tfBoundsFormula;
	}

	public void setNCES(NCES nces) {
		this.nces = nces;
		((PlacesTableData) placesTable.getModel())
				.setData(new Vector<Place>());
		modulesSelector.setNCES(nces);
	}

	public NCES getNCES() {
		return nces;
	}

	public void infoToUser(String msg) {
		// Without an analyzer, messages go to standard output.
		if (ncesAnalyzer == null) {
			System.out.println(msg);
		} else {
			ncesAnalyzer.infoToUser(msg);
		}
	}

	// ========== Data for Places Table
	class PlacesTableData extends AbstractTableModel {
		/**
		 * Rows holds one record per entry of data, keyed by the same row index.
		 */
		private Vector<Place> data; // stores the data for the table

		Rows rows; // stores the value of each line

		Formula boundsFormula; // stores the bounds formula

		public PlacesTableData() {
			data = new Vector<Place>();
			rows = new Rows(0);
			boundsFormula = new Formula();
		}

		// =========== Some basic methods
		public int getRowCount() {
			return data.size();
		}

		public int getColumnCount() {
			return 4;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			Object result = null;

			// With no model set, every cell is empty.
			if (nces == null) {
				return result;
			}

			Place p = data.elementAt(rowIndex);
			switch (columnIndex) {
			case 0: // put boolean info (selected or not)
				return rows.isSelected(rowIndex);
			case 1: // put the Place Number
				// Shows the flat-file number and the place number, for example "( 12 / 3 )".
				return ("( " + p.getNumberInFlatfile() + " / " + p.getNumber() + " )");
			case 2: // put Place Name
				return (p.getParent() + "." + p.getLabel());
			case 3: // put the marking set for the place
				return rows.getRowMarking(rowIndex);
			}
			return result;
		}

		/**
		 * Copies the elements into its own vector, then rebuilds Rows so that every row starts
		 * unselected with marking 0. For example, 5 places give records for rows 0 to 4. The
		 * formula is cleared because its operands refer to the previous rows.
		 */
		public void setData(Vector<Place> data) {
			this.data.removeAllElements();
			this.data.addAll(data);
			if (rows != null) {
				rows.clear();
			}
			rows = new Rows(data.size());
			boundsFormula.clear();
			tfBoundsFormula.setText(boundsFormula.toString());
			fireTableDataChanged();
		}

		// ============= Modification Methods

		public Class getColumnClass(int c) {
			switch (c) {
			case 0:
				return Boolean.class;
			case 1:
				return String.class;
			case 2:
				return String.class;
			case 3:
				// With Float as the class, JTable's default number editor parses the input into a
				// Float, which setValueAt then casts.
				return Float.class;
			}
			return String.class;
		}

		public boolean isCellEditable(int row, int column) {
			// Only the checkbox column and the marking column can be edited.
			if (column > 0 && column < 3) {
				return false;
			}
			return true;
		}

		public void setValueAt(Object value, int row, int column) {
			Place p = data.get(row);
			// Built with the old marking so that it matches the operand already in the formula for
			// this row.
			Operand operand = new Operand(p, rows.getRowMarking(row));
			if (column == 3) {
				// marking text filed changed
				System.out.println("Old formula: " + boundsFormula);
				float marking = ((Float) value).floatValue();
				Operand toBeInserted = new Operand(p, marking);
				// The formula changes only for a checked row: a missing operand is added and an
				// existing one is replaced. For example, a checked row at 0 edited to 2 turns
				// operand (p, 0) into (p, 2). An unchecked row only stores the marking for when it
				// is checked later.
				if ((rows.isSelected(row)) && (!boundsFormula.hasOperand(operand))) {
					boundsFormula.addOperand(toBeInserted);
					tfBoundsFormula.setText(boundsFormula.toString());
				} else if ((rows.isSelected(row)) && boundsFormula.hasOperand(operand)) {
					boundsFormula.replaceOperand(operand, toBeInserted);
					tfBoundsFormula.setText(boundsFormula.toString());
				}
				rows.setRowMarking(row, marking);
			} else if (column == 0) {
				// checkbox changed
				rows.setSelected(row, ((Boolean) value).booleanValue());
				if (rows.isSelected(row)) {
					boundsFormula.addOperand(operand);
					tfBoundsFormula.setText(boundsFormula.toString());
				} else {
					boundsFormula.removeOperand(operand);
					tfBoundsFormula.setText(boundsFormula.toString());
				}
			}
			fireTableCellUpdated(row, column);
		}

		public Formula getBoundsFormula() {
			return boundsFormula;
		}

		// ======================== Auxiliary class

		class Rows {
			private Vector<Record> records;

			public Rows(int size) {
				records = new Vector<Record>();
				for (int i = 0; i < size; i++) {
					Record r = new Record();
					r.row = i;
					r.marking = (float) 0;
					records.add(r);
				}
			}

			public void clear() {
				records.removeAllElements();
			}

			public void setRowMarking(int row, float marking) {
				Record r = findRecord(row);
				r.row = row;
				r.marking = marking;
			}

			public float getRowMarking(int row) {
				return (findRecord(row).marking);
			}

			private Record findRecord(int row) {
				Record r;
				int size = records.size();
				for (int i = 0; i < size; i++) {
					r = records.elementAt(i);
					if (r.row == row) {
						return r;
					}
				}
				return null; // This should NEVER happen
			}

			public boolean isSelected(int row) {
				return findRecord(row).selected;
			}

			public void setSelected(int row, boolean selected) {
				findRecord(row).selected = selected;
			}

			class Record {
				public int row;

				public float marking;

				public boolean selected;
			}
		}
	}

	/**
	 * Observers are called synchronously in the order added; a duplicate is ignored.
	 */
	public void addObserver(Observer obs) {
		if (!observers.contains(obs)) {
			observers.add(obs);
		}
	}

	public void deleteObserver(Observer obs) {
		observers.remove(obs);
	}

	public void notifyObservers(Object arg) {
		for (Observer observ : observers) {
			observ.update(this, arg);
		}
	}

}
