/*
 * Shows a hybrid evolution graph on a scrollable DrawArea and opens dialogs that inspect, compare
 * and search its IB-states and state transitions. setGraph stores the graph in a field shared by
 * all inner classes, hands it to the canvas, hides the detail dialogs and refills the comparison
 * selectors. Scrolling pushes the visible rectangle into the graph, and one mouse listener on the
 * canvas selects and drags elements and opens a popup that leads to the info, comparison and
 * search dialogs. The table models read places and transitions through mainGUI together with the
 * state or transition their dialog holds, so each dialog stores that object before it refreshes
 * its models.
 */
package fi.dalviria.pe.movida.analysis.hybrid;

import fi.dalviria.pe.movida.DrawArea;
import fi.dalviria.pe.movida.analysis.hybrid.formula.Formula;
import fi.dalviria.pe.movida.nces.Place;
import fi.dalviria.pe.movida.nces.Transition;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * A window for displaying the evolution graph in a scrollable view.
 *
 */
@SuppressWarnings("serial")
class EvGraphGUI extends JFrame implements ActionListener {
  /**
   * Shared by the whole window; only the search dialog's selection handler writes to it.
   */
  private static final Logger logger = Logger.getLogger("EvGraphGUI");

  static {
    // INFO level lets the "Selected state" messages through at this logger.
    logger.setLevel(Level.INFO);
  }

  /**
   * Background used by all three highlighting table renderers for rows whose compared values
   * differ.
   */
  private final Color HIGHLIGHT_BG_COLOR = Color.yellow;
  private JButton closeButton = new JButton("Close");
  /**
   * Supplies the NCES model, the analyzer used for searches and the selected-state setter used by
   * clicks and search results.
   */
  private HybridAnalyzerGUI mainGUI; // A reference to the main application GUI object
  /**
   * Stays null until setGraph is called; the viewport listener, the popup check and
   * ComparisonSelector.setData test it before use.
   */
  private HybridEvolution graph = null;
  private DrawArea canvas = new DrawArea();
  /**
   * Captured in initializeComponents; centerViewOnState moves it and GraphViewListener reads its
   * visible rectangle.
   */
  private JViewport viewport;

  /**
   * The helper dialogs are built once with this window as owner and reused for every element
   * shown; setGraph hides the four detail frames when the graph changes.
   */
  private IBStateInfoFrame ibStateInfo = new IBStateInfoFrame();
  private TransitionInfoFrame transitionInfo = new TransitionInfoFrame();
  private ComparisonSelector comparisonSelector = new ComparisonSelector();
  private CompareStateFrame compareStateFrame = new CompareStateFrame();
  private SearchGUI searchGUI = new SearchGUI();
  private CompareTransitionFrame compareTransitionFrame = new CompareTransitionFrame();

  /**
   * Only mainGUI is set before the components are built; the graph arrives later through setGraph.
   */
  EvGraphGUI(HybridAnalyzerGUI mainGUI) {
    this.mainGUI = mainGUI;
    initializeComponents();
  }

  /**
   * Builds the scrollable canvas with the close button below it; the inner dialogs are already
   * built by the field initialisers.
   */
  private void initializeComponents() {
    JScrollPane drawPanel = new JScrollPane(canvas);
    viewport = drawPanel.getViewport();
    JPanel buttonPanel = new JPanel();
    // One listener instance receives both button and motion events, so press, drag and release
    // share its draggedNode, dragged and pressedX/pressedY state.
    EvolutionGraphListener listener = new EvolutionGraphListener(canvas);

    // Fires on every scroll or resize of the view, so the graph's visible area follows the
    // viewport.
    viewport.addChangeListener(new GraphViewListener());

    canvas.addMouseListener(listener);
    canvas.addMouseMotionListener(listener);
    closeButton.addActionListener(this);

    buttonPanel.add(closeButton);
    add(drawPanel, BorderLayout.CENTER);
    add(buttonPanel, BorderLayout.SOUTH);
    setSize(600, 400);
    setTitle("Evolution Graph");
  }

  /**
   * Scrolls the view of the graph so that the specified state is centered.
   */
  public void centerViewOnState(IBState state) {
    // The position is chosen so the middle of the state's box meets the middle of the visible
    // extent, offset by the canvas drawing origin.
    Dimension viewSize = viewport.getExtentSize();
    Point drawPad = canvas.getDrawableXY();
    // Example: origin x 10, state x 500, width 40 and view width 300 give 10 + 500 + 20 - 150 =
    // 380; a state at x 50 would give -70, which is clamped to 0 because the view cannot scroll
    // left of the canvas.
    int x = Math.max(0, drawPad.x + state.getX() + state.getWidth() / 2 - viewSize.width / 2);
    int y = Math.max(0, drawPad.y + state.getY() + state.getHeight() / 2 - viewSize.height / 2);

    // Moving the view position raises a viewport change event, so GraphViewListener then updates
    // the graph's visible area and repaints.
    viewport.setViewPosition(new Point(x, y));
  }

  /**
   * Shows the specified evolution graph in the window.
   *
   * @param graph The evolution graph to show.
   */
  public void setGraph(HybridEvolution graph) {
    // The field is set first because the canvas, the resize handling and
    // comparisonSelector.setData below all read the new graph; setData runs last so its combo
    // boxes list the new states and transitions.
    this.graph = graph;
    canvas.setDrawable(graph);

    // Hide all info frames (because their objects may have become outdated)
    ibStateInfo.setVisible(false);
    // These frames keep references to states and transitions of the previous graph, so they are
    // closed rather than left showing stale objects.
    transitionInfo.setVisible(false);
    compareStateFrame.setVisible(false);
    compareTransitionFrame.setVisible(false);

    // Redraws the canvas with the new graph before the synthetic resize event lets size listeners
    // re-measure it.
    canvas.update(true);

    // Recalculate the size of the scrollable area
    canvas.dispatchEvent(new ComponentEvent(canvas, ComponentEvent.COMPONENT_RESIZED));

    // Update the selectors of the comparison dialog
    comparisonSelector.setData();
  }

  @Override
  public void setVisible(boolean x) {
    // The superclass call comes first so that isVisible below reports the new state.
    super.setVisible(x);

    // Redraws only when the window is being shown; hiding takes the other branch.
    if (isVisible()) {
      canvas.update(true);

      // Forces a complete redraw of the whole window
      update(getGraphics());
    } else { // If the window was hidden, the search window needs to be hidden too.
      // Hiding this window also hides the search dialog and empties its results, so reopening
      // starts with no found states listed.
      searchGUI.setVisible(false);
      searchGUI.reset();
    }
  }

  /**
   * @return The evolution graph currently displayed in the frame.
   */
  public HybridEvolution getGraph() {
    return graph;
  }

  ////////////////////////////////
  // Event handling
  ////////////////////////////////

  @Override
  public void actionPerformed(ActionEvent e) {
    // Goes through the overridden setVisible so the search dialog is closed and reset as well.
    if (e.getSource() == closeButton) {
      setVisible(false);
    }
  }

  /**
   * Keeps the graph informed of which part of the canvas is on screen.
   */
  class GraphViewListener implements ChangeListener {
    @Override
    public void stateChanged(ChangeEvent e) {
      // Scroll events can arrive before any graph has been set, hence the null test.
      if (graph != null) {
        graph.setVisibleArea(viewport.getViewRect());
        canvas.update();
      }
    }
  }

  /**
   * A class that listens for mouse events in order to show the user information
   * on selected elements of the graph, and to help in
   * searching for elements.
   *
   */
  class EvolutionGraphListener extends MouseInputAdapter implements ActionListener {
    /**
     * Popup with three entries; mnuInfo's text and enabled state are rewritten every time the
     * popup opens.
     */
    private JPopupMenu popup = new JPopupMenu();
    private JMenuItem mnuInfo = new JMenuItem(),
        mnuCompare = new JMenuItem("Compare..."),
        mnuSearch = new JMenuItem("Search...");
    /**
     * Holds the canvas passed in, which shadows the outer canvas field inside this class.
     */
    private DrawArea canvas;
    /**
     * Element under the pointer when the popup last opened; actionPerformed acts on it, so it must
     * stay unchanged while the menu is open.
     */
    private GraphElement element;

    /**
     * Element pressed on; null when nothing was under the pointer and reset after every release.
     */
    private GraphElement draggedNode = null;
    /**
     * Becomes true on the first motion event with a node held, so the release handler knows a
     * final size recomputation is needed.
     */
    private boolean dragged = false;
    /**
     * Last pointer position; every drag step measures movement from it and then updates it, so
     * motion is applied in small increments.
     */
    private int pressedX, pressedY;

