package fi.dalviria.pe.movida.analysis;

import fi.dalviria.pe.movida.DrawArea;
import fi.dalviria.pe.movida.Drawable;
import fi.dalviria.pe.movida.Help;
import fi.dalviria.pe.movida.nces.NCES;
import fi.dalviria.pe.movida.nces.NCESLoader;
import fi.dalviria.pe.movida.nces.Place;
import fi.dalviria.pe.movida.sesa.RGParser;
import fi.dalviria.pe.movida.util.Observable;
import fi.dalviria.pe.movida.util.Observer;
import fi.dalviria.pe.movida.util.TaskMonitor;
import fi.dalviria.pe.movida.util.Taskable;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Line2D;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;

public class TimeDiagram implements Drawable, Taskable, Observer, Observable, ActionListener {

    private static final Logger logger = java.util.logging.Logger.getLogger("TimeDiagram");
    static {
        logger.setLevel(Level.INFO);
    }

    /**
     * flag used to stop reading the found paths from the file
     */
    private boolean stopReading = false;
    private int treeIndex;
    /**
     * This vector will hold the tags of the paths that end in the destination
     * state. We use it to read only the useful paths from the file to an array
     */
    private Vector<Long> destinationStateLeaves = new Vector<Long>();
    /**
     * scrollpane (viewport) holding the actual diagram; this can be scrolled horizontally
     */
    private JViewport tdViewport;
    /**
     * coordinates of the viewport origin in the TD canvas
     */
    static private int x0, y0;
    /**
     * dimensions of the visible part of the time diagram
     */
    static private int W, H;
    /**
     * size of the space allotted for a single state
     */
    private int stateWidth = 50;
    /**
     * offset of the label of the state (e.g. &quot;S4: +220&quot;)
     */
    private int labelSize;
    /**
     * left margin of canvas; this is where the place labels will be drawn
     */
    private int leftMargin = 30;
    private int width = 0;
    private int height = 0;
    /**
     * flag that tells whether to draw dashed lines where the marking of a
     * selected place changes
     */
    private boolean drawSeparators = true;
    /**
     * flag that tells whether to use aliases or regular numbers for places;
     * applies to labels on left margin and markings
     */
    private boolean usePlaceAliases = false;
    private boolean drawCanvas = true;
    /**
     * number of the path in possiblePaths that is currently shown on diagram
     */
    private int currentPathNumber = 0;
    /**
     * state numbers of all paths from the source state to the destination state
     */
    private Vector[] possiblePaths;
    /**
     * list with PathInfo objects, they contain infromation about path duration,
     * number of states
     */
    private Vector<PathInfo> pathRecords = new Vector<PathInfo>();
    /**
     * contains the path with the minimum duration of all paths ending in the
     * destination state
     */
    private PathInfo minTimePath;
    /**
     * contains the path with the maximum duration of all paths ending in the
     * destination state
     */
    private PathInfo maxTimePath;
    /**
     * number of possible paths from the root to the given state
     */
    private int noOfPossiblePaths = 0;
    private JFrame mainFrame;
    private DrawArea tdCanvas = new DrawArea();
    private JPanel choicePanel;
    private JScrollPane diagramPane;
    private JScrollPane choicePane;
    private JSplitPane splitPane;
    private JMenuItem mnuComputePaths = new JMenuItem("Compute paths...");
    private JMenuItem mnuSelectPlaces = new JMenuItem("Select places");
    private JMenu mnuTools = new JMenu("Tools");
    private JMenuItem mnuPathTimes = new JMenuItem("Min and max path times");
    private JMenuItem mnuPlaceTime = new JMenuItem("Place utilization");
    private JMenuItem mnuHelpContents = new JMenuItem("Help contents");
    private JComboBox stateSelection = null;

    private static final float[] dashPattern = {10.0f};
    private static final BasicStroke dash =
            new BasicStroke(1.0f,
                            BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dashPattern, 0.0f);


    /**
     * the <tt>NCESAnalyzer</tt> that launched this frame; we need it to get
     * the state that's currently selected.
     */
    private NCESAnalyzer nAnalyzer;

    /**
     * the root of the search tree that will be created by the
     * <tt>getAllPaths(int,int)</tt> method.
     */
    private Path root;

    public static final int INFINITY = -2;

    /**
     * the <tt>int</tt> number of the source state where we are mapping the paths
     * from
     */
    private int sourceStateNo = 1;

    /**
     * the <tt>int</tt> number of the destination state where the paths end
     */
    private int destStateNo = 2;

    /**
     * state space used by the Time Diagram functionality. Can be set through
     * the <tt>setStateSpace(StateSpace)</tt> method.
     */
    private StateSpace stateSpace;

    private NCES nces;

    /**
     * the <tt>State</tt> that is currently selected in the user interface
     */
    private State selectedState;

    /**
     * name of the temporary file that stores the paths ending in the
     * destination state
     */
    private static final String FILE_NAME = ".\\pathObjects.ser";

    /**
     * name of the temporary file that is used to store the paths still to be
     * extended
     */
    private static final String CHILDREN_FILE_NAME = ".\\childrenObjects.ser";

    /**
     * name of the temporary file used when removing the first path from the
     * children file
     */
    private static final String CHILDREN_TEMP_FILE_NAME = ".\\childrenObjectsTEMP.ser";

    /**
     * path to the help file with info about the time diagram
     */
    private static final String HELP_URL = "file:./help/ncesanalyzer/" +
            "timediagram/indexTD.html";

    /**
     * constant value defining the width of the path choices panel. This value
     * will be passed to the <tt>setDividerLocation()</tt> method of the canvas
     * split pane when it is needed to show this panel.
     */
    private static final int CHOICE_PANEL_WIDTH = 250;

    /**
     * extra width given to a state with a non-zero delay for its delay label
     */
    private static final int DELAY_LABEL_WIDTH = 60;

    /**
     * space left after the last state of the diagram
     */
    private static final int RIGHT_MARGIN = 10;

    /**
     * a list of places that will be shown in the time diagram. The list is set
     * through the <tt>PlaceChooser</tt> dialog.
     */
    private Vector<Place> selectedPlaces = new Vector<Place>();

    /**
     * the frame where the source and destination of the paths to be mapped
     * on the Time Diagram should be selected
     */
    private PathEndChooser pathEndChooser = new PathEndChooser();


    /**
     * the frame that is used to select the places that will be shown on the
     * time diagram.
     */
    private PlaceChooser placeChooser;

    /**
     * used to display min (that is, shortest) and max (i.e. longest) paths
     *
     */
    private MinMaxTimeGUI pathTimeGUI = new MinMaxTimeGUI();

    /**
     * automatically runs the scenarios defined by the paths using an internal
     * timer
     */
    private PathRunner pathRunner = new PathRunner();

    /**
     * registered observers
     */
    private List<Observer> observers = new Vector<Observer>();

    /**
     * events sent to the observers
     */
    enum Event {STATE_SELECTED};

    /**
     * possible values for path showing mode.
     */
    enum PathShowMode {SHOW_ALL_PATHS, SHOW_MIN_AND_MAX};

    /**
     * indicates the maximum value that the task will take; a value of less than
     * zero indicates a task of unknown duration
     */
    private int taskMaxStatus = INDETERMINATE_STATUS; // unknown duration

    /**
     * indicates that the task is running at the moment; the purpose of this
     * variable is to permit stopping of the calculation by dialog cancellation
     */
    private boolean taskRunning = false;

    /**
     * name that he task has; this may be shown by task monitors in the GUI space
     */
    private String taskName = "TimeDiagram";

    /**
     * Creates a new <tt>TimeDiagram</tt> instance by asking the user for the
     * XML file of the NCES and the ARC file of its reachability graph.
     */
    public TimeDiagram() {
        // start choice by querying the user for a file containing the NCES
        Frame nullFrame = new JFrame();
        FileDialog dialog = new FileDialog(nullFrame, "Select XML file to load...", FileDialog.LOAD);
        dialog.setVisible(true);
        // getDirectory and getFile return null when the dialog is cancelled: nothing is loaded and
        // no frame is made
        if (dialog.getFile() == null) {
            dialog.dispose();
            nullFrame.dispose();
            return;
        }

        // read the chosen directory and file
        String xmlDirPath = dialog.getDirectory().intern();
        String xmlFileName = dialog.getFile().toString();
        String xmlFilePath = dialog.getDirectory().intern() + xmlFileName;

        // get the NCES from the XML file
        NCESLoader loader = new NCESLoader();
        nces = loader.load(xmlFilePath, xmlDirPath);
        nces.computeInitialMarking();
        dialog.dispose();

        FileDialog arcDialog = new FileDialog(nullFrame, "Select ARC file to load...", FileDialog.LOAD);
        arcDialog.setVisible(true);
        if (arcDialog.getFile() == null) {
            arcDialog.dispose();
            nullFrame.dispose();
            return;
        }

        // read the chosen directory and file
        String arcDirPath = arcDialog.getDirectory().intern();
        String arcFileName = arcDialog.getFile().toString();
        String arcFilePath = arcDirPath + arcFileName;

        RGParser rgParser = new RGParser();
        // The directory given is that of the XML dialog, not of the ARC dialog.
        rgParser.parseARCFile(arcFilePath, dialog.getDirectory().intern());
        stateSpace = rgParser.getStateSpace();
        // Outgoing states and the incidence matrix must be filled before paths are searched or
        // markings derived.
        stateSpace.fillOutgoingStates();
        stateSpace.initializeIncidenceMatrix(nces);
        arcDialog.dispose();

        root = new Path(sourceStateNo);
        try {
            initializeComponents();
            // the place chooser measures the place labels with this frame's graphics
            mainFrame.addNotify();
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }finally{
            // The hidden frame only serves as owner for the file dialogs and is released even if
            // frame setup fails.
            nullFrame.dispose();
        }
        placeChooser = new PlaceChooser(nces);
    }

