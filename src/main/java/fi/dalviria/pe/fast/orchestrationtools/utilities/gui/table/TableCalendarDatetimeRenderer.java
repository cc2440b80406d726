/*
 * Renders Calendar cell values as the text from StringUtility.getDateTimeString. The same text is
 * used as the tooltip, so a truncated cell can still be read in full. One shared instance can be
 * handed to several tables.
 */
package fi.dalviria.pe.fast.orchestrationtools.utilities.gui.table;

import fi.dalviria.pe.fast.orchestrationtools.utilities.string.StringUtility;

import java.awt.Component;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class TableCalendarDatetimeRenderer extends DefaultTableCellRenderer {
    
    private static TableCellRenderer sharedInstance;
    
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, 
            boolean hasFocus, int row, int column) {
        
        // The cell value must be a Calendar, and this cast runs before the default rendering.
        Calendar calendar = (Calendar) value;
        
        JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        
        String datetimeString = StringUtility.getDateTimeString(calendar);
        
        label.setText(datetimeString);
        
        label.setToolTipText(datetimeString);

        return label;
    }
    
    
    /**
     * The renderer is created on the first call, and that same instance is returned on later
     * calls.
     */
    public static TableCellRenderer getSharedInstance() {
        
        if (sharedInstance == null) {
            sharedInstance = new TableCalendarDatetimeRenderer();
        }
        return sharedInstance;
    }
}