    /**
     * Wires all three menu items to this listener's actionPerformed.
     */
    EvolutionGraphListener(DrawArea canvas) {
      this.canvas = canvas;

      popup.add(mnuInfo);
      popup.add(mnuCompare);
      popup.add(mnuSearch);
      mnuInfo.addActionListener(this);
      mnuCompare.addActionListener(this);
      mnuSearch.addActionListener(this);
    }

    @Override
    public void mouseClicked(MouseEvent evt) {
      // Clicking gives the canvas keyboard focus; the press and release handlers do the selection
      // work.
      canvas.requestFocusInWindow(); // This is done so that mouse wheel scrolling works.
    }

    @Override
    public void mouseDragged(MouseEvent evt) {
      // If no node is being dragged, do nothing
      if (draggedNode == null) {
        // Dragging empty space does nothing.
        return;
      }

      // Compute how much the node should be moved
      int x = (draggedNode.getX() + evt.getX() - pressedX),
          y = (draggedNode.getY() + evt.getY() - pressedY);

      // Ensure that no node/edge label can go negative coordinates and that they are drawn inside the draw area.
      x = Math.max(graph.getX(), x);
      // Example: node at x 100, last pointer x 50 and current x 58 give 108; a result left of or
      // above the graph origin is raised to that origin.
      y = Math.max(graph.getY(), y);

      // Move the node visually
      draggedNode.moveXY(x, y);

      // Recalculate the connection from and to the node being dragged
      draggedNode.recalculateConnections();
      // Called with false on every step; the release handler repeats it with true once the drag is
      // over.
      graph.recomputeSize(false);

      // Update the canvas
      canvas.update();

      // Record the current mouse coordinates
      pressedX = evt.getX();
      // Storing the current position makes the next step relative to this one, so the node follows
      // the pointer without accumulating offsets.
      pressedY = evt.getY();

      // Set only after a real move, so a plain click does not trigger the release-time
      // recomputation.
      dragged = true;
    }

    @Override
    public void mousePressed(MouseEvent evt) {
      // Popup triggers may come on press or on release depending on the platform, so both handlers
      // check first and skip the drag logic when the popup was shown.
      if (maybeShowPopup(evt)) {
        return;
      }

      // Recorded even when nothing is hit, but mouseDragged ignores it then because draggedNode is
      // null.
      pressedX = evt.getX();
      pressedY = evt.getY();

      // Get a reference to the graph element under the mouse pointer
      draggedNode = graph.getElementAt(evt.getX(), evt.getY());

      // Any element can be dragged, but only an IBState becomes the selected state in the main
      // GUI.
      if (draggedNode instanceof IBState) {
        mainGUI.setSelectedState((IBState) draggedNode);
        canvas.update();
      }
    }

    @Override
    public void mouseReleased(MouseEvent evt) {
      if (maybeShowPopup(evt)) {
        return;
      }

      // Skipped for a plain click, because nothing moved.
      if (dragged) {
        graph.recomputeSize(true);
        canvas.update();
      }

      // Clearing both fields ends the drag so later motion without a press moves nothing.
      draggedNode = null;
      dragged = false;
    }

    /**
     * Returns true when it showed the popup and so consumed the event; it shows the popup only if
     * the event is a popup trigger and a graph is set.
     */
    private boolean maybeShowPopup(MouseEvent evt) {
      // If the popup key was pressed and an evolution graph is being shown,
      // display the element popup menu
      if (evt.isPopupTrigger() && graph != null) {
        // Stored in the field so the menu action later applies to the element that was
        // right-clicked.
        element = graph.getElementAt(evt.getX(), evt.getY());
        if (element != null) {
          // The element is either an IBState or, by the cast below, a StateTransition; the label
          // names the state number or the source and destination numbers.
          if (element instanceof IBState) {
            IBState state = (IBState) element;
            mnuInfo.setText("Show data on IB-state " + state.getStateNumber());
          } else {
            // For example, a transition from state 2 to state 5 is labelled "Show data on
            // transition 2→ 5".
            StateTransition trans = (StateTransition) element;
            int toStateNumber = trans.getDestination().getStateNumber();

            // If the transition has no source state, show only the destination
            if (trans.getSource() == null) {
              // A transition with no source state, such as one leading into an initial state, is
              // labelled only with its destination.
              mnuInfo.setText("Show data on transition → " + toStateNumber);
            } else {
              int fromStateNumber = trans.getSource().getStateNumber();
              mnuInfo.setText("Show data on transition " + fromStateNumber + "→" + " " + toStateNumber);
            }
          }

          // The item is enabled only when an element was hit, so actionPerformed never receives a
          // null element through mnuInfo.
          mnuInfo.setEnabled(true);
        } else {
          // Compare and Search stay enabled even on empty space, because they act on the whole
          // graph.
          mnuInfo.setText("No element selected");
          mnuInfo.setEnabled(false);
        }

        // Shown at the pointer position relative to this listener's canvas.
        popup.show(canvas, evt.getX(), evt.getY());
        return true;
      }

      return false;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
      // Dispatches on which menu item raised the event.
      Object source = evt.getSource();
      if (source == mnuInfo) {
        // Show the info of the selected element
        if (element instanceof IBState) {
          // The info dialog stores the state and refreshes its tables before it becomes visible.
          ibStateInfo.showDataOnState((IBState) element);
        } else {
          // Any element that is not an IBState is treated as a StateTransition here, matching the
          // split used to label the item.
          transitionInfo.showDataOn((StateTransition) element);
        }
      } else if (source == mnuCompare) {
        // The selector is a modal dialog, so this call blocks until it is closed.
        comparisonSelector.setVisible(true);
      } else if (source == mnuSearch) {
        // The search dialog is not modal and can stay open beside the graph.
        searchGUI.setVisible(true);
      }
    }
  }

  ////////////////////////////////
  // End event handling
  ////////////////////////////////

// Information display dialog
//////////////////////////////////////////////////

  class IBStateInfoFrame extends JDialog implements ActionListener {
    /**
     * Read by all three table models, so it must be assigned before they refresh.
     */
    private IBState state; // The state shown in the table models
    /**
     * The place and speed models copy their rows in setData, while the general model computes its
     * three rows directly from the state.
     */
    private PlaceTableModel placeTableModel = new PlaceTableModel();
    private SpeedTableModel speedTableModel = new SpeedTableModel();
    private IBStateGeneralInfoTableModel generalTableModel = new IBStateGeneralInfoTableModel();
    private JButton closeButton = new JButton("Close");

    /**
     * Non-modal, so the user can keep working in the graph while the data stays open.
     */
    IBStateInfoFrame() {
      super(EvGraphGUI.this, false);
      initComponents();
    }

    private void initComponents() {
      JTabbedPane tabs = new JTabbedPane();
      // The tooltip explains whether a place's marking can change, shown over the Place, Type and
      // Initial Marking columns.
      JTable placeTable = new JTable(placeTableModel) {

        @Override
        public String getToolTipText(MouseEvent evt) {
          String tip = null;
          Point point = evt.getPoint();
          // View indices are converted to model indices so the tooltip stays correct after the
          // user reorders or sorts columns.
          int index = columnAtPoint(point),
              row = convertRowIndexToModel(rowAtPoint(point)),
              column = convertColumnIndexToModel(index);

          // Display a tip depending on whether the place is dynamic or static
          if ((column == 0) || (column == 2) || (column == 4)) {
            // Column 1 of the model holds the Place object itself, which is why the tooltip can
            // read isContinuous from it.
            Place place = (Place) getModel().getValueAt(row, 1);
            if (place.isContinuous()) {
              tip = "The marking of this place may change during the IB-state";
            } else {
              tip = "The marking of this place stays constant during the IB-state";
            }
          }

          return tip;
        }
      };
      JScrollPane placeScrollPane = new JScrollPane(placeTable);

      JTable speedTable = new JTable(speedTableModel);
      JScrollPane speedScrollPane = new JScrollPane(speedTable);
      JTable generalInfoTable = new JTable(generalTableModel);
      JScrollPane generalScrollPane = new JScrollPane(generalInfoTable);

      // The row labels sit in a JList placed as the scroll pane's row header, with its cell height
      // set to the table's row height so labels line up with rows.
      JList rowHeader = new JList<>(new GeneralInfoRowHeaderModel());
      // Without a fixed height equal to the table's row height, the header rows would drift out of
      // line with the table rows.
      rowHeader.setFixedCellHeight(generalInfoTable.getRowHeight());
      rowHeader.setCellRenderer(new IBStateInfoTableRowHeaderRenderer(generalInfoTable));
      generalScrollPane.setRowHeaderView(rowHeader);

      JPanel buttonPanel = new JPanel();
      tabs.addTab("Places", placeScrollPane);
      tabs.addTab("Continuous Transitions", speedScrollPane);
      tabs.addTab("General Info", generalScrollPane);
      // Mnemonics follow the tab order: P for Places, C for Continuous Transitions, G for General
      // Info.
      tabs.setMnemonicAt(0, KeyEvent.VK_P);
      tabs.setMnemonicAt(1, KeyEvent.VK_C);
      tabs.setMnemonicAt(2, KeyEvent.VK_G);

      add(BorderLayout.CENTER, tabs);

      buttonPanel.add(closeButton);
      add(BorderLayout.SOUTH, buttonPanel);

      closeButton.addActionListener(this);

      setSize(600, 400);
    }

