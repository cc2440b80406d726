package fi.dalviria.pe.movida.analysis.modelchecking;

import fi.dalviria.pe.movida.Help;
import fi.dalviria.pe.movida.analysis.State;
import fi.dalviria.pe.movida.analysis.StateSpace;
import fi.dalviria.pe.movida.nces.NCES;
import fi.dalviria.pe.movida.sesa.RGParser;
import fi.dalviria.pe.movida.util.FileFilter;
import fi.dalviria.pe.movida.util.Pair;
import fi.dalviria.pe.movida.util.TaskMonitor;
import fi.dalviria.pe.movida.util.gui.UnconnectedTransitionsGUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * A graphical user interface to the MOVIDA modelling tool's state space
 * analysis method. This class contains methods and classes which access the
 * model checker directly (through the State Space Construction and Model
 * Checking classes).
 */
public class MC_GUI extends JFrame implements ActionListener {

    /**
     * The string which denotes a line break in the output.
     */
    public final static String NEWLINE = "\n";

    /**
     * The location of the model checker help HTML file.
     */
    public static final String HELP_URL = "file:./help/modelchecking/indexMC.html";

    /**
     * The NCES for ordinary temporal analysis which is used to store all
     * information of the model.
     */
    private Model model;

    /** The model checker used to perform the checks. */
    private ModelChecker modelChecker;

    /** Construction of the state space. */
    private StateSpaceConstructor stateSpaceConstructor;

    /** The reference state space to which the current space is compared. */
    private StateSpace referenceSpace;

    /** Help GUI of the state space analyser. */
    private Help help;

    /** A monitor for the state space construction. */
    private TaskMonitor constructorMonitor;

    /** A monitor for the process of model checking the formulae. */
    private TaskMonitor checkerMonitor;

    /* DESIGN OF THE MENU BAR */
    // "File" menu
    private JMenuItem FMItem1;

    private JMenuItem FMItem2;

    // "Configure Model" menu
    private JMenuItem showMItem = new JMenuItem( "Show" );

    // "State Space" menu
    private JMenu stateSpaceMenu = new JMenu( "State Space" );

    /** Use interleaving semantics for generating the state space */
    private JRadioButtonMenuItem interleavingRB;

    /** Use interleaving and maximal semantics for generating the state space */
    private JRadioButtonMenuItem combinedRB;

    /** Use maximal semantics only for generating the state space */
    private JRadioButtonMenuItem maximalRB;

    /** Make the state space */
    private JMenuItem generateMItem = new JMenuItem( "Generate State Space" );

    private JMenuItem saveSpaceMItem;

    private JMenuItem loadSpaceMItem;

    /** Check CTL formulae */
    private JMenuItem checkCTLMItem = new JMenuItem( "Check CTL Formulae..." );

    // "Help" menu
    private JMenuItem helpMItem;

    // "State Space" menu, reference state space items
    private JMenuItem loadReferenceMI = new JMenuItem( "Load Reference State Space" );

    private JMenuItem compareWithReferenceMI = new JMenuItem( "Compare State Spaces" );

    private JTextArea textArea;

    private JScrollPane scrollPane;

    private JFileChooser fileChooser;

    private JFileChooser spaceFileChooser;

    /** GUI for showing the formulae and their verification status. */
    private FormulaeGUI formulaGUI = new FormulaeGUI();

    /** GUI for showing unconnected transition inputs */
    private UnconnectedTransitionsGUI unconnectedGUI;

    /** Shows whether the model checker is run as an independent application. */
    private boolean standAloneProgram = true;

    /** Constructor for the class. */
    public MC_GUI() {
        this( true );
    }

    /**
     * Constructor for the class.
     * 
     * @param standAloneProgram
     *            Describes whether the model checker is run as an independent
     *            program.
     */
    public MC_GUI( boolean standAloneProgram ) {
        this.standAloneProgram = standAloneProgram;
        model = new Model();
        stateSpaceConstructor = new StateSpaceConstructor( model );
        modelChecker = new ModelChecker();
        initializeComponents();
        pack();
    }

    private void initializeComponents() {

        /*
         * Set variables used to initialize the form components.
         */
        String title = "MOVIDA model checker";
        // scrollbar: always show vertical, show horizontal when needed
        int verticalPolicy = JScrollPane.VERTICAL_SCROLLBAR_ALWAYS;
        int horizontalPolicy = JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED;
        // filters used in file choosing
        FileFilter modelFilter = new FileFilter();
        FileFilter spaceFilter = new FileFilter();

        /*
         * Initialize the variables representing GUI components.
         */
        setLayout( new BorderLayout() );
        setTitle( title );
        // menu bar
        setJMenuBar( createMenuBar() );
        // output area, put into a scroll pane
        textArea = new JTextArea( 40, 80 );
        textArea.setEditable( false );
        scrollPane = new JScrollPane( textArea,
                                      verticalPolicy,
                                      horizontalPolicy );
        add( scrollPane, BorderLayout.CENTER );
        // file chooser for choosing TNCES input file
        fileChooser = new JFileChooser();
        modelFilter.addExtension( "xml" );
        modelFilter.addExtension( "fbt" );
        fileChooser.setFileFilter( modelFilter );
        // file chooser for selecting state space file
        spaceFileChooser = new JFileChooser();
        spaceFilter.addExtension( "arc" );
        spaceFileChooser.setFileFilter( spaceFilter );
        // GUI for showing unconnected transitions
        unconnectedGUI = new UnconnectedTransitionsGUI( stateSpaceConstructor );

        // When embedded in another program, closing disposes of this window instead of ending the
        // whole JVM.
        if ( standAloneProgram )
            setDefaultCloseOperation( EXIT_ON_CLOSE );
        else
            setDefaultCloseOperation( DISPOSE_ON_CLOSE );
    }

    /**
     * Adds the item to the menu if the condition holds.
     * 
     * @return The given condition.
     */
    private boolean addMenuItem( JMenuItem item, JMenu menu, boolean cond )
    {
        if ( cond )
            menu.add( item );
        return cond;
    }

