/*
 * Swing front end that loads a TNCES model, builds or loads its state space, checks CTL formulas
 * against that space and lets the user disable unconnected transition inputs. MC_GUI routes every
 * menu action through one actionPerformed dispatcher to private handlers, and it enables menu
 * items in stages: a loaded TNCES unlocks generation and loading, and a finished or loaded state
 * space unlocks checking and saving. The main window and two inner frames share one Model,
 * StateSpaceConstructor and ModelChecker. FormulaeGUI keeps the formula table and runs checks on a
 * worker thread, and UnconnectedTransitionsGUI writes the user's choices back into the model's
 * transition registers. Log lines go to a read-only text area with a time and date prefix.
 */
package fi.dalviria.pe.movida.test;

import fi.dalviria.pe.movida.Help;
import fi.dalviria.pe.movida.analysis.State;
import fi.dalviria.pe.movida.analysis.StateSpace;
import fi.dalviria.pe.movida.analysis.modelchecking.CTLFormula;
import fi.dalviria.pe.movida.analysis.modelchecking.ComputationMode;
import fi.dalviria.pe.movida.analysis.modelchecking.Model;
import fi.dalviria.pe.movida.analysis.modelchecking.ModelChecker;
import fi.dalviria.pe.movida.analysis.modelchecking.StateSpaceConstructor;
import fi.dalviria.pe.movida.analysis.modelchecking.TransitionRegister;
import fi.dalviria.pe.movida.analysis.modelchecking.UnconnectednessType;
import fi.dalviria.pe.movida.nces.NCES;
import fi.dalviria.pe.movida.sesa.RGParser;
import fi.dalviria.pe.movida.util.FileFilter;
import fi.dalviria.pe.movida.util.Pair;
import fi.dalviria.pe.movida.util.TaskMonitor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * The window registers itself as the ActionListener of every menu item it creates, so
 * actionPerformed tells the items apart by comparing the event source with the stored item fields.
 */
public class MC_GUI extends JFrame implements ActionListener {

  /**
   * Appended by println to every log line, and written after each formula when formulas are saved
   * to a file.
   */
  public final String newline = "\n";
  /**
   * Relative file URL with backslash separators, handed to a new Help frame each time the help
   * item is chosen.
   */
  public final String HELP_URL = "file:.\\help\\modelchecking\\index.html";
  
  /**
   * The models that will subjected to model checking.
   */
  private Model model;
  /**
   * Receives its state space either from a finished generation or from a loaded ARC file, and is
   * reset when a new TNCES is loaded or a new generation starts.
   */
  private ModelChecker modelChecker;
  
  /**
   * Generates the state spaces. 
   */
  public StateSpaceConstructor stateSpaceConstructor;
  /**
   * State space that is used as a reference point in state space comparisons.
   */
  public StateSpace referenceSpace;

  /**
   * Replaced by a new Help frame on every click of the help item, so it refers only to the most
   * recent one.
   */
  public Help help;
  
  /**
   * Formulas that the user wants to check are listed in this GUI component.
   */
  private FormulaeGUI formulaGUI = new FormulaeGUI();

  /**
   * Unconnected transitions are show and configured in this GUI component.
   */
  private UnconnectedTransitionsGUI unconnectedGUI;
 
  /**
   * Monitors the tasks of the state space construction and model checking 
   * so that the information of these processes can be passed on to the 
   * user.
   */
  private TaskMonitor constructorMonitor, checkerMonitor;
  
  /**
   * FMItem1 is "Load TNCES" and FMItem2 is "Exit"; both are enabled from the start.
   */
  private JMenuItem FMItem1, FMItem2;
  /**
   * Opens the unconnected-inputs frame; disabled until loadTNCES succeeds, because the table is
   * filled from the loaded model.
   */
  private JMenuItem showMItem;
  /**
   * Mutually exclusive through one ButtonGroup, disabled until a TNCES is loaded, and each click
   * sets the constructor's computation mode for the next generation.
   */
  private JRadioButtonMenuItem interleavingRB, maximalRB;
  /**
   * Generate and Load are enabled by a successful TNCES load; Save and Check are enabled only once
   * a complete state space exists.
   */
  private JMenuItem generateMItem, saveSpaceMItem, loadSpaceMItem, 
                    checkCTLMItem;
  /**
   * The only menu item besides File's items that is enabled from the start.
   */
  private JMenuItem helpMItem;
  
  /**
   * Compare is enabled only when a reference space is loaded while checking is enabled, i.e. while
   * a usable current state space exists.
   */
  private JMenuItem loadReferenceMI, compareWithReferenceMI;
  
  /**
   * Read-only log written only through print and println.
   */
  private JTextArea textArea;
  private JScrollPane scrollPane;
  /**
   * fileChooser filters xml/fbt model files; spaceFileChooser filters arc files and is used only
   * for saving, because loadARCFile builds its own chooser.
   */
  private JFileChooser fileChooser, spaceFileChooser;
  
  /**
   * Information about the result of checking a certain formula (i.e.,
   * a TRUE/FALSE value, or all formulas that haven't been checked yet).
   */
  enum CheckStatus {
    /**
     * NOT_CHECKED renders as an empty string, so rows without a result show a blank Result cell.
     */
    TRUE("true"), FALSE("false"), NOT_CHECKED("");
    private String str;
    
    /**
     * The label is fixed per constant and returned by toString for display in the table.
     */
    private CheckStatus(String str) {
      this.str = str;
    }

    /**
     * The JTable shows this text in the Result column, because its default renderer displays a
     * non-Boolean cell value through toString.
     */
    @Override
    public String toString() {
      return str;
    }
  };
  
  /**
   * This boolean value tells if the GUI is running as a stand-alone program
   * or as a part of another application.
   */
  private boolean standAloneProgram = true;
  
  
  /** Creates a new instance of MC_GUI. 
   *  This GUI is by default the 'main' GUI program. 
   **/ 
  public MC_GUI() {
    // Passing true makes closing the window or choosing Exit end the JVM.
    this(true);
  }
  
  /** Creates a new instance of MC_GUI.
   * @param standAloneProgram <code> true </code> if the GUI is started as
   * a stand-alone program (i.e., only Model Checking GUI is started). 
   */
  public MC_GUI(boolean standAloneProgram) {
    // Has to be set before initializeComponents, which reads it to choose the close operation.
    this.standAloneProgram = standAloneProgram;
    // The constructor is built on this same Model instance, so a later loadNces on the model is
    // visible to state space generation.
    this.model = new Model();
    this.stateSpaceConstructor = new StateSpaceConstructor(model);
    this.modelChecker = new ModelChecker();
    // The inner frames are created during this call and stay hidden until the user opens them.
    initializeComponents();
    // Sizes the frame to its preferred size, which the 40x80 text area mostly determines.
    pack();
  }

  private void initializeComponents() {
    setLayout(new BorderLayout());
    
    String title = "MOVIDA model checker";
    // The vertical scroll bar is always shown; the horizontal one appears only when a line is
    // wider than the view.
    int scrollBarPolVer = JScrollPane.VERTICAL_SCROLLBAR_ALWAYS;
    int scrollBarPolHor = JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED;
    FileFilter xmlFBTFilter = new FileFilter();
    FileFilter spaceFilter = new FileFilter();
    
    setTitle(title);
    setJMenuBar(createMenuBar());
   
    // 40 rows by 80 columns; not editable, so the user cannot change the log.
    textArea = new JTextArea(40, 80);
    textArea.setEditable(false);
    scrollPane = new JScrollPane(textArea, scrollBarPolVer, 
                                 scrollBarPolHor);
    add(scrollPane, BorderLayout.CENTER);
    
    fileChooser = new JFileChooser();
    // One filter accepts both extensions, so xml and fbt model files show in the same list.
    xmlFBTFilter.addExtension("xml");
    xmlFBTFilter.addExtension("fbt");        
    fileChooser.setFileFilter(xmlFBTFilter);
    
    // Used only by saveStateSpace; loading ARC files goes through a separate chooser in
    // loadARCFile.
    spaceFileChooser = new JFileChooser();
    spaceFilter.addExtension("arc");    
    spaceFileChooser.setFileFilter(spaceFilter);    
    
    // Created once and reused; setRegistry refills its table after each successful TNCES load.
    unconnectedGUI = new UnconnectedTransitionsGUI();
    
    // Stand-alone mode ends the process on close; embedded mode disposes only this frame and
    // leaves the host application running.
    if (standAloneProgram)
      setDefaultCloseOperation(EXIT_ON_CLOSE);
    else
      setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
  }
  
