/*
 * Renders table cells on top of the default label. For a Date value, the text and tooltip are
 * replaced by the string from StringUtility.getDateTimeString.
 */
package fi.dalviria.pe.fast.orchestrationtools.utilities.gui.table;

import fi.dalviria.pe.fast.orchestrationtools.utilities.string.StringUtility;

import java.awt.Component;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a Date cell as a date and time string, also as the tooltip.
 */
public class TableDateRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {

        JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        // Non-Date values, null included, keep the text the default renderer gave them.
        if (value instanceof Date) {
            String datetimeString = StringUtility.getDateTimeString((Date) value);
            label.setText(datetimeString);
            label.setToolTipText(datetimeString);
        }

        return label;
    }
}
