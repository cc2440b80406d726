/*
 * Shows the plugin classes of a PluginExtendable in a two-column read-only table, holding an
 * Active flag and the class, with buttons to search again, select the highlighted plugin or clear
 * the selection. The pane observes the extendable's PluginModel, and each update notification
 * rebuilds or refreshes the rows from the model's available classes and current plugin class.
 * Button actions call back into the extendable. Table selection changes keep the Deselect button
 * enabled only while the highlighted row is the active plugin.
 */
package fi.dalviria.pe.fast.orchestrationtools.utilities.gui.dialog;

import fi.dalviria.pe.fast.orchestrationtools.utilities.gui.table.PluginTableRenderer;
import fi.dalviria.pe.fast.orchestrationtools.utilities.plugin.PluginExtendable;
import fi.dalviria.pe.fast.orchestrationtools.utilities.plugin.PluginModel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ToolTipManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class PluginsPane extends JPanel implements ActionListener, Observer, ListSelectionListener {

    private final String[] TABLE_COLUMN_HEADERS = {"Active","Class Name"};
    /**
     * Same header names as a Vector, passed to setDataVector so that a rebuilt table keeps its
     * column names.
     */
    private Vector<?> TABLE_HEADER_VECTOR = new Vector<Object>(Arrays.asList(TABLE_COLUMN_HEADERS));
    private JTable pluginTable;
    private JButton searchButton;
    private JButton selectButton;
    private JButton deselectButton;
    private DefaultTableModel tableModel;
    private PluginExtendable pluginExtendable;
    
    public PluginsPane(PluginExtendable pluginExtendable) {
	super(new BorderLayout());
	this.pluginExtendable = pluginExtendable;
	pluginExtendable.getPluginModel().addObserver(this);
	initializeComponents();
	
    }
    
    private void initializeComponents() {
	tableModel = new DefaultTableModel(TABLE_COLUMN_HEADERS, 0){
	    /**
	     * The columns return their class according to the first element in
	     * the table
	     *
	     * @param columnIndex
	     * @return
	     */
	    @Override
	    public Class<?> getColumnClass(int columnIndex) {
		// The column class is taken from row 0, a Boolean in column 0 and a Class in column 1.
		// JTable then uses its Boolean renderer for the first column and the PluginTableRenderer
		// registered for Class.class for the second.
		return getValueAt(0, columnIndex).getClass();
	    }
	    /**
	     * Cells are not editable
	     *
	     * @param row
	     * @param column
	     * @return
	     */
	    @Override
	    public boolean isCellEditable(int row, int column) {
		return false;
	    }
	};
        pluginTable = new JTable(tableModel);
	pluginTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	//make the columns wider
	pluginTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	for (int i = 0; i < pluginTable.getColumnModel().getColumnCount(); i++) {
	    String headerValue = pluginTable.getColumnName(i);
	    // Preferred width is ten pixels per header character, so "Active" gets 60 and "Class Name"
	    // 100. Auto-resizing is off while the widths are set and is restored afterwards, so the
	    // last column takes up the remaining width.
	    int width = headerValue.length() * 10;
	    TableColumn column = pluginTable.getColumnModel().getColumn(i);
	    column.setPreferredWidth(width);
	}
	//re-enable auto-resizing
	pluginTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
	pluginTable.getSelectionModel().addListSelectionListener(this);
	pluginTable.setDefaultRenderer(Class.class, new PluginTableRenderer());
	// Registering lets the ToolTipManager show the per-cell tooltips the table obtains from its
	// renderers.
	ToolTipManager.sharedInstance().registerComponent(pluginTable);
	JPanel listPanel = new JPanel(new BorderLayout());
	listPanel.setBorder(BorderFactory.createTitledBorder("Plugin Classes"));
	JScrollPane tableScroller = new JScrollPane(pluginTable);
	listPanel.add(tableScroller, BorderLayout.CENTER);
	add(listPanel, BorderLayout.CENTER);
	JPanel buttonPanel = new JPanel();
	BoxLayout boxLayout = new BoxLayout(buttonPanel, BoxLayout.Y_AXIS);
	buttonPanel.setLayout(boxLayout);
	searchButton = new JButton("Search");
	searchButton.setToolTipText("Re-check for available plugins");
	searchButton.addActionListener(this);
	buttonPanel.add(searchButton);
	buttonPanel.add(Box.createVerticalStrut(5));
	selectButton = new JButton("Select");
	selectButton.setToolTipText("Select the plugin");
	selectButton.addActionListener(this);
	deselectButton = new JButton("Deselect");
	deselectButton.setToolTipText("Deselect the plugin");
	deselectButton.addActionListener(this);
	buttonPanel.add(selectButton);
	buttonPanel.add(Box.createVerticalStrut(5));
	buttonPanel.add(deselectButton);
	buttonPanel.add(Box.createGlue());
	add(buttonPanel, BorderLayout.EAST);
	addHierarchyListener(DialogResizeEnabler.getSharedInstance());
	
    }
    
    public void updateData(PluginModel pluginModel) {
	Class<?>[] availablePluginClasses = pluginModel.getAvailablePluginClasses();
	Class<?> pluginClass = pluginModel.getPluginClass();
	// A null class array counts as zero plugins.
	int numPlugins = (availablePluginClasses != null) ? availablePluginClasses.length : 0;
	Vector<? extends Vector> dataVector = tableModel.getDataVector();
	
	    // The number of plugins has changed since the last update
	    // Create new Data Vector
	    if (numPlugins != tableModel.getRowCount()) {
		// A changed row count rebuilds every row as two nulls for populateDataVector to fill.
		// setDataVector replaces all rows and makes the table refresh its structure.
		Vector<Vector<Object>> newdataVector = new Vector<Vector<Object>>();
		for (int i = 0; i < numPlugins; i++) {
		    Vector<Object> row = new Vector<Object>();
		    row.add(null);
		    row.add(null);
		    newdataVector.add(row);
		}
		dataVector = newdataVector;
		tableModel.setDataVector(dataVector, TABLE_HEADER_VECTOR);
		// Populate dataVector
		populateDataVector(availablePluginClasses, pluginClass, dataVector);
	    }
	    else {
		// Populate dataVector
		populateDataVector(availablePluginClasses, pluginClass, dataVector);
		// populate table
		tableModel.fireTableRowsUpdated(0, tableModel.getRowCount()-1);
	    }
    }
    
    private void populateDataVector(Class<?>[] availablePluginClasses, Class<?> selectedPluginClass,
	    Vector<?> dataVector) {
	
	// Values are written through tableModel.setValueAt, one cell event each. Row i holds whether
	// class i equals the current plugin class, then the class itself: for classes A and B with B
	// current, the rows become (false, A) and (true, B).
	int numPlugins = (availablePluginClasses != null) ? availablePluginClasses.length : 0;
	for(int i = 0; i < numPlugins; i++) {
	    Class<?> pluginClass = availablePluginClasses[i];
	    boolean pluginSelected = pluginClass.equals(selectedPluginClass);
	    tableModel.setValueAt(pluginSelected, i,0);
	    tableModel.setValueAt(pluginClass, i,1);
	}
    }

    @Override
    public void actionPerformed(ActionEvent e) {
	Object source = e.getSource();
	// search button
	if (source == searchButton) {
	    // Search asks the extendable to rescan, then reports the count read back from its model,
	    // showing a null array as 0 plugins.
	    pluginExtendable.searchPlugins();
	    Class<?>[] pluginClasses = pluginExtendable.getPluginModel().getAvailablePluginClasses();
	    int numPlugins = (pluginClasses != null) ? pluginClasses.length : 0;
	    JOptionPane.showMessageDialog(this, "Found "+numPlugins+" plugins.",
		    "Plugin Search Complete", JOptionPane.INFORMATION_MESSAGE);
	}
	// select plugin button
	else if (source == selectButton) {
	    Class<?> pluginClass = null;
	    // check selection
	    int row = pluginTable.getSelectedRow();
	    // getSelectedRow gives -1 when nothing is selected; then there is nothing to select.
	    if (row < 0) return;
	    // The view row is converted to a model row so the class lookup in column 1 stays correct
	    // if a sorter reorders the view.
	    row = pluginTable.convertRowIndexToModel(row);
		pluginClass = (Class<?>) tableModel.getValueAt(row,1);
	    // selectPlugin reports failure with false; an error is then shown and Deselect keeps its
	    // current state.
	    if (!pluginExtendable.selectPlugin(pluginClass)) {
		JOptionPane.showMessageDialog(this, "Unable to change selection!",
		    "Unexpected Error", JOptionPane.ERROR_MESSAGE);
		return;
	    }
	    
	    deselectButton.setEnabled(true);
	}
	// deselect plugin button
	else if (source == deselectButton) {
	    // Clearing passes null to selectPlugin; on success, only the highlighted row (if there is
	    // one) has its Active flag cleared here.
	    if (!pluginExtendable.selectPlugin(null)) {
		JOptionPane.showMessageDialog(this, "Unable to change selection!",
		    "Unexpected Error", JOptionPane.ERROR_MESSAGE);
		return;
	    }
	    int selectedRow = pluginTable.getSelectedRow();
	    if (selectedRow >= 0) {
	    selectedRow = pluginTable.convertRowIndexToModel(selectedRow);
	    tableModel.setValueAt(false, selectedRow,0);
	    }
	    deselectButton.setEnabled(false);
	}
    }

    
    @Override
    public void update(Observable o, Object arg) {
	// pluginModel  has changed
	if (o instanceof PluginModel) {
	    PluginModel pluginModel = (PluginModel) o;
	    updateData(pluginModel);
	}
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
	Object source = e.getSource();
	if (source == pluginTable.getSelectionModel()) {
	    // check selection
	    int index = pluginTable.getSelectedRow();
	    if (index < 0) {
		deselectButton.setEnabled(false);
		return;
	    }
	    int row = pluginTable.convertRowIndexToModel(index);
	    // The Active column holds a Boolean, so Deselect is enabled only when the highlighted row
	    // is the current plugin.
	    Boolean selected = (Boolean) tableModel.getValueAt(row, 0);
	    deselectButton.setEnabled(selected);
	}
    }
}