    /**
     * Order matters: the state is stored before the models reload, and the title and visibility
     * come last.
     */
    public void showDataOnState(IBState state) {
      // The general model has no setData because it reads this field on every getValueAt; firing a
      // data change is enough.
      this.state = state;
      placeTableModel.setData();
      speedTableModel.setData();
      generalTableModel.fireTableDataChanged();
      setTitle("Information on IB-state " + state.getStateNumber());
      setVisible(true);
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
      if (evt.getSource() == closeButton) {
        setVisible(false);
      }
    }

    /////////////////////////////////
    // Table models
    /////////////////////////////////

    class PlaceTableModel extends AbstractTableModel {
      /**
       * Six columns; the last, Clock, is served by the default branch of getValueAt.
       */
      private final String[] COLUMN_NAMES = {"Place", "Label", "Type", "Module",
          "Initial Marking", "Clock"};

      /**
       * Filled from the NCES model by setData each time a state is shown.
       */
      Vector<Place> data = new Vector<>();

      @Override
      public String getColumnName(int index) {
        return COLUMN_NAMES[index];
      }

      @Override
      public int getColumnCount() {
        return COLUMN_NAMES.length;
      }

      @Override
      public Object getValueAt(int rowIndex, int columnIndex) {
        // Rows follow the order of the NCES place list copied by setData.
        Place place = data.get(rowIndex);
        // The flat-file number is passed unchanged to the marking and clock lookups, unlike the
        // speed model, which subtracts one before indexing its array.
        int pNum = place.getNumberInFlatfile();
        switch (columnIndex) {
          case 0:
            // Shown as "p" plus the place number, e.g. "p7".
            return "p" + place.getNumber();
          case 1:
            // Returns the Place object rather than text; the table displays its toString and the
            // tooltip casts it back to Place.
            return place;
          case 2:
            if (place.isContinuous()) {
              return "Continuous";
            } else {
              return "Discrete";
            }
          case 3:
            return place.getOwner();
          case 4:
            // Values come from the state held by the enclosing dialog, not from the place.
            return state.getInitialMarking().getPlaceTokens(pNum);
          default:
            // Any column index beyond 4 falls here, so only column 5 reaches it with the six
            // columns declared.
            return state.getClocks().getPlaceClock(pNum);
        }
      }

      @Override
      public int getRowCount() {
        return data.size();
      }

      /**
       * Rebuilds the row list from the NCES model on every call and then tells the table to
       * redraw.
       */
      public void setData() {
        data.clear();
        // Every place is listed, discrete and continuous alike.
        data.addAll(mainGUI.getNCES().getAllNCESPlaces());

        fireTableDataChanged();
      }
    }

    /**
     * Lists only continuous transitions, with the shown state's firing speed for each.
     */
    class SpeedTableModel extends AbstractTableModel {
      private final String[] COLUMN_NAMES = {"Transition", "Module", "Firing Speed"};

      private Vector<Transition> data = new Vector<>();

      @Override
      public String getColumnName(int index) {
        return COLUMN_NAMES[index];
      }

      @Override
      public int getColumnCount() {
        return COLUMN_NAMES.length;
      }

      @Override
      public int getRowCount() {
        return data.size();
      }

      @Override
      public Object getValueAt(int rowIndex, int columnIndex) {
        Transition trans = data.get(rowIndex);
        // The firing-speed array is indexed by flat-file number minus one, e.g. transition number
        // 3 reads element 2.
        int flatfileNumber = trans.getNumberInFlatfile() - 1;

        switch (columnIndex) {
          case 0:
            return trans;
          case 1:
            return trans.getOwner();
          case 2:
            // Reads from the state field of the enclosing dialog, so setData and state assignment
            // must precede any repaint.
            return state.getFiringSpeeds()[flatfileNumber];
          default:
            return null;
        }
      }

      /**
       * Keeps only continuous transitions; discrete ones have no firing speed in this view.
       */
      public void setData() {
        data.clear();

        for (Transition transition : mainGUI.getNCES().getALLNCESTransitions()) {
          // The filter here sets the row count and order used by getValueAt.
          if (transition.isContinuous()) {
            data.add(transition);
          }
        }

        fireTableDataChanged();
      }
    }

    /**
     * One value column with three rows whose labels come from GeneralInfoRowHeaderModel: duration,
     * incoming count and outgoing count.
     */
    class IBStateGeneralInfoTableModel extends AbstractTableModel {
      @Override
      public int getColumnCount() {
        return 1;
      }

      @Override
      public String getColumnName(int col) {
        return "Value";
      }

      @Override
      public int getRowCount() {
        // Must stay equal to the number of labels in GeneralInfoRowHeaderModel, or rows and
        // headers fall out of step.
        return 3;
      }

      @Override
      public Object getValueAt(int row, int col) {
        switch (row) {
          case 0:
            // A duration of -2 is shown as the infinity sign; any other value is shown as it is.
            // The comparison dialog's info model shows the raw number instead.
            if (state.getDuration() == -2) {
              return "\u221E"; // The infinity unicode symbol
            }
            return state.getDuration();
          case 1:
            return state.getIncomingTransitions().size();
          case 2:
            return state.getOutgoingTransitions().size();
          default:
            return null;
        }
      }
    }
  }

//////////////////////////////////////////////
// Transitions leading to the state
//////////////////////////////////////////////

  class TransitionInfoFrame extends JDialog implements ActionListener, ItemListener {
    /**
     * Shows which discrete transitions fired during one state transition and how the marking and
     * clocks changed.
     */
    private JButton closeButton = new JButton("Close");
    private FiringTableModel firingTableModel = new FiringTableModel();
    private MarkingTableModel markingTableModel = new MarkingTableModel();
    /**
     * Kept as a field so itemStateChanged can repaint it and the popup listener can anchor its
     * menu to it.
     */
    private JTable markingTable = new JTable(markingTableModel);
    /**
     * One renderer instance shared by every cell of the marking table, so toggling its flag
     * affects the whole table.
     */
    private MarkingTableRenderer markingTableRenderer = new MarkingTableRenderer();
    private JPopupMenu markingPopup = new JPopupMenu();
    private JCheckBoxMenuItem highlightMarking = new JCheckBoxMenuItem("Highlight marking changes");

    /**
     * Read by both table models, so showDataOn assigns it before calling their setData methods.
     */
    private StateTransition transition; // The state transition shown in the table models

    TransitionInfoFrame() {
      // Non-modal, owned by the graph window.
      super(EvGraphGUI.this, false);
      initComponents();
    }

    /**
     * Builds two tabs, Discrete Transitions and Marking, plus a close button and the marking
     * popup.
     */
    private void initComponents() {
      JPanel buttonPanel = new JPanel();

      JTabbedPane tabs = new JTabbedPane();
      JTable firingTable = new JTable(firingTableModel);
      JScrollPane firingScrollPane = new JScrollPane(firingTable),
          markingScrollPane = new JScrollPane(markingTable);

      // Registered for Object.class, which covers every column because the models do not override
      // getColumnClass.
      markingTable.setDefaultRenderer(Object.class, markingTableRenderer);
      // Right-clicking the marking table opens the popup holding the highlight check box.
      markingTable.addMouseListener(new MarkingChangeMouseListener());

      tabs.addTab("Discrete Transitions", firingScrollPane);
      tabs.addTab("Marking", markingScrollPane);
      tabs.setMnemonicAt(0, KeyEvent.VK_D);
      tabs.setMnemonicAt(1, KeyEvent.VK_M);

      buttonPanel.add(closeButton);
      closeButton.addActionListener(this);

      // The check box is off at start, matching the renderer's default of no highlighting.
      markingPopup.add(highlightMarking);
      highlightMarking.addItemListener(this);

      add(BorderLayout.CENTER, tabs);
      add(BorderLayout.SOUTH, buttonPanel);
      setSize(600, 400);
    }

    /**
     * The transition must be stored first because FiringTableModel.setData filters transitions by
     * its firing counts.
     */
    public void showDataOn(StateTransition transition) {
      // Both models are rebuilt on each call, so one dialog instance serves every transition.
      this.transition = transition;
      firingTableModel.setData();
      markingTableModel.setData();
      setTitle("Data on State Transition " + transition);
      setVisible(true);
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
      if (evt.getSource() == closeButton) {
        setVisible(false);
      }
    }