    /**
     * Method used in creating the menu bar.
     * 
     * @return A new bar object with the menus "File", "Configure Model",
     *         "State Space", "Model Checking" and "Help" added.
     */
    private JMenuBar createMenuBar() {
        JMenuBar bar = new JMenuBar();
        JMenu menu = new JMenu( "File" );
        // add menu items with mnemonics and actions
        menu.setMnemonic( KeyEvent.VK_F );
        bar.add( menu );
        FMItem1 = new JMenuItem( "Load TNCES" );
        FMItem1.addActionListener( this );
        FMItem2 = new JMenuItem( "Exit" );
        FMItem2.addActionListener( this );

        addMenuItem( FMItem1, menu, true );
        addMenuItem( FMItem2, menu, true );
        // With both items present, a separator is inserted between Load and Exit.
        if ( menu.getItemCount() > 1 ) {
            menu.insertSeparator( 1 );
        }

        JMenu configureModelMenu = new JMenu( "Configure Model" );
        configureModelMenu.setMnemonic( KeyEvent.VK_C );

        JMenu tncesMenu = new JMenu( "TNCES" );

        JMenu unconnectedMenu = new JMenu( "Unconnected Inputs" );
        showMItem.setEnabled( false );
        unconnectedMenu.add( showMItem );
        showMItem.addActionListener( this );
        tncesMenu.add( unconnectedMenu );
        configureModelMenu.add( tncesMenu );

        bar.add( configureModelMenu );

        // This assignment leaves the field as it is; the menu is built on the field object.
        stateSpaceMenu = this.stateSpaceMenu;
        stateSpaceMenu.setMnemonic( KeyEvent.VK_S );

        JMenu configureMenu = new JMenu( "Configure" );
        ButtonGroup group = new ButtonGroup();
        interleavingRB = new JRadioButtonMenuItem( "Interleaving semantics" );
        interleavingRB.addActionListener( this );
        combinedRB = new JRadioButtonMenuItem( "Interleaving Max semantics" );
        combinedRB.addActionListener( this );
        maximalRB = new JRadioButtonMenuItem( "Max step semantics" );
        maximalRB.addActionListener( this );
        group.add( interleavingRB );
        configureMenu.add( interleavingRB );
        group.add( combinedRB );
        configureMenu.add( combinedRB );
        group.add( maximalRB );
        configureMenu.add( maximalRB );
        // Maximal semantics is selected here in the menu only. The constructor's mode changes only
        // when a radio item is chosen.
        maximalRB.setSelected( true );
        stateSpaceMenu.add( configureMenu );
        stateSpaceMenu.addSeparator();

        generateMItem.addActionListener( this );
        addMenuItem( generateMItem, stateSpaceMenu, true );

        saveSpaceMItem = new JMenuItem( "Save State Space" );
        saveSpaceMItem.addActionListener( this );
        addMenuItem( saveSpaceMItem, stateSpaceMenu, true );

        loadSpaceMItem = new JMenuItem( "Load State Space" );
        loadSpaceMItem.addActionListener( this );
        addMenuItem( loadSpaceMItem, stateSpaceMenu, true );

        stateSpaceMenu.addSeparator();

        loadReferenceMI.addActionListener( this );
        addMenuItem( loadReferenceMI, stateSpaceMenu, true );
        compareWithReferenceMI.addActionListener( this );
        compareWithReferenceMI.setEnabled( false );
        addMenuItem( compareWithReferenceMI, stateSpaceMenu, true );
        // The whole State Space menu stays disabled until a TNCES loads successfully.
        stateSpaceMenu.setEnabled( false );

        bar.add( stateSpaceMenu );

        // add menu items with mnemonics and actions
        JMenu modelCheckingMenu = new JMenu( "Model Checking" );
        modelCheckingMenu.setMnemonic( KeyEvent.VK_M );
        checkCTLMItem.setEnabled( false );
        checkCTLMItem.addActionListener( this );
        modelCheckingMenu.add( checkCTLMItem );
        bar.add( modelCheckingMenu );

        // add menu items with mnemonics and actions
        JMenu helpMenu = new JMenu( "Help" );
        helpMenu.setMnemonic( KeyEvent.VK_H );
        helpMItem = new JMenuItem( "Content Help" );
        helpMItem.addActionListener( this );
        helpMenu.add( helpMItem );
        bar.add( helpMenu );

        return bar;
    }

    public void actionPerformed( ActionEvent event ) {
        Object source = event.getSource();
        if ( source == FMItem1 )
            loadTNCES();
        else if ( source == FMItem2 )
            closeMMCGUI();
        else if ( source == showMItem )
            unconnectedGUI.setVisible( true );
        else if ( source == interleavingRB )
            stateSpaceConstructor.setComputationMode( ComputationMode.INTERLEAVING );
        else if ( source == combinedRB )
            stateSpaceConstructor.setComputationMode( ComputationMode.INTERLEAVING_MAX );
        else if ( source == maximalRB )
            stateSpaceConstructor.setComputationMode( ComputationMode.MAXIMAL );
        else if ( source == generateMItem )
            createStateSpace();
        else if ( source == saveSpaceMItem )
            saveStateSpace();
        else if ( source == loadSpaceMItem )
            loadStateSpace();
        else if ( source == loadReferenceMI )
            loadReferenceSpace();
        else if ( source == compareWithReferenceMI )
            compareStateSpaces();
        else if ( source == checkCTLMItem )
            showFormulaGUI();
        else if ( source == helpMItem ) {
            help = new Help( this, HELP_URL );
            help.setSize( 600, 400 );
            help.setVisible( true );
        }
    }

    /** Exit the program, or close the window when not run on its own. */
    public void closeMMCGUI() {
        // The same rule as the close operation: exit only when running on its own.
        if ( standAloneProgram )
            System.exit( 0 );
        else
            dispose();
    }

    // Actions