  /**
   * Builds five menus (File, Configure Model, State Space, Model Checking, Help); every item that
   * needs a loaded model or a state space starts disabled.
   */
  private JMenuBar createMenuBar() {  
    JMenuBar menubar = new JMenuBar();
    // Reused for each top-level menu in turn; the indentation below mirrors the menu nesting.
    JMenu FM;

    FM = new JMenu("File");
    menubar.add(FM);
    FMItem1 = new JMenuItem("Load TNCES");
    FMItem1.addActionListener(this);
    FMItem2 = new JMenuItem("Exit");
    FMItem2.addActionListener(this);
    FM.add(FMItem1);
    FM.addSeparator();
    FM.add(FMItem2);
    
    FM = new JMenu("Configure Model");
      
      JMenu subMenu, subsubMenu;      
      subMenu = new JMenu("TNCES");
        subsubMenu = new JMenu("Unconnected Inputs");
          showMItem = new JMenuItem("Show");
          // Stays disabled until a TNCES is loaded, because the unconnected-transition table is
          // empty before then.
          showMItem.setEnabled(false);
          subsubMenu.add(showMItem);
          showMItem.addActionListener(this);
        
        subMenu.add(subsubMenu);      

      FM.add(subMenu);
        
    menubar.add(FM);
    
    FM = new JMenu("State Space");
      
      subMenu = new JMenu("Configure");
        // The group keeps exactly one of the two semantics selected.
        ButtonGroup optionsBG = new ButtonGroup();
        interleavingRB = new JRadioButtonMenuItem ("Interleaving semantics");
        interleavingRB.addActionListener(this);
        interleavingRB.setEnabled(false);
        maximalRB = new JRadioButtonMenuItem ("Max step semantics");
        maximalRB.addActionListener(this);
        // Max step starts selected, but no setComputationMode call is made here, so the
        // constructor's own initial mode applies until the user clicks one of the buttons.
        maximalRB.setSelected(true);
        maximalRB.setEnabled(false);
        optionsBG.add(interleavingRB);
        optionsBG.add(maximalRB);
        subMenu.add(interleavingRB);
        subMenu.add(maximalRB);
      
      FM.add(subMenu);
      FM.addSeparator();
      
      generateMItem = new JMenuItem("Generate State Space");
      generateMItem.setEnabled(false);
      generateMItem.addActionListener(this);
      FM.add(generateMItem);
      saveSpaceMItem = new JMenuItem("Save State Space");
      saveSpaceMItem.setEnabled(false);
      saveSpaceMItem.addActionListener(this);      
      FM.add(saveSpaceMItem);
      loadSpaceMItem = new JMenuItem("Load State Space");
      loadSpaceMItem.setEnabled(false);
      loadSpaceMItem.addActionListener(this);
      FM.add(loadSpaceMItem);
      
      FM.addSeparator();
      
      // Reference loading needs a loaded TNCES, because loadARCFile rebuilds markings from the
      // model's NCES.
      loadReferenceMI = new JMenuItem("Load Reference State Space");
      loadReferenceMI.addActionListener(this);
      loadReferenceMI.setEnabled(false);
      FM.add(loadReferenceMI);
      // Enabled only from loadReferenceSpace, and disabled again by each new TNCES load or
      // completed generation.
      compareWithReferenceMI = new JMenuItem("Compare State Spaces");
      compareWithReferenceMI.addActionListener(this);
      compareWithReferenceMI.setEnabled(false);
      FM.add(compareWithReferenceMI);
      
    menubar.add(FM);
    
    FM = new JMenu("Model Checking");
      // Enabled only after a complete state space has been handed to the model checker.
      checkCTLMItem = new JMenuItem("Check CTL Formulae...");
      checkCTLMItem.setEnabled(false);
      checkCTLMItem.addActionListener(this);
      FM.add(checkCTLMItem);
      
    menubar.add(FM);
    
    FM = new JMenu("Help");
      // Always enabled; each click opens a new Help frame.
      helpMItem = new JMenuItem("Content Help");
      helpMItem.addActionListener(this);
      FM.add(helpMItem);
		
		menubar.add(FM);    
        
    return menubar;
  }

  
  //------------------------ ACTION LISTENERS  -------------------------------
  
  public void actionPerformed(ActionEvent e) {
    // Identity comparisons in an else-if chain, so each event runs at most one branch; events from
    // any other source are ignored.
    Object source = e.getSource();

    if (source == FMItem1) {
      loadTNCES();
    } else
    if (source == FMItem2) {
      // Exit goes through closeMMCGUI, so it follows the same stand-alone/embedded rule as closing
      // the window.
      closeMMCGUI();
    } else
    if (source == showMItem) {
      // Only shows the frame; its table was filled by setRegistry during the last TNCES load or
      // Apply.
      unconnectedGUI.setVisible(true);
    } else
    if (source == interleavingRB) {
      // The mode affects only the next computeStateSpace call; an existing state space is not
      // recomputed.
      stateSpaceConstructor.setComputationMode(ComputationMode.INTERLEAVING);    
    } else
    if (source == maximalRB) {
      stateSpaceConstructor.setComputationMode(ComputationMode.MAXIMAL);
    } else
    if (source == generateMItem) {
      createStateSpace();
    } else
    if (source == saveSpaceMItem) {
      saveStateSpace();        
    } else
    if (source == loadSpaceMItem) {
      loadStateSpace();
    } else 
    if (source == loadReferenceMI) {
      loadReferenceSpace();        
    } else 
    if (source == compareWithReferenceMI) {
      compareStateSpaces();
    } else 
    if (source == checkCTLMItem) {
      showFormulaGUI();
    } else 

    if (source == helpMItem) {
			// A fresh Help frame is created on every click.
			help = new Help( this, HELP_URL );
			help.setSize( 600, 400 );
			help.setVisible( true );
    }    
  }  
  
  /** 
   * Closes the GUI. 
   */
  public void closeMMCGUI() {
    // Stand-alone mode ends the whole JVM; embedded mode disposes only this window.
    if (standAloneProgram)
      System.exit(0);
    else
      dispose();
  }
  
  /**
   * Called from main on the event dispatch thread after construction.
   */
  public void showGUI() {
    setVisible(true);
  }
  
  /**
   * On a successful load, enables the generation items, refreshes the unconnected table and clears
   * all results of the previous model; on failure, menu states stay as they were.
   */
  private void loadTNCES() {
    int returnVal = fileChooser.showOpenDialog(this);

    if (returnVal == JFileChooser.APPROVE_OPTION) {
      File file = fileChooser.getSelectedFile();
      String fileName = file.getName();
      String absPath = file.getPath();
      // Strips the file name from the end of the path and keeps the trailing separator; for
      // example, path "/m/a.xml" with name "a.xml" gives "/m/".
      String directory = absPath.substring(0, absPath.length() - fileName.length());
      
      // loadNces receives the bare file name and its directory separately.
      if (model.loadNces(fileName, directory) == false) {
        println("Error in loading TNCES.");
      } else {
        println("Successfully loaded TNCES.");
        // setRegistry must run after the load so that it reads the new model's transition
        // registers.
        showMItem.setEnabled(true);
        unconnectedGUI.setRegistry();
        
        // Set the state space construction menu items to correct enableness.
        generateMItem.setEnabled(true);
        loadSpaceMItem.setEnabled(true);
        interleavingRB.setEnabled(true);
        maximalRB.setEnabled(true);
        
        // Checking stays disabled because the new model has no state space yet.
        checkCTLMItem.setEnabled(false);
        
        /*
         * Some (but not all) of the previous results should be taken away:
         *    - the previous graph (if any)
         *    - the formula checking results
         */
        stateSpaceConstructor.reset();
        // The constructor was reset just above; both are cleared so that no space or result from
        // the previous model is used.
        modelChecker.reset();
        // The formula rows survive a model change; only their results are cleared, and the frame
        // is hidden.
        formulaGUI.setVisible(false);
        formulaGUI.eraseResults();
        
        // Repeats the disabling a few lines above, so checking stays off until a new state space
        // exists.
        checkCTLMItem.setEnabled(false);
        
        // A reference space can be loaded as soon as a model exists, but comparing also needs a
        // current space, so Compare is disabled.
        loadReferenceMI.setEnabled(true);
        compareWithReferenceMI.setEnabled(false);        
      }

    } else {
      // Cancelling the chooser changes nothing except this log line.
      println("Open command cancelled.");
    }  
  }
  
