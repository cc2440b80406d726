/*
 * Paints table cells holding JButton values by reusing this one button component, copying text,
 * pressed, armed and enabled state from the cell's stored button on each call; a null cell shows a
 * placeholder label.
 */
package fi.dalviria.pe.structure.gui;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

class TableButtonRenderer extends JButton implements TableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {

        JButton button = (JButton) value;
        if (value != null) {
            this.setText(button.getText());
            this.getModel().setPressed(button.getModel().isPressed());
            this.getModel().setArmed(button.getModel().isArmed());
            this.setEnabled(button.isEnabled());
        } else {
            this.setText("No button found");
            this.getModel().setPressed(false);
        }
        return this;
    }
}