    /** Load one of the NCES net file formats. */
    private void loadTNCES() {
        if ( fileChooser.showOpenDialog( this ) == JFileChooser.APPROVE_OPTION ) {
            File file = fileChooser.getSelectedFile();
            String fileName = file.getName();
            String path = file.getPath();
            // This strips the file name from the end of the path and keeps the trailing separator.
            // For example, "/a/b/net.xml" minus "net.xml" leaves "/a/b/".
            String directory = path.substring( 0,
                                               path.length() - fileName.length() );
            if ( model.loadNces( fileName, directory ) ) {
                println( "Successfully loaded TNCES." );
                showMItem.setEnabled( true );
                stateSpaceMenu.setEnabled( true );
                stateSpaceConstructor.setModel( model );
                // A new model makes the old results stale, so the checker, the formula results and
                // the comparison are all reset. The CTL item stays disabled until a state space
                // exists again.
                modelChecker.reset();
                formulaGUI.setVisible( false );
                formulaGUI.eraseResults();
                checkCTLMItem.setEnabled( false );
                compareWithReferenceMI.setEnabled( false );
            } else
                println( "Error in loading TNCES." );
        } else
            println( "Open command cancelled." );
    }

    /** Start the state space generator thread. */
    private void createStateSpace() {
        // Erase possible old data
        formulaGUI.setVisible( false );
        formulaGUI.eraseResults();
        modelChecker.reset();
        checkCTLMItem.setEnabled( false );
        saveSpaceMItem.setEnabled( false );

        // Computation starts
        constructorMonitor = new TaskMonitor( this, stateSpaceConstructor );
        constructorMonitor.start();

        // This class is used to forward the state space computation to another
        // thread.
        new SwingWorker<StateSpace, Void>() {
            public StateSpace doInBackground() {
                // An interrupted constructor resumes from the state it had reached instead of
                // starting over.
                if ( stateSpaceConstructor.isInterrupted() )
                    println( "Continuing state space generation from state "
                             + stateSpaceConstructor.getNoStates() + "." );
                else
                    println( "Computing state space..." );
                return stateSpaceConstructor.computeStateSpace();
            }

            // done runs on the event dispatch thread. The CTL and save items are re-enabled only
            // when the computation was not stopped part way.
            protected void done() {
                constructorMonitor.stop();
                if ( stateSpaceConstructor.isInterrupted() ) {
                    println( "State space computation was stopped at state "
                             + stateSpaceConstructor.getNoStates() + "." );
                } else {
                    println( "State space computed: "
                             + stateSpaceConstructor.getNoStates() + " states." );
                    // Enable the model checker
                    checkCTLMItem.setEnabled( true );
                    saveSpaceMItem.setEnabled( true );
                    loadReferenceMI.setEnabled( true );
                    // A newly computed space invalidates any earlier comparison, so a reference
                    // has to be loaded again before comparing.
                    compareWithReferenceMI.setEnabled( false );
                    modelChecker.setStateSpace( stateSpaceConstructor.getStateSpace() );
                }
            }
        }.execute();
    }

    /** Save the loaded or computed state space. */
    private void saveStateSpace() {

        if ( ( spaceFileChooser.showSaveDialog( this ) ) == JFileChooser.APPROVE_OPTION ) {
            File selectedFile = spaceFileChooser.getSelectedFile();
            try {
                // An IOException from writeStateSpace or write skips close, so the writer stays
                // open.
                FileWriter spaceFileWriter = new FileWriter( selectedFile );
                String stateSpace = stateSpaceConstructor.writeStateSpace();
                System.out.println( "Beginning to write to file..." );
                spaceFileWriter.write( stateSpace );
                System.out.println( "Writing finished." );
                spaceFileWriter.close();
                println( "Wrote state space to file "
                         + selectedFile.getName() + "." );
            } catch ( IOException e ) {
                println( "State space saving failed." );
            }
        } else {
            println( "State space saving command cancelled." );
        }

    }

    /** Loads state space and presets it as the goal state space. */
    private void loadStateSpace() {

        StateSpace space = loadARCFile();
        if ( space != null ) {
            // Both the constructor and the checker get the loaded space, which keeps save, compare
            // and check all working on the same space.
            stateSpaceConstructor.setStateSpace( space );
            modelChecker.setStateSpace( space );
            checkCTLMItem.setEnabled( true );
            saveSpaceMItem.setEnabled( true );
            loadReferenceMI.setEnabled( true );
        }
    }

    /**
     * Sets a state space as the goal state space
     * 
     * @param space
     *            the new state space to be loaded in the model checker.
     */
    public void setStateSpace( StateSpace space ) {
        stateSpaceConstructor.setStateSpace( space );
        modelChecker.setStateSpace( space );
    }

    /** Loads a reference state space to which the generated one can be compared. */
    private void loadReferenceSpace() {

        StateSpace space = loadARCFile();
        if ( space != null ) {
            referenceSpace = space;
            compareWithReferenceMI.setEnabled( true );
        }

    }

    /** Loads a state space in ARC file format. */
    private StateSpace loadARCFile() {

        // The markings are computed against the currently loaded NCES, so the ARC file must belong
        // to that model.
        NCES nces = model.getNCES();
        StateSpace space = null;
        JFileChooser chooser = new JFileChooser();
        FileFilter filter = new FileFilter();
        filter.addExtension( "arc" );
        filter.setDescription( "arc" );
        chooser.setFileFilter( filter );
        if ( ( chooser.showOpenDialog( this ) ) == JFileChooser.APPROVE_OPTION ) {
            String filePath = chooser.getSelectedFile().getPath();
            RGParser parser = new RGParser();
            println( "Starting to load a state space from an ARC file." );
            TaskMonitor processMonitor = new TaskMonitor( this, parser );
            processMonitor.start();
            // The same path is passed as both arguments.
            parser.parseARCFile( filePath, filePath );
            processMonitor.stop();
            space = parser.getStateSpace();
            processMonitor = new TaskMonitor( this, space );
            processMonitor.start();
            // The incidence matrix is built before the markings are computed.
            space.initializeIncidenceMatrix( nces );
            // computeAllMarkings is called both before and after completeInfoInStates.
            space.computeAllMarkings( nces );
            space.completeInfoInStates();
            println( "Setting the markings in the loaded state space." );
            space.computeAllMarkings( nces );
            // The loop starts at index 1, so state 0's marking is not completed here.
            for ( int i = 1; i < space.getNumberOfStates(); i++ ) {
                space.getState( i ).getMarking().completeInfo();
            }
            processMonitor.stop();
            println( "The state space was loaded from file ("
                     + space.getStates().size() + " states)." );
        } else
            println( "State space loading cancelled." );
        return space;
    }