    /**
     * Creates a new TimeDiagram instance through an {@link NCESAnalyzer}
     * reference.
     *
     * @param nAnalyzer a reference to the parent NCES analyzer that spawned this
     *        {@link TimeDiagram} instance.
     */
    public TimeDiagram(NCESAnalyzer nAnalyzer){
        this.nces = nAnalyzer.getNCES();
        this.nAnalyzer = nAnalyzer;
        this.stateSpace = nAnalyzer.getStateSpace();
        this.placeChooser = new PlaceChooser(this.nces);

        try {
            this.initializeComponents();
        } catch (Exception e) {
          System.out.println("Exception initializing time diagram frame: " +
              e.getMessage());
        }
      }

    /**
     * Creates the main frame of the time diagram together with its menus.
     */
    private void initTimeDiagramFrame() {
      mainFrame = new JFrame("Time Diagram");
      JMenuBar menuBar = new JMenuBar();
      JMenu mnuConfigure = new JMenu("Configure");
      menuBar.add(mnuConfigure);
      mnuConfigure.add(mnuSelectPlaces);
      mnuConfigure.add(mnuComputePaths);
      mnuSelectPlaces.addActionListener(this);
      mnuComputePaths.addActionListener(this);

      mnuTools.add(mnuPathTimes);
      mnuTools.add(mnuPlaceTime);
      mnuPathTimes.addActionListener(this);
      mnuPlaceTime.addActionListener(this);
      menuBar.add(mnuTools);

      JMenu mnuHelp = new JMenu("Help");
      mnuHelp.add(mnuHelpContents);
      mnuHelpContents.addActionListener(this);
      menuBar.add(mnuHelp);
      mnuTools.setEnabled(false);
      mainFrame.setJMenuBar(menuBar);
      mainFrame.setSize(600, 600);
      mainFrame.addWindowListener(new TDWindowListener());
    }

    public void actionPerformed(ActionEvent evt) {
        Object source = evt.getSource();
        if (source == mnuComputePaths) {
            mnuSetPathEnds();
        } else if (source == mnuSelectPlaces) {
            placeChooser.showSelectionFrame();
        } else if (source == mnuPathTimes) {
          pathTimeGUI.setVisible(true);
        } else if (source == mnuPlaceTime) {
          //TODO: implement showing place utilization in a separate frame
        } else if (source == mnuHelpContents) {
          Help dispHelp = new Help(mainFrame, HELP_URL);
          dispHelp.setSize(600, 400);
          dispHelp.setVisible(true);
        }
    }

    private void mnuSetPathEnds() {
      pathEndChooser.displayFrame();
    }

    /**
     * if you use this setter to change the {@link NCES} instance, you must set
     * the {@link StateSpace} instance manually with the {@link
     * #setStateSpace(StateSpace)} method.
     *
     * @param nces the NCES instance that will be used by this {@link
     *        TimeDiagram} instance
     */
    public void setNCES(NCES nces) {
      this.nces = nces;
      placeChooser.setNCES(nces);
    }


    /**
     * searches all the paths from the source state to the destination state
     */
    private void getAllPaths(int stateNo1, int stateNo2) {
        if (root != null) {
        fillPathTree();
        }
    }


    /**
     * creates a new {@code SwingWorker} instance in order to compute possible
     * execution paths concurrently in the background, therebe avoiding the
     * freezing up of the GUI
     */
    private void computePaths() {
        // drawCanvas is cleared while a new calculation starts.
        drawCanvas = false;
        root = new Path(sourceStateNo);
        root.setParent(null);
        // Stale destination tags from an earlier run would make getActualPaths accept wrong
        // objects.
        destinationStateLeaves.clear();

        // start computing paths in a separate thread
        final TaskMonitor pathCalculationMonitor = new TaskMonitor(mainFrame, this);
        pathCalculationMonitor.addWindowListener(new WindowAdapter() {
          @Override
            public void windowClosing(WindowEvent evt) {
              stopTask();
              pathCalculationMonitor.stop();
          }
        });

        pathCalculationMonitor.start();
        SwingWorker<Void, Void> sw = new SwingWorker<Void, Void>() {
          @Override
          protected Void doInBackground() {
            taskRunning = true;
            calculatePaths();
            /* if the user didn't cancel the laborious calculation, then create
             * an updated PathInfo list
             */
            if (!taskRunning) {
              clearData();
            } else {
              formPathInfo();
            }
            return null;
          }

          @Override
          protected void done() {
            // The Tools menu is enabled only for a completed run, read before taskRunning is reset
            // below.
            mnuTools.setEnabled(taskRunning);
            updateMainFrame();
            pathCalculationMonitor.stop();
            // Reset last so draw() and the checks above see the final state of the run.
            taskRunning = false;
          }
        };
        sw.execute();
    }


    /**
     * fill in the PathInfo list
     */
    private void formPathInfo() {
      pathRecords.clear();
      minTimePath = null;
      maxTimePath = null;
      for (int i = 0; i < possiblePaths.length; i++) {
        PathInfo pathInfo = new PathInfo(i);
        pathRecords.add(pathInfo);
      }
      // finding the min and the max in a single loop
      if (!pathRecords.isEmpty()) {
        minTimePath = pathRecords.firstElement();
        maxTimePath = pathRecords.firstElement();
      }
      for (PathInfo pathRecord : pathRecords) {
        int pathDuration = pathRecord.getDuration();
        if (pathDuration < minTimePath.getDuration()) {
          minTimePath = pathRecord;
        }
        // On equal durations the max moves to a later path only while min and max are the same
        // object, so with at least two paths of one duration min and max point to different
        // records.
        if ((pathDuration > maxTimePath.getDuration()) ||
            // keep min and max as different paths when durations are equal
            ((pathDuration == maxTimePath.getDuration()) &&
             (minTimePath == maxTimePath)) ) {
          maxTimePath = pathRecord;
        }

        // quick and dirty check for uniqueness, should suffice for our purposes
        pathRecord.setUnique(true);
        // O(n²) comparison; a path is unique only if no other path has exactly the same duration.
        for (PathInfo pathRecord2 : pathRecords) {
          if ((pathRecord2 != pathRecord) &&
              (pathRecord2.getDuration() == pathDuration)) {
            pathRecord.setUnique(false);
            pathRecord2.setUnique(false);
          }
        }
      }
    }


    /**
     * clear the data
     */
    private void clearData() {
        xContors = null;
        noOfPossiblePaths = 0;
        possiblePaths = null;
        pathRecords.clear();
    }