  /**
   * Computes the state space for the loaded TNCES.
   */
  private void createStateSpace() {
    // Results from the previous state space are cleared first, because they would not describe the
    // space about to be built.
    formulaGUI.setVisible(false);
    formulaGUI.eraseResults();
    modelChecker.reset();
    checkCTLMItem.setEnabled(false);
    
    // Save and Generate are turned off while the worker thread runs, so a second generation cannot
    // start at the same time; Generate is turned back on when computeStateSpace returns.
    saveSpaceMItem.setEnabled(false);
    generateMItem.setEnabled(false);
    // A new monitor each run reports the progress of this constructor to the user.
    constructorMonitor = new TaskMonitor(this, stateSpaceConstructor);

    // Generation runs on a separate thread so the window stays responsive during long
    // computations.
    Runnable runner = new Runnable() {
      public void run() {
        // An interrupted constructor resumes from the states it already has, and the message
        // reports that count.
        if (stateSpaceConstructor.isInterrupted()) {
          println("Continuing state space generation from state " + 
                  stateSpaceConstructor.getNoStates() + ".");
        } else {
          println("Computing state space...");
        }
        
        // The monitor runs exactly as long as computeStateSpace blocks this worker thread.
        constructorMonitor.start();
        stateSpaceConstructor.computeStateSpace();
        constructorMonitor.stop();
        generateMItem.setEnabled(true);
        
        // Only a completed run passes its space to the model checker and enables checking and
        // saving; a stopped run leaves them disabled and can be continued with Generate.
        if (stateSpaceConstructor.isInterrupted() == false) {
          println("State space computed: " + stateSpaceConstructor.getNoStates() + 
                  " states.");
          
          checkCTLMItem.setEnabled(true);
          saveSpaceMItem.setEnabled(true);            
          loadReferenceMI.setEnabled(true);            
          // Disabled even if a reference was loaded earlier, so the user must load the reference
          // again before comparing against the new space.
          compareWithReferenceMI.setEnabled(false);
          modelChecker.setStateSpace(stateSpaceConstructor.getStateSpace());
        } else {
          
          println("State space computation was stopped at state " +
                  stateSpaceConstructor.getNoStates() + ".");
        }
      }
    };
    
    (new Thread(runner)).start();
  }

  /**
   * Writes the text from the constructor's writeStateSpace to the chosen file as is; unlike
   * formula saving, no extension is appended.
   */
  private void saveStateSpace() {
    int returnVal = spaceFileChooser.showSaveDialog(this);
    
    if(returnVal == JFileChooser.APPROVE_OPTION){
      File file = spaceFileChooser.getSelectedFile();
      
      try {        
        // Opening the writer truncates or creates the file before the content is built.
        FileWriter writer = new FileWriter(file);
        String content = stateSpaceConstructor.writeStateSpace();
        // These progress messages go to standard output; only the final outcome is shown in the
        // window log.
        System.out.println("Beginning to write to file...");
        writer.write(content);
        System.out.println("Writing finished.");
        writer.close();
        println("Wrote state space to file " + file.getName() + ".");
        
      } catch (IOException ex) {
        // Any IOException, from opening or from writing, ends in this single log message.
        println("State space saving failed.");
      }
      
    } else {
      println("State space saving command cancelled.");      
    }
  }

  /**
   * A null result means the user cancelled, and then nothing changes; otherwise the constructor
   * and the checker share the loaded instance, so Save writes the space that is being checked.
   */
  private void loadStateSpace() {
    StateSpace newSpace = loadARCFile();
    if (newSpace != null) {
      // The constructor holds the loaded space too, so a later Save or Compare uses it.
      stateSpaceConstructor.setStateSpace(newSpace);
      modelChecker.setStateSpace(newSpace);
      checkCTLMItem.setEnabled(true);
      saveSpaceMItem.setEnabled(true);      
      loadReferenceMI.setEnabled(true);      
    }
  }

  /**
   * Public entry point for a host application; unlike loadStateSpace, it does not touch any menu
   * items.
   */
  public void setStateSpace(StateSpace newSpace) {
    stateSpaceConstructor.setStateSpace(newSpace);
    modelChecker.setStateSpace(newSpace);
  }
  
  /**
   * Compare becomes enabled only if checking is already enabled, which means a current space
   * exists; loading a reference first leaves Compare disabled until the next load of a reference.
   */
  private void loadReferenceSpace() {
    StateSpace newSpace = loadARCFile();
    if (newSpace != null) {
      referenceSpace = newSpace;
      compareWithReferenceMI.setEnabled(checkCTLMItem.isEnabled());
    }
  }

  /**
   * Parses an ARC file into a StateSpace and then rebuilds its incidence matrix, markings and
   * state info against the current model; returns null only when the user cancels the dialog.
   */
  private StateSpace loadARCFile() {
    // The local name shadows the Model field and holds its NCES, which the restore steps below
    // need.
    NCES model = this.model.getNCES();
    StateSpace newSpace = null;
    // A new chooser with an "arc" filter is built on each call, so this dialog does not remember
    // the last directory the way the field choosers do.
    JFileChooser fileChooser = new JFileChooser();
    FileFilter arcFilter = new FileFilter();
    arcFilter.addExtension("arc");
    arcFilter.setDescription("arc");
    fileChooser.setFileFilter(arcFilter);
    
    // Modal; the whole parse and restore below then runs on the calling thread.
    int returnVal = fileChooser.showOpenDialog(this);
    if (returnVal == JFileChooser.APPROVE_OPTION) {
      File file = fileChooser.getSelectedFile();
      String fileName =  file.getPath();
      
      /* LOAD THE STATE SPACE */
      RGParser parser = new RGParser();
      println("Starting to load a state space from an ARC file.");
      // One monitor follows the parser during parsing, and a second one follows the state space
      // during the restore steps.
      TaskMonitor sspMonitor = new TaskMonitor(this, parser);
      sspMonitor.start();
      // The same path is passed for both arguments.
      parser.parseARCFile(fileName, fileName);
      sspMonitor.stop();
      
      /* RESTORE THE STATE SPACE */
      newSpace = parser.getStateSpace();
      // Restoration must follow parsing, because it needs the parsed space object.
      TaskMonitor sMonitor = new TaskMonitor(this, newSpace);
      sMonitor.start();

      /* INITIALIZE INCIDENCE MATRIX */
      newSpace.initializeIncidenceMatrix(model);

      /* COMPUTE ALL MARKINGS */
      newSpace.computeAllMarkings(model);
      
      /* FILL IN THE INFO DATA */
      newSpace.completeInfoInStates();
      
      /* Complete also the marking info */
      println("Setting the markings in the loaded state space.");
      // computeAllMarkings runs again here, right before each marking's completeInfo call.
      newSpace.computeAllMarkings(model);
      // The loop starts at index 1, so the state at index 0 gets no completeInfo call here.
      for (int i = 1; i < newSpace.getNumberOfStates(); i++) {
        newSpace.getState(i).getMarking().completeInfo();
      }
      sMonitor.stop();      
            
      // The state count is read after all restore steps have finished.
      println("The state space was loaded from file (" + 
              newSpace.getStates().size() + " states).");
      
    } else {
      println("State space loading cancelled.");
    }
        
    // Null only when the chooser was cancelled.
    return newSpace;    
  }
  
  /**
   * Logs whether the constructor's space equals the reference and then, separately, whether either
   * space contains two equal states; it is reachable only when both spaces exist.
   */
  private void compareStateSpaces() {
    println("Comparing state spaces.");
    StateSpace constructedSpace = stateSpaceConstructor.getStateSpace();
    // Equality is whatever StateSpace.equals defines, called with the reference as the argument.
    boolean equals = constructedSpace.equals(referenceSpace);
    String text = "";
    if (equals)
      text = "State spaces are equal.";
    else
      text = "State spaces are not equal.";
    println(text);

    Vector<State> constructedStates = constructedSpace.getStates();
    Vector<State> referenceStates = referenceSpace.getStates();

    // Runs whatever the equality result was, so a duplicate inside either space is reported as
    // well.
    if (! checkStateUniqueness(constructedStates)) {
      println("Error: constructed contains equal states.");
    }
    if (! checkStateUniqueness(referenceStates)) {
      println("Error: reference contains equal states.");      
    }
  }