    /** Compares the reference and the currently generated state spaces. */
    private void compareStateSpaces() {
        println( "Comparing state spaces." );
        // The constructor's current space is the one compared, whether it was generated or loaded.
        StateSpace constructed = stateSpaceConstructor.getStateSpace();
        // This throws if no reference space has been loaded; the menu item stays disabled until
        // loadReferenceSpace succeeds.
        String first = ( ( constructed.equals( referenceSpace ) )
            ? "equal"
            : "not equal" );
        println( "State spaces are " + first + "." );
        Vector<State> constructedStates = constructed.getStates();
        Vector<State> referenceStates = referenceSpace.getStates();
        if ( !checkStateUniqueness( constructedStates ) )
            println( "Error: constructed contains equal states." );
        if ( !checkStateUniqueness( referenceStates ) )
            println( "Error: reference contains equal states." );
    }

    /**
     * Check for state uniqueness. Test whether any of the states in the given vector
     * is equal to another.
     */
    private boolean checkStateUniqueness( Vector<State> states ) {
        boolean unique = true;
        for ( int i = 0; i < states.size(); i++ ) {
            State state = states.get( i );
            // indexOf searches only after position i, so every pair is compared once using
            // State.equals. With n states this costs about n*n/2 comparisons.
            if ( i < ( states.size() - 1 ) )
                if ( states.indexOf( state, i + 1 ) != -1 ) {
                    unique = false;
                    break;
                }
        }
        return unique;
    }

    /** List unconnected modules to text area */
    private void listUnconnected() {
        Vector<Pair<String>> unconnectedModules = model.getUnconnectedModules();
        boolean[] unconnected = model.getUnconnected();
        String text;
        int count = 0;
        text = "The following transitions have unconnected inputs:\n";
        for ( int i = 0; i < unconnected.length; i++ ) {
            if ( unconnected[i] == true ) {
                text = text + "t" + ( i + 1 ) + " ";
                count++;
            }
            if ( count > 0 ) {
                if ( count % 20 == 0 )
                    text += "\n";
            }
        }
        text += "\n\nBelow is a list which contains the names and types of "
            + " 'unconnected' modules:\n";
        for ( Pair pair : unconnectedModules ) {
            text += "Module name: " + pair.getFirst() + ", Module type: "
                + pair.getSecond() + "\n";
        }
        println( text );
    }

    // Methods used in writing the analysis log
    public void print( String message ) {
        textArea.append( message );
    }

    public void println( String message ) {
        // Every log line is prefixed with a timestamp such as "[09:05:07, 03.04.2020]: ".
        print( getDateString() + message + NEWLINE );
    }

    private String getDateString() {
        Calendar cal = Calendar.getInstance();
        String s = "[" + atLeast2Digits( cal.get( Calendar.HOUR_OF_DAY ) ) + ":"
            + atLeast2Digits( cal.get( Calendar.MINUTE ) ) + ":"
            + atLeast2Digits( cal.get( Calendar.SECOND ) );
        s += ", " + atLeast2Digits( cal.get( Calendar.DAY_OF_MONTH ) ) + "."
            + atLeast2Digits( cal.get( Calendar.MONTH ) + 1 ) + "."
            + cal.get( Calendar.YEAR ) + "]: ";
        return s;
    }

    // adds zeros in the beginning, if needed (example: 9 becomes 09)
    // needed in methods creating date strings
    private String atLeast2Digits( int number ) {
        String s = "";
        // Single digits get a leading zero: 9 becomes "09", while 10 stays "10".
        if ( number < 10 ) {
            s += 0;
        }
        s += number;
        return s;
    }

    // changes the given string to fit in 80 character lines
    public static String reformatToFit( String text ) {
        // The split is on single whitespace characters, so runs of spaces or newlines produce
        // empty words that add extra spaces.
        String[] words = text.split( "\\s" );
        String line = "";
        String result = "";
        for ( String word : words ) {
            int length = line.length();
            // A word moves to a new line once the current line plus the word would exceed 80
            // characters. A word longer than 80 still gets a line of its own, and the first word
            // never starts with a break.
            if ( length > 0 && length + word.length() > 80 ) {
                result += line + "\n";
                line = word + " ";
                continue;
            } else
                line += word + " ";
        }
        return result + line;
    }

    public void showFormulaGUI() {
        formulaGUI.setVisible( true );
    }

    public static void main( String[] args ) {
        SwingUtilities.invokeLater( new Runnable() {
            public void run() {
                new MC_GUI().setVisible( true );
            }
        } );
    }

    enum CheckStatus {
        TRUE( "true" ), FALSE( "false" ), NOT_CHECKED( "" );

        private String string;

        CheckStatus( String string ) {
            this.string = string;
        }

        @Override
        public String toString() {
            return string;
        }
    }

    /** This class is used to open the formulae display window. */
    class FormulaeGUI extends JFrame implements ActionListener {

        /*
         * File menu declarations
         */
        private JMenuItem loadMItem;

        private JMenuItem saveMItem;

        private JMenuItem closeMItem;

        /*
         * Edit menu declarations
         */
        private JMenuItem selectMItem;

        private JMenuItem unselectMItem;

        private JMenuItem deleteMItem;

        /*
         * Table variables
         */
        private JTable formulaTable;

        /**
         * Model for the table which displays the CTL formulas and their evaluation
         * status (checkable, true, false).
         */
        @SuppressWarnings( "serial" )
        class MyTableModel extends AbstractTableModel {
            private String[] columnNames = { "Formula", "Check", "Result",
                "Counter Ex." };