    /**
     * searches all paths from the source state to the destination state. The
     * paths still to be extended are kept in a temporary file that is used as a
     * queue; the paths reaching the destination state are written to
     * {@code pathObjects.ser}.
     */
    private void fillPathTree() {
        /* If the source and/or the destination state are not found in a
         * bounded state space, the calculation would not terminate
         */
        if (stateSpace.isBounded()) {
            // Check for trouble and stop execution if trouble found
            if (stateSpace.getState(sourceStateNo) == null ||
                stateSpace.getState(destStateNo) == null) {
                System.out.println("Either the source or the destination state are not contained in the bounded state space");
                return;
            }
        }

        int tag = 0;
        // A fresh Path with only the root state number starts the search, independent of any
        // parents stored in root.
        Path parent = new Path(root.getNo());

        Vector childrenPaths = new Vector();
        String childrenFileName = CHILDREN_FILE_NAME;

        childrenPaths.add(parent);
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        FileInputStream iFile = null;
        ObjectInputStream oFile = null;
        ObjectOutputStream outputStream = null;
        Path child = parent;

        int no = tag;

        // first delete the files if they exist already
        deleteTemporaryFiles();

        File file = new File(FILE_NAME);
        File childrenFile = new File(CHILDREN_FILE_NAME);
        File childrenTempFile = new File(CHILDREN_TEMP_FILE_NAME);

        // deleteOnExit is a fallback so the temporary files do not outlive the JVM if the window
        // listener never runs.
        file.deleteOnExit();
        childrenFile.deleteOnExit();
        childrenTempFile.deleteOnExit();

        try {
            // stream for the paths that reach the destination state
            outputStream = new ObjectOutputStream(new FileOutputStream(FILE_NAME, true));
            fos = new FileOutputStream(childrenFile, true);
            oos = new ObjectOutputStream(fos);
            // the starting path is the first one to be extended
            oos.writeObject(parent);
            oos.flush();
        } catch (IOException ex) {
            System.out.println("Exception while creating the ObjectOutputStreams oosChildren and outputStream: " + ex.getMessage());
        }

        final int FOUR = 4;
        int fourCounter = 0;

        File f = new File(childrenFileName);
        // Breadth-first search over the state space using the children file as a FIFO queue: each
        // pass reads the first queued path, appends its extensions to the end and then drops the
        // head. Clearing taskRunning (cancel) ends the loop early.
        while (taskRunning) {
            try {
                File checkForFourFile = new File(CHILDREN_TEMP_FILE_NAME);
                // The temporary file exists only after deleteObjectFromFile has run, i.e. from the
                // second iteration on; it then holds the queue minus the path just extended.
                if (checkForFourFile.exists()) {
                    FileInputStream fis = null;

                    fis = new FileInputStream(checkForFourFile);
                    fis.close();
                    try {
                        // close the children stream before replacing its file
                        oos.close();
                    } catch (IOException ex) {
                        System.out.println("Exception caught when trying to close fos & oos on " +
                                           "children before renaming. " + ex.getMessage());
                    }
                    // The children stream must be closed before its file is deleted and replaced
                    // by the temporary file; on platforms that lock open files the delete and
                    // rename would otherwise fail.
                    f.delete();

                    // the temporary file becomes the new children file
                    checkForFourFile.renameTo(f);

                    // ...and the children file is opened again in the append mode
                    FileOutputStream childrenFOS = new FileOutputStream(
                        CHILDREN_FILE_NAME, true);
                    // Opening a new ObjectOutputStream on the renamed file appends a fresh stream
                    // header; the truncation below removes it so the file keeps a single header
                    // followed by objects.
                    oos = new ObjectOutputStream(childrenFOS);
                    /* cut off the 4-byte stream header that the new
                     * ObjectOutputStream wrote into the middle of the file
                     */
                    Object deleted = null;
                    try {
                        File childObj = new File(CHILDREN_FILE_NAME);
                        RandomAccessFile childrenNew = new RandomAccessFile(
                            CHILDREN_FILE_NAME, "rw");
                        // ObjectOutputStream writes a 4-byte stream header (magic plus version)
                        // when it is created; appending a second header mid-file would make a
                        // later ObjectInputStream fail, so the file is shortened by those 4 bytes
                        // right after the new stream is opened in append mode.
                        childrenNew.setLength( childObj.length() - FOUR);
                        childrenNew.close();
                    } catch (IOException e) {
                        logger.severe("error: " + e);
                    }
                }
                FileInputStream iFileChild = new FileInputStream(f);
                ObjectInputStream oFileChild = new ObjectInputStream(iFileChild);

                // no more paths to extend: the search is finished
                if (iFileChild.available() == 0) {
                    outputStream.close();
                    oos.close();
                    oFileChild.close();
                    break;
                }
                // read the first path waiting to be extended
                child = (Path) oFileChild.readObject();

                oFileChild.close();
                parent = null;
                oFileChild = null;
            } catch (ClassNotFoundException ex) {
                System.out.println("Exception when trying to read child: " + ex.getMessage());
                System.out.println(ex.getClass());
            } catch (IOException e) {
                if (e instanceof java.io.EOFException) {
                    System.out.println("Caught EOF ... continuing");
                }
            }

            // If reading the head failed, child still holds the previously extended path, so that
            // path is extended again.
            no = child.getNo();

            // Assign tag to each path reached.
            child.setTag(tag++);

            // extend this path with the outgoing states of its last state
            Vector children = (stateSpace.getState(no)).getOutgoingStates();

            Path temp = null;
            int index = 0;
            while ((index < children.size()) && taskRunning) {
                int childNo = ((State) children.get(index)).getStateNo();

                temp = new Path(childNo);

                // copy all visited states in the new Path
                temp.addAllParents(child);

                boolean repeated = false;

                // Paths reaching the destination are not extended further, so a path never passes
                // through the destination state twice.
                if (temp.getNo() == destStateNo) {
                    // one of the final paths has been found
                    noOfPossiblePaths++;
                    // The destination path gets its own tag so getActualPaths can recognise it
                    // among the serialized objects.
                    temp.setTag(tag++);
                    destinationStateLeaves.add(temp.getTag());

                    try {
                        outputStream.writeObject(temp);
                        // reset() makes the stream forget already written objects; without it a
                        // Path written again would be stored as a back-reference and the file
                        // would keep growing references to old state.
                        outputStream.reset();
                        outputStream.flush();
                    } catch (IOException ex2) {
                        System.out.println("Exception when serializing object: " + ex2.getMessage());
                        System.out.println("Type of exception: " + ex2.getClass());
                    }
                    System.out.println("no of paths------------------------------------------- " + noOfPossiblePaths);
                } else {
                    // Check for cycles
                    if (!repeated) {
                        // A path whose newly added state already appears among its earlier states
                        // is a cycle and is dropped, which is what makes the search finish in a
                        // finite state space.
                        int[] grandParents = temp.getAllParents();

                        for (int i = 0; i < grandParents.length; i++) {
                            if (grandParents[i] == temp.getNo()) {
                                repeated = true;
                                break;
                            }
                        }
                    }
                }
                // Only non-destination, non-cyclic paths are queued for further extension.
                if ((temp.getNo() != destStateNo) && !repeated) {
                    try {
                        // queue the path for extension
                        oos.writeObject(temp);
                        oos.flush();
                    } catch (IOException ex3) {
                        System.out.println("Exception caught while writing a child into .\\childrenObjects.ser");
                    }
                }
                index++;
            }
            // remove the path we just extended from the beginning of the file
            deleteObjectFromFile(childrenFileName);
        }
        // a cancelled search leaves the loop with both output streams still open
        if (!taskRunning) {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (oos != null) {
                    oos.close();
                }
            } catch (IOException ex) {
                System.out.println("Exception while closing the output streams: " + ex.getMessage());
            }
        }
    }


    /**
     * method for deleting of temporary files created by
     * {@code fillPathTree()}, i.e. {@code pathObjects.ser},
     * {@code childrenObjects.ser} and {@code childrenObjectsTEMP.ser}.
     */
    private void deleteTemporaryFiles() {
        File Tpath = new File(FILE_NAME);
        File Tchildren = new File(CHILDREN_FILE_NAME);
        File TchildrenTemp = new File(CHILDREN_TEMP_FILE_NAME);

        logger.info("Deleting temporary files.");
        //checking the pathObjects for its existance
        if (Tpath.exists()) {
            boolean success = false;

            // The file may still be held open by a stream that has not released it yet, and a
            // leftover file would be appended to on the next run; if it cannot be deleted now it
            // is left for deletion at exit.
            success = Tpath.delete();
            if (!success) {
                logger.warning("Could not delete " + FILE_NAME + " now.");
                Tpath.deleteOnExit();
            }
        }

        //checking the childrenobjects for its existance
        if (Tchildren.exists()) {
            Tchildren.delete();
        }
        //checking the temporary childrenobjects for its existance
        if (TchildrenTemp.exists()) {
            TchildrenTemp.delete();
        }
        logger.info("Temporary files deleted.");
    }


    /**
     * removes the first object of the file by copying all the other objects
     * into the temporary children file
     *
     * @param objFiLe the path to the file whose first object is removed
     */
    private void deleteObjectFromFile(String objFiLe) {
        File file = new File(CHILDREN_TEMP_FILE_NAME);
        ObjectOutputStream objOut = null;
        FileInputStream fis = null;
        ObjectInputStream oos = null;
        int available = 0;

        try {
            //get the objects from children file
            fis = new FileInputStream(new File(objFiLe));
            oos = new ObjectInputStream(fis);
            // Opened in append mode on a file that does not yet exist at this point, since the
            // previous temp file was renamed away; so it gets one header.
            objOut = new ObjectOutputStream(new FileOutputStream(file, true));
        } catch (IOException e) {
        }
        int counter = 0;

        while (true) {
            Path cChild = null;

            try {
                cChild = (Path) oos.readObject();
                available = fis.available();
            } catch (ClassNotFoundException ex1) {
            } catch (IOException e3) {
                System.out.println(e3.getClass() + " " + e3.getMessage());
            }

            try {
                counter++;

                // every object except the first one is copied to the temp file
                if (counter > 1) {
                    objOut.writeObject(cChild);
                    objOut.flush();
                }
                // available() reaching 0 after a read means the last object has been consumed;
                // this is the only exit from the loop.
                if (available == 0) {
                    //close files
                    oos.close();
                    objOut.close();
                    objOut = null;
                    oos = null;
                    break;
                }
            } catch (IOException e2) {
                System.out.println(e2.getClass() + " " + e2.getMessage());
            }
        }
    }

    public void setVisible(){
      visibleInTDCanvas = true;
    }

    public void resetVisible(){
      visibleInTDCanvas = false;
    }

    /**
     * flag telling whether the time diagram is shown
     */
    private boolean visibleInTDCanvas = false;
    public boolean isVisible(){return visibleInTDCanvas;}

    /**
     * calculate paths for the current source and destination states
     */
    private void calculatePaths() {
        noOfPossiblePaths = 0;
        possiblePaths = null;
        currentPathNumber = 0;

        // print the start time of the calculation
        Date d1 = new Date();
        System.out.println(d1);

        getAllPaths(sourceStateNo, destStateNo);
        System.out.println("Got all paths -----------------------------------------------");

        // print the end time of the calculation
        Date d2 = new Date();
        System.out.println(d2);
        System.out.println(noOfPossiblePaths);

        try {
            getActualPaths();
        } catch (EOFException ex4) {
          stopReading = true;
        }
        System.out.println("Got all possible paths ...");


  }

    /**
     * reads the paths stored in {@code pathObjects.ser} into the
     * {@code possiblePaths} array
     */
    private void getActualPaths()throws EOFException {
        // The array is sized from the destination-path count of the search; every path stored in
        // the file ends in the destination state, so counterActualPaths never exceeds that count
        // unless the tag list holds stale entries.
        possiblePaths = new Vector[noOfPossiblePaths];
        Path path1;
        FileInputStream fis;
        ObjectInputStream ois;
        int counterActualPaths = 0;

        path1 = null;
        fis = null;
        try {
            fis = new FileInputStream(FILE_NAME);
            ois = new ObjectInputStream(fis);

            try {
                path1 = (Path) ois.readObject();
                while ((!stopReading) && (!path1.equals(null))) {
                    Path temp = path1;

                    //only if the path ends in the destination State
                    if (destinationStateLeaves.contains(temp.getTag())) {
                        int[] parents = temp.getAllParents();

                        possiblePaths[counterActualPaths] = new Vector<Integer>();
                        for (int i = 0; i < parents.length; i++) {
                            possiblePaths[counterActualPaths].add(Integer.valueOf(parents[i]));
                        }
                        // A stored path lists its earlier states separately; the last state is
                        // appended to give the full state sequence from source to destination.
                        possiblePaths[counterActualPaths].add(Integer.valueOf(temp.getNo()));
                        counterActualPaths++;
                    }
                    // The loop ends when readObject throws at end of file; EOFException is an
                    // IOException and is caught below, closing the stream.
                    path1 = (Path) ois.readObject();
                    if (path1 == null) {
                        break;
                    }
                }
                fis.close();
            } catch (ClassNotFoundException ex2) {
                System.out.println("While reading the object ... " + ex2.getMessage());
                System.out.println(ex2.getClass());
                fis.close();
            } catch (IOException ex2) {
                System.out.println("While reading the object ... " + ex2.getMessage());
                System.out.println(ex2.getClass());
                fis.close();
            }
        } catch (IOException ex2) {
            System.out.println("In getActualPaths()  ... " + ex2.getMessage());
        }
    }


    /**
     * change paths display mode: min and max path times
     *
     * @param mode the mode in which the paths should be displayed
     */
    private void changePathShowMode(PathShowMode mode) {
      if (mode == PathShowMode.SHOW_ALL_PATHS) {
        // show all paths
        for (PathInfo pathRecord : pathRecords) {
          pathRecord.setVisibleChoice(true);
        }
      } else if (mode == PathShowMode.SHOW_MIN_AND_MAX) {
        for (PathInfo pathRecord : pathRecords) {
          // show only min and max
          pathRecord.setVisibleChoice(pathRecord == minTimePath || pathRecord ==
                                      maxTimePath);
        }
      }
      // select the first visible path as the current one
      for(PathInfo pathRecord : pathRecords){
        if(pathRecord.isVisibleChoice()){
          setCurrentPathNumber(pathRecord.getIndex());
          break;
        }
      }
      updateMainFrame();
    }


    private void updateMainFrame() {
      assignXContorsInPath();
      /* split pane contents
       * left: panel containing radio buttons for path showing
       * right: scroller containing TD canvas (diagram)
       */
      // set up choice panel
      int rows = Math.max(1, noOfPossiblePaths);
      choicePanel.setLayout(new GridLayout(rows, 0, 10, 10));

      // set diagram canvas size
      height = nces.getInitialMarking().getMarking().length * 40 + 80;
      width = getMaximumDisplayWidth();
      tdCanvas.setPreferredSize(new Dimension(width, height));

      //create radio buttons etc., also select first path and relevant slider button
      updateRadioButtons();
      splitPane.setLeftComponent(choicePane);
      splitPane.setRightComponent(diagramPane);
    }

    private void initializeComponents() {
      initTimeDiagramFrame(); // separate method

      // this panel will be used to contain the panel containing the path choice widgets
      choicePanel = new JPanel();
      // this canvas will be used to hold the actual time diagram
      tdCanvas = new DrawArea();
      tdCanvas.setDrawable(this);
      // this scrollpane will just contain the choice panel
      choicePane = new JScrollPane(choicePanel);
      diagramPane = new JScrollPane(tdCanvas);
      tdViewport = diagramPane.getViewport();
      tdViewport.addChangeListener(new TDViewportChangeListener());
      splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                                 choicePane, diagramPane);
      splitPane.setDividerLocation(CHOICE_PANEL_WIDTH);
      // right click menus
      choicePane.addMouseListener(new PathPaneMouseListener());
      tdCanvas.addMouseListener(new DiagramMouseListener());
      // add the stuff to the main frame so that it will be shown
      mainFrame.add(splitPane);
      // initial size
      mainFrame.setSize(600, 600);
    }

    private void updateRadioButtons() {
      choicePanel.removeAll();
      ButtonGroup pathChoiceGroup = new ButtonGroup();
      boolean first = true;

      for (PathInfo pathRecord : pathRecords) {
        if (pathRecord.isVisibleChoice()) {
          JPanel choicePanel2 = new JPanel();
          final JRadioButton pathButton = new JRadioButton(pathRecord + ":");
          final JComboBox stateBox = new JComboBox();
          String pathString = "";
          final int pathIndex = pathRecord.getIndex();
          // The first visible path gets its radio button selected and its combo box becomes the
          // one kept in sync with setSelectedState.
          if (first) {
            pathButton.setSelected(true);
            stateSelection = stateBox;
          }
          pathChoiceGroup.add(pathButton);
          pathButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt){
              drawTimeDiagram(pathIndex);
              stateSelection = stateBox;
            }
          });
          choicePanel2.add(pathButton);
          stateBox.addItem("States");
          // possiblePaths[pathIndex] holds Integer state numbers, shown in the combo as State
          // objects.
          for(Object stateNo : possiblePaths[pathIndex]){
            stateBox.addItem(stateSpace.getState(((Integer)stateNo).intValue()));
          }
          stateBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
              /* automatically select the path when the combo box state is
               * changed so that the user doesn't have to explicitly select the
               * radio button
               */
              pathButton.setSelected(true);
              drawTimeDiagram(pathIndex);
              Object item = evt.getItem();
              // unselected
              if(stateBox.getSelectedIndex() == 0){
                stateBox.setSelectedIndex(1);
                return;
              }
              State selection = (State)stateBox.getSelectedItem();
              if(item instanceof State){
                selection = (State)item;
              }
              setSelectedState(selection);
            } // itemStateChanged()
          });
          choicePanel2.add(stateBox);   // states in path
          String pathData = "(N=" + pathRecord.getStateCount() +
              ", T=" + pathRecord.getDuration() + ")";
          choicePanel2.add(new JLabel(pathData));
          choicePanel.add(choicePanel2);
          first = false;
        }
      } // for pathRecords
      // open the path choice panel if necessary
      splitPane.setDividerLocation(CHOICE_PANEL_WIDTH);
    }


    /**
     * draw the Time Diagram of the specified path
     *
     * @param pathNumber the number of the path to be drawn
     */
    public void drawTimeDiagram(int pathNumber) {
      setCurrentPathNumber(pathNumber);
      // the x coordinates must be recomputed for the new path
      assignXContorsInPath();
      tdCanvas.update();
    }


    /**
     * if the diagram is in horizontal scrolling mode, this method scrolls
     * horizontally to the specified state of the current path
     *
     * @param stateNo the state to be displayed in the leftmost part of the diagram
     *        view
     */
    private void scrollToState(int stateNo) {
      // no paths? can't scroll anywhere!
      if (possiblePaths == null) {
        return;
      }
      // offset
      int pos = 0;
      Vector pathStates = possiblePaths[currentPathNumber];
      // offset from beginning
      JViewport viewport = diagramPane.getViewport();
      Point viewPosition = viewport.getViewPosition();
      Point newPosition = new Point(viewPosition);
      /* If there is no horizontal scroller, we do not need to calculate the
       * place to where we would scroll.
       */
      if (getMaximumDisplayWidth() <= viewport.getExtentSize().getWidth()){
        return;
      }
      for (int i = 0; i < pathStates.size(); i++) {
        if (((Integer) pathStates.get(i)).intValue() == stateNo) {
          break;
        } else {
          State state = stateSpace.getState(((Integer) pathStates.get(i)).intValue());
          pos += stateWidth;
          if (state.getDelay() != 0) {
            pos += DELAY_LABEL_WIDTH;
          }
        } // if
      } // for
      // update viewport offset
      newPosition.x = pos;
      viewport.setViewPosition(newPosition);
    }


    /**
     * since the paths display mode radio buttons can now be used to select
     * (show) paths, they should be synchronized with the actually displayed
     * path
     *
     * @param number the number of the path to be set set as the currently
     * displayed path
     */
    public void setCurrentPathNumber(int number) {
      currentPathNumber = number;
    }

    /**
     * getter for the updated currentPathNumber
     */
    public int getCurrentPathNumber() {
      return currentPathNumber;
    }

    /**
     * shows or hides the Time Diagram frame depending on the boolean parameter
     * handed over to this method.
     */
    public void setVisible(boolean visibility) {
      // there is no frame when the file choice was cancelled
      if (mainFrame != null) {
        mainFrame.setVisible(visibility);
      }
    }

    private int xContors[];

    /**
     * draw method that does the actual heavy lifting for drawing the Time
     * Diagram; it draws each state (markings) separately
     *
     * @param g the <tt>Graphics</tt> context where the TD should be drawn
     */
    public void draw(Graphics g) {
        // While paths are being calculated the shared data is being changed, so nothing is drawn.
        if(taskRunning){
            return;
        }
      Graphics2D g2 = (Graphics2D) g;

      boolean usedBounded = stateSpace.isBounded();
      /*
       * Determining the range selected must be done each time draw() is called
       * because the diagram can be scrolled horizontally, which changes the
       * states that are in the current 'frame'
       */
      int drawRange = selectDrawRange();
      // clear the context
      g.setColor(Color.white);
      // fillRect takes width and height, so x0 + W by y0 + H covers more than the visible area;
      // this only over-clears.
      g.fillRect(x0, y0, x0 + W, y0 + H);
      g.setColor(Color.black);
      // Do not do anything if the number of paths is zero or if the index is -1
      if ((getNoOfPossiblePaths() == 0) || (drawRange == -1)) {
        return;
      }

      if (usedBounded) {
        // Check for trouble and stop execution if trouble found
        if (stateSpace.getState(sourceStateNo) == null ||
            stateSpace.getState(destStateNo) == null) {
          System.out.println("Either the source or the destination state are not contained in the bounded state space");
          return;
        }
        // The bounded flag is switched off during drawing and restored at the end of draw; the
        // early returns between here and the end would leave it off.
        stateSpace.setBounded(false);
      }

      // main drawing part follows:
      int offsetY = 10;
      labelSize = 5;
      int x1 = 0;
      Marking marking = null;
      Marking marking1 = null;
      Marking marking2 = null;
      Vector vector = possiblePaths[currentPathNumber];
      int p = ((Integer) vector.elementAt(drawRange)).intValue();
      int q = drawRange;
      int i = p;

      State s2 = stateSpace.getState(i);
      int delay = stateSpace.getState(p).getDelay();

      // the marking of the first drawn state
      if (p != 1) {
        marking = stateSpace.getState(p).getMarking(nces);
      } else if (p == 1) {
        marking = nces.getInitialMarking();
      }
      marking1 = marking;
      marking2 = marking1;

      do {
          x1 = xContors[q];

          // check whether the marking of a selected place changed
          boolean changed = false;
          for (Place place : selectedPlaces) {
              // Place numbers in the flat file start at 1, marking arrays at 0.
              int placeIndex = place.getNumberInFlatfile() - 1;
              // marking1 and marking2 refer to the same object for the first state, so no
              // separator is drawn there.
              if (marking1.getMarking()[placeIndex] != marking2.getMarking()[placeIndex]) {
                  changed = true;
                  break;
              }
          }
          if (drawSeparators && changed) {
              Stroke oldStroke = g2.getStroke();
              g2.setColor(Color.red);
              g2.setStroke(dash);
              g2.draw(new Line2D.Double(x1, y0, x1, y0 + H));
              g2.setColor(Color.black);
              g2.setStroke(oldStroke);
          }

          marking1.setStateDelay(s2.getDelay());
          marking1.setHighlight(s2 == getSelectedState());
          marking1.draw(g, xContors[q], offsetY, selectedPlaces );
          State previousState = s2;

          marking2 = marking1;

          // state label, with the delay if there is one
          int delay1 = stateSpace.getState(i).getDelay();

          if (delay1 == 0) {
              g.drawString("S" + i, x1 + labelSize, y0 + H - 3);
          } else {
              String delayTxt = "+" + Integer.toString(delay1);

              // INFINITY (-2) marks a stop state; it is shown as an infinity sign rather than a
              // number.
              if (delay1 == INFINITY) {
                  delayTxt = "+" + "\u221E";
              }
              g.drawString("S" + i + ": " + delayTxt, x1 + labelSize,
                           (y0 + H) - 3);
          } // if delay
          q++;
          if (q >= vector.size()) {
            break;
          }
          i = ((Integer) vector.elementAt(q)).intValue();
          s2 = stateSpace.getState(i);
          // Each next marking is derived from the previous state and its marking, so states must
          // be visited in path order from drawRange on.
          marking1 = s2.getMarking(nces, previousState, s2, marking2.getMarking());
          // stop drawing at the first state that is not visible
      } while (s2.isVisibleInTDCanvas());

      /* paint a rectangle at the leftmost margin to avoid ghosting when
       * scrolled horizontally
       */
      g.setColor(Color.white);
      // Painted after the states so markings scrolled under the left margin are covered before the
      // place labels are drawn.
      g.fillRect(x0, y0, leftMargin, H);
      // Draw the Places to the left side of the canvas.
      g.setColor(Color.black);
      int yOffset = y0 + 20 + offsetY;

      // Each place row is 40 pixels high; only the rows inside the vertical view are labelled,
      // starting from the row at y0.
      for (i = y0 / 40; (i < (y0 + H) / 40 - 1) && (i < selectedPlaces.size()); i++) {
        Place p2 = selectedPlaces.get(i);
        String name = "P" + p2.getNumberInFlatfile();
        // Use aliases if the "use aliases" checkbox is selected in the popup menu.
        if (usePlaceAliases) {
          name = p2.getOwner() + "." + p2.getLabel();
        }
        // Place the string on the canvas.
        g.drawString(name, x0 + 2, yOffset - 15);
        yOffset = yOffset + 40;
      }

      stateSpace.setBounded(usedBounded);
    }


    /**
     * draw method that has the Graphics context and x,y coordinates for the
     * drawing as parameters; the actual implementation of this method calls the
     * draw method for just the Graphics context.
     *
     * @param g the <tt>Graphics</tt> context where the TD should be drawn
     */
    public void draw(Graphics g, int x, int y) {
      draw(g);
    }

    /**
     * this method is not actually implemented at the moment
     */
    public void moveXY(int dx, int dy) {
    }

    /**
     * not actually implemented at the moment
     */
    public fi.dalviria.pe.movida.Dimension getDimension() {
      return null;
    }

    /**
     * get the width of the time diagram canvas
     */
    public int getWidth() {
      return width;
    }

    /**
     * allows the setting of the width; since this is redundant for the TD it is
     * not implemented at the moment.
     */
    public void setWidth(int width) {
    }

    /**
     * get the height of the time diagram canvas
     */
    public int getHeight() {
      return height;
    }

    /**
     * allows the setting of the height; since this is redundant for the TD it is
     * not implemented at the moment
     */
    public void setHeight(int height) {
    }

    /**
     * not implemented at the moment; always returns false
     */
    public boolean hasXY(int x, int y) {
      return false;
    }

    /**
     * X-location of time canvas; not implementaed at the moment
     */
    public int getX() {
      return 0;
    }

    /**
     * Y-location of time canvas; not implementaed at the moment
     */
    public int getY() {
      return 0;
    }

    /**
     * get the possible paths (that is, paths extending from the source to the
     * destination state) from the root (source)
     *
     * @return a {@code Vector} array containing the paths between source and
     *         destination state; path correspond to indeces in the array
     */
    public Vector[] getPossiblePaths() {
      return possiblePaths;
    }

    /**
     * get the maximum width needed to display the time diagram. This method also
     * always returns a value relative to the longest of the paths offered.
     *
     * @return the maximum width of the diagram if all its states where to be
     *         shown in a single path
     */
    public int getMaximumDisplayWidth() {
      int w = labelSize;
      if (possiblePaths == null || possiblePaths.length == 0) {
        return 0;
      }
      // crude method to find the longest path
      int longest = possiblePaths[0].size();
      int index = 0;
      for(int i = 1 ; i < possiblePaths.length ; i++){
        if(possiblePaths[i].size() > longest){
          longest = possiblePaths[i].size();
          index = i;
        }
      }
      for (Object pathState : possiblePaths[index]) {
        State state = stateSpace.getState(((Integer) pathState).intValue());
        int delay = state.getDelay();
        // If the delay is 0 then we display only the default width
        if (delay != 0) {
          w += stateWidth + DELAY_LABEL_WIDTH;
        } else {
          w += stateWidth;
        } // if delay
      } // for
      // xContors[0] equals leftMargin; with a null xContors (no path drawn yet) this throws.
      // Example: longest path of 3 states, one with a delay, labelSize 5, margin 30: 5 + 50 + 110
      // + 50 + 30 + 10 = 255.
      return w + xContors[0] + RIGHT_MARGIN;
    }

    /**
     * set viewport coordinates, based on where the time canvas has been
     * scrolled
     */
    public static void setViewportCoordinates(JViewport viewport) {
      Dimension r = viewport.getSize();
      W = (int)r.getWidth();
      H = (int)r.getHeight();
      x0 = (int) viewport.getViewPosition().getX();
      y0 = (int) viewport.getViewPosition().getY();
    }


    /**
     * compute, if necessary, the length of the left margin to the TD canvas; the
     * left margin holds all the place indicators (and labels)
     */
    private void computeLeftMargin() {
      int currentWidth = 0;
      Graphics g = (nAnalyzer != null ? nAnalyzer.getMainFrame() : mainFrame).getGraphics();
      leftMargin = 30; // default size
      for (Place place : selectedPlaces) {
        String str;
        if (!usePlaceAliases) {
          str = "P" + place.getNumberInFlatfile();
        } else {
          str = "" + place.getOwner() + "." + place;
        }
        // Margin is at least 30 pixels and otherwise the widest label plus 4 pixels of padding.
        currentWidth = Math.max(leftMargin,
            g.getFontMetrics().stringWidth(str) + 4);
        leftMargin = Math.max(leftMargin, currentWidth);
      }
    }


  /**
   * This method assigns x coordinates for all state points. It takes into
   * account the fact that some states in the path might have non-zero delays:
   * such a state gets extra space after it for its delay label.
   * The first state starts at the left margin.
   */
  private void assignXContorsInPath() {
    if (possiblePaths == null || possiblePaths.length == 0) {
      return;
    }
    xContors = null;
    // get new vector only of required size
    xContors = new int[possiblePaths[currentPathNumber].size()];
    int i = 0;

    /* the iterator is advanced only from the second position on, so the
     * delay used for a position is the one of the previous state
     */
    Iterator pathStates = possiblePaths[currentPathNumber].iterator();
    while (pathStates.hasNext()) {
      // The guards stop the loop once every slot is filled, since the iterator still has one
      // element left at that point.
      if (i == possiblePaths[currentPathNumber].size()) {
        return;
      }
      // The first state sits at the left margin; the iterator is not advanced for it, so each
      // later position uses the delay of the state before it. Example: states A(delay 5), B, C
      // with margin 30: x = 30, 140, 190.
      if (i == 0) {
        xContors[i] = leftMargin;
      } else {
          int current_state = ((Integer) pathStates.next()).intValue();
          int delay = stateSpace.getState(current_state).getDelay();
        // Ensure that a state with a non-zero delay uses more space.
        if (delay != 0) {
          delay = DELAY_LABEL_WIDTH;
        } else {
          delay = 0;
        }
        xContors[i] = xContors[i - 1] + stateWidth + delay;
      }
      if (i == possiblePaths[currentPathNumber].size()) {
        return;
      }
      i++;
    } // while
  } // assignXContorsInPath()


  /**
   * Marks the states of the current path that lie in the visible part of the
   * diagram and returns the index of the first state to be drawn
   */
  private int selectDrawRange() {
    // the default (invalid) value for range
    int drawRange = -1;
    // Without x coordinates nothing can be drawn and -1 is returned before the adjustment below.
    if (xContors == null) {
      return drawRange;
    }
    // Check whether the state is visible
    for (int i = 0; i < xContors.length; i++) {
        int state = ((Integer) possiblePaths[currentPathNumber].get(i)).intValue();
        State temp = stateSpace.getState(state);
        temp.setVisibleInTDCanvas(false);
        // A state is visible when its x lies between the right edge of the left margin and the
        // right edge of the view.
        if ((x0 + leftMargin <= xContors[i]) && (x0 + W > xContors[i])) {
          temp.setVisibleInTDCanvas(true);
          if (drawRange == -1) {
            drawRange = i;
          }
        } else if (i + 1 < xContors.length &&  x0 + leftMargin >= xContors[i]
                         && x0 + leftMargin < xContors[i + 1]) {
          // the state is partly hidden by the left margin: show the next one
          int nextState = ((Integer) possiblePaths[currentPathNumber].get(i + 1)).intValue();
          temp = stateSpace.getState(nextState);
          temp.setVisibleInTDCanvas(true);
          if (drawRange == -1) {
            drawRange = i + 1;
          }
        } else if (i + 1 == xContors.length && x0 + leftMargin > xContors[i]) {
          // the last state has been scrolled past the left margin
          temp.setVisibleInTDCanvas(true);
          if (drawRange == -1) {
            drawRange = i;
          }
        } else if (x0 + leftMargin > xContors[i] && x0 + W < xContors[i + 1]) {
          temp.setVisibleInTDCanvas(false);
          if (drawRange == 0) {
            drawRange = i;
          }
        }
    }
    // to show as much as possible of the previous part of the path
    drawRange = Math.max(0, drawRange - 1);
    return drawRange;
  }

  /**
   * Returns the number of possible paths for current state
   */
  public int getNoOfPossiblePaths() {
    return noOfPossiblePaths;
  }


  /**
   * set the flag indicating whether the vertical separators have to be drawn
   *
   * @param value a boolean value that tells whether the flag is to be set to
   *        true (for value {@code true}) or false (for value {@code false})
   */
  public void setDrawSeparators(boolean value) {
    drawSeparators = value;
  }

  /**
   * get the value for the state of the flag indicating whether the vertical
   * separators should be drawn
   *
   * @return a <tt>boolean</tt> value indicating whether the vertical separators
   * should be drawn
   */
  public boolean getDrawSeparators() {
    return drawSeparators;
  }


  /**
   * set the flag indicating that we should use place aliases when labeling
   * elements in the time diagram
   *
   * @param value a boolean value that tells whether the flag is to be set to
   *        true (for value {@code true}) or false (for value {@code false})
   */
  public void setUsePlaceAliases(boolean value) {
    usePlaceAliases = value;
  }


  /**
   * get the value for the state of the flag indicating whether place aliases
   * should be displayed
   *
   * @return a <tt>boolean</tt> value indicating whether place aliases should
   *         be displayed
   */
  public boolean getUsePlaceAliases() {
    return usePlaceAliases;
  }


  /**
   * set the state that is currently selected and possibly notify interested
   * parties of the change.
   *
   * @param state the new selected <tt>State</tt>
   */
  public void setSelectedState(State state) {
    // selection actually changed?
    if (state != selectedState) {
      selectedState = state;
      // update selection combo only if there is one
      if (stateSelection != null) {
        stateSelection.setSelectedItem(state);
      }
      // show the state in the diagram
      scrollToState(state.getStateNo());
      if(this.isVisible()){
        tdCanvas.update(false);
      }
      notifyObservers(Event.STATE_SELECTED);
    }
  }


  /**
   * return the selected state
   *
   * @return the selected state or {@code null} if none
   */
  public State getSelectedState() {
    return selectedState;
  }


  /**
   * set the reference to the state space
   *
   * @param stateSpace a reference to an existing state space
   */
  public void setStateSpace(StateSpace stateSpace) {
    this.stateSpace = stateSpace;
    // state switch invalidates any time diagrams
    possiblePaths = null;
    selectedState = null;
  }


  /**
   * get a reference to the state space
   *
   * @return reference to the state space
   */
  public StateSpace getStateSpace() {
    return stateSpace;
  }


  /********************************************************************************
   * Observer/Observable stuff for propagating events
   ********************************************************************************/

  public void update(Observable sender, Object arg) {
    if (sender == nAnalyzer) {
      if (arg == NCESAnalyzer.Event.STATE_SELECTED) {
        setSelectedState(nAnalyzer.getSelectedState());
      } else if (arg == NCESAnalyzer.Event.STATESPACE_CONSTRUCTED) {
        // the paths of the previous state space are dropped, also from the choice panel
        clearData();
        stateSpace = nAnalyzer.getStateSpace();
        updateMainFrame();
      } else if (arg == NCESAnalyzer.Event.NEW_NCES) {
        placeChooser.setVisible(false);
        clearData();
        setNCES(nAnalyzer.getNCES());
        stateSpace = nAnalyzer.getStateSpace();
        updateMainFrame();
      }
    }
  }


  public void notifyObservers(Object arg) {
    for (Observer observer : observers) {
      observer.update(this, arg);
    } // for observer
  } // notifyObsevers(Object)


  public void addObserver(Observer observer) {
    observers.add(observer);
  }

  public void deleteObserver(Observer observer) {
    observers.remove(observer);
  }


  /*********************************************************************************
   * Taskable implementation for task progress monitors
   *********************************************************************************/

  public int getCurrentStatus() {
    return noOfPossiblePaths;
  }


  public int getMaxStatus() {
    return taskMaxStatus;
  }


  public String getTaskName() {
    return taskName;
  }


  public void stopTask() {
    taskRunning = false;
  }


  public void pauseFor(long milliSeconds) {
  }


  public boolean isStopped() {
    return !taskRunning;
  }


  /********************************************************************************
   * Listeners
   ********************************************************************************/

  /**
   * state change handler for the Time Diagram diagrammer's viewport; it updates
   * the viewport coordinates and redraws the diagram.
   *
   */
  class TDViewportChangeListener implements ChangeListener {
    public void stateChanged(ChangeEvent evt) {
      JViewport viewport = (JViewport)evt.getSource();
      // Both Marking and TimeDiagram keep the viewport in static fields, so every instance shares
      // one scroll position.
      Marking.setViewportCoordinates(viewport);
      TimeDiagram.setViewportCoordinates(viewport);
      tdCanvas.repaint();
      tdCanvas.update();
    }
  }


  /** Deletes the temporary files when the frame is closed */
  class TDWindowListener extends WindowAdapter {
    @Override
    public void windowClosing(WindowEvent evt) {
      deleteTemporaryFiles();
    }

    @Override
    public void windowClosed(WindowEvent evt) {
      deleteTemporaryFiles();
    }
  }


  class PathPaneMouseListener extends MouseAdapter implements ActionListener {

    private JPopupMenu popup = new JPopupMenu();
    private JMenuItem mnuShowMinAndMax = new JMenuItem("Show min & max");
    private JMenuItem mnuShowAllPaths = new JMenuItem("Show all paths");

    PathPaneMouseListener() {
      initComponents();
    }

    private void initComponents() {
      popup.add(mnuShowMinAndMax);
      popup.add(mnuShowAllPaths);
      mnuShowMinAndMax.addActionListener(this);
      mnuShowAllPaths.addActionListener(this);
    }

    @Override
    public void mousePressed(MouseEvent evt) {
      if (evt.getButton() == MouseEvent.BUTTON3) {
        showPopupMenu(evt);
      }
    }

    /**
     * Handle menu selections.
     */
    public void actionPerformed(ActionEvent evt) {
      Object source = evt.getSource();
      if (source == mnuShowMinAndMax) {
        changePathShowMode(PathShowMode.SHOW_MIN_AND_MAX);
      } else if (source == mnuShowAllPaths) {
        changePathShowMode(PathShowMode.SHOW_ALL_PATHS);
      }
    }

    /**
     * Display the popup menu if there are paths.
     *
     * @param evt the event that triggered the popup menu display.
     */
    private void showPopupMenu(MouseEvent evt) {
      if(getNoOfPossiblePaths() > 0){
        popup.show(evt.getComponent(), evt.getX(), evt.getY());
      }
    }

  }


  /**
   * Mouse handling and popup menu of the diagram canvas
   *
   */
    class DiagramMouseListener extends MouseAdapter implements ItemListener, ActionListener{
        private JPopupMenu popup = new JPopupMenu();
        private JCheckBoxMenuItem mnuSeparators =
            new JCheckBoxMenuItem("Show marking change indicators");
        private JCheckBoxMenuItem mnuUseAliases = new JCheckBoxMenuItem("Use place aliases");
        private JMenuItem mnuExecuteState = new JMenuItem("Execute scenario (state-based)");
        private JMenuItem mnuExecuteTime = new JMenuItem("Execute scenario (time-based)");
        private JMenuItem mnuStopExecution = new JMenuItem("Stop execution");

        DiagramMouseListener(){
                mnuSeparators.setSelected(getDrawSeparators());
            initComponents();
        }

        private void initComponents(){
            popup.add(mnuSeparators);
            popup.add(mnuUseAliases);
            popup.addSeparator();
            popup.add(mnuExecuteState);
            popup.add(mnuExecuteTime);
            popup.add(mnuStopExecution);
            mnuSeparators.addItemListener(this);
            mnuUseAliases.addItemListener(this);
            mnuExecuteState.addActionListener(this);
            mnuExecuteTime.addActionListener(this);
            mnuStopExecution.addActionListener(this);
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            tdCanvas.requestFocusInWindow();
        }

        @Override
        public void mousePressed(MouseEvent evt) {
            maybeShowPopup(evt);
        }

        @Override
        public void mouseReleased(MouseEvent evt) {
            maybeShowPopup(evt);
        }

        private void maybeShowPopup(MouseEvent evt){
            if(evt.isPopupTrigger()){
                // Assumes a path has been computed; possiblePaths is null before the first
                // computation.
                Vector vector = possiblePaths[currentPathNumber];
                // a scenario can be executed only if there is something to show
                boolean paused = !selectedPlaces.isEmpty() &&
                        !vector.isEmpty() && !pathRunner.isRunning();
                mnuExecuteState.setEnabled(paused);
                mnuExecuteTime.setEnabled(paused);
                mnuStopExecution.setEnabled(pathRunner.isRunning());
                    popup.show(tdCanvas, evt.getX(), evt.getY());
            }
        }

        /**
         * Handle check box selections.
         */
        public void itemStateChanged(ItemEvent evt) {
            Object source = evt.getSource();
            if(source == mnuSeparators){
                setDrawSeparators(evt.getStateChange() == ItemEvent.SELECTED);
                tdCanvas.update(false);
            } else if(source == mnuUseAliases){
                setUsePlaceAliases(evt.getStateChange() == ItemEvent.SELECTED);
                computeLeftMargin();
                // the left margin changed, so the x coordinates change too
                assignXContorsInPath();
                tdCanvas.update(false);
            }
        } // itemStateChanged

        public void actionPerformed(ActionEvent evt) {
          Object source = evt.getSource();
            if(source == mnuExecuteState){
                pathRunner.setSkipZeroDelay(false);
                pathRunner.start();
            } else if(source == mnuExecuteTime){
                pathRunner.setSkipZeroDelay(true);
                pathRunner.start();
            } else if(source == mnuStopExecution){
                pathRunner.stop();
            }
        }

    }

    /**
     * the dialog used by the user to select the source and destination
     * states for the paths that we wish to map into the time diagram.
     *
     */
    class PathEndChooser extends JDialog implements ActionListener {
        private JTextField txtSourceState = new JTextField(6);
        private JTextField txtDestState = new JTextField(6);
        private JButton btnOK = new JButton("OK");
        private JButton btnCANCEL = new JButton("CANCEL");

        PathEndChooser(){
            super(mainFrame, true /* modal */);
            initComponents();
        }

        private void initComponents(){

            Dimension pathEndSize = new Dimension(350, 140);
            JLabel intro = new JLabel("Enter the source and destination state numbers of the path:");
            JLabel sourceLabel = new JLabel("Source state:");
            JLabel destLabel = new JLabel("Destination state:");
            // The fields are filled with the current values when the dialog is built, not each
            // time it is shown.
            txtSourceState.setText(new Integer(sourceStateNo).toString());
            txtSourceState.addKeyListener(new KeyAdapter() {
              @Override
                public void keyPressed(KeyEvent evt) {
                if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                  if (getSourceStateNo()) {
                    root = new Path(sourceStateNo);
                    root.setParent(null);
                  }

                }
              }
            });
            txtDestState.setText(new Integer(destStateNo).toString());
            txtDestState.addKeyListener(new KeyAdapter() {
              @Override
                public void keyPressed(KeyEvent evt) {
                if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                  if (getDestinationStateNo()) {
                    destinationStateLeaves.clear();
                  }
                }

              }
            });

            setLayout(new FlowLayout());
            btnOK.addActionListener(this);
            btnOK.setSize(20, 20);
            btnCANCEL.addActionListener(this);
            btnCANCEL.setSize(20, 20);
            add(intro);
            add(sourceLabel);
            add(txtSourceState);
            add(destLabel);
            add(txtDestState);
            add(btnOK);
            add(btnCANCEL);
            setSize(pathEndSize);
            setTitle("Setup parameters for Time Diagram:");
          }

          /**
           * handler for the click of button
           *
           * @param evt the event that triggered the method call
           */
          public void actionPerformed(ActionEvent evt) {
            Object source = evt.getSource();
            if (source == btnOK) {
              // extract numbers from text fields
              if (!getSourceStateNo() || !getDestinationStateNo()) {
                return;
              }
              setVisible(false);
              computePaths();
            } else if (source == btnCANCEL) {
              setVisible(false);
            }
          }

        /**
         * show the dialog
         */
        public void displayFrame(){
            setVisible(true);
        }

        /**
         * query user for source and validate the data
         */
        private boolean getSourceStateNo() {
            int sourceState = 0;
            String txtSourceErrMsg = "";
            boolean bad = false;

            try{
                sourceState = Integer.parseInt(txtSourceState.getText());
            } catch(NumberFormatException nfe){
                txtSourceErrMsg = "No valid number specified for source state!";
                bad = true;
            }
            if(!bad && stateSpace.getState(sourceState) == null){
                txtSourceErrMsg = "There is no state numbered " + sourceState + " in the " +
                    "state space.";
                bad = true;
            }
            if (bad) {
              JOptionPane.showMessageDialog(mainFrame, txtSourceErrMsg, "Bad source state number",
                                     JOptionPane.ERROR_MESSAGE);
            } else {
              sourceStateNo = sourceState;
            }
            return !bad;
        }

        /**
         * query user for destination state and validate the data
         */
        private boolean getDestinationStateNo() {
            int destState = 0;
            String txtDestErrMsg = "";
            boolean bad = false;

            try{
                destState = Integer.parseInt(txtDestState.getText());
            } catch(NumberFormatException nfe){
                txtDestErrMsg = "The destination state number is not a valid integer!";
                bad = true;
            }
            if(!bad && stateSpace.getState(destState) == null){
                txtDestErrMsg = "There is no state numbered " + destState + " in the " +
                    "state space.";
                bad = true;
            }
            if (bad) {
              JOptionPane.showMessageDialog(mainFrame, txtDestErrMsg, "Bad destination state number",
                                     JOptionPane.ERROR_MESSAGE);
            } else {
              destStateNo = destState;
            }
            return !bad;
        }
    }


    /**
     * frame where the places to be shown on the Time Diagram canvas can be
     * selected. All places are represented in a {@link JTable} containing a
     * flag for selection.
     *
     */
    class PlaceChooser extends JFrame implements ActionListener {
        /**
         * table model that makes sure that the {@link JTable} is able to
         * process and display all the places in a NCES instance.
         */
        private PlaceTableModel placeTableModel = new PlaceTableModel();
        private JButton selectButton = new JButton("Select");
        private JButton cancelButton = new JButton("Cancel");
        private JPopupMenu popup = new JPopupMenu();
        private JMenuItem selectAll = new JMenuItem("Select all places");
        private JMenuItem deselectAll = new JMenuItem("Deselect all places");

        PlaceChooser(NCES nces){
            setNCES(nces);
            initComponents();
        }

        private void initComponents(){
          selectButton.addActionListener(this);
          cancelButton.addActionListener(this);
          selectAll.addActionListener(this);
          deselectAll.addActionListener(this);
          popup.add(selectAll);
          popup.add(deselectAll);

          setTitle("Select places");
          if (nAnalyzer != null) {
            System.out.println("Analyzer: " + nAnalyzer);
            nces = nAnalyzer.getNCES();
          }
          JTable placeTable = new JTable(placeTableModel);
          JScrollPane placeScrollPane = new JScrollPane(placeTable);
          TitledBorder tborder = BorderFactory.createTitledBorder(BorderFactory.
              createLineBorder(Color.black),
              "Select the places to be shown in the time diagram:",
              TitledBorder.LEFT, TitledBorder.TOP);
          placeTable.setPreferredScrollableViewportSize(new Dimension(300, 6 *
              placeTable.getRowHeight()));
          placeScrollPane.setBorder(tborder);

          // add stuff to this frame's layout
          add("Center", placeScrollPane);
          placeTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
              maybeShowPopup(evt);
            }

            @Override
            public void mouseReleased(MouseEvent evt) {
              maybeShowPopup(evt);
            }

            private void maybeShowPopup(MouseEvent evt) {
              if (evt.isPopupTrigger()) {
                popup.show(evt.getComponent(), evt.getX(), evt.getY());
              }
            }
          });
          JPanel buttonPane = new JPanel();
          buttonPane.add(selectButton);
          buttonPane.add(cancelButton);
          add("South", buttonPane);
          pack();
        }

        /**
         * handle click events on the proper buttons
         */
        public void actionPerformed(ActionEvent evt) {
          Object source = evt.getSource();
            if(source == selectAll){
                setSelections(true);
            } else if(source == deselectAll){
                setSelections(false);
            } else if(source == selectButton){
                saveSelections();
                setVisible(true);
            } else if(source == cancelButton){
                setVisible(false);
            }
        }

        /**
         * Select all of the items or none depending on the value of
         * {@code setOrUnset}
         */
        public void setSelections(boolean setOrUnset){
            for(int i = 0 ; i < placeTableModel.getRowCount() ; i++){
                // The Boolean value is autoboxed to match the type stored in column 0.
                placeTableModel.setValueAt(setOrUnset, i, 0);
            }
        }

        @SuppressWarnings("deprecation")
        public void showSelectionFrame(){
            setVisible(true);
        }

        private void saveSelections(){
            selectedPlaces.clear();
            for(int i = 0 ; i < placeTableModel.getRowCount() ; i++){
                Boolean selected = (Boolean)placeTableModel.getValueAt(i, 0);
                if(selected.booleanValue()){
                    // Row i of the table corresponds to place i of getAllNCESPlaces, because
                    // setContents filled the rows in that order.
                    selectedPlaces.add(nces.getAllNCESPlaces().get(i));
                }
            }
            // update canvas
            computeLeftMargin();
            // the canvas has no graphics before it is displayed
            if(tdCanvas.getGraphics() != null){
              tdCanvas.paintComponent(tdCanvas.getGraphics());
            }
        }

        /**
         * set the NCES instance for which to show places
         *
         * @param nces the NCES instance to be used
         */
        public void setNCES(NCES nces) {
          if (nces != null) {
            placeTableModel.setContents(nces.getAllNCESPlaces());
          }
        }

        /**
         * inner class defining the table model for the place chooser list
         */
        class PlaceTableModel extends AbstractTableModel {
            private final String[] columnNames = {"Selected", "Number", "Name"};
            private Vector<Vector<Object>> data = new Vector<Vector<Object>>();

            public int getRowCount(){
                return data.size();
            }

        public int getColumnCount() {
          return columnNames.length;
        }

          public Object getValueAt(int row, int col) {
            Vector<Object> rowVector = null;
            if ( (row >= 0) && (row < getRowCount())) {
              rowVector = data.get(row);
              Place currentPlace = ((Place) rowVector.get(1));
              switch (col) {
                case 0: // selection flag
                  return rowVector.firstElement();
                case 1: // number as seen in flatfile
                  return "(" + currentPlace.getNumberInFlatfile() + "/" +
                      currentPlace.getNumber() + ")";
                case 2: // label as defined in flatfile
                  return currentPlace.getParent() + "." + currentPlace.getLabel();
              }
            }
            return null;
          }

            public void setValueAt(Object newValue, int row, int col){
                Vector<Object> rowVector = null;
                rowVector = data.get(row);
                if(col == 0){
                    rowVector.setElementAt(newValue, col);
                    fireTableCellUpdated(row, col);
                }
            }

            public String getColumnName(int col){
              return columnNames[ col];
            }

          public Class getColumnClass(int col) {
            // Uses row 0 to find the type; with an empty table this returns null and throws.
            return getValueAt(0, col).getClass();
          }

          /**
           * only column 0 is editable
           */
          public boolean isCellEditable(int row, int col) {
            return col == 0;
          }

            /**
             * tells the recipient that it should clear the data in the table
             * model and replace it with the stuff in the list specified as the
             * parameter.
            */
          public void setContents(List<Place> places) {
            System.out.println(places.size() + " places in nces");
            // first, take away all content
            data.clear();
            for (Place nextPlace : places) {
              Vector<Object> newRow = new Vector<Object>();
              // New places start selected, and saveSelections runs right after so selectedPlaces
              // matches the table.
              newRow.add(Boolean.valueOf(true));
              newRow.add(nextPlace);
              data.add(newRow);
            } // for
            fireTableDataChanged();
            saveSelections();
          } // setContents(List)

        } //class PlaceTableModel

    } // class PlaceChooser


  /**
   * class that holds info about a path of the {@code possiblePaths} array:
   * its duration and number of states.
   */
  class PathInfo {
    /**
     * the position of this particular path in the {@code possiblePaths}
     * array of the {@link TimeDiagram}
     */
    private int index;
    private int duration = 0;
    private int numStates = 0;
    /**
     * flag indicating whether the path radio button of this path is visible
     * (value {@code true}) or invisible (value {@code false})
     */
    private boolean visibleChoice = true;
    /**
     * flag indicating whether this path is unique, ie. it has no other path with
     * the same duration or not.
     */
    private boolean unique = false;

      /**
       * create a new PathInfo for the 'index'-th path in the {@code
       * possiblePaths} array of {@link TimeDiagram}
       *
       * @param index the position of this particular path in the
       *        {@code possiblePaths} array of {@link TimeDiagram}
       */
      PathInfo(int index) {
        this.index = index;
        for (Object pathState : possiblePaths[index]) {
          int delay = (stateSpace.getState(((Integer) pathState).intValue()).
                       getDelay());
          // check for stop state, i.e. infinite delay
          if (delay != INFINITY) {
            duration += delay;
          }
          numStates++;
        }
      }

      /**
       * get the position of this PathInfo object in the {@code possiblePaths}
       * array of {@link TimeDiagram}
       */
      public int getIndex() {
        return index;
      }

      public int getDuration() {
        return duration;
      }

      public int getStateCount() {
        return numStates;
      }

      /**
       * choose whether the radio button associated with this path is visible or not
       */
      public void setVisibleChoice(boolean value) {
        visibleChoice = value;
      }

      public boolean isVisibleChoice() {
        return visibleChoice;
      }

      public void setUnique(boolean unique) {
        this.unique = unique;
      }

      public boolean isUnique() {
        return unique;
      }

      /**
       * the string representation of this object is the path number, which is
       * calculated as <i>index+1</i> so that paths are numbered from 1.
       */
      public String toString() {
        // Paths are numbered from 1 for the user, from 0 internally.
        return "Path" + (index + 1);
      }

    } // PathInfo


