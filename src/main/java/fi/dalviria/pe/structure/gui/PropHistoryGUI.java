/*
 * Shows, in a frame, the order in which attribute distributions were applied to the project's
 * network: one table row per history entry with its position, the distribution and a "..." button
 * cell. showHistoryGUI must run before the table fills, since the model's updateData reads the
 * project it stores. The table holds no live buttons. The shared renderer paints each stored
 * JButton, and the nested mouse listener presses, releases and repaints that cell by hand. A
 * completed click opens the property view for that row's distribution, and Close only hides the
 * frame so it can be reshown with fresh data.
 */
package fi.dalviria.pe.structure.gui;

import fi.dalviria.pe.structure.Project;
import fi.dalviria.pe.structure.network.PropDistribution;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;

class PropHistoryGUI extends JFrame implements ActionListener {

    private JButton closeButton = new JButton("Close");
    private JTable distributionTable;
    private DistributionTableModel historyTableModel = new DistributionTableModel();
    private Project project;
    private StructuralReasonerGUI mainGUI;

    /**
     * Holder of sub-windows; its property view is what a completed button click opens.
     */
    private NonEditableGUIContainer subFrames = new NonEditableGUIContainer();

    PropHistoryGUI() {
        initializeComponents();
    }

    private void initializeComponents() {
        setTitle("Attribute distribution history");
        distributionTable = new JTable(historyTableModel);
        // This resolves to the nested listener below, not the package-level class of the same
        // name, because it takes a plain JTable and reads this frame's model on release.
        distributionTable.addMouseListener(new TableButtonListener(distributionTable));
        // Paired with getColumnClass: the third column reports JButton, so its cells go through
        // this renderer instead of being shown as text.
        distributionTable.setDefaultRenderer(JButton.class, new TableButtonRenderer());
        JScrollPane tableScrollPane = new JScrollPane(distributionTable);
        TitledBorder border = BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.black), "Attribute distributions application order:");
        border.setTitlePosition(TitledBorder.ABOVE_TOP);
        tableScrollPane.setBorder(border);
        add("Center", tableScrollPane);
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(closeButton);
        closeButton.addActionListener(this);
        add("South", buttonPanel);
        pack();
    }

    public void showHistoryGUI(StructuralReasonerGUI mainGUI, Project project) {
        this.mainGUI = mainGUI;
        this.project = project;
        // Rows are rebuilt from the current history each time the frame is shown, so distributions
        // applied since the last opening appear.
        historyTableModel.updateData();
        setVisible(true);
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        if (ae.getSource() == closeButton) {
            setVisible(false);
        }
    }

    class DistributionTableModel extends AbstractTableModel {

        private final String[] columnNames = {"#", "Distribution", "Attributes"};
        /**
         * Each inner Vector is one row laid out as number string, distribution, button.
         */
        private Vector<Vector<Object>> data = new Vector<Vector<Object>>();

        public String getColumnName(int col) {
            return columnNames[col];
        }

        public int getRowCount() {
            return data.size();
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        public Object getValueAt(int row, int col) {
            // Out-of-range indexes give null instead of throwing; reading the first row for the
            // column bound is reached only when the row test passed, so the table is not empty
            // there.
            if (row < 0 || col < 0 || row >= data.size() || col >= data.firstElement().size()) {
                return null;
            }
            return data.get(row).get(col);
        }

        @Override
        public Class getColumnClass(int c) {
            // The class comes from the first row's value, so column 2 reports JButton and picks
            // the renderer registered in initializeComponents.
            return getValueAt(0, c).getClass();
        }

        public void updateData() {
            data.clear();
            Vector distributionHistory = project.getNetwork().getPropHistory().getDistributionHistory();
            PropDistribution currDistribution = null;
            Vector<Object> dataRow;
            for (int i = 0; i < distributionHistory.size(); i++) {
                currDistribution = (PropDistribution) distributionHistory.get(i);
                dataRow = new Vector<Object>();
                // Numbering is 1-based with a trailing dot, e.g. the third history entry shows
                // "3.".
                dataRow.add((i + 1) + ".");
                dataRow.add(currDistribution);
                // Each row gets its own button object, which the listener compares by identity to
                // tell press and release apart.
                dataRow.add(new JButton("..."));
                data.add(dataRow);
            }
            fireTableDataChanged();
        }
    }

    class TableButtonListener extends MouseAdapter {

        private JTable table;
        /**
         * Cell of the last press, kept so release acts on and repaints the pressed cell even after
         * the pointer moved.
         */
        private int row;
        private int column;
        private JButton pressedButton;
        private AbstractTableModel tableModel;

        TableButtonListener(JTable table) {
            this.table = table;
            this.tableModel = (AbstractTableModel) table.getModel();
        }

        @Override
        public void mousePressed(MouseEvent e) {
            row = table.rowAtPoint(e.getPoint());
            column = table.columnAtPoint(e.getPoint());

            Object clickedObject = table.getValueAt(row, column);
            if (clickedObject != null && clickedObject instanceof JButton) {
                pressedButton = (JButton) clickedObject;
                paintButton(true);
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            int rlsdRow = table.rowAtPoint(e.getPoint());
            int rlsdColumn = table.columnAtPoint(e.getPoint());
            Object rlsdObject = table.getValueAt(rlsdRow, rlsdColumn);
            // Acts only when the release lands on the very button object that was pressed; a press
            // dragged elsewhere just unpresses.
            if (rlsdObject != null && rlsdObject == pressedButton) {
                // Perform action
                PropDistribution currDist = (PropDistribution) historyTableModel.getValueAt(row, 1);
                // Column 1 holds the distribution, and row + 1 passes the same number the "#"
                // column shows, e.g. row 0 gives 1.
                subFrames.getPropertyGUI().showProperties(currDist, row + 1);
                paintButton(false);
                pressedButton = null;
            } else {
                paintButton(false);
                pressedButton = null;
            }
        }

        private void paintButton(boolean pressed) {
            if (pressedButton != null) {
                // Both pressed and armed are set so the button model reports a pushed look; the
                // cell update makes the table repaint, since the renderer only copies this state
                // when asked to paint.
                pressedButton.getModel().setPressed(pressed);
                pressedButton.getModel().setArmed(pressed);
                tableModel.fireTableCellUpdated(row, column);
            }
        }
    }
}