            /* The columns are "Formula", "Check", "Result", "Counter Example". */
            private Vector<Object[]> rows = new Vector<Object[]>();

            public int getColumnCount() {
                return columnNames.length;
            }

            public int getRowCount() {
                return rows.size();
            }

            @Override
            public String getColumnName( int col ) {
                return columnNames[col];
            }

            public Object getValueAt( int row, int col ) {
                return rows.get( row )[col];
            }

            @Override
            @SuppressWarnings( "unchecked" )
            public Class getColumnClass( int col ) {
                Class c = JButton.class;
                // Column 3 is always reported as JButton so that ButtonRenderer draws it. For the
                // other columns the class is read from row 0, so an empty table would throw here.
                if ( col != 3 )
                    c = getValueAt( 0, col ).getClass();
                return c;
            }

            @Override
            public boolean isCellEditable( int row, int col ) {
                // only "check?" field is editable
                return ( col == 1 );
            }

            @Override
            public void setValueAt( Object value, int row, int col ) {
                rows.get( row )[col] = value;
                fireTableCellUpdated( row, col );
            }

            // Create a new row and add it to the table model
            public void addRow( Object[] fields ) {
                rows.add( fields );
                // Insertion is reported as rows 0 through the row count; this index range is what
                // the table uses to refresh.
                fireTableRowsInserted( 0, myTableModel.getRowCount() );
            }

            public void removeRow( int rowIndex ) {
                rows.remove( rowIndex );
                // Deletion is reported as rows 0 through the removed index.
                fireTableRowsDeleted( 0, rowIndex );
            }

            public Object[] getRow( int rowIndex ) {
                Object[] row = null;
                // An index past the end returns null rather than throwing; a negative index still
                // reaches Vector.get.
                if ( rowIndex < this.getRowCount() )
                    row = rows.get( rowIndex );
                return row;
            }
        }

        /**
         * PopupListener enables a popup menu triggered by right-click to appear above
         * the formula table.
         */
        class PopupListener extends MouseAdapter {
            private JPopupMenu popup;

            // default constructor
            PopupListener() {
                // does nothing
            }

            PopupListener( JPopupMenu p ) {
                popup = p;
            }

            public void mousePressed( MouseEvent event ) {
                checkIfTrigger( event );
            }

            public void mouseReleased( MouseEvent event ) {
                checkIfTrigger( event );
            }

            private void checkIfTrigger( MouseEvent event ) {
                if ( event.isPopupTrigger() ) {
                    // A fresh popup is built on every trigger, so the row index captured by its
                    // actions always matches the row under the pointer.
                    popup = new JPopupMenu();
                    final JPopupMenu popup2 = popup;
                    // rowAtPoint returns -1 when the click is below the last row. That value is
                    // then captured by both popup actions.
                    final int rowIndex = formulaTable.rowAtPoint( event.getPoint() );
                    PUMItem1 = new JMenuItem( "Check" );
                    PUMItem1.addActionListener( new ActionListener() {
                        public void actionPerformed( ActionEvent arg0 ) {
                            Vector<Integer> indices = new Vector<Integer>();
                            indices.add( new Integer( rowIndex ) );
                            initiateModelChecking( indices );
                        }
                    } );
                    popup2.add( PUMItem1 );
                    popup2.addSeparator();
                    PUMItem2 = new JMenuItem( "Delete" );
                    PUMItem2.addActionListener( new ActionListener() {
                        public void actionPerformed( ActionEvent arg0 ) {
                            myTableModel.removeRow( rowIndex );
                        }
                    } );
                    popup2.add( PUMItem2 );
                    popup2.show( event.getComponent(),
                                 event.getX(),
                                 event.getY() );
                }
            }
        }

        /**
         * Renders the "..." counter example buttons in the formula table.
         */
        @SuppressWarnings( "serial" )
        class ButtonRenderer extends JButton implements TableCellRenderer {
            public Component getTableCellRendererComponent( JTable table,
                                                            Object value,
                                                            boolean isSelected,
                                                            boolean hasFocus,
                                                            int row,
                                                            int column ) {
                if ( ( value != null ) && ( value instanceof JButton ) ) {
                    JButton current = (JButton) value;
                    setText( "..." );
                    getModel().setPressed( current.getModel().isPressed() );
                    getModel().setArmed( current.getModel().isArmed() );
                } else {
                    setText( "..." );
                    getModel().setPressed( false );
                    getModel().setArmed( false );
                }
                return this;
            }
        }

        // Used to handle the press motion over the table button.
        class TableButtonListener extends MouseAdapter {
            private JTable table;

            private int column;

            private int row;

            private int tableColumn;

            private boolean paintOnRelease;

            TableButtonListener( JTable table, int column ) {
                this.table = table;
                this.column = column;
            }

            @Override
            public void mouseClicked( MouseEvent event ) {
                if ( isButtonColumn( event ) ) {
                    if ( event.getClickCount() == 1 ) {
                        // row was set by the preceding mousePressed, which fires before
                        // mouseClicked for the same click.
                        String formula = table.getValueAt( row, 0 ).toString();
                        JButton aButton = (JButton) table.getValueAt( row, 3 );
                        if ( aButton.isEnabled() ) {
                            CTLFormula ctlFormula = CTLFormula.parseFormula( formula );
                            String counterExampleText = modelChecker.writeCounterExample( ctlFormula );
                            String message;
                            // An empty counter example text is taken to mean the formula has none.
                            if ( counterExampleText.length() != 0 )
                                message = reformatToFit( "The counter example consists of states "
                                                         + counterExampleText
                                                         + "." );
                            else
                                message = "This formula does not have a counter example.";
                            JOptionPane.showMessageDialog( null, message );
                        }
                    }
                }
            }

            @Override
            public void mousePressed( MouseEvent event ) {
                if ( isButtonColumn( event ) ) {
                    row = table.rowAtPoint( event.getPoint() );
                    tableColumn = table.columnAtPoint( event.getPoint() );
                    paintButton( true );
                    paintOnRelease = true;
                }
            }

