package fi.dalviria.pe.structure.gui;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * Table containing buttons; the action of a pressed button is handled
 * by performAction (see TableButtonListener).
 */
abstract class ButtonTable extends JTable {
    ButtonTable(TableModel model) {
        super(model);
    }

    /**
     * Receives the row and column of the button cell that was pressed; each subclass decides what
     * that does.
     */
    abstract public void performAction(int row, int column);
}