    @Override
    public void itemStateChanged(ItemEvent evt) {
      // Only the highlight check box is wired to this listener; its new selected state is copied
      // into the renderer.
      if (evt.getItemSelectable() == highlightMarking) {
        boolean selected = (evt.getStateChange() == ItemEvent.SELECTED);

        // The renderer reads the flag on every cell it paints, so a full repaint follows.
        markingTableRenderer.setHighlightChanges(selected);

        // Repaint the table and force a complete redraw of the dialog
        markingTable.repaint(markingTable.getBounds(null));
        // Redraws the whole dialog right away so the new highlighting shows without waiting for
        // the next paint.
        update(getGraphics());
      }
    }

    /////////////////////////////////
    // Table models and renderers
    /////////////////////////////////

    class FiringTableModel extends AbstractTableModel {
      /**
       * Rows are only the discrete transitions that have a firing count in the shown state
       * transition.
       */
      private final String[] COLUMN_HEADERS = {"Transition", "Module", "Times Fired"};
      private Vector<Transition> data = new Vector<>();

      @Override
      public String getColumnName(int col) {
        return COLUMN_HEADERS[col];
      }

      @Override
      public int getColumnCount() {
        return COLUMN_HEADERS.length;
      }

      @Override
      public int getRowCount() {
        return data.size();
      }

      @Override
      public Object getValueAt(int row, int col) {
        // The row order is the one built by setData.
        Transition trans = data.get(row);
        // Unlike the speed arrays, firing counts are looked up by the flat-file number as it is,
        // without subtracting one.
        int flatfileNumber = trans.getNumberInFlatfile();

        switch (col) {
          case 0:
            return trans;
          case 1:
            return trans.getOwner();
          case 2:
            // Not null for any row, since setData admits only transitions with a count.
            return transition.getDiscreteFirings().get(flatfileNumber);
          default:
            return null;
        }
      }

      /**
       * Rebuilds rows from the NCES transitions; a transition that did not fire has no count and
       * is left out.
       */
      public void setData() {
        data.clear();

        for (Transition trans : mainGUI.getNCES().getALLNCESTransitions()) {
          int num = trans.getNumberInFlatfile();
          // Continuous transitions are excluded even if a count exists for their number.
          if (!trans.isContinuous() && transition.getDiscreteFirings().get(num) != null) {
            data.add(trans);
          }
        }

        fireTableDataChanged();
      }
    }

    /**
     * Lists every place with its marking and clock before and after the state transition.
     */
    class MarkingTableModel extends AbstractTableModel {
      private final String[] COLUMN_HEADERS = {"Place", "Label", "Module", "Type",
          "Marking Before", "Marking After",
          "Clock Before", "Clock After"};
      private Vector<Place> data = new Vector<>();

      @Override
      public String getColumnName(int col) {
        return COLUMN_HEADERS[col];
      }

      @Override
      public int getColumnCount() {
        return COLUMN_HEADERS.length;
      }

      @Override
      public int getRowCount() {
        return data.size();
      }

      @Override
      public Object getValueAt(int row, int col) {
        // Rows are the NCES places in the order copied by setData.
        Place place = data.get(row);
        // Used unchanged as the lookup index for both markings and both clocks.
        int pNum = place.getNumberInFlatfile();

        switch (col) {
          case 0:
            return "p" + place.getNumber();
          case 1:
            return place.getLabel();
          case 2:
            return place.getOwner();
          case 3:
            if (place.isContinuous()) {
              return "Continuous";
            } else {
              return "Discrete";
            }
          case 4:
            return transition.getMarkingBefore().getPlaceTokens(pNum);
          case 5:
            return transition.getMarkingAfter().getPlaceTokens(pNum);
          case 6:
            return transition.getClocksBefore().getPlaceClock(pNum);
          case 7:
            return transition.getClocksAfter().getPlaceClock(pNum);
        }

        // Reached only for a column index outside 0 to 7.
        return null;
      }

      public void setData() {
        data.clear();

        data.addAll(mainGUI.getNCES().getAllNCESPlaces());

        fireTableDataChanged();
      }
    }

    /**
     * Highlights a whole row when the place's marking before and after differ; clock changes alone
     * do not trigger it.
     */
    class MarkingTableRenderer extends DefaultTableCellRenderer {
      /**
       * Toggled from the marking popup; false until the user ticks the check box.
       */
      boolean highlightChanges = false;

      public void setHighlightChanges(boolean w) {
        highlightChanges = w;
      }

      public boolean getHighlightChanges() {
        return highlightChanges;
      }

      @Override
      public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused, int row, int column) {
        // Get whether the marking changed and set the appropriate color
        TableModel model = table.getModel();
        // Compares model columns 4 and 5 (marking before and after) with equals, whichever column
        // is being painted, so every cell of a changed row is coloured.
        boolean changed = !model.getValueAt(row, 4).equals(model.getValueAt(row, 5));
        if (highlightChanges && changed) {
          // Setting the colour before delegating makes it the unselected background of
          // DefaultTableCellRenderer; selected cells still use the table's selection colours.
          setBackground(HIGHLIGHT_BG_COLOR);
        } else {
          setBackground(table.getBackground());
        }

        // The single reused renderer component must have its colours reset on every call,
        // otherwise a previous cell's colours would carry over.
        setForeground(table.getForeground());

        // The superclass fills in the value, font and selection colours using the background
        // chosen above.
        return super.getTableCellRendererComponent(table, value, selected, focused, row, column);
      }
    }

    /**
     * Checks both press and release because platforms differ in which one is the popup trigger.
     */
    class MarkingChangeMouseListener extends MouseAdapter {
      @Override
      public void mousePressed(MouseEvent evt) {
        maybeShowPopup(evt);
      }

      @Override
      public void mouseReleased(MouseEvent evt) {
        maybeShowPopup(evt);
      }

      /**
       * The menu is always anchored to the marking table, at the pointer position.
       */
      private void maybeShowPopup(MouseEvent evt) {
        if (evt.isPopupTrigger()) {
          markingPopup.show(markingTable, evt.getX(), evt.getY());
        }
      }
    }
  }

