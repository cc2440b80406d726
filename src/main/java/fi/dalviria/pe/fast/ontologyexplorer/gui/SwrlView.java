/*
 * Shows the SWRL rules of the current model in a checkbox table and drives a rule engine through
 * three steps. Load OWL sends the union model and the URIs of checked rules to the engine. Run
 * applies the rules in a background worker and lists the added and deleted statements. Populate
 * Model writes the inferences back. Each button is enabled only after the previous step succeeds,
 * and eraseResults resets this chain. Rules can be created, duplicated, edited from a context menu
 * and deleted in a worker while an ExecuteDialog is shown.
 */
package fi.dalviria.pe.fast.ontologyexplorer.gui;

import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntResource;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;

import fi.dalviria.pe.fast.ontologyexplorer.gui.list.OntologyTableCellRenderer;
import fi.dalviria.pe.fast.ontologyexplorer.gui.table.OntologyTableCellEditor;
import fi.dalviria.pe.fast.ontologyexplorer.gui.table.SwrlRuleTableModel;
import fi.dalviria.pe.fast.ontologyexplorer.util.OWLUtility;
import fi.dalviria.pe.fast.ontologyexplorer.util.OwlModel;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.DataStatistics;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.InferenceResults;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.NonmonotonicRuleEngineBridge;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.SWRLRule;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.SWRLRuleParser;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.impl.SWRLExpressionStringSerializer;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.impl.SWRLRuleParserImpl;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.impl.jena.JenaBridge;
import fi.dalviria.pe.fast.orchestrationtools.utilities.gui.dialog.ExecuteDialog;
import fi.dalviria.pe.fast.orchestrationtools.utilities.gui.table.TableStringRenderer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingWorker;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;

/**
 * <p>
 * This is a view that shows SWRL rules and runs them with a rule engine.
 * </p>
 */
@SuppressWarnings("serial")
public class SwrlView extends AbstractOlingvoTab implements ActionListener, ListSelectionListener {

    private static final Logger logger = Logger.getLogger(SwrlView.class.getPackage().getName());
    
    /** The pane splitting the GUI vertically */
    private JSplitPane verticalSplit;

    /** The button that creates new rules */
    private JButton createButton;
    
    /** Button for deleting rules */
    private JButton deleteButton;
    
    /** Button for loading information to rule engine */
    private JButton loadButton;
    
    /** The button that executes rules */
    private JButton runButton;
    
    private JButton unloadButton;
    
    /** Displays statements inferred by SWRL rules */
    private JTextArea inferredStatementsArea;
    private JTextArea logArea;
    
    /** The table containing SWRL rules */
    private JTable ruleTable;
    
    /** The table model for rules */
    private SwrlRuleTableModel ruleTableModel;
    
    /** The contextual popup shown in rule table */
    private JPopupMenu ruleTablePopup;
    
    /** The "Open Rule in Editor" menu item */
    private JMenuItem ruleEditorMI;
    
    /** The "Select all" menu item */
    private JMenuItem selectAllMI;
    
    /** The "Deselect all" menu item */
    private JMenuItem deselectAllMI;
    
    /** The action that duplicates rules */
    private Action duplicateRuleAction;

    private OwlModel model;
    
    /**
     * The engine keeps the loaded data and rules between the Load, Run and Populate Model calls,
     * so its state lasts as long as the view; the raw cast adapts the Jena bridge to the
     * Statement-typed interface.
     */
    private NonmonotonicRuleEngineBridge<OntModel, Statement> ruleEngine = (NonmonotonicRuleEngineBridge) new JenaBridge();
    
    /**
     * Create a new SWRL view.
     */
    public SwrlView(OlingvoCore mainApplication) {
	super("SWRL", new BorderLayout(), mainApplication);
	// The model is read here and again in refreshAll, so every handler works on the model the
	// application held at the last refresh.
	this.model = getMainApplication().getModel();

	initComponents();
    }

