/*
 * Builds a Swing window for GUHA-style hypothesis generation over a loaded net and its state
 * space. Users tick places to build φ and ψ formulas in a text field, add them to two formula
 * tables, and can save or load them as XML ".fff" files. Creating four-fold tables pairs each
 * chosen φ with each chosen ψ and computes a FourFoldTable against the state space. A frozen copy
 * of the selected quantifiers is then evaluated on each table into the hypotheses array.
 * ResultPanel reads fourFoldTables and hypotheses to show one pair at a time or, for one
 * quantifier, every pair where it holds. Deleting a formula row triggers a recompute.
 */
package fi.dalviria.pe.movida.analysis.guha;

import fi.dalviria.pe.movida.Help;
import fi.dalviria.pe.movida.analysis.CompositeState;
import fi.dalviria.pe.movida.analysis.Formula;
import fi.dalviria.pe.movida.analysis.FormulaParser;
import fi.dalviria.pe.movida.analysis.NCESAnalyzer;
import fi.dalviria.pe.movida.analysis.Operand;
import fi.dalviria.pe.movida.analysis.State;
import fi.dalviria.pe.movida.analysis.StateSpace;
import fi.dalviria.pe.movida.nces.NCES;
import fi.dalviria.pe.movida.nces.Place;
import fi.dalviria.pe.movida.util.FileFilter;
import fi.dalviria.pe.movida.util.Pair;
import fi.dalviria.pe.movida.util.TaskMonitor;
import fi.dalviria.pe.movida.util.Taskable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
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
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class Hypotheses extends JFrame implements ActionListener, TableModelListener{
    /**
     * The static block below switches this logger off, so the logger.info calls in the result
     * tables' button actions print nothing.
     */
    private static final Logger logger = Logger.getLogger("Hypotheses");
    /**
     * Relative file URL handed to the Help frame from the Help menu; it resolves against the
     * working directory.
     */
    private static final String HELP_URL = "file:./help/guha/indexGA.html";

    /**
     * Greek phi, psi and the negation sign, used in menu labels, table headers and the four-fold
     * table's row and column titles.
     */
    public static final String PHI="\u03c6";
    public static final String PSI="\u03c8";
    public static final String NOT="\u00ac";

    /**
     * Written by getFormulasInXML as the fileVersion attribute of the root element.
     */
    private static final String FORMULA_FILE_VERSION= "1.0";
    static {
        logger.setLevel(Level.OFF);
    }

    /**
     * Set only after the constructor's checks pass; every four-fold table is computed against this
     * state space.
     */
    private StateSpace stateSpace;
    private NCES nces;
    private int noStates=0;
    /**
     * Built from the analyzer; its getAllPlaces fills the places table, so generateGUHAModel must
     * run before initComponents.
     */
    private Model theGUHAModel;

    /**
     * Editor window owned by this frame, opened from the Actions menu.
     */
    private QuantifierEditor quantifierEditor = new QuantifierEditor(this);
    /**
     * Created in the constructor after the basic quantifiers exist, and registered as an observer
     * of the library so it sees later additions.
     */
    private QuantifierSelector quantifiersFrame;

    /**
     * Each row pairs a selection tick with a formula; the tick decides whether the formula takes
     * part in the subset computation.
     */
    private FormulaTable phiTable;
    private JTextArea userInfo;
    private JScrollPane textPane;

    private JMenuItem mnuSave, mnuOpenPhi, mnuOpenPsi, mnuLoadAll;
    private JMenuItem mnuSelQuantifiers, mnuEditQuantifiers;
    /**
     * Created at field initialisation, unlike the other menu items, but its listener is attached
     * in createMenuBar like theirs.
     */
    private JMenuItem mnuTables = new JMenuItem("Create four-fold tables...");
    private JMenuItem mnuTablesSel;
    private JMenuItem helpMItem;

    private FormulaTable psiTable;

    private JScrollPane spPhiTable, spPsiTable;
    private JTabbedPane tabbedSplitPane;

    private JSplitPane auxPane;

    private ResultPanel resultPanel;
    private JTabbedPane tabbedPane;

    private JRadioButton rdBtnPhi;
    private JRadioButton rdBtnPsi;


    private JButton buttApply;
    private JButton buttCancel;

    /**
     * Model behind placesTable: it holds copies of the model's places plus a per-row tick and
     * marking, and ticking rows edits the formula in tfFormula.
     */
    private PlacesTableData placesTableData = new PlacesTableData();
    private JTable placesTable = new JTable(placesTableData);
    private JScrollPane spPlacesTable;
    /**
     * The working formula: place-table edits, the connective buttons and Apply all re-parse this
     * text through getFormula.
     */
    private JTextField tfFormula;

    /**
     * Shared by save and open; initComponents restricts it to ".fff" files.
     */
    private JFileChooser formulaFileChooser;

    /**
     * Holds every known quantifier; the constructor adds the four basic ones and the selector
     * observes the library.
     */
    private QuantifierLibrary quantifierLibrary= new QuantifierLibrary();
    /**
     * Filled by the compute methods in φ-major order; hypotheses[i] is derived from element i, and
     * CombinationsTableModel re-evaluates a quantifier over this list directly.
     */
    private Vector<FourFoldTable> fourFoldTables = new Vector<FourFoldTable>();

    // These are used as data for the ResultPanel. This is a temporary table which is
    // constructed after all four-table have been generated. Its purpose is to avoid
    // re-evaluating quantifiers several times.
    private QuantifiedTable[] hypotheses;


    /**
     * If the analyzer has no net, an empty state space or no computed markings, the constructor
     * shows an error dialog and returns before any window content is built. Otherwise it captures
     * the state space and net, builds the GUHA model, seeds the quantifier library and shows the
     * frame.
     */
    public Hypotheses(NCESAnalyzer nane){
        if(nane.getNCES()==null || nane.getStateSpace().getStates().isEmpty()){
            JOptionPane.showMessageDialog(this,"Both nces and statespace should be loaded first!", "More data required", JOptionPane.ERROR_MESSAGE);
            return;
        } else{
            //If "nane" does not have markings computed show error message
            if(nane.getStateSpace().getStates().size()>0){
                // Markings are tested on one sample state. In the bounded branch, index 1 may hold
                // no state, so the loop probes 2, 3, ... until it finds one; the unbounded branch
                // uses the state at index 1 directly.
                State firstState = nane.getStateSpace().getState(1);
                float[] markings_of_firstState = null;
                if(nane.getStateSpace().isBounded()){
                    if(firstState==null){
                        int i=2;
                        while(firstState == null){
                            firstState = nane.getStateSpace().getState(i);
                            i++;
                        }
                    }
                    // The bounded branch treats the sample as a CompositeState and reads the
                    // marking from the state it wraps.
                    CompositeState st = (CompositeState)firstState;
                    State s1 = st.getState();
                    markings_of_firstState = s1.getStateMarking();
                } else{
                    markings_of_firstState = firstState.getStateMarking();
                }
                // A null marking array means marking computation has not been run yet.
                if(markings_of_firstState==null){
                    JOptionPane.showMessageDialog(this,"Computation of markings has to be performed first!", "More data required", JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
        }
        stateSpace=nane.getStateSpace();
        System.out.println("---------------------------------The statespace has "+stateSpace.getStates().size());
        noStates=stateSpace.getStates().size();

        nces=nane.getNCES();

        theGUHAModel=new Model(nane);

        // Must run before initComponents, which loads the places table from this model.
        theGUHAModel.generateGUHAModel();
        generateBasicQuantifiers();

        // Built after generateBasicQuantifiers, so the selector starts with the four basic
        // quantifiers already in the library.
        quantifiersFrame = new QuantifierSelector(this,quantifierLibrary);
        quantifierLibrary.addObserver(quantifiersFrame);

        // Closing only hides the window, so formulas and results are still there when it is shown
        // again.
        this.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        this.setTitle("GUHA Analysis");
        this.initComponents();
        this.setSize(900, 700);

        this.setVisible(true);
    }

    /**
     * Chooses between the subset computation and the full one. The labelled loop stops as soon as
     * a ticked φ row and a ticked ψ row both exist; if only one table has ticks, every pair is
     * used. For example, a tick on φ row 2 with no ψ tick leaves subsetsSelected false and runs
     * computeAllFourFoldTables.
     */
    public void generateFourFoldTables() {
        boolean subsetsSelected = false;
        computation_loop:
        for (int i=0; i<phiTable.getRowCount(); i++) {
            if ((Boolean)phiTable.getModel().getValueAt(i, 0)) {
                for (int j=0; j<psiTable.getRowCount(); j++) {
                    if ((Boolean)psiTable.getModel().getValueAt(j, 0)) {
                        subsetsSelected = true;
                        break computation_loop;
                    } // if
                } // for
            } // if
        } // for

        // The quantifier snapshot is refreshed before any table is computed, because
        // generateHypothesesForTable reads it.
        resultPanel.createQuantifierSet();
        if (subsetsSelected) {
            computeFourFoldTablesForSubsets();
        } else {
            computeAllFourFoldTables();
        }
    }

    /**
     * Seeds the library with four quantifiers, each parsed from a condition over four-fold-table
     * letters; Quantifier.parse and evaluate give the letters their meaning, and the description
     * text is what the user sees.
     */
    private void generateBasicQuantifiers() {
        Quantifier q1=Quantifier.parse("a*d>c*b");
        q1.setName("Associational quantifier");
        q1.setDescription("Quantifier: Associational \n\"Coincidence of Phi and Psi predominates over difference. \"\nTrue if ad>bc");
        quantifierLibrary.addQuantifier(q1);

        Quantifier q2=Quantifier.parse("b=0");
        q2.setName("Church's quantifier");
        q2.setDescription("Quantifier: Church \n\"Phi implies Psi\"\nQuantifier defined to be true if there is no such x that v(Phi(x))= TRUE but v(Psi(x))=FALSE");
        quantifierLibrary.addQuantifier(q2);

        Quantifier q3=Quantifier.parse("r>s");
        q3.setName("Resher's quantifier - for phi");
        q3.setDescription("Quantifier: Resher phi \n\"Most x have the property Phi\"");
        quantifierLibrary.addQuantifier(q3);

        Quantifier q4=Quantifier.parse("k>l");
        q4.setName("Resher's quantifier - for psi");
        q4.setDescription("Quantifier: Resher psi \n\"Most x have the property Psi\"");
        quantifierLibrary.addQuantifier(q4);
    }

    /**
     * Order matters here. initVarSelectionTab creates tfFormula and the radio buttons that the
     * listeners use. initAuxComponents creates resultPanel and auxPane before the split pane takes
     * auxPane. userInfo exists before any infoToUser call can be made.
     */
    private void initComponents() {
        tabbedPane = new JTabbedPane();

        initVarSelectionTab();

        createMenuBar();

        initAuxComponents();

        // construct the split pane and place the components
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tabbedPane, auxPane);
        splitPane.setDividerLocation(300);
        userInfo = new JTextArea(5,50);
        userInfo.setEditable(false);
        textPane=new JScrollPane(userInfo);
        JSplitPane mainSection=new JSplitPane(JSplitPane.VERTICAL_SPLIT, splitPane, textPane);
        mainSection.setDividerLocation(600);
        // A resize weight of 1.0 gives any extra height to the upper split, so the info area keeps
        // its size.
        mainSection.setResizeWeight(1.0);

        getContentPane().add("Center", mainSection);

        // Places are loaded after the tables exist; setData copies each place and resets ticks and
        // markings to the initial marking.
        placesTableData.setData(theGUHAModel.getAllPlaces());

        formulaFileChooser = new JFileChooser();
        // The filter only affects which files the chooser lists; savePhiAndPsi appends ".fff"
        // itself.
        FileFilter filter = new FileFilter();
        filter.addExtension("fff");
        formulaFileChooser.setFileFilter(filter);
    }

    /**
     * Builds the File, Actions and Help menus. Every item reports to this frame's actionPerformed,
     * which dispatches by comparing the event source with these fields.
     */
    private void createMenuBar() {
        JMenuBar menuBar = new JMenuBar();
        JMenu mnFile = new JMenu("File");
        JMenu mnuHelp= new JMenu("Help");

        helpMItem= new JMenuItem("Content help");
        helpMItem.addActionListener(this);

        mnuSave = new JMenuItem("Save formulae");
        mnuSave.addActionListener(this);
        mnuOpenPhi = new JMenuItem("Open " + PHI + " formulae");
        mnuOpenPhi.addActionListener(this);
        mnuOpenPsi = new JMenuItem("Open " + PSI + " formulae");
        mnuOpenPsi.addActionListener(this);
        mnuLoadAll = new JMenuItem("Open formulae");
        mnuLoadAll.addActionListener(this);

        mnuSelQuantifiers = new JMenuItem("Select quantifiers");
        mnuSelQuantifiers.addActionListener(this);
        mnuEditQuantifiers = new JMenuItem("Edit/Create quantifiers");
        mnuEditQuantifiers.addActionListener(this);


        mnuTables.addActionListener(this);
        mnuTablesSel = new JMenuItem("Create four-fold tables for subset selection ");
        mnuTablesSel.addActionListener(this);

        // Additions to File menu
        addMenuItem(mnuSave, mnFile, true);
        addMenuItem(mnuOpenPhi, mnFile, true);
        addMenuItem(mnuOpenPsi, mnFile, true);
        addMenuItem(mnuLoadAll, mnFile, true);

        menuBar.add(mnFile);
        mnFile.setMnemonic(KeyEvent.VK_F);


        JMenu mnuActions = new JMenu("Actions");
        // Additions to menu
        addMenuItem(mnuSelQuantifiers, mnuActions, true);
        addMenuItem(mnuEditQuantifiers, mnuActions, true);
        addMenuItem(mnuTables, mnuActions, true);
        addMenuItem(mnuTablesSel, mnuActions, true);

        mnuActions.setMnemonic(KeyEvent.VK_A);
        menuBar.add(mnuActions);

        // Adds on Help menu
        mnuHelp.add(helpMItem);

        menuBar.add(mnuHelp);
        mnuHelp.setMnemonic(KeyEvent.VK_H);


        setJMenuBar(menuBar);
    }

    /**
     * Adds an item to the menu if condition is true and return that condition.
     * @param mItem
     * @param menu
     * @param condition
     * @return condition
     */
    private boolean addMenuItem(JMenuItem mItem, JMenu menu, boolean condition){
        // The condition is passed back so callers could chain on it; every call in this class
        // passes true.
        if(condition==true){
            menu.add(mItem);
        }
        return condition;
    }

    /**
     * Builds the tab where formulas are composed. The φ/ψ radio buttons choose the target table,
     * the places table builds operands and the text field holds the formula. Connective buttons
     * extend it, and Apply/Cancel are handled in actionPerformed.
     */
    private void initVarSelectionTab() {
        // this panel will be added to the tabbedPane
        JPanel varSelectPanel = new JPanel(new BorderLayout());

        JLabel plcVarContLabel = new JLabel("Controller/Plant variables:");
        rdBtnPhi = new JRadioButton(PHI);
        rdBtnPsi = new JRadioButton(PSI);
        rdBtnPhi.setSelected(true);

        // Switching the target clears the formula and unticks every place. The text is cleared
        // first, so each untick in PlacesTableData.setValueAt works on the formula parsed from the
        // emptied field rather than on the old one. Only mouse presses trigger this, so selecting
        // the button from the keyboard skips the reset.
        rdBtnPhi.addMouseListener(new MouseAdapter(){
            public void mousePressed(MouseEvent evt){
                rdBtnPhi.setSelected(true);
                rdBtnPsi.setSelected(false);
                tfFormula.setText("");
                for (int i=0; i<placesTable.getRowCount();i++){
                    if((Boolean)placesTable.getModel().getValueAt(i,0)== true)
                    placesTable.getModel().setValueAt(false,i, 0);
                }
            }
        });
        // Same reset as for φ, with the roles of the two buttons swapped.
        rdBtnPsi.addMouseListener(new MouseAdapter(){
            public void mousePressed(MouseEvent evt){
                rdBtnPsi.setSelected(true);
                rdBtnPhi.setSelected(false);
                tfFormula.setText("");
                for (int i=0; i<placesTable.getRowCount();i++){
                    if ((Boolean)placesTable.getModel().getValueAt(i,0)== true)
                        placesTable.getModel().setValueAt(false,i, 0);
                }
            }
        });

        JPanel panel1 = new JPanel();
        panel1.setBorder(BorderFactory.createLineBorder(Color.black));
        // The group keeps the two buttons exclusive; the mouse listeners also set both states
        // explicitly.
        ButtonGroup bg = new ButtonGroup();
        bg.add(rdBtnPhi);
        bg.add(rdBtnPsi);
        panel1.add(rdBtnPhi);
        panel1.add(rdBtnPsi);

        varSelectPanel.add("North",panel1);


        // add places table and formula text field to varSelectPanel
        JPanel tmpPanel = new JPanel(new BorderLayout());
        // Column 0 holds the tick and column 3 the editable marking. Headers are set on the column
        // model because PlacesTableData does not override getColumnName.
        String[] columnHeaders = new String[] {
            "",
            "Place Nr.",
            "Place name",
            "Marking (Category)"
        };

        placesTable.getColumnModel().getColumn(0).setHeaderValue(columnHeaders[0]);
        placesTable.getColumnModel().getColumn(1).setHeaderValue(columnHeaders[1]);
        placesTable.getColumnModel().getColumn(2).setHeaderValue(columnHeaders[2]);
        placesTable.getColumnModel().getColumn(3).setHeaderValue(columnHeaders[3]);
        spPlacesTable = new JScrollPane(placesTable);
        tmpPanel.add("Center", spPlacesTable);


        JPanel panel2= new JPanel();
        panel2.add(new JLabel("Formula:"));
        tfFormula = new JTextField(20);
        panel2.add(tfFormula);
        tmpPanel.add("South", panel2);

        varSelectPanel.add("Center", tmpPanel);

        /**
         * add connective buttons to varSelectPanel
         */
        final JLabel connectLabel  = new JLabel("Connectives: ");

        //"AND" JButton
        final JButton btnAND = new JButton("AND");
        // AND appends the word to the text of the parsed formula. Nothing happens if the text does
        // not parse or the formula renders as an empty string.
        btnAND.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e) {
                Formula fla = getFormula();
                if(fla==null){
                    return;
                }
                String old_forml_str = fla.toString();
                if(!old_forml_str.equals(""))
                    tfFormula.setText(old_forml_str+" "+btnAND.getLabel());
            }
        });
        final JButton btnORp = new JButton("OR");
        // OR asks the parsed formula to open a new empty conjunction and writes its string back;
        // addFormula later strips any conjunction left empty.
        btnORp.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e) {
                Formula fla = getFormula();
                if(fla==null){
                    return;
                }
                if(!fla.toString().equals("")){
                    fla.addEmptyConjunction();
                    //Set string representation of the new formula to the textfield
                    tfFormula.setText(fla.toString());
                }
            }
        });

        final JPanel panel3 = new JPanel();
        panel3.add(connectLabel);
        panel3.add(btnAND);
        panel3.add(btnORp);


        /**
         * add "Apply" and "Cancel" JButtons to varSelectPanel
         */

        buttApply = new JButton("Apply");
        // Apply and Cancel are dispatched in actionPerformed to addFormula and
        // clearFormulaSelections.
        buttApply.addActionListener(this);
        buttCancel = new JButton("Cancel");
        buttCancel.addActionListener(this);

        JPanel pan = new JPanel();
        pan.add(buttApply);
        pan.add(buttCancel);

        JPanel dw = new JPanel();
        dw.setLayout(new BorderLayout());
        dw.add("North", panel3);
        dw.add("Center",pan);

        varSelectPanel.add("South",dw);


        tabbedPane.addTab("Operands/Connectives selection for the formulae", null, varSelectPanel, "Selection of Vars and Connectives for Phi...");
    }

    /**
     * Builds the right-hand area: the φ table above the ψ table on the left, and the ResultPanel
     * on the right. Both formula models report to this frame's tableChanged, which recalculates
     * results after row deletions.
     */
    private void initAuxComponents() {
        JPanel panel = new JPanel();

        String[] psiColumnHeaders = new String[] {
            "",
            PSI+" Formula",
            PSI+ " Formula (places)",
            "Description"
        };
        String[] phiColumnHeaders = new String[] {
            "",
            PHI+" Formula",
            PHI+" Formula (places)",
            "Description"
        };

        TableModel formulaPsiTableData = new FormulaeTableData(psiColumnHeaders);
        // The listener is registered before any row exists, so every later deletion in this model
        // reaches tableChanged.
        formulaPsiTableData.addTableModelListener(this);
        psiTable = new FormulaTable((FormulaeTableData)formulaPsiTableData);
        // Narrow column sized for the tick box only.
        psiTable.getColumnModel().getColumn(0).setMaxWidth(15);

        TableModel formulaPhiTableData = new FormulaeTableData(phiColumnHeaders);
        formulaPhiTableData.addTableModelListener(this);
        phiTable = new FormulaTable((FormulaeTableData)formulaPhiTableData);
        phiTable.getColumnModel().getColumn(0).setMaxWidth(15);
        spPhiTable = new JScrollPane(phiTable);
        spPsiTable = new JScrollPane(psiTable);

        // A right click offers single-row deletion and the Delete key removes all ticked rows;
        // both go through removeRow and so fire a delete event.
        phiTable.addMouseListener(new FormulaTableMouseListener(phiTable));
        psiTable.addMouseListener(new FormulaTableMouseListener(psiTable));

        psiTable.addKeyListener(new FormulaTableKeyListener(psiTable));
        phiTable.addKeyListener(new FormulaTableKeyListener(phiTable));

        JPanel tmpPhiPanel = new JPanel();

        tmpPhiPanel.setLayout(new BorderLayout());
        // Create a titled border for the panel
        Border b = BorderFactory.createEmptyBorder();
        // A titled border laid over an empty border gives a heading with no frame line.
        Border emptyBorder = BorderFactory.createTitledBorder(b,"  "+PHI+" : Select proposition for hypothesis generation");
        tmpPhiPanel.setBorder(emptyBorder);
        tmpPhiPanel.add(spPhiTable, BorderLayout.CENTER);

        JPanel tmpPsiPanel = new JPanel();
        tmpPsiPanel.setLayout(new BorderLayout());
        // Create a titled border for the panel
        emptyBorder = BorderFactory.createTitledBorder(b,"  "+PSI+" : Select proposition for hypothesis generation");
        tmpPsiPanel.setBorder(emptyBorder);

        tmpPsiPanel.add(spPsiTable, BorderLayout.CENTER);

        JPanel lpanel2= new JPanel();
        lpanel2.setLayout(new BorderLayout());
        JSplitPane splitVertical= new JSplitPane(JSplitPane.VERTICAL_SPLIT,tmpPhiPanel, tmpPsiPanel);
        splitVertical.setDividerLocation(300);
        splitVertical.setResizeWeight(1.0);
        lpanel2.add("Center",splitVertical);

        resultPanel = new ResultPanel();
        JScrollPane jspResultPanel= new JScrollPane(resultPanel);
        auxPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, lpanel2, jspResultPanel);
        auxPane.setDividerLocation(300);

        spPhiTable.updateUI();
        spPsiTable.updateUI();

    }

    //used to determine if the formula set in the text filed tfFormula is valid
    private Formula getFormula(){
        // Returns the parsed formula from the text field with place names attached, or null after
        // an error dialog; every caller treats null as "abort this edit". Place names come from
        // the places table, so setPlaceNames throws IllegalArgumentException when the formula
        // names a place number that is not in it.
        String str = tfFormula.getText();
        Formula fla = Formula.parse(str);
        if (fla==null) {
            JOptionPane.showMessageDialog(this,
                    "The string "+str+" does not represent a"+
                    " valid formula. Correct the formula and try again.",
                    "Invalid formula",
                    JOptionPane.ERROR_MESSAGE);
            return null;
        }
        try{
            fla.setPlaceNames(getPlaceNameMappings());
        } catch(IllegalArgumentException e){
            JOptionPane.showMessageDialog(
                    this,
                    "The formula "+fla+" refers to a "+
                    "non-existent place. Please check the place numbers.",
                    "Invalid place number in formula",
                    JOptionPane.ERROR_MESSAGE);
            return null;
        }
        return fla ;
    }


    /**
     * Added quantifiers reach the selector through the observer registration made in the
     * constructor.
     */
    public void addQuantifierToLibrary(Quantifier quantifier){
        quantifierLibrary.addQuantifier(quantifier);

    }
    public QuantifierLibrary getQuantifierLibrary(){
        return quantifierLibrary;
    }

    public QuantifierEditor getQuantifierEditor(){
        return quantifierEditor;
    }
    public QuantifierSelector getQuantifierSelector(){
        return quantifiersFrame;
    }

    /**
     * Prints both formula lists to standard output in table order.
     */
    private void printPhiAndPsiFormulas() {
        Vector phiFormulas = getPhiVector();
        Vector psiFormulas = getPsiVector();

        System.out.println("Phi formulae: ");
        for (int i=0; i<phiFormulas.size(); i++) {
                System.out.println(((Formula)phiFormulas.get(i)).toString());
            }
        System.out.println("Psi formulae: ");
        for (int i=0; i<psiFormulas.size(); i++) {
                System.out.println(((Formula)psiFormulas.get(i)).toString());
            }
    }

    /**
     * Stand-alone start: loads a net from a fixed file, builds its state space, waits for that
     * task, starts marking computation and opens the window.
     */
    public static void main(String[] args){
        String flatFileName = "plant_and_controller.xml";
        String pathToFile = "C:\\Alex\\Experiments\\traffic_light\\xml\\";
        NCESAnalyzer x= new NCESAnalyzer();
        x.loadNCESFromFile(flatFileName, pathToFile);
        x.computeStateSpace();

        // The task is looked up by name. The first loop waits while it still reports stopped,
        // before it has started; the second waits until it stops again, that is, until it
        // finishes.
        Taskable task=TaskMonitor.getLastTaskByName("State Space Constructor");
        while (task.isStopped()){
            try{
                Thread.sleep(1);
            }catch(Exception Ex){}
        }
        while (!task.isStopped()){
            try{
                Thread.sleep(1000);
            }catch(Exception Ex){}
        }
        System.out.println("# of states: "+x.getStateSpace().getStates().size());

        x.mnuComputeMarkings();
        TaskMonitor.getLastTaskByName("Marking computation");

        Hypotheses hyp= new Hypotheses(x);


    }

    /**
     * Each call builds a fresh table; FourFoldTable.calculateTableValues fills it from the two
     * formulas over the shared state space.
     */
    public FourFoldTable computeFourFoldTable(Formula phi, Formula psi) {
        FourFoldTable ffTable = new FourFoldTable();
        ffTable.calculateTableValues(phi, psi, stateSpace);
        return ffTable;
    }

    /**
     * Pairs every φ with every ψ. With 3 φ and 2 ψ formulas it makes 6 tables in the order
     * (φ0,ψ0), (φ0,ψ1), (φ1,ψ0), and so on, then derives hypotheses and refreshes the result
     * panel. If either list is empty, it returns before clearing, so the previous tables and
     * results stay.
     */
    private void computeAllFourFoldTables() {
        Vector phiFormulas = getPhiVector();
        Vector psiFormulas = getPsiVector();

        if(phiFormulas.isEmpty() || psiFormulas.isEmpty()){
            String errorMessage = "Either "+PHI+" or "+PSI+" vector contains no formulas.\n"+
                                  "Please select some formulas and try again.";
            infoToUser(errorMessage);
            JOptionPane.showMessageDialog(this,
                                          errorMessage,
                                          "Formulas not selected",
                                          JOptionPane.ERROR_MESSAGE);
            return;
        }
        // clear all possible existing four-table-information
        fourFoldTables.clear();

        // compute all four-fold tables
        for (int i=0; i<phiFormulas.size(); i++) {
            for (int j=0; j<psiFormulas.size(); j++) {
                FourFoldTable fourTable = computeFourFoldTable(
                    (Formula)phiFormulas.get(i), (Formula)psiFormulas.get(j));
                fourFoldTables.add(fourTable);
            }
        }
        generateAllHypotheses();
        displayResults();
    }

    /**
     * Collects the ticked formulas. Row i of a formula table maps to element i of its formula
     * vector because FormulaeTableData keeps the two in step. The lists are then passed to the
     * overload below.
     */
    private void computeFourFoldTablesForSubsets() {
        Vector selectedPhiFormulas = new Vector();
        Vector selectedPsiFormulas = new Vector();

        // collect all selected Phi formulas
        for (int i=0; i<phiTable.getRowCount(); i++) {
            if ((Boolean)phiTable.getModel().getValueAt(i, 0)) {
                selectedPhiFormulas.add(getPhiVector().get(i));
            } // if
        } // for

        // collect all selected Psi formulas
        for (int i=0; i<psiTable.getRowCount(); i++) {
            if ((Boolean)psiTable.getModel().getValueAt(i, 0)) {
                selectedPsiFormulas.add(getPsiVector().get(i));
            } // if
        } // for

        if(selectedPhiFormulas.isEmpty() || selectedPsiFormulas.isEmpty()){
            String errorMessage = "Either no "+PHI+" or no "+PSI+" formula is selected.";
            infoToUser(errorMessage);
            JOptionPane.showMessageDialog(this,
                                          errorMessage,
                                          "Subsets not selected",
                                          JOptionPane.ERROR_MESSAGE);
            return;
        }

        computeFourFoldTablesForSubsets(selectedPhiFormulas, selectedPsiFormulas);
    }

    /**
     * Used by the subset path and by ResultPanel.recalculateData. It replaces fourFoldTables with
     * every pair from the given lists in φ-major order, then regenerates hypotheses and the
     * display. Empty lists are not rejected here, so empty input leaves no tables and no
     * hypotheses.
     */
    private void computeFourFoldTablesForSubsets(Vector<Formula> selectedPhi, Vector<Formula> selectedPsi) {
        // clear all possible existing four-table-information
        fourFoldTables.clear();

        // compute all four-fold tables
        for (Formula phi : selectedPhi) {
            for (Formula psi : selectedPsi) {
                FourFoldTable fourTable = computeFourFoldTable(phi, psi);
                fourFoldTables.add(fourTable);
            } // for
        } // for

        generateAllHypotheses();
        displayResults();
    }

    /**
     * Debug dump of the count and each four-fold table to standard output.
     */
    public void printFourFoldTables() {
        System.out.println(fourFoldTables.size());
        for (FourFoldTable table : fourFoldTables) {
            System.out.println(table.toString());
            System.out.println("___________________________________");
        }
    }

    /**
     * Method to be used by other classes, for information sent to user
     * @param st
     */
    public void infoToUser(String st){
        // After appending, the viewport moves down by the text area's full height, so the view
        // scrolls toward the newest message.
        userInfo.append("\n "+st);
        Point point = textPane.getViewport().getViewPosition();
        Point newPoint = new Point((int)point.getX(),(int)point.getY()+userInfo.getHeight());
        textPane.getViewport().setViewPosition(newPoint);
    }


    /**
     * Adds the formula in the text field to one of the tables of phi and psi
     */
    public void addFormula(){
        // The table receives a copy of the parsed formula, not the object that getFormula
        // produced.
        Formula fla = getFormula();
        if(fla==null) return;
        Formula copy = new Formula(fla);
        // do nothing if the formula is empty
        if (copy.toString().equals("")) return;
        // Drops conjunctions left empty by the OR button before the formula is stored.
        copy.removeEmptyConjunctions();

        // add formula to the right table
        if (rdBtnPhi.isSelected()) {
            ((FormulaeTableData)(phiTable.getModel())).addFormula(copy);
        } // if
        else if (rdBtnPsi.isSelected()) {
            ((FormulaeTableData)(psiTable.getModel())).addFormula(copy);
        } // else if

        // clear text field, place name selections
        tfFormula.setText("");
        ((PlacesTableData)(placesTable.getModel())).deSelectRows();
    }
    /**
     * Cancel clears the text first, so each untick made by deSelectRows edits an empty formula.
     */
    public void clearFormulaSelections(){
        tfFormula.setText("");
        ((PlacesTableData)(placesTable.getModel())).deSelectRows();
    }

    /**
     * Open a dialog for choosing a file and save formulas Phi and Psi
     * into a file with extension ".fff". The rest
     * of the work is done by getFormulasInXML.
     */
    private void savePhiAndPsi(){
        // Asks for a target file, adds ".fff" when needed, replaces any existing file with the XML
        // from getFormulasInXML, and reports the outcome in the info area.
        formulaFileChooser.setDialogTitle("Select file for the "+PHI+" and "+PSI+ " formulas");
        int returnVal = formulaFileChooser.showSaveDialog(this);
        if(returnVal == JFileChooser.APPROVE_OPTION) {
            File file = formulaFileChooser.getSelectedFile();
            // The extension check looks for a dot anywhere in the absolute path, so a dot in any
            // directory name also counts as an extension being present.
            String fileName = file.getAbsolutePath();
            // Add the extension if needed
            if(fileName.indexOf(".") == -1){
                file = new File(fileName + ".fff");
            }

            // Delete old file if one exists
            if(file.exists()){
                file.delete();
            }

            String data = getFormulasInXML();

            FileWriter flatWriter;
            try {
                // On a write failure, the error goes to the console and the info area, and the
                // success message is skipped.
                flatWriter = new FileWriter(file);
                flatWriter.write(data);
                flatWriter.close();
            } catch (IOException e) {
                System.out.println("Error while writing formulas: " + e);
                infoToUser("Error while writing formulas to file " + file.getAbsolutePath() + ": " + e.getMessage());
                return;
            }

            infoToUser("Formulas saved successfully to file " + file.getAbsolutePath());
        }

    }

    /**
     * Returns a string in XML format that can be used to save Phi and Psi formulas.
     */
    private String getFormulasInXML() {
        // Builds the whole document as one string. The root element carries the version and an
        // MM/dd/yyyy date. It is followed by Phi and Psi sections holding each formula's own XML,
        // then every place number and name in ascending number order, the order of the TreeMap.
        Date now = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        String date = sdf.format(now);
        TreeMap<Integer, String> placeNameMappings = getPlaceNameMappings();

        Vector<Formula> phiFormulas = ((FormulaeTableData)(phiTable.getModel())).getFormulas();
        Vector<Formula> psiFormulas = ((FormulaeTableData)(psiTable.getModel())).getFormulas();

        String data=new String();
        data+= "<GuhaFormulae fileVersion=\""+FORMULA_FILE_VERSION+"\" date=\""+date+"\">\n";

        // Add the Phi formulas
        data += "<Phi>\n";
        for (Formula f : phiFormulas) {
            data += f.toXML() + "\n";
        }
        data += "</Phi>\n";

        // Add the psi formulas
        data += "<Psi>\n";
        for (Formula f : psiFormulas) {
            data += f.toXML() + "\n";
        }
        data += "</Psi>\n";

        // Add the place names
        data += "<PlaceNames>\n";
        for (Map.Entry<Integer, String> entry : placeNameMappings.entrySet()) {
            data += "<Place number=\""+entry.getKey()+"\" name=\""+entry.getValue()+"\" />\n";
        }
        data += "</PlaceNames>\n";

        // Close the main xml-tag
        data += "</GuhaFormulae>\n";

        return data;
    }

    /**
     * Open a dialog for choosing the file to be loaded. The formulae from
     * that file replace the contents of the selected Phi and/or Psi tables.
     * Both nces and statespace should be loaded already to have place names
     * available for formula loading.
     */
    private void openFormulas(LoadSelection selection){

        // The flags say which tables the loaded file replaces; ALL_FORMULAS sets both.
        boolean cvbPhi = selection == LoadSelection.ONLY_PHI ||
                         selection == LoadSelection.ALL_FORMULAS;

        boolean cvbPsi = selection == LoadSelection.ONLY_PSI ||
                         selection == LoadSelection.ALL_FORMULAS;

        // construct a parser to parse the formulas from file
        FormulaParser parser = new FormulaParser(getPlaceNameMappings());
        String dialogTitle = null;

        // compose the dialog title
        String prefix = "Select a file containing ";
        if (selection == LoadSelection.ONLY_PHI) {
            dialogTitle = prefix + PHI + " formulae";
        } else if (selection == LoadSelection.ONLY_PSI) {
            dialogTitle = prefix + PSI + " formulae";
        } else {
            dialogTitle = prefix + PHI + " and " + PSI + " formulae";
        }

        formulaFileChooser.setDialogTitle(dialogTitle);
        int rval = formulaFileChooser.showOpenDialog(this);
        if (rval == JFileChooser.APPROVE_OPTION) {
            File file = formulaFileChooser.getSelectedFile();
            // loadFormulas returns both lists as a Pair, φ first and ψ second, or null when the
            // file cannot be read. A φ-only load still parses the whole file and keeps only the
            // first list.
            Pair<Vector<Formula>> loadedFormulas = parser.loadFormulas(file);
            if (loadedFormulas == null) {
                infoToUser("The file " + file.getAbsolutePath() + " cannot be read.");
                return;
            } // if
            if (cvbPhi) {
                ((FormulaeTableData)phiTable.getModel()).setData(loadedFormulas.getFirst());
                // setData resets every tick and fires a data-changed event, which tableChanged
                // ignores, so existing results stay until tables are recomputed.
                spPhiTable.revalidate();
            }
            if (cvbPsi) {
                ((FormulaeTableData)psiTable.getModel()).setData(loadedFormulas.getSecond());
                spPsiTable.revalidate();
            }
        } // if
    }


    /**
     * Creates a map of place number - place name mappings of all the places in
     * the current flat file.
     */
    private TreeMap<Integer, String> getPlaceNameMappings() {
        // The key is the place's flat-file number and the value "parent.label"; a repeated number
        // keeps the last place. getFormula, the parser and the save format all use this map, so
        // they share one naming of places.
        TreeMap<Integer, String> placeNamesToNumbers = new TreeMap<Integer, String>();

        Vector<Place> allPlaces = placesTableData.getAllPlaces();
        for (Place place : allPlaces) {
            placeNamesToNumbers.put(place.getNumberInFlatfile(),
                                    place.getParent()+"."+place.getLabel());
        } // for

        return placeNamesToNumbers;
    }

    /**
     * This is the only function that implements the interface
     * ActionListener.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        // Dispatch compares the source with each field. Both table items refresh the quantifier
        // snapshot first; "Create four-fold tables..." ignores ticks, while the subset item uses
        // only ticked rows.
        Object source = evt.getSource();
        if(source==mnuSave){
            savePhiAndPsi();
        }else if(source==mnuOpenPhi){
            openFormulas(LoadSelection.ONLY_PHI);
        }else if(source==mnuOpenPsi){
            openFormulas(LoadSelection.ONLY_PSI);
        }else if(source==mnuLoadAll){
            openFormulas(LoadSelection.ALL_FORMULAS);
        } else if (source==buttApply) {
            addFormula();
        } else if (source==buttCancel) {
            clearFormulaSelections();
        } else if (source==mnuSelQuantifiers) {
            quantifiersFrame.setVisible(true);
        } else if (source==mnuEditQuantifiers) {
            quantifierEditor.setVisible(true);
        } else if (source==mnuTables) {
            resultPanel.createQuantifierSet();
            this.computeAllFourFoldTables();
        } else if (source==mnuTablesSel) {
            resultPanel.createQuantifierSet();
            this.computeFourFoldTablesForSubsets();
        } else if (source==this.helpMItem){
            // A new Help window is created on each click.
            Help helpFrame= new Help(this, HELP_URL);
            helpFrame.setSize(600,400);
            helpFrame.setVisible(true);
        }
    }

    /**
     * Implements the TableModelListener interface. Whenever a row is deleted
     * from the phi or psi table, the results panel is recalculated.
     * @param e
     */
    @Override
    public void tableChanged(TableModelEvent e) {
        // Only DELETE events from either formula model trigger recalculation. Ticks, description
        // edits and whole-table loads fire other event types and are ignored.
        Object source = e.getSource();
        int eventType = e.getType();
        // Recalculate results only if a row is deleted from "Phi" or "Psi" list
        if ((source == phiTable.getModel() || source == psiTable.getModel()) &&
            (eventType == TableModelEvent.DELETE)) {
            System.out.println("Recalculating results");
            resultPanel.recalculateData();
        }
    }

    /**
     * Generates the hypotheses for all combinations of formulas and quantifiers.
     */
    public void generateAllHypotheses() {
        // prepare for the computations
        hypotheses = new QuantifiedTable[this.fourFoldTables.size()];
        // hypotheses[i] always belongs to fourFoldTables.get(i); printHypotheses, showResults and
        // showResultsForSelection iterate this array.
        for (int i=0; i<fourFoldTables.size(); i++) {
            hypotheses[i] = generateHypothesesForTable(this.fourFoldTables.get(i));
        } // for
    }

    /**
     * Generates hypotheses for one four fold table
     */
    private QuantifiedTable generateHypothesesForTable(FourFoldTable table) {
        // Evaluates exactly the quantifiers in ResultPanel's snapshot, so quantifiers selected
        // after createQuantifierSet are not evaluated until the next computation.
        // QuantifierTableModel later reads results with these same Quantifier objects.
        QuantifiedTable qtable = new QuantifiedTable(table);
        for (Quantifier q : this.resultPanel.getUsedQuantifiers()) {
            qtable.evaluateQuantifier(q);
        }
        return qtable;
    }

    /**
     * Prints all four-fold tables and Boolean values registered for them.
     */
    public String printHypotheses() {
        // Builds a text report of each table, the positions of its φ and ψ in the current tables
        // (-1 if removed), and one line per quantifier currently ticked in the selector. A result
        // that is absent comes back as null. Unboxing it into the boolean throws
        // NullPointerException, which is reported here as "Does not compute".
        String result="";

        for (QuantifiedTable qtable : hypotheses) {
                FourFoldTable table = qtable.getFourFoldTable();
                int phiIndex = this.getPhiVector().indexOf(table.getPhi());
                int psiIndex = this.getPsiVector().indexOf(table.getPsi());
                result = result.concat("\n-----------------------------------------------\n"+table+"\n"+phiIndex+" "+psiIndex);
                for (Quantifier q : quantifiersFrame.getAllSelected()) {
                    String name = q.getName();
                    String lastPart = "";
                    String valueStr;
                    try {
                        boolean value = qtable.getQuantifierHolds(q);
                        valueStr = Boolean.toString(value);
                    }
                    catch (NullPointerException e) {
                        valueStr = "Does not compute";
                    }

                    result = result.concat("\n "+name+": "+ valueStr);
                }
        } // for
        return result;
    }

    /**
     * Displays the results of four-fold table calculations and quantifier
     * evaluations.
     */
    public void displayResults() {
        resultPanel.showResults();
    }

    /**
     * Returns the model's live vector, so its indices match the table rows and any change shows
     * through at once.
     */
    private Vector<Formula> getPhiVector() {
        return ((FormulaeTableData)phiTable.getModel()).getFormulas();
    }
    private Vector<Formula> getPsiVector() {
        return ((FormulaeTableData)psiTable.getModel()).getFormulas();
    }

    /**
     * True only for an explicit Yes; closing the dialog counts as No.
     */
    private boolean confirmFormulaDelete(Formula f) {
        int ret = JOptionPane.showConfirmDialog(this,
                "Deleting a formula may affect the results.\n"+
                "Are you sure you want to delete the formula "+f+"?",
                "About to delete formula",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE);
        return ret == JOptionPane.YES_OPTION;
    }

     /**
     *  Displays places with name and marking (token number or marking category). Initially
     *  the markings take the values of the initial marking and no rows are selected.
     */
    class PlacesTableData extends AbstractTableModel {
        /**
         * Copies of the places given to setData; a row index addresses both this vector and the
         * Rows records.
         */
        private Vector<Place> data;

        // the markings are completely independent from the actual place data
        Rows rows;

        public PlacesTableData() {
            data = new Vector<Place>();
            rows = new Rows();
        }

         @Override
       public int getRowCount() {
           return data.size();
       }

         @Override
       public int getColumnCount() {
           return 4;
       }

        @Override
       public Object getValueAt(int row, int col) {
           // Returns null for every cell while no net is known. Otherwise column 1 shows "(
           // flat-file number / number )" and column 2 shows "parent.label".
           if (nces==null) return null;

           Place place = data.elementAt(row);
           switch (col){
              case 0:
                  return rows.isSelected(row);
              case 1:
                  return "( "+place.getNumberInFlatfile()+" / "+place.getNumber()+" )";
              case 2:
                  return place.getParent()+"."+place.getLabel();
              case 3:
                  return rows.getRowMarking(row);
           }
           return null;
       }

       /**
        * Copies every place, then rebuilds Rows; that order matters because the Rows constructor
        * walks data to read the initial markings of the new places.
        */
       public void setData(List<Place> plcs){
           data.removeAllElements();
           for (Place pl: plcs){
                   data.add(Place.copy(pl));
               }
           rows = new Rows();
           fireTableDataChanged();
       }

        @Override
        public Class getColumnClass(int c) {
            // Column classes come from row 0, so the tick renders as a check box and the Float
            // marking as a number.
            return getValueAt(0, c).getClass();
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            // Only the tick and the marking can be edited; number and name come from the net.
            if (col == 0 || col == 3) return true;
            return false;
        }

        @Override
        public void setValueAt(Object value, int row, int col) {
            // Every edit first re-parses the text field. If the text does not parse, the whole
            // edit is dropped: neither the tick nor the marking is stored.
            Formula current = getFormula();
            if (current==null) return;

            Place currentPlace = data.get(row);
            // This operand carries the row's current, not yet changed, marking and is used to find
            // the place in the formula.
            Operand newPlaceOperand = new Operand(currentPlace, rows.getRowMarking(row));

            if (col == 3) {
                float number;
                try {
                    // Anything other than a Float triggers the first dialog, and a null value
                    // fails on unboxing and triggers the second.
                    number = (Float)value;
                } catch (ClassCastException e) {
                    JOptionPane.showMessageDialog(Hypotheses.this,
                            "The marking value must be a valid floating-point value.",
                            "Invalid marking value",
                            JOptionPane.ERROR_MESSAGE);
                    return;
                } catch (NullPointerException e) {
                    JOptionPane.showMessageDialog(Hypotheses.this,
                            "No new value was entered.",
                            "Empty column",
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }

                // For example, if place 3 is ticked at marking 1.0 and edited to 2.0, the operand
                // (3, 1.0) is found and replaced by (3, 2.0), and the text is rewritten. An
                // unticked row only stores the new marking.
                Operand newPlaceOperand2 = new Operand(currentPlace, number);

                if (rows.isSelected(row) && !current.hasOperand(newPlaceOperand)) {
                    // The selection is checked and it is not yet present in the formula
                    current.addOperand(newPlaceOperand2);
                    tfFormula.setText(current.toString());
                } else if (rows.isSelected(row) && current.hasOperand(newPlaceOperand)) {
                    // the selection is checked and it is already present in the formula
                    current.replaceOperand(newPlaceOperand, newPlaceOperand2);
                    tfFormula.setText(current.toString());
                }
                // The marking is stored in every branch, so a later tick uses the edited value.
                rows.setRowMarking(row, number);
            } else if (col == 0) {
                // Ticking adds the place with the row's marking; unticking removes the operand
                // built with that same marking.
                Boolean ret = (Boolean)value;
                rows.setSelected(row, ret);
                if (rows.isSelected(row)) {
                    // add the selected place to formula
                    current.addOperand(newPlaceOperand);
                    tfFormula.setText(current.toString());
                } // if
                else {
                    // remove the deselected place from formula
                    current.removeOperand(newPlaceOperand);
                    tfFormula.setText(current.toString());
                } // else
            } // else if

            this.fireTableCellUpdated(row, col);
        } // setValueAt

        // deselect all rows
        public void deSelectRows(){
             // Each ticked row goes through the model's setValueAt, so every untick also edits the
             // formula parsed from the text field.
             for (int i=0; i<placesTable.getRowCount();i++){
                    if((Boolean)placesTable.getModel().getValueAt(i,0)== true)
                        placesTable.getModel().setValueAt(false,i, 0);
                }
        } // deSelectRows()

        public Vector<Place> getAllPlaces() {
            // The live vector, read by getPlaceNameMappings.
            return data;
        }

        /**
         * Auxiliary class to store table row information that is not being stored by the Place class.
         */
        class Rows {
            // initially no rows are selected and the marking takes initial marking values
            private Vector<Record> records;

            /**
             * One record per place in data order. Flat-file numbers are 1-based, hence the -1 into
             * the initial marking array: a place numbered 1 takes element 0.
             */
            public Rows() {
                records = new Vector<Record>();
                for (Place p : data) {
                    Record r = new Record();
                    r.marking = nces.getInitialMarking().getMarking()[p.getNumberInFlatfile()-1];
                    records.add(r);
                }

            }

            class Record {
                public float marking;
                public boolean selected = false;
            }

            public void clear() {
                records.removeAllElements();
            }

            public void setRowMarking(int row, float value) {
                records.get(row).marking = value;
            }

            public float getRowMarking(int row) {
                return records.get(row).marking;
            }

            public boolean isSelected(int row) {
                return records.get(row).selected;
            }

            public void setSelected(int row, boolean value) {
                records.get(row).selected = value;
            }
        }
    } // class PlacesTableData

    /**
     * Objects of this class contain a four-fold table and the results of evaluation of quantifiers
     * for it.
     */
    class QuantifiedTable {
        private FourFoldTable fourFoldTable;
        /**
         * A TreeMap keyed by Quantifier, so lookups follow Quantifier's ordering rather than
         * object identity.
         */
        private TreeMap<Quantifier, Boolean> truthValues;

        public QuantifiedTable(FourFoldTable table) {
            this.fourFoldTable = table;
            this.truthValues = new TreeMap<Quantifier, Boolean>();
        }

        public FourFoldTable getFourFoldTable() {
            return fourFoldTable;
        }

        /**
         * Evaluates the quantifier in the four-fold table and stores the result.
         */
        public void evaluateQuantifier(Quantifier q) {
            // When evaluation divides by zero, an information dialog is shown and no entry is
            // stored, so getQuantifierHolds later returns null and the result table shows "N/A".
            // One dialog appears for each failing pair of table and quantifier.
            Boolean holds = false;
            try {
                holds = q.evaluate(fourFoldTable);
                truthValues.put(q, holds);
            }
            catch (java.lang.ArithmeticException e) {
                int msgType = JOptionPane.INFORMATION_MESSAGE;
                String dialogTitle = "Division by zero";
                String msgString2 = q.toString()+
                     " cannot be computed"+
                     " with the current four-fold table values.";
                JOptionPane.showMessageDialog(
                    Hypotheses.this,
                    msgString2,
                    dialogTitle,
                    msgType);
            } // catch
        } // evaluateQuantifier()

        /**
         * Null means the quantifier was not evaluated for this table or its evaluation failed.
         */
        public Boolean getQuantifierHolds(Quantifier quantifier){
            return this.truthValues.get(quantifier);
        }

    } // QuantifiedTable

    // class able to store many data formulas, show them in table form
    class FormulaeTableData extends AbstractTableModel {
        /**
         * Padded with null entries up to four names by the constructor.
         */
        private Vector<String> columnNames;
        /**
         * Each row is [selection tick, formula]; columns 2 and 3 are computed from the formula,
         * and the formulas vector runs in step with this one.
         */
        private Vector<Vector<Object>> data;

        // the formulas that this table is going to handle
        private Vector<Formula> formulas;

        FormulaeTableData(String[] cnames) {
            columnNames = new Vector<String>();
            data = new Vector<Vector<Object>>();
            formulas = new Vector<Formula>();
            for (String name : cnames) columnNames.add(name);

            while (columnNames.size() < this.getColumnCount()) columnNames.add(null);
        }

        @Override
        public int getRowCount() {
            return data.size();
        }

        /**
         * Removes the row from both lists so their indices stay aligned, then fires a DELETE event
         * that makes Hypotheses.tableChanged recompute results.
         */
        public void removeRow(int row) {
            data.removeElementAt(row);
            // register the changes also in the formulas list
            formulas.removeElementAt(row);
            fireTableRowsDeleted(row, row);
        }

        @Override
        public int getColumnCount() {
            return 4;
        }

        @Override
        public String getColumnName(int col) {
            return columnNames.get(col);
        }

        @Override
        public Object getValueAt(int row, int col) {
            // make sure we do not try to query higher indexes than there are in the matrix
            if (row < 0 || row >= getRowCount() ||
                col < 0 || col >= getColumnCount()) return null;
            Formula formula = formulas.get(row);

            switch (col){
                // Only the tick comes from the stored row; the other columns are read from the
                // Formula, so description edits show at once.
                case 0: return data.get(row).get(col);
                case 1: {
                            return formula;
                        }
                case 2: return formula.getPlaceNameForm();
                case 3: return formula.getDescription();
            }
            return null;
        }

        /**
         * Copies the incoming vector so the table owns its list; every row starts unticked.
         */
        public void setData(Vector<Formula> newFormulas) {
            formulas = new Vector<Formula>(newFormulas);
            data.removeAllElements();
            for (Formula f : formulas) {
                data.add(makeNewRow(f));
            }
            this.fireTableDataChanged();
        }

        // used to construct a new row for a table
        private Vector<Object> makeNewRow(Formula formula) {
            Vector<Object> row = new Vector<Object>();
            row.add(new Boolean(false));
            row.add(formula);
            return row;
        }

        public Vector<Formula> getFormulas() {
            return this.formulas;
        }
        /**
         * Fires a data-changed event, not an insert, which tableChanged ignores.
         */
        public void addFormula(Formula f){
            formulas.add(f);
            data.add(makeNewRow(f));
            fireTableDataChanged();
        }

        @Override
        public Class getColumnClass(int c) {
            // As in the places table, the class comes from row 0: Boolean for the tick column.
            return getValueAt(0, c).getClass();
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            // only the first and fourth columns are editable
            if (col == 0 || col == 3) return true;
            return false;
        }

        @Override
        public void setValueAt(Object value, int row, int col) {
            switch (col) {
                case 0: {
                    // Only the tick is stored in the row vector.
                    data.get(row).setElementAt(value, col);
                    break;
                }
                case 3: {
                    // The description is stored on the Formula object itself, so anything else
                    // holding the same formula sees the edit.
                    Formula f = this.formulas.get(row);
                    f.setDescription((String)value);
                }
            } // switch
            this.fireTableCellUpdated(row, col);
        }
    } // class FormulaeTableData class

    /**
     * A formula table whose tooltip shows the full text of the hovered cell, which helps with long
     * formulas.
     */
    class FormulaTable extends JTable {
        FormulaTable(FormulaeTableData data) {
            super(data);
        } // FormulaTable()

        // overriden for creating tooltips for the left panel formula list
        @Override
        public String getToolTipText(MouseEvent e) {
            java.awt.Point point = e.getPoint();
            int row = this.rowAtPoint(point);
            int col = this.columnAtPoint(point);
            // do not show a tooltip for the selection column
            if (this.convertColumnIndexToModel(col) == 0) return null;
            Object value = this.getValueAt(row, col);
            return value.toString();
        } // getToolTipText()
    } // class FormulaTable

    class FormulaTableKeyListener extends KeyAdapter {
        // on which table this key listener is used
        private JTable formulaTable;

        FormulaTableKeyListener(JTable table) {
            formulaTable = table;
        } // FormulaTableKeyListener

        public void keyPressed(KeyEvent e) {
            int keyCode = e.getKeyCode();

            // delete - accept only delete
            if (keyCode != KeyEvent.VK_DELETE) return;
            FormulaeTableData dataModel = (FormulaeTableData) formulaTable.getModel();
            // Deletes every ticked row, asking for confirmation each time. For example, with ticks
            // on rows 1 and 2 of four: i=1 removes index 1 and deletedCount becomes 1; i=2 reads
            // index 1, which now holds the old row 2, and removes it. A declined confirmation
            // keeps the row and leaves the offset unchanged. Each removal fires its own DELETE
            // event and recalculation.
            int rowCount = dataModel.getRowCount();
            int deletedCount = 0;
            for (int i=0; i<rowCount; i++) {
                // The tick of original row i is read at its current index in the already-shrunk
                // model.
                if ((Boolean)dataModel.getValueAt(i-deletedCount, 0)) {
                    int actuallyDeleted = i-deletedCount;
                    Formula f = dataModel.getFormulas().get(actuallyDeleted);
                    if (confirmFormulaDelete(f)) {
                        dataModel.removeRow(actuallyDeleted);
                        deletedCount += 1;
                    } // if
                } // if selected to delete
            } // for
        } // keyPressed()
    } // FormulaTableKeyListener

    // class for displaying a popup menu over a formula table
    class FormulaTableMouseListener extends MouseAdapter {
        private JTable formulaTable;

        public FormulaTableMouseListener(JTable table) {
            formulaTable = table;
        } // FormulaTableMouseListener

        // overridden to create the popup menu
        public void mousePressed(MouseEvent e) {
            // Only the right button opens the menu. The press position is kept and turned into a
            // row when Delete is chosen.
            if (e.getButton() != MouseEvent.BUTTON3) return;

            final FormulaeTableData tableModel = (FormulaeTableData)formulaTable.getModel();
            JPopupMenu formulaPopup = new JPopupMenu();
            JMenuItem deleteItem = new JMenuItem("Delete item");
            final java.awt.Point clickPoint = e.getPoint();

            deleteItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    int clicked_row = formulaTable.rowAtPoint(clickPoint);
                    Formula f = (Formula)tableModel.getValueAt(clicked_row, 1);
                    if (confirmFormulaDelete(f)) {
                        tableModel.removeRow(clicked_row);
                    } // if
                } // actionPerformed
            });

            // add the components and set the locations
            formulaPopup.add(deleteItem);
            formulaPopup.show(formulaTable, e.getX(), e.getY());
        } // mousePressed()
    } // FormulaTableMouseListener

    /**
     * Table containing buttons; the action of a pressed button is handled
     * by performAction.
     */
    abstract class ButtonTable extends JTable {
        ButtonTable(TableModel model) {
            super(model);
        }

        /**
         * Called by QuantifierButtonListener when press and release land on the same button cell.
         */
        abstract public void performAction(int row, int column);

    }
    /**
     * Implements a way to display a active button in a table.
     */
    class TableButtonRenderer extends JButton implements TableCellRenderer{
        /**
         * One renderer component draws every button cell. It mirrors the armed and pressed state
         * of the JButton held in the model, so the pressed cell looks pressed. Cells without a
         * JButton show a disabled "...".
         */
        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {

            if (value != null && value instanceof JButton) {
                JButton button = (JButton)value;
                getModel().setArmed(button.getModel().isArmed());
                getModel().setPressed(button.getModel().isPressed());
            } else {
                this.setText("...");
                this.setEnabled(false);
            }
            return this;
        }
    }

    class QuantifierButtonListener extends MouseAdapter {
        private JButton pressedButton;
        private int row, column;
        private ButtonTable table;

        QuantifierButtonListener(ButtonTable table) {
            this.table = table;
        }

        public void mousePressed(MouseEvent e) {
            // only accept action from the left mouse button
            if (e.getButton() !=  MouseEvent.BUTTON1) return;
            // A press records the cell and pushes its button. A press outside the table or outside
            // a JButton column clears the record, so the release does nothing.
            column = table.columnAtPoint(e.getPoint());
            row = table.rowAtPoint(e.getPoint());
            if(row==-1 || column==-1 ||
               table.getColumnClass(column) != JButton.class){
                pressedButton=null;
                return;
            }
            // check if there is an button and also that we are actually in its area
            if(row==-1 || column==-1 ||
               table.getColumnClass(column) != JButton.class)
                return;
            // The button is the cell value itself, a plain JButton created by the table model.
            pressedButton = (JButton)table.getValueAt(row, column);
            paintButton(true);

        } // mousePressed()


        /**
         * The action fires only when the release happens on the pressed cell, as with a normal
         * button; the visual press is undone either way.
         */
        public void mouseReleased(MouseEvent e) {
            if(pressedButton==null) return;

            // if currently release at the same location like mouse press
            if(column == table.columnAtPoint(e.getPoint()) &&
                    row == table.rowAtPoint(e.getPoint())) {
                table.performAction(row, column);
            }

            paintButton(false);
            pressedButton=null;
        } // mouseRelease()

        /**
         * Sets the stored button's model state and fires a cell update so the renderer redraws
         * that cell.
         */
        private void paintButton(boolean val){
            if(pressedButton!=null){
                pressedButton.getModel().setPressed(val);
                pressedButton.getModel().setArmed(val);
                ((AbstractTableModel)table.getModel()).fireTableCellUpdated(row, column);
            }
        } // paintButton()
    } // QuantifierButtonListener


    /**
     * Panel showing the results: phi and psi formula selection, the four-fold
     * table of the selected combination and either the quantifier results for
     * that combination or the phi/psi combinations for which a selected
     * quantifier holds.
     * */
    class ResultPanel extends JPanel implements ActionListener {
        // the four-fold table contains the following rows
        private final String[] fourFoldTableHeaders = new String[] {
                PHI, NOT+PHI, PSI, NOT+PSI
            };

        // defines which formulas are shown, defaults to the first formula in the vector
        private JComboBox phiSelection    = new JComboBox();
        /**
         * The combos list the distinct φ and ψ formulas present in the current results; picking
         * either one shows the matching pair through showResultsForSelection.
         */
        private JComboBox psiSelection    = new JComboBox();
        /**
         * showResultsForSelection rewrites these to "φn:" and "ψn:", where n is the formula's
         * position in its table.
         */
        private JLabel    phiIndexLabel   = new JLabel(PHI);
        private JLabel    psiIndexLabel   = new JLabel(PSI);

        private JTable    fourFoldTable;
        private JPanel    quantifierPanel;

        /**
         * The first model feeds the per-pair list view and the second the per-quantifier view;
         * quantifierPanel holds only one of them at a time.
         */
        private QuantifierTableModel quantifierTableModel = new QuantifierTableModel();
        private CombinationsTableModel combinationsTableModel = new CombinationsTableModel();

        private JScrollPane quantifierResults;
        private JScrollPane trueCombinations;

        // this is set when the quantifier view is shown
        private Quantifier selectedQuantifier = null;

        // whether to show place numbers or place names
        private boolean showPlaceNames = false;

        /**
         * Its title is switched between "Result:" and "Result (q):" by the two view methods.
         */
        private TitledBorder quantifierResultBorder;

        /**
         * Snapshot of the selected quantifiers taken by createQuantifierSet; both evaluation and
         * display read this list.
         */
        private Vector<Quantifier> usedQuantifiers = new Vector<Quantifier>();

        public ResultPanel() {
            initializeComponents();
        } // ResultPanel()

        private void initializeComponents() {
            // Vertical stack: formula selectors, then the four-fold table, then the result area.
            this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

            // create a common border that is used several times
            Border border = BorderFactory.createLineBorder(Color.black);

            // the upper half with texts and combo
            JPanel auxPanel = new JPanel(new GridLayout(2, 1));
            JPanel auxPanel2 = new JPanel(new BorderLayout());
            auxPanel2.add(BorderLayout.NORTH, new JLabel(PHI+" formula selection:"));
            auxPanel2.setBorder(border);
            JPanel auxPanel22 = new JPanel();
            auxPanel22.add(phiIndexLabel);
            auxPanel22.add(phiSelection);
            auxPanel2.add(BorderLayout.SOUTH, auxPanel22);
            phiSelection.addActionListener(this);

            // the psi formula selection
            JPanel auxPanel3 = new JPanel(new BorderLayout());
            auxPanel3.add(BorderLayout.NORTH, new JLabel(PSI+" formula selection:"));
            auxPanel3.setBorder(border);
            JPanel auxPanel33 = new JPanel();
            auxPanel33.add(psiIndexLabel);
            auxPanel33.add(psiSelection);
            auxPanel3.add(BorderLayout.SOUTH, auxPanel33);
            psiSelection.addActionListener(this);

            JPanel phiFlowPanel = new JPanel();
            phiFlowPanel.add(auxPanel2);
            auxPanel.add(phiFlowPanel);
            JPanel psiFlowPanel = new JPanel();
            psiFlowPanel.add(auxPanel3);
            auxPanel.add(psiFlowPanel);
            this.add(auxPanel);

            // add the four-fold-table to our panel
            JPanel auxPanel28 = new JPanel(new BorderLayout());
            auxPanel28.setBorder(border);
            auxPanel28.add(BorderLayout.NORTH, new JLabel("Four-fold table"));
            fourFoldTable = new JTable(new FourFoldTableModel());
            // Row-header list beside the four-fold table, drawn in header style and sized to the
            // table's row height.
            JList rowHeaders = new JList(new AbstractListModel() {
                public int getSize() {
                    return fourFoldTableHeaders.length;
                }
                public Object getElementAt(int index) {
                    return fourFoldTableHeaders[index];
                }
            });

            rowHeaders.setFixedCellWidth(50);
            rowHeaders.setFixedCellHeight(fourFoldTable.getRowHeight());
            rowHeaders.setCellRenderer(new FourFoldTableRowHeaderRenderer(fourFoldTable));

            JScrollPane auxPanel4 = new JScrollPane(fourFoldTable);
            // The viewport is sized for the table's two rows.
            fourFoldTable.setPreferredScrollableViewportSize(new Dimension(100, 2 * fourFoldTable.getRowHeight()));
            auxPanel4.setRowHeaderView(rowHeaders);

            JPanel auxPanel40 = new JPanel();
            auxPanel40.add(BorderLayout.CENTER, auxPanel4);
            auxPanel28.add(BorderLayout.CENTER, auxPanel40);
            this.add(auxPanel28);


            // The panel to contain all formulas
            quantifierPanel = new JPanel(new BorderLayout());
            quantifierResultBorder = BorderFactory.createTitledBorder(
                        border, "Result:",
                        TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.BELOW_TOP);
            quantifierPanel.setBorder(quantifierResultBorder);

            // The quantiferResultTable showed first
            ButtonTable qtable = new ButtonTable(quantifierTableModel) {
                // A button click in the list view only logs the quantifier, and the logger is off.
                public void performAction(int row, int column) {
                    Quantifier quantifier = (Quantifier)quantifierTableModel.getValueAt(row, 0);
                    logger.info("Action for quantifier "+quantifier+" triggered");
                } // performAction()
            }; // ButtonTable

            // The button column is drawn by TableButtonRenderer, and the listener turns press and
            // release into performAction.
            qtable.setDefaultRenderer(JButton.class, new TableButtonRenderer());
            qtable.addMouseListener(new QuantifierButtonListener(qtable));
            quantifierResults = new JScrollPane(qtable);
            qtable.setPreferredScrollableViewportSize(new Dimension(200, 100));
            quantifierPanel.add(BorderLayout.CENTER, quantifierResults);

            // The truth table that shows true formulas for a single quantifier
            ButtonTable comqtable = new ButtonTable(combinationsTableModel) {
                public void performAction(int row, int column) {
                    // display information for that particular phi/psi combination
                    Formula phi = (Formula)combinationsTableModel.getValueAt(row, 0);
                    Formula psi = (Formula)combinationsTableModel.getValueAt(row, 1);
                    logger.info("Action for phi and psi combination "+phi+" and "+psi+" triggered");

                } // performAction()

                // Formula cells show the same form the renderer uses, following showPlaceNames;
                // other cells use the default tooltip.
                public String getToolTipText(MouseEvent e) {
                    java.awt.Point point = e.getPoint();
                    int row = this.rowAtPoint(point);
                    int col = this.columnAtPoint(point);
                    int modelCol = this.convertColumnIndexToModel(col);

                    // return formulas with correct names
                    if (modelCol == 0 || modelCol == 1) {
                        Formula value = (Formula)(getValueAt(row, col));
                        if (showPlaceNames) {
                            return value.getPlaceNameForm();
                        } else {
                            return value.toString();
                        }
                    } else {
                        // create a tooltip for the button
                        return super.getToolTipText(e);
                    }
                } // getToolTipText()
            }; // combinations table
            trueCombinations = new JScrollPane(comqtable);

            comqtable.setDefaultRenderer(JButton.class, new TableButtonRenderer());
            // Formula cells are drawn by FormulaRenderer, which can switch to place-name form.
            comqtable.setDefaultRenderer(Formula.class, new FormulaRenderer());
            comqtable.addMouseListener(new QuantifierButtonListener(comqtable));
            comqtable.setPreferredScrollableViewportSize(new Dimension(200, 100));


            // One listener is attached to the panel, both tables and both scroll panes, so the
            // context menu opens wherever the user right-clicks in the result area.
            ResultPanelMouseListener rslistener = new ResultPanelMouseListener(this);
            this.addMouseListener(rslistener);
            // also the two tables must know about mouse listeners
            qtable.addMouseListener(rslistener);
            comqtable.addMouseListener(rslistener);
            trueCombinations.addMouseListener(rslistener);
            quantifierResults.addMouseListener(rslistener);

            this.add(quantifierPanel);
        }

        /**
         * Rebuilds the display from hypotheses. It empties the combos and tables and lists each
         * distinct φ and ψ once, in the order met. It then shows the first pair's table and
         * results, or blanks the labels if there are none, and refreshes the quantifier view if
         * one is active.
         */
        public void showResults() {
            this.phiSelection.removeAllItems();
            this.psiSelection.removeAllItems();
            ((FourFoldTableModel)fourFoldTable.getModel()).clearTable();
            quantifierTableModel.clearTable();
            // Repeats are skipped with Vector.contains, which compares formulas with equals.
            Vector phis = new Vector();
            Vector psis = new Vector();

            for (QuantifiedTable qtable : Hypotheses.this.hypotheses) {
                FourFoldTable table = qtable.getFourFoldTable();
                Formula phiFormula = table.getPhi();
                int phi = Hypotheses.this.getPhiVector().indexOf(phiFormula);
                Formula psiFormula = table.getPsi();
                int psi = Hypotheses.this.getPsiVector().indexOf(psiFormula);
                if (phis.contains(phiFormula) == false) {
                    phiSelection.addItem(phiFormula);
                    phis.add(phiFormula);
                }
                if (psis.contains(psiFormula) == false) {
                    psiSelection.addItem(psiFormula);
                    psis.add(psiFormula);
                }
            } // for

            // initially show the first combination of phi and psi
            if (Hypotheses.this.hypotheses.length > 0) {
                this.setInformation(Hypotheses.this.hypotheses[0]);
            } else {
                phiIndexLabel.setText("");
                psiIndexLabel.setText("");
            }
            // Does nothing while no quantifier view is active, because setData ignores null.
            combinationsTableModel.setData(selectedQuantifier);
        }

        /**
         * Defines the way how formulas should be shown - with simple
         * names or with place markings. This is method is called when the user
         * makes a selection from formula view context menu.
         */
        public void setShowPlaceNames(boolean b) {
            // Only the combinations table is refreshed on a change, since the list view has no
            // formula columns.
            boolean changed = this.showPlaceNames != b;
            this.showPlaceNames = b;
            if (changed) {
                this.combinationsTableModel.fireTableDataChanged();
            }
        }

        public boolean getShowPlaceNames() {
            return this.showPlaceNames;
        }

        public boolean quantifierSelected() {
            return selectedQuantifier != null;
        }

        /**
         * Swaps the list view back in and drops the chosen quantifier, so showResults stops
         * rebuilding the combinations table; update with the panel's graphics repaints at once.
         */
        public void showListView() {
            quantifierPanel.removeAll();
            quantifierResultBorder.setTitle("Result:");
            quantifierPanel.add(quantifierResults, BorderLayout.CENTER);
            selectedQuantifier = null;
            this.update(this.getGraphics());
        }

        public void showQuantifierView() {
            // Needs a computed snapshot; before the first table computation nothing happens.
            if (usedQuantifiers.isEmpty()) return;

            // show a selection dialog from which quantifier the user selects
            Object[] elems = usedQuantifiers.toArray();
            Quantifier q = (Quantifier)JOptionPane.showInputDialog(Hypotheses.this,
                "Select quantifier:",
                "Select Quantifier",
                JOptionPane.PLAIN_MESSAGE,
                null, // icon
                elems,
                elems[0]);
            // Cancelling leaves the current view unchanged; ResultPanelMouseListener then
            // re-selects the list-view item if no quantifier is active.
            if (q==null) return; // no quantifier was selected


            this.selectedQuantifier = q;
            quantifierResultBorder.setTitle("Result ("+q+"):");
            quantifierPanel.removeAll();
            quantifierPanel.add(trueCombinations, BorderLayout.CENTER);

            this.combinationsTableModel.setData(selectedQuantifier);

            // A synthetic resize event on the frame makes the layout pick up the swapped
            // component.
            Hypotheses.this.dispatchEvent(new ComponentEvent(Hypotheses.this, ComponentEvent.COMPONENT_RESIZED));
            Hypotheses.this.update(Hypotheses.this.getGraphics());
        }

        // Sets information about a phi / psi combination
        private void setInformation(QuantifiedTable qtable) {
            // Shows one pair: its counts in the four-fold table and the stored result of each
            // snapshot quantifier.
            FourFoldTableModel model = (FourFoldTableModel)fourFoldTable.getModel();
            model.setContents(qtable.getFourFoldTable());
            quantifierTableModel.setContents(qtable);
        }

        /**
         * Finds the hypothesis whose φ and ψ are the very objects chosen in the combos, comparing
         * identity rather than equals. The labels are rewritten on every pass, so they end at the
         * match, or at the last hypothesis if nothing matches. Positions come from indexOf on the
         * current tables and are -1 for a removed formula.
         */
        private void showResultsForSelection(Formula phiFormula, Formula psiFormula) {
            for (QuantifiedTable qtable : Hypotheses.this.hypotheses) {
                FourFoldTable table = qtable.getFourFoldTable();
                Formula phi = table.getPhi();
                int phiIndex = Hypotheses.this.getPhiVector().indexOf(phi);
                Formula psi = table.getPsi();
                int psiIndex = Hypotheses.this.getPsiVector().indexOf(psi);
                this.phiIndexLabel.setText(PHI+phiIndex+":");
                this.psiIndexLabel.setText(PSI+psiIndex+":");
                if (table.getPhi() == phiFormula && table.getPsi() == psiFormula) {
                    setInformation(qtable);
                    break;
                }
            }
        }

        /**
         * Called when some of the formulas has been deleted and all the values
         * are to be recalculated.
         */
        public void recalculateData() {
            // Keeps only the combo formulas still present in the tables and recomputes the pairs
            // for them; for example, combos φ0, φ1, φ2 after deleting φ1 give [φ0, φ2]. The
            // existing quantifier snapshot is reused, not refreshed.
            Vector currentPhi = Hypotheses.this.getPhiVector();
            Vector currentPsi = Hypotheses.this.getPsiVector();
            Vector newPhi = new Vector();
            Vector newPsi = new Vector();
            // loop over the phi in the comboboxes and added only those that are appropriate
            for (int i=0; i<phiSelection.getItemCount(); i++) {
                Formula f = (Formula)phiSelection.getItemAt(i);
                if (currentPhi.contains(f)) newPhi.add(f);
            }
            for (int i=0; i<psiSelection.getItemCount(); i++) {
                Formula f = (Formula)psiSelection.getItemAt(i);
                if (currentPsi.contains(f)) newPsi.add(f);
            }

            // now only create four-fold-tables for the selected formula
            Hypotheses.this.computeFourFoldTablesForSubsets(newPhi, newPsi);
        }

        public void createQuantifierSet() {
            this.usedQuantifiers.clear();
            // store copies of the currently selected quantifiers
            for (Quantifier q : Hypotheses.this.quantifiersFrame.getAllSelected()) {
                // Copies are made with Quantifier's copy constructor, so results are stored
                // against these copies rather than against the selector's objects.
                this.usedQuantifiers.add(new Quantifier(q));
            }
        }

        public Vector<Quantifier> getUsedQuantifiers() {
            return this.usedQuantifiers;
        }

        /**
         * This the only of this class that implements the interface
         * ActionListener.
         */
        public void actionPerformed(ActionEvent evt) {
            // the only incoming actions will come from the combo boxes
            Object source = evt.getSource();
            if (source == phiSelection || source == psiSelection) {
                showResultsForSelection(
                    (Formula)phiSelection.getSelectedItem(),
                    (Formula)psiSelection.getSelectedItem());
            }
        }

        // encapsulates the four-fold table data in form that can be displayed on a JTable
        class FourFoldTableModel extends AbstractTableModel {
            /**
             * Transposed layout: row 0 holds a and b, row 1 holds c and d, and the column titles
             * are ψ and ¬ψ.
             */
            private int[][] data = new int[2][2];

            public int getRowCount() {
                return data.length;
            }

            public int getColumnCount() {
                return data[0].length;
            }

            public Object getValueAt(int rowIndex, int columnIndex) {
                return data[rowIndex][columnIndex];
            }

            public Class getColumnClass(int c) {
                return Integer.class;
            }

            // the names of columns are taken from row names of
            // the four-fold table because it has been transposed for
            // purposes of esthetics
            public String getColumnName(int col) {
                // Adding 2 skips φ and ¬φ, so column 0 is titled ψ and column 1 ¬ψ.
                return fourFoldTableHeaders[col+2];
            }

            public void setValueAt(Object value, int row, int col) {
                data[row][col] = ((Integer)value).intValue();
                this.fireTableDataChanged();
            }

            public Object getElementAt(int index) {
                return fourFoldTableHeaders[index];
            }

            public void clearTable() {
                for (int i=0; i<2; i++) {
                    for (int j=0; j<2; j++) {
                        data[i][j] = 0;
                    }
                }
                this.fireTableDataChanged();
            }

            public void setContents(FourFoldTable table) {
                System.out.println("Setting contents to "+table);
                // Each letter is read through FourFoldTable.getValueOf and placed to match the
                // headers above.
                data[0][0] = table.getValueOf("a");
                data[0][1] = table.getValueOf("b");
                data[1][0] = table.getValueOf("c");
                data[1][1] = table.getValueOf("d");
                this.fireTableDataChanged();
            }
        } // FourFoldTableModel

        // implements the quantifier result table
        class QuantifierTableModel extends AbstractTableModel {
            private final String[] columnNames = new String[] { "Quantifier", "Result", "Action" };

            private Vector<Object[]> rows;

            public QuantifierTableModel() {
                rows = new Vector<Object[]>();
            }

            public int getRowCount() {
                return rows.size();
            }

            public int getColumnCount() {
                return columnNames.length;
            }

            public Object getValueAt(int row, int col) {
                return rows.get(row)[col];
            }

            public Class getColumnClass(int col) {
                // the result column may contain either a Boolean or "N/A",
                // so it is rendered as a string
                if (col == 1) {
                    return String.class;
                } else {
                    // The other columns take their class from the first row: Quantifier for column
                    // 0, and JButton for column 2, which selects TableButtonRenderer.
                    return rows.firstElement()[col].getClass();
                }
            }

            public String getColumnName(int col) {
                return columnNames[col];
            }

            public void clearTable() {
                this.rows.clear();
                fireTableDataChanged();
            }

            /**
             * One row per snapshot quantifier: the quantifier, its stored Boolean or "N/A", and a
             * fresh JButton drawn by the renderer.
             */
            public void setContents(QuantifiedTable qtable) {
                rows.clear();
                for (Quantifier q : ResultPanel.this.usedQuantifiers) {
                    Object[] row = new Object[this.getColumnCount()];
                    row[0] = q;
                    // Looked up with the same snapshot objects that generateHypothesesForTable
                    // evaluated.
                    Boolean holds = qtable.getQuantifierHolds(q);
                    if (holds == null) {
                        row[1] = "N/A";
                    } else {
                        row[1] = holds;
                    } // else
                    row[2] = new JButton();
                    rows.add(row);
                } // for
                fireTableDataChanged();
            }
        } // QuantifiedTableModel

        // simple truth table handler
        // presents the phi/psi combinations for which the selected quantifier holds
        class CombinationsTableModel extends AbstractTableModel{
            private final String[] COLUMN_HEADERS = new String[] { PHI, PSI, "Action" };
            private Vector<Vector<Object>> data;

            CombinationsTableModel() {
                data = new Vector<Vector<Object>>();
            }

            public int getRowCount() {
                return data.size();
            }

            public int getColumnCount() {
                return COLUMN_HEADERS.length;
            }

            public String getColumnName(int col) {
                return COLUMN_HEADERS[col];
            }

            public Class getColumnClass(int col) {
                // The class comes from row 0: Formula for columns 0 and 1 selects FormulaRenderer,
                // and JButton for column 2 selects the button renderer.
                return getValueAt(0, col).getClass();
            }

            public Object getValueAt(int row, int col) {
                return data.get(row).get(col);
            }

            /**
             * Re-evaluates q on every current four-fold table rather than reading stored results,
             * and lists the pairs where it holds in fourFoldTables order. A null quantifier keeps
             * the previous rows.
             */
            public void setData(Quantifier q) {
                if (q == null) return;
                data.clear();
                // find the truth values for all tables containing the selected quantifier
                for (FourFoldTable table : Hypotheses.this.fourFoldTables) {
                    if (q.evaluate(table)) {
                        Vector<Object> line = new Vector<Object>();
                        line.add(table.getPhi());
                        line.add(table.getPsi());
                        line.add(new JButton());
                        data.add(line);
                    } // if
                } // for
                this.fireTableDataChanged();
            }
        } // CombinationsTableModel

        // Renders the row headers of the four-fold table
        class FourFoldTableRowHeaderRenderer extends JLabel implements ListCellRenderer {
            /**
             * Copies font, colours and border from the table header, so the row titles look like
             * the column titles.
             */
            FourFoldTableRowHeaderRenderer(JTable table) {
                JTableHeader header = table.getTableHeader();
                setOpaque(true);
                setBorder(UIManager.getBorder("TableHeader.cellBorder"));
                setHorizontalAlignment(CENTER);
                setForeground(header.getForeground());
                setBackground(header.getBackground());
                setFont(header.getFont());
            }

            public Component getListCellRendererComponent(JList list, Object value,
                    int index, boolean isSelected, boolean cellHasFocus) {
                setText(value.toString());
                return this;
            }
        } // FourFoldTableRowHeaderRenderer

        class FormulaRenderer extends DefaultTableCellRenderer {
            public Component getTableCellRendererComponent(JTable table,
                    Object value, boolean isSelected, boolean hasFocus, int row, int column){

                Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                int modelColumn = table.convertColumnIndexToModel(column);
                // Only the two formula columns switch to place-name form; the button column keeps
                // default rendering.
                if (showPlaceNames && modelColumn < 2) {
                    this.setText(((Formula)value).getPlaceNameForm());
                }
                return c;
            }
        }
    } // ResultPanel

    /**
     * Context menu for the result area. One radio group picks the list or quantifier view, and the
     * other picks marking or name display.
     */
    class ResultPanelMouseListener extends MouseAdapter implements ActionListener {
        private ResultPanel resultPanel;

        private JPopupMenu popup = new JPopupMenu();
        private JRadioButtonMenuItem mnuListView = new JRadioButtonMenuItem("Contingency table view");
        private JRadioButtonMenuItem mnuQuantifierView = new JRadioButtonMenuItem("Quantifier view");

        private JRadioButtonMenuItem mnuMarkingView = new JRadioButtonMenuItem("Marking view");
        private JRadioButtonMenuItem mnuNameView = new JRadioButtonMenuItem("Name view");

        ResultPanelMouseListener(ResultPanel resultPanel) {
            this.resultPanel = resultPanel;

            // construct the popup menu
            ButtonGroup bgLeft = new ButtonGroup();
            bgLeft.add(mnuListView);
            bgLeft.add(mnuQuantifierView);
            mnuListView.setSelected(true);

            popup.add(mnuListView);
            popup.add(mnuQuantifierView);
            popup.addSeparator();
            popup.add(mnuMarkingView);
            popup.add(mnuNameView);

            ButtonGroup bgRight = new ButtonGroup();
            bgRight.add(mnuMarkingView);
            bgRight.add(mnuNameView);

            // The starting choice follows the panel's current setting.
            if (this.resultPanel.getShowPlaceNames()) {
                mnuNameView.setSelected(true);
            } else {
                mnuMarkingView.setSelected(true);
            }

            // register action listeners
            mnuListView.addActionListener(this);
            mnuQuantifierView.addActionListener(this);
            mnuMarkingView.addActionListener(this);
            mnuNameView.addActionListener(this);

        } // ResultPanelMouseListener()

        /**
         * Both press and release are checked, because isPopupTrigger is true on different events
         * depending on the platform.
         */
        public void mousePressed(MouseEvent e) {
            maybeShowPopup(e);
        }

        public void mouseReleased(MouseEvent e) {
            maybeShowPopup(e);
        }

        private void maybeShowPopup(MouseEvent e) {
            if (e.isPopupTrigger()) {
                popup.show(e.getComponent(), e.getX(), e.getY());
            }
        }

        public void actionPerformed(ActionEvent evt) {
            Object source = evt.getSource();
            if (source == mnuListView) {
                resultPanel.showListView();
            } else if (source == mnuQuantifierView) {
                resultPanel.showQuantifierView();
                // After the dialog, the list-view item is re-selected when the user cancelled, so
                // the menu matches what is shown.
                mnuListView.setSelected(!resultPanel.quantifierSelected());
            } else if (source == mnuMarkingView) {
                resultPanel.setShowPlaceNames(false);
            } else if (source == mnuNameView) {
                resultPanel.setShowPlaceNames(true);
            } // else if
        } // actionPerformed()
    } // class ResultPanelMouseListener

    /**
     * Which formula table or tables a load replaces; ALL_FORMULAS fills both from one file.
     */
    enum LoadSelection {
        ONLY_PHI, ONLY_PSI, ALL_FORMULAS
    }
}
