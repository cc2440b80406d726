/*
 * A Swing frame that lets the user choose one attribute distribution law, tick attributes in a
 * table, and apply the law to the bound project's network. showGUI must be called first to bind
 * the project and fill the table; until then the project field holds a fresh Project. Apply checks
 * the ticked attributes and the reset/intersect choice against the law's needsPropertiesAssigned
 * flag, and clears all node attributes if the user confirms a reset. It then runs the distribution
 * on a separate thread while a TaskMonitor tracks it. A stopped run is rolled back and a finished
 * one is added to the network's history; the nested table model and mouse listener drive the
 * attribute table.
 */
package fi.dalviria.pe.structure.gui;

import fi.dalviria.pe.movida.util.TaskMonitor;
import fi.dalviria.pe.structure.Project;
import fi.dalviria.pe.structure.network.NeighborPropDistribution;
import fi.dalviria.pe.structure.network.Network;
import fi.dalviria.pe.structure.network.PropDistribution;
import fi.dalviria.pe.structure.network.Property;
import fi.dalviria.pe.structure.network.RandomPropDistribution;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;

/* This application GUI is used for distributing attributes
 * to the nodes of a project's network.
 */
class PropDistributionGUI extends JFrame implements ActionListener, ItemListener {

  /**
   * The static block switches logging off, so the logger.info calls in the computation thread
   * print nothing unless the level is changed.
   */
  private static final Logger logger = Logger.getLogger("PropDistributionGUI");
  static {logger.setLevel(Level.OFF);}

  // Main operations GUI
  private JTextField                  netNameField        = new JTextField();
  private JButton                     historyButton       = new JButton("History");
  /**
   * Built in initializeComponents from distributionLaws; itemStateChanged copies each new
   * selection into nextApplied.
   */
  private JComboBox<PropDistribution> distributionSelection;
  private JTextArea                   descriptionArea     = new JTextArea(3, 15);
  /**
   * Both radio buttons go into one ButtonGroup, so exactly one is selected; applyProperty only
   * reads resetButton.
   */
  private JRadioButton                resetButton         = new JRadioButton("Reset already assigned attributes to the network"); //true if reset all network attributes first
  private JRadioButton                intersectButton     = new JRadioButton("Intersect this distribution with the already assigned distributions");
  private JButton                     applyButton         = new JButton("Apply");
  private JButton                     cancelButton        = new JButton("Cancel");
  
  private PropertyTableModel  tableModel          = new PropertyTableModel();
  private JTable              propSelection       = new JTable(tableModel);
  
  /**
   * The currently chosen law, used as a prototype: applyProperty reassigns it to
   * nextApplied.createInstance() before each run, and the worker thread holds that object through
   * the final local applied.
   */
  private PropDistribution nextApplied;
  private StructuralReasonerGUI mainGUI;
  private PropHistoryGUI historyGUI = new PropHistoryGUI();
  private NonEditableGUIContainer nonEditableFrames = new NonEditableGUIContainer();
  /**
   * Replaced by showGUI; the History button and Apply both act on whichever project was bound
   * last.
   */
  private Project project = new Project();
  
  /**
   * The combo box lists these in insertion order, so the first law added is the initial selection.
   */
  private Vector<PropDistribution> distributionLaws = new Vector<PropDistribution>();
  
  
  /* Constructor GUI
   */
  public PropDistributionGUI(StructuralReasonerGUI mainGUI) {
    this.mainGUI = mainGUI;  
    
    // pack() must follow initializeComponents so the frame is sized from the finished layout.
    initializeComponents();
    pack();
  }