/////////////////////////////////////////////////////
// Comparison chooser GUI
// Displays a GUI with two elements to compare selected, and two comboboxes
// for selecting the next two, and a button for calling the actual comparison.
/////////////////////////////////////////////////////

  class ComparisonSelector extends JDialog implements ActionListener, ItemListener {
    /**
     * Each box gets its own model in setData, so A and B can hold different selections.
     */
    private JComboBox<IBState> stateBoxA = new JComboBox<>(), stateBoxB = new JComboBox<>();
    private JComboBox<StateTransition> transitionBoxA = new JComboBox<>(), transitionBoxB = new JComboBox<>();
    /**
     * Each tab has its own Compare and Cancel buttons; the Compare buttons are enabled only while
     * A and B differ.
     */
    private JButton compareStateButton = new JButton("Compare"),
        stateCancelButton = new JButton("Cancel"),
        compareTransitionButton = new JButton("Compare"),
        transitionCancelButton = new JButton("Cancel");

    ComparisonSelector() {
      // Modal: opening it blocks the graph window until Compare or Cancel hides it.
      super(EvGraphGUI.this, true);
      initializeComponents();
    }

    /**
     * Builds an IB-States tab and a State Transitions tab with the same layout, reusing the panel
     * variables for the second tab.
     */
    private void initializeComponents() {
      JTabbedPane tabs = new JTabbedPane();
      JPanel selectPanel = new JPanel(new BorderLayout()),
          upper = new JPanel(new BorderLayout()),
          buttonPanel = new JPanel();
      TransitionBoxRenderer transBoxRenderer = new TransitionBoxRenderer();

      upper.setLayout(new BoxLayout(upper, BoxLayout.Y_AXIS));

      JPanel states1Panel = new JPanel(), states2Panel = new JPanel();
      // One line border shared by all four titled borders.
      Border border = BorderFactory.createLineBorder(Color.black);

      // Set borders and titles for the panels
      states1Panel.setBorder(BorderFactory.createTitledBorder(border, "IB-State A"));
      states2Panel.setBorder(BorderFactory.createTitledBorder(border, "IB-State B"));

      // Every box reports selection changes to itemStateChanged, which enables or disables the
      // matching Compare button.
      stateBoxA.addItemListener(this);
      stateBoxB.addItemListener(this);
      transitionBoxA.addItemListener(this);
      transitionBoxB.addItemListener(this);

      states1Panel.add(stateBoxA);
      states2Panel.add(stateBoxB);
      upper.add(states1Panel);
      upper.add(states2Panel);
      selectPanel.add(upper, BorderLayout.CENTER);

      buttonPanel.add(compareStateButton);
      buttonPanel.add(stateCancelButton);
      selectPanel.add(buttonPanel, BorderLayout.SOUTH);

      // The first tab is complete; the variables below are reassigned to new panels for the second
      // tab.
      tabs.add("IB-States", selectPanel);

      // Fresh panels are required, because a component can belong to only one parent.
      selectPanel = new JPanel(new BorderLayout());
      upper = new JPanel();
      buttonPanel = new JPanel();
      upper.setLayout(new BoxLayout(upper, BoxLayout.Y_AXIS));

      states1Panel = new JPanel();
      states2Panel = new JPanel();

      // Set borders and titles for the panels
      states1Panel.setBorder(BorderFactory.createTitledBorder(border, "State Transition A"));
      states2Panel.setBorder(BorderFactory.createTitledBorder(border, "State Transition B"));

      states1Panel.add(transitionBoxA);
      states2Panel.add(transitionBoxB);

      // One renderer serves both transition boxes, drawing each entry with its source and
      // destination state numbers.
      transitionBoxA.setRenderer(transBoxRenderer);
      transitionBoxB.setRenderer(transBoxRenderer);

      upper.add(states1Panel);
      upper.add(states2Panel);
      selectPanel.add(upper, BorderLayout.CENTER);

      buttonPanel.add(compareTransitionButton);
      buttonPanel.add(transitionCancelButton);
      selectPanel.add(buttonPanel, BorderLayout.SOUTH);

      compareStateButton.addActionListener(this);
      compareTransitionButton.addActionListener(this);
      stateCancelButton.addActionListener(this);
      transitionCancelButton.addActionListener(this);
      tabs.add("State Transitions", selectPanel);

      add(tabs, BorderLayout.CENTER);

      setTitle("Compare Evolution Graph Elements");
      // pack sizes the dialog to its contents, and the width is then doubled.
      pack();
      Dimension d = getSize();
      // For example, a packed width of 250 becomes 500 while the height stays as packed.
      d.width *= 2;
      setSize(d);
    }

    /**
     * Updates the combo boxes with fresh data from the evolution graph.
     */
    public void setData() {
      // Rebuilds all four selectors from the current graph; nothing changes while no graph is set.
      if (graph == null) {
        return;
      }

      // The selectors for the IB-states
      stateBoxA.setModel(new DefaultComboBoxModel<>(graph.getStates().toArray(new IBState[0])));
      // Each box gets a separate DefaultComboBoxModel over its own array, because a combo box
      // model also holds the selection and a shared model would tie A and B together.
      stateBoxB.setModel(new DefaultComboBoxModel<>(graph.getStates().toArray(new IBState[0])));
      // Both boxes start at the first entry, so A and B are the same object at first.
      stateBoxA.setSelectedIndex(0);
      stateBoxB.setSelectedIndex(0);

      // Compared by identity; with both at index 0 this is true, so Compare starts disabled until
      // the user picks a different entry.
      boolean equal = (stateBoxA.getSelectedItem() == stateBoxB.getSelectedItem());
      compareStateButton.setEnabled(!equal);

      // The selectors for the state transitions
      transitionBoxA.setModel(new DefaultComboBoxModel<>(graph.getTransitions().toArray(new StateTransition[0])));
      // Transitions are listed in the order graph.getTransitions returns them.
      transitionBoxB.setModel(new DefaultComboBoxModel<>(graph.getTransitions().toArray(new StateTransition[0])));
      // The same first entry is chosen for A and B here, mirroring the state boxes.
      transitionBoxA.setSelectedIndex(0);
      transitionBoxB.setSelectedIndex(0);

      // Identity test again, so Compare is enabled only once two distinct transitions are chosen.
      equal = (transitionBoxA.getSelectedItem() == transitionBoxB.getSelectedItem());
      compareTransitionButton.setEnabled(!equal);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // The comparison frames are non-modal, so this dialog hides itself after passing the
      // selection on.
      Object source = e.getSource();
      if (source == compareStateButton) {
        IBState stateA = (IBState) stateBoxA.getSelectedItem(), stateB = (IBState) stateBoxB.getSelectedItem();

        // The state comparison frame stores both states and builds new table models before it
        // shows itself.
        compareStateFrame.compareStates(stateA, stateB);
        // Hiding the modal selector returns control to the code that opened it.
        setVisible(false);
      } else if (source == compareTransitionButton) {
        StateTransition transitionA = (StateTransition) transitionBoxA.getSelectedItem(),
            transitionB = (StateTransition) transitionBoxB.getSelectedItem();

        compareTransitionFrame.compareTransitions(transitionA, transitionB);
        setVisible(false);
      } else if (source == stateCancelButton || source == transitionCancelButton) {
        setVisible(false);
      }
    }

    @Override
    public void itemStateChanged(ItemEvent evt) {
      // If the selection of an item was changed, enable or disable the compare button
      Object source = evt.getSource();
      // Changing a selection raises a DESELECTED and a SELECTED event; only the SELECTED one is
      // handled, which avoids reading a half-updated selection.
      if (evt.getStateChange() != ItemEvent.SELECTED) {
        return;
      }

      // Whichever box changed, both current selections are compared by identity.
      if (source == stateBoxA || source == stateBoxB) {
        compareStateButton.setEnabled(stateBoxA.getSelectedItem() != stateBoxB.getSelectedItem());
      } else if (source == transitionBoxA || source == transitionBoxB) {
        compareTransitionButton.setEnabled(transitionBoxA.getSelectedItem() != transitionBoxB.getSelectedItem());
      }
    }

    /**
     * Renders a transition as its own text followed by source and destination, e.g. "<transition>:
     * IB-State 2 → IB-State 5".
     */
    class TransitionBoxRenderer extends JLabel implements ListCellRenderer {
      TransitionBoxRenderer() {
        // Opaque so the background colours set below are actually painted.
        setOpaque(true);
      }

      @Override
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // Values in the transition boxes are StateTransition objects, so the cast holds for
        // entries taken from those boxes.
        StateTransition transition = (StateTransition) value;
        String str = transition + ": ";
        IBState source = transition.getSource();

        if (isSelected) {
          setBackground(list.getSelectionBackground());
          setForeground(list.getSelectionForeground());
        } else {
          setBackground(list.getBackground());
          setForeground(list.getForeground());
        }

        setFont(list.getFont());

        // A transition with no source omits that part, giving "<transition>: → IB-State 5".
        if (source != null) {
          str += "IB-State " + source.getStateNumber() + " ";
        }
        // Every label ends with the destination state's number.
        str += "→ IB-State " + transition.getDestination().getStateNumber();

        setText(str);

        return this;
      }
    }
  }

