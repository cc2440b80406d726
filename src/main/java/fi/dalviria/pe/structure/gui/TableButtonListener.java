/*
 * Turns mouse presses and releases on a ButtonTable into button clicks. A press on a cell holding
 * a JButton marks it pressed and repaints that cell, and a release over the same button object
 * calls the table's performAction with the cell recorded at press time. Any release clears the
 * pressed state, so a press dragged off the button is cancelled.
 */
package fi.dalviria.pe.structure.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.table.AbstractTableModel;

class TableButtonListener extends MouseAdapter {

    private ButtonTable table;
    private int row;
    private int column;
    private JButton pressedButton;
    private AbstractTableModel tableModel;

    TableButtonListener(ButtonTable table) {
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
        if (rlsdObject != null && rlsdObject == pressedButton) {
            // Perform action
            table.performAction(row, column);
            paintButton(false);
            pressedButton = null;
        } else {
            paintButton(false);
            pressedButton = null;
        }
    }

    private void paintButton(boolean pressed) {
        if (pressedButton != null) {
            pressedButton.getModel().setPressed(pressed);
            pressedButton.getModel().setArmed(pressed);
            // Repainting is needed because the button is only stamped by a renderer, not a live
            // component.
            tableModel.fireTableCellUpdated(row, column);
        }
    }
}
