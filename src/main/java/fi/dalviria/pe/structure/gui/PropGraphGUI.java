/*
 * A frame that displays a property graph built from a VennDiagram. Users can drag nodes and use a
 * popup menu to filter connections, hide empty nodes and show alias tooltips. showGraph chains two
 * SwingWorkers: the first computes the diagram's area intersections and the second builds the
 * PropGraph, each tracked by its own TaskMonitor. The frame is shown only when both finish without
 * being stopped. The graph field stays null until then, while the viewport listener keeps the
 * graph informed of the visible rectangle.
 */
package fi.dalviria.pe.structure.gui;

import fi.dalviria.pe.movida.util.TaskMonitor;
import fi.dalviria.pe.structure.Project;
import fi.dalviria.pe.structure.graphics.DrawPanel;
import fi.dalviria.pe.structure.graphics.property.PropConnection;
import fi.dalviria.pe.structure.graphics.property.PropGraph;
import fi.dalviria.pe.structure.graphics.property.PropNode;
import fi.dalviria.pe.structure.graphics.venn.VennDiagram;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingWorker;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MouseInputAdapter;

/** Class for visualizing property connection graphs */
class PropGraphGUI extends JFrame implements ActionListener, ItemListener {

  private static final Logger logger = Logger.getLogger("PropGraphGUI");
  static {logger.setLevel(Level.OFF);}
  
  private JButton      closeButton            = new JButton("Close");  
  
  /**
   * Passed as the owner of both TaskMonitors created in showGraph.
   */
  private StructuralReasonerGUI sReasoner;
  private Project project;
  /**
   * Null until the first successful showGraph. The canvas becomes visible only after it is set, so
   * the mouse and menu handlers use it without a null check.
   */
  private PropGraph graph;
  private PropertyGraphCanvas canvas;
  private JScrollPane canvasPane;
  /**
   * May be null after a press on empty space; the incoming and outgoing menu items are disabled in
   * that case.
   */
  private PropNode selectedNode;
  private JPopupMenu popup = new JPopupMenu();
  private JMenuItem showIncoming;
  private JMenuItem showOutgoing;
  private JMenuItem showAllConnections;
  private JCheckBoxMenuItem mnuHideEmptyNodes;
  private JCheckBoxMenuItem mnuUseAliases;
  
  public PropGraphGUI(StructuralReasonerGUI sReasoner) {
    super();
    this.sReasoner = sReasoner;
    initializeComponents();
  } 
  
  private void initializeComponents() {    
    setTitle("Attribute graph");     
    
    canvas = new PropertyGraphCanvas();
    // Registering the canvas with ToolTipManager makes Swing call
    // PropertyGraphCanvas.getToolTipText on hover.
    ToolTipManager.sharedInstance().registerComponent(canvas);
    
    canvasPane = new JScrollPane(canvas);
    canvasPane.getViewport().addChangeListener(new GraphViewportListener());
    
    GraphMouseListener canvasListener = new GraphMouseListener();
    canvas.addMouseListener(canvasListener);
    canvas.addMouseMotionListener(canvasListener);
    
    add(BorderLayout.CENTER, canvasPane);
   
    /* The panel with buttons */
    JPanel      buttonPanel = new JPanel();
    buttonPanel.add(closeButton);
    closeButton.addActionListener(this);
    add(BorderLayout.SOUTH,  buttonPanel);
    
    showIncoming        = new JMenuItem("Show incoming connections of this vertex");
    showOutgoing        = new JMenuItem("Show outgoing connections of this vertex");
    showAllConnections  = new JMenuItem("Show all connections");
    mnuHideEmptyNodes   = new JCheckBoxMenuItem("Hide empty nodes");
    mnuUseAliases       = new JCheckBoxMenuItem("Use Attribute Aliases");
    popup.add(showIncoming);
    popup.add(showOutgoing);
    popup.add(showAllConnections);    
    popup.addSeparator();    
    popup.add(mnuHideEmptyNodes);
    popup.add(mnuUseAliases);
    showIncoming.addActionListener(this);
    showOutgoing.addActionListener(this);
    showAllConnections.addActionListener(this);
    mnuHideEmptyNodes.addItemListener(this);
    mnuUseAliases.addItemListener(this);
    
    pack();
    // setSize after pack overrides the packed size with a fixed 400 by 300 window.
    setSize(400, 300);
  }
  