            @Override
            public void mouseReleased( MouseEvent event ) {
                if ( paintOnRelease )
                    paintButton( false );
                paintOnRelease = false;
            }

            // Tests if the press is on the "..." button
            private boolean isButtonColumn( MouseEvent event ) {
                boolean retVal = false;
                int tableColumn = table.columnAtPoint( event.getPoint() );
                int modelCol = table.convertColumnIndexToModel( tableColumn );
                // The click counts only when column 3 has not been moved, that is, when its view
                // index equals its model index.
                if ( ( tableColumn == modelCol ) && ( modelCol == 3 ) )
                    retVal = true;
                return retVal;
            }

            // Renders the "pressed" button
            private void paintButton( boolean pressed ) {
                Object value = table.getValueAt( row, tableColumn );
                if ( value == null )
                    return;
                if ( value instanceof JButton ) {
                    JButton aButton = (JButton) value;
                    aButton.getModel().setPressed( pressed );
                    aButton.getModel().setArmed( pressed );
                    // Writing the button back through setValueAt fires a cell update, so the
                    // pressed look is repainted.
                    table.setValueAt( aButton, row, column );
                }
            }
        }

        /* End of table variables */

        /** The table model, used to model the table displaying the CTL formulae. */
        private MyTableModel myTableModel = new MyTableModel();

        /** The field, used in adding new CTL formulae. */
        private JTextField textField = new JTextField( 60 );

        /** The button, used in adding a CTL formula. */
        private JButton addButton;

        /** The button for starting formula evaluation. */
        private JButton checkButton;

        /** The button used for closing the GUI. */
        private JButton closeButton;

        /** The file chooser. */
        private JFileChooser CTLFileChooser;

        // Popup menu item declarations
        private JMenuItem PUMItem1;

        private JMenuItem PUMItem2;

        /**
         * An object of the constructor for this class. Opens the GUI window in which
         * one can display the formulae and their verification results.
         */
        public FormulaeGUI() {
            initializeComponents();
            setDefaultCloseOperation( HIDE_ON_CLOSE );
            pack();
        }

        /**
         * Initializes the components for the "Formulae" window.
         */
        private void initializeComponents() {
            // titles and fields necessary for the methods using FormulaeGUI
            setJMenuBar( createMenuBar() );
            setTitle( "Formulae list" );
            // get layout, initialize all variables
            setLayout( new BorderLayout() );
            formulaTable = new JTable( myTableModel );
            ButtonRenderer btnRend = new ButtonRenderer();
            formulaTable.setDefaultRenderer( JButton.class, btnRend );
            formulaTable.addMouseListener( new PopupListener() );
            formulaTable.addMouseListener( new TableButtonListener( formulaTable, 3 ) );
            FileFilter filter = new FileFilter();
            add( new JScrollPane( formulaTable,
                                  JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                                  JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED ),
                 BorderLayout.CENTER );
            JPanel p1 = new JPanel();
            p1.add( textField );
            addButton = new JButton( "Add" );
            addButton.addActionListener( this );
            p1.add( addButton );
            JPanel p0 = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
            p0.add( new JLabel( "Add new CTL formula:" ) );
            JPanel p2 = new JPanel();
            p2.setLayout( new BoxLayout( p2, BoxLayout.PAGE_AXIS ) );
            p2.add( p0 );
            p2.add( p1 );
            JPanel p3 = new JPanel();
            checkButton = new JButton( "Check" );
            checkButton.addActionListener( this );
            closeButton = new JButton( "Close" );
            closeButton.addActionListener( this );
            p3.add( checkButton );
            p3.add( closeButton );
            p2.add( new JSeparator() );
            p2.add( p3 );
            add( p2, BorderLayout.SOUTH );
            // filechooser
            CTLFileChooser = new JFileChooser();
            filter.addExtension( "ctl" );
            CTLFileChooser.setFileFilter( filter );
        }

        /**
         * Creates the menubar for the CTL GUI window.
         * 
         * @return The menubar.
         */
        private JMenuBar createMenuBar() {
            JMenuBar bar = new JMenuBar();
            JMenu menu = new JMenu( "File" );
            loadMItem = new JMenuItem( "Load CTL formulae..." );
            loadMItem.addActionListener( this );
            menu.add( loadMItem );
            saveMItem = new JMenuItem( "Save CTL formulae..." );
            saveMItem.addActionListener( this );
            menu.add( saveMItem );
            menu.addSeparator();
            closeMItem = new JMenuItem( "Close" );
            closeMItem.addActionListener( this );
            menu.add( closeMItem );
            bar.add( menu );

            JMenu editMenu = new JMenu( "Edit" );
            selectMItem = new JMenuItem( "Select all" );
            selectMItem.addActionListener( this );
            editMenu.add( selectMItem );
            unselectMItem = new JMenuItem( "Unselect all" );
            unselectMItem.addActionListener( this );
            editMenu.add( unselectMItem );
            editMenu.addSeparator();
            deleteMItem = new JMenuItem( "Delete selected" );
            deleteMItem.addActionListener( this );
            editMenu.add( deleteMItem );
            bar.add( editMenu );

            return bar;
        }

        /**
         * Creates a new table row for the given formula, used to display the
         * formula and its status as per model checking.
         * 
         * @param formula
         *            The formula for the new row.
         * @return The object array holding the fields of the row.
         */
        private Object[] makeNewTuple( String formula ) {
            JButton button = new JButton( "..." );
            button.setEnabled( false );
            // Row layout: column 0 is the formula text, 1 is the Check flag, 2 is the CheckStatus,
            // and 3 is the counter example button, which is disabled until a check returns false.
            Object[] tuple = { formula, new Boolean( false ), CheckStatus.NOT_CHECKED,
                button };
            return tuple;
        }

