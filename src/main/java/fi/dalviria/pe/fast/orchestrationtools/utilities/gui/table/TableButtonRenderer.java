package fi.dalviria.pe.fast.orchestrationtools.utilities.gui.table;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Paints JButton cells. One shared button paints every button cell by copying the text, icon and
 * the pressed, armed, rollover and enabled state of the JButton stored in that cell. Use it with
 * a {@link TableButtonListener}, which presses the cell buttons.
 */
public class TableButtonRenderer extends JButton implements TableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {

        if (value instanceof JButton) {
            JButton button = (JButton) value;
            this.setText(button.getText());
            this.setIcon(button.getIcon());
            this.setToolTipText(button.getToolTipText());
            // Copying the model state is what shows press and rollover feedback on the painted
            // cell.
            this.getModel().setPressed(button.getModel().isPressed());
            this.getModel().setArmed(button.getModel().isArmed());
            this.getModel().setRollover(button.getModel().isRollover());
            this.setEnabled(button.isEnabled());
        } else {
            // Any other value is drawn as a plain button with its text, and null is drawn with
            // empty text.
            this.setText(value == null ? "" : value.toString());
            this.setIcon(null);
            this.setToolTipText(null);
            this.getModel().setPressed(false);
            this.getModel().setArmed(false);
            this.getModel().setRollover(false);
        }
        // The same instance is returned for every cell, so all state must be set on each call.
        return this;
    }
}