  /** Shows a diagram as a graph structure */
  public void showGraph(final VennDiagram elements) {
    // The graph is built in a separate object and stored in the field only on success, so a
    // stopped build leaves the previous graph displayed.
    final PropGraph newGraph = new PropGraph();
    
    // Create monitor for elements
    final TaskMonitor elementMonitor = new TaskMonitor(sReasoner, elements);
    
    // Create monitor for new graph
    final TaskMonitor graphMonitor = new TaskMonitor(sReasoner,  newGraph);
    
    // Create the actual SwingWorker
    // that waits for the elements to be calculated 
    // and after this creates the new graph. 
    // When everything is ready the graph is shown.
    final SwingWorker<Void, Void>  graphThread = new SwingWorker<Void, Void>() {
      // Runs off the event thread and starts only after elementThread has finished the
      // intersections.
      public Void doInBackground() {
        // This statement needs to get the elements
        newGraph.initPropGraph(elements);
        return null;
      }
      
      // done() runs on the event thread, so updating the graph field, the canvas and visibility
      // here stays on Swing's thread.
      protected void done() {
        graphMonitor.stop();
        if (newGraph.isStopped())
          return;

        graph = newGraph;      
        // Carries the current Hide empty nodes setting over to the new graph; the checkbox being
        // selected means hide.
        graph.setIncludeEmptyNodes(!mnuHideEmptyNodes.isSelected());
        
        canvas.setDrawItem(graph);
        canvas.updatePanel();     
      
        setVisible(true);        
      }      
    };
    
    // elementMonitor starts now, while graphMonitor starts only in elementThread.done(), so the
    // two monitors run one after the other.
    elementMonitor.start();
    
    // create another SwingWorker for waiting elements 
    // to be calculated. After this, start the monitor
    // for the new graph and create a new graph.
    // When everything is ready the graph is shown
    // with "done()" method from the inner swingworker "graphThread"
    SwingWorker<Void, Void> elementThread = new SwingWorker<Void, Void>() {
      public Void doInBackground() {
          elements.getAreaIntersections();
          return null;
      }
      protected void done() {
        elementMonitor.stop();
        // If the intersection work was stopped, the graph worker never executes and graphMonitor
        // is never started.
        if (elements.isStopped())
          return;
        
        graphMonitor.start();        
        graphThread.execute();
      }

    };    
    elementThread.execute();    
  }
 
  /** Sets the given node as the selected node */
  public void setSelectedNode(PropNode node) {
    // Clears the selected mark on every node before marking the given one; passing null leaves
    // nothing selected.
    for (PropNode n : graph.getNodes())
      n.setSelectedStatus(false);
    selectedNode = node;
    if (node!=null)
      selectedNode.setSelectedStatus(true);
    canvas.updatePanel();
  }
  
  /** Event handling for buttons, menu items */
  public void actionPerformed(ActionEvent e) {
    Object source = e.getSource();
    // Hides every connection, then shows only those entering the selected node; showOutgoing does
    // the same for leaving connections.
    if (source == showIncoming) {
      for (PropConnection conn : graph.getConnections())
        conn.setVisible(false);
      for (PropConnection conn : selectedNode.getIncomingConnections())
        conn.setVisible(true);
      canvas.updatePanel();
      
    } else if (source == showOutgoing) {
      for (PropConnection conn : graph.getConnections())
        conn.setVisible(false);
      for (PropConnection conn : selectedNode.getOutgoingConnections())
        conn.setVisible(true);
      canvas.updatePanel();
     
    } else if (source == showAllConnections) {
      for (PropConnection conn : graph.getConnections())
        conn.setVisible(true);
      canvas.updatePanel();
    } else if (source == closeButton) {
        setVisible(false);
    }
  }
  