        public void actionPerformed( ActionEvent event ) {
            Object source = event.getSource();
            if ( source == closeMItem || source == closeButton ) {
                setVisible( false );
            } else if ( source == addButton )
                getTypedFormula();
            else if ( source == loadMItem )
                loadCTLFormulas();
            else if ( source == selectMItem )
                setAllSelected( true );
            else if ( source == unselectMItem )
                setAllSelected( false );
            else if ( source == deleteMItem )
                deleteSelected();
            else if ( source == saveMItem )
                saveCTLFormulas();
            else if ( source == checkButton )
                checkSelectedRows();
        }

        /**
         * Sets the value of all check boxes.
         * 
         * @param selected
         *            Denotes whether the check boxes are selected.
         */
        private void setAllSelected( boolean selected ) {
            // set all elements at column 1 (the checkbox column) to the given value
            for ( int i = 0; i < myTableModel.getRowCount(); i++ ) {
                // The value goes through setValueAt so each checkbox cell fires an update and
                // repaints.
                Boolean isSelected = new Boolean( selected );
                myTableModel.setValueAt( isSelected, i, 1 );
            }
        }

        /**
         * Deletes all rows which have their "Check" field set to true, starting from
         * the end and moving to the top.
         */
        private void deleteSelected() {
            Vector<Integer> positions = new Vector<Integer>();
            for ( int i = 0; i < myTableModel.getRowCount(); i++ ) {
                Object[] row = myTableModel.getRow( i );
                // Column 1 always holds a Boolean, because makeNewTuple and setAllSelected only
                // ever store Boolean values there.
                boolean selected = ( Boolean ) row[1];
                if ( selected ) {
                    positions.add( new Integer( i ) );
                }
            }
            // Rows are removed from the highest index down, so each removal leaves the indices
            // still to be removed unchanged. Ascending order would shift later rows up and delete
            // the wrong ones.
            while ( !positions.isEmpty() ) {
                int i = ( positions.remove( positions.size() - 1 ) ).intValue();
                myTableModel.removeRow( i );
            }
        }

        /**
         * Appends the typed formula into the table. If the formula cannot be
         * parsed, a warning message is shown.
         */
        private void getTypedFormula() {
            if ( !addTableRow( textField.getText() ) ) {
                JOptionPane.showMessageDialog( this,
                                               "The formula is not well-formed.\n"
                                                   + "Please correct the formula.\n" );
            }
        }

        /** Loads CTL formulae from a .ctl file. */
        private void loadCTLFormulas() {
            int returnVal;
            returnVal = CTLFileChooser.showOpenDialog( this );
            // if a file has been chosen
            if ( returnVal == JFileChooser.APPROVE_OPTION ) {
                File file = CTLFileChooser.getSelectedFile();
                try {
                    BufferedReader in = new BufferedReader( new FileReader( file ) );
                    // Each line of the file is one formula; lines that fail to parse are skipped
                    // without notice.
                    String str = in.readLine();
                    while ( str != null ) {
                        addTableRow( str );
                        str = in.readLine();
                    }
                } catch ( IOException e ) {}
            }
        }

        /**
         * Adds a CTL formula into the formula table. If the formula doesn't
         * parse, this method returns false.
         * 
         * @param formula
         *            The formula as a string.
         * @return True, if the formula parses successfully; false otherwise.
         */
        private boolean addTableRow( String formula ) {
            // handles the interactions when adding a CTL formula into the
            // formula table
            boolean ok = CTLFormula.parseFormula( formula ) != null;
            // A formula already in the table, compared by exact string, is not added again but
            // still counts as success. The method reports only whether the text parses.
            if ( ok && !tableContains( formula ) ) {
                myTableModel.addRow( makeNewTuple( formula ) );
            }
            return ok;
        }

        /**
         * Checks whether the given formula is already in the table.
         * 
         * @param formula
         *            The formula as a string.
         * @return True, if the formula is already in the table; false otherwise.
         */
        private boolean tableContains( String formula ) {
            boolean result = false;
            // Tests if the table contains the formula already
            for ( int i = 0; i < myTableModel.getRowCount(); i++ ) {
                Object[] tuple = myTableModel.getRow( i );
                String rowFormula = ( String ) ( tuple[0] );
                if ( rowFormula.equals( formula ) ) {
                    result = true;
                    break;
                }
            }
            return result;
        }

        /**
         * Saves the CTL formulae into a .ctl file.
         */
        private void saveCTLFormulas() {
            if ( CTLFileChooser.showSaveDialog( this ) == JFileChooser.APPROVE_OPTION ) {
                File selectedFile = CTLFileChooser.getSelectedFile();
                String path = selectedFile.getAbsolutePath();
                String str = "";
                // A name with no dot gets ".ctl" appended; any name containing a dot is used as
                // given.
                if ( !selectedFile.getName().contains( "." ) ) {
                    // A dot does not appear in the file name, the file is
                    // renamed with the .ctl extension
                    String newPath = path + ".ctl";
                    selectedFile = new File( newPath );
                }
                try {
                    FileWriter out = new FileWriter( selectedFile );
                    for ( int i = 0; i < myTableModel.getRowCount(); i++ ) {
                        Object[] fields = myTableModel.getRow( i );
                        String formulaString = ( String ) fields[0];
                        // Formulas are written one per line, the same layout loadCTLFormulas reads
                        // back.
                        out.write( formulaString + NEWLINE );
                    }
                    out.close();
                    str = "CTL formulas saved to file "
                        + selectedFile.getAbsolutePath() + ".";
                } catch ( IOException e ) {
                    str = "An error occurred while saving: " + e;
                }
                println( str );
            }
        }

        /**
         * Used to check all rows which have the Check check box ticked on in the formula
         * form.
         */
        private void checkSelectedRows() {
            Vector<Integer> selectedRows = new Vector<Integer>();
            for ( int i = 0; i < myTableModel.getRowCount(); i++ ) {
                if ( ( Boolean ) myTableModel.getRow( i )[1] )
                    selectedRows.add( new Integer( i ) );
            }
            initiateModelChecking( selectedRows );
        }