  /**
   * Returns false as soon as some state has an equal state later in the vector; for [A, B, A],
   * index 0 finds A again at index 2 and returns false. Empty and one-element vectors return true,
   * and the work grows quadratically with the number of states.
   */
  private boolean checkStateUniqueness(Vector<State> states) {
    boolean isUnique = true;    
    for (int i=0; i < states.size(); i++) {
      State curr = states.get(i);
      // The last element has nothing after it, so it is skipped.
      if (i < states.size() - 1) {
        // indexOf with a start position compares by equals, beginning at i+1.
        int index = states.indexOf(curr, i+1);
        if (index != -1) {
          isUnique = false;
          break;
        }     
      }    
    }
    
    return isUnique;
  }
  
  /**
   * Builds a two-part report: the 1-based numbers of the transitions flagged in the model's
   * unconnected array, then the name and type of each module in getUnconnectedModules.
   */
  private void listUnconnected() {
    Vector modIDs = model.getUnconnectedModules();
    boolean[] unconnected = model.getUnconnected();
    String textMsg; 
    int numUncon = 0;
    textMsg = "The following transitions have unconnected inputs:\n";
    // Index i is printed as t(i+1), so unconnected[0] appears as "t1".
    for (int i=0; i<unconnected.length; i++) {      
      if (unconnected[i]) {
        textMsg += "t" + (i+1) + " ";
        numUncon++;
      }
      // A line break is added whenever the running count is a positive multiple of 20.
      if (numUncon > 0 && numUncon % 20 == 0)
        textMsg += "\n";
    }    
    
    textMsg += "\n\n";
    textMsg += "Below is a list which contains the names and types of " + 
               " 'unconnected' modules:\n";
    
    // Each entry is a Pair whose first part is printed as the module name and whose second part as
    // the module type.
    Pair currPair;
    for (int i=0; i < modIDs.size(); i++) {
      currPair = (Pair) modIDs.get(i);
      
      textMsg += "Module name: " + currPair.getFirst() + ", " + 
                 "Module type: " + currPair.getSecond() + "\n";      
    }
    
    // The whole report becomes one log entry with a single timestamp.
    println(textMsg);
  }
  
  //------------------------- TEXT OUTPUT METHODS ----------------------------
  
  public void print(String text) {
    // Appends without a timestamp or newline; println adds both.
    textArea.append(text);
  }

  /**
   * All window log messages come through here, including those written from worker threads and
   * from the inner frames.
   */
  public void println(String text) {
    print(getDateString() + text + newline);
  }
  
  /**
   * Builds a "[HH:MM:SS, DD.MM.YYYY]: " prefix from the current local time; the year is not
   * padded.
   */
  private String getDateString() {
    String str = "";
    Calendar calendar = Calendar.getInstance();
    
    // Calendar months run from 0, hence the +1; March is 2 and prints as "03".
    str = "[" + atLeast2Digits(calendar.get(Calendar.HOUR_OF_DAY)) + ":" +
          atLeast2Digits(calendar.get(Calendar.MINUTE)) + ":" +
          atLeast2Digits(calendar.get(Calendar.SECOND)) + ", " +
          atLeast2Digits(calendar.get(Calendar.DAY_OF_MONTH)) + "." +
          atLeast2Digits(calendar.get(Calendar.MONTH) + 1) + "." +
          calendar.get(Calendar.YEAR) + "]: ";
    
    return str;
  }
  
  /**
   * Pads values below 10 with a leading zero; 7 gives "07" and 12 gives "12".
   */
  private String atLeast2Digits(int i) {
    String str = "";
    // Concatenating the int 0 onto the string appends the character "0".
    if (i < 10)
      str += 0;
    str += i;
    
    return str;
  }
  
  /**
   * Greedy word wrap at about 80 characters: words are split on single whitespace characters and
   * packed onto lines, each followed by a space. For example, with 78 characters buffered, a
   * 5-character word would make 83, so the buffer is flushed and the word starts the next line.
   */
  public static String reformatToFit(String text) {
    
    // Runs of whitespace yield empty parts, and each of those adds one extra space to the output.
    String[] parts = text.split("\\s");
    String textPart = "";
    String tempText = "";
    String returnText = "";
    
    for (String s : parts) {
      // The length includes the trailing space after each word.
      int currLength = tempText.length();
      // The currLength > 0 guard lets a single word longer than 80 characters sit on its own line
      // unbroken.
      if (currLength > 0 && 
          currLength + s.length() > 80) {
        
        textPart += tempText + "\n";
        tempText = s + " ";
      } else {
        tempText += s + " ";
      }     
    }
            
    // The last partial line is appended without a newline.
    returnText = textPart + tempText;    
    return returnText;
  }
  
  /**
   * Only shows the frame; the table keeps its rows between openings.
   */
  public void showFormulaGUI() {
    formulaGUI.setVisible(true);    
  }

  /**
   * This method is used to run the model checking program as a stand-alone 
   * program.
   * @param args 
   */
  public static void main(final String[] args) {
    
    // The frame is built and shown on the event dispatch thread.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        MC_GUI gui = new MC_GUI();
        gui.showGUI();
      }
    });
  }

  