/*//////////////////////////////////////////////////////////////////////////
               -----   M i n - M a x   T i m e   -----
//////////////////////////////////////////////////////////////////////////*/

/**
 * helper class that displays minimum and maximum times amongst all paths
 */
class MinMaxTimeGUI extends JFrame implements ActionListener {
  private JButton computeButton = new JButton("Compute");
  private JButton displayButton = new JButton("Display");
  private JButton closeButton = new JButton("Close");
  private PathTimeTableModel tableModel = new PathTimeTableModel();

  MinMaxTimeGUI() {
    initializeComponents();
  }

  private void initializeComponents() {
    setTitle("Min and max times");
    JPanel controlPanel = new JPanel();
    controlPanel.add(new JLabel("Find min and max times for the paths:"));
    controlPanel.add(computeButton);
    controlPanel.add(displayButton);
    add("North", controlPanel);
    // the table shows six rows at a time
    JTable dataTable = new JTable(tableModel);
    JScrollPane scroller = new JScrollPane(dataTable);
    dataTable.setPreferredScrollableViewportSize(new Dimension(400,
                                                               6 * dataTable.getRowHeight()));
    add("Center", scroller);
    JPanel bottomPanel = new JPanel();
    bottomPanel.add(closeButton);
    add("South", bottomPanel);

    computeButton.addActionListener(this);
    displayButton.addActionListener(this);
    closeButton.addActionListener(this);
    pack();
  }