  /** Event handling for checkbox menu selection */
  public void itemStateChanged(ItemEvent e) {
    Object source = e.getSource();
    if (source == mnuHideEmptyNodes) {
      // The state is inverted because a selected Hide empty nodes box means empty nodes are
      // excluded.
      graph.setIncludeEmptyNodes(e.getStateChange()!= ItemEvent.SELECTED);
      canvas.updatePanel();
    } else if (source == mnuUseAliases)
      canvas.setUsePropAliases(e.getStateChange() == ItemEvent.SELECTED);
  }
  
  /** Listener for moving nodes etc */
  class GraphMouseListener extends MouseInputAdapter {
    /**
     * pressedX and pressedY hold the last mouse position, updated after every drag so each step
     * moves the node by the change since the previous event. For example, a press at (100,50) and
     * a drag to (110,45) move the node by +10,-5 and then store 110,45.
     */
    private int pressedX;
    private int pressedY;
    private PropNode draggedNode = null;
    /**
     * Set by the first drag of any node and not cleared afterwards, so every later release resizes
     * the graph to fit its contents.
     */
    private boolean nodeDragged  = false;
    public void mousePressed(MouseEvent e) {
      pressedX = e.getX();
      pressedY = e.getY();      
      // A press both selects the node under the cursor, or clears the selection, and arms dragging
      // of that node.
      PropNode node = graph.getNodeAt(e.getX(), e.getY());
      setSelectedNode(node);
      draggedNode = node;
      showCanvasPopupMenu(e);
    }
    public void mouseReleased(MouseEvent e) {
      draggedNode = null;      
      if (nodeDragged) {
        graph.resizeToFitContents(true);
        canvas.updatePanel();
      }
      showCanvasPopupMenu(e);
    }
    public void mouseDragged(MouseEvent e) {
      if (draggedNode == null)
        return;
      // selectedNode is the node chosen by the same press as draggedNode, so moving it moves the
      // dragged node.
      int newX = selectedNode.getX() + (e.getX() - pressedX);
      int newY = selectedNode.getY() + (e.getY() - pressedY);
      
      // Coordinates are clamped at 0 so a node cannot be dragged above or left of the canvas
      // origin.
      newX = Math.max(0, newX);
      newY = Math.max(0, newY);
      selectedNode.setXY(newX, newY);
      selectedNode.recalculateConnections();
      
      graph.resizeToFitContents(false);
      
      canvas.updatePanel();
      pressedX = e.getX();
      pressedY = e.getY();
      nodeDragged = true;
    }
    private void showCanvasPopupMenu(MouseEvent e) {
      if (!e.isPopupTrigger())
        return;
      // Incoming and outgoing are enabled only when the popup opens over a node; Show all
      // connections and the checkboxes stay available.
      boolean nodePressed = (graph.getNodeAt(e.getX(), e.getY())==null)?false:true;
      showIncoming.setEnabled(nodePressed);
      showOutgoing.setEnabled(nodePressed);

      popup.show(e.getComponent(), e.getX(), e.getY());      
    }
  }
    
  /** Canvas for drawing a property graph */
  class PropertyGraphCanvas extends DrawPanel {
      
    /**
     * Read only by getToolTipText, so changing it needs no repaint and applies on the next hover.
     */
    boolean usePropAliases = false;
    
    /**
     * Returns no tooltip unless the draw item is a PropGraph and a node lies under the pointer; in
     * alias mode it uses the node's property map rendered with toString(true).
     */
    public String getToolTipText(MouseEvent e) {
      if (!(getDrawItem() instanceof PropGraph))
        return null;
      PropNode node = ((PropGraph)getDrawItem()).getNodeAt(e.getX(), e.getY());
      if (node!=null) {
        if (usePropAliases)
          return node.getPropMap().toString(true);
        else
          return node.toString();
      } else
        return null;
    }

    public void setUsePropAliases(boolean mode) {
      usePropAliases = mode;      
    }    
  }
  
  /** Listener for viewport changes */
  class GraphViewportListener implements ChangeListener {
    public void stateChanged(ChangeEvent e) {
      JViewport viewport = canvasPane.getViewport();
      // The source check and null guard are needed because the viewport can change before any
      // graph exists.
      if (e.getSource()==viewport && graph !=null) {
        graph.setVisibleArea(viewport.getViewRect());        
        canvas.updatePanel(false);        
      }
    }
  }
  
} // class PropGraphGUI