  /* Initializes the GUI components */
  private void initializeComponents() {        
    setTitle("Distribute attributes");     
    Border         empty    = BorderFactory.createEmptyBorder();      
    
    /* Network name and history -panel */
    JPanel      historyPanel = new JPanel();
    ((FlowLayout)historyPanel.getLayout()).setAlignment(FlowLayout.LEADING);
    netNameField.setEditable(false);
    
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints  c = new GridBagConstraints();
    historyPanel.setLayout(layout);
    c.anchor = GridBagConstraints.WEST; //Vertically center all components to the West
    c.weightx = 1.0;                    //Distribute extra horizontal space among the components
    c.insets = new Insets(0,5,0,5);
    JLabel label = new JLabel("Network:");
    layout.setConstraints(label,c);
    historyPanel.add(label);
    // The same constraints object is reused for every cell: RELATIVE makes the name field the
    // next-to-last cell, and HORIZONTAL lets only the field stretch into its share of the extra
    // width.
    c.gridwidth = GridBagConstraints.RELATIVE; //next-to-last
    c.fill = GridBagConstraints.HORIZONTAL;
    layout.setConstraints(netNameField, c);
    historyPanel.add(netNameField);
    // REMAINDER ends the row at the History button; fill is set back to NONE because c still
    // carries HORIZONTAL from the field.
    c.gridwidth = GridBagConstraints.REMAINDER; //end row
    c.fill = GridBagConstraints.NONE; //return to initial value
    layout.setConstraints(historyButton,c);
    historyPanel.add(historyButton);
    historyPanel.setBorder(BorderFactory.createEmptyBorder(10, 30, 5, 30));
    historyButton.addActionListener(this);
    
    add(BorderLayout.NORTH, historyPanel);
    
    /* Distribution laws selection panel */
    JPanel         tempPanel    = new JPanel();
    JPanel         distPanel    = new JPanel(new BorderLayout());
    JPanel         distSelPanel = new JPanel();
    
    // Add here all the available attribute distribution laws.
    distributionLaws.add(new RandomPropDistribution());
    distributionLaws.add(new NeighborPropDistribution());
    
    distributionSelection = new JComboBox<PropDistribution>(distributionLaws);
    // Reads the initial selection directly, because no item event fires for it, so the description
    // and the default radio button match the first law from the start.
    nextApplied = (PropDistribution)distributionSelection.getSelectedItem();
    descriptionArea.setText(nextApplied.getDescription());
    
    // Divide the selection GUI into two parts: in the 
    // upper part there is the prop distribution selection,
    // In lower part there are the properties to be used as args.
    empty          = BorderFactory.createEmptyBorder();
    ((FlowLayout)distSelPanel.getLayout()).setAlignment(FlowLayout.LEADING);
    distSelPanel.add(new JLabel("Distribution: "));
    distSelPanel.add(distributionSelection);
  
    distPanel.add(BorderLayout.NORTH,  distSelPanel);
    distributionSelection.addItemListener(this);
    
    JPanel distMainSelPanel = new JPanel(new GridLayout(2,1,0,10));
    
    Border propDistBorder  = BorderFactory.createLineBorder(Color.blue);
    
    TitledBorder propTitledBorder  = BorderFactory.createTitledBorder(propDistBorder, "Attributes:");
    propTitledBorder.setTitlePosition(TitledBorder.ABOVE_TOP);
    
    // The table asks its model for the column class, and the class comes from row 0's values, so
    // the Nodes and Venn Area columns resolve to JButton and use this renderer. Rendered buttons
    // receive no clicks, which is why TableButtonListener simulates presses.
    propSelection.setDefaultRenderer(JButton.class, new TableButtonRenderer());
    propSelection.addMouseListener(new TableButtonListener());
    propSelection.setBorder(BorderFactory.createLineBorder(Color.black));
    
    JScrollPane propSelPane = new JScrollPane(propSelection);
    propSelection.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    // The viewport is 400 pixels wide and six rows high; with AUTO_RESIZE_OFF, columns keep their
    // widths and the pane scrolls horizontally instead.
    propSelection.setPreferredScrollableViewportSize(new Dimension(400, 6*propSelection.getRowHeight()));
    propSelPane.setBorder(propTitledBorder);
       
    distMainSelPanel.add(propSelPane);
    descriptionArea.setEditable(false);
    
    TitledBorder descTitledBorder  = BorderFactory.createTitledBorder(propDistBorder, "Distribution description:");
    descTitledBorder.setTitlePosition(TitledBorder.ABOVE_TOP);
    
    JScrollPane descSelPane = new JScrollPane(descriptionArea);
    JPanel descAndRButtonPanel = new JPanel(new GridLayout(2,1));
    
    descSelPane.setBorder(descTitledBorder);
    descAndRButtonPanel.add(descSelPane);
    
    // Determines for example, whether we need to reset all nodes first or not...
    if (nextApplied.needsPropertiesAssigned())
      intersectButton.setSelected(true);
    else
      resetButton.setSelected(true);
    
    // Grouping makes the reset and intersect choices mutually exclusive.
    ButtonGroup actionSelectionGroup = new ButtonGroup();
    
        //Group the radio buttons.
    
    actionSelectionGroup.add(resetButton);
    actionSelectionGroup.add(intersectButton);      
    
    JPanel addOrResetPanel = new JPanel(new GridLayout(2,1));
    addOrResetPanel.add(resetButton);
    addOrResetPanel.add(intersectButton);
    descAndRButtonPanel.add(addOrResetPanel);
    
    distMainSelPanel.add(descAndRButtonPanel);
 
    distPanel.add(BorderLayout.CENTER, distMainSelPanel);
    
    JPanel proportionPanel = new JPanel(new BorderLayout());
    
    distPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED),BorderFactory.createEmptyBorder(0, 30, 10, 30)));
    
    add(BorderLayout.CENTER, distPanel);
    
    /* The Apply and Cancel -buttons */
    JPanel      buttonPanel = new JPanel();
    buttonPanel.add(applyButton);
    buttonPanel.add(cancelButton);
    add(BorderLayout.SOUTH,  buttonPanel);
    
    applyButton.addActionListener(this);
    cancelButton.addActionListener(this);

  }     
  
  /* Reacts to buttons being pressed */
  public void actionPerformed(ActionEvent e) {
    // Dispatches by source identity; Cancel only hides the frame, so the bound project stays until
    // the next showGUI.
    Object source = e.getSource();
    if (source == historyButton) {
      historyGUI.showHistoryGUI(mainGUI, project);
    } else if (source == applyButton) {      
      applyProperty();
    } else if (source == cancelButton) {
      setVisible(false);
    }
  }
  
  /* Applies the property distribution to the project's network */
  public void applyProperty() {
    // The network is read once into a final local, so the worker thread keeps the network it
    // started with even if showGUI later binds another project.
    final Network network = project.getNetwork();
    nextApplied = nextApplied.createInstance();
    
    // Ticked rows are collected on the calling thread before the worker starts: column 0 holds the
    // Boolean tick and column 1 the Property object.
    final Vector<Property> selected = new Vector<Property>();
    // Go through the table and get
    // properties that are selected
    for (int i=0; i<tableModel.getRowCount(); i++)
      if ( ((Boolean)tableModel.getValueAt(i, 0)).booleanValue()) {
        selected.add(((Property)tableModel.getValueAt(i, 1)));
      }
    
    // Cannot distribute if no properties are selected
    if ( (!nextApplied.needsPropertiesAssigned()) && (selected.isEmpty()) ) {
      JOptionPane.showMessageDialog(this,
          "The distribution law " + nextApplied + " requires a set of attributes to distribute.",
          "Select attributes",
          JOptionPane.ERROR_MESSAGE);
      return;
    }
    
    // If at least one property is required but none is assigned to any nodes, or a reset would remove them all...
    if (nextApplied.needsPropertiesAssigned() && (resetButton.isSelected() || !network.hasPropertiesAssigned()) ) {
      JOptionPane.showMessageDialog(this,
          "You must assign attributes to at least some of the network nodes\n" +
          "before applying the " + nextApplied + " law.",
          "No attributes assigned",
          JOptionPane.ERROR_MESSAGE);
      return;
    }
    
    // Confirm deletion of all arguments...
    if (resetButton.isSelected()) {
      // Only an explicit YES goes on to remove all attributes; NO or closing the dialog
      // cancels.
      if (JOptionPane.showConfirmDialog(this, "Warning: about to remove all attributes from nodes.\nContinue?","Confirm Reset Attributes",JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION)
        return;
      else {
        // Remove all args for all the nodes...
        network.removeAllProperties();
        // Removal happens here on the calling thread, before the monitor and computation thread
        // start.
        mainGUI.infoToUser("All attributes removed from network nodes.");
      }
    }
    
    // Create and start the progress monitor
    final TaskMonitor monitor = new TaskMonitor(this, nextApplied);
    // The anonymous Runnable needs a final reference, and nextApplied can change through the combo
    // box while the thread runs.
    final PropDistribution applied = nextApplied;
    // The monitor is started before the thread so it is already running when distribute begins;
    // the thread stops it once distribute returns.
    monitor.start();
    
    // Create another thread for computation...
    Thread computation = new Thread(new Runnable() {
      public void run() {
        logger.info("Starting to distribute attributes...");
        applied.distribute(network, selected);
        logger.info("...Attributes distributed");
        monitor.stop();
        
        // A run reporting isStopped() is rolled back and left out of the network's history; any
        // other run is added to the history and reported through mainGUI.
        if (applied.isStopped()) {
          logger.info("Rolling back");
          applied.rollBack(network);
        } else {
        // Success! Add a new distribution to the history of the network
          network.getPropHistory().addDistribution(applied);
          mainGUI.infoToUser(applied + " applied to network nodes.");
        }
      }
    });
    // applyProperty returns as soon as the thread starts; the frame stays open and results arrive
    // asynchronously.
    computation.start();
  }  
  
  /* Shows this GUI for a project. Also sets the project
   * on which this GUI operates. 
   */
  public void showGUI(Project p) {
    project = p;
    // Rebuilds every row from the project's properties, so all ticks are cleared on each showing.
    tableModel.setData(p.getProperties());
    netNameField.setText(p.getNetwork().getName());
    setVisible(true);
  }
  
  /* The description of a focused distribution law is shown
   * when a selection on combo box is made.
   */
  public void itemStateChanged (ItemEvent e) {
    // A combo change fires a DESELECTED and a SELECTED event. Both read the current selection, so
    // the second call repeats the same update.
    if (e.getItemSelectable() == distributionSelection) {
      nextApplied = (PropDistribution)distributionSelection.getSelectedItem();
      descriptionArea.setText(nextApplied.getDescription());
      // Laws needing existing assignments default to intersect; the others default to reset.
      if (!nextApplied.needsPropertiesAssigned())
        resetButton.setSelected(true);
      else
        intersectButton.setSelected(true);        
    }    
  }

  // Table model for PropertyTableModel
  class PropertyTableModel extends AbstractTableModel {    
    /**
     * There are five visible columns, but each row vector holds four entries: tick, Property,
     * Nodes button and Venn button. Name is derived from the Property, and columns 3 and 4 map to
     * entries 2 and 3; for example, getValueAt(r, 4) returns rowData.get(3), the "Show" button.
     */
    final private String[] columnNames = {"Select",
        "Attribute", "Name", "Nodes", "Venn Area"};
    private Vector<Vector<Object>> data = new Vector<Vector<Object>>();
    
    public Object getValueAt(int row, int col) {
      // An out-of-range row or a negative column yields null, and columns above 4 fall through to
      // the null at the end.
      if (row>=data.size() || row<0 || col<0) return null;
      Vector rowData = (Vector)data.get(row);
      switch(col) {
        case 0: case 1: return rowData.get(col);
        case 2: return ((Property)rowData.get(1)).getName();
        case 3: case 4: return rowData.get(col-1);
      }
      return null;
    }
    public int getRowCount()    {return data.size();}
    public int getColumnCount() {return columnNames.length;}   
    public String getColumnName(int col) {return columnNames[col];}
    /**
     * The class comes from row 0's value: Boolean gives the Select column a checkbox, and JButton
     * routes the button columns to TableButtonRenderer.
     */
    public Class getColumnClass(int c) {
      return getValueAt(0, c).getClass();
    }
    /**
     * Only the Select column is editable, so users can toggle ticks but cannot edit the other
     * cells.
     */
    public boolean isCellEditable(int row, int col) {
      if (col==0) return true;
      else        return false;
    }
    /**
     * Writes to any column other than 0 are ignored, but a cell update still fires.
     */
    public void setValueAt(Object value, int row, int col) {
      if (col==0)
        data.get(row).setElementAt(value,col);
      fireTableCellUpdated(row, col);
    }   
    /**
     * Each call creates new JButton objects per row and starts every tick at false.
     */
    public void setData(Vector<Property> p) {
      data.clear();
      for (Property prop : p) {
        Vector<Object> propRow = new Vector<Object>();
        JButton nodesButton = new JButton("...");
        JButton vennButton  = new JButton("Show");
        propRow.add(Boolean.valueOf(false));
        propRow.add(prop);
        propRow.add(nodesButton);
        propRow.add(vennButton);
        data.add(propRow);
      }
      fireTableDataChanged();
    }
  } // class PropertyTableModel  
  
  /**
   * A mouse listener on the attribute table that makes the button cells act like buttons and
   * offers Select All and Deselect All in a popup. mousePressed records the pressed button and its
   * cell, and mouseReleased acts only if the release lands on that same button.
   */
  class TableButtonListener extends MouseAdapter implements ActionListener {
    
    private JTable table = propSelection;
    private JButton pressedButton;
    private int pressedRow;
    private int pressedColumn;
    private JPopupMenu popup = new JPopupMenu();
    private JMenuItem mnuSelectAll    = new JMenuItem("Select All");
    private JMenuItem mnuDeselectAll  = new JMenuItem("Deselect All");
    
    TableButtonListener() {      
      popup.add(mnuSelectAll);
      popup.add(mnuDeselectAll);
      mnuSelectAll.addActionListener(this);
      mnuDeselectAll.addActionListener(this);
    }
    
    public void mousePressed(MouseEvent e) {
      // The popup trigger is checked on both press and release because platforms differ on which
      // event carries it; on a trigger, press handling stops here.
      if (showPopup(e)) return;
      int row    = propSelection.rowAtPoint(e.getPoint());      
      int column = propSelection.columnAtPoint(e.getPoint());
      Object cellObject = propSelection.getValueAt(row, column);
      // Only button cells start a press; the row and column are kept so paintButton can repaint
      // that exact cell later.
      if (cellObject!=null && (cellObject instanceof JButton)) {
        pressedRow = row;
        pressedColumn = column;
        pressedButton = (JButton)cellObject;
        paintButton(true);        
      }
    }
    
    public void mouseReleased(MouseEvent e) {
      int row    = propSelection.rowAtPoint(e.getPoint());      
      int column = propSelection.columnAtPoint(e.getPoint());
      Object cellObject = propSelection.getValueAt(row, column);
      // A release counts as a click only on the identical button object that was pressed; anywhere
      // else the press is cancelled and the popup check runs.
      if (cellObject==null || cellObject!=pressedButton) {
        showPopup(e);
        paintButton(false);
        pressedButton = null;
        return;
      } else {
        Property prop = (Property)(propSelection.getValueAt(row,1));
        // Only column 3 (Nodes) has an action: it passes the row's property to showNodesFor on the
        // container's node GUI. A release on column 4 just unpresses.
        switch (column) {
          case 3:
            nonEditableFrames.getNodeGUI().showNodesFor(prop);
            break;
        }
      }
      paintButton(false);
      pressedButton = null;
    }
    
    private boolean showPopup(MouseEvent e) {
      if (e.isPopupTrigger()) {
        popup.show(e.getComponent(), e.getX(), e.getY());
        return true;
      }
      return false;
    }
    
    /**
     * Sets both pressed and armed on the stored button's model to change how it is drawn, then
     * fires a cell update so the table repaints that cell; nothing happens when no button is held.
     */
    private void paintButton(boolean mode) {
      if (pressedButton!=null) {
        pressedButton.getModel().setPressed(mode);
        pressedButton.getModel().setArmed(mode);
        tableModel.fireTableCellUpdated(pressedRow, pressedColumn);
      }       
    }
    
    /**
     * Each setValueAt call fires a separate cell update per row.
     */
    public void actionPerformed(ActionEvent e) {
      Object source = e.getSource();
      if (source == mnuSelectAll) {
        for (int i=0; i<tableModel.getRowCount(); i++)
          tableModel.setValueAt(true,i,0);
      } else if (source == mnuDeselectAll) {
        for (int i=0; i<tableModel.getRowCount(); i++)
          tableModel.setValueAt(false,i,0);
      }
    }
    
  }

}