  public void actionPerformed(ActionEvent evt) {
    Object source = evt.getSource();
    if (source == computeButton) {
      tableModel.computeData();
    } else if (source == displayButton) {
      changePathShowMode(PathShowMode.SHOW_MIN_AND_MAX);
    } else if (source == closeButton) {
      setVisible(false);
    }
  }

  class PathTimeTableModel extends AbstractTableModel {

    private final String[] columnNames = {"", "Path", "Time", "States",
        "Unique"};
    private Vector<PathInfo> data = new Vector<PathInfo>();

    public int getColumnCount() {
      return columnNames.length;
    }

    public String getColumnName(int col) {
      return columnNames[col];
    }

    public int getRowCount() {
      return data.size();
    }

    public Object getValueAt(int row, int col) {
      if ( (row >= 0) && (row < data.size())) {
        PathInfo pathInfo = data.get(row);
        switch (col) {
          case 0:
            // Rows 0 and 1 are always min and max, as placed by computeData.
            if (row == 0) {
              return "Min";
            } else if (row == 1) {
              return "Max";
            }
            return null;
          case 1:
            return pathInfo.toString();
          case 2:
            return pathInfo.getDuration();
          case 3:
            return pathInfo.getStateCount();
          case 4:
            return pathInfo.isUnique();
        }
      }
      return null;
    }