        /**
         * Erases results from a previous model checking process, if any. To be used when
         * the state space has been changed.
         */
        private void eraseResults() {
            // The array is changed in place without firing a table event, so the view may show old
            // results until those cells repaint.
            for ( int i = 0; i < myTableModel.getRowCount(); i++ )
                myTableModel.getRow( i )[2] = CheckStatus.NOT_CHECKED;
        }

        /**
         * Initiates model checking for each CTL formula in the table rows whose
         * indices are given. If a formula is found to be inconsistent, tries to
         * guide the user into correcting it, otherwise ignoring the formula.
         * 
         * @param selectedRows
         *            A set of the indices of the selected formulas.
         */
        private void initiateModelChecking( Vector<Integer> selectedRows ) {
            // altSelectedRows collects only the rows whose formula survived the consistency
            // prompt, so it stays index-aligned with formulas.
            Vector<CTLFormula> formulas = new Vector<CTLFormula>();
            final Vector<Integer> altSelectedRows = new Vector<Integer>();
            for ( Integer rowIndexObject : selectedRows ) {
                CTLFormula formula;
                int rowIndex = rowIndexObject.intValue();
                // Row text was parsed when it was added, so the parse is expected to succeed here.
                formula = CTLFormula.parseFormula( ( String ) myTableModel.getRow( rowIndex )[0] );
                // check if the given formula is consistent
                if ( !modelChecker.isConsistent( formula ) )
                    formula = promptForNewFormula( formula );
                if ( formula != null ) {
                    // update the formula in the table
                    myTableModel.setValueAt( formula.toString(), rowIndex, 0 );
                    formulas.add( formula );
                    altSelectedRows.add( rowIndexObject );
                }
            }
            checkFormulaRows( formulas, altSelectedRows );
        }

        /**
         * Prompts a user for a corrected CTL formula.
         * 
         * @param formula
         *            The inconsistent formula which needs correcting.
         * @return The new (or possibly unchanged) formula or null if this is wanted by
         *         the user.
         * @see ModelChecker#isConsistent(CTLFormula)
         */
        private CTLFormula promptForNewFormula( CTLFormula formula ) {
            Object[] options = { "Yes. Let me correct the formula.",
                "No. Ignore this formula." };
            int n = JOptionPane.showOptionDialog( this,
                                                  "Error: the formula "
                                                      + formula.toString()
                                                      + " is inconsistent. Would you like to correct it?",
                                                  "Inconsistent formula",
                                                  JOptionPane.YES_NO_OPTION,
                                                  JOptionPane.QUESTION_MESSAGE,
                                                  null,
                                                  options,
                                                  options[0] );
            // Any answer other than the first option, including closing the dialog, drops the
            // formula.
            if ( n == JOptionPane.YES_OPTION ) {
                // The method is prepared to accept corrections from user
                String description = "Correct the inconsistency errors in this formula";
                // The outer loop repeats until the model checker accepts the formula as
                // consistent. The inner loop repeats until the text parses, and cancelling the
                // inner dialog drops the formula.
                do {
                    String updatedFormula = JOptionPane.showInputDialog( this,
                                                                         description,
                                                                         formula.toString() );
                    // canceling modifying this formula
                    if ( updatedFormula == null ) {
                        formula = null;
                        break;
                    }
                    formula = CTLFormula.parseFormula( updatedFormula );
                    // if the given string does not parse, modify the string
                    while ( formula == null ) {
                        updatedFormula = JOptionPane.showInputDialog( this,
                                                                      "Correct grammar errors in this formula",
                                                                      updatedFormula );
                        if ( updatedFormula == null )
                            return null;
                        formula = CTLFormula.parseFormula( updatedFormula );
                    }
                } while ( !modelChecker.isConsistent( formula ) );
                // the loop only runs until the formula is consistent
            } else {
                // This formula is not to be considered
                formula = null;
            }
            return formula;
        }

        /**
         * Checks the accumulated formulas in a separate thread. For each formula
         * the corresponding row in the formula table is updated with the result.
         * 
         * @param toBeChecked
         *            The formulas to be checked.
         * @param checkedFormulaRows
         *            The table rows of the formulas to be checked.
         */
        private void checkFormulaRows( Vector<CTLFormula> toBeChecked,
                                       Vector<Integer> checkedFormulaRows ) {
            // The task runs on a plain thread, so table updates and println calls happen off the
            // event dispatch thread. checkerMonitor is assigned just before the thread starts, so
            // the task reads the monitor created for this run.
            Runnable checkTask = new Runnable() {
                public void run() {
                    checkerMonitor.start();
                    // The two vectors are parallel: formula i belongs to table row
                    // checkedFormulaRows.get(i). initiateModelChecking keeps them aligned by
                    // adding to both or to neither.
                    for ( int i = 0; i < toBeChecked.size(); i++ ) {
                        CTLFormula formula = toBeChecked.get( i );
                        textArea.append( NEWLINE );
                        println( "Evaluating CTL formula: " + formula.toString() );
                        boolean result = modelChecker.checkFormula( formula );
                        int index = checkedFormulaRows.get( i );
                        Object[] tuple = myTableModel.getRow( index );
                        String resultString = Boolean.toString( result ).toUpperCase();
                        println( "Formula is " + resultString + "." );
                        if ( result )
                            // enters code for the result = true case into the table
                            myTableModel.setValueAt( CheckStatus.TRUE, index, 2 );
                        else if ( !result ) {
                            // Only a false result enables the counter example button; a true
                            // result leaves it in whatever state an earlier check set.
                            JButton aButton = ( JButton ) tuple[3];
                            aButton.setEnabled( true );
                            // enters code for the result = false case into the table
                            myTableModel.setValueAt( CheckStatus.FALSE, index, 2 );
                            myTableModel.setValueAt( aButton, index, 3 );
                        }
                    }
                    checkerMonitor.stop();
                }
            };
            // Assigning checkerMonitor while an earlier check is still running replaces the
            // monitor that the earlier task will stop.
            Thread checkThread = new Thread( checkTask );
            checkerMonitor = new TaskMonitor( this, modelChecker );
            checkThread.start();
        }
    }
}