//////////////////////////////////////////////////
// State comparison window
//////////////////////////////////////////////////

  /**
   * State comparison window.
   * Displays the differences between the markings (places tokens and clocks)
   * and firing speeds of two states.
   */
  class CompareStateFrame extends JDialog implements ActionListener {
    /**
     * Shows two IB-states side by side in three tabs: markings, firing speeds and general info.
     */
    private JButton closeButton = new JButton("Close");
    /**
     * Read by all three table models, which are rebuilt on each call to compareStates.
     */
    private IBState stateA, stateB;
    /**
     * Created without models; compareStates installs new ones for every comparison.
     */
    private JTable compareMarkingTable = new JTable(), compareSpeedTable = new JTable(), compareGeneralInfoTable = new JTable();

    CompareStateFrame() {
      // Uses the owner-only JDialog constructor, which makes the dialog non-modal.
      super(EvGraphGUI.this);
      initializeComponents();
    }

    private void initializeComponents() {
      JTabbedPane tabs = new JTabbedPane();

      JScrollPane markingPanel = new JScrollPane(compareMarkingTable),
          speedPanel = new JScrollPane(compareSpeedTable),
          generalInfoPanel = new JScrollPane(compareGeneralInfoTable);

      // Each table gets its own renderer instance, so highlighting can be toggled per table.
      compareMarkingTable.setDefaultRenderer(Object.class, new CompareTableRenderer());
      compareSpeedTable.setDefaultRenderer(Object.class, new CompareTableRenderer());
      compareGeneralInfoTable.setDefaultRenderer(Object.class, new CompareTableRenderer());

      // Must come after the renderers are installed, because each listener casts the table's
      // Object renderer to CompareTableRenderer in its constructor.
      compareMarkingTable.addMouseListener(new StateComparisonTableListener(compareMarkingTable));
      compareSpeedTable.addMouseListener(new StateComparisonTableListener(compareSpeedTable));
      compareGeneralInfoTable.addMouseListener(new StateComparisonTableListener(compareGeneralInfoTable));

      // Same row-header arrangement as the single-state info dialog, labelling the three info
      // rows.
      JList rowHeader = new JList<>(new GeneralInfoRowHeaderModel());
      rowHeader.setFixedCellHeight(compareGeneralInfoTable.getRowHeight());
      rowHeader.setCellRenderer(new IBStateInfoTableRowHeaderRenderer(compareGeneralInfoTable));
      generalInfoPanel.setRowHeaderView(rowHeader);

      tabs.add("Markings", markingPanel);
      tabs.add("Firing Speeds", speedPanel);
      tabs.add("General Info", generalInfoPanel);

      add(tabs, BorderLayout.CENTER);

      JPanel buttonPanel = new JPanel();
      buttonPanel.add(closeButton);
      add(buttonPanel, BorderLayout.SOUTH);

      closeButton.addActionListener(this);

      setSize(600, 400);
    }

    /**
     * Both states are stored before the models are created, since the models read them for column
     * names and cell values as soon as a table takes them.
     */
    public void compareStates(IBState stateA, IBState stateB) {
      this.stateA = stateA;
      this.stateB = stateB;

      // New model instances make the tables rebuild their columns, so the headers show the current
      // state numbers.
      compareMarkingTable.setModel(new CompareStateMarkingTableModel());
      compareSpeedTable.setModel(new CompareStateSpeedTableModel());
      setTitle("IB-State Comparison (IB-State " + stateA.getStateNumber() + " and IB-State " + stateB.getStateNumber() + ")");
      // The info model is installed last, after the title, and also reads the stored states.
      compareGeneralInfoTable.setModel(new CompareStateInfoTableModel());

      setVisible(true);
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
      if (evt.getSource() == closeButton) {
        setVisible(false);
      }
    }

    ///////////////////////////
    // Table models and renderers
    ///////////////////////////

    class CompareStateMarkingTableModel extends AbstractTableModel {
      /**
       * Five base names serve seven columns: Tokens and Clock each appear twice, once per state.
       */
      private final String[] COLUMN_HEADERS = {"Place",
          "Label",
          "Module",
          "Tokens",
          "Clock"};

      @Override
      public int getColumnCount() {
        // Place, Label, Module, then tokens for A and B, then clocks for A and B.
        return 7;
      }

      @Override
      public int getRowCount() {
        // Row count comes from the length of state A's marking array, while getValueAt maps row i
        // to the i-th NCES place.
        return stateA.getInitialMarking().getMarking().length;
      }

      @Override
      public Object getValueAt(int row, int col) {
        // Rows follow the order of the NCES place list.
        Place place = mainGUI.getNCES().getAllNCESPlaces().get(row);
        int pNum = place.getNumberInFlatfile();

        switch (col) {
          case 0:
            return "p" + place.getNumber();
          case 1:
            return place.getLabel();
          case 2:
            return place.getOwner();
          case 3:
            return stateA.getInitialMarking().getPlaceTokens(pNum);
          case 4:
            return stateB.getInitialMarking().getPlaceTokens(pNum);
          case 5:
            return stateA.getClocks().getPlaceClock(pNum);
          case 6:
            return stateB.getClocks().getPlaceClock(pNum);
          default:
            return null;
        }
      }

      @Override
      public String getColumnName(int x) {
        // Columns 3 to 6 reuse the Tokens and Clock names with a state number suffix.
        switch (x) {
          case 0:
          case 1:
          case 2:
            return COLUMN_HEADERS[x];
          case 3:
            // For states 4 and 7 the four headers are "Tokens (4)", "Tokens (7)", "Clock (4)" and
            // "Clock (7)".
            return COLUMN_HEADERS[3] + " (" + stateA.getStateNumber() + ")";
          case 4:
            return COLUMN_HEADERS[3] + " (" + stateB.getStateNumber() + ")";
          case 5:
            return COLUMN_HEADERS[4] + " (" + stateA.getStateNumber() + ")";
          case 6:
            return COLUMN_HEADERS[4] + " (" + stateB.getStateNumber() + ")";
        }

        return null;
      }

      @Override
      public boolean isCellEditable(int row, int column) {
        return false;
      }
    }

    class CompareStateSpeedTableModel extends AbstractTableModel {
      /**
       * Three base names serve four columns, the speed name appearing once per state.
       */
      private final String[] COLUMN_HEADERS = {"Transition",
          "Module",
          "Firing Speed"};
      private Vector<Transition> data = new Vector<>();

      /**
       * The rows are fixed at construction: only continuous transitions, in NCES order.
       */
      public CompareStateSpeedTableModel() {
        for (Transition transition : mainGUI.getNCES().getALLNCESTransitions()) {
          if (transition.isContinuous()) {
            data.add(transition);
          }
        }

        // A new model is built for each comparison, so the rows always match the current NCES
        // transitions.
        fireTableDataChanged();
      }

      @Override
      public int getRowCount() {
        return data.size();
      }

      @Override
      public int getColumnCount() {
        // Transition, Module, then one speed column for each state.
        return 4;
      }

      @Override
      public String getColumnName(int column) {
        switch (column) {
          case 0:
          case 1:
            return COLUMN_HEADERS[column];
          case 2:
            return COLUMN_HEADERS[2] + " (" + stateA.getStateNumber() + ")";
          case 3:
            return COLUMN_HEADERS[2] + " (" + stateB.getStateNumber() + ")";
          default:
            return null;
        }
      }

      @Override
      public Object getValueAt(int row, int col) {
        Transition transition = data.get(row);
        // Minus one because the firing-speed arrays are indexed from zero by flat-file number,
        // e.g. number 1 reads element 0.
        int rowIndex = transition.getNumberInFlatfile() - 1;

        switch (col) {
          case 0:
            return transition;
          case 1:
            return transition.getOwner();
          case 2:
            return stateA.getFiringSpeeds()[rowIndex];
          case 3:
            return stateB.getFiringSpeeds()[rowIndex];
        }

        return null;
      }
    }

    /**
     * Two columns, one per state, and three rows in the same order as GeneralInfoRowHeaderModel.
     */
    class CompareStateInfoTableModel extends AbstractTableModel {
      @Override
      public int getRowCount() {
        return 3;
      }

      @Override
      public int getColumnCount() {
        return 2;
      }

      @Override
      public String getColumnName(int col) {
        switch (col) {
          case 0:
            return "IB-State " + stateA.getStateNumber();
          case 1:
            return "IB-State " + stateB.getStateNumber();
          default:
            return null;
        }
      }

      @Override
      public Object getValueAt(int row, int col) {
        // Column 0 reads state A and column 1 reads state B.
        IBState state = stateA;
        if (col == 1) {
          state = stateB;
        }
        switch (row) {
          case 0:
            // Shows the raw duration, so a value of -2 appears as a number here.
            return state.getDuration();
          case 1:
            return state.getIncomingTransitions().size();
          case 2:
            return state.getOutgoingTransitions().size();
          default:
            return null;
        }
      }
    }

    /**
     * Highlights every cell of a row whose compared values differ; which columns are compared
     * depends on the model type.
     */
    class CompareTableRenderer extends DefaultTableCellRenderer {
      /**
       * Starts as true, unlike the transition info renderer, so differences show as soon as the
       * comparison opens.
       */
      private boolean highlight = true;

      public void setHighlight(boolean w) {
        highlight = w;
      }

      public boolean isHighlight() {
        return highlight;
      }

      @Override
      public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused, int row, int column) {
        // Get whether the marking changed and set the appropriate color
        TableModel model = table.getModel();
        // Stays false for any other model type, so such tables are never highlighted.
        boolean changed = false;

        // Determine whether the appropriate columns differ
        if (model instanceof CompareStateMarkingTableModel) {
          // A place row is highlighted if either tokens or clocks differ; equal tokens with
          // different clocks still count as a change.
          changed = !(model.getValueAt(row, 3).equals(model.getValueAt(row, 4)) && model.getValueAt(row, 5).equals(model.getValueAt(row, 6)));
        } else if (model instanceof CompareStateSpeedTableModel) {
          // Compares the two firing-speed columns.
          changed = !(model.getValueAt(row, 2).equals(model.getValueAt(row, 3)));
        } else if (model instanceof CompareStateInfoTableModel) {
          // Compares the two state columns of the same info row.
          changed = !(model.getValueAt(row, 0).equals(model.getValueAt(row, 1)));
        }

        // Colour is chosen before delegating so DefaultTableCellRenderer keeps it as the
        // unselected background.
        if (highlight && changed) {
          setBackground(HIGHLIGHT_BG_COLOR);
        } else {
          setBackground(table.getBackground());
        }

        // The superclass applies the value and, for selected cells, the selection colours.
        return super.getTableCellRendererComponent(table, value, selected, focused, row, column);
      }
    }

    /**
     * Offers a popup with a highlight check box for one comparison table, tied to that table's own
     * renderer.
     */
    class StateComparisonTableListener extends MouseAdapter {
      private JPopupMenu popup = new JPopupMenu();
      private JCheckBoxMenuItem mnuHighlight = new JCheckBoxMenuItem("Highlight Differences");
      /**
       * Found through the table's Object renderer, so the table must already use a
       * CompareTableRenderer when this listener is built.
       */
      private CompareTableRenderer renderer;

      StateComparisonTableListener(JTable table) {
        // Find the cell renderer for the table
        renderer = (CompareTableRenderer) table.getDefaultRenderer(Object.class);

        popup.add(mnuHighlight);
        // The check box starts in the renderer's current state, true by default.
        mnuHighlight.setSelected(renderer.isHighlight());
        mnuHighlight.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent evt) {
            // Inverts the renderer flag rather than reading the check box; the two stay in step
            // because only this item changes the flag.
            renderer.setHighlight(!renderer.isHighlight());
            // Redraws the enclosing comparison dialog so the new highlighting appears at once.
            update(getGraphics());
          }
        });
      }

      @Override
      public void mousePressed(MouseEvent evt) {
        maybeShowPopup(evt);
      }

      @Override
      public void mouseReleased(MouseEvent evt) {
        maybeShowPopup(evt);
      }

      private void maybeShowPopup(MouseEvent evt) {
        // Checked on both press and release because the popup trigger differs by platform.
        if (evt.isPopupTrigger()) {
          popup.show(evt.getComponent(), evt.getX(), evt.getY());
        }
      }
    }
  }

  /* The general information of an IB-state (the duration of the state and
   * the number of incoming and outgoing transitions) is shown in a JTable,
   * with the row headers in a separate JList that is added to the JTable's JScrollPane.
   */

  // The row headers of the general info table
  static class GeneralInfoRowHeaderModel extends AbstractListModel {

    /**
     * The three labels in order match rows 0, 1 and 2 of both general info models: duration,
     * incoming count, outgoing count.
     */
    private static final String[] ROW_HEADERS = {
        "Delay",
        "Incoming transitions",
        "Outgoing transitions"};

    @Override
    public Object getElementAt(int index) {
      return ROW_HEADERS[index];
    }

    @Override
    public int getSize() {
      return ROW_HEADERS.length;
    }
  }

  // Renders the row headers so that they look like the table's header cells
  class IBStateInfoTableRowHeaderRenderer extends JLabel implements ListCellRenderer {

    /**
     * Copies the border, colours and font of the given table's header so the row labels look like
     * header cells.
     */
    IBStateInfoTableRowHeaderRenderer(JTable table) {
      JTableHeader header = table.getTableHeader();
      setOpaque(true);
      setBorder(UIManager.getBorder("TableHeader.cellBorder"));
      setHorizontalAlignment(CENTER);
      setForeground(header.getForeground());
      setBackground(header.getBackground());
      setFont(header.getFont());
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
      // One label is reused for every row; only its text changes.
      setText(value.toString());
      return this;
    }
  }