// ========================= INNER CLASS on FormulaGUI =======================  
  
  class FormulaeGUI extends JFrame implements ActionListener {
    // Variables for the ActionEvents that the user makes.
    private JMenuItem loadMItem, saveMItem, closeMItem;
    /**
     * Select and unselect set the Check column on every row; delete removes every row that is
     * ticked.
     */
    private JMenuItem selectMItem, unselectMItem, deleteMItem;
    /**
     * Shared with PopupListener, which finds the clicked row, and with TableButtonListener, which
     * handles the counterexample column.
     */
    private JTable formulaTable;

    /**
     * Class that specifies the data structure of the JTable that is used 
     * to show all the CTL formulas to the user as well as the result of 
     * checking these formulas.
     */
    class MyTableModel extends AbstractTableModel {
      /**
       * Column order matches the row layout below; index 3 is the counterexample button column.
       */
      private String[] columnNames = {"Formula", "Check", 
                                      "Result", "Counter Ex."};
      /**
       * Each row is made up of four columns:
       *    Object[0] = formula string;
       *    Object[1] = Boolean value if formula is selected for checking;
       *    Object[2] = result of model checking;
       *    Object[3] = The "Counter Ex." button if the formula does not
       * check out for the loaded TNCES.
       */
      private Vector<Object[]> rows = new Vector<Object[]>();

      /**
       * Fixed at four, one per column name.
       */
      public int getColumnCount() {
        return columnNames.length;
      }

      public int getRowCount() {
        return rows.size();
      }

      @Override
      public String getColumnName(int col) {
        return columnNames[col];
      }

      /**
       * Returns the stored object itself, so column 3 yields the JButton and not text.
       */
      public Object getValueAt(int row, int col) {
        return rows.get(row)[col];
      }

      // The following method is needed to display a button in 
      // the 'Counter ex.' column

      @Override
      public Class getColumnClass(int col) {
        // Columns 0–2 take their class from row 0, so JTable renders the Boolean column as
        // checkboxes; column 3 is fixed to JButton so the ButtonRenderer registered for
        // JButton.class paints it.
        Class cl;

        // This relies on every row holding the same types per column, which makeNewTuple provides:
        // String, Boolean, CheckStatus, JButton.
        if (col != 3)
          cl = getValueAt(0, col).getClass();
        else
          cl = JButton.class;

        return cl;
      }

      @Override
      public boolean isCellEditable(int row, int col){
        // Only the Check column is editable; the formula text changes only when
        // initiateModelChecking writes back a corrected formula.
        if (col == 1)
          return true;
        else
          return false;
      }

      @Override
      public void setValueAt(Object value, int row, int col) {
        // Writes into the row array in place and fires an update so the cell repaints.
        rows.get(row)[col] = value;
        fireTableCellUpdated(row, col);
      }

      /**
       * The insert notice names the range from 0 to the new row count and not just the new row.
       */
      public void addRow(Object[] row) {
        rows.add(row);
        // myTableModel refers to this same instance, because the outer frame creates it once.
        fireTableRowsInserted(0, myTableModel.getRowCount());
      }

      /**
       * Vector.remove shifts every later row up by one, so the caller must not reuse larger
       * indices afterwards.
       */
      public void removeRow(int index) {
        rows.remove(index);
        // The delete notice names the range from 0 to the removed index.
        fireTableRowsDeleted(0, index);
      }

      public Object[] getRow(int index) {
        // Returns null for an index past the last row
        Object[] tuple = null;
        // Only the upper bound is checked here; a negative index goes straight to Vector.get.
        if (index < getRowCount())
          tuple = rows.get(index);

        return tuple;
      }
    }

    /**
     * Builds a new context menu on every popup trigger, bound to the row under the pointer.
     */
    class PopupListener extends MouseAdapter {
      /**
       * Overwritten on every trigger, so a menu passed to the one-argument constructor is never
       * shown.
       */
      private JPopupMenu popup;

      PopupListener() {
      }
      PopupListener(JPopupMenu popup) {
        this.popup = popup;
      }

      /**
       * Both press and release are checked, because platforms differ in which of the two events is
       * the popup trigger.
       */
      @Override
      public void mousePressed(MouseEvent e) {
        checkIfTrigger(e);
      }
      @Override
      public void mouseReleased(MouseEvent e) {
        checkIfTrigger(e);
      }
      /**
       * The menu's actions capture the clicked row index when the menu is built.
       */
      private void checkIfTrigger(MouseEvent e) {
        if (e.isPopupTrigger()) {
          popup = new JPopupMenu();

          // Figure out which formula row is where the user
          // pressed the mouse button
          final int curRow = formulaTable.rowAtPoint(e.getPoint());

          // Insert menu items for the PopUpMenu here.
          // All alternatives will be made into ActionListeners
          PUMItem1 = new JMenuItem("Check");
          // Wraps the single row in a vector and sends it down the same path as the Check button.
          PUMItem1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              // We need to make a selection Vector
              Vector<Integer> v = new Vector<Integer>();
              // curRow is the row under the pointer when the menu opened, not the table's current
              // selection.
              v.add(new Integer(curRow));
              initiateModelChecking(v);
            }
          });
          popup.add(PUMItem1);
          popup.addSeparator();
          // Delete removes the clicked row at once, whether or not its Check box is ticked.
          PUMItem2 = new JMenuItem("Delete");
          PUMItem2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              // If rows were removed after the menu opened, this index can point at a different
              // row.
              myTableModel.removeRow(curRow);
            }
          });
          popup.add(PUMItem2);

          // And at the end show the menu!!!
          popup.show(e.getComponent(),
                     e.getX(), e.getY());
        }
      }
    }

    /**
     * One JButton instance paints every cell in column 3; it copies only the pressed and armed
     * state of the stored button, so enabled and disabled buttons look the same.
     */
    class ButtonRenderer extends JButton implements TableCellRenderer {
      public Component getTableCellRendererComponent(JTable table,
          Object value, boolean isSelected, boolean hasFocus, int row, int col) {

        // A cell without a button is drawn unpressed with the same "..." label.
        if (value != null && value instanceof JButton) {
          JButton btn = (JButton) value;
          setText("...");
          getModel().setPressed(btn.getModel().isPressed());
          getModel().setArmed(btn.getModel().isArmed());
        } else {
          setText("...");
          getModel().setPressed(false);
          getModel().setArmed(false);
        }
        return this;
      }
    }

    /**
     * This is a class intended for the buttons in the table cell.
     */
    class TableButtonListener extends MouseAdapter {

      /**
       * The table whose column 3 this listener watches.
       */
      private JTable table;
      /**
       * Model column that paintButton writes back to; the constructor receives 3.
       */
      private int column;
      /**
       * Row of the last press in the button column; mouseClicked reads it, so a click relies on
       * the press before it.
       */
      private int row;
      /**
       * View column of the last press, used with row to read the button for repainting.
       */
      private int tableColumn;
      /**
       * True between a press in the button column and the next release, so a release anywhere
       * restores the unpressed look.
       */
      private boolean paintOnRelease;

      TableButtonListener(JTable table, int column) {
        this.table = table;
        this.column = column;
      }

      /**
       * Single clicks in the button column open the counterexample dialog, but only for a row
       * whose button was enabled by a FALSE result.
       */
      @Override
      public void mouseClicked(MouseEvent e) {
        if (isButtonColumn(e)) {
          if (e.getClickCount() == 1) {            
            // The formula is re-parsed from the row text, which initiateModelChecking may have
            // replaced with a corrected version.
            String formulaString = table.getValueAt(row, 0).toString();
            JButton btnFromTable = (JButton)table.getValueAt(row, 3);
            // Buttons start disabled in makeNewTuple and are enabled only in checkFormulaRows
            // after a FALSE result.
            if (btnFromTable.isEnabled()) {
              // show counter example dialog if the button is enabled                            
              CTLFormula formula = CTLFormula.parseFormula(formulaString);                            
              // The checker returns the counterexample as text; an empty string means there is
              // none.
              String counterEx = modelChecker.writeCounterExample(formula);
              
              String msgText = "";
              
              // Long state lists are wrapped at about 80 characters so the dialog does not grow
              // too wide.
              if (counterEx.length() != 0) {
                msgText = reformatToFit("The counter example consists of states " +  
                                        counterEx + ".");
              } else  {
                 msgText = "This formula does not have a counter example.";
              }  
              // With a null parent, the dialog is placed without reference to the formula frame.
              JOptionPane.showMessageDialog(null, msgText);              
            }            
          }
        }
      }            
      /**
       * Records the pressed cell and shows the button as pressed until the release.
       */
      @Override
      public void mousePressed(MouseEvent e) {
        if (isButtonColumn(e)) {
          row = table.rowAtPoint(e.getPoint());
          tableColumn = table.columnAtPoint(e.getPoint());
          paintButton(true);
          paintOnRelease = true;
        }
      }
      @Override
      public void mouseReleased(MouseEvent e) {
        // The flag makes sure only a press in the button column leads to an unpress on release.
        if (paintOnRelease)
          paintButton(false);
        paintOnRelease = false;
      }
      /**
       * True only when the view column under the pointer is model column 3 and its view index is
       * also 3. If the user drags the column to view position 1, vColIndex is 1 and mColIndex is
       * 3, so no click is handled.
       */
      private boolean isButtonColumn(MouseEvent e) {
        final int vColIndex = table.columnAtPoint(e.getPoint());
        final int mColIndex = table.convertColumnIndexToModel(vColIndex);
        // Both indices must agree, so moving the column turns the button handling off.
        return vColIndex == mColIndex && mColIndex == 3;
      }
      /**
       * Sets the stored button's pressed and armed state and writes it back, so
       * fireTableCellUpdated repaints the cell through the renderer.
       */
      private void paintButton(boolean pressed) {
        Object value = table.getValueAt(row, tableColumn);
        if (value != null && value instanceof JButton) {
          JButton btn = (JButton) value;
          btn.getModel().setPressed(pressed);
          btn.getModel().setArmed(pressed); 
          // The write goes to the model column passed to the constructor, while the read used the
          // pressed view column; they match only while the column has not been moved.
          table.setValueAt(btn, row, column);
        }
      }
    }
    
    /**
     * The contents of the table.
     */
    private MyTableModel myTableModel;
    /**
     * Holds a typed formula until Add; the text is not cleared after adding.
     */
    private JTextField textField;
    /**
     * All three are routed through this frame's actionPerformed.
     */
    private JButton addButton, checkButton, closeButton;
    /**
     * The one ".ctl" chooser serves both loading and saving, so both open in the last used
     * directory.
     */
    private JFileChooser CTLFileChooser;

    /**
     * Reassigned each time a popup menu is built.
     */
    private JMenuItem PUMItem1, PUMItem2;

    /**
     * The table model must exist before initializeComponents builds the JTable on it.
     */
    public FormulaeGUI() {
      this.myTableModel = new MyTableModel();
      textField = new JTextField(60);
      initializeComponents();
      // Hiding instead of disposing keeps the rows and results between openings.
      setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
      pack();
    }

    /**
     * The table is placed in the centre, and the south panel stacks a label row, the text field
     * with Add, a separator and the Check/Close buttons.
     */
    private void initializeComponents() {
      setJMenuBar(createMenuBar());
      setTitle("Formulae list");
      setLayout(new BorderLayout());

      formulaTable = new JTable(myTableModel);
      ButtonRenderer btnRenderer = new ButtonRenderer();
      // Registered for JButton.class, which getColumnClass returns for column 3.
      formulaTable.setDefaultRenderer(JButton.class, btnRenderer);
      // The no-argument constructor is used because each popup menu is built when it is triggered.
      formulaTable.addMouseListener(new PopupListener());
      // The column argument must match the button column in MyTableModel.
      formulaTable.addMouseListener(new TableButtonListener(formulaTable, 3));
      FileFilter xmlCTLFilter = new FileFilter();
      
      // The table is wrapped in a scroll pane with the same scroll bar policy as the main log.
      add(new JScrollPane(formulaTable, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
          JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED), BorderLayout.CENTER);
      JPanel panel1 = new JPanel();
      panel1.add(textField);
      addButton = new JButton("Add");
      addButton.addActionListener(this);
      panel1.add(addButton);
      JPanel panel2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
      panel2.add(new JLabel("Add new CTL formula:"));
      JPanel panel = new JPanel();
      panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
      panel.add(panel2);
      panel.add(panel1);
      panel2 = new JPanel();
      checkButton = new JButton("Check");
      checkButton.addActionListener(this);
      closeButton = new JButton("Close");
      closeButton.addActionListener(this);
      panel2.add(checkButton);
      panel2.add(closeButton);
      panel.add(new JSeparator());
      panel.add(panel2);

      // The stacked control panel sits under the table.
      add(panel, BorderLayout.SOUTH);

      // CTL formulas load / save dialog box
      CTLFileChooser = new JFileChooser();
      // Only files with the ctl extension are listed in the load and save dialogs.
      xmlCTLFilter.addExtension("ctl");
      CTLFileChooser.setFileFilter(xmlCTLFilter);
    }

    /**
     * File holds load, save and close; Edit holds select all, unselect all and delete selected.
     */
    private JMenuBar createMenuBar() {
      JMenuBar menubar = new JMenuBar();
      JMenu FM;

      FM = new JMenu("File");
      loadMItem = new JMenuItem("Load CTL formulae...");
      loadMItem.addActionListener(this);
      FM.add(loadMItem);
      saveMItem = new JMenuItem("Save CTL formulae...");
      saveMItem.addActionListener(this);
      FM.add(saveMItem);
      FM.addSeparator();
      closeMItem = new JMenuItem("Close");
      closeMItem.addActionListener(this);
      FM.add(closeMItem);
      menubar.add(FM);

      FM = new JMenu("Edit");
      selectMItem = new JMenuItem("Select all");
      selectMItem.addActionListener(this);
      FM.add(selectMItem);
      unselectMItem = new JMenuItem("Unselect all");
      unselectMItem.addActionListener(this);
      FM.add(unselectMItem);
      FM.addSeparator();
      deleteMItem = new JMenuItem("Delete selected");
      deleteMItem.addActionListener(this);
      FM.add(deleteMItem);
      menubar.add(FM);

      return menubar;
    }

    /**
     * New rows are unticked and NOT_CHECKED, with a disabled "..." button, so a counterexample
     * click does nothing until a FALSE result.
     */
    private Object[] makeNewTuple(String formula) {
      Object[] tuple = new Object[4];
      JButton btn = new JButton("...");
      // Each row owns its button; checkFormulaRows enables the one in a row whose check failed.
      btn.setEnabled(false);

      tuple[0] = formula;
      tuple[1] = new Boolean(false);
      tuple[2] = CheckStatus.NOT_CHECKED;
      tuple[3] = btn;

      return tuple;
    }

    // ----------------------- ACTION LISTENER(S) -----------------------------
    
    public void actionPerformed(ActionEvent e) {
      // Else-if chain on the event source; each event runs at most one action.
      Object o = e.getSource();

      // Closing only hides the frame, so the rows and their results are kept.
      if (o == closeMItem || o == closeButton) {
        this.setVisible(false);
      } else
      if (o == addButton) {
        getTypedFormula();
      } else
      if (o == loadMItem) {
        loadCTLFormulas();
      } else
      if (o == selectMItem) {
        setAllSelected(true);
      } else
      if (o == unselectMItem) {
        setAllSelected(false);
      } else
      if (o == deleteMItem) {
        deleteSelected();
      } else
      if (o == saveMItem) {
        saveCTLFormulas();
      } else
      if (o == checkButton) {
        checkSelectedRows();
      }
    }    
    
    /**
     * Goes through setValueAt, so each changed cell fires an update and repaints.
     */
    private void setAllSelected(boolean selected) {
      Boolean value;      
      
      for (int i = 0; i < myTableModel.getRowCount(); i ++) {
        value = new Boolean(selected);
        myTableModel.setValueAt(value, i, 1);        
      }  
    }
    
    /**
     * Gathers the ticked row indices in ascending order and removes them from the last one back,
     * so the earlier indices stay valid. With rows 1 and 3 ticked, row 3 goes first; removing row
     * 1 first would shift row 3 to index 2.
     */
    private void deleteSelected() {
      Boolean value;
      
      Vector<Integer> indices = new Vector<Integer>();
      for (int i = 0; i < myTableModel.getRowCount(); i ++) {
        // Column 1 always holds a Boolean, because makeNewTuple and the checkbox editor only store
        // Booleans there.
        value = (Boolean) myTableModel.getRow(i)[1];
        if (value)          
          indices.add(new Integer(i));
      }
      
      // Delete starting from the bottom
      while (! indices.isEmpty()) {
        // Removing the last collected index first leaves every smaller index pointing at its
        // original row.
        int index = indices.remove(indices.size()-1);
        myTableModel.removeRow(index);
      }
    }
    
    /**
     * Only a parse failure gives an error; text already in the table is accepted silently without
     * adding a second row.
     */
    private void getTypedFormula() {
      String formulaString = textField.getText();

      // addTableRow returns true for duplicates too, so no message is shown for them.
      boolean success = addTableRow(formulaString);
      if (!success)
        JOptionPane.showMessageDialog(this, "The formula is not well-formed.\nPlease correct the formula.\n");
    }

    /**
     * Reads one formula per line and appends each one that parses and is not yet in the table;
     * lines that fail to parse are skipped without a message.
     */
    private void loadCTLFormulas() {
      int returnVal = CTLFileChooser.showOpenDialog(this);
      if (returnVal == JFileChooser.APPROVE_OPTION) {
        File file = CTLFileChooser.getSelectedFile();

        try {
          BufferedReader in = new BufferedReader(new FileReader(file));
          // Rows are appended after the existing rows; the table is not cleared first.
          String formulaString = in.readLine();
          while (formulaString != null) {
            addTableRow(formulaString);
            formulaString = in.readLine();
          }
        } catch (IOException ex) {
        }
      }
    }
    
    /**
     * Returns false only when the text does not parse; a duplicate is not added and still returns
     * true.
     */
    private boolean addTableRow(String formulaString) {
      boolean success = true;
      CTLFormula formula = CTLFormula.parseFormula(formulaString);
      // parseFormula returns null for text that is not well-formed.
      if (formula == null) {
        success = false;
      } else {
      
      // The raw text is stored, not the parsed formula's toString, so equivalent formulas written
      // differently get separate rows.
      if (! tableContains(formulaString))
        myTableModel.addRow(makeNewTuple(formulaString));
      }
      
      return success;
    }
    
    /**
     * Exact, case-sensitive comparison against column 0; spacing differences count as different
     * formulas.
     */
    private boolean tableContains(String formulaString) {
      boolean contains = false;
      
      String str;      
      for (int i = 0; i < myTableModel.getRowCount(); i++) {
        str = (String) myTableModel.getRow(i)[0];
        // Stops at the first match.
        if (str.equals(formulaString)) {
          contains = true;
          break;
        }
      }
      
      return contains;
    }

    /**
     * Writes the column 0 text of every row, ticked or not, one per line in table order; the
     * result goes to the main window log.
     */
    private void saveCTLFormulas() {
      int returnVal = CTLFileChooser.showSaveDialog(this);
      String msg;
      if (returnVal == JFileChooser.APPROVE_OPTION) {
        File file = CTLFileChooser.getSelectedFile();        
        String path = file.getAbsolutePath();
      
        String ext = "";
        String fileName = file.getName();
       
        // ".ctl" is added only when the name has no dot; "props" becomes "props.ctl" while
        // "props.txt" stays as it is.
        if (! fileName.contains(".")) {
          path += ".ctl";
          file = new File(path);
        }
          
        try {          
          FileWriter writer = new FileWriter(file);
          for (int i = 0; i < myTableModel.getRowCount(); i++) {
            String formulaString = (String) myTableModel.getRow(i)[0];
            // Each line ends with the outer newline field.
            writer.write(formulaString + newline);
          }
          
          writer.close();
          msg = "CTL formulas saved to file " + file.getAbsolutePath() + ".";
        } catch (IOException ex) {
          msg = "An error occurred while saving: " + ex;
        }
        
        // Uses the main window's println, so the message goes to its log.
        println(msg);        
      }
    }
    
    /**
     * Collects the ticked rows in ascending order; with none ticked, checking still starts and the
     * worker has nothing to evaluate.
     */
    private void checkSelectedRows() {
      Boolean value;      
      Vector<Integer> indices = new Vector<Integer>();
      for (int i = 0; i < myTableModel.getRowCount(); i++) {
        value = (Boolean) myTableModel.getRow(i)[1];
        if (value)          
          indices.add(new Integer(i));
      }
      
      // The same path the popup's Check item uses for a single row.
      initiateModelChecking(indices);   
    }

    /**
     * Erases all previous results of model checking.
     */
    private void eraseResults() {
      // Only column 2 is reset, written straight into the row arrays without a change event; the
      // counterexample button keeps its enabled state.
      for (int i = 0; i < myTableModel.getRowCount(); i++) {
        myTableModel.getRow(i)[2] = CheckStatus.NOT_CHECKED;        
      }
    }
    
    /**
     * Re-parses each chosen row, has the user fix formulas the checker finds inconsistent with the
     * model, drops those the user rejects, and passes the rest to checkFormulaRows.
     */
    private void initiateModelChecking(Vector<Integer> checked) {
      Vector<CTLFormula> v = new Vector<CTLFormula>();
      Vector<Integer> formulaRows = new Vector<Integer>();      
      
      for (int index : checked) {
              
        // The stored text passed addTableRow's parse or was written back from a parsed formula.
        CTLFormula formula = 
          CTLFormula.parseFormula((String) myTableModel.getRow(index)[0]);        
        
        // If formula not consistent, prompt for corrections.
        if (! modelChecker.isConsistent(formula)) {
          // May return a replacement formula or null; null drops the row from this run.
          formula = promptForNewFormula(formula);
        }
        
        // If formula made to fit the dimensions of the TNCES, put it for
        // checking.
        if (formula != null) {          
          // Update the table with the (possibly) corrected formula string.
          myTableModel.setValueAt(formula.toString(), index, 0);

          // v and formulaRows grow in step, so the i-th result is written back to the i-th row
          // index; the row's column 0 was just set to formula.toString(), which can differ from
          // the original text.
          v.add(formula);
          formulaRows.add(index);          
        }
      }
      
      // Checking runs on a worker thread, so this method returns before any result is known.
      checkFormulaRows(v, formulaRows);
    }
    
    /**
     * Asks the user if he wants to prompt for correcting a certain
     * inconsistent formula. If the answer is yes, then the offered 
     * version of the formula is used, otherwise <b>null</b> is 
     * returned.
     * @param formula an inconsistent CTL formula.
     * @return the original formula made to fit the dimensions of
     *  TNCES, or <b>null</b> if the offered formula is rejected.
     */
    private CTLFormula promptForNewFormula(CTLFormula formula) {
      // Asks whether to correct the formula; on yes, loops edit dialogs until the text both parses
      // and is consistent with the model, or until the user cancels.
      Object[] options = {"Yes. Let me correct the formula.", 
                          "No. Ignore this formula."};
      int dialogAnswer;                            
      dialogAnswer = 
        JOptionPane.showOptionDialog(
                      this,
                      "Error: the formula " + formula.toString() + " is inconsistent." + 
                      " Would you like to correct it?" , 
                      "Inconsistent formula", 
                      JOptionPane.YES_NO_OPTION,
                      JOptionPane.QUESTION_MESSAGE,
                      null,
                      options, options[0]);
                
      // The "Yes" option is at index 0, which has the same value as OK_OPTION. Closing the dialog
      // or choosing "No" returns null, so the formula is left out of checking.
      if (dialogAnswer != JOptionPane.OK_OPTION) {
        // Choosing No or closing the dialog drops the formula.
        formula = null;
      } else {
        // The outer loop ends only when the checker accepts the parsed formula or the user
        // cancels.
        boolean inputDone = false;
        while (! inputDone) {
          // The edit box starts with the current formula text, which after a failed round is the
          // last parsed attempt.
          String fStr = formula.toString();
          String text = 
            JOptionPane.showInputDialog
            (this, "Correct the inconsistency errors in this formula", 
             fStr);
          
          // Cancelling the consistency dialog drops the formula.
          if (text == null) {
            formula = null;
            break;
          }  
          // Text that does not parse goes to the grammar loop below before any consistency check.
          formula = CTLFormula.parseFormula(text);
          
          // Cancelling this inner dialog returns null, like the outer one. Otherwise the loop ends
          // only on text that parses.
          while (formula == null) {
            text = 
              JOptionPane.showInputDialog
                (this, "Correct grammar errors in this formula", 
                 text);
            if (text == null)
              return null;
            // Errors remain
            formula = CTLFormula.parseFormula(text);                  
          }

          // A formula that parses but is still inconsistent sends the loop back to the consistency
          // dialog with its new text.
          if (modelChecker.isConsistent(formula)) {
            inputDone = true;
          }
        }   
      }
      
      return formula;
    }

    /**
     * Evaluates the formulas one after another on a worker thread and writes TRUE or FALSE into
     * each one's row, enabling the counterexample button when a check fails.
     */
    private void checkFormulaRows(final Vector<CTLFormula> v, 
                                  final Vector<Integer> formulaRows) {
      Runnable runner = new Runnable() {

        public void run() {          
          // The monitor was assigned before the thread started, so it is not null here.
          checkerMonitor.start();          
          
          CTLFormula formula; 
          boolean result; 
          
          for (int i = 0; i < v.size(); i++) {
            formula = v.get(i);  

            // A blank line separates the log entries of successive formulas.
            textArea.append(newline);
            println("Evaluating CTL formula: " + formula.toString());   
            // The checker uses the state space it was last given by generation or loading.
            result = modelChecker.checkFormula(formula);

            // Formats the result string in CAPITALS
            int index = formulaRows.get(i);
            // Row fetched by the index stored in step with this formula, so the result lands on
            // the row it came from.
            Object[] row = myTableModel.getRow(index);            
            // Prints "TRUE" or "FALSE" in capitals.
            String formResult = Boolean.toString(result).toUpperCase();
            println("Formula is " + formResult + ".");
            // A TRUE result only sets the status; the row's counterexample button keeps its
            // current state.
            if (result == true) {                            
              myTableModel.setValueAt(CheckStatus.TRUE, index, 2);              
            } else if (result == false) {              
              // The button is enabled and written back through setValueAt so the cell repaints.
              JButton button = (JButton)row[3];
              button.setEnabled(true);
              myTableModel.setValueAt(CheckStatus.FALSE, index, 2);              
              myTableModel.setValueAt(button, index, 3);
            }        
          }           
          // Stopped once all formulas are done.
          checkerMonitor.stop();          
        }
      };
      // The monitor is assigned before the thread starts, because run() calls
      // checkerMonitor.start() right away.
      Thread t = new Thread(runner);
      
      // Adding the progress monitor
      checkerMonitor = new TaskMonitor(this, modelChecker);            
      // The calling event handler returns at once while the checks run in the background.
      t.start();     
    }
  
  }
  
