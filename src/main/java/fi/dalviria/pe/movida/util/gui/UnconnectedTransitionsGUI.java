/*
 * Lists every transition of the analyzer's model that is condition- or event-unconnected and lets
 * the user choose, per row, whether to disable it. Showing the frame reloads the rows from the
 * analyzer, the checkbox column and the selection menu items edit only the table, and Apply writes
 * each row's choice back to the analyzer. Each stored row keeps just the disable flag, the
 * unconnectedness type and the transition; the other columns are derived from the transition or
 * the flag. An edit enables Apply and applying disables it again.
 */
package fi.dalviria.pe.movida.util.gui;

import fi.dalviria.pe.movida.analysis.NCESComputer;
import fi.dalviria.pe.movida.analysis.modelchecking.Model;
import fi.dalviria.pe.movida.analysis.modelchecking.UnconnectednessType;
import fi.dalviria.pe.movida.nces.NCES;
import fi.dalviria.pe.movida.nces.Transition;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class UnconnectedTransitionsGUI extends JFrame implements ActionListener{
    /**
     * Components are built before analyzer is assigned, which works because the table model reads
     * the analyzer only when the frame is shown.
     */
    public UnconnectedTransitionsGUI(NCESComputer analyzer){
        initializeComponents();
        this.analyzer = analyzer;
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        pack();
    }
    
    private void initializeComponents(){
        setTitle("Unconnected transitions");
        setLayout(new BorderLayout());
        
        setJMenuBar(createMenuBar());
        
        JPanel buttonPanel = new JPanel();
        applyButton = new JButton("Apply");
        applyButton.addActionListener(this);
        buttonPanel.add(applyButton);
        closeButton = new JButton("Close");
        closeButton.addActionListener(this);
        buttonPanel.add(closeButton);
        
        unconnectedTableModel = new UnconnectedTableModel();
        unconnectedTable = new JTable(unconnectedTableModel);
        JScrollPane pane = new JScrollPane(unconnectedTable, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        add(pane, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
    }
    
    private JMenuBar createMenuBar(){
        JMenuBar bar = new JMenuBar();
        JMenu selections = new JMenu("Selections");
        selectEUCMI = new JMenuItem("Select all type E");
        selectEUCMI.addActionListener(this);
        selections.add(selectEUCMI);
        selectCUCMI = new JMenuItem("Select all type C");
        selectCUCMI.addActionListener(this);
        selections.add(selectCUCMI);
        clearMI = new JMenuItem("Clear all selections");
        clearMI.addActionListener(this);
        selections.add(clearMI);
        bar.add(selections);
        return bar;
    }
    
    @Override
    public void setVisible(boolean a){
        // Reloading on each showing picks up the analyzer's current unconnected sets and disable
        // flags, and discards edits that were never applied.
        if (a)
            unconnectedTableModel.updateData();
        super.setVisible(a);
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        // Close hides the frame through the overriding setVisible; the menu items change only
        // checkboxes until Apply is pressed.
        if (source == closeButton)
            this.setVisible(false);
        else if (source == applyButton)
         applySettings();
        else if (source == selectEUCMI)
            selectUnconnected(UnconnectednessType.EVENT_UNCONNECTED);
        else if (source == selectCUCMI)
            selectUnconnected(UnconnectednessType.CONDITION_UNCONNECTED);
        else if (source == clearMI)
            clearSelections();
    }
    
    public void applySettings(){
        for (int i = 0; i < unconnectedTableModel.getRowCount(); i++){
            // Table column 4 is the transition, which is held at index 2 of the stored row.
            int tranNumberInFlatfile = ((Transition)unconnectedTableModel.getValueAt(i, 4)).getNumberInFlatfile();
            UnconnectednessType unconnType = (UnconnectednessType)unconnectedTableModel.getValueAt(i, 1);
            boolean disableTransition = (Boolean)unconnectedTableModel.getValueAt(i, 0);
            // The third argument tells the analyzer which kind of disabling to set: true for
            // event-unconnected rows, false for condition-unconnected rows, matching the flag that
            // updateData reads.
            switch (unconnType){
                case EVENT_UNCONNECTED:
                    analyzer.setDisableTransition(tranNumberInFlatfile, disableTransition, true);
                    break;
                case CONDITION_UNCONNECTED:
                    analyzer.setDisableTransition(tranNumberInFlatfile, disableTransition, false);
                    break;
                default:
                    break;
            }
        }
        // Greyed out until setValueAt records another edit.
        applyButton.setEnabled(false);
    }
    
    private void selectUnconnected(UnconnectednessType unconnectednessType){
        for (int i = 0; i < unconnectedTableModel.getRowCount(); i++){
            UnconnectednessType unconnType = (UnconnectednessType)unconnectedTableModel.getValueAt(i, 1);
            if (unconnType == unconnectednessType){
                 // Goes through setValueAt, so the checkbox and status cells repaint and Apply
                 // becomes enabled.
                 unconnectedTableModel.setValueAt(new Boolean(true), i, 0);
            }
        }
    }
    
    private void clearSelections(){
        for (int i = 0; i < unconnectedTableModel.getRowCount(); i++)   
            unconnectedTableModel.setValueAt(new Boolean(false), i, 0);
    }
    
    class UnconnectedTableModel extends AbstractTableModel{
        private final String[] columnNames = {"Disabled", "Type", "Module name", "Module type", "Transition", "Current status"};

        public UnconnectedTableModel(){
            super();
        }
        
        @Override
        public String getColumnName(int i){
            return columnNames[i];
        }
        
        /**
         * Column classes come from the value in row 0, so column 0 reports Boolean and JTable
         * renders it as a checkbox.
         */
        @Override
        public Class getColumnClass(int c) {
            return getValueAt(0, c).getClass();
        }
        
        public int getRowCount(){
            return content.size();
        }
        
        public int getColumnCount(){
            return columnNames.length;
        }
        
        public Object getValueAt( int row, int col ){
            /**
             * 0 - Option to disable
             * 1 - Type of unconnectedness
             * 2 - Name of a module
             * 3 - Type of a module
             * 4 - Name of a transition
             * 5 - Effective connected
             */
            
            Vector<Object> tempRow = content.get(row);
            // Each stored row is a three-element vector: disable flag, type, transition.
            Transition transition = (Transition)tempRow.get(2);
            switch (col){
                case 0:
                case 1:
                    return tempRow.get(col);
                case 2:
                    return transition.getOwner();
                case 3:
                    return ((NCES)transition.getOwner()).getType();
                case 4:
                    return transition;
                case 5:
                    // Column 5 is derived from the flag: a checked row shows "Never fires", an
                    // unchecked one "Spontaneous".
                    return (Boolean)getValueAt(row, 0) ? "Never fires" : "Spontaneous";
            }
            return null;
        }
        
        public void setValueAt( Object value, int row, int col ){
            // Only column 0 is editable and the menu actions also write column 0, so col here
            // indexes the flag slot of the stored vector.
            content.get(row).setElementAt(value, col);
            fireTableCellUpdated(row, 0);
            // The column 5 text depends on column 0, so both cells are refreshed together.
            fireTableCellUpdated(row, 5);
            applyButton.setEnabled(true);
        }
        
        public boolean isCellEditable(int row, int col){
            return col == 0;
        }
        
        public void updateData(){
            content.clear();
            Model model = analyzer.getModel();
            for (Transition tr : model.getNCES().getALLNCESTransitions()){
                int tran = tr.getNumberInFlatfile();
                // Flatfile numbers start at 1 while the model's unconnected sets hold 0-based
                // order numbers, so transition 5 is looked up as 4.
                int orderNumber = tran - 1;
                // A transition found in both sets gets two rows, condition first, each with its
                // own disable flag.
                if (model.getConditionUnconnected().contains(orderNumber)){
                    Vector<Object> row = new Vector<Object>();
                    row.add(analyzer.getDisableTransition(tran, false));
                    row.add(UnconnectednessType.CONDITION_UNCONNECTED);
                    row.add(tr);
                    content.add(row);
                }
                if (model.getEventUnconnected().contains(orderNumber)){
                    Vector<Object> row = new Vector<Object>();
                    row.add(analyzer.getDisableTransition(tran, true));
                    row.add(UnconnectednessType.EVENT_UNCONNECTED);
                    row.add(tr);
                    content.add(row);
                }
            }
            fireTableDataChanged();
        }
        
        /**
         * Rows follow the order of getALLNCESTransitions and are cleared and refilled by
         * updateData.
         */
        private Vector<Vector<Object>> content = new Vector<Vector<Object>>();
    }

    private JButton applyButton;
    private JButton closeButton;
    private UnconnectedTableModel unconnectedTableModel;
    private NCESComputer analyzer;
    private JTable unconnectedTable;  
    private JMenuItem selectEUCMI;
    private JMenuItem selectCUCMI;
    private JMenuItem clearMI;
}