///////////////////////////////////////////
// Compare transition objects
///////////////////////////////////////////

  class CompareTransitionFrame extends JDialog implements ActionListener {
    /**
     * Compares two state transitions: discrete firing counts in one tab, markings and clocks in
     * the other.
     */
    private JButton closeButton = new JButton("Close");
    private JTable compareTransitionsTable = new JTable(), compareMarkingsTable = new JTable();
    private StateTransition transitionA;
    private StateTransition transitionB;

    CompareTransitionFrame() {
      // Explicitly non-modal, so several comparisons can be opened while the graph stays usable.
      super(EvGraphGUI.this, false);
      initializeComponents();
    }

    private void initializeComponents() {
      JPanel buttonPanel = new JPanel();

      JTabbedPane tabs = new JTabbedPane();
      JScrollPane transitionTablePanel = new JScrollPane(compareTransitionsTable),
          changesTablePanel = new JScrollPane(compareMarkingsTable);

      // Both tables get their own renderer before their listeners are added, because each listener
      // casts the table's renderer in its constructor.
      compareTransitionsTable.setDefaultRenderer(Object.class, new CompareTransitionsTableRenderer());
      compareMarkingsTable.setDefaultRenderer(Object.class, new CompareTransitionsTableRenderer());
      compareTransitionsTable.addMouseListener(new CompareTransitionsTableListener(compareTransitionsTable));
      compareMarkingsTable.addMouseListener(new CompareTransitionsTableListener(compareMarkingsTable));

      tabs.add("Discrete Transitions", transitionTablePanel);
      tabs.add("Marking", changesTablePanel);

      add(tabs, BorderLayout.CENTER);

      buttonPanel.add(closeButton);
      closeButton.addActionListener(this);
      add(buttonPanel, BorderLayout.SOUTH);

      setSize(600, 400);
    }

    /**
     * Both transitions are stored before the models are built, since column names and values read
     * them right away.
     */
    public void compareTransitions(StateTransition transitionA, StateTransition transitionB) {
      this.transitionA = transitionA;
      this.transitionB = transitionB;

      // Fresh models per call make the tables rebuild headers with the new transitions' names.
      compareTransitionsTable.setModel(new CompareTransitionsTableModel());
      compareMarkingsTable.setModel(new CompareMarkingChangesTableModel());
      setTitle("State Transition Comparison (" + "Transitions " + transitionA + " and " + transitionB + ")");

      setVisible(true);
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
      if (evt.getSource() == closeButton) {
        setVisible(false);
      }
    }

    /**
     * One row for each NCES transition, continuous ones included, with firing counts for A and B.
     */
    class CompareTransitionsTableModel extends AbstractTableModel {
      @Override
      public int getColumnCount() {
        return 4;
      }

      @Override
      public int getRowCount() {
        // Row count and row lookup both use the full NCES transition list, so rows follow its
        // order.
        return mainGUI.getNCES().getALLNCESTransitions().size();
      }

      @Override
      public String getColumnName(int x) {
        switch (x) {
          case 0:
            return "Transition";
          case 1:
            return "Module";
          case 2:
            return "Times Fired in " + transitionA;
          case 3:
            return "Times Fired in " + transitionB;
          default:
            return null;
        }
      }

      @Override
      public Object getValueAt(int row, int col) {
        // Row i is the i-th transition in the NCES list.
        Transition transition = mainGUI.getNCES().getALLNCESTransitions().get(row);
        int tNum = transition.getNumberInFlatfile();

        switch (col) {
          case 0:
            return transition;
          case 1:
            return transition.getOwner();
          case 2: {
            // A transition with no count in A is shown as 0, so the renderer's equals test
            // compares two Integers; e.g. a count of 2 in A and none in B gives 2 against 0 and
            // the row is highlighted.
            Integer count = transitionA.getDiscreteFirings().get(tNum);
            if (count == null) {
              return 0;
            }
            return count;
          }
          case 3: {
            Integer count = transitionB.getDiscreteFirings().get(tNum);
            if (count == null) {
              return 0;
            }
            return count;
          }
          default:
            return null;
        }
      }
    }

    /**
     * One row per place and eleven columns: three descriptive ones, then A's and B's markings
     * before and after, then their clocks before and after.
     */
    class CompareMarkingChangesTableModel extends AbstractTableModel {
      @Override
      public int getColumnCount() {
        return 11;
      }

      @Override
      public int getRowCount() {
        // Row count comes from the length of A's before-marking array, while getValueAt maps row i
        // to the i-th NCES place.
        return transitionA.getMarkingBefore().getMarking().length;
      }

      @Override
      public String getColumnName(int x) {
        switch (x) {
          case 0:
            return "Place";
          case 1:
            return "Label";
          case 2:
            return "Module";
          case 3:
            return "Marking Before " + transitionA;
          case 4:
            return "Marking After " + transitionA;
          case 5:
            return "Marking Before " + transitionB;
          case 6:
            return "Marking After " + transitionB;
          case 7:
            return "Clock Before " + transitionA;
          case 8:
            return "Clock After " + transitionA;
          case 9:
            return "Clock Before " + transitionB;
          case 10:
            return "Clock After " + transitionB;
          default:
            return null;
        }
      }

      @Override
      public Object getValueAt(int row, int col) {
        // Rows follow the order of the NCES place list.
        Place place = mainGUI.getNCES().getAllNCESPlaces().get(row);
        int pNum = place.getNumberInFlatfile();

        switch (col) {
          case 0:
            return "p" + place.getNumber();
          case 1:
            return place.getLabel();
          case 2:
            return place.getOwner();
          case 3:
            return transitionA.getMarkingBefore().getPlaceTokens(pNum);
          case 4:
            return transitionA.getMarkingAfter().getPlaceTokens(pNum);
          case 5:
            return transitionB.getMarkingBefore().getPlaceTokens(pNum);
          case 6:
            return transitionB.getMarkingAfter().getPlaceTokens(pNum);
          case 7:
            return transitionA.getClocksBefore().getPlaceClock(pNum);
          case 8:
            return transitionA.getClocksAfter().getPlaceClock(pNum);
          case 9:
            return transitionB.getClocksBefore().getPlaceClock(pNum);
          case 10:
            return transitionB.getClocksAfter().getPlaceClock(pNum);
          default:
            return null;
        }
      }
    }

    /**
     * Highlights rows where A and B differ; starts enabled.
     */
    class CompareTransitionsTableRenderer extends DefaultTableCellRenderer {
      private boolean highlightDifferences = true;

      public void setHighlightDifferences(boolean w) {
        highlightDifferences = w;
      }

      public boolean isHighlightDifferences() {
        return highlightDifferences;
      }

      @Override
      public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused, int row, int column) {
        // Get whether the marking changed and set the appropriate color
        TableModel model = table.getModel();
        boolean changed = false;

        // Determine whether the appropriate columns differ
        if (model instanceof CompareMarkingChangesTableModel) {
          // Pairs A with B column by column: before tokens 3/5, after tokens 4/6, before clocks
          // 7/9, after clocks 8/10; a mismatch in any pair marks the row.
          changed = !(model.getValueAt(row, 3).equals(model.getValueAt(row, 5))
              && model.getValueAt(row, 4).equals(model.getValueAt(row, 6))
              && model.getValueAt(row, 7).equals(model.getValueAt(row, 9))
              && model.getValueAt(row, 8).equals(model.getValueAt(row, 10)));

        } else if (model instanceof CompareTransitionsTableModel) {
          // Compares the two firing-count columns, which never hold null because missing counts
          // become 0.
          changed = !(model.getValueAt(row, 2).equals(model.getValueAt(row, 3)));
        }

        // Any other model type leaves changed false, so its rows use the table background.
        if (changed && highlightDifferences) {
          setBackground(HIGHLIGHT_BG_COLOR);
        } else {
          setBackground(table.getBackground());
        }

        return super.getTableCellRendererComponent(table, value, selected, focused, row, column);
      }
    }

    class CompareTransitionsTableListener extends MouseAdapter {
      private JPopupMenu popup = new JPopupMenu();
      private JCheckBoxMenuItem mnuHighlight = new JCheckBoxMenuItem("Highlight differences");

      /**
       * Builds a popup with a highlight check box for one table; its renderer is looked up and
       * captured for the menu action.
       */
      CompareTransitionsTableListener(JTable table) {

        // Find the cell renderer for the table
        CompareTransitionsTableRenderer renderer = (CompareTransitionsTableRenderer) table.getDefaultRenderer(Object.class);

        popup.add(mnuHighlight);
        // The check box starts matching the renderer's flag, true by default.
        mnuHighlight.setSelected(renderer.isHighlightDifferences());
        mnuHighlight.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent evt) {
            // Inverts the renderer's flag; only this item changes it, so the check box and flag
            // stay in step.
            renderer.setHighlightDifferences(!renderer.isHighlightDifferences());
            // Repaints the enclosing transition comparison dialog so the change shows at once.
            update(getGraphics());
          }
        });
      }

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
    }
  }