//========================= INNER CLASS on UnconnectedTransition =============

  class UnconnectedTransitionsGUI extends JFrame implements ActionListener {
    /**
     * Button represented in the GUI.
     */
    private JButton applyButton, closeButton;
    
    /**
     * TransitionRegister objects of the TNCES. 
     */
    private Vector<TransitionRegister> registry;

    /**
     * Structure that contains the selections that the user has made. 
     * This changes from the initial registry.
     */    
    private UnconnectedTableModel unconnectedTableModel;
    
    /**
     * The selection panel (JTable + JMenu).
     */
    private JTable unconnectedTable;
    
    /**
     * Type E and type C selection tick every row of that type; Clear unticks every row, and
     * nothing reaches the model until Apply.
     */
    private JMenuItem selectEUCMI, selectCUCMI, clearMI;
    
    /**
     * Created once by the main window and reused; hiding on close keeps it for the next Show.
     */
    public UnconnectedTransitionsGUI() {
      initializeComponents();
      setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
      pack();
    }
    
    /**
     * The table starts empty; setRegistry fills it once a TNCES is loaded.
     */
    private void initializeComponents() {
      setTitle("Unconnected transitions");
      setLayout(new BorderLayout());
      
      setJMenuBar(createMenuBar());
      
      JPanel panel = new JPanel();
      applyButton = new JButton("Apply");
      applyButton.addActionListener(this);
      panel.add(applyButton);
      closeButton = new JButton("Close");
      closeButton.addActionListener(this);
      panel.add(closeButton);
      
      // A new model with no rows, so getColumnCount still works when setRegistry sizes its rows.
      unconnectedTableModel = new UnconnectedTableModel();
      unconnectedTable = new JTable(unconnectedTableModel);
      
      add(new JScrollPane(unconnectedTable, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
          JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED), BorderLayout.CENTER);
      
      // two buttons at the bottom
      add(panel, BorderLayout.SOUTH);
    }
    
    /**
     * A single Selections menu.
     */
    private JMenuBar createMenuBar() {
      JMenuBar menubar = new JMenuBar();
      JMenu FM;
    
      FM = new JMenu("Selections");
        selectEUCMI = new JMenuItem("Select all type E");
        selectEUCMI.addActionListener(this);
        FM.add(selectEUCMI);
        selectCUCMI = new JMenuItem("Select all type C");
        selectCUCMI.addActionListener(this);
        FM.add(selectCUCMI);
        clearMI = new JMenuItem("Clear all selections");
        clearMI.addActionListener(this);
        FM.add(clearMI);
      
      menubar.add(FM);
      
      return menubar;    
    }
    
    /**
     * Close only hides the frame; unapplied checkbox changes stay in the table.
     */
    public void actionPerformed(ActionEvent e) {
      Object source = e.getSource();
      
      if (source == closeButton) {
        setVisible(false);
      } else 
      if (source == applyButton) {
        applySettings();      
      } else 
      if (source == selectEUCMI) {
        selectUnconnected(UnconnectednessType.EVENT_UNCONNECTED);
      } else 
      if (source == selectCUCMI) {
        selectUnconnected(UnconnectednessType.CONDITION_UNCONNECTED);
      } else 
      if (source == clearMI) {
        clearSelections();
      }

    }
    
    /**
     * Copies each row's checkbox into the register of its transition, lets the model apply the
     * flags, and rebuilds the table so "Current status" shows the applied values.
     */
    public void applySettings() {      
      for (int i = 0; i < unconnectedTableModel.getRowCount(); i++) {
        // Column 4 holds the 1-based transition number; transition 5 maps to registry.get(4).
        int tNumber = (Integer) unconnectedTableModel.getValueAt(i, 4);
        TransitionRegister register = registry.get(tNumber-1);
        
        UnconnectednessType type = 
          UnconnectednessType.convertString((String) 
                                            unconnectedTableModel.getValueAt(i, 1));        
        // The checkbox value becomes either the event or the condition disabled flag, depending on
        // the row's type.
        boolean value = (Boolean) unconnectedTableModel.getValueAt(i, 0);
        switch (type) {
          case EVENT_UNCONNECTED:
            register.setEventDisabled(value);
            break;
          case CONDITION_UNCONNECTED:
            register.setConditionDisabled(value);
            break;
          // Types other than the two handled ones are ignored.
          default: 
        }
      }
      // The model applies the flags only after every register has been updated.
      model.applyDisablingSettings();
      // Rebuilding resets column 0 to the registers' stored status.
      setRegistry();
    }
    
    /**
     * Ticks every row of the given type and leaves other rows as they are.
     */
    private void selectUnconnected(UnconnectednessType type) {
      for (int i = 0; i < unconnectedTableModel.getRowCount(); i++) {
        if (UnconnectednessType.convertString((String) 
                                              unconnectedTableModel.getValueAt(i, 1)) == type)
          unconnectedTableModel.setValueAt(new Boolean(true), i, 0);
      }      
    }
    
    /**
     * Unticks every row; the registers change only on Apply.
     */
    private void clearSelections() {
      for (int i = 0; i < unconnectedTableModel.getRowCount(); i++) {
        unconnectedTableModel.setValueAt(new Boolean(false), i, 0);
      }      
    }

    /**
     * Sets the info in the table for the unconnected transitions.
     */    
    public void setRegistry() {
      // Each new row is an Object array as wide as the table.
      Object[] data;
      Vector<Object[]> newData = new Vector<Object[]>();      
      int len = unconnectedTableModel.getColumnCount();
      // Replaces the stored registry with the model's current registers, so applySettings indexes
      // the same list the table was built from.
      registry = model.getTransitionRegistry();

      // A transition can yield two rows, one for a condition input and one for an event input,
      // each disabled on its own.
      for (TransitionRegister register : registry) {
        
        // The checkbox starts with the register's stored condition flag.
        if (register.isConditionUnconnected()) {
          data = new Object[len];
          data [0] = new Boolean(register.getConditionDisabledStatus());
          data [1] = UnconnectednessType.CONDITION_UNCONNECTED.toString();
          data [2] = register.getModuleName();
          data [3] = register.getModuleType();        
          data [4] = register.getNumber();
          // The status text comes from the flag at build time and does not follow checkbox changes
          // until the next rebuild.
          data [5] = (((Boolean)data[0]).booleanValue()) ? "Never fires" : "Spontaneous";
          newData.add(data);
        }
        // The event row has the same layout, using the event flag.
        if (register.isEventUnconnected()) {
          data = new Object[len];
          data [0] = new Boolean(register.getEventDisabledStatus());
          data [1] = UnconnectednessType.EVENT_UNCONNECTED.toString();
          data [2] = register.getModuleName();
          data [3] = register.getModuleType();        
          data [4] = register.getNumber();
          data [5] = (((Boolean)data[0]).booleanValue()) ? "Never fires" : "Spontaneous";
          newData.add(data);
        }        
      }

      // Replaces all rows at once and fires a full table change.
      unconnectedTableModel.setDataVector(newData);
    }    
    
// ========================= INNER CLASS on UnconnectedTableModel ============

    class UnconnectedTableModel extends AbstractTableModel {    
      
      /**
       * Fixed order shared with setRegistry and applySettings: column 0 checkbox, 1 type, 4
       * transition number, 5 status text.
       */
      private final String[] columnNames = {"Disabled", "Type", "Module name", "Module type",
                                    "Transition", "Current status"};
      /**
       * Replaced as a whole by setDataVector.
       */
      private Vector<Object[]> content = new Vector<Object[]>();

      /**
       * Starts with an empty row vector.
       */
      public UnconnectedTableModel() {
        this(new Vector<Object[]>());
      }

      /**
       * Keeps the given vector itself, without a copy.
       */
      public UnconnectedTableModel(Vector<Object[]> content) {
        this.content = content;
      }

      @Override
      public String getColumnName(int col) {
        return columnNames[col];
      }

      /**
       * The class comes from row 0, so column 0 is shown as checkboxes.
       */
      @Override
      public Class getColumnClass(int col) {
        Class cl;

        // All rows built by setRegistry hold the same types per column.
        cl = getValueAt(0, col).getClass();

        return cl;
      }

      public int getRowCount() {
        return content.size();
      }

      public int getColumnCount() {
        return columnNames.length;
      }

      public Object getValueAt(int row, int col) {
        return content.get(row)[col];
      }

      @Override
      public void setValueAt(Object value, int row, int col) {
        // Writes into the row array in place and fires an update so the cell repaints.
        content.get(row)[col] = value;
        fireTableCellUpdated(row, col);
        
      }

      @Override
      public boolean isCellEditable(int row, int col) {
        // Only the Disabled checkbox can be edited.
        return col == 0;
      }

      /**
       * Empties the old table data and replaces it with the new
       * data. Used to set the initial data for the table.
       * @param newData 
       */      
      public void setDataVector(Vector<Object[]> newData) {
        // Stores the given vector itself, so setRegistry's list becomes the table content.
        content = newData;
        fireTableDataChanged();
      }    
    }
    
  }  
  
}
