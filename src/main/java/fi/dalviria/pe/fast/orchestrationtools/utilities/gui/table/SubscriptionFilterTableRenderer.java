/*
 * Renders a cell that holds a list of URI strings as a comma-separated line of their last segments
 * from URIUtility.getName. The full URIs appear as an HTML bullet list in the tooltip, and an
 * empty list is shown as "ALL".
 */
package fi.dalviria.pe.fast.orchestrationtools.utilities.gui.table;

import fi.dalviria.pe.fast.orchestrationtools.utilities.string.URIUtility;

import java.awt.Component;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class SubscriptionFilterTableRenderer extends DefaultTableCellRenderer {
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
    	
    	// super applies the colours, font and selection state, and its text is replaced below.
    	JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    	
    	// The cell value must be a non-null List of String; other types fail at this cast or at
    	// the isEmpty call.
    	List<String> filterValues = (List<String>) value;
    	StringBuilder tooltipBuilder = new StringBuilder();
    	StringBuilder builder = new StringBuilder();
    	
    	// An empty filter list is shown as "ALL", covering all notification operations.
    	if (filterValues.isEmpty()) {
    		builder.append("ALL");
    		tooltipBuilder.append("All Notification Operations");
    	} else {
    		tooltipBuilder.append("<html><ul>");
    		for (int i=0; i<filterValues.size(); i++) {
    			String uri = filterValues.get(i);
    			String lastSegment = URIUtility.getName(uri);
    			// The separator goes before every item except the first, so two URIs give "a, b".
    			if (i > 0) {
    				builder.append(", ");
    			}
    			builder.append(lastSegment);
    			tooltipBuilder.append("<li>");
    			tooltipBuilder.append(uri);
    			tooltipBuilder.append("</li>");
    		}
    		tooltipBuilder.append("</ul></html>");
    	}
    	
    	label.setText(builder.toString());
    	label.setToolTipText(tooltipBuilder.toString());
    	
    	return label;
	}
}
