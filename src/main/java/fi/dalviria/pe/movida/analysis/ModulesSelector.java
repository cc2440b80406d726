package fi.dalviria.pe.movida.analysis;

import fi.dalviria.pe.movida.nces.NCES;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Dialog for selecting modules/submodules during verification process.
 */
public class ModulesSelector extends JDialog implements ActionListener, ItemListener{
	protected static final int NAME_SORT = 1;
	protected static final int TYPE_SORT = 2;
	protected static final int PATH_SORT = 3;

	private JCheckBox cbNonIOs = new JCheckBox("Non-IOs");
	private JCheckBox cbInputs = new JCheckBox("Inputs");
	private JCheckBox cbOutputs = new JCheckBox("Outputs");
	private JButton applyButton = new JButton("Apply");
	private JButton cancelButton = new JButton("Cancel");
	
	private ModuleTableModel tableModel = new ModuleTableModel();
	
	private Bounds boundsEditor;
	private NCES nces;
	
	ModulesSelector(Bounds _boundsEditor){
		// The Bounds editor is used as the dialog owner and also receives the selected modules
		// when Apply is pressed.
		super(_boundsEditor);
		boundsEditor = _boundsEditor;
		initComponents();
		setNCES(boundsEditor.getNCES());
	}
	/**
	 * Initialize the dialog content
	 */
	private void initComponents(){
		JPanel filters = new JPanel();
		JPanel buttons = new JPanel();
		
		filters.add(cbInputs);
		filters.add(cbOutputs);
		filters.add(cbNonIOs);
		cbInputs.addItemListener(this);
		cbOutputs.addItemListener(this);
		cbNonIOs.addItemListener(this);
		
		add(filters, BorderLayout.NORTH);
		JTable table = new JTable(tableModel);
		add(new JScrollPane(table), BorderLayout.CENTER);
		buttons.add(applyButton);
		buttons.add(cancelButton);
		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);
		