    public boolean isCellEditable(int row, int col) {
      return false;
    }

    public void computeData() {
      data.clear();
      Vector<PathInfo> otherPaths = new Vector<PathInfo>(pathRecords);
      // put min and max to top of list
      otherPaths.remove(minTimePath);
      otherPaths.remove(maxTimePath);
      if (minTimePath != null && maxTimePath != null) {
        // add min to first row
        data.add(minTimePath);
        // add max to second row
        data.add(maxTimePath);
      }
      data.addAll(otherPaths);
      fireTableDataChanged();
    }
  } // inner class

}


/*//////////////////////////////////////////////////////////////////////////
                   -----   P a t h  R u n n e r   -----
//////////////////////////////////////////////////////////////////////////*/

/**
 * helper class that handles automatic scenario selection and execution in
 * time-based or state-driven manner; in the former case states are selected
 * based on the delays given in the net specification.
 */
class PathRunner implements Runnable{
  private boolean isRunning = false;
  /**
   * the starting index of the execution; based on the currently selected state
   * or zero if none selected
   */
  private int index = 0;
  private Vector path = null;
  /**
   * flag indication whether zero-delay state highlighting (in time-based mode)
   * should be skipped
   */
  private boolean skipZeroDelay = false;

  public boolean getSkipZeroDelay() {
    return skipZeroDelay;
  }