//////////////////////////////////
// State search GUI
//////////////////////////////

  class SearchGUI extends JDialog implements ActionListener, ItemListener {
    /**
     * The formula field takes the search criterion; the total field shows how many states were
     * found.
     */
    private JTextField formulaField = new JTextField(30), totalField = new JTextField(5);
    private JButton searchButton = new JButton("Search"), closeButton = new JButton("Close");

    /**
     * Holds the found states; picking one centres the graph view on it.
     */
    private JComboBox<IBState> stateSelect = new JComboBox<>();

    SearchGUI() {
      // Non-modal, so the user can search while looking at the graph.
      super(EvGraphGUI.this);
      initComponents();
    }

    private void initComponents() {
      JPanel mainPanel = new JPanel();
      GridBagLayout layout = new GridBagLayout();
      GridBagConstraints c = new GridBagConstraints();
      Border border = BorderFactory.createLineBorder(Color.black);
      JPanel formPanel = new JPanel(), totalPanel = new JPanel(), statePanel = new JPanel();

      formPanel.add(formulaField);
      statePanel.add(stateSelect);
      totalPanel.add(totalField);
      // The panel width is requested from the formula panel's size before any layout has run.
      statePanel.setSize(new Dimension(formPanel.getSize().width, statePanel.getSize().height));

      formPanel.setBorder(BorderFactory.createTitledBorder(border, "Search Criteria"));
      statePanel.setBorder(BorderFactory.createTitledBorder(border, "Found IB-States"));
      totalPanel.setBorder(BorderFactory.createTitledBorder(border, "Total"));

      mainPanel.setLayout(layout);

      // Give the form components their positions
      c.gridwidth = GridBagConstraints.RELATIVE;
      // RELATIVE puts the formula panel next to last in the first row, with the Search button
      // closing that row.
      layout.setConstraints(formPanel, c);
      mainPanel.add(formPanel);

      // REMAINDER makes the Search button the last cell of the first row.
      c.gridwidth = GridBagConstraints.REMAINDER;
      layout.setConstraints(searchButton, c);
      mainPanel.add(searchButton);

      // The second row starts with the found-states panel, stretched horizontally.
      c.gridwidth = GridBagConstraints.RELATIVE;
      // Horizontal fill applies only to the states panel and is switched off again for the total
      // panel.
      c.fill = GridBagConstraints.HORIZONTAL;
      layout.setConstraints(statePanel, c);
      mainPanel.add(statePanel);

      // REMAINDER makes the total panel the last cell of the second row.
      c.gridwidth = GridBagConstraints.REMAINDER;
      // The total panel keeps its natural size.
      c.fill = GridBagConstraints.NONE;
      layout.setConstraints(totalPanel, c);
      mainPanel.add(totalPanel);

      // Ready the button panel
      JPanel buttonPanel = new JPanel();
      buttonPanel.add(closeButton);

      // Both buttons go through actionPerformed, and selecting a found state goes through
      // itemStateChanged.
      searchButton.addActionListener(this);
      closeButton.addActionListener(this);
      stateSelect.addItemListener(this);

      add(mainPanel, BorderLayout.CENTER);
      add(buttonPanel, BorderLayout.SOUTH);

      setTitle("Search IB-States");
      // pack sizes the dialog to the grid laid out above.
      pack();
    }

    /**
     * Resets the search GUI window.
     */
    public void reset() {
      // Clears the count and the list of found states; called before each search and when the
      // graph window hides.
      totalField.setText("");
      // Clearing only raises deselection events, which itemStateChanged ignores, so the view does
      // not move.
      stateSelect.removeAllItems();
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
      // Search runs the formula against the analyzer; Close only hides the dialog.
      Object source = evt.getSource();

      // If the search button was clicked, attempt to parse the formula in the form field
      if (source == searchButton) {
        // A null result is treated as a syntax error in the typed formula.
        Formula f = Formula.parse(formulaField.getText());

        // If the formula couldn't be parsed because of a syntax error, notify the user
        if (f == null) {
          // Stops before searching; the previous results are kept.
          JOptionPane.showMessageDialog(this,
              "The formula contains syntax errors.\nPlease correct the formula and try again.",
              "Invalid Formula", JOptionPane.ERROR_MESSAGE);
          return;
        }

        // If the formula contains references to non-existent places or transitions, notify the user
        if (!f.isConsistentWith(mainGUI.getNCES())) {
          // Rejects formulas that name places or transitions missing from the current NCES model,
          // again keeping earlier results.
          JOptionPane.showMessageDialog(this,
              "The formula refers to non-existent places or transitions.\nPlease correct the formula and try again.",
              "Invalid Formula", JOptionPane.ERROR_MESSAGE);
          return;
        }

        // The search is done by the analyzer held by the main GUI, not by the graph shown here.
        Vector<IBState> results = mainGUI.getAnalyzer().searchIBStates(f);
        // Next, write the results of the search nicely into the form
        reset();

        // Adding the first item to the emptied box makes DefaultComboBoxModel select it, which
        // raises a SELECTED event, so the view centres on the first result.
        for (IBState state : results) {
          stateSelect.addItem(state);
        }

        // Shows the number of results, e.g. "0" when nothing matched.
        totalField.setText(Integer.toString(results.size()));
      } else if (source == closeButton) { // If the GUI was closed, hide the GUI
        // Only hides the dialog; results stay until reset is called.
        setVisible(false);
      }
    }

    @Override
    public void itemStateChanged(ItemEvent evt) {
      // Center the view to the selected state
      if (evt.getItemSelectable() != stateSelect || evt.getStateChange() != ItemEvent.SELECTED) {
        // Ignores deselection events, including those caused by reset clearing the list.
        return;
      }

      // The box holds only IBState objects added from the search results.
      IBState state = (IBState) stateSelect.getSelectedItem();
      // Selects the state in the main GUI first, so the view and the rest of the application agree
      // on the selection.
      mainGUI.setSelectedState(state);
      // Scrolls the graph window so the found state is centred.
      centerViewOnState(state);
      // Logged at INFO, the level set on this logger in the static block.
      logger.info("Selected state " + state);
    }
  }

}