		add(buttons, BorderLayout.SOUTH);
		setTitle("Module Selector");
		pack();
	}
	

	public void actionPerformed(ActionEvent event) {
		Object target = event.getSource();
		if(target == applyButton){
			boundsEditor.displayModulePlaces(this.getSelectedModules());
		}else if(target == cancelButton){
			this.setVisible(false);
		}
	}
	
	public void itemStateChanged(ItemEvent event) {
		Object target = event.getItem();
		// Each checkbox stands for a group of atomic module types; the non-IO group is the inverse
		// query over the input and output types together.
		Vector modulesTypes = new Vector();
		Vector modules = null;
		
		if(target == cbInputs){
			modulesTypes.add("bool_input");
			modules = nces.getAtomicModulesOfTypes(modulesTypes, true);
		}else if(target == cbOutputs){
			modulesTypes.add("bool_output");
			modulesTypes.add("bool_output2");			
			modules = nces.getAtomicModulesOfTypes(modulesTypes, true);
		}else if(target == cbNonIOs){
			modulesTypes.add("bool_input");
			modulesTypes.add("bool_output");	
			modulesTypes.add("bool_output2");
			modules = nces.getAtomicModulesOfTypes(modulesTypes, false);
		}else{
			return;
		}
		
		// Ticking a box adds the group's modules to the table and unticking removes them, so the
		// table reflects the ticked filters without a full reload.
		if(event.getStateChange() == ItemEvent.SELECTED){
			tableModel.addModules(modules);
		}else if(event.getStateChange() == ItemEvent.DESELECTED){
			tableModel.removeModules(modules);
		}
	}
	
	
	/**
	 * Sets the net from which modules will be fetched
	 * 
	 * @param _nces
	 *            NCES to be used
	 */
	public void setNCES(NCES _nces) {
		nces = _nces;

		//Sets the data to the table model
		if (nces != null) {
			// Selecting the boxes fires itemStateChanged, which adds modules; setData below clears
			// the table afterwards and reloads every atomic module once, so rows are not
			// duplicated.
			cbInputs.setSelected(true);
			cbOutputs.setSelected(true);
			cbNonIOs.setSelected(true);
			tableModel.setData(nces.getAtomicModules());
		} else { //Set an empty data
			tableModel.setData(new Vector());
		}

	}
	
	public Vector getIOModules(){
		return null;
	}
	/**
	 * @return a vector of the NCES for each selected module
	 */
	@SuppressWarnings("unchecked")
	public Vector<NCES> getSelectedModules() {

		Vector<NCES> selectedModules = new Vector<NCES>();
		
		for(int i=0; i < tableModel.getRowCount();i++){
			// Column 0 holds the checkbox state and column 1 holds the module itself, the layout
			// built by makeNewRow.
			if(Boolean.TRUE.equals(tableModel.getValueAt(i, 0))){
				selectedModules.add((NCES)tableModel.getValueAt(i, 1));
			}
		}

		return selectedModules;
	}
	
	public Vector getInputs(){
		return null;
	}
	
	public Vector getOutputs(){
		return null;
	}
	
	/**
	 * Sorts the vector depending on the type given
	 * 
	 * @param type the type of sorting we want to perform
	 */
	public void sort(int type) {
		
	}
	
	/**
	 * Model used for displaying the modules in the table
	 */
	class ModuleTableModel extends AbstractTableModel{
		private final String[] columnNames = {null, "Name", "Type", "Path"};
		@SuppressWarnings("unchecked")
		private Vector<Vector<Object>> data = new Vector<Vector<Object>>();
		
		public Object getValueAt(int rowIndex, int columnIndex){
			Vector<Object> mod = data.get(rowIndex);
			// Every row keeps the module in slot 1; the type and path columns are derived from it
			// on each call rather than stored.
			NCES nces = (NCES) mod.get(1);
			
			switch(columnIndex){
			case 2: return nces.getType();
			case 3: return nces.getModulePath();
			default: return mod.get(columnIndex); 
			}
		}
		
		/**
		 * Get the class of the column
		 */
		public Class getColumnClass(int columnIndex){

			// The class is read from row 0, so this throws when the table is empty.
			return getValueAt(0, columnIndex).getClass();
		}
		
		public int getRowCount() {
			return data.size();
		}

		public int getColumnCount() {
			return columnNames.length;
		}
		
		public String getColumnName(int columnIndex){
			return columnNames[columnIndex];
		}
		
		/**
		 * To allow only checking of the checkbox
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex){
			// Only the checkbox column can be edited; name, type and path are read-only.
			return (columnIndex == 0);
		}
		
		/**
		 * Set the value of a cell
		 */
		public void setValueAt(Object value, int rowIndex, int columnIndex){
			data.get(rowIndex).setElementAt(value, columnIndex);
			fireTableCellUpdated(rowIndex, columnIndex);
		}

		/**
		 * Sets the data to display in the table
		 * @param ncesList the NCES of the module
		 */
		@SuppressWarnings("unchecked")
		public void setData(List<NCES> ncesList){
			data.clear();
			addModules(ncesList);
		}
		
		/**
		 * Removes modules from the table
		 * @param ncesList the NCES of the modules to be removed
		 */
		@SuppressWarnings("unchecked")
		public void removeModules(Vector<NCES> ncesList){
			Vector<Vector<Object>> toBeRemoved = new Vector<Vector<Object>>();
			
			for(Vector<Object> mod : data){
				// Rows are matched with the module's equals, so every row for a matching module is
				// removed, duplicates included.
				if(ncesList.contains((NCES)mod.get(1))){
					toBeRemoved.add(mod);
				}
			}
			
			data.removeAll(toBeRemoved);
			this.fireTableDataChanged();
		}
		
		/**
		 * Adds modules to the table
		 * @param ncesList the NCES of the modules to be added
		 */
		@SuppressWarnings("unchecked")
		public void addModules(List<NCES> ncesList){
			for(NCES nces : ncesList){
				data.add(makeNewRow(nces));
			}
			this.fireTableDataChanged();
		}
		
		/**
		 * Creates a new unchecked row for the module
		 */
		@SuppressWarnings("unchecked")
		private Vector<Object> makeNewRow(NCES  nces){
			
			Vector<Object> row = new Vector<Object>();
			
			row.add(false);
			row.add(nces);
			
			return row;
		}
	}
}