  public void setSkipZeroDelay(boolean skipZeroDelay) {
    this.skipZeroDelay = skipZeroDelay;
  }

  public boolean isRunning() {
    return isRunning;
  }

  public void start() {
    // double start?
    if (isRunning) {
      return;
    }
    isRunning = true;
    // Without a selected state, or with one not on the path, execution starts from the first
    // state.
    index = 0;
    path = possiblePaths[currentPathNumber];
    // begin the execution from the selected state
    if (selectedState != null) {
      // find the selected state from the path
      for (int i = 0; i < path.size(); i++) {
        if (selectedState.getStateNo() == ((Integer) path.get(i)).intValue()) {
          index = i;
          break;
        }
      }
    }

    /* create a background processor to select the states of the path one
     * after another, waiting for the delay of each state
     */
    SwingWorker<Void, Void> sw = new SwingWorker<Void, Void>() {
      @Override
      protected Void doInBackground() {
        for (int i = index;
             (i < path.size()) && isRunning; i++) {
          int stateNo = ((Integer) path.get(i)).intValue();
          final State state = stateSpace.getState(stateNo);
          int delay = state.getDelay();
          /* Check if this is the last state of the scenario execution and whether
           * we will skip states with empty delays.
           */
          if ( (delay != 0) ||
              (i >= (path.size() - 1)) ||
              !skipZeroDelay) {
            try {
              // The selection is changed on the event thread and waited for before sleeping, so
              // the display is updated before the delay starts.
              SwingUtilities.invokeAndWait(
                  new Runnable() {
                    public void run() {
                      setSelectedState(state);
                    }
                  });
              // The delay is used as milliseconds; INFINITY (-2) makes sleep throw, which the
              // empty catch swallows, so a stop state does not pause.
              Thread.sleep(delay);
            } catch (Exception exp) {}
          }
        }
        // Cleared on normal end too, so the Stop item is disabled and a new start is accepted.
        isRunning = false;
        return null;
      }
    };
    sw.execute();
  }

  public void stop() {
    isRunning = false;
  }

  /**
   * not used; the execution is done by {@link #start()}
   */
    public void run() {
    }
}


} // class TimeDiagram
