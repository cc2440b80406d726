/*
 * Renders a cell with the default text and sets a tooltip from that text wrapped in HTML. Line
 * breaks followed by whitespace become <br /> tags. With a positive line length, the text is first
 * broken into lines through StringUtility.breakIntoLines.
 */
package fi.dalviria.pe.fast.orchestrationtools.utilities.gui.table;

import fi.dalviria.pe.fast.orchestrationtools.utilities.string.StringUtility;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class TableStringRenderer extends DefaultTableCellRenderer {

    private static TableCellRenderer sharedInstance;
    
    /**
     * A value of 0 or less turns off line breaking for tooltips.
     */
    private int toolTipLineLength;
    
    public TableStringRenderer(int toolTipLineLength) {
        
        super();
        
        this.toolTipLineLength = toolTipLineLength;

    }
    
    public TableStringRenderer() {
        this(0);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, 
            boolean hasFocus, int row, int column) {

        JLabel component = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        String tooltipText = component.getText();

        if (this.toolTipLineLength > 0) {
            tooltipText = StringUtility.breakIntoLines(tooltipText, this.toolTipLineLength);
        }
        // Runs of CR, '?' or LF followed by at least one whitespace character become one <br />,
        // so "a\n b" becomes "<html>a<br />b</html>".
        tooltipText = "<html>" + tooltipText.replaceAll("[\\r?\\n]+\\s+", "<br />") + "</html>";

        component.setToolTipText(tooltipText);

        return component;
    }

    /**
     * The shared instance uses a line length of 0, so its tooltips are never broken into lines.
     */
    public static TableCellRenderer getSharedInstance() {
        
        if (sharedInstance == null) {
            sharedInstance = new TableStringRenderer(0);
        }
        return sharedInstance;
    }
}