    private void initComponents() {
	// Duplicate stays disabled until valueChanged sees exactly one selected row.
	duplicateRuleAction = new DuplicateRuleAction();
	duplicateRuleAction.setEnabled(false);
	
	this.ruleTableModel = new SwrlRuleTableModel(getMainApplication().getModel());
	
	final JPanel rulePanel = new JPanel(new BorderLayout());
	
	// Column 0 of the model holds the Boolean flag that loadOWL uses to choose rules, and column 1
	// holds the rule resource; selectAllRules, loadOWL and the selection handlers rely on these
	// fixed positions.
	ruleTable = new JTable(ruleTableModel);
	ruleTable.setDefaultRenderer(OntResource.class, new OntologyTableCellRenderer());
	ruleTable.setDefaultRenderer(Individual.class, new OntologyTableCellRenderer());
	ruleTable.setDefaultRenderer(String.class, new TableStringRenderer(60));
	ruleTable.setDefaultEditor(OntResource.class, new OntologyTableCellEditor(model));

	ruleTable.getSelectionModel().addListSelectionListener(this);
	ruleTable.addMouseListener(new SwrlTableMouseListener());	
	
	ruleEditorMI = new JMenuItem("Open Rule in Editor...");
	ruleEditorMI.addActionListener(this);
	selectAllMI = new JMenuItem("Select all");
	selectAllMI.addActionListener(this);
	deselectAllMI = new JMenuItem("Deselect all");
	deselectAllMI.addActionListener(this);
	
	ruleTablePopup = new JPopupMenu();	
	ruleTablePopup.add(ruleEditorMI);
	ruleTablePopup.add(duplicateRuleAction);
	ruleTablePopup.addSeparator();
	ruleTablePopup.add(selectAllMI);
	ruleTablePopup.add(deselectAllMI);
	
	final JScrollPane ruleTableScroller = new JScrollPane(ruleTable);
	rulePanel.add(ruleTableScroller, BorderLayout.CENTER);
	
	final JPanel ruleTableButtons = new JPanel();
	createButton = new JButton("Create");
	createButton.setToolTipText("Create a new SWRL rule");
	createButton.addActionListener(this);
	final JButton duplicateButton = new JButton(duplicateRuleAction);
	
	deleteButton = new JButton("Delete");
	deleteButton.setToolTipText("Delete selected rules");
	deleteButton.addActionListener(this);
	// Delete is enabled only by valueChanged, when all selected rules belong to the active model.
	deleteButton.setEnabled(false);
	
	ruleTableButtons.add(createButton);
	ruleTableButtons.add(duplicateButton);
	ruleTableButtons.add(deleteButton);
	
	rulePanel.add(ruleTableButtons, BorderLayout.PAGE_END);
		
	final JPanel ruleEnginePanel = new JPanel(new BorderLayout());
	inferredStatementsArea = new JTextArea(10, 80);
	inferredStatementsArea.setEditable(false);

	logArea = new JTextArea(10, 80);
	logArea.setEditable(false);
	
	final JScrollPane logScroller = new JScrollPane(logArea);
	final JScrollPane statementScroller = new JScrollPane(inferredStatementsArea);
	
	final JTabbedPane engineTabs = new JTabbedPane();
	
	engineTabs.addTab("Log", logScroller);
	engineTabs.addTab("Inferred Axioms", statementScroller);
	
	ruleEnginePanel.add(engineTabs, BorderLayout.CENTER);

	final JPanel buttonPanel = new JPanel();
	loadButton = new JButton("Load OWL");
	loadButton.setToolTipText("Load OWL data and rules to rule engine");
	loadButton.addActionListener(this);
	runButton = new JButton("Run");
	runButton.setToolTipText("Execute rules with rule engine");
	runButton.addActionListener(this);
	
	unloadButton = new JButton("Populate Model");
	unloadButton.setToolTipText("Insert inferred axioms into OWL model");
	unloadButton.addActionListener(this);
	// Only Load is available at start; Run is enabled after a successful load, and Populate Model
	// after a run that infers at least one axiom.
	loadButton.setEnabled(true);
	runButton.setEnabled(false);
	unloadButton.setEnabled(false);
	
	buttonPanel.add(loadButton);
	buttonPanel.add(runButton);
	buttonPanel.add(unloadButton);

	ruleEnginePanel.add(buttonPanel, BorderLayout.SOUTH);
	
	verticalSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, rulePanel, ruleEnginePanel);  
	add(verticalSplit, BorderLayout.CENTER);
	// A resize weight of 1.0 gives all extra height to the rule table half when the view grows.
	verticalSplit.setResizeWeight(1.0);
	verticalSplit.setDividerLocation(0.5);
    }

    /**
     * Dispatches by comparing the event source by identity with each button and menu item;
     * duplication is not handled here because its button and menu item use DuplicateRuleAction
     * directly.
     */
    public void actionPerformed(ActionEvent e) {
	Object source = e.getSource();
	
	if (source == createButton) {
	    createRule();
	} else if (source == deleteButton) {
	    deleteSelectedRules();
	} else if (source == runButton) {
	    runRules();
	} else if (source == loadButton) {
	    loadOWL();
	} else if (source == unloadButton) {
	    populateOWL();
	} else if (source == ruleEditorMI) {
	    editSelectedRule();
	} else if (source == selectAllMI) {
	    selectAllRules(true);
	} else if (source == deselectAllMI) {
	    selectAllRules(false);
	}
    }
    
    /**
     * Select or deselect all rules in the rule table.
     * 
     * @param selectionState <code>true</code> to select all rules,
     * <code>false</code> to deselect all.
     */
    private void selectAllRules(boolean selectionState) {
	// Writes the checkbox column of every row, which is the flag loadOWL reads; the table's row
	// selection is not changed.
	for (int i = 0; i < this.ruleTableModel.getRowCount(); i++) {
	    this.ruleTableModel.setValueAt(Boolean.valueOf(selectionState), i, 0);
	}
	ruleTableModel.fireTableRowsUpdated(0, ruleTableModel.getRowCount());
    }

    /**
     * Pop up a rule editor for editing selected rule.
     */
    private void editSelectedRule() {
	final OntResource rule = getSelectedRule();
	
	// Rules imported from other ontologies are not edited here; only rules defined in the active
	// model reach the editor.
	if (!OWLUtility.isDefinedIn(rule, model.getActiveModel())) {
	    JOptionPane.showMessageDialog(this, "The rule is imported from another model.", "Cannot Edit Rule", JOptionPane.INFORMATION_MESSAGE);
	    return;
	}
	
	if (!(rule instanceof OntResource)) {
	    throw new IllegalStateException("No rule selected: " + rule);
	}
	
	// The row is captured before the editor opens so the same row is repainted once editing is
	// done.
	final int tableRow = ruleTable.getSelectedRow();
	final boolean edited = SwrlEditor.editRule(rule, this, getMainApplication().getModel());
	
	if (edited) {
	    ruleTableModel.fireTableRowsUpdated(tableRow, tableRow);
	}
    }

    /**
     * Get selected SWRL rule.
     * 
     * @return selected SWRL rule; <code>null</code> if no rule is
     * selected.
     */
    private OntResource getSelectedRule() {
	int selectedRow = ruleTable.getSelectedRow();
	if (selectedRow < 0) {
	    logger.warning("No SWRL rule selected!");
	    return null;
	}
	// Column 1 of the table model holds the rule resource.
	return (OntResource)ruleTableModel.getValueAt(selectedRow, 1);
    }

    /**
     * Delete selected SWRL rules.
     */
    private void deleteSelectedRules() {
	// Cancel editing on any edit cell...
	TableCellEditor cellEditor = ruleTable.getCellEditor();
	// Editing is cancelled first so an open editor does not write its value back into a row that
	// is about to be removed.
	if (cellEditor != null) {
	    cellEditor.cancelCellEditing();
	}
	
	final int[] indices = ruleTable.getSelectedRows();
	
	// With no selected rows no confirmation is asked, and the worker below deletes nothing.
	if (indices.length > 0) {
	    final String message = String.format("Are you sure you want to delete %d SWRL rules?", 
	    		Integer.valueOf(indices.length));
	    final int selection = 
		JOptionPane.showConfirmDialog(this, message, "Confirm Rule Deletion",
					      JOptionPane.YES_NO_OPTION);
	    if (selection != JOptionPane.YES_OPTION) {
		return;
	    }
	}
	
	/* Background task that deletes the rules at the selected row
	 * indices.
	 */
	SwingWorker<List<Integer>, Void> ruleEraser = new SwingWorker<List<Integer>, Void>() {
	    @Override
	    protected List<Integer> doInBackground() 
		throws Exception {
		final List<Integer> deleted = new ArrayList<Integer>();
		for (int i = 0; i < indices.length; i++) {
		    int index = indices[i];
		    // View indices are converted to model indices so the right rules are found when the
		    // table view is sorted or filtered.
		    index = ruleTable.convertRowIndexToModel(index);
		    OntResource selected = (OntResource) ruleTableModel.getValueAt(index, 1);
		    // The rule's resource tree is removed from the active model here; table rows are
		    // removed later, on the event thread, in done().
		    OWLUtility.removeResourceTree(selected, model.getActiveModel());
		    deleted.add(index);
		}
		return deleted;
	    }
	    
	    protected void done() {
		final List<Integer> indices;
		try {
		    // On failure the stack trace is printed and no table rows are removed.
		    indices = get();
		} catch (InterruptedException | ExecutionException e) {
		    e.printStackTrace();
		    return;
		}
		int deleted = 0;
		for (Integer index : indices) {
		    // Each erased row shifts the later rows up by one, so each index is reduced by the
		    // count already erased: for model indices [2, 5], row 2 is erased, then 5 - 1 = 4,
		    // which is the old row 5.
		    ruleTableModel.eraseRow(index - deleted++);
		}
	    }
	};
	
	// Show dialog indicating delete operation progress
	ExecuteDialog monitor = new ExecuteDialog(getMainApplication().getWindow(), "Deleting Rules", true);
	monitor.setTask(ruleEraser);
	ruleEraser.execute();
	// The worker is started before the dialog is made visible, so the task is already running
	// while the dialog is shown.
	monitor.setVisible(true);
    }
    
    /**
     * Create a new SWRL rule.
     */
    private void createRule() {
	// The new rule is added to the active model, and the whole table is then reloaded from the
	// model with setModel instead of adding one row.
	OWLUtility.createSWRLRule(model.getActiveModel());
	
	// Update rule table
	ruleTableModel.setModel(model);
    }
    
    private void populateOWL() {
	// Writes the inferences the engine holds from the last run, then updates the other tabs so
	// they show the changed model.
	ruleEngine.writeInferences();
	getMainApplication().updateTabs();
    }
    
    private void loadOWL() {
	// Clearing results first also disables Run and Populate Model, so they stay disabled if the
	// load fails.
	eraseResults();

	DataStatistics results = null;
	Set<String> consideredRules = new HashSet<String>();

	// Only rows whose checkbox in column 0 is set add their rule URI; if no box is checked, an
	// empty set is still passed to the engine.
	for (int i = 0; i < ruleTableModel.getRowCount(); i++) {
	    if ((Boolean) ruleTableModel.getValueAt(i, 0)) {
		Resource rule = (Resource) ruleTableModel.getValueAt(i, 1);
		consideredRules.add(rule.getURI());
	    }
	}

	try {
	    // The engine reads the union model, so data and rules from imported ontologies are
	    // available to it.
	    results = ruleEngine.readOWL(model.getUnionModel(),
		    consideredRules);
	} catch (Exception e) {
	    e.printStackTrace();
	    JOptionPane.showMessageDialog(getMainApplication().getWindow(), e.getMessage(),
		    "Failed to Import OWL", JOptionPane.ERROR_MESSAGE);
	    return;
	}
	
	StringBuilder builder = new StringBuilder();
	builder.append("Imported OWL axioms and SWRL rules to rule engine in ");
	builder.append(results.getImportDuration());
	builder.append(" milliseconds.\n");
	builder.append("Number of imported SWRL rules: ");
	builder.append(results.getImportedRules().size());
	builder.append(".\n");
	
	this.logEngineMessage(builder.toString());
	
	// Run is enabled only after a successful import.
	runButton.setEnabled(true);
    }
    
    /**
     * Execute the SWRL rules with an execution dialog.
     */
    private void runRules() {
	eraseResults();
	
	// Run stays disabled after this run finishes; only a new Load enables it again.
	runButton.setEnabled(false);
	SwingWorker<InferenceResults<Statement>, Void> ruleRunner = 
	    new SwingWorker<InferenceResults<Statement>, Void>() {
	    // The start time is taken when the worker object is created, just before execute, and the
	    // end time in done() on the event thread, so the reported duration includes scheduling and
	    // hand-back time.
	    final long inferenceStart = System.currentTimeMillis();

	    protected InferenceResults<Statement>
	    doInBackground() throws Exception {
		return ruleEngine.applyRules();
	    }

	    protected void done() {
		final long inferenceEnd = System.currentTimeMillis();
		InferenceResults<Statement> inferenceResults = null;
		
		try {
		    inferenceResults = get();
		} catch (InterruptedException | ExecutionException e) {
		    e.printStackTrace();
		    return;
		} catch (CancellationException e) {
		    e.printStackTrace();
		    return;
		}

		final Collection<Statement> resultAxioms = inferenceResults
				.getAddedAxioms();
		final List<Statement> deletedAxioms = inferenceResults.getDeletedAxioms();
		
		final StringBuilder builder = new StringBuilder();
		
		// Sections are written only when they are non-empty, so a run with no changes leaves the
		// Inferred Axioms tab blank while the log still reports two zero counts.
		if (!resultAxioms.isEmpty()) {
		    builder.append("Inferred axioms:\n");
		    convertStatementsToString(resultAxioms, builder);
		} 		
		
		if (!deletedAxioms.isEmpty()) {
		    builder.append("\nDeleted axioms:\n");
		    convertStatementsToString(deletedAxioms, builder);
		}

		inferredStatementsArea.setText(builder.toString());

		// The builder is reused for the log message once its text has been handed to the text
		// area.
		builder.setLength(0);
		builder.append("Number of new axioms inferred: ");
		builder.append(resultAxioms.size());
		builder.append(".\n");
		builder.append("Number of old axioms deleted: ");
		builder.append(deletedAxioms.size());
		builder.append(".\n");

		builder.append("The process took ");
		builder.append(inferenceEnd - inferenceStart);
		builder.append(" milliseconds.\n");

		logEngineMessage(builder.toString());
		
		// Populate Model becomes available only when the run added at least one axiom; deletions
		// alone do not enable it.
		unloadButton.setEnabled(!resultAxioms.isEmpty());
	    }
	};

	// Create an execution monitor
	ExecuteDialog monitor = new ExecuteDialog(this, "Inferring Axioms");
	monitor.setTask(ruleRunner);
	ruleRunner.execute();
	monitor.setVisible(true);
    }

    /**
     * Writes one line per statement, giving subject, predicate and object separated by spaces,
     * each rendered by OWLUtility against the union model and ended by the platform line
     * separator.
     */
    private void convertStatementsToString(Collection<Statement> statements, StringBuilder builder) {
	for (Statement triple : statements) {
	    builder.append(OWLUtility.convertToString(triple.getSubject(), model.getUnionModel()));
	    builder.append(" ");
	    builder.append(OWLUtility.convertToString(triple.getPredicate(), model.getUnionModel()));
	    builder.append(" ");
	    builder.append(OWLUtility.convertToString(triple.getObject(), model.getUnionModel()));
	    builder.append(System.getProperty("line.separator"));
	}
    }
    
    private void logEngineMessage(String text) {
	this.logArea.append(text);
	// Moving the caret to the end scrolls the log so the newest message is visible.
	logArea.setCaretPosition(logArea.getText().length());
    }

    /**
     * Re-reads the application's model, reloads the rule table from it and clears the engine
     * output, so results from the earlier model are not shown beside the new table.
     */
    @Override
    public void refreshAll() {
	// Refresh table
	model = getMainApplication().getModel();
	ruleTableModel.setModel(model);
	eraseResults();
    }
    
    @Override
    public void refreshResource(Resource ontResource,
	    boolean childrenAffected) {
	update(getMainApplication().getModel());
    }
    
    /**
     * Returns the engine chain to the Load step: both output areas are emptied, and Run and
     * Populate Model are disabled.
     */
    private void eraseResults() {
	logArea.setText(null);
	inferredStatementsArea.setText(null);
	runButton.setEnabled(false);
	unloadButton.setEnabled(false);
    }
    
    /**
     * Delete is enabled only if every selected rule is defined in the active model; one imported
     * rule in the selection disables it, and an empty selection leaves it disabled. Duplicate
     * requires exactly one selected row.
     */
    public void valueChanged(ListSelectionEvent e) {
	final Object source = e.getSource();
        
	boolean canBeDeleted = false;
        if (source == ruleTable.getSelectionModel()) {
            int[] selectedRows = ruleTable.getSelectedRows();
            for (int i : selectedRows) {
        	Integer row = i;
        	row = ruleTable.convertRowIndexToModel(row);
        	final Resource ruleResource = (Resource) ruleTableModel.getValueAt(row, 1);
        	if (!OWLUtility.isDefinedIn(ruleResource, model.getActiveModel())) {
        	    canBeDeleted = false;
        	    break;
        	} else {
        	    canBeDeleted = true;
        	}
            }
            
            int selectedRowCount = ruleTable.getSelectedRowCount();
            deleteButton.setEnabled(canBeDeleted);
            duplicateRuleAction.setEnabled(selectedRowCount == 1);
        }
    }
    
    /**
     * Checks for the popup trigger on both press and release because platforms differ in which of
     * the two events reports it.
     */
    class SwrlTableMouseListener extends MouseAdapter {
	public void mousePressed(MouseEvent e) {
	    maybeShowPopup(e);
	}

	public void mouseReleased(MouseEvent e) {
	    maybeShowPopup(e);
	}

	private void maybeShowPopup(MouseEvent e) {
	    if (e.isPopupTrigger()) {
		int row = ruleTable.rowAtPoint(e.getPoint());
		if (row < 0) {
		    return;
		}
		// The row under the pointer is selected first so the menu actions, which read the table
		// selection, act on the clicked rule.
		ruleTable.getSelectionModel().setSelectionInterval(row, row);
		ruleTablePopup.show(ruleTable, e.getX(), e.getY());
	    }
	}
    }
    
    /**
     * Action that clones the selected rule.
     */
    class DuplicateRuleAction extends AbstractAction {
	private DuplicateRuleAction() {
	    super("Duplicate");
	    putValue(Action.SHORT_DESCRIPTION, "Duplicate the Selected SWRL Rule");
	}

	/**
	 * Serialises the selected rule, parses the text back into a new rule and renames that rule to
	 * a free URI in the active ontology's namespace.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
	    OntResource rule = getSelectedRule();
	    String ruleName = rule.getLocalName();
	    
	    String ruleExpression = SWRLExpressionStringSerializer.serializeToString(rule, model.getUnionModel());
	    // Generate the new name
	    int number = 1;
	    Individual oldIndividual = null;
	    String newUri = null;
	    
	    String ontologyUri = model.getActiveOntologyURI();
	    // Tries the suffixes _1, _2 and so on until the union model has no individual with that
	    // URI: for a rule named R where R_1 exists, the loop checks R_1, then R_2, and stops at
	    // R_2.
	    do {
		newUri = ontologyUri + "#" + ruleName + "_" + (number);
		oldIndividual = model.getUnionModel().getIndividual(newUri);
		number++;
	    } while (oldIndividual != null);

	    SWRLRuleParser<OntResource> ruleParser = (SWRLRuleParser) new SWRLRuleParserImpl();
	    final SWRLRule<OntResource> duplicate = ruleParser.parseRule(ruleExpression, model);
	    // The parsed duplicate is given the free URI found above, and the table is then reloaded
	    // so it appears.
	    OWLUtility.renameResource((Resource) duplicate.getImplementation(), newUri, model);
	    
	    ruleTableModel.setModel(model);
	}
    }
}
